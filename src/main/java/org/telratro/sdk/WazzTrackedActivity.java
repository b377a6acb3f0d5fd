/*
 * Lets an activity supply the name it is tracked under.
 */
package org.telratro.sdk;

public interface WazzTrackedActivity {
    String getActivityName();
}
