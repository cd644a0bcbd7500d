/*
 * Bounded cache of ChainNode entries keyed by long. Entries go into a hash table for lookup and
 * into a queue that orders them for eviction. freeSlots counts the room left. While it is above
 * zero, put only uses up a slot. At zero, put first removes the entry at the queue's head.
 * getEntry appends each hit to the back of the queue again, so recently read entries are evicted
 * last. drain empties the queue and restores the full capacity.
 */
package net.zenverix.client;

import net.zenverix.client.text.LogMessages;
import net.zenverix.client.sprite.DebugKeys;
import net.zenverix.client.util.linked.ChainNode;
import net.zenverix.client.util.linked.NodeChain;
import net.zenverix.client.util.linked.NodeHashTable;

@SuppressWarnings("all")
public final class EntryCache {

    private final NodeHashTable lookup;

    private final NodeChain queue;

    private final ChainNode sentinel;

    private final int capacity;

    private int freeSlots;

    public EntryCache(int capacity) {
        this.sentinel = new ChainNode();
        this.queue = new NodeChain();
        this.capacity = capacity;
        this.freeSlots = capacity;
        this.lookup = new NodeHashTable();
    }

    public ChainNode getEntry(long key) {
        ChainNode entry = (ChainNode) lookup.get(key);
        if (entry != null)
            queue.addLast(entry);
        return entry;
    }

    void drain() {
        ChainNode entry;
        // removeFirst returns null once the queue is empty, which ends the loop. Each removed
        // entry has both unlink calls applied.
        while ((entry = queue.removeFirst()) != null) {
            entry.unlink();
            entry.unlinkChain();
        }
        freeSlots = capacity;
    }

    public void put(ChainNode entry, long key) {
        try {
            // With capacity zero the queue is empty, so removeFirst yields null and the failure
            // goes to the catch below.
            if (freeSlots == 0) {
                ChainNode head = queue.removeFirst();
                head.unlink();
                head.unlinkChain();
                // If the removed head is the sentinel node, one more entry is evicted so that a
                // real slot is freed.
                if (head == sentinel) {
                    ChainNode next = queue.removeFirst();
                    next.unlink();
                    next.unlinkChain();
                }
            } else {
                freeSlots--;
            }
            lookup.put(entry, key);
            queue.addLast(entry);
        } catch (RuntimeException re) {
            // Logs the entry, the key and the exception text, then throws a new exception without
            // a message.
            CacheDirectory.reportError(new StringBuilder().append(DebugKeys.decode("")).append(entry).append(LogMessages.decode("")).append(key).append(DebugKeys.decode("")).append(2).append(LogMessages.decode("")).append(re.toString()).toString());
            throw new RuntimeException();
        }
    }
}
