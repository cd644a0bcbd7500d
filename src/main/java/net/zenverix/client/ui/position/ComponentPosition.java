/*
 * Lets the tween engine read and write an AWT component's location, with the axis id choosing both
 * coordinates, only x or only y.
 */
package net.zenverix.client.ui.position;

import java.awt.Component;

import aurelienribon.tweenengine.TweenAccessor;

public class ComponentPosition implements TweenAccessor<Component> {
    public static final int Y = 2;
    public static final int X = 1;
    public static final int BOTH = 0;

    @Override
    public int getValues(Component component, int axis, float[] values) {
        // Returns how many slots of values were filled: 2 for BOTH, 1 for a single axis, 0 for an
        // unknown axis.
        switch (axis) {


            case BOTH: //both
                values[0] = component.getX();
                values[1] = component.getY();
                return 2;
            case X: //x
                values[0] = component.getX();
                return 1;
            case Y: //y
                values[0] = component.getY();
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public void setValues(Component component, int axis, float[] values) {
        // Values are truncated to int. For a single axis the other coordinate is kept from the
        // component, and an unknown axis leaves the component untouched.
        switch (axis) {


            case BOTH:
                component.setLocation((int) values[0], (int) values[1]);
                break;
            case X:
                component.setLocation((int) values[0], component.getY());
                break;
            case Y:
                component.setLocation(component.getX(), (int) values[0]);
                break;
        }
    }
}
