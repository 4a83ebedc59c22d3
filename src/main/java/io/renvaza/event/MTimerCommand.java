/*
 * Mutable timer command whose toQEvent wraps this instance in a QTimerCommand.
 */
package io.renvaza.event;

public class MTimerCommand extends MCommand implements TimerCommand {

    public MTimerCommand() {}

    public MTimerCommand(TimerCommand e) {
        super(e);
    }

    @Override
    public QTimerCommand toQEvent() {
        return new QTimerCommand(this);
    }
}
