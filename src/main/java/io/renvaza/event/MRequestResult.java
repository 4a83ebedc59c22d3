/*
 * Keeps a request result's user ID, request ID and status in settable fields. The message has no
 * setter, so only the copy constructor fills it. toQEvent wraps the result as a QRequestResult.
 */
package io.renvaza.event;

/**
 * Mutable request result; the copy constructor takes the user ID, request ID, status and message
 * from any RequestResult.
 */
public class MRequestResult extends MEvent implements RequestResult {

    private long userId;
    private long requestId;
    private int status;
    private String message;

    public MRequestResult() {}

    /**
     * super(e) also takes the version and time, so a copy keeps the source's time instead of the
     * unset -1.
     */
    public MRequestResult(RequestResult e) {
        super(e);
        userId = e.getUserId();
        requestId = e.getRequestId();
        status = e.getStatus();
        message = e.getMessage();
    }

    @Override
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public QRequestResult toQEvent() {
        return new QRequestResult(this);
    }
}
