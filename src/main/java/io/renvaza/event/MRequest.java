/*
 * Mutable base class for request events that holds request and user IDs. The copy constructor
 * takes both IDs from any Request along with the superclass state, and the setters can change them
 * afterwards.
 */
package io.renvaza.event;

public abstract class MRequest extends MEvent implements Request {

    private long requestId;
    private long userId;

    protected MRequest() {}

    protected MRequest(Request e) {
        super(e);
        requestId = e.getRequestId();
        userId = e.getUserId();
    }

    @Override
    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
