/*
 * A node of a circular doubly linked list with a sentinel, carrying the long key that
 * NodeHashTable matches on.
 */
package net.zenverix.client.util.linked;

public class KeyedLinkNode {

    public KeyedLinkNode previous;
    public KeyedLinkNode next;
    long key;

    /**
     * A null previous link means the node is in no list, so a second call does nothing.
     */
    public final void unlink() {
        if (previous != null) {
            previous.next = next;
            next.previous = previous;
            previous = null;
            next = null;
        }

    }
}
