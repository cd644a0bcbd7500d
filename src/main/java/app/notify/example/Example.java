/*
 * Shows a self-closing notification, waits until it has gone, and then shows a popup whose click
 * handler ends the program. The whole flow runs from main. The popup is only shown after the
 * sleep, so the two never sit on the screen at once.
 */
package app.notify.example;

import app.notify.NotificationBuilder;
import app.notify.NotificationManager;
import app.notify.NotificationType;

import net.zenverix.client.popup.ButtonState;
import net.zenverix.client.popup.PopupBuilder;
import net.zenverix.client.popup.PopupManager;

import javax.swing.Timer;

/**
 * Shows a timed notification, then a popup that waits for a click; the click ends the example
 */
public class Example {

    public static void main(String[] args) throws InterruptedException {
        // The notification's duration is 3000 ms, so it is gone well before the 4500 ms sleep
        // ends.
        NotificationManager.showNotification(new NotificationBuilder()
                .setType(NotificationType.SUCCESS)
                .setText("Saved: this notification goes away by itself")
                .setDuration(3000L)
                .build());

        // Both libraries stack from the bottom of the screen, so wait until the notification has gone
        Thread.sleep(4500L);

        // The popup stays up with no timeout; the handler below is the only way the example ends.
        PopupManager.show(new PopupBuilder()
                .setAnchor(ButtonState.WARNING)
                .setText("Click this popup to close the example")
                .setHandler(window -> {
                    // The Swing Timer fires once after 1000 ms, and System.exit then stops the JVM
                    // before the timer could repeat.
                    System.out.println("Popup clicked, closing");
                    // Let the popup slide out, then end the example
                    new Timer(1000, event -> System.exit(0)).start();
                })
                .build());
    }

}
