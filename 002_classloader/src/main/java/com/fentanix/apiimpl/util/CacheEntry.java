package com.fentanix.apiimpl.util;

/** A value kept in a ConcurrentCache under its key. */
public class CacheEntry {
    private final Object value;
    private final String key;

    /** when the cache took this entry, in milliseconds */
    long addedAt;

    public CacheEntry(Object value, String key) {
        this.value = value;
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    /** Runs once the cache has dropped this entry; does nothing here. */
    protected void removedFromCache() {
    }
}
