package org.telratro.sdk.api;

public class CustomEvent extends Event {
    public CustomEvent() {
        super(Type.CUSTOM_EVENT);
    }

    public CustomEvent(String... customStrings) {
        this();
        // Fields are numbered from 1, so ("a", "b") fill fields 1 and 2.
        int position = 1;
        for (String customString : customStrings) {
            try {
                setCustomField(position, customString);
            } catch (Exception ignored) {
                // a value that fails to set does not use up a field position
                continue;
            }
            position++;
        }
    }
}
