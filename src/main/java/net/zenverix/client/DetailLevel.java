/*
 * The detail levels that Settings can report as enabled, one of them being SCALED.
 */
package net.zenverix.client;

public enum DetailLevel {
	SCALED
}
