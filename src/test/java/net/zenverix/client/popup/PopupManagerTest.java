/*
 * Drives PopupManager through real Swing windows. Each test builds a popup with PopupBuilder,
 * shows it and waits on the screen using helpers shared from NotificationManagerTest. The tests
 * cover the slide in to the right edge, dismissal by click or by delay, queuing of a popup that
 * finds no room, and how the default theme supplies fonts and colours for a button state. The
 * default theme is static, so the last test always restores a BootstrapButtonStyle.
 */
package net.zenverix.client.popup;

import static app.notify.NotificationManagerTest.SCREEN;
import static app.notify.NotificationManagerTest.await;
import static app.notify.NotificationManagerTest.click;
import static app.notify.NotificationManagerTest.shown;
import static app.notify.NotificationManagerTest.startsOffScreen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import net.zenverix.client.popup.window.PopupWindow;
import net.zenverix.client.ui.style.BootstrapButtonStyle;
import net.zenverix.client.ui.style.ButtonStyle;

class PopupManagerTest {

	/**
	 * Relies on the popup just shown being the last window the shown helper lists.
	 */
	private static PopupWindow show(PopupBuilder builder) {
		PopupManager.show(builder.build());
		List<PopupWindow> up = shown(PopupWindow.class);
		return up.get(up.size() - 1);
	}

	@Test
	void popupSlidesInAndAClickRunsItsHandlerAndDismissesIt() throws Exception {
		AtomicReference<PopupWindow> clicked = new AtomicReference<>();
		PopupWindow window = startsOffScreen(() -> show(new PopupBuilder().setAnchor(ButtonState.ACTIVE).setText("Saved").setHandler(clicked::set)));
		// The popup settles 10 pixels in from the right edge of SCREEN.
		await(() -> window.isShowing() && window.getX() == SCREEN.x + SCREEN.width - 10 - window.getContentWidth());
		// With no delay set, the popup must still be up after this pause; only the click ends it.
		Thread.sleep(200);
		assertFalse(window.isDismissed());
		click(window);
		await(() -> clicked.get() == window && !window.isDisplayable());
	}

	@Test
	void delayedPopupDismissesItself() throws Exception {
		PopupWindow window = show(new PopupBuilder().setDelay(50));
		await(window::isShowing);
		await(() -> !window.isDisplayable());
	}

	@Test
	void popupThatDoesNotFitWaitsUntilOneIsDismissed() throws Exception {
		JLabel tall = new JLabel();
		// The first leaves 50 pixels free above it, fewer than the next needs
		tall.setPreferredSize(new Dimension(100, SCREEN.height - 100));
		PopupWindow first = show(new PopupBuilder().setLabel(tall));
		assertEquals(50, first.getY());
		// This popup is held back rather than shown, since no room is left above the first.
		PopupManager.show(new PopupBuilder().setDelay(50).build());
		assertEquals(List.of(first), shown(PopupWindow.class));
		click(first);
		// Once the first is gone, the held popup appears alone and then closes after its own 50 ms
		// delay.
		await(() -> !first.isDisplayable() && shown(PopupWindow.class).size() == 1);
		PopupWindow next = shown(PopupWindow.class).get(0);
		await(() -> !next.isDisplayable());
	}

	@Test
	void stateWithoutColorsFallsBackToDefaultAndPopupsStackAndCloseUp() throws Exception {
		Font themeFont = new Font(Font.SERIF, Font.BOLD, 20);
		Font ownFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);
		ButtonStyle theme = new ButtonStyle() {
			@Override
			public Font getFont() {
				return themeFont;
			}
		};
		PopupManager.setDefaultTheme(theme);
		try {
			JLabel fallenLabel = new JLabel("Fell back"), ownLabel = new JLabel("Own colours");
			PopupBuilder active = new PopupBuilder().setAnchor(ButtonState.ACTIVE).setLabel(fallenLabel).setDelay(50);
			// The theme has no colours for ACTIVE or DEFAULT yet, so showing fails.
			assertThrows(IllegalArgumentException.class, () -> PopupManager.show(active.build()));
			theme.setColors(ButtonState.DEFAULT, new ColorScheme(Color.BLACK, Color.ORANGE));
			theme.setColors(ButtonState.WARNING, new ColorScheme(Color.YELLOW, Color.BLUE));
			// The same builder is shown again; ACTIVE now takes DEFAULT's colours, so its
			// background is black.
			PopupWindow fallen = show(active);
			PopupWindow own = show(new PopupBuilder().setAnchor(ButtonState.WARNING).setLabel(ownLabel).setFont(ownFont)
					.setDelay(1500));
			assertSame(themeFont, fallenLabel.getFont());
			assertSame(ownFont, ownLabel.getFont());
			assertEquals(Color.BLACK, fallen.getContentPane().getComponent(0).getBackground());
			assertEquals(Color.YELLOW, own.getContentPane().getComponent(0).getBackground());
			// The first popup sits 10 pixels above the bottom and the second stacks 10 pixels
			// above it. When the first closes, the second slides down to that bottom, and its 1500
			// ms delay keeps it up meanwhile.
			int bottom = SCREEN.height - fallen.getContentHeight() - 10;
			assertEquals(bottom, fallen.getY());
			assertEquals(bottom - own.getContentHeight() - 10, own.getY());
			await(() -> !fallen.isDisplayable() && own.getY() == bottom);
			await(() -> !own.isDisplayable());
		} finally {
			PopupManager.setDefaultTheme(new BootstrapButtonStyle());
		}
	}
}
