/*
 * Tests Downloader against an in-process HTTP server on a free loopback port. The server serves
 * one fixed 100003-byte body and honours Range under /ranged/ but ignores it under /plain/. A
 * shared check asserts three things: the size is known before the download, the progress total
 * ends on the full length and reaches it only once, and the saved voice.amr equals the served
 * bytes.
 */
package com.jalvovo.ifindyou.commerce.voice.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloaderTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private HttpServer server;
	private final byte[] data = new byte[100003];
	private int partialReplies;

	/** Serves data at /ranged/... with Range support and at /plain/... without. */
	@Before
	public void startServer() throws IOException {
		for (int i = 0; i < data.length; i++) {
			// As a byte, i*31 repeats only every 256 positions, so bytes written at a wrong offset
			// seldom still match.
			data[i] = (byte) (i * 31);
		}
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String range = ex.getRequestHeaders().getFirst("Range");
				int start = 0;
				int end = data.length - 1;
				int code = 200;
				// A path that does not end in .amr gets a 404 with no body, which
				// missingFileThrows relies on.
				if (!path.endsWith(".amr")) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				if (path.startsWith("/ranged/") && range != null) {
					// For bytes=20000-39999 this gives start 20000 and end 39999. A range with no
					// end, such as bytes=20000-, keeps end at the last byte, 100002.
					String[] bounds = range.substring("bytes=".length()).split("-");
					start = Integer.parseInt(bounds[0]);
					if (bounds.length > 1) {
						end = Integer.parseInt(bounds[1]);
					}
					code = 206;
					partialReplies++;
					ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
				}
				// The declared length equals the bytes written: end-start+1, or all 100003 when
				// there is no range.
				ex.sendResponseHeaders(code, end - start + 1);
				OutputStream out = ex.getResponseBody();
				out.write(data, start, end - start + 1);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void downloadsWholeFile(String path) throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		Downloader loader = new Downloader(null, url, dir.getRoot(), 5);
		// The size must be known right after construction; missingFileThrows likewise expects the
		// constructor itself to fail.
		assertEquals(data.length, loader.getFileSize());
		final List<Integer> sizes = new ArrayList<Integer>();
		loader.download(new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
				sizes.add(size);
			}
		});
		assertEquals(data.length, (int) sizes.get(sizes.size() - 1));
		// indexOf finds the first occurrence, so matching the last index means the full length was
		// reported once, at the very end.
		assertEquals(sizes.size() - 1, sizes.indexOf(data.length));
		assertArrayEquals(data, Files.readAllBytes(new File(dir.getRoot(), "voice.amr").toPath()));
	}

	@Test
	public void downloadsInRangesAndEndsAtTheSize() throws Exception {
		downloadsWholeFile("/ranged/voice.amr");
		// Six 206 replies: one more than the 5 given to the constructor.
		assertEquals(1 + 5, partialReplies);
	}

	@Test
	public void fallsBackToOneStreamWhenRangeIsIgnored() throws Exception {
		downloadsWholeFile("/plain/voice.amr");
	}

	@Test
	public void missingFileThrows() throws Exception {
		try {
			// The path does not end in .amr, so the server answers 404 and the constructor must
			// throw IOException.
			new Downloader(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/x/none", dir.getRoot(), 5);
			fail();
		} catch (IOException expected) {
		}
	}
}
