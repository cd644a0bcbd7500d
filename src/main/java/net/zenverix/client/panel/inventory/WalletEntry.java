/*
 * One coin change queued in Wallet.entries. The owner calls advance once per tick and moves the
 * draw alpha up or down in steps of 25 with flashIn and flashOut, always kept between 0 and 255.
 */
package net.zenverix.client.panel.inventory;

/**
 * A change of coins shown beside the coin box: it rises one pixel a tick, fading in at the start
 * and out at the end. Its tier is the alpha it is drawn with.
 */
public class WalletEntry {

	private final int icon;

	private final long amount;

	private int ticks;

	/**
	 * Starts at 0, so a new entry is invisible until flashIn has run.
	 */
	private int tier;

	public WalletEntry(int icon, long amount) {
		this.icon = icon;
		this.amount = amount;
	}

	public int getTicks() {
		return ticks;
	}

	public void flashIn() {
		// From 0, ten calls give 250 and the eleventh is clamped at 255. flashOut walks back down
		// the same way and stops at 0.
		tier = Math.min(255, tier + 25);
	}

	public void flashOut() {
		tier = Math.max(0, tier - 25);
	}

	public void advance() {
		ticks++;
	}

	public int getIcon() {
		return icon;
	}

	public int getTier() {
		return tier;
	}

	public long getAmount() {
		return amount;
	}
}
