/*
 * A circular doubly linked list of ChainNodes around a sentinel that points to itself when the
 * list is empty. It uses the nextLinked and previousLinked links, so its nodes can stay in a
 * KeyedLinkNode-based list as well. beginIteration and nextNode share one cursor, which allows a
 * single forward walk at a time.
 */
package net.zenverix.client.util.linked;

public final class NodeChain {

    private final ChainNode sentinel;
    private ChainNode cursor;

    /**
     * Call after beginIteration. Returns the node under the cursor and advances, giving null once
     * the walk wraps to the sentinel.
     */
    public ChainNode nextNode() {
        ChainNode node;
        if ((node = cursor) == sentinel) {
            cursor = null;
            return (null);
        } else {
            cursor = node.nextLinked;
            return node;

        }
    }

    /**
     * Returns the oldest node added by addLast, already detached, or null when the chain is empty.
     */
    public ChainNode removeFirst() {
        ChainNode first;
        if ((first = sentinel.nextLinked) == sentinel) {
            return null;

        } else {
            first.unlinkChain();
            return first;
        }
    }

    public NodeChain() {
        sentinel = new ChainNode();
        sentinel.previousLinked = sentinel.nextLinked = sentinel;
    }

    /**
     * A node already in a chain is moved to the tail, not added twice.
     */
    public void addLast(ChainNode node) {
        if (node.previousLinked != null) {
            node.unlinkChain();
        }

        node.previousLinked = sentinel.previousLinked;
        node.nextLinked = sentinel;
        node.previousLinked.nextLinked = node;
        node.nextLinked.previousLinked = node;
    }

    /**
     * Counts by walking from the first node until the walk comes back to the sentinel, so an empty
     * chain gives 0.
     */
    public int size() {
        int count = 0;
        ChainNode currentNode = sentinel.nextLinked;

        for (ChainNode previousNode = currentNode; sentinel != previousNode; previousNode = currentNode) {

            count++;
            currentNode = currentNode.nextLinked;
        }
        return count;

    }

    /**
     * Returns the first node and leaves the cursor on the second, so nextNode then yields the
     * rest.
     */
    public ChainNode beginIteration() {

        ChainNode first;
        if ((first = sentinel.nextLinked) == sentinel) {
            cursor = null;
            return null;

        } else {
            cursor = first.nextLinked;
            return first;

        }
    }

}
