/*
 * Holds a cached payload with its size and version. As a ChainNode it carries two sets of links,
 * so it can sit in a NodeChain and in a KeyedLinkNode list or NodeHashTable at the same time.
 */
package net.zenverix.client.cache.entry;

import net.zenverix.client.util.linked.ChainNode;

public final class CacheEntry extends ChainNode {

    private int version;
    boolean active = true;
    private int size;
    private byte[] payload;
    int index;

    public int getSize() {
        return size;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setSize(int size) {
        this.size = size;

    }
}
