package com.ibm.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Prints the last (in sorted order) subfolder name matching a wildcard pattern,
 * or "NotFound" when there is none.
 */
public class GetLastestFolder
{

	public static void getLatestFolder(String path, String patternString) {
		File folder = new File(path);
		
		// Only "*" is turned into a wildcard, e.g. "rel*" becomes "rel.*". Other regex characters
		// keep their regex meaning, and matches() must cover the whole name.
		final Pattern pattern = Pattern.compile( patternString.replace("*", ".*") );
		
		// list returns null when the path is not a readable directory; that case prints
		// "NotFound".
		String[] files = folder.list(new FilenameFilter() {	 
			 public boolean accept(File current, String name) {
				 boolean accept = false;
				 if (pattern.matcher(name).matches() && new File(current, name).isDirectory()) 
	            {  
	               accept = true;
	            } 
	        	return accept;
		     }
        }
    );
	   
		   
      if (files == null || files.length == 0)
      { 	
    	  // print adds no newline.
    	  System.out.print("NotFound");
      } else {
        // If we want, e.g., the latest YYYY dated folder name, just
        // sort the list since the YYYY is most significant and the
        // dates will be in order
    	  Arrays.sort( files);
		  // Sorting is by character code, so "v10" sorts before "v9" and "v9" is printed.
		  System.out.print( files[files.length - 1]);   
      } 
	}
}
