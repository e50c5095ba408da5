/*
 * Unchecked error that GcsKeyManager.requestInit throws when no service URL is set.
 */
package br.com.bb.gcs.sdk;

class HostUrlMissingException extends RuntimeException {

    public HostUrlMissingException(String detailMessage) {
        super(detailMessage);
    }

}
