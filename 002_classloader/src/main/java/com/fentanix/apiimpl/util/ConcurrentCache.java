package com.fentanix.apiimpl.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A thread-safe cache of entries by key. An entry expires when it has been in the cache for the TTL
 * (in seconds) or longer, so a TTL of 0 keeps nothing; when there are more than maxEntries, the
 * oldest entries are dropped. A dropped entry's removedFromCache runs, after the cache has let go of it.
 */
public class ConcurrentCache {
    private final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<>();
    private final int maxEntries;
    private final String name;
    private int ttlSeconds;

    /**
     * @param unusedFlag not used by this cache
     * @param ttlSeconds how long an entry is kept, in seconds
     * @param maxEntries how many entries are kept at most
     * @param unusedOwner not used by this cache
     * @param name shown by toString
     * @param unusedOption not used by this cache
     */
    public ConcurrentCache(boolean unusedFlag, int ttlSeconds, int maxEntries, Object unusedOwner, String name, boolean unusedOption) {
        this.ttlSeconds = ttlSeconds;
        this.maxEntries = maxEntries;
        this.name = name;
    }

    /** @return the entry for the key, or null if there is none or it has expired (it is then dropped) */
    public CacheEntry find(String key) {
        CacheEntry entry;
        synchronized (this) {
            entry = entries.get(key);
            if (entry == null || !isExpired(entry)) {
                return entry;
            }
            entries.remove(key);
        }
        entry.removedFromCache();
        return null;
    }

    /** Adds the entry, replacing one with the same key, then drops the expired and surplus entries. */
    public void add(CacheEntry entry) {
        List<CacheEntry> dropped = new ArrayList<>();
        synchronized (this) {
            entry.addedAt = System.currentTimeMillis();
            CacheEntry replaced = entries.remove(entry.getKey());
            if (replaced != null && replaced != entry) {
                dropped.add(replaced);
            }
            entries.put(entry.getKey(), entry);
            Iterator<CacheEntry> it = entries.values().iterator();
            while (it.hasNext()) {
                CacheEntry old = it.next();
                if (isExpired(old) || entries.size() > maxEntries) {
                    it.remove();
                    dropped.add(old);
                }
            }
        }
        for (CacheEntry old : dropped) {
            old.removedFromCache();
        }
    }

    private boolean isExpired(CacheEntry entry) {
        return System.currentTimeMillis() - entry.addedAt >= ttlSeconds * 1000L;
    }

    public synchronized int size() {
        return entries.size();
    }

    public int getMaxEntries() {
        return maxEntries;
    }

    public synchronized int getTTL() {
        return ttlSeconds;
    }

    /** @param ttlSeconds the new TTL in seconds, which applies to the entries already kept too */
    public synchronized void setTTL(int ttlSeconds) {
        this.ttlSeconds = ttlSeconds;
    }

    @Override
    public synchronized String toString() {
        return name + " (" + entries.size() + " of " + maxEntries + ", ttl " + ttlSeconds + " s)";
    }
}
