/*
 * Exercises Util's comma-list parsing and package matching. It then drives a ConcurrentCache,
 * which the test shows keeps two entries, through eviction and expiry, recording each key whose
 * removedFromCache callback runs.
 */
package com.fentanix.apiimpl.util.classloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentanix.apiimpl.util.CacheEntry;
import com.fentanix.apiimpl.util.ConcurrentCache;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The package rules and the cache that the loader rests on. */
public class SupportTest {
    @Test
    public void listedPackagesCoverTheirSubpackagesOnly() {
        List<String> listed = new ArrayList<>();
        // The double comma yields an empty piece that is dropped, while "!" is kept because only
        // emptiness is checked.
        Util.parsePackageNamesToCollection(" a.b , c,,!", listed);
        assertEquals(List.of("a.b", "c", "!"), listed);
        assertTrue(Util.isInSomePackageCollection("a.b", listed));
        assertTrue(Util.isInSomePackageCollection("a.b.x", listed));
        // a.bx starts with a.b but not with a.b plus a dot, so it counts as no subpackage.
        assertFalse(Util.isInSomePackageCollection("a.bx", listed));
        assertFalse(Util.isInSomePackageCollection("a", listed));
        assertEquals("a.b", Util.getPackageName("a.b.Outer$Inner"));
        assertEquals("", Util.getPackageName("Top"));
    }

    @Test
    public void cacheDropsSurplusAndExpiredEntriesWithTheirCallback() {
        ConcurrentCache cache = new ConcurrentCache(false, 60, 2, null, "test", true);
        add(cache, "a");
        add(cache, "b");
        add(cache, "c");
        // The third add drops the oldest entry, a, and its callback records it.
        assertEquals(List.of("a"), removed);
        assertNull(cache.find("a"));
        assertEquals("B", cache.find("b").getValue());
        cache.setTTL(0); // every entry has expired now
        assertNull(cache.find("b"));
        assertEquals(List.of("a", "b"), removed);
        add(cache, "d"); // drops the expired c, and d itself with a TTL of 0
        assertEquals(List.of("a", "b", "c", "d"), removed);
        assertEquals(0, cache.size());
    }

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> removed = new ArrayList<>();

    private void add(ConcurrentCache cache, String key) {
        // The value is the upper-cased key, so find("b").getValue() gives "B".
        cache.add(new CacheEntry(key.toUpperCase(), key) {
            @Override
            protected void removedFromCache() {
                removed.add(getKey());
            }
        });
    }
}
