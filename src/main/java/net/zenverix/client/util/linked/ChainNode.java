/*
 * Adds a second pair of links to KeyedLinkNode, so one object can belong to a NodeChain while also
 * being linked through its inherited links.
 */
package net.zenverix.client.util.linked;

public class ChainNode extends KeyedLinkNode {

    ChainNode nextLinked;
    ChainNode previousLinked;

    /**
     * A node whose previous link is null is treated as unlinked and left alone. A linked node is
     * expected to have a non-null next link.
     */
    public final void unlinkChain() {

        if (previousLinked != null) {
            previousLinked.nextLinked = nextLinked;
            nextLinked.previousLinked = previousLinked;
            nextLinked = null;
            previousLinked = null;
        }
    }
}
