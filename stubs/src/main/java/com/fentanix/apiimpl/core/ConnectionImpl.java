/* Stand-in for the content engine's client API, written for this project: every URI reaches the one store of EngineObjectImpl. */
package com.fentanix.apiimpl.core;

import com.fentanix.api.core.Connection;

public class ConnectionImpl implements Connection {
    private final String uri;

    public ConnectionImpl(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }
}
