/*
 * Exposes RNNativeInfo to React Native. Every createNativeModules call builds one new RNNativeInfo
 * on the given context and returns it in a one-element fixed-size list.
 */
package br.com.bb.android.carteirabb.nativeinfo;


import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public class NativeInfoPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		return Arrays.<NativeModule>asList(new RNNativeInfo(reactContext));
	}
}
