package net.zenverix.client;

/**
 * Starts the client in its window.
 */
public final class ClientStart {

	public static void main(String[] args) {
		new ClientFrame(args);
	}
}
