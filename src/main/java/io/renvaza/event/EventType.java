/*
 * Negative type codes for timer, request-result and command-result events.
 */
package io.renvaza.event;

public class EventType {

    public static final int TIMER = -1;
    public static final int REQUEST_RESULT = -2;
    public static final int COMMAND_RESULT = -3;

}
