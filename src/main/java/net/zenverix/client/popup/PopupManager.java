/*
 * Shows popup windows stacked upward from the bottom of the usable screen area. Each popup slides
 * in from the right edge, and a click or its delay slides it back out. When the stack has no room,
 * specs wait in a queue. `display` builds a `PopupWindow` from a `PopupSpec` and works out its
 * height. Tweens run on a daemon animator thread and drive `slideIn`, `dismissWindow`,
 * `closeWindow` and `restack`. The lock on `stackedWindows` guards the stack, the windows being
 * dismissed and the pending queue.
 */
package net.zenverix.client.popup;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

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

import net.zenverix.client.ui.position.ComponentPosition;
import net.zenverix.client.ui.style.BootstrapButtonStyle;
import net.zenverix.client.ui.style.ButtonStyle;
import net.zenverix.client.popup.window.PopupWindow;

/**
 * Registry for popups.
 */
public class PopupManager {
	/**
	 * Windows sliding out. `restack` waits until this is empty, so remaining popups only move once
	 * every exit has finished.
	 */
	private final List<PopupWindow> dismissingWindows;
	private ButtonStyle theme = new BootstrapButtonStyle();
	private final List<PopupWindow> stackedWindows = new LinkedList<>();
	final TweenManager animator;

	private final Queue<PopupSpec> pending;
	static final ScheduledExecutorService executor;
	static {
		// The accessor must be registered before any tween targets a `PopupWindow`, so it comes
		// first.
		Tween.registerAccessor(PopupWindow.class, new ComponentPosition());
		instance = new PopupManager();
		// Auto-dismiss timers run on this single daemon thread. Their dismissals start tweens that
		// the animator thread then carries out.
		executor = Executors.newSingleThreadScheduledExecutor(task -> {
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			return thread;
		});
	}

	private static final PopupManager instance;

	/**
	 * Displays the popup in the screen using the spec
	 * @param spec
	 */
	public static void show(PopupSpec spec) {
		instance.display(spec);
	}

	private void slideTo(final PopupWindow window, int y) {
		Tween.to(window, ComponentPosition.Y, 0.5F).ease(Quad.IN)
				.target(y).start(animator);
	}

