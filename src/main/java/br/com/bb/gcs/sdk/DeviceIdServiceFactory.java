/*
 * Returns the GcsKeyManager instance for the given Application as the DeviceIdService.
 */
package br.com.bb.gcs.sdk;

import android.app.Application;

public class DeviceIdServiceFactory {

    public static DeviceIdService getService(Application application) {
        return GcsKeyManager.getInstance(application);
    }
}
