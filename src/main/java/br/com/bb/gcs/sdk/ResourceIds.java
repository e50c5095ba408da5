package br.com.bb.gcs.sdk;

/**
 * Resolved once on class load; keyStoreTypeId names the KeyStore type used by KeyStoreUtils.
 */
public final class ResourceIds {

	public static final int defaultTextId;
	public static final int keyStoreTypeId;

	static {
		
		defaultTextId = R.string.gcs_key_default;
		keyStoreTypeId = R.string.key_store_type;
	}
}
