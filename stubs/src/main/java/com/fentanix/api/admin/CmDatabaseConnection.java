/* Stand-in for the content engine's client API, written for this project: a database connection of the domain. */
package com.fentanix.api.admin;

import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

public class CmDatabaseConnection extends EngineObjectImpl {
    public CmDatabaseConnection(Id id, boolean creating) {
        super("CmDatabaseConnection", id, creating);
    }

    public String get_DisplayName() { return get("DisplayName"); }
    public void set_DisplayName(String value) { set("DisplayName", value); }
    public void set_JNDIDataSource(String value) { set("JNDIDataSource", value); }
    public void set_JNDIXADataSource(String value) { set("JNDIXADataSource", value); }
}
