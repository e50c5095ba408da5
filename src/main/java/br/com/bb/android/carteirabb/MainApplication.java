/*
 * Sets up the React Native host for the whole app and the native libraries it relies on. The host
 * runs without developer support and takes its JS bundle from a downloaded copy under the files
 * directory when one exists. It lists the autolinked packages plus the app's own. onCreate then
 * loads native code, installs HttpClientFactory as the source of every client React's network
 * module creates, and initializes the FraudProfiler singleton.
 */
package br.com.bb.android.carteirabb;

import android.app.Application;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.common.CommonPackage;
import app.fraud.threatmetrix.FraudProfiler;

import br.com.bb.android.carteirabb.customPackage.CustomPackage;
import br.com.bb.android.carteirabb.customPackage.NoBuildSettings;
import br.com.bb.android.carteirabb.customPackage.VerifyAssociationsPackage;
import br.com.bb.android.carteirabb.nativeinfo.NativeInfoPackage;
import br.com.bb.android.carteirabb.services.bundle.BundleFileManager;
import br.com.bb.android.carteirabb.services.bundle.BundlePackage;
import br.com.bb.android.carteirabb.services.bundle.BundleWorker;
import br.com.bb.android.mov_analytics.firebase.AnalyticsPackage;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.soloader.SoLoader;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;

public class MainApplication extends Application implements ReactApplication {

    private ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the app never tries to load JS from a development
            // server.
            return false;
        }

        @Override
        protected String getJSBundleFile() {
            BundleFileManager fileManager = new BundleFileManager();
            // basePath is a static field rewritten on each call; with files dir
            // /data/user/0/app/files it becomes /data/user/0/app/files/bundles/. The bundle
            // checked there is basePath plus getBundleAssetName(), which is index.android.bundle
            // by default. A null result makes React Native load the bundle packaged in the APK
            // assets.
            BundleFileManager.basePath = getApplication().getFilesDir().toString() + File.separator + "bundles" + File.separator;

            // Every call to getJSBundleFile() enqueues another one-time BundleWorker, tagged "BundleWorker",
            // which waits for a connected network and receives the same base path as input.
            Constraints.Builder constraints = new Constraints.Builder();
            constraints.setRequiredNetworkType(NetworkType.CONNECTED);
            // The worker also waits until the battery is not low.
            constraints.setRequiresBatteryNotLow(true);
            Data.Builder inputData = new Data.Builder();
            inputData.putString("customBasePath", BundleFileManager.basePath);
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BundleWorker.class).addTag("BundleWorker").setInputData(inputData.build()).setConstraints(constraints.build()).build();
            WorkManager.getInstance(getApplication()).enqueue(workRequest);

            // Returns basePath + getBundleAssetName() only when that file exists on disk, and null otherwise.
            if(fileManager.fileExists(BundleFileManager.basePath + getBundleAssetName()))
                return BundleFileManager.basePath + getBundleAssetName();
            else
                return null;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The packages from PackageList come first; the packages below are appended in this order.
            List<ReactPackage> packages = new PackageList(MainApplication.this.reactNativeHost).getPackages();

            packages.add(new AnalyticsPackage());

            packages.add(new BundlePackage());

            packages.add(new CommonPackage());

            packages.add(new NoBuildSettings());

            packages.add(new NativeInfoPackage());

            packages.add(new CustomPackage());

            packages.add(new VerifyAssociationsPackage(
                    getApplication()
            ));

            return packages;
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    private void initializeLibraries() {
        // SoLoader must be initialized before React Native loads its native libraries; false means
        // no exopackage mode.
        SoLoader.init(this, false);

        // Installed in onCreate, before any React network module exists, so every client it
        // requests goes through HttpClientFactory and the keystore-based TLS setup. Each call
        // builds a fresh OkHttpClient, while SslTrustStore reuses its shared instance.
        OkHttpClientProvider.setOkHttpClientFactory(new OkHttpClientFactory() {
            @Override
            public OkHttpClient createNewNetworkModuleClient() {
                return HttpClientFactory.createHttpClient(MainApplication.this);
            }
        });

        FraudProfiler.getInstance().init2(getApplicationContext());
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initializeLibraries();
    }
}
