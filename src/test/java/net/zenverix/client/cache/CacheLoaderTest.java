/*
 * Runs CacheLoader.loadCache for every CacheRequest against a local WebServer serving cache0.zip
 * to cache4.zip. It records each progress, text and loaded call the loader makes on a Client
 * subclass. The cache folder and web url reach the loader through system properties set once
 * before any load. Both temp folders are emptied before every test, so each test starts with no
 * downloads and no version files. The tests cover a first download, skipping a cache whose
 * recorded version is current, a response cut short, and a server lacking the files.
 */
package net.zenverix.client.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import net.zenverix.client.CacheRequest;
import net.zenverix.client.Client;
import net.zenverix.webserver.WebServer;

/** Needs a display: Client is an applet. */
class CacheLoaderTest {

	@TempDir
	static Path cache;

	@TempDir
	static Path served;

	private static HttpServer server;

	/** The client as the loader sees it: it keeps each call. */
	static class RecordingClient extends Client {
		final List<Integer> progress = new ArrayList<>();
		final List<Integer> texts = new ArrayList<>();
		final List<Integer> loaded = new ArrayList<>();

		@Override
		public void setLoadingProgress(int percent, String[] text) {
			progress.add(percent);
		}

		@Override
		public void setLoadingText(int percent, String text) {
			texts.add(percent);
		}

		@Override
		public void setCacheLoaded(int index, boolean done) {
			loaded.add(index);
		}
	}

	@BeforeAll
	static void serve() throws IOException {
		// CacheUpdater keeps the cache folder it sees when it loads, so this comes first
		System.setProperty("client.cache.dir", cache.toString());
		// Port 0 takes a free port, and the url is built from the one actually bound.
		server = WebServer.start(served.toFile(), 0);
		System.setProperty("client.web.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@BeforeEach
	void empty() throws IOException {
		for (Path root : List.of(cache, served)) {
			try (Stream<Path> paths = Files.walk(root)) {
				// Reverse order deletes files before their folders; the root stays because JUnit
				// owns it.
				for (Path p : paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(root)).toList()) {
					Files.delete(p);
				}
			}
		}
	}

	/** As the client's start does it. */
	private static RecordingClient loadAll() {
		RecordingClient client = new RecordingClient();
		// This is set as the client's start sets it, so the tests can see the loader clear it.
		client.loadingCache = true;
		for (CacheRequest request : CacheRequest.values()) {
			CacheLoader.loadCache(client, request);
		}
		return client;
	}

	private static byte[] serveZips() throws IOException {
		byte[] data = new byte[5000];
		// The seed is fixed, so every run serves the same bytes.
		new Random(7).nextBytes(data);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("data/cache.dat"));
			zip.write(data);
		}
		// The same zip is served under all five names.
		for (int i = 0; i < 5; i++) {
			Files.write(served.resolve("cache" + i + ".zip"), bytes.toByteArray());
		}
		return bytes.toByteArray();
	}

	@Test
	void downloadsEachCacheBesideItsFolderSoUnzippingFails() throws IOException {
		byte[] zip = serveZips();
		RecordingClient client = loadAll();
		for (int i = 0; i < 5; i++) {
			// directory + "" + file: the emptied separator puts the download beside the folder
			assertArrayEquals(zip, Files.readAllBytes(cache.resolve("cache" + i + "cache" + i + ".zip")));
			// The cacheN folder exists, but nothing is unzipped into it.
			try (Stream<Path> files = Files.list(cache.resolve("cache" + i))) {
				assertEquals(0, files.count());
			}
			// No version file is written under the request's name.
			assertFalse(Files.exists(cache.resolve(CacheRequest.values()[i].toString())));
		}
		assertTrue(client.progress.stream().allMatch(p -> p > 0 && p <= 100), client.progress::toString);
		// Each cache reports 100 twice, ten times in all, and sets its text once at 0.
		assertEquals(10, Collections.frequency(client.progress, 100));
		assertEquals(List.of(0, 0, 0, 0, 0), client.texts);
		assertFalse(client.loadingCache);
		assertEquals(List.of(0, 1, 2, 3, 4), client.loaded);
	}

	@Test
	void downloadsAgainUntilTheRecordedVersionIsCurrent() throws IOException {
		serveZips();
		loadAll();
		// With no version file, a second run downloads everything again.
		assertEquals(10, Collections.frequency(loadAll().progress, 100));
		for (CacheRequest request : CacheRequest.values()) {
			try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(cache.resolve(request.toString())))) {
				// Cache 0 records its current version and the rest record one less.
				out.writeInt(request.getVersion() - (request.ordinal() == 0 ? 0 : 1));
			}
		}
		RecordingClient client = loadAll();
		// Cache 0 is skipped with neither a 100 nor a loaded call, while the other four still
		// download.
		assertEquals(8, Collections.frequency(client.progress, 100));
		assertEquals(List.of(1, 2, 3, 4), client.loaded);
	}

	@Test
	void aDownloadCutShortIsAnErrorNotDone() throws IOException {
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", exchange -> {
			// The server promises 5000 bytes, sends 3000 and closes.
			exchange.sendResponseHeaders(200, 5000);
			exchange.getResponseBody().write(new byte[3000]);
			exchange.close();
		});
		cut.start();
		String url = System.getProperty("client.web.url");
		System.setProperty("client.web.url", "http://127.0.0.1:" + cut.getAddress().getPort() + "/");
		try {
			RecordingClient client = new RecordingClient();
			client.loadingCache = true;
			CacheLoader.loadCache(client, CacheRequest.CACHE_0);
			assertEquals(3000, Files.size(cache.resolve("cache0cache0.zip")));
			// The loader ends at 0 percent and never reaches 100, though the 3000 bytes stay on
			// disk.
			assertEquals(0, client.progress.get(client.progress.size() - 1));
			assertFalse(client.progress.contains(100), client.progress::toString);
		} finally {
			// The url is restored even on failure, because later tests read this property.
			System.setProperty("client.web.url", url);
			cut.stop(0);
		}
	}

	@Test
	void showsTheErrorWhenTheServerLacksTheCache() throws IOException {
		RecordingClient client = loadAll();
		assertFalse(client.loadingCache);
		// With nothing served, each cache reports 0 once, leaves an empty zip file and still
		// counts as loaded.
		assertEquals(List.of(0, 0, 0, 0, 0), client.progress);
		assertEquals(List.of(0, 0, 0, 0, 0), client.texts);
		assertEquals(0, Files.size(cache.resolve("cache0cache0.zip")));
		assertEquals(List.of(0, 1, 2, 3, 4), client.loaded);
	}
}
