/*
 * Mutable base class for command events that copies the command ID from another Command, in
 * addition to what the superclass copy constructor copies.
 */
package io.renvaza.event;

public abstract class MCommand extends MEvent implements Command {

    private long commandId;

    protected MCommand() {}

    protected MCommand(Command e) {
        super(e);
        commandId = e.getCommandId();
    }

    @Override
    public long getCommandId() {
        return commandId;
    }

    public void setCommandId(long commandId) {
        this.commandId = commandId;
    }
}
