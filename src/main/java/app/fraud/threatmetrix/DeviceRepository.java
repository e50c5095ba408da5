/*
 * Reads the device id from the service that DeviceIdServiceFactory returns for the activity's
 * Application.
 */
package app.fraud.threatmetrix;

import android.app.Activity;

import br.com.bb.gcs.sdk.DeviceIdServiceFactory;

public class DeviceRepository {

    public String getDeviceId(Activity activity) {
        return DeviceIdServiceFactory.getService(activity.getApplication()).getId();
    }
}
