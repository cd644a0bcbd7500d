/*
 * Reports the login session's status, which starts at 0.
 */
package net.zenverix.client;

/**
 * The login session; its status stays 0 while no one is logged in.
 */
public class Session {

	private int status;

	public int getStatus() {
		return status;
	}
}
