/*
 * A hash table of KeyedLinkNodes keyed by long, with 1024 buckets that are each a circular list
 * around their own sentinel. put moves a node into the bucket picked by the low bits of its key,
 * and get scans that bucket from its head. A static helper also rewrites strings by XOR with two
 * fixed keys.
 */
package net.zenverix.client.util.linked;

import app.notify.Theme;
import net.zenverix.client.CacheDirectory;
import net.zenverix.client.popup.ColorScheme;

public final class NodeHashTable {

    private final KeyedLinkNode[] buckets;
    private final int bucketCount;

    /**
     * New nodes go to the bucket's tail. An older node with the same key stays in place, and
     * because get scans from the head it is still the one found.
     */
    public void put(KeyedLinkNode node, long key) {

        try {
            if (node.previous != null) {
                node.unlink();
            }

            // bucketCount is a power of two, so masking with 1023 keeps the low 10 bits: keys 5
            // and 1029 both land in bucket 5.
            KeyedLinkNode sentinel = buckets[(int) (key & (bucketCount - 1))];

            node.previous = sentinel.previous;
            node.next = sentinel;
            node.previous.next = node;
            node.next.previous = node;
            node.key = key;
        } catch (RuntimeException runtimeexception) {
            // On any runtime failure, the node, key and cause are passed to reportError, and a
            // bare RuntimeException is thrown.
            CacheDirectory.reportError(ColorScheme.unscramble("") + node + Theme.decodeString("") + key + ColorScheme.unscramble("") + 7 + Theme.decodeString("") + runtimeexception.toString());
            throw new RuntimeException();
        }
    }

    public NodeHashTable() {
        buckets = new KeyedLinkNode[bucketCount = 1024];

        for (int i = 0; i < bucketCount; i++) {

            KeyedLinkNode sentinel = buckets[i] = new KeyedLinkNode();

            sentinel.next = sentinel;
            sentinel.previous = sentinel;
        }

    }

    public KeyedLinkNode get(long key) {

        KeyedLinkNode sentinel = buckets[(int) (key & (bucketCount - 1))];
        KeyedLinkNode nextNode = sentinel.next;
        // The walk stops when it returns to the sentinel, so an absent key yields null.
        for (KeyedLinkNode node = nextNode; nextNode != sentinel; node = nextNode) {

            if (node.key == key) {
                return node;
            }

            nextNode = node.next;
        }
        return null;

    }

    /**
     * Walks from the last character toward the first, XOR-ing that one with xorFirst and the one
     * before it with xorSecond, and so on. Which key a character gets therefore depends on its
     * distance from the end. The output has the input's length, and applying the routine twice
     * restores the input.
     */
    public static String decodeText(String text) {

        int stringLength = text.length();
        char[] newString = new char[stringLength];
        int xorFirst = 1 << 3 ^ 3;
        int index = stringLength - 1;

        // characters are XORed from the end with two alternating keys
        for (int xorSecond = (3 ^ 5) << 4 ^ (3 << 2 ^ 3); index >= 0; index--) {
            newString[index] = (char) (text.charAt(index) ^ xorFirst);
            if (--index < 0) {
                break;
            }

            newString[index] = (char) (text.charAt(index) ^ xorSecond);
        }
        return new String(newString);
    }
}
