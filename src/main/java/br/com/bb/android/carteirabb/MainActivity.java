/*
 * Hosts the React Native app and turns incoming intents into data for JavaScript. Each intent is
 * tested in a fixed order: first a shared or viewed PDF or image from outside the app, then a
 * valid URL, then notification-style extras (title, body, route, params). On a cold start the
 * result becomes the root's launch options. In onNewIntent it is emitted as the
 * onIncomingDataInNewIntent event. File bytes never travel in the props: they are read as Base64
 * into local storage under OPEN_FILE_CONTENT, and only the MIME type is passed.
 */
package br.com.bb.android.carteirabb;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;

import app.storage.local.LocalStorageHelper;

import br.com.bb.android.carteirabb.utils.FileUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import java.io.File;
import java.io.IOException;

public class MainActivity extends ReactActivity {
    /**
     * True only for SEND or VIEW with a MIME type of application/pdf or one starting with image/.
     * For example, VIEW with image/png passes, while SEND with text/plain or with a null type does
     * not.
     */
    private boolean isSupportedFileIntent(String action, String type) {
        return (("android.intent.action.SEND".equals(action)) || ("android.intent.action.VIEW".equals(action))) && (("application/pdf".equals(type)) || ((type != null) && (type.startsWith("image/"))));
    }

    private boolean isValidUrlIntent(Intent intent) {
        // URLUtil.isValidUrl is false for a null data string, so intents without data fall through
        // to the extras branch.
        return (intent != null && URLUtil.isValidUrl(intent.getDataString()));
    }

