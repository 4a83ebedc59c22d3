/*
 * Carries the row count and largest id from one query; maxId means nothing when count is zero.
 */
package io.renvaza.event;

class MaxIdResult{
	int count;
	long maxId;
}
