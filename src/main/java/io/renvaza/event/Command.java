package io.renvaza.event;

/**
 * An event that also carries a command ID, which a CommandResult reports back.
 */
public interface Command extends Event {

    /**
     * Returns the command ID.
     * @return
     */
    long getCommandId();

}
