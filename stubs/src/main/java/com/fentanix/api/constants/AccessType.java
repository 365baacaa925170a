/* Stand-in for the content engine's client API, written for this project: whether a permission allows or denies. */
package com.fentanix.api.constants;

public enum AccessType {
    ALLOW
}
