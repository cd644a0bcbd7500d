/*
 * Brings a requested cache up to date: it skips the cache when the stored version is already
 * current, and otherwise creates the directory, fetches the cache and marks its slot as loaded.
 */
package net.zenverix.client.cache;

import java.io.File;

import net.zenverix.client.CacheRequest;
import net.zenverix.client.Client;

public class CacheLoader {

	public static void loadCache(Client clientInstance, CacheRequest request) {
		if (CacheUpdater.readVersion(request) >= request.getVersion()) {
			return;
		}

		File directory = new File(request.getDirectory());

		if (!directory.exists()) {
			directory.mkdir();
		}

		CacheUpdater.fetchCache(clientInstance, request);

		// the last character of the directory name is the cache index
		int fileIndex = Integer.parseInt(request.getDirectory().substring(request.getDirectory().length() - 1));
		// Only a final digit from 0 to 4 marks a slot. A directory ending in 7 is still fetched
		// but marks nothing, and a final character that is not a digit makes parseInt throw
		// NumberFormatException.
		if (fileIndex >= 0 && fileIndex <= 4) {
			clientInstance.setCacheLoaded(fileIndex, true);
		}
	}
}
