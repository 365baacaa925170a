/*
 * Configures content-based search on a content engine in one fixed sequence: log in, add a text
 * search server to the domain, raise the text search thread count, create an index area on an
 * object store, enable text search on that store, and mark the Document class as CBR-enabled.
 * Connection, user context and domain are kept in fields that setConnection fills at the start of
 * addTextSearchServer and that every later step reads. Each step saves on its own, so a failure
 * part way leaves the earlier steps saved.
 */
package com.ibm.utils;

import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.CmTextSearchConfiguration;
import com.fentanix.api.admin.CmTextSearchIndexArea;
import com.fentanix.api.admin.CmTextSearchServer;
import com.fentanix.api.admin.SubsystemConfiguration;
import com.fentanix.api.collection.StringList;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.constants.ResourceStatus;
import com.fentanix.api.constants.TextSearchServerMode;
import com.fentanix.api.constants.TextSearchServerStatus;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.util.UserContext;

import java.util.Iterator;

public class Cbr
{
    /**
     * These three fields are set only by setConnection, so getDomain returns null until
     * addTextSearchServer has connected.
     */
    private Connection connection = null;
    private Domain domain;
    private UserContext userContext;

    /**
     * Private method to Set the Connection to FileNet P8 CPE
     * 
     * @param connectionString
     * String containing the URL to the CPE Service
     * @param userName
     * String containing the FileNet P8 User name
     * @param password
     * String containing the password for the FileNet P8 User name
     */
    private void setConnection(String connectionString, String userName,
            String password)
    {
        connection = Factory.Connection.getConnection(connectionString);
        userContext = UserContext.get();
        // The credentials are attached before the domain fetch, which is the first server call
        // made here.
        userContext.pushSubject(UserContext.createSubject(connection, userName,
                password, null));
        domain = Factory.Domain.fetchInstance(connection, null, null);
    }

	@SuppressWarnings("rawtypes")
	public void addTextSearchServer( String connectionString,
			String ceAdminUserName,
			String ceAdminUserPassword,
			String txtSearchServerName,
			String cssServerHost,
			int cssServerPort,
			String cssToken,
			String objectStoreName,
			String rootPath
			) throws Exception {
		
		System.out.println("\r\nConnection to CE: '" + connectionString + "'");
		setConnection(connectionString, ceAdminUserName, ceAdminUserPassword);
		System.out.println("Done");
		
		System.out.println("\r\n\r\nFetching Object store '" + objectStoreName + "'");
		// The store is fetched by name up front because the index area, language settings and
		// class definition steps all work on it.
		ObjectStore os = Factory.ObjectStore.fetchInstance(domain, objectStoreName, null);
		System.out.println("Done");
		
		System.out.println("\r\n\r\nAdding Text Search Server '" + txtSearchServerName + "'");
		CmTextSearchServer tss = Factory.CmTextSearchServer.createInstance(domain);
		tss.set_DisplayName(txtSearchServerName);
		tss.set_TextSearchServerHost(cssServerHost);
		tss.set_TextSearchServerPort(cssServerPort);
		// The token is stored as bytes in the platform default charset.
		tss.set_TextSearchCredential(cssToken.getBytes());
		tss.set_TextSearchServerMode(TextSearchServerMode.INDEX_AND_SEARCH);
		tss.set_TextSearchServerStatus(TextSearchServerStatus.ENABLED);
		// The server belongs to the domain's default site, while the index area below takes the
		// object store's site.
		tss.set_Site(domain.get_DefaultSite());
		System.out.println("\r\n  - tss.TextSearchServerHost: " + cssServerHost);
		System.out.println("\r\n  - tss.TextSearchServerPort: " + cssServerPort);
		System.out.println("\r\n  - tss.TextSearchCredential: ********");
		tss.save(RefreshMode.REFRESH);
		System.out.println("\r\n    Text Search Server added");

		System.out.println("\r\n\r\nUpdating the ThreadCount value from the default of 4 to 16");
		// Only subsystem configurations that are CmTextSearchConfiguration get ThreadCount 16; the
		// rest are left unchanged, and the new value is persisted by the domain save that follows.
		for(Iterator iterator = domain.get_SubsystemConfigurations().iterator();iterator.hasNext();)
        {
            SubsystemConfiguration subsystem = (SubsystemConfiguration)iterator.next();
            if(subsystem instanceof CmTextSearchConfiguration)
            {
            	((CmTextSearchConfiguration)subsystem).set_ThreadCount(new Integer(16));
            }
        }
		domain.save(RefreshMode.REFRESH);
		System.out.println("Done");
		
		// Configuring the index area
		System.out.println("\r\n\r\nConfiguring the index area");
		CmTextSearchIndexArea myIndexArea = Factory.CmTextSearchIndexArea.createInstance(os,null);
		myIndexArea.set_RootDirectoryPath(rootPath);
		System.out.println("\r\n  - path : " + rootPath);
		// The display name derives from the store name; for example "OS1" becomes
		// "OS1-IndexArea1".
		myIndexArea.set_DisplayName(objectStoreName + "-IndexArea1");
		System.out.println("\r\n  - DisplayName : " + objectStoreName + "-IndexArea1");
		myIndexArea.set_ResourceStatus(ResourceStatus.OPEN);
		myIndexArea.set_Site(os.get_Site());
		myIndexArea.set_CmStandbyActivationPriority(1);
		// NO_REFRESH is enough here and below because none of these objects is read again after
		// its save.
		myIndexArea.save(RefreshMode.NO_REFRESH);
		System.out.println("Done");
		
		// Enabling IBM Content Search Services in an Object Store
		System.out.println("\r\n\r\nEnabling IBM Content Search Services in an Object Store");
		os.set_TextSearchEnabled(Boolean.TRUE);
		StringList langcodes = Factory.StringList.createList();
		langcodes.add("en");
		// The indexing language list holds only "en".
		os.set_TextSearchIndexingLanguages(langcodes);
		os.save(RefreshMode.NO_REFRESH);
		

		//Enable Document class for CBR Search
		System.out.println("\r\n\r\nEnable Document class for CBR Search");
		// The Document class is fetched by symbolic name from this store and saved with
		// IsCBREnabled set.
		ClassDefinition objClassDef = Factory.ClassDefinition.fetchInstance(os, "Document", null);
		objClassDef.set_IsCBREnabled(true);
		objClassDef.save(RefreshMode.NO_REFRESH);
		System.out.println("Done");
	}

	public Domain getDomain() {
		return domain;
	}




}
