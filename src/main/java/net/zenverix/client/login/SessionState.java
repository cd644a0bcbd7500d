/*
 * Plain mutable holder with no behaviour. Every field keeps Java's default of 0, false or null
 * until something assigns it, so readers must allow for null arrays and strings.
 */
package net.zenverix.client.login;

/**
 * The values SessionConfigurer.configureState sets for a stage.
 */
public class SessionState {

	public int stage;
	public String name;
	public int width;
	public int height;
	public int depth;
	public int offset;
	public int mode;
	public int[] ids;
	public int[] codes;
	public String[] labels;
	public String[] secondaryLabels;
	public byte[] tokenBytes;
	public int timeout;
	public int limit;
	public int maxLimit;
	public int level;
	public int rank;
	public int delay;
	public boolean active;
	public boolean ready;
	public int pos;
	public int index;
	public boolean flag;
	public int cursor;
	public int size;
	public int speed;
}
