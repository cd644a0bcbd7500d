package net.zenverix.client.util.linked;

public final class NodeList {

    public final KeyedLinkNode sentinel;
    private KeyedLinkNode cursor;

    public void pushFront(KeyedLinkNode nodeToInsertAsfirst) {


        if (nodeToInsertAsfirst.previous != null) {
            nodeToInsertAsfirst.unlink();
        }
        nodeToInsertAsfirst.previous = sentinel;
        nodeToInsertAsfirst.next = sentinel.next;
        nodeToInsertAsfirst.previous.next = nodeToInsertAsfirst;
        nodeToInsertAsfirst.next.previous = nodeToInsertAsfirst;
    }

    public KeyedLinkNode nextNode() {
        // starts iterating from the head of the list
        KeyedLinkNode nextNode;
        if ((nextNode = sentinel.next) == sentinel) {
            cursor = null;
            return null;
        } else {
            cursor = nextNode.next;
            return nextNode;

        }
    }

    public KeyedLinkNode popHead() {
        KeyedLinkNode nextNode;
        if ((nextNode = sentinel.next) == sentinel) {
            return null;
        } else {

            nextNode.unlink();
            return (nextNode);

        }

    }

    public NodeList() {

        sentinel = new KeyedLinkNode();
        sentinel.next = sentinel;
        sentinel.previous = sentinel;
    }

    public final void insertAfter(KeyedLinkNode nodeToInsert, KeyedLinkNode insertAfterThisNode) {
        if (nodeToInsert.next != null) {
            nodeToInsert.unlink();
        }
        nodeToInsert.previous = insertAfterThisNode;

        nodeToInsert.next = insertAfterThisNode.next;
        nodeToInsert.next.previous = nodeToInsert;
        nodeToInsert.previous.next = nodeToInsert;

    }

    public KeyedLinkNode previousNode() {
        // starts iterating from the tail of the list, in reverse order
        KeyedLinkNode previousNode;
        if ((previousNode = sentinel.previous) == sentinel) {
            cursor = null;
            return null;
        } else {
            cursor = previousNode.previous;
            return (previousNode);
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

    public KeyedLinkNode cursorPrevious() {
        KeyedLinkNode previousNode;
        if ((previousNode = cursor) == sentinel) {
            cursor = null;
            return null;

        } else if (previousNode == null) {
            return (cursor);
        } else {
            cursor = previousNode.previous;
            return (previousNode);
        }

    }

    public void clear() {
        if (sentinel.next == sentinel) {
            return;
        }
        KeyedLinkNode currentNode;

        while ((currentNode = sentinel.next) != sentinel) {
            currentNode.unlink();
        }

    }

    public KeyedLinkNode cursorNext() {
        KeyedLinkNode previousNode;
        if ((previousNode = cursor) == sentinel) {
            cursor = null;
            return null;
        } else {
            cursor = previousNode.next;
            return previousNode;
        }
    }

}
