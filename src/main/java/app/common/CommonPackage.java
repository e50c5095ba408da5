/*
 * Registers RNAnalyticsCentral, RNConnetorConstants and RNSecurity with React Native. Each
 * createNativeModules call builds a new instance of all three on the given context and returns
 * them in a fixed-size list.
 */
package app.common;

import br.com.bb.android.reactnative.modules.RNAnalyticsCentral;
import br.com.bb.android.reactnative.modules.RNConnetorConstants;
import br.com.bb.android.reactnative.modules.RNSecurity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public class CommonPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		return Arrays.<NativeModule>asList(new RNAnalyticsCentral(reactContext), new RNConnetorConstants(reactContext), new RNSecurity(reactContext));
	}
}
