/*
 * Registers the device key's certificate chain with the key service and records the service's
 * answer locally. register loads the keystore and fetches the chain for an alias. It posts the
 * chain with device and app metadata through MultipartRequest, parses the first response line into
 * a KeyResult and saves that through KeyStoreUtils. setServiceUrl must be called before register
 * or sendCertificates, because both the request URL and the preference keys are built from
 * serviceUrl.
 */
package br.com.bb.gcs.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.List;

public class CertificateRegistrar {

	private static final String TAG = CertificateRegistrar.class.toString();

	/**
	 * Shared instance created on the first getInstance call; later calls return it and ignore
	 * their app argument.
	 */
	private static CertificateRegistrar instance;
    
    private String serviceUrl;
    
    private final DeviceIdProvider deviceConfig;

	private final Application app;

	CertificateRegistrar(Application app) {
		this.app = app;
		this.deviceConfig = DeviceIdProviderImpl.getInstance(this.app);
	}
	
	static CertificateRegistrar getInstance(Application app) {
		if (instance == null) {
	        instance = new CertificateRegistrar(app);
		}
		
		return instance;
	}
	
	
	// Reads the key and its status from the first two "key":"value" pairs of the response
	private KeyResult parseKeyResult(String buffer){
		KeyResult keyResult = new KeyResult();
        String result = buffer.replace("{","").replace("}","");
        String[] params = result.split(",");
        
        // Worked example: {"key":"abc","status":"UNKNOWN"} loses its braces and splits on commas
        // into two pairs; each pair's text between its first and second colon, unquoted, gives abc
        // and UNKNOWN. A body with fewer than two pairs, or a pair without a colon, throws
        // ArrayIndexOutOfBoundsException.
        String key = params[0].split(":")[1].replace("\"","");
        String status = params[1].split(":")[1].replace("\"","");
        
        keyResult.keyValue = key;
        // Enum valueOf throws IllegalArgumentException when the status text is not exactly the
        // name of a TrustLevel constant.
        keyResult.status = TrustLevel.valueOf(status);
        
        return keyResult;
	}
	
	public String sendCertificates(String deviceId, Certificate[] chain, boolean initFailed) throws KeyServiceException, IOException, CertificateEncodingException {

        // Adds a slash only when one is missing, so base and base/ both yield base/ks/android/key.
        String terminator = serviceUrl.endsWith("/")?"":"/";
        MultipartRequest multipart = new MultipartRequest(serviceUrl + terminator +"ks/" + "android/key", deviceId);

		for (int i = 0; i < chain.length; i++) {
			multipart.addCertificate( "cert"+i, chain[i]);
		}

		ApplicationInfo applicationInfo = this.app.getApplicationInfo();
		PackageManager packageManager = this.app.getPackageManager();
		// When a fallback key creation happened, the OS level is sent as 23 instead of the real
		// SDK level.
		String osVersion = initFailed? "23" : ""+ Build.VERSION.SDK_INT;
		String deviceModel = Build.MODEL;
		String clientApp = (String)packageManager.getApplicationLabel(applicationInfo);
		String appVersion = null;
		try {
			appVersion = packageManager.getPackageInfo( this.app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			appVersion = null;
		}

		multipart.addField( "osVersion", osVersion);
		multipart.addField( "deviceModel", deviceModel);
		multipart.addField( "sdkVersion", "1.2.0");
		multipart.addField( "clientApp", clientApp);
		multipart.addField( "appVersion", appVersion);
		multipart.addField( "endOfLine:", "");
		List<String> response = multipart.finish();

		// Only the first response line is returned; finish throws KeyServiceException on any
		// non-200 status, so this line runs only after a 200 reply.
		return response.get(0);
	}
	
	public void saveKeyResult(String deviceId, KeyResult keyResult){
		// The key goes under the preference key itself, which isKeyStored checks, and the status
		// goes under the same key plus _status.
		KeyStoreUtils.saveKey(this.app,deviceId, keyResult.keyValue, this.serviceUrl);
		
		KeyStoreUtils.saveStatus(this.app, deviceId, keyResult.status, this.serviceUrl);
	}
	
	public void register(String alias, ErrorReporter gcsInitializationCallback, boolean initFailed) throws GcsMovKeyException, KeyServiceException, IOException,  
			KeyStoreException, NoSuchAlgorithmException, CertificateException {
		
		KeyStore keyStore = KeyStoreUtils.loadKeyStore(this.app);

		String deviceId = this.deviceConfig.getIdentity().toString();
		
		

		Certificate[] certificateChain = keyStore.getCertificateChain( alias );
		
			
		if (certificateChain == null) {
			throw new GcsMovKeyException("Não existem certificados.");
		}
		
        String keyResponse = sendCertificates( deviceId, certificateChain, initFailed );


        KeyResult keyResult = parseKeyResult(keyResponse);


        saveKeyResult(deviceId, keyResult);

    }
	
	public CertificateRegistrar setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
		
		return this;
	}
	
}
