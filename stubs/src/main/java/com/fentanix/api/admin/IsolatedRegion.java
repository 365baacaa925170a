/* Stand-in for the content engine's client API, written for this project: a process engine region, saved in the domain; the server refuses one without an object store. */
package com.fentanix.api.admin;

import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

public class IsolatedRegion extends EngineObjectImpl {
    public IsolatedRegion(Id id, boolean creating) {
        super("IsolatedRegion", id, creating);
    }

    public void set_DisplayName(String value) { set("DisplayName", value); }
    public void set_IsolatedRegionNumber(Integer value) { set("IsolatedRegionNumber", value); }
    public void set_ObjectStore(ObjectStore value) { set("ObjectStore", value); }

    @Override
    protected void beforeSave() {
        if (get("ObjectStore") == null) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "isolated region " + id + " has no object store");
        }
    }
}
