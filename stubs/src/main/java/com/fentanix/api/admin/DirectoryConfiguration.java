/* Stand-in for the content engine's client API, written for this project: a directory server configuration, kept in the domain's file; the class name tells its kind. */
package com.fentanix.api.admin;

import com.fentanix.apiimpl.core.EngineObjectImpl;

public class DirectoryConfiguration extends EngineObjectImpl {
    public DirectoryConfiguration(String className) {
        super(className);
    }

    public void set_DisplayName(String value) { set("DisplayName", value); }
    public void set_SymbolicName(String value) { set("SymbolicName", value); }
    public void set_DirectoryServerProviderClass(String value) { set("DirectoryServerProviderClass", value); }
    public void set_DirectoryServerHost(String value) { set("DirectoryServerHost", value); }
    public void set_DirectoryServerPort(int value) { set("DirectoryServerPort", value); }
    public void set_DirectoryServerUserName(String value) { set("DirectoryServerUserName", value); }
    public void set_DirectoryServerPassword(byte[] value) { set("DirectoryServerPassword", value); }
    public void set_UserBaseDN(String value) { set("UserBaseDN", value); }
    public void set_UserUniqueIDAttribute(String value) { set("UserUniqueIDAttribute", value); }
    public void set_GroupBaseDN(String value) { set("GroupBaseDN", value); }
    public void set_GroupUniqueIDAttribute(String value) { set("GroupUniqueIDAttribute", value); }
    public void set_UserNameAttribute(String value) { set("UserNameAttribute", value); }
    public void set_UserDisplayNameAttribute(String value) { set("UserDisplayNameAttribute", value); }
}
