package net.zenverix.client;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import net.zenverix.client.util.linked.ChainNode;

/**
 * Checks EntryCache's least-recently-used eviction at capacity 2: keys that share a hash bucket
 * stay distinct, and reading an entry makes it the most recent.
 */
class EntryCacheTest {

	@Test
	void fullCacheDropsTheLeastRecentlyUsedEntry() {
		// Capacity 2, so a third distinct key forces an eviction.
		EntryCache cache = new EntryCache(2);
		ChainNode a = new ChainNode(), b = new ChainNode(), c = new ChainNode(), d = new ChainNode();
		cache.put(a, 1);
		cache.put(b, 1025); // the same hash bucket as 1
		assertSame(b, cache.getEntry(1025));
		assertSame(a, cache.getEntry(1)); // now b is the oldest
		// The third put evicts b, which was the least recently read after a was looked up again.
		cache.put(c, 3);
		assertNull(cache.getEntry(1025));
		assertSame(a, cache.getEntry(1));
		assertSame(c, cache.getEntry(3)); // now a is the oldest
		// The fourth put evicts a, because c was read more recently.
		cache.put(d, 4);
		assertNull(cache.getEntry(1));
		assertSame(c, cache.getEntry(3));
		assertSame(d, cache.getEntry(4));
		// Key 2 was never put, so it misses as well.
		assertNull(cache.getEntry(2));
	}
}
