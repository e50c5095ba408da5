/*
 * Exposes AnalyticsFirebase and RemoteConfigFirebase to React Native. Each createNativeModules
 * call creates both anew on the given context and returns them in a fixed-size list of two.
 */
package br.com.bb.android.mov_analytics.firebase;



import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public class AnalyticsPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		return Arrays.<NativeModule>asList(new AnalyticsFirebase(reactContext), new RemoteConfigFirebase(reactContext));
	}
}
