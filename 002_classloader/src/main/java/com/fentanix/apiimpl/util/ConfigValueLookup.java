package com.fentanix.apiimpl.util;

/** Configuration values, read from system properties. */
public final class ConfigValueLookup {
    private ConfigValueLookup() {
    }

    /**
     * @param name the system property
     * @param defaultValue the value when the property is not set
     * @return the value of the property, else the default
     */
    public static String getValue(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    /**
     * @param name the system property
     * @param defaultValue the value when the property is not set
     * @return the value of the property as an int, else the default
     */
    public static int getValueAsInt(String name, int defaultValue) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}
