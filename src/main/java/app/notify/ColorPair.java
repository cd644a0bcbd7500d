/*
 * Immutable holder for two AWT colors, fixed once by the constructor and only read back
 * afterwards; null arguments are stored as given.
 */
package app.notify;

import java.awt.Color;

public class ColorPair {

    /**
     * Second color
     **/
    private final Color secondColor;

    public Color getFirstColor() {
        return firstColor;
    }

    public Color getSecondColor() {
        return secondColor;
    }

    /**
     * First color
     **/
    private final Color firstColor;

    public ColorPair(Color firstColor, Color secondColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;
    }

}
