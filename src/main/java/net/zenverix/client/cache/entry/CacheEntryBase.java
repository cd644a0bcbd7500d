/*
 * Base type with a package-private constructor and a notifyChange hook that does nothing here.
 */
package net.zenverix.client.cache.entry;

public class CacheEntryBase {

    CacheEntryBase() {
    }

    public void notifyChange(int scale) {

    }

}
