/*
 * Immutable JSON body for the bundle lookup, carrying the known definition version, the app
 * version and the OS name.
 */
package br.com.bb.android.carteirabb.services.bundle;

public class BundleRequest {

	private final String definitionVersion;

	private final String appVersion;

	private final String os;

	public BundleRequest(String definitionVersion, String appVersion, String os) {
		this.definitionVersion = definitionVersion;
		this.appVersion = appVersion;
		this.os = os;
	}
}
