package app.notify;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import app.notify.anim.ComponentAnimator;
import app.notify.popup.NotificationWindow;
import app.notify.style.DefaultStyleSheet;
import app.notify.style.StyleSheet;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NotificationManager {

    /**
     * The animation driver
     */
    private final TweenManager animator;

    /**
     * The scheduler for timed dismissals
     */
    private static final ScheduledExecutorService scheduler;

    /**
     * The singleton <code>NotificationManager</code> instance
     */
    private static final NotificationManager instance;

    /**
     * A list of the notifications that are dismissing
     */
    private final List<NotificationWindow> dismissingWindows = new LinkedList<>();

    /**
     * A list of pending notifications
     */
    private final Queue<PendingNotification> pendingQueue = new LinkedList<>();

    /**
     * The target stylesheet of this <NotificationManager>
     */
    private StyleSheet styleSheet = new DefaultStyleSheet();

    /**
     * A list of all the active windows
     */
    private final List<NotificationWindow> activeWindows = new LinkedList<>();

    /**
     * Registers the window animator, then creates the singleton and the scheduler
     */
    static {
    	Tween.registerAccessor(NotificationWindow.class, new ComponentAnimator());
    	instance = new NotificationManager();
    	scheduler = Executors.newSingleThreadScheduledExecutor(task -> {
    	    Thread thread = new Thread(task);
    	    thread.setDaemon(true);
    	    return thread;
    	});
    }

    private NotificationManager() {
        animator = new TweenManager();
        Thread thread = new Thread(() -> {
            while (true) {
                animator.update(0.01f);
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {

                }
            }
        });
        // A daemon, as the scheduler's thread is, so neither keeps the application running
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Installs a stylesheet on this <NotificationManager>
     *
     * @param sheet Stylesheet
     */
    public void setStyleSheet(final StyleSheet sheet) {
        this.styleSheet = sheet;
    }

    /**
     * Installs a stylesheet on the singleton <NotificationManager>
     *
     * @param sheet Stylesheet
     */
    public static void setDefaultStyleSheet(final StyleSheet sheet) {
        instance.setStyleSheet(sheet);
    }

    /**
     * Starts the dismiss event for notificationWindow
     *
     * @param notificationWindow NotificationWindow
     */
    private void startDismiss(final NotificationWindow notificationWindow) {
        if (notificationWindow.isDismissed()) {
            return;
        }

        notificationWindow.dismiss();
        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

        synchronized (activeWindows) {
            dismissingWindows.add(notificationWindow);
        }

        Tween.to(notificationWindow, ComponentAnimator.AXIS_X, 0.5f) // Slide along the x axis
                .ease(Quad.IN) // Set the easing for the animation to this
                .target(bounds.width) // Animate notificationWindow's x within 0.5f seconds to this x
                .setCallback((event, tween) -> { // Add an onUpdate listener
                    if (event == TweenCallback.COMPLETE) {
                        this.dismiss(notificationWindow);
                        return;
                    }
                    if (event == TweenCallback.ANY_FORWARD) { // Need to set the new window size
                        notificationWindow.setSize(bounds.width - notificationWindow.getX(), notificationWindow.getPopupHeight());
                    }
                }).setCallbackTriggers(TweenCallback.ANY_FORWARD).start(this.animator);
    }

    /**
     * Returns the singleton <NotificationManager> instance
     *
     * @return NotificationManager
     */
    public static NotificationManager getInstance() {
        return instance;
    }

    /**
     * Shows a notification
     *
     * @param notification Notification to show
     * @return NotificationManager
     */
    public NotificationManager show(final PendingNotification notification) {
        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

        synchronized (activeWindows) {
            int offset = bounds.height;
            for (NotificationWindow window : activeWindows) {
                offset -= window.getPopupHeight() + 10;
            }

            // Create a new notification window
            NotificationWindow window = new NotificationWindow(styleSheet, notification.getType(), notification.getLabel());
            offset -= window.getPreferredSize().getHeight() + 10;

            // Cannot fit anymore windows on the screen; with none up, one shows even if taller than it
            if (offset < 0 && !activeWindows.isEmpty()) {
                window.dispose();
                pendingQueue.add(notification);
                return this;
            }

            // Set up the location of this new notification window
            window.setLocation(bounds.width + bounds.x, offset);

            // Pack the new window
            window.pack();

            // Add a MouseListener so the window can be clicked
            window.addMouseListener(new MouseAdapter() { // Allows the user to dismiss the notification by clicking it

                @Override
                public void mousePressed(MouseEvent event) {
                    if (window.isDismissed()) {
                        return;
                    }

                    // Executes the listener of this notification
                    if (notification.hasListener()) {
                        notification.getListener().onClick(window);
                    }

                    startDismiss(window);
                }

            });

            activeWindows.add(window);

            this.slideIn(window, () -> {
                if (notification.hasDuration()) {
                    window.setTask(scheduler.schedule(() -> startDismiss(window), notification.getDuration(), TimeUnit.MILLISECONDS));
                }
            });

            return this;
        }
    }

    /**
     * Shows a notification
     *
     * @param notification PendingNotification
     */
    public static void showNotification(PendingNotification notification) {
        NotificationManager.getInstance().show(notification);
    }

    /**
     * Lerps all windows to the correct y value
     */
    private void relayout() {
        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

        int offset = bounds.height;
        for (NotificationWindow window : activeWindows) {
            offset -= window.getPopupHeight() + 10;
            if (window.getY() != offset) {
                moveWindow(window, offset);
            }
        }
    }

    private void slideIn(NotificationWindow window, Runnable onDoneExec) {
        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

        Tween.to(window, ComponentAnimator.AXIS_X, 0.5f).setCallback((event, tween) -> {
            if (event == TweenCallback.START) {
                window.setVisible(true);
                return;
            }
            if (event == TweenCallback.ANY_FORWARD) { // Need to set the new window size

                int width = bounds.width - 10 - window.getX();

                if (width > window.getPopupWidth() + 1) {
                    return;
                }

                window.setSize(width, window.getPopupHeight());
            } else if (event == TweenCallback.COMPLETE) {
                onDoneExec.run();
            }
        }).setCallbackTriggers(TweenCallback.ANY_FORWARD).ease(Quad.OUT).target(bounds.x + bounds.width - (10 + window.getPopupWidth())).start(animator);
    }

    private void moveWindow(NotificationWindow window, int y) {
        Tween.to(window, ComponentAnimator.AXIS_Y, 0.5f) // Slide along the y axis
                .ease(Quad.IN) // Set the easing for the animation to this
                .target(y) // Animate the window's y within 0.5f seconds to this y
                .start(animator);
    }

    private void dismiss(final NotificationWindow window) {
        // Dispose the window
        window.dispose();

        // Re-layout the remaining notifications
        synchronized (activeWindows) {
            activeWindows.remove(window);
            dismissingWindows.remove(window);

            if (dismissingWindows.isEmpty()) {
                this.relayout();
            }

            if (!pendingQueue.isEmpty()) {
                showNotification(pendingQueue.poll());
            }
        }

    }

}
