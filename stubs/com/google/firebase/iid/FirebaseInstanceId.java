/*
 * Stand-in for Firebase Instance ID (Firebase's servers can't be had): the id is made once per
 * process and the token is derived from it, as the server would hand back one token per id.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = id + ":" + Integer.toHexString(id.hashCode());
        InstanceIdResult result = () -> token;
        return Tasks.forResult(result);
    }
}
