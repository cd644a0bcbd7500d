/*
 * Lets the tween engine animate an AWT component's location: getValues reads the current
 * coordinates for a tag and setValues writes interpolated ones, each casting the Object target and
 * delegating to a typed helper.
 */
package app.notify.anim;

import java.awt.Component;

import aurelienribon.tweenengine.TweenAccessor;

public class ComponentAnimator implements TweenAccessor {

	public static final int POSITION = 0, AXIS_X = 1, AXIS_Y = 2;

	public void applyValues(Component target, int tag, float[] values) {
		switch (tag) {
		case POSITION:
			target.setLocation((int) values[0], (int) values[1]);
			break;
		case AXIS_X:
			// Only x changes; y is read back so a horizontal tween keeps the vertical position.
			target.setLocation((int) values[0], target.getY());
			break;
		case AXIS_Y:
			target.setLocation(target.getX(), (int) values[0]);
			break;
		}
	}

	public int readValues(Component target, int tag, float[] targetValues) {
		switch (tag) {
		case POSITION:
			targetValues[0] = target.getX();
			targetValues[1] = target.getY();
			return 2;
		case AXIS_X:
			targetValues[0] = target.getX();
			return 1;
		case AXIS_Y:
			targetValues[0] = target.getY();
			return 1;
		}
		// Unknown tags write nothing and report zero values, and applyValues ignores them.
		return 0;
	}

	@Override
	public void setValues(Object target, int tag, float[] values) {
		applyValues((Component) target, tag, values);
	}

	@Override
	public int getValues(Object target, int tag, float[] targetValues) {
		return readValues((Component) target, tag, targetValues);
	}
}
