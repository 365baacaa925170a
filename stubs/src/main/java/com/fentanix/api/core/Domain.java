/* Stand-in for the content engine's client API, written for this project: the store's one domain, kept in <store>/Domain.properties. */
package com.fentanix.api.core;

import com.fentanix.api.action.Create;
import com.fentanix.api.admin.AddOn;
import com.fentanix.api.admin.CmDatabaseConnection;
import com.fentanix.api.admin.CmTextSearchConfiguration;
import com.fentanix.api.admin.Site;
import com.fentanix.api.admin.SubsystemConfiguration;
import com.fentanix.api.collection.AccessPermissionList;
import com.fentanix.api.collection.AddOnSet;
import com.fentanix.api.collection.CmDatabaseConnectionSet;
import com.fentanix.api.collection.DirectoryConfigurationList;
import com.fentanix.api.collection.ObjectStoreSet;
import com.fentanix.api.collection.SubsystemConfigurationList;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

import java.io.File;

public class Domain extends EngineObjectImpl {
    /** The add-ons that the server puts in a new domain. */
    private static final String[] ADD_ONS = { "Base Content Engine Extensions", "Base Application Extensions",
            "Workplace Templates Extensions", "Workplace Forms Extensions", "Process Engine Extensions",
            "Stored Search Extensions", "Publishing Extensions", "Workplace Base Extensions",
            "Workplace E-mail Extensions", "Workplace Access Roles Extension", "Workplace XT Extensions" };

    private SubsystemConfigurationList subsystemConfigurations;

    /** A reference to the domain, holding what is saved of it when it exists; fetch fails when it doesn't. */
    public Domain(boolean fetch) {
        super("Domain", null, true);
        creating = false;
        if (fetch || file().isFile()) {
            properties.putAll(read(file()));
            id = new Id(get("Id"));
        }
    }

    @Override
    protected File file() {
        return new File(storeFolder(), "Domain.properties");
    }

    /**
     * The action is not kept, unlike the client API, which holds it for the next save: here the
     * call only marks the domain as new, so that its next save creates it.
     */
    public void addPendingAction(Create action) {
        creating = true;
    }

    public String get_Name() { return get("Name"); }
    public void set_Name(String value) { set("Name", value); }
    public void set_SystemUserName(String value) { set("SystemUserName", value); }
    public void set_SystemUserPassword(byte[] value) { set("SystemUserPassword", value); }
    public void set_DirectoryConfigurations(DirectoryConfigurationList value) { set("DirectoryConfigurations", value); }
    public void set_Permissions(AccessPermissionList value) { set("Permissions", value); }

    public Site get_DefaultSite() {
        return new Site(new Id(get("DefaultSite")), false);
    }

    public ObjectStoreSet get_ObjectStores() {
        ObjectStoreSet objectStores = new ObjectStoreSet();
        for (Id objectStoreId : ids("ObjectStore")) {
            objectStores.add(new ObjectStore(this, objectStoreId, false));
        }
        return objectStores;
    }

    public AddOnSet get_AddOns() {
        AddOnSet addOns = new AddOnSet();
        for (Id addOnId : ids("AddOn")) {
            addOns.add(new AddOn(addOnId, false));
        }
        return addOns;
    }

    public CmDatabaseConnectionSet get_DatabaseConnections() {
        CmDatabaseConnectionSet connections = new CmDatabaseConnectionSet();
        for (Id connectionId : ids("CmDatabaseConnection")) {
            connections.add(new CmDatabaseConnection(connectionId, false));
        }
        return connections;
    }

    /** Changes to these configurations are kept by the domain's next save. */
    public SubsystemConfigurationList get_SubsystemConfigurations() {
        if (subsystemConfigurations == null) {
            subsystemConfigurations = new SubsystemConfigurationList();
            for (int index = 0; get("SubsystemConfigurations." + index + ".ClassName") != null; index++) {
                String prefix = "SubsystemConfigurations." + index + ".";
                String className = get(prefix + "ClassName");
                SubsystemConfiguration configuration = "CmTextSearchConfiguration".equals(className)
                        ? new CmTextSearchConfiguration() : new SubsystemConfiguration(className);
                for (String key : properties.stringPropertyNames()) {
                    if (key.startsWith(prefix)) {
                        configuration.set(key.substring(prefix.length()), get(key));
                    }
                }
                subsystemConfigurations.add(configuration);
            }
        }
        return subsystemConfigurations;
    }

    /** A new domain gets its default site, the add-ons and a text search configuration. */
    @Override
    protected void beforeSave() {
        if (creating) {
            if (file().isFile()) {
                throw new EngineRuntimeException(ExceptionCode.E_NOT_UNIQUE, "A domain");
            }
            set("Id", id);
            Site site = new Site(null, true);
            site.set("DisplayName", "Initial Site");
            site.save(RefreshMode.REFRESH);
            set("DefaultSite", site);
            for (String name : ADD_ONS) {
                AddOn addOn = new AddOn(null, true);
                addOn.set("DisplayName", name);
                addOn.save(RefreshMode.REFRESH);
            }
            CmTextSearchConfiguration textSearch = new CmTextSearchConfiguration();
            textSearch.set_ThreadCount(4);
            subsystemConfigurations = new SubsystemConfigurationList();
            subsystemConfigurations.add(textSearch);
        }
        if (subsystemConfigurations != null) {
            set("SubsystemConfigurations", subsystemConfigurations);
        }
    }
}
