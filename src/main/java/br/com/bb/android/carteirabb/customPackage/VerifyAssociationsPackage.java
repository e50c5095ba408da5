package br.com.bb.android.carteirabb.customPackage;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Its modules are not part of this source; the package holds none.
 */
public class VerifyAssociationsPackage implements ReactPackage {

	public VerifyAssociationsPackage(Context context) {
	}

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