    private boolean isExternalFileUri(Intent intent, String action) {
        // SEND carries the file in EXTRA_STREAM and every other action in the data URI;
        // getLaunchOptions and onNewIntent pick the URI the same way.
        Uri uri = "android.intent.action.SEND".equals(action) ? (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                return false;
            }
            try {
                // Canonical paths resolve .. segments and symlinks, so a path that climbs out and
                // back in with .. is compared by its real location.
                String filePath = new File(path).getCanonicalPath();
                String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                // Rejects the data directory itself and anything under it; the appended separator
                // keeps a sibling such as /data/data/app2 from matching /data/data/app.
                return !(filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator));
            } catch (IOException e) {
                // A path that cannot be canonicalized counts as internal and is not handled.
                return false;
            }
        }
        if ("content".equalsIgnoreCase(scheme)) {
            String authority = uri.getAuthority();
            if (authority == null) {
                return false;
            }
            // An authority that no installed provider resolves counts as external; only providers
            // owned by this package are refused.
            ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
            return info == null || !getPackageName().equals(info.packageName);
        }
        // Any other scheme, such as http, is treated as external.
        return true;
    }

    /**
     * Returns the name of the main component.
     */
    @Override
    protected String getMainComponentName() {
        return "mov-pague-simples";
    }

    /**
     * Creates the {@link ReactActivityDelegate} for this activity.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                // Uses the root view that react-native-gesture-handler requires on Android.
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }

            @Override
            protected Bundle getLaunchOptions() {
                // Cold-start counterpart of onNewIntent: the same three checks build the initial
                // props of the React root. Super's options are used only when no branch matches
                // and the intent has no extras.
                Intent intent = getIntent();
                String action = intent.getAction();
                String type = intent.getType();

                if(isSupportedFileIntent(action, type) && isExternalFileUri(intent, action)) {
                    // setFlags replaces every flag on this intent with the read grant alone.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Bundle initialProperties = new Bundle();
                    Uri fileUri = "android.intent.action.SEND".equals(action) ? (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
                    String fileContent = FileUtils.readUriBase64(MainActivity.this, fileUri);
                    // Stores the Base64 content for JavaScript to read, so the props carry only
                    // fileType.
                    LocalStorageHelper.getInstance().saveValue("OPEN_FILE_CONTENT", fileContent, getContext());
                    initialProperties.putString("fileType", type);
                    return initialProperties;
                } else if (isValidUrlIntent(intent)) {
                    Bundle initialProperties = new Bundle();
                    initialProperties.putString("linkVerifySiteAssociations", intent.getDataString());
                    return initialProperties;
                }
                final Bundle extras = intent.getExtras();
                if(extras != null){
                    Bundle initialProperties = new Bundle();

                    // Only keys present in the intent are copied; extras that contain none of them
                    // still yield an empty bundle rather than super's options.
                    if (intent.hasExtra("title")){
                        initialProperties.putString("title", extras.getString("title"));
                    }

                    if (intent.hasExtra("body")){
                        initialProperties.putString("body", extras.getString("body"));
                    }

                    if (intent.hasExtra("route")){
                        initialProperties.putString("route", extras.getString("route"));
                    }

                    if (intent.hasExtra("params")){
                        // Single quotes become double quotes, so {'id':1} arrives as {"id":1}.
                        initialProperties.putString("params", extras.getString("params").replaceAll("'", "\""));
                    }
                    return initialProperties;
                }

                return super.getLaunchOptions();
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Broadcasts the new Configuration as an extra under the action onConfigurationChanged,
        // for any receiver registered for that action.
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        this.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalStorageHelper.getInstance().handleDeepLink(getIntent(), getApplicationContext());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Without an instance manager nothing is done, and the activity's intent is left
            // unchanged.
            if (getReactInstanceManager() != null) {
                WritableMap params = Arguments.createMap();
                final ReactInstanceManager mReactInstanceManager = getReactInstanceManager();
                // The context is null until the JS bundle has loaded; below, that decides between
                // emitting now and waiting.
                final ReactContext reactContext =  mReactInstanceManager.getCurrentReactContext();

                // Tratando os intents
                String action = intent.getAction();
                String type = intent.getType();

                if (isSupportedFileIntent(action, type) && isExternalFileUri(intent, action)) {
                    // File is being provided in the intent
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri fileUri = "android.intent.action.SEND".equals(action) ? (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
                    String fileContent = FileUtils.readUriBase64(this, fileUri);
                    LocalStorageHelper.getInstance().saveValue("OPEN_FILE_CONTENT", fileContent, this);
                    params.putString("fileType", type);
                } else if (isValidUrlIntent(intent)) {
                    // Link verify site association is being handled by the intent
                    params.putString("linkVerifySiteAssociations", intent.getDataString());
                } else {
                    final Bundle extras = intent.getExtras();
                    // Unlike getLaunchOptions, title and body are always put, as null when absent,
                    // and the check below relies on that for title.
                    if(extras != null) {
                        params.putString("title", extras.getString("title"));
                        params.putString("body", extras.getString("body"));
                        if (extras.getString("route") != null) {
                            params.putString("route", extras.getString("route"));
                        }
                        if (extras.getString("params") != null) {
                            params.putString("params", extras.getString("params").replaceAll("'", "\""));
                        }
                    }
                }

                // Only these three keys trigger the event, title only when it has a value. Route or
                // params on their own are not sent.
                if (
                    params.hasKey("linkVerifySiteAssociations") ||
                    params.getString("title") != null ||
                    params.hasKey("fileType")
                ) {
                    // With no context yet, the listener emits the same params once it receives a
                    // context and then passes itself to removeReactInstanceEventListener.
                    if (reactContext != null) {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("onIncomingDataInNewIntent", params);
                    } else {
                        mReactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                            @Override
                            public void onReactContextInitialized(ReactContext reactContext) {
                                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onIncomingDataInNewIntent", params);
                                mReactInstanceManager.removeReactInstanceEventListener(this);
                            }
                        });
                    }
                }

                // Altera a "action" do intent
                Intent cleanIntent = new Intent();
                // With a bare do_nothing action, a later getIntent() matches no branch: it is not
                // a file action and has no data and no extras.
                cleanIntent.setAction("do_nothing");
                setIntent(cleanIntent);
            }
        } catch (Exception e) {
            // Any failure is only printed, which also skips replacing the intent.
            e.printStackTrace();
        }
    }
}
