package nlk.linkvalidator;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The checks of web addresses, against a web server of the test's own on 127.0.0.1. */
public class UrlValidatorTest {
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();

	private static HttpServer _http;
	private static String _base;
	private static LinkValidatorHelper _helper = new LinkValidatorHelper();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to
		// the system.
		_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Since /nohead gets 200 only for a method other than HEAD, a null result for it shows
			// that checkURL reaches the page with such a request.
			if (path.equals("/nohead") && exchange.getRequestMethod().equals("HEAD"))
				exchange.sendResponseHeaders(405, -1);
			else
				exchange.sendResponseHeaders(path.equals("/ok") || path.equals("/nohead") ? 200 : 404, -1);
			exchange.close();
		});
		_http.start();
		// _base keeps the chosen port, so every test builds its addresses from it.
		_base = "http://127.0.0.1:" + _http.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		_http.stop(0);
	}

	/**
	 * The text is written to a new temporary file, and its file: URL stands for a stored resource.
	 */
	private static URL stored(String text) throws Exception {
		File f = _tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.toURI().toURL();
	}

	@Test
	public void webAddresses() throws Exception {
		assertNull(UrlValidator.checkURL(new URL(_base + "/ok")));
		assertNull(UrlValidator.checkURL(new URL(_base + "/nohead")));
		assertEquals(_helper._invalidWebPage, UrlValidator.checkURL(new URL(_base + "/missing")));
		int closed;
		// The socket binds a free port and is closed at the end of the try block, which leaves a
		// port with nothing listening, so connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closed = s.getLocalPort();
		}
		assertEquals(_helper._unableFindUrl, UrlValidator.checkURL(new URL("http://127.0.0.1:" + closed + "/")));
		// An http URL with no host gives _invalidUrl, the same result as null.
		assertEquals(_helper._invalidUrl, UrlValidator.checkURL(new URL("http:///nohost")));
		assertEquals(_helper._invalidUrl, UrlValidator.checkURL(null));
	}

	@Test
	public void storedResources() throws Exception {
		// A stored file in Internet shortcut form is checked at the address on its URL= line, a
		// file holding a bare address is checked at that address, and text with no address counts
		// as valid.
		assertNull(UrlValidator.checkURL(stored("[InternetShortcut]\nURL=" + _base + "/ok\n")));
		assertEquals(_helper._invalidWebPage, UrlValidator.checkURL(stored(_base + "/missing")));
		assertNull(UrlValidator.checkURL(stored("just some notes, no address")));
		// A file: URL to a file that does not exist gives _fileUrlNotFound.
		assertEquals(_helper._fileUrlNotFound, UrlValidator.checkURL(new File(_tmp.getRoot(), "absent.url").toURI().toURL()));
	}
}
