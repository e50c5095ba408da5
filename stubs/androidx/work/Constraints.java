/* Stand-in for androidx.work's Constraints. This JVM is always connected and never low on battery. */
package androidx.work;

public final class Constraints {
    public static final class Builder {
        public Builder setRequiredNetworkType(NetworkType networkType) {
            return this;
        }

        public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
            return this;
        }

        public Constraints build() {
            return new Constraints();
        }
    }
}
