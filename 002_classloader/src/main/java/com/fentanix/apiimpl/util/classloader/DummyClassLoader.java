/*
 * Provides one shared loader whose two-argument loadClass always throws and whose resource lookups
 * return null or an empty enumeration, so every lookup routed through it comes back empty.
 */
package com.fentanix.apiimpl.util.classloader;

import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

/** A parent classloader that finds nothing, not even the platform's classes and resources. */
final class DummyClassLoader extends ClassLoader {
    static final DummyClassLoader INSTANCE = new DummyClassLoader();

    private DummyClassLoader() {
        // A null parent means the bootstrap loader, and the overrides below keep it from ever
        // being consulted.
        super(null);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        throw new ClassNotFoundException(name);
    }

    @Override
    public URL getResource(String name) {
        return null;
    }

    @Override
    public Enumeration<URL> getResources(String name) {
        return Collections.emptyEnumeration();
    }
}
