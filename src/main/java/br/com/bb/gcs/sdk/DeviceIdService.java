/*
 * Public device id contract: read the id, persist it again, and set the server base url.
 */
package br.com.bb.gcs.sdk;

public interface DeviceIdService {

    String getId();

    void flush();

    void setBaseUrl(String baseUrl);
}
