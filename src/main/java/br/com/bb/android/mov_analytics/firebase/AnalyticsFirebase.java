/*
 * React Native module that bridges JavaScript to Firebase: it returns the instance ID token, logs
 * analytics events and user properties, records errors to Crashlytics, and reads the bundled
 * JavaScript source map asset. Each bridge method reports its outcome through the given promise.
 * Whether the app runs in production is read once in the constructor and kept in isProd, which
 * gates only error reporting.
 */
package br.com.bb.android.mov_analytics.firebase;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.storage.local.LocalStorageHelper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.Iterator;

import org.json.JSONObject;

public class AnalyticsFirebase extends ReactContextBaseJavaModule {

	private static final String TAG = "AnalyticsFirebase";

	private ReactApplicationContext reactContext;
	private FirebaseAnalytics mFirebaseAnalytics;
	private final boolean isProd;

	@SuppressLint("MissingPermission")
	public AnalyticsFirebase(ReactApplicationContext reactContext) {
		super(reactContext);
		this.reactContext = reactContext;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(reactContext);
		isProd = isBbHostProd(reactContext);
	}

	/**
	 * Defaults to true, so an IOException while reading local storage still leaves Crashlytics
	 * reporting on.
	 */
	private boolean isBbHostProd(ReactApplicationContext reactContext) {
		boolean isProd = true;
		try {
			isProd = LocalStorageHelper.getInstance().isProduction(reactContext);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isProd;
	}

	@Override
	public String getName() {
		return "AnalyticsFirebase";
	}

	@ReactMethod
	public void getId(final Promise promise) {
		try {
			// The token arrives later in the listener; the surrounding try only catches errors
			// raised while registering the listener.
			FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
				@Override
				public void onComplete(Task<InstanceIdResult> task) {
					if (!task.isSuccessful()) {
						Exception exception = task.getException();
						if (exception != null) {
							Log.e(TAG, exception.getMessage(), exception);
						}
						// The task's exception may be null here, and it is passed to reject as it
						// is.
						promise.reject(exception);
						return;
					}
					String mToken = task.getResult().getToken();
					promise.resolve(mToken);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			promise.reject(e);
		}
	}

	@ReactMethod
	@SuppressLint("MissingPermission")
	public void logarEvento(String params, Promise promise) {
		try {
			// params is a JSON object string whose "evento" key names the event, and every other
			// key becomes a string parameter; for example, {"evento":"login","step":2} logs
			// "login" with step="2".
			JSONObject object = new JSONObject(params);
			Iterator<String> iterObject = object.keys();
			Bundle bParams;
			// With fewer than two keys, at most the event name is present, so the event is logged
			// with an empty parameter bundle.
			if (object.length() < 2) {
				bParams = new Bundle();
			} else {
				bParams = new Bundle();
				while (iterObject.hasNext()) {
					String key = iterObject.next();
					if (key.equalsIgnoreCase("evento")) {
						continue;
					}
					bParams.putString(key, object.get(key).toString());
				}
			}
			// A missing "evento" key makes getString throw, and the promise is rejected without
			// logging anything.
			String nameEvent = object.getString("evento");
			mFirebaseAnalytics.logEvent(nameEvent, bParams);
			promise.resolve(true);
		} catch (Exception e) {
			promise.reject(e);
		}

	}

	@ReactMethod
	@SuppressLint("MissingPermission")
	public void setPropriedadeDeUsuario(String chave, String valor, Promise promise) {
		try {
			mFirebaseAnalytics.setUserProperty(chave, valor);
			promise.resolve(null);
		} catch (Exception e) {
			promise.reject(e);
		}
	}

	@ReactMethod
	@SuppressLint("MissingPermission")
	public void logarErro(String erro, String info, Promise promise) {
		try {
			// Outside production nothing is sent, yet the promise still resolves true.
			if (isProd) {
				if (info != null && !info.isEmpty()) {
					// The info text is logged before the exception is recorded, so Crashlytics
					// attaches it to that report.
					FirebaseCrashlytics.getInstance().log(info);
				}
				FirebaseCrashlytics.getInstance().recordException(new Exception(erro));
			}
			promise.resolve(true);
		} catch (Exception e) {
			promise.reject(e);
		}

	}

	@ReactMethod
	public void readFileSourceMap(Promise promise) {
		try {

			ActivityManager actManager = (ActivityManager) reactContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);

			// When the system flags low memory, the read is refused with code "001" instead of
			// loading the asset.
			if (memInfo.lowMemory) {
				promise.reject("001", "Memoria infuciente para leitura");
			} else {

				InputStreamReader in = new InputStreamReader(reactContext.getAssets().open("index.android.js.map"));
				BufferedReader br = new BufferedReader(in);
				// Only the first line of the asset is returned.
				String sourceMap = br.readLine();
				br.close();
				in.close();
				promise.resolve(sourceMap);
			}

		} catch (MalformedURLException e) {
			promise.reject(e);
		} catch (IOException e) {
			promise.reject(e);
		}
	}

}
