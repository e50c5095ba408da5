/*
 * React Native module that reads and deletes the stored bundle definition JSON under the shared
 * BundleFileManager.basePath directory. On construction it also starts an asynchronous Remote
 * Config fetch-and-activate. When that succeeds, it caches the update_bundle flag and the
 * current_version_bundle value as a JSON string in a field. A failed fetch or a JSON error leaves
 * that field unset.
 */
package br.com.bb.android.carteirabb.services.bundle;

import br.com.bb.android.carteirabb.R;
import br.com.bb.android.carteirabb.utils.FileUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONObject;

public class BundleDefinitionModule extends ReactContextBaseJavaModule {

	private FirebaseRemoteConfig mFirebaseRemoteConfig;

	private BundleFileManager bundleManager;

	private String stringRemoteConfigs;

	private String bundleFileName = "bundleDefinition.json";

	public BundleDefinitionModule(ReactApplicationContext reactContext) {
		super(reactContext);

		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

		mFirebaseRemoteConfig.setConfigSettingsAsync(null);

		// Values das configurações do remoteConfig
		mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

		// The listener runs later, on completion, so the constructor returns before any remote
		// values are known; exceptions inside the listener are swallowed.
		mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> task) {
				try {
					if (task.isSuccessful()) {
						Boolean updateDefinition = mFirebaseRemoteConfig.getBoolean("update_bundle");

						String currentDefinitionVersion = mFirebaseRemoteConfig.getString("current_version_bundle");

						JSONObject object = new JSONObject();
						object.put("update_bundle", updateDefinition);
						object.put("current_version_bundle", currentDefinitionVersion);

						stringRemoteConfigs = object.toString();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@ReactMethod
	public void getBundleDefinition(Promise promise) {
		try {
			// The path is built by plain concatenation, so basePath must already be assigned and
			// end with a separator before this call.
			promise.resolve(FileUtils.readFile(BundleFileManager.basePath + bundleFileName));
		} catch (Exception e) {
			promise.reject(e);
		}
	}

	@ReactMethod
	public void removeBundleDefinition(Promise promise) {
		try {
			// A false return from deleteFile becomes a rejection with code "Erro"; a successful
			// delete resolves with null.
			if (FileUtils.deleteFile(BundleFileManager.basePath, bundleFileName)) {
				promise.resolve(null);
			} else {
				promise.reject("Erro", "Nao foi possivel remover o arquivo BundleDefinitions");
			}
		} catch (Exception e) {
			promise.reject(e);
		}
	}

	@Override
	public String getName() {
		return "BundleDefinition";
	}
}
