/*
 * Error record whose equality compares code and description through toString and ignores cause;
 * code defaults to GCS-SDK-001.
 */
package br.com.bb.gcs.sdk;

public class ErrorInfo {
    public String cause;
    public String description;
    public String code = "GCS-SDK-001";

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ErrorInfo) {
            return ((ErrorInfo) obj).toString().equals(this.toString());
        }
        return false;
    }

    @Override
    public String toString() {
        return this.code + " - " + this.description;
    }
}
