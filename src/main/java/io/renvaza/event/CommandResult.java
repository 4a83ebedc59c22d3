package io.renvaza.event;

/**
 * Outcome of a command, keyed by its command ID, with a status code and a message.
 */
public interface CommandResult extends Event {

    /**
     * Returns the command ID.
     * @return
     */
    long getCommandId();

    /**
     * Return the command status code.
     * @return
     */
    int getStatus();

    /**
     * Return the command status description.
     * @return
     */
    String getMessage();

}
