/*
 * Checked crypto failure that keeps a message and the originating exception as its cause;
 * readDeviceId wraps it.
 */
package br.com.bb.gcs.sdk;

public class GcsMovCryptoException extends Exception {

    public GcsMovCryptoException(String message, Exception e) {
        super(message, e);
    }


}
