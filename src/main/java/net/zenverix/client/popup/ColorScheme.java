package net.zenverix.client.popup;

import java.awt.Color;

/**
 * Colour scheme for the popups.
 */
public class ColorScheme {

	/**
	 * @return The background colour of this scheme
	 */
	public Color getBackground()
	{
		return background;
	}
	
	public static String unscramble(String s) {
		int mask = ((3 ^ 5) << 4) ^ (2 << 1);
		int key = 1 << 3;
		int length = s.length();
		char[] chars = new char[length];
		for (int i = length - 1; i >= 0; i--) {
			chars[i] = (char) (s.charAt(i) ^ key);
			i--;
			if (i < 0)
				break;
			chars[i] = (char) (s.charAt(i) ^ mask);
		}
		return new String(chars);
	}

	/**
	 * Obtains the foreground colour from this colour scheme
	 * this colour is used for the text displayed in the popups
	 * @return
	 */
	public Color getForeground()
	{
		return foreground;
	}

	private final Color foreground;
	private final Color background;

	public ColorScheme(Color background, Color foreground) {
		this.background = background;
		this.foreground = foreground;
	}
}
