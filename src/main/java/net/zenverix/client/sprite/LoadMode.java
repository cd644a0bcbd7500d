/*
 * Defines two load modes, ARCHIVE and DIRECTORY, with no behaviour attached.
 */
package net.zenverix.client.sprite;

public enum LoadMode {
	ARCHIVE, DIRECTORY
}
