/* Stand-in for androidx.work's NetworkType. */
package androidx.work;

public enum NetworkType {
    CONNECTED
}
