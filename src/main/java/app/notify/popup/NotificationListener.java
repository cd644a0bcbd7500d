/*
 * Callback run when a notification window is clicked, before its dismissal starts.
 */
package app.notify.popup;

public interface NotificationListener {

    void onClick(NotificationWindow window);

}
