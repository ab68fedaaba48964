/*
 * Declares a single callback, updateMessages, with no arguments and no return value.
 */
package com.norralix.eventsbox.interfaces;

public interface UpdateMessages {
    void updateMessages();
}
