/*
 * Works out the one folder that caches and images live in, and prints error messages to standard
 * error. The system property client.cache.dir wins when it is set.
 */
package net.zenverix.client;

import java.io.File;

import net.zenverix.client.config.Config;

/**
 * The one cache folder: the system property client.cache.dir, or a folder under the user's home.
 */
public final class CacheDirectory {

	public static File getCacheDirectory() {
		// Without the property, the folder is a dot folder named after Config.appName in lower
		// case. For example, a home of /home/u and an app name "Game" give /home/u/.game.
		return new File(System.getProperty("client.cache.dir",
				System.getProperty("user.home") + File.separator + "." + Config.appName.toLowerCase()));
	}

	public static void reportError(String message) {
		System.err.println(message);
	}
}
