/*
 * Reads an action and server coordinates from the command line, dispatches to domain or object
 * store creation on a content engine, and prints the text log that the chosen utility returns.
 * Arguments are read by fixed position, so the meaning of args[5] onward depends on the action.
 * Any action other than the two handled ends the run with an exception.
 */
import com.ibm.utils.DomainUtil;
import com.ibm.utils.ObjectStoreUtil;

public class Main {

	/**
	 * @param args: "action" "CpeServerName" "CEPort" "CEAdminUserName" "CEAdminUserPassword" "domainName" "ldapType" "LDAPServer" "LDAPPort" "LDAPUserName" "LDAPUserPassword"
	 * "LDAPuserBaseDN" "LDAPgroupBaseDN" "SystemAdminUsers" "Users"  
	 * "ObjectStoreDBConnectionName" "JNDIDatasourceName" "JNDIXADatasourceName"  "UsersAsAdmin" "Users" "SystemAddOns" "AdditionalAddOns"
	 */
	public static void main(String[] args) throws Throwable {
		String CEWSDL;
		String CEAdminUserName ;
		String CEAdminUserPassword;
		  
		final String action =args[0];
		final String cpeServerName =args[1];
		final String cpePort =args[2];
		CEWSDL = "http://" + cpeServerName + ":" + cpePort + "/wsi/FNCEWS40MTOM/"; 
		
		
		// The action is matched case-insensitively, so "CREATEDOMAIN" works too. Too few arguments
		// for the chosen action throw ArrayIndexOutOfBoundsException before any connection is
		// made.
		if(action.equalsIgnoreCase("createDomain")){
			CEAdminUserName =args[3];
			CEAdminUserPassword =args[4];
			final String domainName =args[5];
			final String ldapType =args[6];
			final String ldap_host =args[7];
			// A non-numeric port fails here with NumberFormatException.
			final int ldap_port =Integer.valueOf(args[8]);
			final String ldap_userName =args[9];
			final String ldap_password =args[10];
			final String ldap_userBaseDN =args[11];
			final String ldap_groupBaseDN =args[12];
			// Both grantee lists are semicolon-separated and are split by DomainUtil.
			final String ldap_adminsPermission =args[13];
			final String ldap_usersPermission =args[14];
			
			
			final DomainUtil util = new DomainUtil();
			
			final String consoleOut = util.createDomain(CEWSDL, CEAdminUserName, CEAdminUserPassword, 
					domainName,ldapType,ldap_host,
					ldap_port,
					ldap_userName,ldap_password,
					ldap_userBaseDN,
					ldap_groupBaseDN,
					ldap_adminsPermission,
					ldap_usersPermission);
			
			System.out.println(consoleOut);
		}else if(action.equalsIgnoreCase("createObjectStore")){
			CEAdminUserName =args[3];
			CEAdminUserPassword =args[4];
	
			final String objectStore_dbConnection_Name =args[5];
			final String jndi =args[6];
			final String jndixa =args[7];
			final String adminUserNames =args[8];
			final String userUserNames =args[9];
			final String systemAddons =args[10];
			final String additionalAddons =args[11];
			
			final ObjectStoreUtil util = new ObjectStoreUtil();
			
			final String consoleOut = util.createObjectStore(
					CEWSDL, CEAdminUserName, CEAdminUserPassword, 
					objectStore_dbConnection_Name,
					jndi,jndixa,
					adminUserNames,
					userUserNames,
					systemAddons,
					additionalAddons);
			System.out.println(consoleOut);
		}else{
			throw new Exception("The action '"+action+"' is not supported. Select 'createDomain' or 'createObjectStore'");
		}
		

	}

}
