/*
 * Stand-in for the game's web server, which the client downloads its cache archives from
 * (CacheRequest.getUrl). It serves the files of one folder over HTTP on loopback, each with its
 * length (Content-Length), and answers 404 for a name the folder lacks.
 * Started by hand: java -cp target/classes net.zenverix.webserver.WebServer <folder> <port>
 */
package net.zenverix.webserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public final class WebServer {

	private WebServer() {
	}

	/**
	 * Serves the files of the folder on the loopback port (0 picks a free one) until stopped.
	 */
	public static HttpServer start(File folder, int port) throws IOException {
		File base = folder.getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				File file = new File(base, exchange.getRequestURI().getPath()).getCanonicalFile();
				if (!file.isFile() || !file.toPath().startsWith(base.toPath())) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
