/*
 * Checks the HTTPS trust of clients made by React Native's OkHttpClientProvider against
 * BundleServer instances with different identities. One test makes a real bundle request and
 * round-trips a cookie through an added handler. The other expects a refused handshake for an
 * unknown certificate, a refused peer for a host name the certificate does not cover, and null
 * from SslTrustStore for a missing keystore.
 */
package br.com.bb.android.carteirabb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.facebook.react.modules.network.OkHttpClientProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.BundleServer;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrustTest {

    /**
     * Appends the path to baseUrl, which therefore has to end with a slash; the JSON body carries
     * the same fields BundleTest checks on the server.
     */
    private static Request getBundle(String baseUrl) {
        return new Request.Builder().url(baseUrl + "serverBundle/getBundle")
                .post(RequestBody.create("{\"definitionVersion\":\"0.0.0\",\"appVersion\":\"1.27.13\",\"os\":\"android\"}",
                        MediaType.get("application/json"))).build();
    }

    /**
     * Any response fails the test; only an IOException that is an instance of refusal, a subclass
     * included, passes.
     */
    private static void assertRefused(OkHttpClient client, String baseUrl, Class<? extends IOException> refusal) {
        try (Response response = client.newCall(getBundle(baseUrl)).execute()) {
            fail("expected " + refusal.getSimpleName() + ", got " + response.code());
        } catch (IOException e) {
            assertTrue(e.toString(), refusal.isInstance(e));
        }
    }

    @Test
    public void networkClientsTrustTheStandInServerAndKeepItsCookies() throws Exception {
        try (Stage stage = new Stage(); BundleServer server = new BundleServer(new File("stubs/bundle"), StandInServer.LOCALHOST_IDENTITY)) {
            // Echoes the request's Cookie header; getFirst gives null when there is none, and
            // String.valueOf turns that into the text null that the first call expects.
            server.httpServer().createContext("/cookie", exchange -> {
                String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
                exchange.getResponseHeaders().add("Set-Cookie", "sessao=abc; Path=/");
                byte[] body = cookie.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            OkHttpClient client = OkHttpClientProvider.createClient();

            try (Response response = client.newCall(getBundle(server.url())).execute()) {
                assertEquals(200, response.code());
                assertTrue(response.body().string().contains("bundle-1.0.1.zip"));
            }
            try (Response first = client.newCall(new Request.Builder().url(server.url() + "cookie").build()).execute()) {
                assertEquals("null", first.body().string());
            }
            // The second call sends back sessao=abc from the first response, so the client keeps
            // cookies between calls.
            try (Response second = client.newCall(new Request.Builder().url(server.url() + "cookie").build()).execute()) {
                assertEquals("sessao=abc", second.body().string());
            }
        }
    }

    @Test
    public void anUnknownCertificateOrAnotherHostNameIsRefused() throws Exception {
        try (Stage stage = new Stage();
             BundleServer trusted = new BundleServer(new File("stubs/bundle"), StandInServer.LOCALHOST_IDENTITY);
             BundleServer untrusted = new BundleServer(new File("stubs/bundle"), StandInServer.UNTRUSTED_IDENTITY)) {
            trusted.start();
            untrusted.start();
            OkHttpClient client = OkHttpClientProvider.createClient();

            assertRefused(client, untrusted.url(), SSLHandshakeException.class);
            // The same trusted certificate reached by IP address passes the handshake but fails
            // OkHttp's host name check.
            assertRefused(client, trusted.url().replace("localhost", "127.0.0.1"), SSLPeerUnverifiedException.class);
            // An asset that does not exist gives null rather than an exception.
            assertNull(SslTrustStore.create(stage.app, "Ausente.bks", "KEYSTORE_PASSWORD"));
        }
    }
}
