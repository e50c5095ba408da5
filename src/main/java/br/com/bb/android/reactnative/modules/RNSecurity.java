/*
 * React Native module that returns two identifiers to JavaScript through promises. One is a device
 * id that DeviceRepository reads with the current activity; the other is a session id for which
 * the promise is handed to the FraudProfiler singleton.
 */
package br.com.bb.android.reactnative.modules;

import android.app.Activity;
import android.text.TextUtils;

import app.fraud.threatmetrix.DeviceRepository;
import app.fraud.threatmetrix.FraudProfiler;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNSecurity extends ReactContextBaseJavaModule {

    private DeviceRepository repository;

    private static final String ERRO_ID_DISPOSITIVO_VAZIO = "ERRO_ID_DISPOSITIVO_VAZIO";

    public RNSecurity(ReactApplicationContext reactContext) {
        super(reactContext);
        repository = new DeviceRepository();
    }

    @Override
    public String getName() {
        return "RNSecurity";
    }


    @ReactMethod
    public void getDeviceId(final Promise promise){
        Activity activity = getCurrentActivity();
        if(activity != null ){
            String deviceID = repository.getDeviceId(activity);
            // TextUtils.isEmpty is true for both null and empty text, so either case rejects with
            // the ERRO_ID_DISPOSITIVO_VAZIO code.
            if(!TextUtils.isEmpty(deviceID)){
                promise.resolve(deviceID);
            }else{
                promise.reject(ERRO_ID_DISPOSITIVO_VAZIO,new NullPointerException());
            }
        }

    }

    @ReactMethod
    public void getSessionID(final Promise promise) {
        try {
            // The promise is passed on to profile2; this method rejects it only when that call
            // throws.
            FraudProfiler.getInstance().profile2(promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

}
