/*
 * Drives NetUtils against an HttpServer on a loopback port chosen anew for each test, serving
 * 100000 seeded random bytes. /data honours a Range header by sending from the requested offset
 * with 206, /whole ignores the header, /same always answers 304 with no body, and /echo returns
 * the request body. Progress records the listener callbacks as strings and, through stopAt, asks
 * the transfer to stop once the reported position reaches a threshold; that is how the stop paths
 * are exercised. The zip helper builds archives whose entries hold their own names, so each
 * extracted file can be checked against its path.
 */
package lorrevel.privcore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorrevel.core.NumberParser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
	/**
	 * Filled once from Random(1), so the content is the same on every run.
	 */
	private static final byte[] DATA = new byte[100000];
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base;

	static {
		new Random(1).nextBytes(DATA);
	}

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; base is built from it once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Strips every non-digit, so "bytes=40000-" gives offset 40000.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			answer(exchange, range == null ? 200 : 206, Arrays.copyOfRange(DATA, from, DATA.length));
		});
		server.createContext("/whole", exchange -> answer(exchange, 200, DATA));
		server.createContext("/same", exchange -> answer(exchange, 304, null));
		server.createContext("/echo", exchange -> answer(exchange, 200, exchange.getRequestBody().readAllBytes()));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadResumesWithProgress() throws Exception {
		File dest = tmp.newFile();
		// Leaves a partial file of the first 40000 bytes, matching the Range offset requested
		// below.
		NumberParser.writeBytes(dest, Arrays.copyOf(DATA, 40000));
		// Integer.MAX_VALUE is never reached, so the transfer is never asked to stop.
		Progress progress = new Progress(Integer.MAX_VALUE);
		assertTrue(NetUtils.downloadToFileWithProgress(base + "/data", Collections.singletonMap("Range", "bytes=40000-"), dest, progress));
		assertArrayEquals(DATA, NumberParser.readBytes(dest));
		List<String> events = progress.events;
		// Progress starts at the bytes already on disk, 40000 of 100000, and ends at the full
		// length, so the count includes the resumed part.
		assertEquals(Arrays.asList("start", "40000/100000"), events.subList(0, 2));
		assertEquals(Arrays.asList("100000/100000", "end"), events.subList(events.size() - 2, events.size()));

		// a server that ignores the range sends the whole file, which replaces the part
		NumberParser.writeBytes(dest, Arrays.copyOf(DATA, 40000));
		assertTrue(NetUtils.downloadToFileWithProgress(base + "/whole", Collections.singletonMap("Range", "bytes=40000-"), dest, null));
		assertArrayEquals(DATA, NumberParser.readBytes(dest));
	}

	@Test
	public void downloadStopsOrFails() throws Exception {
		// With stopAt 1 the first progress report asks to stop, so fewer than all 100000 bytes
		// come back.
		assertTrue(NetUtils.fetchBytesWithProgress(base + "/data", new Progress(1)).length < DATA.length);
		// A 304 answer gives false rather than an exception.
		assertFalse(NetUtils.downloadToStream(base + "/same", null, new ByteArrayOutputStream(), null));
		try {
			NetUtils.fetchBytesSimple(base + "/missing");
			fail();
		} catch (IOException e) {
			// 404
		}
	}

	@Test
	public void postSendsFormEncodedData() throws Exception {
		Map<String, String> data = new LinkedHashMap<>();
		data.put("a b", "x&y=z");
		data.put("n", "1");
		// LinkedHashMap keeps the insertion order in the body; form encoding turns the space into
		// + and escapes & as %26 and = as %3D.
		assertEquals("a+b=x%26y%3Dz&n=1", new String(NetUtils.post(base + "/echo", null, data), "UTF-8"));
	}

	@Test
	public void unzipExtractsInsideDestination() throws Exception {
		File dest = tmp.newFolder();
		// Nested paths get their directories created, while the entry whose name starts with an
		// underscore is expected to be skipped.
		assertTrue(NetUtils.unzipWithProgress(zip("dir/a.txt", "_hidden.txt", "b.txt"), dest, new Progress(Integer.MAX_VALUE)));
		assertEquals("dir/a.txt", NumberParser.readString(new File(dest, "dir/a.txt"), "UTF-8"));
		assertEquals("b.txt", NumberParser.readString(new File(dest, "b.txt"), "UTF-8"));
		assertFalse(new File(dest, "_hidden.txt").exists());

		// Stopping on the first progress report makes the unzip return false.
		assertFalse(NetUtils.unzipWithProgress(zip("a.txt", "b.txt"), tmp.newFolder(), new Progress(1)));
		File inner = new File(tmp.newFolder(), "inner");
		try {
			// An entry that climbs out with .. must be refused with an IOException, and nothing
			// may be written beside the destination.
			NetUtils.unzip(zip("../evil.txt"), inner);
			fail();
		} catch (IOException e) {
			assertFalse(new File(inner.getParentFile(), "evil.txt").exists());
		}
	}

	// a zip holding each name with the name as its content
	private File zip(String... names) throws IOException {
		File file = tmp.newFile();
		// Each name becomes an entry holding its own UTF-8 bytes; closing the stream finishes the
		// archive.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (String name : names) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(name.getBytes("UTF-8"));
		}
		zip.close();
		return file;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		// A length of -1 sends no body at all, which a 304 needs; otherwise the exact length is
		// declared before writing.
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) exchange.getResponseBody().write(body);
		exchange.close();
	}

	// records what it is told; asks to stop once current reaches stopAt
	private static class Progress implements ProgressListener {
		final List<String> events = new ArrayList<>();
		final int stopAt;

		Progress(int stopAt) {
			this.stopAt = stopAt;
		}

		public void onStart() {
			events.add("start");
		}

		public boolean onProgress(int current, int total) {
			events.add(current + "/" + total);
			return current >= stopAt;
		}

		/**
		 * 1000-byte chunks give many progress reports per transfer, so the first and last ones can
		 * be told apart from those in between.
		 */
		public int getBufferSize(int total) {
			return 1000;
		}

		public void onEnd() {
			events.add("end");
		}
	}
}
