package app.notify.style;

import app.notify.NotificationType;
import app.notify.Theme;

import java.awt.Color;
import java.awt.Font;

public class DefaultStyleSheet extends StyleSheet {

    /** The plain default style */
    private final static Theme DEFAULT_STYLE = new Theme(new Color(54, 54, 54), Color.WHITE);

    /** The info notification style */
    private final static Theme INFO_STYLE = new Theme(new Color(91, 192, 222), Color.WHITE);

    /** The warning notification style */
    private final static Theme WARNING_STYLE = new Theme(new Color(240, 173, 78), Color.WHITE);

    /** The danger notification style */
    private final static Theme DANGER_STYLE = new Theme(new Color(217, 83, 79), Color.WHITE);

    /** The success notification style */
    private final static Theme SUCCESS_STYLE = new Theme(new Color(92, 184, 92), Color.WHITE);

    private final static Font FONT = new Font(Theme.decodeString(""), Font.PLAIN, 16);

    public DefaultStyleSheet() {
        /** Greyscale **/
        putStyle(NotificationType.DEFAULT, DEFAULT_STYLE);

        /** Bootstrap **/
        putStyle(NotificationType.INFO, INFO_STYLE);
        putStyle(NotificationType.WARNING, WARNING_STYLE);
        putStyle(NotificationType.DANGER, DANGER_STYLE);
        putStyle(NotificationType.SUCCESS, SUCCESS_STYLE);
    }

    /**
     * Returns the default font
     *
     * @return Font
     */
    @Override
    public Font getFont() {
        return FONT;
    }

}
