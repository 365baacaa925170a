/* Stand-in for the content engine's client API, written for this project: one permission entry, kept in its owner's file. */
package com.fentanix.api.security;

import com.fentanix.api.constants.AccessType;
import com.fentanix.apiimpl.core.EngineObjectImpl;

public class AccessPermission extends EngineObjectImpl {
    public AccessPermission() {
        super("AccessPermission");
    }

    public void set_AccessMask(Integer value) { set("AccessMask", value); }
    public void set_AccessType(AccessType value) { set("AccessType", value); }
    public void set_GranteeName(String value) { set("GranteeName", value); }
    public void set_InheritableDepth(Integer value) { set("InheritableDepth", value); }
}
