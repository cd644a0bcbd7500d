/*
 * Abstract base for screen panels that keeps a rectangle (origin, width, height) and visible and
 * enabled flags per panel, plus one display mode shared by all panels. draw reads the shared mode
 * at call time and hands it to the subclass's drawState; subclasses also supply hitTest.
 * getDisplayX and getDisplayY return 0 in FIXED mode and the stored origin otherwise, so a
 * subclass can use the same drawing code whether it draws into its own buffer or straight onto the
 * screen.
 */
package net.zenverix.client.panel;

import net.zenverix.client.Client;
import net.zenverix.client.DisplayMode;

public abstract class PanelBase {
	private int originX;
	private int originY;
	private boolean visible;
	private int height;
	private int width;
	private boolean enabled;
	/**
	 * Static, so one setState call switches the mode for every panel at once; it starts as FIXED.
	 */
	private static DisplayMode state = DisplayMode.FIXED;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getOriginY() {
		return this.originY;
	}

	public void setOriginX(int originX) {
		this.originX = originX;
	}

	/**
	 * In fixed mode the panel draws into its own buffer, so its draw origin is 0.
	 */
	public int getDisplayY() {
		return getState() == DisplayMode.FIXED ? 0 : getOriginY();
	}

	/**
	 * Same rule as getDisplayY: 0 in FIXED mode, the stored x origin in every other mode.
	 */
	public int getDisplayX() {
		return getState() == DisplayMode.FIXED ? 0 : getOriginX();
	}

	public int getHeight() {
		return this.height;
	}

	public void setOriginY(int originY) {
		this.originY = originY;
	}

	protected abstract void drawState(Client client, DisplayMode state);

	public static void setState(DisplayMode state) {
		PanelBase.state = state;
	}

	public static boolean isDefaultState() {
		return state == DisplayMode.FIXED;
	}

	/**
	 * Every panel built through this constructor starts visible and not enabled.
	 */
	public PanelBase(int originX, int originY, int width, int height) {
		this(true, false, originX, originY, width, height);
	}

	public void setHeight(int height) {
		this.height = height;
	}

	private PanelBase(boolean visible, boolean enabled, int originX, int originY, int width, int height) {
		this.visible = visible;
		this.enabled = enabled;
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
	}

	/**
	 * The mode is read here on each call, so a setState made between frames takes effect on the
	 * next draw.
	 */
	public void draw(Client client) {
		drawState(client, getState());
	}

	public int getWidth() {
		return this.width;
	}

	public abstract boolean hitTest(Client client, DisplayMode state);

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public int getOriginX() {
		return this.originX;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @return the state
	 */
	public static DisplayMode getState() {
		return state;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
