/*
 * Marker for result events; adds no members beyond Event and UserSpecified.
 */
package io.renvaza.event;

public interface Result extends Event, UserSpecified {

}
