package br.com.bb.android.carteirabb.services.bundle;

public class BundleRequest {

	public BundleRequest(String definitionVersion, String appVersion, String os) {
	}
}
