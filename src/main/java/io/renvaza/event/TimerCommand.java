/*
 * Command subtype that adds no members of its own.
 */
package io.renvaza.event;

public interface TimerCommand extends Command {
}
