/*
 * Sends a custom event built from level, null and 3 and expects exactly one log line under the
 * Service tag, reading CUSTOM_EVENT {1=level, 2=3}, so the null is left out.
 */
package org.telratro.sdk;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.telratro.sdk.api.CustomEvent;

@RunWith(RobolectricTestRunner.class)
public class WazzAnalyticsTest {

    @Test
    public void sendEventRecordsTheEventWithItsFieldsByPosition() {
        WazzAnalytics.getInstance().sendEvent(new CustomEvent("level", null, "3"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Service");
        assertEquals(1, logs.size());
        assertEquals("CUSTOM_EVENT {1=level, 2=3}", logs.get(0).msg);
    }
}
