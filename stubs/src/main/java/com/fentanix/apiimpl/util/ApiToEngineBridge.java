/*
 * Stand-in for the bridge from the client API into the content engine, written for this project:
 * a client JVM has no engine; a JVM started with -Dcmcl.server=true plays the server.
 */
package com.fentanix.apiimpl.util;

public class ApiToEngineBridge {
    private static final ThreadLocal<Boolean> securityCheckingDisabled = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** On the server, the loader of the engine (here the one that loaded this stand-in); else null. */
    public static ClassLoader getEngineClassLoader() {
        return Boolean.getBoolean("cmcl.server") ? ApiToEngineBridge.class.getClassLoader() : null;
    }

    /** A value of the global configuration; the stand-in keeps none, so it is always the default. */
    public static int getGCDValue(String className, String itemName, int defaultValue, Object unused) {
        return defaultValue;
    }

    /** Sets this thread's flag and returns the one it had before. */
    public static boolean setSecurityCheckingDisabled(boolean disabled) {
        boolean previous = securityCheckingDisabled.get();
        securityCheckingDisabled.set(disabled);
        return previous;
    }
}
