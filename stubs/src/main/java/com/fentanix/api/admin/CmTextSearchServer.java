/* Stand-in for the content engine's client API, written for this project: a text search server of the domain. */
package com.fentanix.api.admin;

import com.fentanix.api.constants.TextSearchServerMode;
import com.fentanix.api.constants.TextSearchServerStatus;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

public class CmTextSearchServer extends EngineObjectImpl {
    public CmTextSearchServer(Id id, boolean creating) {
        super("CmTextSearchServer", id, creating);
    }

    public void set_DisplayName(String value) { set("DisplayName", value); }
    public void set_TextSearchServerHost(String value) { set("TextSearchServerHost", value); }
    public void set_TextSearchServerPort(Integer value) { set("TextSearchServerPort", value); }
    public void set_TextSearchCredential(byte[] value) { set("TextSearchCredential", value); }
    public void set_TextSearchServerMode(TextSearchServerMode value) { set("TextSearchServerMode", value); }
    public void set_TextSearchServerStatus(TextSearchServerStatus value) { set("TextSearchServerStatus", value); }
    public void set_Site(Site value) { set("Site", value); }
}
