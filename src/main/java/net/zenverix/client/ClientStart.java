/*
 * Picks how the client starts from the first argument: -window runs the shell on its own at 765 by
 * 503, and anything else goes to ClientFrame with all the arguments.
 */
package net.zenverix.client;

/**
 * Starts the client in its window; with the argument -window, starts the shell on its own in a
 * plain window.
 */
public final class ClientStart {

	public static void main(String[] args) {
		if (args.length > 0 && args[0].equals("-window")) {
			new Client().startWindow(765, 503);
		} else {
			new ClientFrame(args);
		}
	}
}
