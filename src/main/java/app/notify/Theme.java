/*
 * Holds the background and foreground colors a notification window paints with, plus a static
 * helper that rebuilds a string of equal length by XOR-ing each character.
 */
package app.notify;

import java.awt.Color;

public class Theme {

    /**
     * Foreground / Text color
     */
    private final Color foreground;

    public Color getForeground() {
        return foreground;
    }

	  /** Constructs a new <code>String</code> by using a [decode] algorithm */
	  public static String decodeString(final String text) {
	    final int length = text.length();
	    final char[] result = new char[length];
	    int index = length - 1;
	    int mask = (3 ^ 5) << 4 ^ (2 << 2 ^ 3);
	    int key = 1 << 1;
	    key = (5 ^ 2) << 4 ^ key;
	    // Works from the last character to the first, alternating key then mask, so the last
	    // always takes key; the break ends odd lengths, and empty input gives an empty string.
	    while (index >= 0) {
	      result[index] = (char) (text.charAt(index--) ^ key);
	      if (index < 0) {
	        break;
	      }
	      result[index] = (char) (text.charAt(index--) ^ mask);
	    }
	    return new String(result);
	  }

    /**
     * Background color
     */
    private final Color background;

    public Theme(Color background, Color foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    public Color getBackground() {
        return background;
    }

}
