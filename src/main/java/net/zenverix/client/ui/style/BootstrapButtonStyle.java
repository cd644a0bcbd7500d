/*
 * A concrete button style that pairs button states with five ColorSchemes, each built from a fixed
 * color and white, uses one shared font and pads any panel it decorates.
 */
package net.zenverix.client.ui.style;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.zenverix.client.action.ObfuscatedStrings;
import net.zenverix.client.popup.ButtonState;
import net.zenverix.client.popup.ColorScheme;

public class BootstrapButtonStyle extends ButtonStyle {


    private static final Font FONT = new Font(ObfuscatedStrings.decode(""), Font.PLAIN, 16);
    private static final ColorScheme INFO_COLORS = new ColorScheme(new Color(91, 192, 222), Color.WHITE);
    private static final ColorScheme DEFAULT_COLORS = new ColorScheme(new Color(54, 54, 54), Color.WHITE);
    private static final ColorScheme SUCCESS_COLORS = new ColorScheme(new Color(92, 184, 92), Color.WHITE);
    private static final ColorScheme DANGER_COLORS = new ColorScheme(new Color(217, 83, 79), Color.WHITE);
    private static final ColorScheme WARNING_COLORS = new ColorScheme(new Color(240, 173, 78), Color.WHITE);

    @Override
    public Font getFont() {
        return FONT;
    }

    /**
     * Registers schemes for DEFAULT, ACTIVE, WARNING, DANGER and OK, so none of these states falls
     * back to the default scheme. ACTIVE takes the INFO colors and OK the SUCCESS colors.
     */
    public BootstrapButtonStyle() {

        setColors(ButtonState.DEFAULT, DEFAULT_COLORS);
        setColors(ButtonState.ACTIVE, INFO_COLORS);
        setColors(ButtonState.WARNING, WARNING_COLORS);
        setColors(ButtonState.DANGER, DANGER_COLORS);
        setColors(ButtonState.OK, SUCCESS_COLORS);
    }

    @Override
    public void decorate(JPanel panel) {
        // EmptyBorder takes top, left, bottom, right, so this gives 15 px above and below and 30
        // px on each side.
        panel.setBorder(new EmptyBorder(15, 30, 15, 30));
    }
}
