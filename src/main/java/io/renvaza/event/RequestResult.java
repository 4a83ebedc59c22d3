/*
 * Result for a request: request id, status code and message text.
 */
package io.renvaza.event;

public interface RequestResult extends Result {
    long getRequestId();
    int getStatus();
    String getMessage();
}
