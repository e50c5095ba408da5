/*
 * Parsed registration answer: key text and a status that defaults to UNKNOWN.
 */
package br.com.bb.gcs.sdk;

public class KeyResult {
    public String keyValue;
    public TrustLevel status;

    public KeyResult(){
        status = TrustLevel.UNKNOWN;
    }
}
