package lhg.lib.my.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The servers behind the host names that the code calls (appzone.example, ads.example), on this
 * machine: src/test/resources/hosts maps those names to 127.0.0.1 (-Djdk.net.hosts.file), and
 * the URLs carry no port, so this listens on 127.0.0.1:80. Answers are keyed by host and path,
 * e.g. "ads.example/mAd/ver.php"; anything else is a 404.
 */
public class LocalHttpServer implements HttpHandler {
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	/** host and path of every request, in order */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** how long each answer takes, as over a slow network */
	public volatile long delayMillis = 0;
	private final HttpServer server;

	public LocalHttpServer() throws IOException, InterruptedException {
		server = HttpServer.create();
		// another test run on this machine may still hold the port for a moment
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(250)) {
			try {
				server.bind(new InetSocketAddress("127.0.0.1", 80), 0);
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) throw e;
			}
		}
		server.createContext("/", this);
		server.start();
	}

	/** null answers 404 */
	public LocalHttpServer put(String hostAndPath, byte[] body) {
		if (body == null) bodies.remove(hostAndPath);
		else bodies.put(hostAndPath, body);
		return this;
	}

	public LocalHttpServer put(String hostAndPath, String body) {
		return put(hostAndPath, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, for up to 20 s, as requests may take. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
		}
		fail("timed out");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":80$", "");
		String key = host + ex.getRequestURI().getPath();
		requests.add(key);
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		byte[] body = bodies.get(key);
		ex.sendResponseHeaders(body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, body == null ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		if (body != null) out.write(body);
		out.close();
	}

	/** A new PKCS12 key store, password "changeit", with a self-signed certificate for host that lasts two days. */
	public static File selfSignedKeyStore(String host) throws Exception {
		File store = File.createTempFile(host, ".p12");
		store.delete();
		store.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-alias", host, "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
				"-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", "changeit").redirectErrorStream(true).start();
		assertEquals(0, keytool.waitFor());
		return store;
	}
}
