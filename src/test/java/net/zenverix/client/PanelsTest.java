/*
 * Runs the Client's side and minimap panels on a display. Sprites are built as solid-colour PNGs
 * and installed at fixed indices. The first test boots the client loop, reads its frames and
 * presses the mouse in both layouts. The second drives OrbPanel's coin box and orb directly,
 * without the loop. The client, the sprites, PanelBase's mode and Wallet are all static state
 * shared between tests, so each test sets what it depends on.
 */
package net.zenverix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.IntSupplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zenverix.client.archive.ArchiveIndexTest;
import net.zenverix.client.config.Display;
import net.zenverix.client.entity.Npc;
import net.zenverix.client.font.PixelFont;
import net.zenverix.client.font.PixelFontTest;
import net.zenverix.client.game.player.Player;
import net.zenverix.client.game.player.Wallet;
import net.zenverix.client.login.EntityDef;
import net.zenverix.client.panel.PanelBase;
import net.zenverix.client.panel.inventory.OrbPanel;
import net.zenverix.client.panel.inventory.WalletEntry;
import net.zenverix.client.sprite.IndexedSpriteTest;
import net.zenverix.client.sprite.SpriteEntry;

/** Needs a display: Client is an applet. */
class PanelsTest {

	@TempDir
	static File cache;

	/**
	 * Distinct colours, so each pixel an assertion checks identifies which sprite drew it.
	 */
	static final int BACK = 0x112233, TAB = 0x445566, MODERN = 0x778899, NPC = 0xaa0000, PLAYER = 0x00aa00, FLAG = 0x0000aa;

	static SpriteEntry sprite(int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < width * height; i++) {
			// rgb 0 gives fully transparent pixels, which SpriteEntry's drawing skips. Any other
			// colour is made fully opaque.
			image.setRGB(i % width, i / width, rgb == 0 ? 0 : 0xff000000 | rgb);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Encoded to PNG so the sprite goes through the same byte-decoding constructor that
		// SpriteEntry.load uses.
		return new SpriteEntry(png.toByteArray());
	}

