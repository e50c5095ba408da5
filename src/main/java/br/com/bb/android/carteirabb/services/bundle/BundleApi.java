/*
 * Retrofit description of the two bundle calls: a JSON POST that asks the server for a bundle URL,
 * and a GET that downloads the signed file.
 */
package br.com.bb.android.carteirabb.services.bundle;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BundleApi {

	@Headers({ "Content-Type:application/json", "Server-Authorization-Key:YOUR_SERVER_AUTHORIZATION_KEY" })
	@POST("serverBundle/getBundle")
	retrofit2.Call<BundleUrlResponse> requestBundle(@Body BundleRequest bundleRequest);

	/**
	 * fileName fills the relative path, and the three query values are the ones copied from the
	 * signed URL returned by requestBundle.
	 */
	@GET("{fileName}")
	retrofit2.Call<ResponseBody> downloadFile(@Path("fileName") String fileName,
			@Query("GoogleAccessId") String googleAccessId, @Query("Expires") String expires,
			@Query("Signature") String signature);
}
