/* Stand-in for the content engine's client API, written for this project: an object's id. */
package com.fentanix.api.util;

import java.util.UUID;

public class Id {
    private final String text;

    public Id(String text) {
        this.text = text;
    }

    public static Id createId() {
        return new Id(UUID.randomUUID().toString().toUpperCase());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Id && text.equals(((Id) other).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
