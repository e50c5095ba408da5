/* Stand-in for React Native's ReactApplication (React Native is served only as Android AARs). */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
