/*
 * React Native module that exposes device, app and operating-system version strings to JavaScript,
 * each through a promise that resolves with a string or rejects with the caught exception.
 */
package br.com.bb.android.carteirabb.nativeinfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNNativeInfo extends ReactContextBaseJavaModule {

	private ReactApplicationContext context;

	public RNNativeInfo(ReactApplicationContext reactContext) {
		super(reactContext);
		context = reactContext;
	}

	@Override
	public String getName() {
		return "RNNativeInfo";
	}

	@ReactMethod
	public void getDeviceVersion(Promise promise) {
		try {
			String brand = Build.BRAND;
			String modelo = Build.MODEL;
			// Brand and model are joined with one space, so brand "B" and model "M" resolve as "B
			// M".
			String deviceName = brand + " " + modelo;
			promise.resolve(deviceName);
		} catch (Exception e) {
			promise.reject(e);
		}
	}

	@ReactMethod
	public void getNativeVersion(Promise promise) {
		try {
			PackageManager pm = context.getPackageManager();
			// Flags 0 asks only for basic package info; versionName is what the manifest declares,
			// and a failed lookup goes to reject.
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			promise.resolve(packageInfo.versionName);
		} catch (Exception e) {
			promise.reject(e);
		}
	}

	@ReactMethod
	public void getSOVersion(Promise promise) {
		try {
			String version = Build.VERSION.RELEASE;
			int sdkVersion = Build.VERSION.SDK_INT;
			// Release "11" with SDK level 30 resolves as "11 sdk 30".
			promise.resolve(version + " sdk " + sdkVersion);

		} catch (Exception e) {

			promise.reject(e);
		}
	}

}
