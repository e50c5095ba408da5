/*
 * Deserialized answer of the bundle lookup, holding the download URL.
 */
package br.com.bb.android.carteirabb.services.bundle;

public class BundleUrlResponse {

	private String url;

	public String getUrl() {
		return url;
	}

}
