/*
 * Creates and deletes object stores on a content engine, and installs named add-ons into a new
 * store. Both public workflows first call setConnection. It fills the shared connection, domain
 * and userContext fields and pushes a login subject, and the add-on and database-connection
 * helpers read domain from it. createObjectStore checks for an existing store, then builds one
 * bound to a found-or-new database connection and saves it. It then hands a semicolon-split add-on
 * list to installAddons and pops the subject in a finally block. Each workflow returns a
 * CRLF-separated progress log instead of printing it.
 */
package com.ibm.utils;

import com.fentanix.api.admin.AddOn;
import com.fentanix.api.admin.CmDatabaseConnection;
import com.fentanix.api.collection.AddOnSet;
import com.fentanix.api.collection.CmDatabaseConnectionSet;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.util.UserContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ObjectStoreUtil {

	/**
	 * Set by setConnection and shared by every later call; each setConnection call replaces all
	 * three fields.
	 */
	private Connection connection = null;
	private Domain domain;
	private UserContext userContext;

	private void setConnection(String connectionString, String username, String password){
		connection = Factory.Connection.getConnection(connectionString);
		userContext = UserContext.get();
		// Pushes onto the current thread's UserContext; createObjectStore and delete pop it again.
		userContext.pushSubject(UserContext.createSubject(connection, username, password, null));
		domain = Factory.Domain.fetchInstance(connection, null, null); // fetch the domain for later use
	}

	// This function creates a new object store and install all addons in the list of addons.
	// The following parameters are required:
	// connectionString - The connection string
	// ceAdminUserName - CE administrator user name (for instance P8Admin)
	// ceAdminUserPassword - CE administrator password
	public String createObjectStore(String connectionString, String ceAdminUserName, String ceAdminUserPassword, String objectStore_dbConnection_Name,String jndi, String jndixa, String adminUserNames, String userUserNames, String systemAddons, String additionalAddons)
			throws Exception{
		// Progress log built up step by step and returned to the caller as the method's result.
		String consoleOutput = "Creation of the Object store '" + objectStore_dbConnection_Name + "'";

		consoleOutput += "\r\n  - Connection to CE: '" + connectionString + "'";

		setConnection(connectionString, ceAdminUserName, ceAdminUserPassword);
		consoleOutput +=  " : Done";

		ObjectStore os = null;
		// adminUserNames must be non-null. The split does not trim, so "a; b" yields "a" and " b",
		// and the array goes to createInstance as is.
		String[] admins = adminUserNames.split(";");

		String[] users = null;
		// users stays null when no user names are given, and createInstance receives that null.
		if (userUserNames != null && !userUserNames.isEmpty()){
			users = userUserNames.split(";");
		}

		// Fixed 30-second pause; together with the one in the catch, the creation path waits a
		// minute before createInstance.
		Thread.sleep(30*1000);

		// If the fetch succeeds, the Exception below is thrown; it is not an
		// EngineRuntimeException, so it escapes this catch to the caller after finally pops the
		// subject. Any EngineRuntimeException from the fetch is treated as "store absent".
		try{  // Check if the object store already exists
			os = Factory.ObjectStore.fetchInstance(domain, objectStore_dbConnection_Name, null);
			throw new Exception("The object store '" + objectStore_dbConnection_Name + "' on CE '" + connectionString + "' already exists.");
		} catch (EngineRuntimeException e) {

			Thread.sleep(30 * 1000);

			consoleOutput += "\r\n  - Creation of the new object store in progress..";
			os = Factory.ObjectStore.createInstance(domain, admins, users);

			os.set_DisplayName(objectStore_dbConnection_Name);
			os.set_SymbolicName(objectStore_dbConnection_Name);
			// getDbConnection reuses a domain connection with the same display name or saves a new
			// one, so it exists before the store is saved.
			os.set_DatabaseConnection(getDbConnection(objectStore_dbConnection_Name,jndi, jndixa));

			consoleOutput += "\r\n  - Creating DB connections..";
			// The log says DB connections, but this save is the one that creates the object store
			// itself.
			os.save(RefreshMode.REFRESH);
			consoleOutput += " : Done";


			String addons = systemAddons;
			// The default list is used only when systemAddons is null or empty; a non-empty value
			// replaces it entirely.
			if (systemAddons == null || systemAddons.isEmpty()) {
				addons = "Base Content Engine Extensions; Base Application Extensions; Workplace Templates Extensions;" +
						" Workplace Forms Extensions; Process Engine Extensions; Stored Search Extensions;" +
						" Publishing Extensions; Workplace Base Extensions; Workplace E-mail Extensions;" +
						" Workplace Access Roles Extension; Workplace XT Extensions";
			}
			if (additionalAddons != null && !additionalAddons.isEmpty()) {
				// Both lists are installed. For example, systemAddons "A;B" and additionalAddons
				// "C" give the items A, B and C.
				addons += ";" + additionalAddons;
			}
			// Items keep their surrounding spaces here; installAddons trims each one. split drops
			// trailing empty strings, so a final ";" adds no item.
			ArrayList<String> addon_list = new ArrayList<String>(Arrays.asList(addons.split(";")));

			consoleOutput += "\r\n  - Installing the addons";
			consoleOutput += installAddons(os, addon_list);

			consoleOutput += "\r\n" + "Object store creation completed";
			// Add-on failures never throw; any "FAIL" marker from installAddons only changes the
			// ending to a warning.
			if (consoleOutput.contains("FAIL")) consoleOutput += " with warnings.";
			else consoleOutput += " successfuly";
			return consoleOutput;
		} finally {
			// Pops the subject pushed in setConnection whether the store already existed, creation
			// threw, or it succeeded.
			userContext.popSubject();
		}
	}


	/**
	 * Helper method to read the content of an external script
	 */
	private String getScript(String scriptPath) throws IOException{
		// Lines are appended without separators, so a file with lines "a" and "b" yields "ab".
		StringBuilder builder = new StringBuilder();
		BufferedReader bufferedReader = null ;
		try {
			bufferedReader = new BufferedReader(new FileReader(new File(scriptPath)));
			String line = bufferedReader.readLine();

			while (line != null){
				builder.append(line);
				line = bufferedReader.readLine();
			}
		}catch (IOException e) {
			System.out.println(e.getLocalizedMessage());
			// Rethrown with the message only; the original exception is not attached as the cause.
			throw new IOException(e.getLocalizedMessage());
		}finally{
			// Closes the reader on both the normal and the failing path.
			if (bufferedReader != null)bufferedReader.close();
		}
		return builder.toString();
	}

	//This function deletes the given object store.
	public String delete(String protocol, String ceServerName, String ceWSIPort, String userName, String password, String objectStoreName)
			throws Exception{
		String consoleOutput = "Deletion of the Object store '" + objectStoreName+ "'";

		String connectionString = protocol + "://"+ ceServerName +":"+ ceWSIPort +"/wsi/FNCEWS40MTOM/";
		consoleOutput += "\r\n  - Connection to CE: '" + connectionString + "'";

		setConnection(connectionString, userName, password);

		consoleOutput +=  " : Done";
		// No existence check: a fetch failure propagates to the caller.
		ObjectStore os = Factory.ObjectStore.fetchInstance(domain, objectStoreName, null);
		consoleOutput += "\r\n  - Starting deletion";
		// delete only marks the store; the save that follows commits the deletion on the server.
		os.delete();
		os.save(RefreshMode.REFRESH);
		consoleOutput +=  " : Done";
		consoleOutput += "\r\n" + "Object store deletion completed successfuly";
		// There is no finally here, so the pop runs only when every step above completes without
		// throwing.
		userContext.popSubject();
		return consoleOutput;
	}

	/**
	 * Each trimmed item installs the first domain add-on whose display name contains it, ignoring
	 * case, so "forms" matches "Workplace Forms Extensions". Needs domain from setConnection. Each
	 * item gets its own line in the returned log.
	 */
	public String installAddons(ObjectStore os, ArrayList<String> addon_list){
		String consoleOutput = "";
		for (int i=0; i< addon_list.size(); i++){
			String item =  addon_list.get(i).trim();

			consoleOutput += "\r\n      Adding addon '" + item + "'";
			// The add-on set is read from the domain again for every item.
			AddOnSet addons = domain.get_AddOns();
			Iterator addons_it = addons.iterator();
			boolean found = false;
			while (addons_it.hasNext()) {
				AddOn addon = (AddOn) addons_it.next();
				// An empty item, such as from "a;;b", is contained in every name and so matches
				// the first add-on in the set.
				if (addon.get_DisplayName().toLowerCase().contains(item.toLowerCase().trim())){
					try {
						os.installAddOn(addon);
						// Each install is saved at once, so earlier add-ons stay installed even if
						// a later one fails.
						os.save(RefreshMode.REFRESH);
						found = true;
					} catch (Exception e) {
						// A failed install leaves found false, so the item's line gets this marker
						// plus the "not found" marker below.
						consoleOutput += " : FAIL - " + e.getMessage();
					}
					// Only the first match is tried, even when its install fails.
					break;
				}
			}

			if (found) consoleOutput += " : Done";
			else consoleOutput += " : FAIL - Addon not found or already imported";

		}
		return consoleOutput;
	}

	/**
	 * The first connection whose display name equals dbConnectionName, ignoring case, is returned,
	 * and jndi and jndixa are then ignored.
	 */
	private CmDatabaseConnection getDbConnection(String dbConnectionName, String jndi, String jndixa)throws Exception{
		CmDatabaseConnectionSet dbConnections = domain.get_DatabaseConnections();
		Iterator iterator = dbConnections.iterator();
		while(iterator.hasNext()){
			CmDatabaseConnection dbConnection = (CmDatabaseConnection)iterator.next();
			if( dbConnection.get_DisplayName().equalsIgnoreCase(dbConnectionName)){
				return dbConnection;
			}
		}
		return createDbConnection(dbConnectionName, jndi, jndixa);
	}

	/**
	 * The local connection variable hides the field. The new connection is saved before returning,
	 * so the store can refer to it.
	 */
	private CmDatabaseConnection createDbConnection(String dbConnectionName, String jndi, String jndixa)throws Exception{
		CmDatabaseConnection connection;
		connection = Factory.CmDatabaseConnection.createInstance(domain,null);
		connection.set_JNDIDataSource(jndi);
		connection.set_JNDIXADataSource(jndixa);
		connection.set_DisplayName(dbConnectionName);
		connection.save(RefreshMode.REFRESH);

		return connection;
	}

	/**
	 * Returns null until setConnection has run.
	 */
	public Domain getDomain() {
		return domain;
	}
}
