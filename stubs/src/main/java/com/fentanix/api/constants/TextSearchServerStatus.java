/* Stand-in for the content engine's client API, written for this project: whether a text search server is used. */
package com.fentanix.api.constants;

public enum TextSearchServerStatus {
    ENABLED
}
