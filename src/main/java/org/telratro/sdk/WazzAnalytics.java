/*
 * Eagerly created singleton that passes each sent event unchanged to the shared Service instance.
 */
package org.telratro.sdk;

import org.telratro.sdk.api.Event;
import org.telratro.sdk.api.Service;

public class WazzAnalytics {
    private static WazzAnalytics ourInstance = new WazzAnalytics();

    public static WazzAnalytics getInstance() {
        return ourInstance;
    }

    /**
     * Private, so getInstance is the only access.
     */
    private WazzAnalytics() {
    }

    public void sendEvent(Event event) {
        Service.getInstance().addEvent(event);
    }
}
