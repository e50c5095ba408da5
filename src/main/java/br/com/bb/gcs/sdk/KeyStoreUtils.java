/*
 * Static helpers for the device keystore and for the shared-preference record of a completed
 * registration. Keystore access branches on API level 18. Newer levels load the type named by a
 * string resource with no input stream; older ones delegate to KeyStoreManager. Registration
 * records live in the private gcsMovPreferences file under a key built from the device id's CRC32
 * and the service host, so each device and host pair has its own record.
 */
package br.com.bb.gcs.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.zip.CRC32;

public class KeyStoreUtils {
	public KeyStoreUtils() {}
	
	public static KeyStore createKeyStore( Application app ) throws KeyStoreException {
		 return KeyStore.getInstance( getKeyStoreType(app));
	}
	
	public static String getKeyStoreType( Application app ) {
		return app.getResources().getString( ResourceIds.keyStoreTypeId );
	}
	
	public static String aliasForSdk(String alias) {
		// Below API 18 the alias gets a -cert suffix; 18 and up use it unchanged.
		return (getSdkInt() < 18)? alias + "-cert": alias;
	}
	
	// Preference key: CRC32 of the device id plus the normalized service host
	private static String buildPrefKey( String deviceId, String host ) {
		StringBuilder str = new StringBuilder();
		
		// Example: a device id whose CRC32 is 1a2b and a URL whose part after // is a.b/c/ give
		// 1a2b_ab-c-.
		return str.append(crc32Hex(deviceId))
				  .append("_")
				  .append( normalizeHost( host) )
				  .toString();
	}
	
	public static String crc32Hex(String str) {
		CRC32 crc32 = new CRC32();
		
		crc32.update(str.getBytes());
		
		// Long.toHexString drops leading zeros, so the text can be shorter than eight digits;
		// getBytes uses the platform default charset.
		return Long.toHexString(crc32.getValue());		
	}
	
	public static SharedPreferences getPrefs(Application app){
		return app.getSharedPreferences("gcsMovPreferences", Context.MODE_PRIVATE);
	}
	
	public static KeyStore.Entry getKeyEntry(String alias, KeyStore keyStore) 
					throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
		
		if (getSdkInt() >= 18) {
			// API 18 and up read the entry with no protection parameter; older levels supply a
			// fixed password.
			return keyStore.getEntry(alias, null);	
		} else {			
			return keyStore.getEntry(
					alias,
                    new KeyStore.PasswordProtection("gcs-mov-pkey-pass".toCharArray())
            );
		}
	}
	
	public static KeyStore loadKeyStore( Application app ) 
			throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		
		KeyStore keyStore = null;
		
		if (getSdkInt() >= 18) {
            keyStore = KeyStoreUtils.createKeyStore(app);
			// load(null) initialises a keystore that has no backing stream.
			keyStore.load(null);
			
		} else {
			KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(app);
			keyStore = keyStoreManager.getKeyStore();
		}
		
		return keyStore;
	}
	
	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;	
	}
	
	public static boolean isKeyStored(final Application app, String deviceId, String serviceUrl) {
		// Only the key entry is checked, not its _status companion.
		return getPrefs(app).contains( buildPrefKey( deviceId, serviceUrl) );
	}
	
	static String normalizeHost(String host) {
		if (host == null || host.trim().length() == 0) {
			return "";
		}
		
		// Only the text after the last // is kept, dots are removed and slashes become dashes;
		// null or blank input gives an empty string.
		String[] hostParts = host.split("//");

		return hostParts[ hostParts.length-1 ].replace(".", "").replace("/", "-");
	}
	
	public static void saveStatus(final Application app, String deviceId, TrustLevel status, String serviceUrl) {
		SharedPreferences sharedPref = getPrefs(app);
		
		// commit writes synchronously; its boolean result is ignored.
		sharedPref.edit()
					.putString( buildPrefKey( deviceId, serviceUrl ) +"_status", status.toString() )
					.commit();
	}

	public static void saveKey(final Application app, String deviceId, String keyValue, String serviceUrl) {
		SharedPreferences sharedPref = getPrefs(app);
		
		sharedPref.edit()
					.putString( buildPrefKey( deviceId, serviceUrl ), keyValue )
					.commit();
	}
}
