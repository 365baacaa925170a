/* Stand-in for the content engine's client API, written for this project: a connection to the server at a URI. */
package com.fentanix.api.core;

public interface Connection {
    String getURI();
}
