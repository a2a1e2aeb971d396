/*
 * Stand-in for the analytics SDK that MainActivity holds (a service that is
 * not rebuilt here): it records and logs each event with its parameters.
 */
package sdk;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsHolder {
    public final Recorder analytics = new Recorder();

    public static final class Recorder {
        /** Each event as "name {key=value, ...}", oldest first. */
        public final List<String> events = new ArrayList<>();

        public void logEvent(String name, Bundle params) {
            StringBuilder event = new StringBuilder(name).append(" {");
            for (String key : params.keySet()) {
                if (event.charAt(event.length() - 1) != '{') event.append(", ");
                event.append(key).append('=').append(params.get(key));
            }
            events.add(event.append('}').toString());
            Log.i("Analytics", "event " + events.get(events.size() - 1));
        }
    }
}
