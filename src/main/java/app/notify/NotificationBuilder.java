package app.notify;

import javax.swing.Icon;
import javax.swing.JLabel;

import app.notify.popup.NotificationListener;

public class NotificationBuilder {

    private NotificationType type = NotificationType.DEFAULT;

    private JLabel label = new JLabel();

    private long duration = 0L;

    // Notification listener
    private NotificationListener listener;

    /**
     * Builds the notification
     *
     * @return PendingNotification
     */
    public PendingNotification build() {
        return new PendingNotification(type, label, duration, listener);
    }

    /**
     * Sets the duration for this notification (in milliseconds)
     *
     * @param duration long
     * @return NotificationBuilder
     */
    public NotificationBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Sets the message of the notification
     *
     * @param message String
     * @return NotificationBuilder
     */
    public NotificationBuilder setText(String message) {
        label.setText(message);
        return this;
    }

    /**
     * Sets the label of this <NotificationBuilder>
     *
     * @param label JLabel
     * @return NotificationBuilder
     */
    public NotificationBuilder setLabel(JLabel label) {
        this.label = label;
        return this;
    }

    /**
     * Sets the icon for the label
     *
     * @param icon Icon
     * @return NotificationBuilder
     */
    public NotificationBuilder setIcon(Icon icon) {
        label.setIcon(icon);
        return this;
    }

    /**
     * Sets the listener of this notification. Exectuted upon click
     *
     * @param listener NotificationListener
     * @return NotificationBuilder
     */
    public NotificationBuilder setListener(NotificationListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sets the styling of this <NotificationBuilder>
     *
     * @param type NotificationType
     * @return NotificationBuilder
     */
    public NotificationBuilder setType(NotificationType type) {
        this.type = type;
        return this;
    }

}
