/*
 * React Native module that lets JavaScript refresh Firebase Remote Config and read single values
 * as strings. The constructor applies default fetch settings and in-app defaults from
 * ResourceIds.resId. forceUpdade and getConfig then fetch from the backend and activate before
 * values are read.
 */
package br.com.bb.android.mov_analytics.firebase;

import android.annotation.SuppressLint;

import app.config.resources.ResourceIds;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigFirebase extends ReactContextBaseJavaModule {

	private static final String TAG = "RemoteConfigFirebase";

	private ReactApplicationContext reactContext;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;

	@SuppressLint("MissingPermission")
	public RemoteConfigFirebase(ReactApplicationContext reactContext) {
		super(reactContext);
		this.reactContext = reactContext;

		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.build();

		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

		// Values das configurações do remoteConfig
		mFirebaseRemoteConfig.setDefaultsAsync(ResourceIds.resId);

	}

	@Override
	public String getName() {
		return "RemoteConfigFirebase";
	}

	@ReactMethod
	public void forceUpdade(final Promise promise) {
		// A minimum fetch interval of 0 fetches even when cached values are recent, so each call
		// goes to the backend.
		mFirebaseRemoteConfig.fetch(0L).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (task.isSuccessful()) {
					// activate is not awaited, so the promise resolves with null before the new
					// values may be active; a failed fetch resolves with false rather than
					// rejecting.
					mFirebaseRemoteConfig.activate();
					promise.resolve(null);
				} else {
					promise.resolve(false);
				}
			}
		});
	}

	@ReactMethod
	public void getConfig(final String key, final Promise promise) {

		// Each read fetches and activates first, then returns the key's value as a string; a
		// failed task rejects with a message-less exception.
		mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> task) {
				if (task.isSuccessful()) {
					promise.resolve(mFirebaseRemoteConfig.getString(key));
				} else {
					promise.reject(new Exception());
				}
			}
		});
	}

}
