/*
 * Stand-in for Facebook's SoLoader. It loads React Native's native libraries on a device; this JVM
 * has none to load, so init has nothing to do.
 */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
