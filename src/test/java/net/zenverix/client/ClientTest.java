/*
 * Drives the applet Client end to end against a temporary cache folder and a local web server.
 * setUp writes cache version files and a font archive and serves a zip. One test boots the client
 * thread and checks loading, mouse input and shutdown. The other steps the login camera along a
 * chosen path. waitFor and waitForCycles poll the static Client.loopCycle, which advances as the
 * client's loop runs.
 */
package net.zenverix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import net.zenverix.client.archive.ArchiveIndexTest;
import net.zenverix.client.camera.CameraPath;
import net.zenverix.client.font.PixelFontTest;
import net.zenverix.webserver.WebServer;

/** Needs a display: Client is an applet. */
class ClientTest {

	/**
	 * Static so that the static helpers can use it. JUnit creates it once for the class.
	 */
	@TempDir
	static File cache;

	@TempDir
	static File served;

	/**
	 * Caches 1 to 4 are current; cache 0 has its fonts but no version, and the stand-in web server
	 * serves its zip.
	 */
	static HttpServer setUp() throws IOException {
		// Caches 1 to 4 get version files, and cache 0 gets only its font archive.
		currentCaches(cache, 1);
		byte[][] font = PixelFontTest.files();
		new File(cache, "cache0").mkdir();
		Files.write(new File(cache, "cache0/fonts").toPath(), ArchiveIndexTest.archiveBytes(new String[] { "coins", "counter", "" }, font[0], font[0], font[1]));
		// Four bytes, so the download's length can be checked below.
		Files.write(new File(served, "cache0.zip").toPath(), new byte[] { 'P', 'K', 5, 6 });
		// The port is read back from the server, so the client's URL always matches the port the
		// server bound.
		HttpServer server = WebServer.start(served, 0);
		System.setProperty("client.web.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}

	/** Points the client at the cache folder, and marks caches from..4 there as current. */
	static void currentCaches(File cache, int from) throws IOException {
		System.setProperty("client.cache.dir", cache.getPath());
		// Writes CACHE_from to CACHE_4, each holding the int 1. With from 1, cache 0 is the one
		// left without a version file.
		for (int i = from; i < 5; i++) {
			try (DataOutputStream version = new DataOutputStream(new FileOutputStream(new File(cache, "CACHE_" + i)))) {
				version.writeInt(1);
			}
		}
	}

	static void waitFor(int cycle) throws InterruptedException {
		// Gives up silently after 1000 polls of 20 ms (20 s), leaving the caller's own assertions
		// to fail.
		for (int i = 0; i < 1000 && Client.loopCycle < cycle; i++) {
			Thread.sleep(20);
		}
	}

	static void waitForCycles(int cycles) {
		try {
			// Counted from the cycle at the moment of the call, so 2 means two more loops from
			// now.
			waitFor(Client.loopCycle + cycles);
		} catch (InterruptedException e) {
			// Wraps the interruption unchecked, so callers that cannot throw can still use this
			// helper.
			throw new IllegalStateException(e);
		}
	}

	@Test
	void theThreadLoadsWhatIsThereAndRunsItsLoop() throws Exception {
		HttpServer server = setUp();
		// Sends the sound output to a file in the cache folder so its size can be checked after
		// the client stops.
		System.setProperty("stub.audio.wav", new File(cache, "sound.wav").getPath());
		Client client = new Client();
		client.init();
		// The server is stopped only after three loop cycles, by which point loading is expected
		// to be done.
		waitFor(3);
		server.stop(0);

		// The download lands beside the cache's folder, as the emptied file name makes it.
		assertEquals(4, new File(cache, "cache0cache0.zip").length());
		assertFalse(client.loadingCache);
		assertNotNull(client.coinFont);
		assertNotNull(client.counterFont);
		assertNotNull(client.orbFont);
		// 765 x 503 is the size of the fixed game area's pixel buffer.
		assertEquals(765 * 503, client.gameBuffer.pixels.length);

		client.dispatchEvent(new MouseEvent(client, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 40, 50, 1, false, MouseEvent.BUTTON3));
		assertEquals(40, client.mouseX);
		assertEquals(50, client.mouseY);
		// A BUTTON3 press is reported by the client as click button 2.
		assertEquals(2, client.getClickButton());
		waitForCycles(2);
		assertEquals(0, client.mouseClick, "a tick hands the click on and clears it");

		// After destroy, loopCycle must stop: two reads 200 ms apart must match.
		client.destroy();
		Thread.sleep(200);
		int cycle = Client.loopCycle;
		Thread.sleep(200);
		assertEquals(cycle, Client.loopCycle);
		assertTrue(client.cacheLoaded[0]);
		// The music and the sound played through the stand-in device until the client stopped.
		assertTrue(Client.musicEnabled);
		// 44 bytes is the size of a standard WAV header, so a larger file holds audio data beyond
		// it.
		assertTrue(new File(cache, "sound.wav").length() > 44);
		assertTrue(new File(cache, "sound-2.wav").length() > 44);
	}

	@Test
	void theLoginCameraFollowsThePathItPicked() {
		Client client = new Client();
		CameraPath path;
		// CameraPath picks among several paths, so construction repeats until the one for region
		// 401 comes up.
		do {
			path = new CameraPath(client);
		} while (path.regionX != 401);
		client.cameraPath = path;
		// Constructing and assigning the path has already placed the camera at 6711 before any
		// tick.
		assertEquals(6711, client.cameraX, "the fly-through starts at its first waypoint");
		for (int i = 0; i < 10; i++) {
			// Ten ticks move the camera part of the way, so each coordinate lies strictly between
			// the two waypoints.
			client.tick();
		}
		// ... and moves towards its second, 6597, 7213, -665, yaw 2034, pitch 128.
		assertTrue(client.cameraX < 6711 && client.cameraX > 6597);
		assertTrue(client.cameraY > 5920 && client.cameraY < 7213);
		assertTrue(client.cameraZ > -1901 && client.cameraZ < -665);
		assertTrue(client.cameraYaw >= 2032 && client.cameraPitch < 383);

		do {
			path = new CameraPath(client);
		} while (path.regionX != 375);
		client.cameraPath = path;
		// A single tick on the region-375 path is enough to reload the region and its base
		// coordinates.
		client.tick();
		assertEquals(375, client.regionX, "the looping path reloads its region");
		// baseX is (regionX - 6) * 8: (375 - 6) * 8 = 2952. baseY works the same way from 422,
		// giving 3328.
		assertEquals((375 - 6) * 8, client.baseX);
		assertEquals((422 - 6) * 8, client.baseY);
	}
}
