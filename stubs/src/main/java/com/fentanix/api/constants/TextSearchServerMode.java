/* Stand-in for the content engine's client API, written for this project: what a text search server does. */
package com.fentanix.api.constants;

public enum TextSearchServerMode {
    INDEX_AND_SEARCH
}
