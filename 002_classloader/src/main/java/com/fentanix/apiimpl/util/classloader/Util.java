package com.fentanix.apiimpl.util.classloader;

import java.util.Collection;

/** Class name and package name helpers of the Code Module classloader. */
final class Util {
    private Util() {
    }

    /**
     * @param className a full class name, e.g. "a.b.Outer$Inner"
     * @return its package name, e.g. "a.b"; "" for a class in the default package
     */
    static String getPackageName(String className) {
        int lastDotAt = className.lastIndexOf('.');
        return lastDotAt < 0 ? "" : className.substring(0, lastDotAt);
    }

    /**
     * Add each name of a comma list, trimmed, to the collection; empty names are left out.
     * @param commaList e.g. "a.b, c"
     * @param packageNames the collection to add to
     */
    static void parsePackageNamesToCollection(String commaList, Collection<String> packageNames) {
        for (String name : commaList.split(",")) {
            name = name.trim();
            if (!name.isEmpty()) {
                packageNames.add(name);
            }
        }
    }

    /**
     * @param packageName the package of a class
     * @param packageNames the listed packages
     * @return true if the package is listed or is a subpackage of a listed one
     */
    static boolean isInSomePackageCollection(String packageName, Collection<String> packageNames) {
        for (String listed : packageNames) {
            if (packageName.equals(listed) || packageName.startsWith(listed + ".")) {
                return true;
            }
        }
        return false;
    }
}
