/* Stand-in for the content engine's client API, written for this project: the pending action that makes an object's first save create it. */
package com.fentanix.api.action;

import com.fentanix.api.util.Id;

public class Create {
    /** The stand-in reads none of the options. */
    public Create(String classIdentity, Id objectId, Object... options) {
    }
}
