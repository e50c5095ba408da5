/*
 * Sends one JSON string as a POST through an HttpURLConnection wrapped by Firebase Performance
 * instrumentation. The response body is not read, and a non-200 status does not throw, though
 * connection errors surface as IOException.
 */
package br.com.bb.gcs.sdk;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class JsonPoster {
	private final String url;
    private String charset;

    public JsonPoster(String url) {
    	this.url = url;
        this.charset = "UTF-8";
    }

    public void post(String json) throws IOException {
    	URL url = new URL(this.url);
    	HttpURLConnection httpcon = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
    	httpcon.setRequestMethod("POST");
    	httpcon.setRequestProperty("Content-Type", "application/json");
    	httpcon.setRequestProperty("Accept", "*/*");
    	byte[] payload = json.getBytes(this.charset);
    	
    	// The length is the UTF-8 byte count, not the character count; é counts as two.
    	httpcon.setRequestProperty("Content-Length", "" + payload.length);
    	httpcon.setDoOutput(true);
    	
    	try(OutputStream os = httpcon.getOutputStream()) {
    	    os.write(payload, 0, payload.length);		
    	}
    	
    	// Reading the status completes the exchange; both branches just disconnect.
    	if (httpcon.getResponseCode() == 200) {
    		httpcon.disconnect();
    	} else {
    		httpcon.disconnect();
    	}
    	
    }
}
