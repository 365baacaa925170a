/* Stand-in for the content engine's client API, written for this project: a class definition of an object store. */
package com.fentanix.api.admin;

import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

public class ClassDefinition extends EngineObjectImpl {
    public ClassDefinition(Id id, boolean creating) {
        super("ClassDefinition", id, creating);
    }

    public void set_IsCBREnabled(Boolean value) { set("IsCBREnabled", value); }
}
