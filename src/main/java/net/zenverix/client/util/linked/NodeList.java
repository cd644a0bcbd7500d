/*
 * A circular doubly linked list of KeyedLinkNodes around a public sentinel, empty when the
 * sentinel links to itself. Nodes can be added at either end or after a given node, and adding a
 * node that is already in a list moves it. One shared cursor supports a forward walk (first, then
 * cursorNext) or a backward walk (last, then cursorPrevious).
 */
package net.zenverix.client.util.linked;

public final class NodeList {

    public final KeyedLinkNode sentinel;
    private KeyedLinkNode cursor;

    /**
     * The node is first unlinked from any current list, so it ends up only at the head.
     */
    public void pushFront(KeyedLinkNode nodeToInsertAsfirst) {


        if (nodeToInsertAsfirst.previous != null) {
            nodeToInsertAsfirst.unlink();
        }
        nodeToInsertAsfirst.previous = sentinel;
        nodeToInsertAsfirst.next = sentinel.next;
        nodeToInsertAsfirst.previous.next = nodeToInsertAsfirst;
        nodeToInsertAsfirst.next.previous = nodeToInsertAsfirst;
    }

    public KeyedLinkNode first() {
        // starts iterating from the head of the list
        KeyedLinkNode head;
        if ((head = sentinel.next) == sentinel) {
            cursor = null;
            return null;
        } else {
            cursor = head.next;
            return head;

        }
    }

    /**
     * Detaches and returns the head, or null when the list is empty. Used with pushBack, this
     * makes the list a FIFO queue.
     */
    public KeyedLinkNode popHead() {
        KeyedLinkNode head;
        if ((head = sentinel.next) == sentinel) {
            return null;
        } else {

            head.unlink();
            return (head);

        }

    }

    public NodeList() {

        sentinel = new KeyedLinkNode();
        sentinel.next = sentinel;
        sentinel.previous = sentinel;
    }

    /**
     * Tests next rather than previous to see whether the node is linked; unlink clears both
     * together.
     */
    public final void insertAfter(KeyedLinkNode nodeToInsert, KeyedLinkNode insertAfterThisNode) {
        if (nodeToInsert.next != null) {
            nodeToInsert.unlink();
        }
        nodeToInsert.previous = insertAfterThisNode;

        nodeToInsert.next = insertAfterThisNode.next;
        nodeToInsert.next.previous = nodeToInsert;
        nodeToInsert.previous.next = nodeToInsert;

    }

    /**
     * Leaves the cursor on the node before the tail, so cursorPrevious then yields the rest in
     * reverse.
     */
    public KeyedLinkNode last() {
        // starts iterating from the tail of the list, in reverse order
        KeyedLinkNode tail;
        if ((tail = sentinel.previous) == sentinel) {
            cursor = null;
            return null;
        } else {
            cursor = tail.previous;
            return (tail);
        }

    }

    public void pushBack(KeyedLinkNode aNode) {

        if (aNode.previous != null) {
            aNode.unlink();
        }
        aNode.previous = sentinel.previous;
        aNode.next = sentinel;
        aNode.previous.next = aNode;
        aNode.next.previous = aNode;
    }

    /**
     * A null cursor, as after a walk ends or before any first or last call, returns null.
     */
    public KeyedLinkNode cursorPrevious() {
        KeyedLinkNode node;
        if ((node = cursor) == sentinel) {
            cursor = null;
            return null;

        } else if (node == null) {
            return (cursor);
        } else {
            cursor = node.previous;
            return (node);
        }

    }

    /**
     * Unlinks nodes one at a time, so every removed node is left with null links and can be
     * re-added elsewhere.
     */
    public void clear() {
        if (sentinel.next == sentinel) {
            return;
        }
        KeyedLinkNode currentNode;

        while ((currentNode = sentinel.next) != sentinel) {
            currentNode.unlink();
        }

    }

    /**
     * Must follow a first call that returned a node. The walk ends with null when the cursor
     * reaches the sentinel.
     */
    public KeyedLinkNode cursorNext() {
        KeyedLinkNode node;
        if ((node = cursor) == sentinel) {
            cursor = null;
            return null;
        } else {
            cursor = node.next;
            return node;
        }
    }

}
