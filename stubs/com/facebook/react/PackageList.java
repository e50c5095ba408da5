/*
 * Stand-in for the PackageList that React Native autolinking generates. The autolinked libraries
 * (async-storage, gesture-handler) have no native modules that run on this JVM, so the list starts
 * empty and the application appends its own packages.
 */
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