	static void press(Client client, int id, int x, int y) {
		client.dispatchEvent(new MouseEvent(client, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		// Two cycles let the loop take the event before the caller checks its effects.
		ClientTest.waitForCycles(2);
	}

	static int pixel(Client client, int x, int y) {
		// Uses clientWidth as the row stride, so it stays correct after the width changes.
		return client.gameBuffer.pixels[x + y * client.clientWidth];
	}

	/**
	 * Asserts what a frame shows: the test reads while the client's thread draws, and each frame
	 * starts from a cleared screen, so it reads again for up to 15 s.
	 */
	static void assertDrawn(int rgb, IntSupplier read) throws InterruptedException {
		int seen = read.getAsInt();
		// 1500 polls of 10 ms bound the wait at 15 s, and the final assert shows the last colour
		// seen.
		for (int i = 0; i < 1500 && seen != rgb; i++) {
			Thread.sleep(10);
			seen = read.getAsInt();
		}
		assertEquals(rgb, seen);
	}

	@Test
	void theLoopDrawsThePanelsAndHandsThemTheMouse() throws Exception {
		// From 0, all five caches are marked current, so nothing is fetched.
		ClientTest.currentCaches(cache, 0);
		Client.sprites = new SpriteEntry[600];
		// Every slot starts as one shared transparent sprite, so sprites the test does not set are
		// never null and draw nothing.
		Arrays.fill(Client.sprites, sprite(20, 20, 0));
		Client.sprites[5] = sprite(249, 335, BACK);
		Client.sprites[12] = sprite(20, 20, TAB);
		Client.sprites[522] = Client.sprites[526] = sprite(249, 335, MODERN);
		Client.sprites[572] = sprite(512, 512, 0x303030);
		Client.sprites[574] = sprite(3, 3, NPC);
		Client.sprites[575] = sprite(3, 3, PLAYER);
		Client.sprites[580] = sprite(3, 3, FLAG);
		// Tab 2 shows interface 1, whose text is set to "Hi".
		Client.tabInterfaceIds[2] = 1;
		Resources.cache[1].text = "Hi";
		Client client = new Client();
		client.tabIcons[2] = IndexedSpriteTest.sprite();
		// Everyone sits around 6400. 320 units east or south show on the minimap 10 pixels from
		// the centre, as the expected pixels below use.
		Client.localPlayer.x = Client.localPlayer.z = 6400;
		Npc npc = new Npc();
		npc.definition = new EntityDef();
		npc.x = 6400 + 320;
		npc.z = 6400;
		client.npcs[0] = npc;
		client.npcCount = 1;
		Player player = new Player("bob", 0, 0);
		player.x = 6400;
		player.z = 6400 - 320;
		client.players[0] = player;
		client.playerCount = 1;
		client.destinationX = 45;
		client.destinationY = 50;
		client.init();
		ClientTest.waitForCycles(3);

		// Fixed, classic: the side tabs' back at 516, 168; the minimap's centre at 516 + 107, 85,
		// the NPC ten pixels east of it, the player ten south, the flag 18 west and 2 north.
		assertDrawn(BACK, () -> pixel(client, 716, 468));
		assertDrawn(NPC, () -> pixel(client, 633, 85));
		assertDrawn(PLAYER, () -> pixel(client, 623, 95));
		assertDrawn(FLAG, () -> pixel(client, 605, 83));

		// The point 570, 170 falls on tab 2 of the side panel.
		press(client, MouseEvent.MOUSE_PRESSED, 570, 170);
		assertEquals(2, Client.selectedTab);
		assertDrawn(TAB, () -> pixel(client, 568, 185));
		// The tab's interface text, below the minimap and its white dot
		assertDrawn(0xffffff, () -> Arrays.stream(client.gameBuffer.pixels, 168 * 765, 503 * 765).filter(p -> p == 0xffffff).findAny().orElse(0));
		press(client, MouseEvent.MOUSE_PRESSED, 300, 300);
		assertEquals(2, Client.selectedTab, "a click outside the panel changes nothing");

		// The orbs stop at Integer.parseInt(""), so they stay at 0, 0 of the minimap's panel.
		press(client, MouseEvent.MOUSE_MOVED, 520, 10);
		// Hovering adds a second menu entry, whose id tells what was hit: 1050 here, 1014 for the
		// compass below.
		assertEquals(2, client.menuActionCount);
		assertEquals(1050, client.menuActionIds[1]);
		// The compass, at 516 + 6, 8 on the screen.
		press(client, MouseEvent.MOUSE_MOVED, 540, 25);
		assertEquals(2, client.menuActionCount);
		assertEquals(1014, client.menuActionIds[1]);

		// The style is static and read while drawing, so the next frames show the modern back
		// without a restart.
		Display.interfaceStyle = InterfaceStyle.MODERN;
		ClientTest.waitForCycles(2);
		assertDrawn(MODERN, () -> pixel(client, 716, 468));

		// The other mode: 800 x 600, the panels drawn onto the screen at its right edge.
		client.clientWidth = 800;
		// Switching the mode reallocates the game buffer at 800 x 600 and moves the panels to the
		// right edge.
		PanelBase.setState(DisplayMode.DEFAULT);
		ClientTest.waitForCycles(3);
		assertEquals(800 * 600, client.gameBuffer.pixels.length);
		assertDrawn(NPC, () -> pixel(client, 627 + 97, 80));
		assertDrawn(MODERN, () -> pixel(client, 800 - 241 - 2, 600 - 335 + 262));
		// The sleep lets the client thread stop before the next test touches the shared static
		// state.
		client.destroy();
		Thread.sleep(200);
	}

	@Test
	void theCoinBoxShowsTheCoinsAndTheirChanges() throws Exception {
		// The display mode is static and the other test leaves it at DEFAULT, so FIXED is set
		// explicitly here.
		PanelBase.setState(DisplayMode.FIXED);
		Client client = new Client();
		byte[][] font = PixelFontTest.files();
		client.coinFont = client.counterFont = new PixelFont(false, "p11", ArchiveIndexTest.archive(new String[] { "p11", "" }, font[0], font[1]));
		client.orbFont = new GlyphFont(client, Font.DIALOG, Font.PLAIN, 11, false);
		Client.sprites = new SpriteEntry[600];
		Client.sprites[346] = sprite(20, 20, BACK);
		Client.sprites[499] = sprite(4, 4, NPC);
		Client.sprites[559] = Client.sprites[561] = Client.sprites[566] = sprite(20, 20, TAB);
		// drawAmount parses this text as a number, and the empty text below makes it throw.
		Resources.table[8135].text = "12345";
		Wallet.coins = 1234;
		Wallet.entries.add(new WalletEntry(1, 500));
		OrbPanel panel = new OrbPanel(516, 0, 249, 168);
		// The panel draws through Canvas, and the test reads this buffer's pixels afterwards, so
		// the panel's drawing lands in this array.
		int[] pixels = new GraphicsBuffer(765, 503).pixels;

		panel.drawBalance(client);
		assertEquals(BACK, pixels[405 + 51 * 765]);
		// The change fades in: drawn with alpha 25 one pixel up, its centre at 404 + 15, 66.
		int red = pixels[417 + 65 * 765] >> 16;
		// A small non-zero red shows the entry drawn faintly, at its first low alpha.
		assertTrue(red > 0 && red < 0x20, Integer.toHexString(red));
		// 70 more ticks run the entry through its rise and fade-out, after which the panel removes
		// it from the shared list.
		for (int tick = 1; tick <= 70; tick++) {
			panel.drawBalance(client);
		}
		assertTrue(Wallet.entries.isEmpty(), "gone after 70 ticks");

		panel.drawAmount(client);
		assertEquals(TAB, pixels[447 + 86 * 765]);
		Resources.table[8135].text = "";
		// Integer.parseInt fails on the empty text, and drawAmount lets the NumberFormatException
		// through.
		assertThrows(NumberFormatException.class, () -> panel.drawAmount(client));

		// Outside the fixed layout, the orb's flash shows while it has ticks left, then ends
		PanelBase.setState(DisplayMode.DEFAULT);
		Resources.table[8135].text = "12345";
		Client.sprites[569] = sprite(30, 30, FLAG);
		OrbPanel.orbState = OrbState.PRIMARY;
		// Two ticks left, so the flash must show on exactly two calls.
		OrbPanel.ticksLeft = 2;
		for (int tick = 1; tick <= 2; tick++) {
			Arrays.fill(pixels, 0);
			panel.drawAmount(client);
			assertEquals(OrbState.PRIMARY, OrbPanel.orbState);
			// The expected pixel works out to x 516 + 90 - 15 + 5 = 596 and y 160 - 15 + 5 = 150,
			// inside the 30 x 30 flag sprite.
			assertEquals(FLAG, pixels[516 + 90 - 15 + 5 + (160 - 15 + 5) * 765]);
		}
		panel.drawAmount(client);
		// A third call, with no ticks left, resets the orb state to NONE.
		assertEquals(OrbState.NONE, OrbPanel.orbState);
	}
}
