package app.notify.style;

import app.notify.NotificationType;
import app.notify.Theme;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public abstract class StyleSheet {

    private Map<NotificationType, Theme> styles = new HashMap<>();

    /**
     * Puts a style of this stylesheet
     *
     * @param type  Style type
     * @param style Style
     */
    public void putStyle(final NotificationType type, final Theme style) {
        styles.put(type, style);
    }

    /**
     * Gets the style of a type
     *
     * @param type Type
     * @return Style
     */
    public Theme getStyle(final NotificationType type) {
        if (!styles.containsKey(type)) {
            if (type == NotificationType.DEFAULT) {
                return null;
            }
            return styles.get(NotificationType.DEFAULT);
        }
        return styles.get(type);

    }

    /**
     * Returns the font this <code>StyleSheet</code>
     *
     * @return Font
     */
    public abstract Font getFont();

}
