package com.fentanix.apiimpl.util.classloader;

import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.util.CacheEntry;

import java.net.URL;
import java.util.Collection;

/** A cached CodeModuleClassLoader; when the cache drops it, the loader lets go of its TOC content. */
class CMCLCacheEntry extends CacheEntry {

    CMCLCacheEntry(CodeModuleClassLoader cmcl, String key) {
        super(cmcl, key);
    }

    /**
     * @return the flat cache key made of every parameter; the parent is named by its class and identity
     */
    static String makeKey(Id osId, Id cmId, String className,
                          Collection<URL> jboj, Collection<String> augmentedWhiteList,
                          boolean doParentFirstForClasses, boolean doParentFirstForResources,
                          ClassLoader parentClassLoader) {
        String parent = parentClassLoader == null ? "null"
                : parentClassLoader.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(parentClassLoader));
        return "os=" + osId + ",cm=" + cmId + ",class=" + className + ",jboj=" + jboj + ",awl=" + augmentedWhiteList
                + ",PFc=" + doParentFirstForClasses + ",PFr=" + doParentFirstForResources + ",parent=" + parent;
    }

    @Override
    protected void removedFromCache() {
        ((CodeModuleClassLoader) getValue()).removedFromCacheCallback();
    }
}
