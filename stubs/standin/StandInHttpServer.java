package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN, not the real thing: the project's servers (analytics log server, tracking, crash
 * collector, order report) as one small HTTP server on 127.0.0.1:17801, for tests and the starts.
 * It records every request it receives. On /log.php it checks the signature (MD5 of the sorted
 * key=value pairs but "c", plus the shared secret) and answers {"error_code":0,"delay":N}, or
 * error_code 1 for a bad signature. Any other path is answered "ok".
 */
public class StandInHttpServer {
	public static final int PORT = 17801;
	/** The secret that the analytics client signs with. */
	public static final String SECRET = "YOUR_API_SECRET";
	/** The secret checked against; a test may set another to see a bad signature. */
	public volatile String secret = SECRET;

	/** One request as received. */
	public static class Request {
		public String method;
		public String path;
		public String body;
		/** Query and form parameters, decoded, in their order. */
		public Map<String, String> params = new LinkedHashMap<String, String>();
		/** For /log.php: whether the signature was good. */
		public boolean signed;

		@Override
		public String toString() {
			return method + " " + path + " " + params + (path.equals("/log.php") ? (signed ? " (good signature)" : " (BAD signature)") : "");
		}
	}

	public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
	/** The delay, in seconds, that /log.php answers with. */
	public volatile int delay = 0;
	private HttpServer server;

	public StandInHttpServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		request.body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		decode(exchange.getRequestURI().getRawQuery(), request.params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			decode(request.body, request.params);
		}
		String reply = "ok";
		if (request.path.equals("/log.php")) {
			request.signed = sign(request.params, secret).equals(request.params.get("c"));
			reply = "{\"error_code\":" + (request.signed ? 0 : 1) + ",\"delay\":" + delay + "}";
		}
		received.add(request);
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** MD5 of the pairs but "c", sorted by key, each as key=value, then the secret. */
	public static String sign(Map<String, String> params, String secret) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (!entry.getKey().equals("c")) {
				text.append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		text.append(secret);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void decode(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
