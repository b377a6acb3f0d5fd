/*
 * An analytics event of one type that holds custom string fields keyed by position. The TreeMap
 * keeps them in ascending order for toString.
 */
package org.telratro.sdk.api;

import java.util.Map;
import java.util.TreeMap;

public class Event {

    public enum Type {
        CUSTOM_EVENT
    }

    private Type type;
    private Map<Integer, String> customFields = new TreeMap<Integer, String>();

    public Event(Type type) {
        this.type = type;
    }

    public void setCustomField(int position, String value) {
        // Null values are rejected, and a repeated position replaces the earlier value.
        if (value == null) {
            throw new IllegalArgumentException("custom field " + position + " can't be null");
        }
        customFields.put(position, value);
    }

    @Override
    public String toString() {
        return type + " " + customFields;
    }
}
