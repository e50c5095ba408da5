/*
 * Stand-in for React Native's ReactContext. getJSModule(RCTDeviceEventEmitter.class) emits into
 * emittedEvents, where the bundle would receive them.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getJSModule gives the same recording emitter for any interface, so any other class fails the
 * cast; React Native gives a proxy for each module.
 */
public class ReactContext extends ContextWrapper {
    public final List<Object[]> emittedEvents = new CopyOnWriteArrayList<>();
    private final Activity currentActivity;
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            (eventName, data) -> emittedEvents.add(new Object[]{eventName, data});

    public ReactContext(Context base, Activity currentActivity) {
        super(base);
        this.currentActivity = currentActivity;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
