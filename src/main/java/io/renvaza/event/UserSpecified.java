package io.renvaza.event;

/**
 * Indicates the {@link Command} or {@link Event} is directly triggered by a user account.
 */
public interface UserSpecified {
	/**
	 * The id of the account that directly triggered this command or event.
	 */
	long getUserId();
}
