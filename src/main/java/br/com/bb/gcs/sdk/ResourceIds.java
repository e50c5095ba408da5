package br.com.bb.gcs.sdk;

/**
 * Resolved once on class load; keyAliasId names the device key's alias and keyStoreTypeId names the KeyStore type used by KeyStoreUtils.
 */
public final class ResourceIds {

	public static final int keyAliasId;
	public static final int keyStoreTypeId;

	static {
		
		keyAliasId = R.string.gcs_key_default;
		keyStoreTypeId = R.string.key_store_type;
	}
}
