/*
 * Whether a limited set or all icons are shown; Client starts with LIMITED_ICONS.
 */
package net.zenverix.client;

public enum RenderMode {
	LIMITED_ICONS, ALL_ICONS
}
