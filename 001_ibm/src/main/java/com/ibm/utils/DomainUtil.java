/*
 * Creates a content engine domain and configures it in three saves that must run in order: first
 * the domain itself with its system user, then one directory configuration built from the LDAP
 * settings, then access permissions built from semicolon-separated grantee lists. createDomain
 * returns a text log with " : Done" appended after each step; if a step throws, the exception
 * propagates and no log is returned. buildMyDirectoryObjects maps a type name to a directory
 * configuration subtype and fills in the connection and attribute settings.
 */
package com.ibm.utils;

import com.fentanix.api.action.Create;
import com.fentanix.api.admin.DirectoryConfiguration;
import com.fentanix.api.collection.AccessPermissionList;
import com.fentanix.api.collection.DirectoryConfigurationList;
import com.fentanix.api.constants.AccessType;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.security.AccessPermission;
import com.fentanix.api.util.UserContext;
import com.fentanix.apiimpl.core.ConnectionImpl;

public class DomainUtil {

	public String createDomain(String ceWSDL, String ceAdminUserName, String ceAdminUserPassword, 
			String domainName,String ldap_Type,String ldap_host,int ldap_port,
			String ldap_userName,String ldap_password,String ldap_userBaseDN,String ldap_groupBaseDN,
			final String adminsPermission,final String usersPermission
			) throws Throwable {

		String consoleOutput = "Creation of the domain '"+domainName+"'";

		consoleOutput += "\r\n  - Connection to CE: '" + ceWSDL + "'";
		
		// The login subject is pushed for this connection before any domain call below.
		ConnectionImpl conn = new ConnectionImpl(ceWSDL);

		UserContext userContext = UserContext.get();
		
		userContext.pushSubject(UserContext.createSubject(conn,ceAdminUserName,ceAdminUserPassword, null));
		
		consoleOutput += " : Done";

		consoleOutput += "\r\n  - Creation of the domain: '" + domainName + "'";
		Domain myDomain = Factory.Domain.getInstance(conn, domainName);
	
		//Create Pending Action
		myDomain.addPendingAction(new Create("Domain",null,null,null,null,null));		
		myDomain.set_Name(domainName);
		myDomain.set_SystemUserName(ceAdminUserName);
		// The password is stored as bytes in the platform default charset.
		myDomain.set_SystemUserPassword(ceAdminUserPassword.getBytes());
		myDomain.save(RefreshMode.REFRESH);
		
		consoleOutput += " : Done";
		
		System.out.println("Domain " + myDomain.get_Name()+ " created with set_SystemUserName.");

		consoleOutput += "\r\n  - Configuring the directory service: '" + domainName + "'";

		DirectoryConfigurationList dcList = buildMyDirectoryObjects(ldap_Type,ldap_host,ldap_port,ldap_userName,ldap_password,ldap_userBaseDN,ldap_groupBaseDN);

		myDomain.set_DirectoryConfigurations(dcList);
		myDomain.save(RefreshMode.REFRESH);
		
		consoleOutput += " : Done";

		consoleOutput += "\r\n  - Adding permissions";
		
		AccessPermissionList permissionList = Factory.AccessPermission.createList();


		// A null list is skipped. split(";") turns "a;b" into two grantees and drops trailing
		// separators, so "a;" gives one grantee; an empty string becomes one grantee with an empty
		// name.
		if (adminsPermission!=null){
			for(final String granteeName:adminsPermission.split(";")){
				
				AccessPermission accessPermission = Factory.AccessPermission.createInstance();
				// Every admin grantee gets ADMIN_ACCESS_MASK, access type ALLOW and an inheritable
				// depth of -1.
				accessPermission.set_AccessMask(new Integer(ADMIN_ACCESS_MASK));
				accessPermission.set_AccessType(AccessType.ALLOW);
				accessPermission.set_GranteeName( granteeName );
				accessPermission.set_InheritableDepth( -1 );
				permissionList.add( accessPermission );

			}
		}

		if (usersPermission!=null){
			for(final String granteeName:usersPermission.split(";")){
				
				AccessPermission accessPermission = Factory.AccessPermission.createInstance();
				// Same settings as for admins, but with USER_ACCESS_MASK.
				accessPermission.set_AccessMask(new Integer(USER_ACCESS_MASK));
				accessPermission.set_AccessType(AccessType.ALLOW);
				accessPermission.set_GranteeName( granteeName );
				accessPermission.set_InheritableDepth( -1 );
				permissionList.add( accessPermission );

			}
		}
		
		// The list holds all admin entries first, then the user entries, and is set on the domain
		// in one save.
		myDomain.set_Permissions(permissionList);

		myDomain.save(RefreshMode.REFRESH);
	
		
		consoleOutput += " : Done";
		return consoleOutput;

	}

