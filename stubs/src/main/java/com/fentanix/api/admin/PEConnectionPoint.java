/* Stand-in for the content engine's client API, written for this project: a process engine connection point, saved in the domain; the server refuses one without a region. */
package com.fentanix.api.admin;

import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

public class PEConnectionPoint extends EngineObjectImpl {
    public PEConnectionPoint(Id id, boolean creating) {
        super("PEConnectionPoint", id, creating);
    }

    public void set_Name(String value) { set("Name", value); }
    public void set_IsolatedRegion(IsolatedRegion value) { set("IsolatedRegion", value); }

    @Override
    protected void beforeSave() {
        if (get("IsolatedRegion") == null) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "connection point " + get("Name") + " has no isolated region");
        }
    }
}
