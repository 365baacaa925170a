/* Stand-in for the content engine's client API, written for this project: a process engine region, saved in the domain. */
package com.fentanix.api.admin;

import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

public class IsolatedRegion extends EngineObjectImpl {
    public IsolatedRegion(Id id, boolean creating) {
        super("IsolatedRegion", id, creating);
    }

    public void set_DisplayName(String value) { set("DisplayName", value); }
    public void set_IsolatedRegionNumber(Integer value) { set("IsolatedRegionNumber", value); }
    public void set_ObjectStore(ObjectStore value) { set("ObjectStore", value); }
}
