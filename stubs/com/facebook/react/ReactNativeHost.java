/*
 * Stand-in for React Native's ReactNativeHost: builds the ReactInstanceManager from getPackages()
 * and the bundle getJSBundleFile() names, or the asset getBundleAssetName() when it gives null.
 */
package com.facebook.react;

import android.app.Application;

/**
 * getUseDeveloperSupport is never called here, so the bundle is never taken from a development
 * server the way React Native's host does when it returns true.
 */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            String bundleFile = getJSBundleFile();
            if (bundleFile == null) {
                bundleFile = "assets://" + getBundleAssetName();
            }
            reactInstanceManager = new ReactInstanceManager(application, getPackages(), bundleFile);
        }
        return reactInstanceManager;
    }

    protected final Application getApplication() {
        return application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected String getJSBundleFile() {
        return null;
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    protected abstract java.util.List<ReactPackage> getPackages();
}
