/* Stand-in for React Native's ReactActivityDelegate: creates the root view and starts the bundle's main component. */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * onCreate here always creates and starts the root view, even with a null component name; React
 * Native's delegate loads the app only when that name is not null.
 */
public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;
    private ReactRootView rootView;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected Context getContext() {
        return activity;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    public ReactRootView getRootView() {
        return rootView;
    }

    protected void onCreate(Bundle savedInstanceState) {
        rootView = createRootView();
        rootView.startReactApplication(getReactInstanceManager(), mainComponentName, getLaunchOptions());
        activity.setContentView(rootView);
    }
}
