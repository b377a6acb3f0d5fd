/*
 * A single shared Service collects events in an in-memory list and logs each one under the tag
 * Service. The private constructor leaves getInstance as the only way in.
 */
package org.telratro.sdk.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Service {
    private static String TAG = "Service";
    private static Service ourInstance = new Service();

    public static Service getInstance() {
        return ourInstance;
    }

    private List<Event> events = new ArrayList<Event>();

    private Service() {
    }

    public void addEvent(Event event) {
        events.add(event);
        Log.d(TAG, event.toString());
    }
}
