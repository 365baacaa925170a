/* Stand-in for the content engine's client API, written for this project: the state of a storage resource. */
package com.fentanix.api.constants;

public enum ResourceStatus {
    OPEN
}
