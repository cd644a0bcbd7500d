/*
 * Base for button looks: subclasses supply a font and register a color scheme per state, and
 * callers look schemes up through getColors.
 */
package net.zenverix.client.ui.style;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import net.zenverix.client.popup.ButtonState;
import net.zenverix.client.popup.ColorScheme;

public abstract class ButtonStyle {

    private final Map<ButtonState, ColorScheme> colorMap = new HashMap<ButtonState, ColorScheme>();


    /**
     * No-op by default. Subclasses override it to style the button's panel.
     */
    public void decorate(JPanel panel) {
    }

    /**
     * Replaces any scheme registered earlier for the same state.
     */
    public void setColors(ButtonState state, ColorScheme scheme) {

        colorMap.put(state, scheme);
    }

    public abstract Font getFont();


    /**
     * If no DEFAULT scheme was ever registered, every unregistered state also gets null.
     */
    public ColorScheme getColors(ButtonState state) {
        if (!colorMap.containsKey(state)) {

            // States without their own scheme fall back to the default one
            if (state == ButtonState.DEFAULT) {
                return null;
            }
            return colorMap.get(ButtonState.DEFAULT);
        }
        return colorMap.get(state);
    }
}
