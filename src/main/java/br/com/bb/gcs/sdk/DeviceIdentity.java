/*
 * Holder of a device id string, which toString also returns, plus the IdStatus values that status
 * reports send.
 */
package br.com.bb.gcs.sdk;

public class DeviceIdentity {

    private String id;

    @SuppressWarnings("WeakerAccess")
    public DeviceIdentity(String id, boolean regenerated) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.id;
    }

    public enum IdStatus {
        PROPER_GENERATION,
        ERROR,
        OLD_GENERATION,
        UNKNOWN
    }
}
