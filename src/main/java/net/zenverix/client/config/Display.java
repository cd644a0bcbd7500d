package net.zenverix.client.config;

import java.awt.Toolkit;

import net.zenverix.client.Client;

public class Display {
	public static int getScreenWidth() {
		return (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
	}

	public static int getScreenHeight() {
		return (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
	}

	public static Client.DisplayMode settings = Client.DisplayMode.DEFAULT;

	public static final int minHeight = 600;

	public static final int defaultHeight = 1000;

	public static final int defaultWidth = 800;
}
