/* Stand-in for Firebase Performance's FirebasePerfUrlConnection: connections are not measured here. */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
