package app.notify.popup;

import app.notify.NotificationType;
import app.notify.Theme;
import app.notify.style.StyleSheet;

import net.zenverix.client.util.linked.NodeHashTable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;
import java.util.concurrent.ScheduledFuture;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.EmptyBorder;

public class NotificationWindow extends JWindow {

    /**
     * The width of this <NotificationWindow>
     */
    private int width;

    /**
     * The scheduled auto-dismiss task of this <NotificationWindow>, cancelled
     * when it is dismissed
     */

    private ScheduledFuture<?> task;

    /**
     * Returns the preferred height of this <NotificationWindow>
     *
     * @return the notifications height
     */
    public int getPopupHeight() {
        return height;
    }

    /**
     * The height of this <NotificationWindow>
     */
    private int height;

    public int getPopupWidth() {
        return width;
    }

    /**
     * Sets the task of this <NotificationWindow>
     *
     * @param task Task
     */
    public void setTask(ScheduledFuture<?> task) {
        this.task = task;
    }

    /**
     * Whether or not this notification is currently dismissed
     */
    private boolean dismissed = false;

    /**
     * Checks if this notification is currently dismissed or not
     *
     * @return boolean
     */
    public boolean isDismissed() {
        return dismissed;
    }

    public NotificationWindow(StyleSheet sheet, NotificationType type, JLabel label) {
        Theme theme = sheet.getStyle(type);

        if (theme == null) {
            throw new IllegalArgumentException(NodeHashTable.decodeText("") + type);
        }

        label.setFont(sheet.getFont());
        label.setForeground(theme.getForeground());

        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        jPanel.setBackground(theme.getBackground());
        jPanel.setBorder(new EmptyBorder(15, 30, 15, 30));
        jPanel.add(label);

        add(jPanel);

        Dimension layoutSize = jPanel.getPreferredSize();

        this.width = Math.max(layoutSize.width, 300);
        this.height = Math.max(layoutSize.height, 64);

        setAlwaysOnTop(true);
        setPreferredSize(new Dimension(width, height));
        setShape(new RoundRectangle2D.Double(0, 0, width, height, 4, 4));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void dismiss() {
        this.dismissed = true;

        setCursor(Cursor.getDefaultCursor());

        for (MouseListener ml : getListeners(MouseListener.class)) {
            removeMouseListener(ml);
        }

        if (task != null) {
            task.cancel(false);
        }
    }

}
