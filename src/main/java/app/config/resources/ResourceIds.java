package app.config.resources;

public final class ResourceIds {
    public static final int resId;

    public ResourceIds() {
    }

    static {
        resId = 2131689477;
    }
}
