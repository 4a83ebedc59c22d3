/*
 * Keeps a command result's ID and status in settable fields. Its message has no setter, so only
 * the copy constructor fills it. toQEvent wraps the result as a QCommandResult.
 */
package io.renvaza.event;

/**
 * Mutable command result; the copy constructor takes the command ID, status and message from any
 * CommandResult.
 */
public class MCommandResult extends MEvent implements CommandResult {

    private long commandId;
    private int status;
    private String message;

    public MCommandResult() {}

    /**
     * super(e) copies the version and time as well.
     */
    public MCommandResult(CommandResult e) {
        super(e);
        commandId = e.getCommandId();
        status = e.getStatus();
        message = e.getMessage();
    }

    @Override
    public long getCommandId() {
        return commandId;
    }

    public void setCommandId(long commandId) {
        this.commandId = commandId;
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
    public QCommandResult toQEvent() {
        return new QCommandResult(this);
    }
}
