/*
 * Drives an interactive console for backing up, restoring, deleting and reconfiguring
 * application-server profiles by building shell commands and running them through runSysCommand,
 * which echoes output and appends each command to a log. Most public actions first call
 * createLocalListOfProfile to load profiles from the registry file, then getProfileSelection to
 * pick one, which also records its path in selectProfPath for later command building. Node
 * renaming also calls setNodeAndCell, then searchConfigDir and scanServerIndexes, which fill the
 * shared dmgr host, port and managed-node fields from serverindex.xml files. Because these fields
 * and the profile list live on the instance, the order of these calls matters within each action.
 */
package com.ibm.utils.cfgChange;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloneAssistant {

	//Global variables
	ArrayList<Profile> profileArrayList = new ArrayList<Profile>(); //list of a profile
	/**
	 * Full paths of serverindex.xml files found by the last searchConfigDir call; cleared at the
	 * start of each search and read by scanServerIndexes.
	 */
	ArrayList<String> serverIndexes = new ArrayList<String>();
	String zPath;
	String zName;
	String selectProfPath = ""; //path of selected profile
	/**
	 * Deployment manager SOAP port taken from the most recent dmgr SOAP_CONNECTOR_ADDRESS entry
	 * parsed; empty until a dmgr entry is found.
	 */
	String dmgrSoapPort = "";
	String dmgrOrbPort = "";
	/**
	 * Keeps this placeholder text if no dmgr host attribute is found, so the rename command shows
	 * it in place of a real host.
	 */
	String dmgrHostName = "DmgrHostNameNotFound";
	String hostNameShort = "";
	String nodeName = "";
	String cellName = "";
	String instName = "";
	/**
	 * Set to true by createLocalListOfProfile when the list ends up empty; nothing in this class
	 * sets it back to false.
	 */
	boolean emptyProfileList = false;
	boolean isManagedNode = false; //set to true once a dmgr is found
	/**
	 * Updated by getNodeNameParms from the user's connection-type answer and then used to choose
	 * between dmgrSoapPort and dmgrOrbPort.
	 */
	boolean isSoap = true; //dmgr soap connection property, assume true
	
	//
	// Backup Profile
	//
	public void createProfileBackup() {
		// Loads the registry profiles into profileArrayList, which must be filled before the
		// selection prompt can list anything.
		createLocalListOfProfile();
		String command = "";
		String prof = this.getUserSelectedProfileName("backup");
		if (!prof.contentEquals("UserQuitRequest")) {
    		System.out.println("Profile: " + prof);
    		String bPath = getBackupFilePath(prof, "Backup");
	        // On Unix the script is run as ./manageprofiles.sh, so the working directory must hold
	        // it; on Windows the bare name is used and both path and profile name are quoted to
	        // allow spaces.
	        if (Main.os.contains("Windows")) {
	        	command = "manageprofiles.bat -backupProfile -backupFile " +"\"" + bPath + "\""
	        	+ " -profileName" + " \"" + prof + "\"";
	        } else {
	        	command = "./manageprofiles.sh  -backupProfile -backupFile " + 
	        	bPath + " -profileName " + prof;
	        }
	    	runSysCommand(command);
		}
		// Empties the shared list so the next action that loads the registry does not get every
		// profile twice.
		profileArrayList.removeAll(profileArrayList); //clean up profile array list
	}
	
	//
	//Restore profile
	//
	public void restoreProfileBackup() {
		boolean isValidFile = false, success = false;
		String backupPath = "";
		// Only used to label the prompt and the sample backup file name; the real profile name
		// comes from inside the backup file.
		String prof = "profile";

		System.out.println("Restore: " + prof);
		// Keeps asking until the path names an existing regular file or the user enters q or quit,
		// which getBackupFilePath turns into the UserQuitRequest sentinel.
		while (isValidFile == false && !backupPath.equalsIgnoreCase("UserQuitRequest")) {
			backupPath = getBackupFilePath(prof, "Restore");
			if (!backupPath.contentEquals("UserQuitRequest")) {
				isValidFile = isValidFile(backupPath);
				if (isValidFile == false) {
					System.out.println("\n**Cannot find backup file. Please try again**" + backupPath);
				}
			}
		}
		
		if (!backupPath.equalsIgnoreCase("UserQuitRequest")) {
			//build commad to execute vs display off of backup and restore name
			String ext = getFileExtension();
			String restoreBackUp = "manageprofiles." + ext + " " + "-restoreProfile -backupFile "
					+ "\"" + backupPath + "\"";

			//print restore warning prompt	
			String restWarning = "*Notice: Profile cannot be restored over an existing profile.\n" +
					"If another profile by the same name already exists";
			restWarning = restWarning + " then the entire profile directory must be removed prior to the restore.";
			System.out.println(restWarning);
			if (!continueYN()) return;

			// Takes a snapshot of registered profile paths before the restore, so the path added
			// by the restore can be found by difference afterwards.
			ArrayList<String> preRestore = profileRestoreList();// profiles before restore
			System.out.println("Executing: " + restoreBackUp + "\n\n");
			success = runSysCommand(restoreBackUp);
			
			
			// success is true only when the command output contained the INSTCONFSUCCESS: marker,
			// so temp-dir cleanup runs only after a restore that reported success.
			if (success) {
				ArrayList<String> postRestore = profileRestoreList(); //profiles after the restore
				String restoredProfilePath = getRestoredProfilePath(preRestore, postRestore); //confirm restore worked
				System.out.println("Path of the new Profile: " + restoredProfilePath);
				this.deleteProfileTempDirs(restoredProfilePath);
			}			
		} else {
			System.out.println("");
		}
	}
	
	//
	//delete profile 
	//
	public void deleteProfile() {
		createLocalListOfProfile();
		
		//get user input of profile to delete and print for user verification
		String prof = this.getUserSelectedProfileName("delete");
		if (!prof.contentEquals("UserQuitRequest")) {
			System.out.println("Profile: " + prof); //print user profile to remove
			// The path was set as a side effect of the selection above and is taken before any
			// command runs.
			String profPath = selectProfPath;
		
			String ext = this.getFileExtension();
			String delProfDirCmd = "";
			
			String delProfCmd = "manageprofiles." + ext + " -delete -profileName \"" + prof + "\"";
			System.out.println("\nRemove " + profPath + "\n" + delProfCmd);
			
			boolean isDeleted = runSysCommand(delProfCmd);
			// The registry is validated and the profile directory removed only when the delete
			// command reported success.
			if (isDeleted) {
				String validate = "manageprofiles." + ext + " -validateAndUpdateRegistry";
				System.out.println("Validate profile registry: " + validate);
				runSysCommand(validate); //remove deleted profile and validate
				
				if (Main.os.contains("Windows")) {
					if (isValidDir(profPath)) {
						delProfDirCmd = "cmd /c rmdir /s /q \"" + profPath + "\"";
						System.out.println("\nRemove" + profPath + "\n" + delProfDirCmd);
						runSysCommand(delProfDirCmd); //delete directory
					} else {
						System.out.println("Directory not found, no delete action taken: " + profPath);	
					}		
				} else {
					if (isValidDir(profPath)) {
						// Directory removal on Unix runs through sh -c with stdin inherited, so
						// the interactive rm prompts are answered at the console.
						delProfDirCmd = "rm -ri " + profPath;
						System.out.println("\nRemove" + profPath + "\n" + delProfDirCmd);
						runSysCommand(delProfDirCmd); //delete directory
					} else {
						System.out.println("Directory not found, no delete action taken: " + profPath);	
					}
				}
			}
		}
		profileArrayList.removeAll(profileArrayList); //clean up profile array list
	}
	
	//
	//Change host name for profile
	//
	public void changeHostName() {
		String response = "";
		String opt = "";
		
		System.out.println("\n*** It is highly recommended to make a backup of the profile before changing the hostname.");
		// Offers one or more backups before anything is changed; the backups load and then clear
		// the profile list, so the list is loaded again afterwards.
		doProfileBackup();
		
		createLocalListOfProfile();
		String p = this.getUserSelectedProfileName("change hostname");
		if (!p.equalsIgnoreCase("UserQuitRequest")) {
			// Reads the node name from the selected profile's setupCmdLine script, which relies on
			// selectProfPath having just been set by the selection.
			String node = this.getNodeName();
			String hostName = this.hostName();
			// Suggests the local machine's host name; pressing Enter keeps it, and any other text
			// replaces it.
			String host = getUserSelectedHostName(hostName);
			
			//Optional -regenDefaultCert flag for wsadmin template
			System.out.println("Optional: press \"y\" to regenerate new default certificate");
			BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
			try {
				response = stdin.readLine();
				if (response.equalsIgnoreCase("y")) {
					opt = "-regenDefaultCert y";
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//build wsadmin call
			String x = "";
			// Runs AdminTask.changeHostName through wsadmin with connType NONE, so the profile
			// configuration is changed on disk without connecting to a running server.
			if (Main.os.contains("Windows")) {
				x = "\"" + selectProfPath + 
					"\\bin\\wsadmin.bat\" -lang jython -connType NONE -c " +
					"\"AdminTask.changeHostName('-nodeName " + node + " " +
					"-hostName " + host + " " + opt + "')\"";
			} else {
				x = selectProfPath +
				    "/bin/wsadmin.sh -lang jython -connType NONE -c " +
				    "\"AdminTask.changeHostName('-nodeName " + node + " " +
				    "-hostName " + host + " " + opt + "')\"";
			}
			runSysCommand(x);
		}
	}
	
	//
	//Rename federated node name
	//
	public void changeNodeName() {
		String configDir = "";
		String renameScript = "";
		
		System.out.println("\n*** It is highly recommended to make a backup of the dmgr profile and this profile for the node you will be renaming.");
		doProfileBackup();
		
		createLocalListOfProfile();
		String p = this.getUserSelectedProfileName("rename");	
		if (!p.equalsIgnoreCase("UserQuitRequest")) {
			String profBinPath = this.selectProfPath;
			if (Main.os.contains("Windows"))
				
				profBinPath = profBinPath + "\\bin";
			else
				profBinPath = profBinPath + "/bin";
				
			// Fills nodeName, cellName and instName from the bin directory's setupCmdLine script;
			// instName is the profile root whose config tree is searched next.
			this.setNodeAndCell(profBinPath); //get nodename, cellname, and install root
			if (Main.os.contains("Windows")) {
				configDir = this.instName + "\\config";
			} else {	
				configDir = this.instName + "/config";
			}
			
			//search for serverindex.xml
			searchConfigDir(configDir); //look for serverindex.xml > zero dimension
			scanServerIndexes(); //scan serverindexes for dmgr host and orb port > 1 dimension
			
			if (this.isManagedNode) {
				// Must run before the port is chosen below, because it sets isSoap from the user's
				// connection-type answer.
				String parms = getNodeNameParms();
				
				if (Main.os.contains("Windows")) {
					renameScript = "\"" + selectProfPath + "\\bin\\renameNode.bat" + "\" ";
				} else { 
					renameScript = selectProfPath + "/bin/renameNode.sh ";
				}
				
				String connectPort = "";
				if (isSoap) {
					connectPort = dmgrSoapPort;
				} else {
					connectPort = dmgrOrbPort;
				}
				
				//build script to run 
				String cmd = renameScript + this.dmgrHostName + " " + connectPort + 
					         " " + parms;
				
				//display dmgr host and server command
				System.out.println("\nReady to run command: \"" + cmd + "\"");
				boolean runNow = continueYN();
				if (runNow) {
					runSysCommand(cmd);
				} else {
					System.out.println("User cancelled command");
				}
			} else {
				System.out.println("\nNotice: The renameNode command works on federated nodes only.\n"
				        + "Node \"" + this.nodeName + "\" is not a federated node.\n");
			}
			
		}
		profileArrayList.removeAll(profileArrayList); //clean up profile array list
	}
	
	//
	//Change node name from profile bin directory
	//
	public void changeNodeNameFromProfileDir() {
		String configDir = "";
		String renameScript = "";
		
		System.out.println("\nChange nodeName must be run from the profile bin of the federated node " +
				"you wish to rename.");
		boolean cont = continueYN();
		if (cont) {
			// Uses the current working directory as the bin directory, so this must be started
			// from the federated node's profile bin, where the relative renameNode script below is
			// also found.
			this.setNodeAndCell(Main.pwd); //get nodename, cellname, and install root
			if (Main.os.contains("Windows")) {
				configDir = this.instName + "\\config";
			} else {	
				configDir = this.instName + "/config";
			}
			
			//search for serverindex.xml
			searchConfigDir(configDir); //look for serverindex.xml > zero dimension
			scanServerIndexes(); //scan serverindexes for dmgr host and orb port > 1 dimension
			
			// Unlike changeNodeName, no isManagedNode check is made here, so the command is
			// offered even when no dmgr was found in the config tree.
			String parms = getNodeNameParms();
			
			if (Main.os.contains("Windows")) {
				renameScript = "renameNode.bat ";
			} else {
				renameScript = "renameNode.sh ";
			}
			
			String connectPort = "";
			if (isSoap) {
				connectPort = dmgrSoapPort;
			} else {
				connectPort = dmgrOrbPort;
			}
			
			//build script to run 
			String cmd = renameScript + this.dmgrHostName + " " + connectPort + 
				         " " + this.nodeName + " " + parms;
			
			//display dmgr host and server command
			System.out.println("\nReady to run command: \"" + cmd + "\"");
			boolean runNow = continueYN();
			if (runNow) {
				runSysCommand(cmd);
			} else {
				System.out.println("User cancelled command");
			}
		} else {
			System.out.println("Quiting " + cont);
		}
	}
	
	//
	//Change ownership to user of the profile directory
	//
	public void changeProfDirUserOwner() {
		boolean isWindows = Main.os.contains("Windows");
		String warnPrompt = "";
		warnPrompt = "You must have OS \"root\" privilages in "
			+ "order to change directory ownership";
		System.out.println(warnPrompt);

		if (continueYN()) {
			createLocalListOfProfile();
			String profName = this.getUserSelectedProfileName("change profile dir user ownership");
			if (!profName.equalsIgnoreCase("UserQuitRequest")) {
				//Get new user name
				String user = getResponse("New owner name: ", true);
				
				//If only need to change the user ownership		
				if (!user.contentEquals("UserQuitRequest") && continueYN()) {
					if (isWindows) {
						// AppServRoot is joined directly with relative paths, so it is expected to
						// end with a path separator.
						String logDir = Main.AppServRoot + "logs\\manageprofiles\\" + profName;
						// cacls /T /G grants the right to the whole tree, and piping Y answers its
						// confirmation prompt; read and write are granted by separate calls to the
						// profile directory and its manageprofiles log directory.
						String c1 = "cmd /c echo Y| cacls " + "\"" + selectProfPath + "\"" + " /T /G "+ user + ":R";
						String c2 = "cmd /c echo Y| cacls " + "\"" + selectProfPath + "\"" + " /T /G "+ user + ":W";
						String c3 = "cmd /c echo Y| cacls " + "\"" + logDir + "\"" + " /T /G "+ user + ":R";
						String c4 = "cmd /c echo Y| cacls " + "\"" + logDir + "\"" + " /T /G "+ user + ":W";
						
						//display and run
						System.out.println(c1);
						System.out.println(c2);
						System.out.println(c3);
						System.out.println(c4);
						runSysCommand(c1);
						runSysCommand(c2);
						runSysCommand(c3);
						runSysCommand(c4);	
					} else {
						String logDir = Main.AppServRoot + "logs/manageprofiles/" + profName;
						// Unix ownership is changed recursively on both the profile directory and
						// its manageprofiles log directory.
						String c1 = "chown -R " + user + " " + selectProfPath;
						String c2 = "chown -R " + user + " " + logDir;
						System.out.println(c1);
						System.out.println(c2);
						runSysCommand(c1);
						runSysCommand(c2);				
					}
				}
			}
		}
	}
	
	//
	//Change file group ownership of the profile directory
	//
	public void changeProfDirGroupOwner() {
		boolean isWindows = Main.os.contains("Windows");
		String warnPrompt = "";
			
		// Windows has no group owner change here, so it grants the named group read and write with
		// cacls, the same way the user-owner action does.
		if (isWindows) {
			warnPrompt = "You must have Windows(c) \"Administrative\" privilages in "
				+ "order to change directory permissions";
		} else {
			warnPrompt = "You must have OS \"root\" privilages in "
				+ "order to change directory ownership";
		}
		System.out.println(warnPrompt);
		
		if (continueYN()) {
			createLocalListOfProfile();
			String profName = this.getUserSelectedProfileName("change profile group ownership");
			if (!profName.equalsIgnoreCase("UserQuitRequest")) {
				//Get new user name
				String user = getResponse("New group name: ", true);
				
				//if only need to change group ownership		
				if (!user.contentEquals("UserQuitRequest") && continueYN()) {
					if (isWindows) {
						String logDir = Main.AppServRoot + "logs\\manageprofiles\\" + profName;
						String c1 = "cmd /c echo Y| cacls " + "\"" + selectProfPath + "\"" + " /T /G "+ user + ":R";
						String c2 = "cmd /c echo Y| cacls " + "\"" + selectProfPath + "\"" + " /T /G "+ user + ":W";
						String c3 = "cmd /c echo Y| cacls " + "\"" + logDir + "\"" + " /T /G "+ user + ":R";
						String c4 = "cmd /c echo Y| cacls " + "\"" + logDir + "\"" + " /T /G "+ user + ":W";
						
						//display and run
						System.out.println(c1);
						System.out.println(c2);
						System.out.println(c3);
						System.out.println(c4);
						runSysCommand(c1);
						runSysCommand(c2);
						runSysCommand(c3);
						runSysCommand(c4);	
					} else {
						String logDir = Main.AppServRoot + "logs/manageprofiles/" + profName;
						// chgrp -R changes the group of every file under both directories.
						String c1 = "chgrp -R " + user + " " + selectProfPath;
						String c2 = "chgrp -R " + user + " " + logDir;
						System.out.println(c1);
						System.out.println(c2);
						runSysCommand(c1);
						runSysCommand(c2);				
					}
				}
			
			}
		} 
	}
	
	//
	//	Clone profile overview 
	//
	public void cloneHelp() {
		System.out.println("\n Cloning a profile overview:");
		System.out.println(" Steps used to clone a profile from one host machine to another");
		System.out.println("\n  1. Stop and backup the profile you wish to clone");
		System.out.println("\n  2. Copy the profile backup file to the new host machine");
		System.out.println("\n  3. Create a new profile on the new host machine");
		System.out.println("     Note: Cellname, Nodename, and profile path MUST be the same");
		System.out.println("     as the original profile");
		System.out.println("\n  4. Restore the profile backup to the new host machine");
		System.out.println("\n  5. Change the hostname in the profile to match new host name");
		System.out.println("     Note: If profile is federated, then change hostname command MUST be");
		System.out.println("     run on dmgr, and the sycnnode.[sh|bat] command ran from the nodeagent's");
		System.out.println("     bin dir");
		System.out.println("\n  6. Change file permissions if required");
		System.out.println("\n  7. Delete old profile");
		System.out.println("");
		System.out.println("Press enter");
		// Pauses between the clone steps and the menu description; the text read is not otherwise
		// used.
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		try {
			String x = stdin.readLine();
  	  	  	if (x == "")
  	  	  		System.out.println(x);
		} catch (IOException e) {}
		
		//Menu items
		System.out.println(" Menu Tasks:");
		System.out.println(" Discription of the menu item tasks");
		System.out.println("\n  *  Backup profile - Displays list the all profiles found. User then selects");
		System.out.println("     from the of profiles to create the backup");
				
		System.out.println("\n  *  Restore profile - Prompts for full path to the profile backup jar");
		
		System.out.println("\n  *  Delete profile - Displays a list of all profiles found. User selects from");
		System.out.println("     the list for deletion");
		
		System.out.println("\n  *  Change hostName in profile - Must be run on the dmgr host machine for any");
		System.out.println("     of the federated profiles");
		System.out.println("     Syncnode.[sh|bat] command must be manually run from the nodeagent's bin");
		System.out.println("     directory to copy the changes over to the profile");
		
		System.out.println("\n  *  Change nodeName - Displays list of all profiles found. User then selects a");
		System.out.println("     profile before being prompted for the new nodename");
		
		// The ownership entries are described only on non-Windows systems.
		if (!Main.os.contains("Windows")) {
		
			System.out.println("\n  *  Change profile directories user ownership - Prompts user to select");
			System.out.println("     a profile from a list, then prompts for the name of the new owner");
		
			System.out.println("\n  *  Change profile directories group ownership - Prompts user to select");
			System.out.println("     a profile from a list, then prompts for the group name of the new owner");
		}
		
		System.out.println("\n  *  Clone help - dislays this page\n\n");
		
		System.out.println("Press enter to return to main menu");
		BufferedReader stdin2 = new BufferedReader(new InputStreamReader(System.in));
		try {
			String y = stdin2.readLine();
  	  	  	if (y == "")
  	  	  		System.out.println(y);
  	  	  	
		} catch (IOException e) {}
	}
	//**************** End of Menu Items*******************
	
	
	
	//
	//	 Support methods for public methods
	//
	private void doProfileBackup() {
		// Loops until the user gives b or backup, or c or continue; any other answer repeats the
		// prompt.
		boolean again = true;
		
		while (again) {
			System.out.print("Press \"b\" to do a backup, press \"c\" to continue without backing up the profile: ");
			BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
			try {
				String y = stdin.readLine();
				if (y.equalsIgnoreCase("b") || y.equalsIgnoreCase("backup")) {
					this.createProfileBackup();
					
					boolean another = true;
					// After the first backup, each y answer runs one more; any other reply ends
					// both loops.
					while (another) {
						System.out.println("Another?\nPress \"y\" for another backup, press enter to continue without doing another backup: ");
						String x = stdin.readLine();
  	  	  	  			if (x.equalsIgnoreCase("y")) {
  	  	  	  				this.createProfileBackup();
  	  	  	  			} else {
  	  	  	  				another = false;
  	  	  	  				again = false;
  	  	  	  			}
					}
				} else if (y.equalsIgnoreCase("c") || y.equalsIgnoreCase("continue")) {
					again = false;
				} else {
					System.out.println("\nInvalid input, please try again");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	
	
	/**
	 * Builds the renameNode arguments that follow the dmgr host and port, in this order: new node
	 * name, optional trace, connection type, optional credentials, optional log file.
	 */
	private String getNodeNameParms() {
		String parms = "";
		
		//new node name
		String newNodeName = getResponse("New nodeName: ", true);

		// The new node name always comes first; getResponse keeps asking until it is non-empty.
		parms = newNodeName;
		
		//Optional trace
		String traceString = getResponse("\nEnable trace [y/n] (default \"no\")\n" +
				"Press enter for default: ", false);
		if (traceString.equalsIgnoreCase("y") || traceString.equalsIgnoreCase("yes")) {
			parms = parms + " -trace ";
		}
		
		//connection type
		String connType = getResponse("\nConnection type [SOAP/RMI] (default SOAP)\n" +
				"Press enter for default: ", false);
		// Only RMI, in any case, picks RMI; empty or any other text falls back to SOAP, and isSoap
		// is set to match for port choice by the caller.
		if (connType.equalsIgnoreCase("RMI")) {
			parms = parms + " " + " -conntype RMI";
			isSoap = false;
		} else {
			parms = parms + " " + " -conntype SOAP";
			isSoap = true;
		}
		
		String userName = "";
		String passwd = "";
		String secEnabled = getResponse("\nIs Security enabled? " +
				"(default \"no\")[y/n]\nPress enter for default:  ", false);
		if (secEnabled.equalsIgnoreCase("y") || secEnabled.equalsIgnoreCase("yes")) {
			userName = getResponse("\nUserName:  ", true);
			passwd = getResponse("\nPassword: ", true);
			// Example: node2, RMI, user admin, password pw gives "node2  -conntype RMI  -username
			// admin -password pw"; the extra spaces only split the tokens.
			parms = parms + " " + " -username " + userName + " -password " + passwd;
		}
		
		String logFile = getResponse("\nPath to log file location: " +
				"(default profileName\\logs dir)\nPress enter for default: ", false);
		// Only a non-blank answer adds -logfile; a blank one leaves the default in place.
		if (!logFile.trim().equals("")) {
			parms = parms + " " + " -logfile " + logFile;
		}
		
		return parms;
	}
	
	/**
	 * Returns the local host name and also stores the part before the first dot in hostNameShort,
	 * e.g. host1.example.com gives host1.
	 */
	private String hostName() {
		String hostname = "";
		try {

			InetAddress addr = InetAddress.getLocalHost();
			hostname = addr.getHostName();
			
			// indexOf('.') > 0 requires at least one character before the dot, so a name starting
			// with a dot is kept whole.
			if (hostname.indexOf('.') > 0) {
				hostNameShort = hostname.substring(0,hostname.indexOf('.'));
			} else {
				hostNameShort = hostname;
			}
			
		} catch (UnknownHostException e) {
			// On failure the empty string is returned and hostNameShort is left unchanged.
			System.out.println("Exception getting hostname");
		}
		
		return hostname;
	}
	
	/**
	 * Returns the profile paths in post that are not in pre, with the list brackets removed; for
	 * example pre [/p/A] and post [/p/A, /p/B] give "/p/B", while two new paths come back joined
	 * as "/p/B, /p/C".
	 */
	private String getRestoredProfilePath(ArrayList<String> pre, ArrayList<String> post) {
		String p = "";
		// profPath is the same list object as post, so removeAll changes the caller's post-restore
		// list too.
		Collection<String> profPath = post;
		profPath.removeAll(pre);
		
		p = profPath.toString().replace("[", "");
		p = p.replace("]", "");
		return p;
	}
	
	/**
	 * Starts a fresh search of the given config directory, beginning at depth 0.
	 */
	private void searchConfigDir(String directoryName) {  
		zName = "Collection";
	    zPath = directoryName;
	    serverIndexes.clear(); //a new search
	    File zone = new File(directoryName);
	    findServerIndexInConfigDir(zone, 0);
    }

	/**
	 * Walks the directory tree, adding serverindex.xml files whose full path does not contain
	 * clusters and skipping any directory whose name contains templates.
	 */
	private void findServerIndexInConfigDir(File fdir, int depth) {
		int MAX_DEPTH = 6;
		// Only directories at depths 0 through 5 are listed, so a serverindex.xml more than six
		// levels below the config root is not found.
		if(fdir.isDirectory() && depth < MAX_DEPTH) {
	      File[] f = fdir.listFiles();
	      for(int i = 0; i < f.length; i++) {
	    	  if(f[i].isFile()) {
					String fileName = f[i].toString();
					//if file is server index and does not live in the clusters dir
					if (fileName.endsWith("serverindex.xml") && fileName.indexOf("clusters") <= -1) {
						serverIndexes.add(fileName);
					}
	    	  } else {
	    		  String dirName = f[i].getName();
					if(dirName.indexOf("templates") == -1)
						findServerIndexInConfigDir(f[i], depth+1);
	    	  }
	      }
		}    
	}
	
	/*
	 * Used to scan server indexes for server type of dmgr.  If found, saves host name,
	 * soap port and orb port
	 */
	private void scanServerIndexes() {
		// For each index file, works out its node name from the path and then parses it for a dmgr
		// server entry.
		String [] serverIndexArray = serverIndexes.toArray(new String[serverIndexes.size()]);
	
		boolean isLocal = false;
		// Reset here so a result from an earlier scan cannot carry over; parseServerProps sets it
		// to true on the first dmgr it finds.
		isManagedNode = false; //until a dmgr is found in these server indexes
		String profName = "\"UNKNOWN\"";
		for (int i=0; i < serverIndexArray.length; i++) {
			String nodeName = null;
			
			// For a path such as .../config/cells/c1/nodes/n1/serverindex.xml, pre+6 skips "nodes"
			// and its separator and post-1 drops the separator before the file name, giving n1.
			if (serverIndexArray[i].indexOf("config") != -1) {
				int pre = serverIndexArray[i].indexOf("nodes");
				int post = serverIndexArray[i].indexOf("serverindex.xml");
				nodeName = serverIndexArray[i].substring((pre+6), (post-1));
			} else {
				/*
				 * Alternative to manually set nodeName and profName method
				 * to pull it from the path
				 * using Unix type directory structure. 
				 */
				String normalize = serverIndexArray[i].replaceAll("\\\\", "/");
				int nodeNameEnd = normalize.lastIndexOf("/");
				String nodeNamePath = normalize.substring(0, nodeNameEnd);
				int nodeNameStart = nodeNamePath.lastIndexOf("/");
				nodeName = nodeNamePath.substring(nodeNameStart + 1);

				int cellNameEnd = nodeNamePath.lastIndexOf("/");
				String cellNamePath = nodeNamePath.substring(0, cellNameEnd);
				int profNameEnd = cellNamePath.lastIndexOf("/");
				String profNamePath = cellNamePath.substring(0,profNameEnd);					
				int profNameStart = profNamePath.lastIndexOf("/");
				profName = profNamePath.substring(profNameStart + 1);
			}
			
			String fileName = serverIndexArray[i];
			//open file, and parse the server properties
		    FileInputStream is;
			try {
				is = new FileInputStream(fileName);
				InputStreamReader isr = new InputStreamReader(is);
			    BufferedReader reader = new BufferedReader(isr);
			    parseServerProps(reader, profName, nodeName, fileName, isLocal);		  
			    reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Reads one serverindex.xml line by line as a small state machine: a serverType line turns
	 * dmgr mode on or off, and under a dmgr an endPointName line sets a flag that is cleared by
	 * the next line holding port.
	 */
	private void parseServerProps(BufferedReader reader, String profName, 
			                      String nodeName, String fileName, 
			                      boolean isLocalServer) {
		boolean isDmgr = false;
		boolean isOrbPort = false;
		boolean isSoapPort = false;
		
		//serverType
		String servTypeFilter = ".*serverType=\"(.*?)\""; 
		Pattern servTypePattern = Pattern.compile(servTypeFilter);
		
		//endPointName
		String portNameFilter = "endPointName=\"(.*)\"";
		Pattern portNamePattern = Pattern.compile(portNameFilter);
		
		//host and port
		String hostFilter =  "host=\"(.*?)\"";
		Pattern hostPattern = Pattern.compile(hostFilter);
		
		String portFilter =  "port=\"(.*?)\"";
		Pattern portPattern = Pattern.compile(portFilter);

		try {
			
			String record;
			while ((record = reader.readLine()) != null) {			
				
			    Matcher sTMatcher = servTypePattern.matcher(record);
			    boolean sTMatchFound = sTMatcher.find();
				if (sTMatchFound) {
					String servType = sTMatcher.group(1);
					// Any other serverType turns dmgr mode off, so end points of later non-dmgr
					// servers in the same file are ignored.
					if (servType.equalsIgnoreCase("DEPLOYMENT_MANAGER")) {
						isDmgr = true;
						this.isManagedNode = true;
						
					} else {
						isDmgr = false; 					
					}
				} else if (isDmgr) { //isDmgr is needed to cut down processing
					Matcher portNameMatcher = portNamePattern.matcher(record);
					boolean portNameMatchFound = portNameMatcher.find();
					if (portNameMatchFound) { 
						String portName = portNameMatcher.group(1);
						if (portName.equalsIgnoreCase("SOAP_CONNECTOR_ADDRESS")) {
							isSoapPort = true;
						} else if (portName.equalsIgnoreCase("ORB_LISTENER_ADDRESS")) {
							isOrbPort = true;
						}
					}
					
					// The port is often on a later line than endPointName, so the flag stays set
					// until a port attribute is seen; the host is read from the same line or lines
					// checked for the port.
					if (isSoapPort) {
						Matcher soapPortMatcher = portPattern.matcher(record);
						boolean portMatcherFound = soapPortMatcher.find();
						if (portMatcherFound) { 
							// A later dmgr in this or another index file overwrites the values, so
							// the last one parsed wins.
							this.dmgrSoapPort = soapPortMatcher.group(1);
							isSoapPort = false; //flip to avoid unnecessary looping
						}
						
						Matcher hostMatcher = hostPattern.matcher(record);
						boolean hostMatcherFound = hostMatcher.find();
						if (hostMatcherFound) { 
						this.dmgrHostName = hostMatcher.group(1);
						}
					}
					
					if (isOrbPort) {
						Matcher orbPortMatcher = portPattern.matcher(record);
						boolean portMatcherFound = orbPortMatcher.find();
						if (portMatcherFound) { 
						this.dmgrOrbPort = orbPortMatcher.group(1);
						isOrbPort = false; //flip to avoid unnecessary looping
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	private String getUserSelectedHostName(String host) {
		String hostName = "";
		String response = "";
		System.out.println("\nPress Enter to use host \"" + host + "\"");
		System.out.print("or type in new host name: ");
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		try {
			response = stdin.readLine();
			// A blank or whitespace-only reply keeps the suggested host; anything else is used as
			// typed, without trimming.
			if (response.trim().equalsIgnoreCase("")) {
				hostName = host;
			} else {
				hostName = response;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return hostName;
	}

	/**
	 * Optionally removes the restored profile's wstemp and temp directories, checking each exists
	 * first and reporting when it does not.
	 */
	private void deleteProfileTempDirs(String profilePath) {
		String response = "";
		String command = "";
		
		System.out.println("\nRecommended: Delete the temp files from restored profile? [y|n]");
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		try {
			response = stdin.readLine();
			// Only y, in any case, deletes; any other reply leaves both directories alone.
			if (response.equalsIgnoreCase("y")) {
				if (Main.os.contains("Windows")) {
					String wstmp = profilePath + "\\wstemp";
					String tmp = profilePath + "\\temp";

					if (isValidDir(wstmp)) {
						command = "cmd /c rmdir /s /q \"" + wstmp + "\"";
						System.out.println("Remove " + wstmp + "\n" + command);
						runSysCommand(command);
					} else {
						System.out.println("Directory not found, no delete action taken: " + wstmp);
					}
					
					if (isValidDir(tmp)) {						
						command = "cmd /c rmdir /s /q \"" + tmp + "\"";
						System.out.println("Remove " + tmp + "\n" + command);
						runSysCommand(command);
					} else {
						System.out.println("Dir not found, no delete action taken: " + tmp);
					}					
				} else {
					String wstmp = profilePath + "/wstemp";
					String tmp = profilePath + "/temp";
					
					if (isValidDir(wstmp)) {
						command = "rm -ri " + wstmp; //delete directory
						System.out.println("Remove" + wstmp + "\n" + command);
						runSysCommand(command);
					} else {
						System.out.println("Directory not found, no delete action taken: " + wstmp);
					}
					if (isValidDir(tmp)) {
						command = "rm -ri " + tmp; //delete directory
						System.out.println("Remove" + tmp + "\n" + command);
						runSysCommand(command);
					} else {
						System.out.println("Dir not found, no delete action taken: " + tmp);
					}							
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	private String getNodeName() {

		// The path is built from selectProfPath, so a profile must be selected first; the script
		// name ends in bat or sh to match the OS.
		String setupCmdLineFileName = "/bin/setupCmdLine." + this.getFileExtension();

		//nodename
		String nodeName = "";
		// Matches both WAS_NODE=value and the Windows batch form SET WAS_NODE=value; the value
		// runs to the end of the line.
		String cfilter = "^(?:SET\\s)?WAS_NODE=(.*)";
		Pattern pattern = Pattern.compile(cfilter);
		
		String record = null;


		String setupCmdLine = selectProfPath + setupCmdLineFileName;
		try {
			FileReader fr = new FileReader(setupCmdLine);
			BufferedReader br = new BufferedReader(fr);	

			record = new String();
			
			// Every matching line overwrites nodeName, so the last WAS_NODE line in the script
			// decides the result, and an empty string is returned if none match.
			while ((record = br.readLine()) != null) {			

				Matcher matcher = pattern.matcher(record);
				boolean matchFound = matcher.find();
				if (matchFound) {
					String groupStr = matcher.group(1);
					nodeName = groupStr.substring(0, groupStr.length());
				}
			}
			br.close();
						
		} catch (IOException e) {
			// The message names Main.pwd, while the file actually opened is under the selected
			// profile's path.
			System.out.println("IOException: Problem reading " + Main.pwd + setupCmdLineFileName);
			System.out.println("Please confirm file exists and is readable");
		}
		return nodeName;
	}
	
	/**
	 * Appends one Profile per registry line that has a profile element with a name, so callers
	 * clear profileArrayList afterwards to avoid duplicates on the next load.
	 */
	private void createLocalListOfProfile() {
		String profileRegistryFile = Main.AppServRoot + "properties/profileRegistry.xml";
		
		//example: <profile name="AppSrv01" path="/applications/WebSphereA/v85/AppSrv01" template="/applications/WebSphereA/v85/profileTemplates/default">
		String profNameFilter = "\\s.*<profile\\s.*name=\"(.*?[\"])";
		
		String profPathFilter = "\\s.*<profile\\s.*path=\"(.*?[\"])";
		
		Pattern profNamePattern = Pattern.compile(profNameFilter);
		Pattern profPathPattern = Pattern.compile(profPathFilter);
		
		String record = null;	
		String profName = "";
		String profPath = "";
		int profCount = 0;
		
		File file = new File(profileRegistryFile);	
		boolean exists = file.exists();		
		if (exists) {
			try {
				FileReader fr = new FileReader(profileRegistryFile);
				BufferedReader br = new BufferedReader(fr);	
				record = new String();
				while ((record = br.readLine()) != null) {			
					Matcher profNameMatcher = profNamePattern.matcher(record);
					boolean matchNameFound = profNameMatcher.find();
					if (matchNameFound) {
						profCount++;	
						String groupStr1 = profNameMatcher.group(1);
						// Example: name="AppSrv01" captures AppSrv01 with the trailing quote, and
						// removing the last character leaves AppSrv01.
						profName = groupStr1.substring(0, groupStr1.length() - 1);
						
						Matcher profPathMatcher = profPathPattern.matcher(record);
						boolean matchPathFound = profPathMatcher.find();
						// If a name line has no path attribute, profPath keeps the value from the
						// previous profile.
						if (matchPathFound) {
							String groupStr = profPathMatcher.group(1);
							profPath = groupStr.substring(0, groupStr.length() - 1);
						}
						
						Profile p = new Profile();
						p.setProfileName(profName);
						p.setProfilePath(profPath);
						profileArrayList.add(p);
					}
				}
				br.close();
			} catch (IOException e) {
				System.out.println("Error when trying to read file. IOException error!");
				e.printStackTrace();
			}
			// Sorts by name only after the file was found; a missing registry leaves the list as
			// it was.
			this.sortProfiles();
		}
		if (profileArrayList.size()<1) {
			this.emptyProfileList = true;
		}
	}
	
	/**
	 * Returns just the path of each registered profile as a new local list, used to compare before
	 * and after a restore; the shared profileArrayList is not touched.
	 */
	private ArrayList<String> profileRestoreList() {
		ArrayList<String> profileArrayList = new ArrayList<String>();
		String profileRegistryFile = Main.AppServRoot + "properties/profileRegistry.xml";
		
		String profPathFilter = "\\s.*<profile\\s.*path=\"(.*?[\"])";
		Pattern profPathPattern = Pattern.compile(profPathFilter);
		
		String record = null;	
		String profPath = "";
		
		File file = new File(profileRegistryFile);	
		boolean exists = file.exists();		
		if (exists) {
			try {
				FileReader fr = new FileReader(profileRegistryFile);
				BufferedReader br = new BufferedReader(fr);	
				record = new String();
				while ((record = br.readLine()) != null) {			
					Matcher profPathMatcher = profPathPattern.matcher(record);
					boolean matchPathFound = profPathMatcher.find();
					if (matchPathFound) {
						String groupStr = profPathMatcher.group(1);
						profPath = groupStr.substring(0, groupStr.length() - 1);
						profileArrayList.add(profPath);
					}
				}
				br.close();
			} catch (IOException e) {
				System.out.println("Error when trying to read file. IOException error!");
				e.printStackTrace();
			}
		}
		return profileArrayList;
	}
		
	/**
	 * Insertion sort by compareByName; breaking when the earlier entry is not greater keeps
	 * profiles with equal names in their registry order.
	 */
	private void sortProfiles() {
		
		for (int i = 1; i < this.profileArrayList.size(); i++) {
			Profile val = this.profileArrayList.get(i);
			int j;
			for ( j = i - 1; j > -1; j--) {
				Profile temp = this.profileArrayList.get(j);
				if (temp.compareByName(val) <= 0) {
					break;
				}
				this.profileArrayList.set(j+1, temp);
			}
			this.profileArrayList.set(j+1, val);
		}
	}
	
	/**
	 * Shows the numbered profile list and loops until the user gives a number from 1 to the list
	 * length or q or quit; a valid pick also sets selectProfPath.
	 */
	private String getProfileSelection(Profile []profile, String action) {
		

		int maxSize = profile.length;
		int choice = 0;
		String selectProfile = "";
		String response = "";
		boolean again = true;
		
		while (again) {
			response = "";
			for (int cntr=0; cntr < profile.length; cntr++) {
				System.out.println(" " + (cntr+1) + "  " + profile[cntr].getProfileName());
			}
			System.out.print("Select profile to " + action + " [\"q\" to quit]: ");
			BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
			try {
				response = stdin.readLine();
				if (response.equalsIgnoreCase("q") || response.equalsIgnoreCase("quit"))  {
					System.out.println("");
					selectProfile = "UserQuitRequest";
					again = false;
				} else { 
					try {
						choice = Integer.parseInt(response);
						// With an empty profile list maxSize is 0, so every number is rejected and
						// only quitting leaves the loop.
						if (choice <= 0 || choice > maxSize) {
							System.out.println("Invalid Selection: Expection number between 1 and " + maxSize);
						} else {//valid selection, so exit out of loop 
							selectProfile = profile[choice - 1].getProfileName();
							selectProfPath = profile[choice-1].getProfilePath();
							again = false;
						}
						
					} catch (NumberFormatException e) {
						System.out.println("Expecting numeric value\nPlease try again");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return selectProfile;
	}
	
	/**
	 * Returns a user's profile name selection
	 * also sets the selectProfPath
	 * @param action
	 * @return String
	 */
	private String getUserSelectedProfileName(String action) {
		Profile []profilesArray = profileArrayList.toArray(new Profile[profileArrayList.size()]);
		String profileName = getProfileSelection(profilesArray, action);
		return profileName;
	}
	
	/**
	 * Prompts for an absolute backup file path, showing AppServRoot plus profile name, underscore
	 * and a yyyy.MM.dd date with .jar as an example; q or quit returns UserQuitRequest, and any
	 * other text comes back as typed, without trimming or checking.
	 */
	private String getBackupFilePath(String profName,
									 String fileType) {
		String response = "";

		String examplePath = Main.AppServRoot + profName + "_" + this.sampleDate() + ".jar";
		String usrprompt = "\nEnter \"absolute\" file path:\ne.g. " + examplePath + "\nor enter [q] to quit\n"
							+ fileType + " file: ";
		
		System.out.print(usrprompt);	
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		try {
			response = stdin.readLine();
			if (response.equalsIgnoreCase("q") || response.equalsIgnoreCase("quit") )  {
				response = "UserQuitRequest";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	
	/**
	 * Prompts once, or repeatedly while required is true and the reply is empty; q or quit becomes
	 * UserQuitRequest and the result is trimmed.
	 */
	private String getResponse(String usrPrompt, 
			                   boolean required) {
		boolean again = true;
		String response = "";
		while (again) {
			System.out.print(usrPrompt);
			BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
			try {
				response = stdin.readLine();
				if (response.equalsIgnoreCase("q") || response.equalsIgnoreCase("quit"))  {
					response = "UserQuitRequest";
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (required) {
				// The empty check is on the untrimmed reply, so a reply of only spaces counts as
				// given and comes back as an empty string.
				if (response.contentEquals("")) {
					again = true;
					System.out.println("Imput required. Please try again");
				} else {
					again = false;
				}
			} else { //response is optional and so can exit loop
				again = false;
			}
		}
		return response.trim();
	}
	
	/**
	 * Reads the setupCmdLine script in the given bin directory and sets nodeName, cellName and
	 * instName from its WAS_NODE, WAS_CELL and USER_INSTALL_ROOT lines.
	 */
	private void setNodeAndCell(String path) {
		// The OS is read from the system property here rather than from Main.os, which decides the
		// script name and separator.
		String os = System.getProperty("os.name");
		String setupCmdLineFileName = "";
		
		if (os.startsWith("Windows")) {
			setupCmdLineFileName = "\\setupCmdLine.bat";
		} else {
			setupCmdLineFileName = "/setupCmdLine.sh";
		}
			
		String nodeFilter = "WAS_NODE=(.*)";
		Pattern nodePattern = Pattern.compile(nodeFilter);
		
		String record = null;
		
		String name = "";
		
		String cellFilter = "WAS_CELL=(.*)";
		Pattern cellPattern = Pattern.compile(cellFilter);
		
		String usrInstallRoot = "USER_INSTALL_ROOT=(.*)";
		Pattern instPattern = Pattern.compile(usrInstallRoot);
		
		String setupCmdLine = path + setupCmdLineFileName;
		
		try {
			FileReader fr = new FileReader(setupCmdLine);
			BufferedReader br = new BufferedReader(fr);	
			record = new String();
			
			while ((record = br.readLine()) != null) {			
				
				Matcher nodeMatcher = nodePattern.matcher(record);
				Matcher cellMatcher = cellPattern.matcher(record);
				
				boolean nodeMatchFound = nodeMatcher.find();
				boolean cellMatchFound = cellMatcher.find();

				// A line is checked for node first, then cell, then install root, so each line
				// sets at most one field; later matches of the same key overwrite earlier ones.
				if (nodeMatchFound) {
					String groupStr = nodeMatcher.group(1);
					name = groupStr.substring(0, groupStr.length());
					this.nodeName = name;
					
				} else if (cellMatchFound) {
						if (cellMatchFound) {
							String groupStr = cellMatcher.group(1);
							name = groupStr.substring(0, groupStr.length());
							cellName = name;
						}							
					
				} else {
					Matcher instMatcher = instPattern.matcher(record);
					boolean instMatchFound = instMatcher.find();
					if (instMatchFound) {
						String groupStr = instMatcher.group(1);
						name = groupStr.substring(0, groupStr.length());
						instName = name;
					}					
				}
			}			
			br.close();
			
		} catch (IOException e) {
			// On a read error the fields keep their earlier values, so the config path built from
			// instName may point somewhere else.
			System.out.println("Error accessing \n" + e);
		}	
	}
	
	private boolean isValidFile(String backupFile) {
		File file = new File(backupFile);
		boolean exists = file.isFile();
		return exists;
	}
	
	private boolean isValidDir(String dirName) {
		File dir = new File(dirName);
		boolean exists = dir.isDirectory();
		return exists;
	}
	
	/**
	 * runs system command and writes command to command log
	 * @param String command
	 * @return true if the command output reported success
	 */
	private boolean runSysCommand(String command) {
		boolean success = false;
		String s = "INSTCONFSUCCESS:";
		if (Main.os.contains("Windows")) {
			// On Windows every backslash is doubled before Runtime.exec, which splits the string
			// on whitespace into separate arguments.
			command = command.replace("\\","\\\\"); //escaped to skip chars
			
		}
		
		System.out.println("\nExecuting: " + command + "\n");
		
		try {
			// On Unix the command runs through sh -c so quoting and pipes work; stdin and stderr
			// are inherited so interactive prompts reach the console.
			Process p = Main.os.contains("Windows") ? Runtime.getRuntime().exec(command)
				: new ProcessBuilder("sh", "-c", command).redirectInput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();
    	  	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
    	  	for (String line = reader.readLine(); line != null; line = reader.readLine()) {
    	  		if (line.contains(s)) {
    	  			success = true;
    	  		}
    	  		System.out.println(line);
    	  	}    	  	
		} catch(IOException io) {
			System.out.println("CommandFailed: [" + command + "]");
			io.printStackTrace();
		}
		String commandLog = Main.commandLog;
		try {
			//mask passwords before writing to the command log
			cmdToLog(commandLog, command.replaceAll("(-password\\s+)\\S+", "$1****"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * writes a line to the given file
	 * @param fileName
	 * @param command
	 * @throws IOException
	 * @return void
	 */
	private static void cmdToLog(String fileName, String command)
		throws IOException {
			
		File f = new File(fileName);
		
		if(!f.exists()){
			f.createNewFile();
			System.out.println("Created Command Log in " + fileName);	
		} else {
			System.out.println("Added command to " + fileName);
		}
	
		BufferedWriter output = new BufferedWriter(new FileWriter(f, true));
			
		try
		{
			String s = System.getProperty("line.separator");	
			output.write(command + s);
			output.close();
		}
		finally
		{
			output.close();
		}	
	}
	
	/**
	 * Only q or quit, in any case, stops; an empty line or any other reply continues.
	 */
	private boolean continueYN() {
		boolean cont = true;
		System.out.print("Press enter to continue, \"q\" to quit: ");
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		try {
			String y = stdin.readLine();
			if (y.equalsIgnoreCase("q") || y.equalsIgnoreCase("quit"))  
				cont= false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cont;
	}
	
	/**
	 * Gives today's date as yyyy.MM.dd for the sample backup file name in getBackupFilePath.
	 */
	private String sampleDate() {
		String today = "";
		Date d = new Date();
		try{
			DateFormat formatDate = new SimpleDateFormat("yyyy.MM.dd");
			today = formatDate.format(d);
		} catch (Exception e) {
			today = "2010.01.31";
		}

    	return today;
	}
	
	/**
	 * Picks bat on Windows and sh elsewhere, the suffix used for manageprofiles and setupCmdLine.
	 */
	private String getFileExtension() {
		String ext = "";
		if (Main.os.contains("Windows")) 
			ext = "bat";
		else 
			ext = "sh";
		return ext;		
	}
}
