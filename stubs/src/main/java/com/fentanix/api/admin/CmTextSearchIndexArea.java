/* Stand-in for the content engine's client API, written for this project: an index area of an object store. */
package com.fentanix.api.admin;

import com.fentanix.api.constants.ResourceStatus;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

public class CmTextSearchIndexArea extends EngineObjectImpl {
    public CmTextSearchIndexArea(ObjectStore objectStore, Id id) {
        super("CmTextSearchIndexArea", id, true);
        set("ObjectStore", objectStore);
    }

    public void set_DisplayName(String value) { set("DisplayName", value); }
    public void set_RootDirectoryPath(String value) { set("RootDirectoryPath", value); }
    public void set_ResourceStatus(ResourceStatus value) { set("ResourceStatus", value); }
    public void set_Site(Site value) { set("Site", value); }
    public void set_CmStandbyActivationPriority(Integer value) { set("CmStandbyActivationPriority", value); }
}
