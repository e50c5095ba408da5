/* Stand-in for the Matomo Android SDK's TrackHelper: builds event and screen hits. */
package org.matomo.sdk.extra;

import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;

public class TrackHelper {
    private final TrackMe baseTrackMe;

    private TrackHelper(TrackMe baseTrackMe) {
        this.baseTrackMe = baseTrackMe;
    }

    public static TrackHelper track(TrackMe base) {
        return new TrackHelper(base);
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(new TrackMe(baseTrackMe).set("e_c", category).set("e_a", action));
    }

    public Screen screen(String path) {
        return new Screen(new TrackMe(baseTrackMe).set("url", path));
    }

    public static class EventBuilder {
        private final TrackMe trackMe;

        EventBuilder(TrackMe trackMe) {
            this.trackMe = trackMe;
        }

        public EventBuilder name(String name) {
            trackMe.set("e_n", name);
            return this;
        }

        public EventBuilder value(Float value) {
            trackMe.set("e_v", value == null ? null : String.valueOf(value));
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track(trackMe);
        }
    }

    public static class Screen {
        private final TrackMe trackMe;
        private final CustomVariables variables = new CustomVariables();

        Screen(TrackMe trackMe) {
            this.trackMe = trackMe;
        }

        public Screen title(String title) {
            trackMe.set("action_name", title);
            return this;
        }

        public Screen variable(int index, String name, String value) {
            variables.put(index, name, value);
            return this;
        }

        /**
         * A screen with a null path is still tracked here; the Matomo SDK builds no hit without a
         * path and tracks nothing.
         */
        public void with(Tracker tracker) {
            if (!"{}".equals(variables.toString())) {
                trackMe.set("cvar", variables.toString());
            }
            tracker.track(trackMe);
        }
    }
}
