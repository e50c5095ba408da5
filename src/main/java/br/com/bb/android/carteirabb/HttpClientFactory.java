/*
 * Builds the OkHttp client that the React Native network layer uses. Cookies go to an in-memory
 * java.net CookieManager that accepts every cookie. TLS trusts only the certificates in a bundled
 * BKS keystore loaded through SslTrustStore, and both connect and read time out after 30 seconds.
 * createHttpClient creates the cookie jar and the trust store first, because the builder needs
 * both the socket factory and its matching trust manager.
 */
package br.com.bb.android.carteirabb;

import android.content.Context;

import com.facebook.react.modules.network.ReactCookieJarContainer;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.conn.ssl.SSLSocketFactory;

class HttpClientFactory {
    static OkHttpClient createHttpClient(Context context) {
        ReactCookieJarContainer cookieJar = createCookieJar();

        SslTrustStore sslTrustStore = SslTrustStore.create(context, "Carteira.bks", "KEYSTORE_PASSWORD");

        // OkHttp takes the X509TrustManager together with the socket factory built from the same
        // keystore.
        X509TrustManager trustManager = (X509TrustManager) sslTrustStore.getTrustManagerFactory().getTrustManagers()[0];

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor pass requests through without logging anything.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        return new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .hostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER)
                .sslSocketFactory(sslTrustStore.getSocketFactory(), trustManager)
                .build();
    }

    private static ReactCookieJarContainer createCookieJar() {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        ReactCookieJarContainer cookieJar = new ReactCookieJarContainer();
        cookieJar.setCookieJar(new JavaNetCookieJar(cookieManager));

        return cookieJar;
    }
}
