/*
 * Background WorkManager job that updates the stored bundle. It posts the locally known definition
 * version to the bundle server; if a URL comes back, it downloads the signed zip, saves it under
 * the base directory given as input, unzips it and removes the archive. doWork drives fetchBundle,
 * which calls buildRequest and then saveBundle. Any error ends the work as failure.
 */
package br.com.bb.android.carteirabb.services.bundle;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.bb.android.carteirabb.utils.FileUtils;
import br.com.bb.android.carteirabb.utils.ServiceUrls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

public class BundleWorker extends Worker {

	public static String zipFileName = "bundle.zip";

	public BundleWorker(Context appContext, WorkerParameters params) {
		super(appContext, params);
	}

	private boolean fetchBundle(String basePath) throws IOException {
		boolean hasBundle = false;
		try {
			retrofit2.Call<BundleUrlResponse> response = ServiceUrls.getBundleRetrofit().create(BundleApi.class)
					.requestBundle(this.buildRequest(basePath));

			// execute runs synchronously on the worker thread; a null body, as Retrofit gives for
			// a non-success response, means no bundle, and nothing is saved.
			BundleUrlResponse bundleUrlResponse = response.execute().body();

			if (bundleUrlResponse != null) {
				hasBundle = true;
				this.saveBundle(bundleUrlResponse, basePath);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return hasBundle;
	}

	private void saveBundle(BundleUrlResponse bundle, String basePath) throws IOException {
		retrofit2.Call<ResponseBody> responseBody;

		BundleApi bundleApi = ServiceUrls.getDownloadRetrofit().create(BundleApi.class);

		HttpUrl bundleUrl = HttpUrl.parse(bundle.getUrl());

		// Only the second path segment is passed as the file name, so a URL path /a/b.zip requests
		// b.zip, with the signature parameters reused unchanged.
		responseBody = bundleApi.downloadFile(bundleUrl.pathSegments().get(1),
				bundleUrl.queryParameter("GoogleAccessId"), bundleUrl.queryParameter("Expires"),
				bundleUrl.queryParameter("Signature"));

		ResponseBody body = responseBody.execute().body();

		if (body != null) {
			FileUtils.saveFile(body, basePath, zipFileName);

			// The archive is deleted only when unzip reports success.
			if (FileUtils.unzip(basePath, zipFileName)) {
				FileUtils.deleteFile(basePath, zipFileName);
			}
		}
	}

	private BundleRequest buildRequest(String basePath) throws IOException {
		// 0.0.0 is sent when the base directory does not exist yet; otherwise the "versao" field
		// of bundleDefinition.json is used.
		String definitionVersion = "0.0.0";

		if (FileUtils.exists(basePath)) {
			Gson gson = new Gson();

			String bundleDefinition = FileUtils.readFile(basePath + "bundleDefinition.json");

			JsonObject jsonObject = gson.fromJson(bundleDefinition, JsonObject.class);
			definitionVersion = jsonObject.get("versao").getAsString();
		}
		String appVersion = "1.27.13";
		String os = "android";
		return new BundleRequest(definitionVersion, appVersion, os);
	}

	@Override
	@NonNull
	public ListenableWorker.Result doWork() {
		try {

			String basePath = getInputData().getString("customBasePath");

			// The returned flag is ignored, so both "no bundle" and a completed update count as
			// success.
			this.fetchBundle(basePath);

			return ListenableWorker.Result.success();
		} catch (Throwable throwable) {
			Log.e("BundleWorker", "A atualizacao do bundle falhou.");

			return ListenableWorker.Result.failure();
		}
	}
}
