/*
 * Event tied to a user and carrying a request id.
 */
package io.renvaza.event;

public interface Request extends Event, UserSpecified {
    long getRequestId();
}
