/* Stand-in for the content engine's client API, written for this project: an add-on that the domain holds and an object store can install. */
package com.fentanix.api.admin;

import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

public class AddOn extends EngineObjectImpl {
    public AddOn(Id id, boolean creating) {
        super("AddOn", id, creating);
    }

    public String get_DisplayName() { return get("DisplayName"); }
}
