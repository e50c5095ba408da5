/*
 * Checked key failure, built either around a causing exception or with a message alone; the
 * not-initialized exception extends it.
 */
package br.com.bb.gcs.sdk;

@SuppressWarnings({"SimplifiableIfStatement"})
public class GcsMovKeyException extends Exception {

    public GcsMovKeyException(Exception e) {
        super(e);
    }

    public GcsMovKeyException(String message) {
        super(message);
    }

}
