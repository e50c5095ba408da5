/*
 * Device id exception built with a null cause, so it carries neither a message nor a cause.
 */
package br.com.bb.gcs.sdk;

@SuppressWarnings({"SimplifiableIfStatement"})
public class GcsIdNotInicializedException extends GcsMovDeviceIdException {

    protected GcsIdNotInicializedException() {
        super(null);
    }

}