	/**
	 * Public masks that createDomain applies to admin and user grantees respectively.
	 */
	public static final int ADMIN_ACCESS_MASK  = 0x00070203;
	public static final int USER_ACCESS_MASK   = 0x00000001;

	/**
	 * Returns a list with exactly one configuration. The type name is matched case-insensitively
	 * against ten values; for example "ad" selects the AD subtype. Any other value, null included,
	 * throws RuntimeException before any field is set.
	 */
	public static DirectoryConfigurationList buildMyDirectoryObjects(String ldapType,String host,int port,String userName,
			String password,String userBaseDN,String groupBaseDN) throws Throwable
	{

		DirectoryConfigurationList dcList = Factory.DirectoryConfiguration.createList();
		DirectoryConfiguration dc = null;

		if ("AD".equalsIgnoreCase(ldapType))
			dc = Factory.DirectoryConfigurationAD.createInstance();
		else if ("SunOne".equalsIgnoreCase(ldapType))
			dc = Factory.DirectoryConfigurationSunOne.createInstance();
		else if ("IBM".equalsIgnoreCase(ldapType))
			dc = Factory.DirectoryConfigurationIBM.createInstance();
		else if ("Novell".equalsIgnoreCase(ldapType))
			dc = Factory.DirectoryConfigurationNovell.createInstance();
		else if ("Adam".equalsIgnoreCase(ldapType))
			dc = Factory.DirectoryConfigurationAdam.createInstance();
		else if ("CA".equalsIgnoreCase(ldapType))
			dc = Factory.DirectoryConfigurationCA.createInstance();
		else if ("OID".equalsIgnoreCase(ldapType))
			dc = Factory.CmDirectoryConfigurationOID.createInstance();
		else if ("VMM".equalsIgnoreCase(ldapType))
			dc = Factory.CmDirectoryConfigurationVMM.createInstance();
		else if ("Connections".equalsIgnoreCase(ldapType))
			dc = Factory.CmDirectoryConfigurationConnections.createInstance();
		else if ("RadiantOne".equalsIgnoreCase(ldapType))
			dc = Factory.CmDirectoryConfigurationRadiantOne.createInstance();
		else
			throw new RuntimeException("Invalid directory server type: " + ldapType);

		// The type string as given, for example "ad", becomes both the display name and the
		// symbolic name.
		dc.set_DisplayName(ldapType);
		dc.set_SymbolicName(ldapType);
		// The provider class, the unique-ID attributes ("entryUUID") and the name attributes
		// ("cn") are the same for every directory type.
		dc.set_DirectoryServerProviderClass("com.fentanix.engine.security.IBMTivoliProvider");
		dc.set_DirectoryServerHost(host);
		dc.set_DirectoryServerPort(port);
		dc.set_DirectoryServerUserName(userName);
		dc.set_DirectoryServerPassword(password.getBytes());
		dc.set_UserBaseDN(userBaseDN);
		dc.set_UserUniqueIDAttribute("entryUUID");
		dc.set_GroupBaseDN(groupBaseDN);
		dc.set_GroupUniqueIDAttribute("entryUUID");
		dc.set_UserNameAttribute("cn");
		dc.set_UserDisplayNameAttribute("cn");

		
	
		dcList.add(dc);

		return dcList;
	}

	

}
