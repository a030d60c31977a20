/*
 * Serves a test's folder over HTTP on this machine. Every request path is resolved under root: a
 * missing file gets 404 with no body, and an existing one is sent with its full length, in
 * 4096-byte pieces. Tests can change types, pieceDelay and hold on the running instance to set how
 * later responses are typed and paced. stop() frees the port at once.
 */
package com.mivorio.dev86290.app255458;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Test stand-in of a remote host: serves the files of a folder the test made, on this machine, at the
 * port that the test resources (src/test/res) put in the app's URLs.
 */
final class LocalHost implements HttpHandler {
	final HttpServer server;
	final File root;
	/** Content type by request path; other files are application/octet-stream. */
	final Map<String, String> types = new HashMap<String, String>();
	/** Milliseconds to wait after each 4 KB of a body, to make a slow host; 0 sends bodies at once. */
	volatile int pieceDelay;
	/** When set, a body that begins waits for this latch after its first piece. */
	volatile CountDownLatch hold;

	LocalHost(int port, File root) throws IOException {
		this.root = root;
		// A backlog of 0 lets the system choose the queue length.
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		// each request on a thread of its own, so that a held body holds no other
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// The request path begins with a slash and File(root, path) resolves it under root, so
		// /photos.rss is the file photos.rss in the folder.
		File file = new File(root, path);
		if (!file.isFile()) {
			// A length of -1 tells HttpServer to send no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		String type = types.get(path);
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		// The exact length is known in advance, so the response is sent with a fixed
		// Content-Length.
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		// The latch is read once per request, so a latch set while a body is being sent does not
		// affect that body.
		CountDownLatch held = hold;
		for (int at = 0; at < body.length; at += 4096) {
			out.write(body, at, Math.min(4096, body.length - at));
			out.flush();
			try {
				// A delay of 0 returns at once; a latch already counted down to zero lets every
				// piece through.
				Thread.sleep(pieceDelay);
				if (held != null) held.await();
			} catch (InterruptedException e) {
				// An interrupt becomes an IOException, which ends this exchange.
				throw new IOException(e);
			}
		}
		out.close();
	}
}
