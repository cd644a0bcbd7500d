/*
 * Carries the text of one interface; Client creates one instance per interface id.
 */
package net.zenverix.client;

/**
 * An interface's resources. cache and table are one table by interface id, which the client
 * creates; an interface's text is empty until something sets it.
 */
public class Resources {

	public static Resources[] cache;

	public static Resources[] table;

	public String text = "";
}
