package net.zenverix.client;

/**
 * An interface's resources: cache holds them by interface id, table by the id of the value they show.
 */
public class Resources {

	public static Resources[] cache;

	public static Resources[] table;

	public String text;
}
