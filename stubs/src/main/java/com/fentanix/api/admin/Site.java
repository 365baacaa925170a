/* Stand-in for the content engine's client API, written for this project: a site of the domain. */
package com.fentanix.api.admin;

import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

public class Site extends EngineObjectImpl {
    public Site(Id id, boolean creating) {
        super("Site", id, creating);
    }
}
