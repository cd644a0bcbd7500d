package net.zenverix.client.cache;

import java.io.File;

import net.zenverix.client.CacheRequest;
import net.zenverix.client.Client;

public class CacheLoader {

	public static void loadCache(Client clientInstance, CacheRequest file) {
		if (CacheUpdater.readVersion(file) >= file.getVersion()) {
			return;
		}

		File f = new File(file.getDirectory());

		if (!f.exists()) {
			f.mkdir();
		}

		CacheUpdater.fetchCache(clientInstance, file);

		// the last character of the directory name is the cache index
		int fileIndex = Integer.parseInt(file.getDirectory().substring(file.getDirectory().length() - 1));
		if (fileIndex >= 0 && fileIndex <= 4) {
			clientInstance.setCacheLoaded(fileIndex, true);
		}
	}
}
