/* Stand-in for androidx.work's Data: the worker's input. */
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data {
    private final Map<String, Object> values;

    private Data(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public static final class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        /**
         * androidx.work's build rejects data over its size limit; this one accepts any size.
         */
        public Data build() {
            return new Data(new HashMap<>(values));
        }
    }
}
