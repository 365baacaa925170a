/* Stand-in for the content engine's client API, written for this project: a domain's subsystem configuration, kept in the domain's file. */
package com.fentanix.api.admin;

import com.fentanix.apiimpl.core.EngineObjectImpl;

public class SubsystemConfiguration extends EngineObjectImpl {
    public SubsystemConfiguration(String className) {
        super(className);
    }
}
