/*
 * Lists trust outcomes, each declared with an integer code from 0 to 4.
 */
package br.com.bb.gcs.sdk;

public enum TrustLevel {
    UNKNOWN(0),
    TRUSTED(1),
    UNTRUSTED(2),
    ERROR(3),
    UNSUPPORTED(4);

    TrustLevel(int code) {
    }
}
