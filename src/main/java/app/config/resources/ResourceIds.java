/*
 * Exposes the resource id of the remote config defaults XML as a static constant.
 */
package app.config.resources;

import br.com.bb.android.carteirabb.R;

public final class ResourceIds {
    public static final int resId;

    public ResourceIds() {
    }

    static {
        resId = R.xml.remote_config_defaults;
    }
}
