/*
 * Checks NodeList, a list walked both ways through a cursor it keeps, and NodeChain, a queue in
 * which adding a node that is already queued moves it to the end.
 */
package net.zenverix.client.util.linked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LinkedNodesTest {

	/**
	 * first resets the list's cursor and cursorNext moves it on, giving null past the last node.
	 */
	private static List<KeyedLinkNode> forward(NodeList list) {
		List<KeyedLinkNode> nodes = new ArrayList<>();
		for (KeyedLinkNode node = list.first(); node != null; node = list.cursorNext()) {
			nodes.add(node);
		}
		return nodes;
	}

	@Test
	void nodeListKeepsOrderBothWaysAsNodesMove() {
		NodeList list = new NodeList();
		KeyedLinkNode a = new KeyedLinkNode(), b = new KeyedLinkNode(), c = new KeyedLinkNode(), d = new KeyedLinkNode();
		list.pushBack(a);
		list.pushBack(b);
		list.pushFront(c);
		list.insertAfter(d, a);
		assertEquals(List.of(c, a, d, b), forward(list));
		assertSame(b, list.last());
		// last puts the cursor on b, and cursorPrevious then steps back toward the head, giving
		// null past it.
		assertSame(d, list.cursorPrevious());
		assertSame(a, list.cursorPrevious());
		assertSame(c, list.cursorPrevious());
		assertNull(list.cursorPrevious());

		assertSame(c, list.popHead());
		list.pushBack(a); // moves a to the back
		assertEquals(List.of(d, b, a), forward(list));
		list.clear();
		assertNull(list.first());
		// popHead on an empty list gives null rather than throwing.
		assertNull(list.popHead());
		list.pushFront(b);
		assertEquals(List.of(b), forward(list));
	}

	@Test
	void nodeChainQueuesAndMovesRequeuedNodesToTheEnd() {
		NodeChain chain = new NodeChain();
		ChainNode a = new ChainNode(), b = new ChainNode(), c = new ChainNode();
		chain.addLast(a);
		chain.addLast(b);
		chain.addLast(c);
		// a is already queued, so it moves behind c and the size stays 3.
		chain.addLast(a);
		assertEquals(3, chain.size());
		assertSame(b, chain.beginIteration());
		assertSame(c, chain.nextNode());
		assertSame(a, chain.nextNode());
		assertNull(chain.nextNode());
		assertSame(b, chain.removeFirst());
		assertEquals(2, chain.size());
		chain.removeFirst();
		chain.removeFirst();
		// removeFirst and beginIteration give null once the chain is empty.
		assertNull(chain.removeFirst());
		assertNull(chain.beginIteration());
	}
}