	private PopupManager() {
		dismissingWindows = new LinkedList<>();
		pending = new LinkedList<>();
		animator = new TweenManager();
		
		// Animator thread, a daemon as the executor's is, so neither keeps the application running
		Thread thread = new Thread(new Runnable() {
			
			// Advances every tween by 0.01 s every 10 ms, so animation time roughly tracks wall
			// time. All tween callbacks, including `closeWindow`, run on this thread. An
			// interrupted sleep ends the loop.
			@Override
			public void run() {
				while (true) {
					animator.update(.01f);	
					try {
						Thread.sleep(10L);
					} catch (Exception e) {
						break;
					}	
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Closes the window and disposes the popup
	 * @param window
	 */
	private void closeWindow(PopupWindow window) {
		window.dispose();
		// Runs on the animator thread. Showing a pending spec re-enters `display`, which is fine
		// because the lock is reentrant on the same thread.
		synchronized(stackedWindows) {
			stackedWindows.remove(window);
			dismissingWindows.remove(window);
			// Restacking is held back while other popups are still sliding out, so the stack
			// closes the gap once, after the last exit.
			if (dismissingWindows.isEmpty())
				restack();
			if (!pending.isEmpty())
				show(pending.poll());
		}
	}

	/**
	 * @return The shared popup manager
	 */
	public static PopupManager getInstance() {
		return instance;
	}

	/**
	 * Displays the popup in the screen using the spec
	 * @param spec
	 */
	public PopupManager display(final PopupSpec spec) {
		Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		
		synchronized (stackedWindows) {
			// Stacks upward from the bottom edge. Each existing popup takes its height plus a 10
			// px gap. For example, with height 1040 and two 64 px popups, y = 1040 − 74 − 74 =
			// 892. A new 64 px popup then lands at 818.
			int y = bounds.height;
			
			for (PopupWindow window : stackedWindows) {
				y -= window.getContentHeight() + 10;
			}

			// Create popup
			final PopupWindow window = new PopupWindow(theme, spec);
			y -= window.getPreferredSize().height + 10;

			// Wait for room, unless no popup is up
			if (y < 0 && !stackedWindows.isEmpty()) {
				window.dispose();
				pending.add(spec);
				return this;
			}
			
			// Display
			window.setLocation(bounds.x + bounds.width, y);
			window.pack();
			
			// Add listener
			window.addMouseListener(new MouseAdapter() {
				
				@Override
				public void mousePressed(MouseEvent e) {
					// Clicks during the slide-out are ignored. The handler runs before the
					// dismissal starts.
					if (window.isDismissed())
						return;
					if (spec.hasHandler()) {
						spec.getHandler().onClick(window);
					}
					dismissWindow(window);
				}
				
			});
			
			stackedWindows.add(window);
			slideIn(window, new Runnable() {
	
				@Override
				public void run() {
					// A delay of 0 means no auto-dismiss. Otherwise the timer only starts once the
					// slide-in completes.
					if (spec.hasDelay()) {
						window.setHideTask(executor.schedule(new Runnable() {
							
							@Override
							public void run() {
								dismissWindow(window);
							}
						}, spec.getDelay(), TimeUnit.MILLISECONDS));
					}
				}
			});
			return this;
		}
	}

	/**
	 * Sets the theme used for popups shown by the shared manager
	 * @param theme
	 */
	public static void setDefaultTheme(ButtonStyle theme) {
		instance.setTheme(theme);
	}

	/**
	 * Sets the theme of the popup
	 * @param theme
	 */
	public void setTheme(ButtonStyle theme) {
		this.theme = theme;
	}

	private void restack() {
		Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int y = bounds.height;
		// Recomputes the same bottom-up positions as `display`. Only popups whose y differs get a
		// slide tween.
		for (PopupWindow window : stackedWindows) {
			y -= window.getContentHeight() + 10;
			if (window.getY() != y)
				slideTo(window, y);
		}
	}

	private void slideIn(final PopupWindow window, final Runnable onDone)
	{
		final Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();		
		Tween.to(window, ComponentPosition.X, 0.5F)
				.setCallback(new TweenCallback() {

					@Override
					public void onEvent(int flag, BaseTween<?> animation) {
						if (flag == TweenCallback.START) {
							window.setVisible(true);
							return;
						}

						if (flag == TweenCallback.ANY_FORWARD) {
							// While the window slides in, its width is clipped to the visible
							// part, 10 px short of the screen's right edge. It stops clipping once
							// it would exceed the content width plus 1.
							int width = bounds.width - 10 - window.getX();
							if (width <= window.getContentWidth() + 1) {
								window.setSize(width, window.getContentHeight());
							}
						} else if (flag == TweenCallback.COMPLETE) {
							onDone.run();
						}
					}
				})
				.setCallbackTriggers(TweenCallback.ANY_FORWARD)
				.ease(Quad.OUT)
				.target(bounds.x + bounds.width - (window.getContentWidth() + 10))
				.start(animator);
	}

	/**
	 * Dismisses the PopupWindow and slides it off the screen
	 * @param window
	 */
	private void dismissWindow(final PopupWindow window) {
		// Guards against a click and the timer both dismissing the same window. `dismiss()` also
		// removes the mouse listeners and cancels any pending hide task.
		if (window.isDismissed()) {
			return;
		}
		
		window.dismiss();
		final Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		synchronized (stackedWindows) {
			dismissingWindows.add(window);
		}
		Tween.to(window, ComponentPosition.X, 0.5F)
				.ease(Quad.IN)
				.target(bounds.width)
				.setCallback(new TweenCallback() {
					
					@Override
					public void onEvent(int flag, BaseTween<?> tween) {
						if (flag == TweenCallback.COMPLETE) {
							closeWindow(window);
						} else if (flag == TweenCallback.ANY_FORWARD) {
							// As the window moves right, its width shrinks so it never extends
							// past the screen edge.
							window.setSize(bounds.width - window.getX(), window.getContentHeight());
						}
					}
				}).setCallbackTriggers(TweenCallback.ANY_FORWARD)
				.start(animator);
	}
}
