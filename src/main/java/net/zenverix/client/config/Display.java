/*
 * Gives the screen size from the AWT default toolkit, plus the current display mode, interface
 * style and fixed window size limits, all as static members.
 */
package net.zenverix.client.config;

import java.awt.Toolkit;

import net.zenverix.client.DisplayMode;
import net.zenverix.client.InterfaceStyle;

public class Display {
	/**
	 * The toolkit reports the size as a double, and the cast drops any fraction.
	 */
	public static int getScreenWidth() {
		return (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
	}

	public static int getScreenHeight() {
		return (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
	}

	public static DisplayMode settings = DisplayMode.DEFAULT;

	public static InterfaceStyle interfaceStyle = InterfaceStyle.CLASSIC;

	public static final int minHeight = 600;

	public static final int defaultHeight = 1000;

	public static final int defaultWidth = 800;
}
