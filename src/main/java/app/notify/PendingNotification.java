package app.notify;

import java.util.Optional;

import javax.swing.JLabel;

import app.notify.popup.NotificationListener;

public class PendingNotification {

    // Notification type
    private final NotificationType type;

    // Notification text
    private final JLabel label;

    // Notification duration
    private final long duration;

    // Notification listener
    private final Optional<NotificationListener> listener;

    /**
     * Checks if this notification has a notification listener
     *
     * @return <tt>true</tt> if a listener is set
     */
    public boolean hasListener() {
        return listener.isPresent();
    }

    /**
     * Returns the current notification listener
     *
     * @return <tt>NotificationListener</tt> listener
     */
    public NotificationListener getListener() {
        return listener.get();
    }

    public PendingNotification(NotificationType type, JLabel label, long duration, NotificationListener listener) {
        this.type = type;
        this.label = label;
        this.duration = duration;
        this.listener = Optional.ofNullable(listener);
    }

    /**
     * Checks if this notification is timed
     *
     * @return boolean
     */
    public boolean hasDuration() {
        return duration != 0;
    }

    public NotificationType getType() {
        return type;
    }

    public JLabel getLabel() {
        return label;
    }

    public long getDuration() {
        return duration;
    }

}
