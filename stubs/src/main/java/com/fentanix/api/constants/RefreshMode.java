/* Stand-in for the content engine's client API, written for this project: whether a save reloads the object. */
package com.fentanix.api.constants;

public enum RefreshMode {
    REFRESH, NO_REFRESH
}
