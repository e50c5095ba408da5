package br.com.bb.android.carteirabb.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the bundle service. The two base URLs are settings: a run points them at
 * the servers it uses before the worker starts.
 */
public class ServiceUrls {

	public static String bundleBaseUrl = "https://bundle.example/";

	public static String downloadBaseUrl = "https://storage.example/bundles/";

	public static Retrofit getBundleRetrofit() {
		return build(bundleBaseUrl);
	}

	public static Retrofit getDownloadRetrofit() {
		return build(downloadBaseUrl);
	}

	private static Retrofit build(String baseUrl) {
		return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
	}
}
