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

import e.c.n.f_2;
import e.c.n.o;
import e.c.n.s;
import e.c.n.t;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;

public class MainApplication extends Application implements o {

    private s reactNativeHost = new s(this) {
        @Override
        public boolean l() {
            return false;
        }

        @Override
        protected String d() {
            BundleFileManager fileManager = new BundleFileManager();
            // basePath is static and is set here before it is scheduled and checked, for example
            // "<filesDir>/bundles/".
            BundleFileManager.basePath = b().getFilesDir().toString() + File.separator + "bundles" + File.separator;

            // Every call to d() enqueues another one-time BundleWorker, tagged "BundleWorker",
            // which waits for a connected network and receives the same base path as input.
            Constraints.Builder constraints = new Constraints.Builder();
            constraints.setRequiredNetworkType(NetworkType.CONNECTED);
            constraints.c(true);
            Data.Builder inputData = new Data.Builder();
            inputData.putString("customBasePath", BundleFileManager.basePath);
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BundleWorker.class).addTag("BundleWorker").setInputData(inputData.a()).setConstraints(constraints.a()).b();
            WorkManager.getInstance(b()).a(workRequest);

            // Returns basePath + c() only when that file exists on disk, and null otherwise.
            if(fileManager.fileExists(BundleFileManager.basePath + c()))
                return BundleFileManager.basePath + c();
            else
                return null;
        }

        @Override
        protected List<t> h() {
            // The packages from f_2 come first; the packages below are appended in this order.
            List<t> packages = new f_2(MainApplication.this.reactNativeHost).a();

            packages.add(new AnalyticsPackage());

            packages.add(new BundlePackage());

            packages.add(new CommonPackage());

            packages.add(new NoBuildSettings());

            packages.add(new NativeInfoPackage());

            packages.add(new CustomPackage());

            packages.add(new VerifyAssociationsPackage(
                    b()
            ));

            return packages;
        }

        @Override
        protected String f() {
            return "index";
        }
    };

    private void initializeLibraries() {
        // SoLoader must be initialised before any native library is loaded.
        SoLoader.init(this, false);

        // Each network-module client is built by HttpClientFactory, so every client gets its trust
        // store, timeouts and cookie jar.
        OkHttpClientProvider.setOkHttpClientFactory(new OkHttpClientFactory() {
            @Override
            public OkHttpClient createNewNetworkModuleClient() {
                return HttpClientFactory.createHttpClient(MainApplication.this);
            }
        });

        FraudProfiler.getInstance().init2(getApplicationContext());
    }

    @Override
    public s a() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initializeLibraries();
    }
}
