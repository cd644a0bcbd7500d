/*
 * Holds an immutable current value and maximum, plus the OrbPanel that built it; orb widgets read
 * it to compute fill percentages.
 */
package net.zenverix.client.panel.inventory;

public class Range {

    private final int value, max;

    final OrbPanel owner;

    public int getMax() {
        return max;
    }

    public Range(OrbPanel owner, int value, int maxValue) {
        this.owner = owner;
        this.value = value;
        this.max = maxValue;
    }

    public int getValue() {
        return value;
    }

}
