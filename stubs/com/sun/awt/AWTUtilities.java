/*
 * Stand-in for the JDK-internal class com.sun.awt.AWTUtilities, which was
 * removed in JDK 17 (it was replaced by public java.awt.Window methods).
 * Only the member used by this project is provided; it simply delegates to
 * Window.setShape(Shape).
 */
package com.sun.awt;

import java.awt.Shape;
import java.awt.Window;

public final class AWTUtilities {

	private AWTUtilities() {
	}

	/**
	 * Sets the shape of the given window.
	 *
	 * @param window the window to shape
	 * @param shape the new shape, or {@code null} to restore the default rectangular shape
	 */
	public static void setWindowShape(Window window, Shape shape) {
		window.setShape(shape);
	}
}
