/*
 * Runs an interactive console menu for profile maintenance tasks, choosing a Unix or Windows menu
 * from the os.name property. main first stores the working directory, its parent (as the server
 * root) and a log path in static fields. Each menu loop calls displayMenu, which reads one line
 * from standard input and turns it into a zero-based index or a quit sentinel. The loop then hands
 * that choice to a new CloneAssistant.
 */
package com.ibm.utils.cfgChange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

//Main Menu for Clone Assistant and functions

public class Main {
	
	/**
	 * Parent of the working directory, keeping its trailing separator; set by main.
	 */
	static String AppServRoot = "";
	/**
	 * Log file path inside that parent directory.
	 */
	static String commandLog = "";
	static String os = "";
	static String pwd = "";

	public static void main(String[] args) {
		
		String version = "V0.0.5 ~ 2011.02.25 ";
		
		os = System.getProperty("os.name");
		String pwd = System.getProperty("user.dir");
		
		// The local pwd hides the static field, so it is copied over explicitly.
		Main.pwd = pwd;
		AppServRoot = MoveUpPath(pwd);
		
		commandLog = AppServRoot + "CloneAssistant.log";		
		
		pwd = pwd.replace("\"", "");
		System.out.println(version + os + "\n");
						
		if (os.contains("Windows")) 
			windowsMenu();
			else
			unixMenu();
				
	}
		       
	/**
	 * Returns the selection minus one: 1 to length-1 give 0 to length-2, the last entry (Quit)
	 * gives 9999900, and non-numeric input gives -1. Other out-of-range numbers pass through minus
	 * one, and the callers answer those with "Try again".
	 */
	private static int displayMenu(String title, String[] menuList) 
	{		
		String select = "";
		String err = "Invalid selection";
		int choice = 0;
		
		System.out.println(title);
		for (int i = 0; i < menuList.length; i++) 
		{
			System.out.println(" " + (i+1) + " " + menuList[i]);
		}		
		System.out.print("Select number: ");
		
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

		try {
			select = stdin.readLine();
			if (select == null) select = "" + menuList.length; //end of input quits
		} catch (IOException e) { 
			e.printStackTrace();
		}	
		
		try {
			choice = Integer.parseInt(select);
			// Quit becomes 9999901 so that, after the final subtraction, it equals the 9999900 the
			// menu loops stop on.
			if (choice > 0 && choice < menuList.length) {}
			else if (choice == menuList.length) { choice = 9999901; System.out.println("Quitting..."); }
			else System.out.println(err + "\nExpecting a number between 1 and " + menuList.length + "\n");
		}
		catch (NumberFormatException e)
		{
			System.out.println(err + "\nExpecting numeric value" + "\n");
		}

		return choice - 1;		
	}
		
	private static void unixMenu()
	{	
		int choice = 0;	
		String title = "Option:";
		
		String[] menu = { 
			"Backup profile",
			"Restore profile",
			"Delete profile",	
			"Change hostName in profile (If federateded, must run on dmgr)",
			"Change nodeName (Federated nodes only)",
			"Change profile directories user ownership (Root permissions required)",
			"Change profile directories group ownership (Root permissions required)",						
			"Clone help",
			"Quit"
		};
		// With nine entries, typing 9 or reaching end of input yields 9999900 and ends the loop.
		while (choice != 9999900) 
		{	  
			// Each pass builds a fresh CloneAssistant, so instance state from one selection is not
			// reused by the next.
			CloneAssistant c = new CloneAssistant();
			choice = displayMenu(title, menu);
			
			if (choice == 0) c.createProfileBackup();
			else if (choice == 1) c.restoreProfileBackup();
			else if (choice == 2) c.deleteProfile();
			else if (choice == 3) c.changeHostName();
			else if (choice == 4) c.changeNodeName();
			else if (choice == 5) c.changeProfDirUserOwner();
			else if (choice == 6) c.changeProfDirGroupOwner();							
			else if (choice == 7) c.cloneHelp();
			else if (choice == 9999900) {} 
			else System.out.println("Try again");			
			c = null;
		}
	}
	
	private static void windowsMenu()
	{	
		int choice = 0;	
		String title = "Option:";
		
		String[] menu = { 
			"Backup profile",
			"Restore profile",
			"Delete profile",	
			"Change hostName in profile (If federateded, must run on dmgr)",
			"Change nodeName (Federated nodes only)",				
			"Clone help",
			"Quit"
		};
		// Seven entries here, so 7 quits and 6 is help; the ownership options are left out on
		// Windows.
		while (choice != 9999900) 
		{	  
			CloneAssistant c = new CloneAssistant();
			choice = displayMenu(title, menu);
			
			if (choice == 0) c.createProfileBackup();
			else if (choice == 1) c.restoreProfileBackup();
			else if (choice == 2) c.deleteProfile();
			else if (choice == 3) c.changeHostName();
			else if (choice == 4) c.changeNodeName();
			else if (choice == 5) c.cloneHelp();
			else if (choice == 9999900) {} 
			else System.out.println("Try again");			
			c = null;
		}
	}
	
		static String MoveUpPath(String path) {	
			//Move up one directory, either from a filepath or a directory path
			//For example   d:\a\b\c becomes d:\a\b\ or c:\a\b\f.txt becomes c:\a\b\
			
			String dir = "";
			int i;
					
			// Scans backward for the last slash, backslash or colon; if none is found, i reaches 0
			// and the result is empty. A path that already ends in a separator comes back
			// unchanged, so /opt/was/ stays /opt/was/.
			for (i = path.length(); i > 0; --i)
			{
				char ch = path.charAt(i-1);
				if (ch == '\\' || ch == '/' || ch == ':')
				{
					break;
				}
			}
			dir = path.substring(0, i);
			return dir;
			}
	
}//end class definition
