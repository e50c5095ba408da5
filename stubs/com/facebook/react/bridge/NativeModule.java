/* Stand-in for React Native's NativeModule (React Native is served only as Android AARs). */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
