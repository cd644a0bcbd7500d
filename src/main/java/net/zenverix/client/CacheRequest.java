/*
 * Names the five caches, each with a fixed index and version. The index gives both the cache's
 * folder under CacheDirectory and the name of its zip on the web server.
 */
package net.zenverix.client;

import java.io.File;

import net.zenverix.client.config.Config;

/**
 * The client's caches: each is a zip on the game's web server, unpacked into a folder of the cache
 * folder whose name ends in the cache's index. The web server is Config.baseUrl unless the system
 * property client.web.url names another.
 */
public enum CacheRequest {
	CACHE_0(0, 1), CACHE_1(1, 1), CACHE_2(2, 1), CACHE_3(3, 1), CACHE_4(4, 1);

	private final int index;

	private final int version;

	CacheRequest(int index, int version) {
		this.index = index;
		this.version = version;
	}

	public String getDirectory() {
		// CACHE_3 gives the cache folder plus a separator plus cache3.
		return CacheDirectory.getCacheDirectory() + File.separator + "cache" + index;
	}

	public int getVersion() {
		return version;
	}

	public String getUrl() {
		// No slash is added before the name, so the base must end with one. With CACHE_3, the name
		// appended is cache3.zip.
		return System.getProperty("client.web.url", Config.baseUrl) + "cache" + index + ".zip";
	}
}
