/* Stand-in for the content engine's client API, written for this project: a process engine connection point, saved in the domain. */
package com.fentanix.api.admin;

import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

public class PEConnectionPoint extends EngineObjectImpl {
    public PEConnectionPoint(Id id, boolean creating) {
        super("PEConnectionPoint", id, creating);
    }

    public void set_Name(String value) { set("Name", value); }
    public void set_IsolatedRegion(IsolatedRegion value) { set("IsolatedRegion", value); }
}
