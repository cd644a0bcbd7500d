package net.zenverix.client.util.linked;

import app.notify.Theme;
import net.zenverix.client.CacheDirectory;
import net.zenverix.client.popup.ColorScheme;

public final class NodeHashTable {

    private final KeyedLinkNode[] buckets;
    private final int bucketMask;

    public void put(KeyedLinkNode node, long key) {

        try {
            if (node.previous != null) {
                node.unlink();
            }

            KeyedLinkNode sentinel = buckets[(int) (key & (long) (bucketMask - 1))];

            node.previous = sentinel.previous;
            node.next = sentinel;
            node.previous.next = node;
            node.next.previous = node;
            node.key = key;
        } catch (RuntimeException runtimeexception) {
            CacheDirectory.reportError(ColorScheme.unscramble("") + node + Theme.decodeString("") + key + ColorScheme.unscramble("") + 7 + Theme.decodeString("") + runtimeexception.toString());
            throw new RuntimeException();
        }
    }

    public NodeHashTable() {
        buckets = new KeyedLinkNode[bucketMask = 1024];

        for (int i = 0; i < bucketMask; i++) {

            KeyedLinkNode sentinel = buckets[i] = new KeyedLinkNode();

            sentinel.next = sentinel;
            sentinel.previous = sentinel;
        }

    }

    public KeyedLinkNode get(long key) {

        KeyedLinkNode sentinel = buckets[(int) (key & (long) (bucketMask - 1))];
        KeyedLinkNode list_iter = sentinel.next;
        for (KeyedLinkNode iter = list_iter; list_iter != sentinel; iter = list_iter) {

            if (iter.key == key) {
                return iter;
            }

            list_iter = iter.next;
        }
        return null;

    }

    public static String decodeText(String text) {

        int xorV = 3 << 3 ^ 2;
        int stringLength = text.length();
        char[] newString = new char[stringLength];
        int xorFirst = 1 << 3 ^ 3;
        int index = stringLength - 1;

        // characters are XORed from the end with two alternating keys
        for (int xorI = (3 ^ 5) << 4 ^ (3 << 2 ^ 3); index >= 0; index--) {
            newString[index] = (char) (text.charAt(index) ^ xorFirst);
            if (--index < 0) {
                break;
            }

            newString[index] = (char) (text.charAt(index) ^ xorI);
        }
        return new String(newString);
    }
}
