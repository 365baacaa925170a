/*
 * Forwards a directory path and wildcard pattern to GetLastestFolder, which prints the last
 * matching subfolder name.
 */
package com.ibm;

import com.ibm.utils.GetLastestFolder;

public class GetLatestFolder {


	public static void main(String[] args) throws Throwable {
	
		final String path =args[0];
		final String pattern =args[1];
		
		
		
		GetLastestFolder.getLatestFolder(path, pattern);
		
	}
	
	


	

}
