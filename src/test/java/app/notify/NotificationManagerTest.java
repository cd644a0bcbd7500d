/*
 * Exercises NotificationManager's sliding windows on a real display. Windows start just off the
 * right screen edge, slide in, run their listener when clicked, dismiss themselves after a
 * duration, stack upwards, wait for room when they do not fit, and fall back to the DEFAULT style.
 * The public static helpers carry the shared mechanics: await polls a condition, shown lists live
 * windows, startsOffScreen checks the first position under AWT's tree lock, and click drives a
 * Robot once a window has settled. main is also the child program that the shutdown test launches.
 */
package app.notify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.notify.popup.NotificationWindow;
import app.notify.style.DefaultStyleSheet;
import app.notify.style.StyleSheet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import net.zenverix.client.popup.PopupBuilder;
import net.zenverix.client.popup.PopupManager;

public class NotificationManagerTest {

    /**
     * The maximum window bounds leave out areas such as taskbars, so every position here is
     * measured against the usable area. The tests expect a 10-pixel gap from its edges.
     */
    public static final Rectangle SCREEN = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

    /** Waits up to 15 s, longer than any slide takes on a busy machine, for the condition to hold. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1500 polls of 10 ms give the 15 s bound. The final assert reads the condition again, so
        // a timeout fails instead of passing silently.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The windows of a type that are up (not yet disposed), oldest first. */
    public static <T extends Window> List<T> shown(Class<T> type) {
        // Window.getWindows can still list windows that have been disposed, so the isDisplayable
        // filter keeps only those that are up.
        return Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isDisplayable())
                .map(type::cast).collect(Collectors.toList());
    }

    /**
     * Shows a window and asserts that it starts just past the screen's right edge. Moving a window
     * takes AWT's tree lock, so holding it keeps the slide from starting before the start is read.
     */
    public static <T extends Window> T startsOffScreen(Supplier<T> show) {
        // Every component returns the one shared AWT tree lock, so a fresh JLabel is enough to
        // take it while the position is read.
        synchronized (new JLabel().getTreeLock()) {
            T window = show.get();
            // The expected x is the screen's right edge, so the whole window lies just off screen.
            assertEquals(SCREEN.x + SCREEN.width, window.getX());
            return window;
        }
    }

    /** Clicks the middle of the part of a window that is on the screen, once it has slid in. */
    public static void click(Window window) throws Exception {
        // "Settled" means the right edge sits 10 pixels inside the screen's right edge. Clicking
        // earlier could miss a window that is still moving.
        await(() -> window.isShowing() && window.getX() + window.getWidth() + 10 == SCREEN.x + SCREEN.width);
        // Intersecting with the screen keeps the click on a visible pixel even while part of the
        // window is off screen.
        Rectangle on = window.getBounds().intersection(SCREEN);
        Robot robot = new Robot();
        robot.mouseMove(on.x + on.width / 2, on.y + on.height / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    private static NotificationWindow show(NotificationBuilder builder) {
        // The newest displayable window is taken to be the one just shown, so this helper expects
        // show to have created it by the time it returns.
        NotificationManager.getInstance().show(builder.build());
        List<NotificationWindow> up = shown(NotificationWindow.class);
        return up.get(up.size() - 1);
    }

    @Test
    void windowSlidesInAndAClickRunsItsListenerAndDismissesIt() throws Exception {
        AtomicReference<NotificationWindow> clicked = new AtomicReference<>();
        NotificationWindow window = startsOffScreen(() -> show(new NotificationBuilder().setType(NotificationType.INFO).setText("Saved")
                .setListener(clicked::set)));
        // At the end of the slide the window's width plus a 10-pixel margin separates it from the
        // right edge.
        await(() -> window.isShowing() && window.getX() == SCREEN.x + SCREEN.width - 10 - window.getPopupWidth());
        // No duration is set here, so the pause shows that such a window stays up until it is
        // clicked.
        Thread.sleep(200);
        assertFalse(window.isDismissed());
        click(window);
        // The listener must receive this very window, and the click must also dispose it.
        await(() -> clicked.get() == window && !window.isDisplayable());
    }

    @Test
    void timedWindowDismissesItself() throws Exception {
        // With a 50 ms duration, the first await proves the window appeared before the second
        // waits for its disposal, so a window that never showed cannot pass.
        NotificationWindow window = show(new NotificationBuilder().setDuration(50));
        await(window::isShowing);
        await(() -> !window.isDisplayable());
    }

    @Test
    void windowThatDoesNotFitWaitsUntilOneIsDismissed() throws Exception {
        JLabel tall = new JLabel();
        // The first leaves 50 pixels free above it, fewer than the next needs
        tall.setPreferredSize(new Dimension(100, SCREEN.height - 100));
        NotificationWindow first = show(new NotificationBuilder().setLabel(tall));
        assertEquals(50, first.getY());
        // Shown through the manager directly so the window list can be read straight afterwards.
        NotificationManager.getInstance().show(new NotificationBuilder().setDuration(50).build());
        // Only the first window is up: the second is held back entirely, not placed off screen or
        // overlapping.
        assertEquals(List.of(first), shown(NotificationWindow.class));
        click(first);
        // Disposing the first frees the space, so the held window appears and exactly one remains.
        await(() -> !first.isDisplayable() && shown(NotificationWindow.class).size() == 1);
        NotificationWindow next = shown(NotificationWindow.class).get(0);
        // The queued window keeps its 50 ms duration and dismisses itself once it is shown.
        await(() -> !next.isDisplayable());
    }

    /** The program the next test runs: a timed notification and popup, and nothing else. */
    public static void main(String[] args) {
        // Both the notification and the popup time out after 50 ms. The test below expects the JVM
        // to exit on its own once they are gone, with no explicit exit call.
        NotificationManager.showNotification(new NotificationBuilder().setDuration(50).build());
        PopupManager.show(new PopupBuilder().setDelay(50).build());
    }

    @Test
    void theApplicationEndsOnceItsWindowsHaveGone() throws Exception {
        // Starts a fresh JVM with the same java binary and class path and main as the entry point,
        // so the check covers the whole process shutting down.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), NotificationManagerTest.class.getName()).inheritIO().start();
        try {
            // waitFor returning false within 60 s means the process never ended. Exit code 0 means
            // it ended normally.
            assertTrue(process.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, process.exitValue());
        } finally {
            // Killing the process in finally keeps a hung child from outliving the test run.
            process.destroyForcibly();
        }
    }

    @Test
    void typeWithoutStyleFallsBackToDefaultAndWindowsStackAndCloseUp() throws Exception {
        // Overrides only the font, and starts with no styles registered for any type.
        StyleSheet sheet = new StyleSheet() {
            @Override
            public Font getFont() {
                return new Font(Font.SERIF, Font.BOLD, 20);
            }
        };
        NotificationManager manager = NotificationManager.getInstance();
        manager.setStyleSheet(sheet);
        try {
            NotificationBuilder info = new NotificationBuilder().setType(NotificationType.INFO).setDuration(50);
            // With no style for INFO and none for DEFAULT either, show rejects the notification.
            assertThrows(IllegalArgumentException.class, () -> manager.show(info.build()));
            // Once DEFAULT is registered, the still-unstyled INFO falls back to it. A theme's
            // first colour becomes the background of the window's first content component, as the
            // assertions below check.
            sheet.putStyle(NotificationType.DEFAULT, new Theme(Color.BLACK, Color.ORANGE));
            sheet.putStyle(NotificationType.WARNING, new Theme(Color.YELLOW, Color.BLUE));
            NotificationWindow fallen = show(info);
            // Its 1500 ms duration outlasts the 50 ms window, so the stack can be seen to close
            // up.
            NotificationWindow own = show(new NotificationBuilder().setType(NotificationType.WARNING).setDuration(1500));
            assertEquals(Color.BLACK, fallen.getContentPane().getComponent(0).getBackground());
            assertEquals(Color.YELLOW, own.getContentPane().getComponent(0).getBackground());
            // The oldest window sits 10 pixels above the bottom of the screen, and each newer one
            // goes above the previous with another 10-pixel gap.
            int bottom = SCREEN.height - fallen.getPopupHeight() - 10;
            assertEquals(bottom, fallen.getY());
            assertEquals(bottom - own.getPopupHeight() - 10, own.getY());
            // When the lower window dismisses itself, the upper one slides down to the bottom
            // slot.
            await(() -> !fallen.isDisplayable() && own.getY() == bottom);
            await(() -> !own.isDisplayable());
        } finally {
            // The manager is a singleton, so restoring the default sheet keeps this sheet from
            // reaching other tests.
            manager.setStyleSheet(new DefaultStyleSheet());
        }
    }
}
