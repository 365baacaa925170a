/*
 * Forwards the file name, xpath, attribute and value, read from args[0] to args[3], to
 * UpdateXml.update.
 */
package com.ibm;

import com.ibm.utils.UpdateXml;

public class UpdateXML {

	public static void main(String[] args) throws Throwable {
	
		final String fileName =args[0];
		final String xpath =args[1];
		final String attribute =args[2];
		final String value =args[3];
		
		UpdateXml.update(fileName, xpath, attribute, value);
	}
	
}
