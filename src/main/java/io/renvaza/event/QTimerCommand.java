/*
 * Timer command carrying only the shared command fields; its type id TIMER is the key under which
 * both QCommandFactory and QEventFactory register its buffer constructor.
 */
package io.renvaza.event;

public class QTimerCommand extends QCommand<TimerCommand> implements TimerCommand {
    public QTimerCommand(TimerCommand command) {
        super(command);
    }

    public QTimerCommand(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    @Override
    public Integer getType() {
        return EventType.TIMER;
    }

    @Override
    public MTimerCommand toMEvent() {
        return new MTimerCommand(this);
    }
}
