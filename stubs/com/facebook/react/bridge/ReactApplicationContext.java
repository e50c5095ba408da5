/* Stand-in for React Native's ReactApplicationContext. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    /**
     * React Native's constructor takes only a context and sets the current activity on host
     * resume; here the activity is fixed when the context is made.
     */
    public ReactApplicationContext(Context context, Activity currentActivity) {
        super(context.getApplicationContext(), currentActivity);
    }
}
