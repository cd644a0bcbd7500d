/*
 * Holds build constants and global flags for the client; fields marked final are fixed at compile
 * time, while forceUpdate, debugMode, enabled and loadState are static and can be changed at run
 * time.
 */
package net.zenverix.client.config;

public class Config {
	public static final int buildNumber = 18;
	public static final long buildTimestamp = 1079928196L;
	public static final String appName = "Emberfall";
	public static final String baseUrl = "http://game-server.example/";
	public static final String randomDataFileName = "generated_random.dat";
	public static final int port = 223;
	public static boolean forceUpdate = false;
	public static boolean debugMode = false;
	public static final boolean verboseLogging = false;
	public static final boolean testMode = false;
	public static boolean enabled = true;
	public static LoadState loadState = LoadState.DEFAULT;
}
