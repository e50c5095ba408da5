/*
 * Device identity contract: read the identity, persist it again, and set a server base url.
 */
package br.com.bb.gcs.sdk;

interface DeviceIdProvider {
    DeviceIdentity getIdentity();

    void flush();

    void setBaseUrl(String baseUrl);

}
