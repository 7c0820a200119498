// Stand-in for the maker's vendor server, which cannot be had: licence login, update check and the
// store (ping, user code, purchase and cancel registration, error reports) that LicenseManager,
// StoreApi and ErrorReportTask call. It listens on 127.0.0.1 only, refuses every licence, never
// offers an update and never marks anything paid.
// The app's start and test commands start it on a free port (StubServers). By hand, to look at its
// answers: java stubs/lorrevel/vendorstub/VendorServer.java <port>
package lorrevel.vendorstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class VendorServer implements HttpHandler {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Vendor stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	// port 0 takes a free port; getAddress().getPort() tells which
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new VendorServer());
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parseForm(readBody(exchange.getRequestBody())));
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());

		int status = 200;
		String answer;
		if (path.equals("/services/login.php")) {
			answer = error("No licence for this device");
		} else if (path.equals("/services/checkUpdate.php")) {
			answer = "{\"update\": false}";
		} else if (path.equals("/services/ping.php")) {
			answer = "{\"status\": \"ok\"}";
		} else if (path.equals("/services/getUserCodeGoogle.php")) {
			String email = params.get("email");
			if (email == null) {
				status = 400;
				answer = error("email missing");
			} else {
				answer = "{\"code\": \"" + userCode(email) + "\"}";
			}
		} else if (path.equals("/services/registerGooglePurchase.php")) {
			System.out.println("purchase registered, not paid: sku=" + params.get("sku") + " email=" + params.get("email") + " tx=" + params.get("tx"));
			answer = "{\"status\": \"ok\"}";
		} else if (path.equals("/services/registerGooglePurchaseCancel.php")) {
			System.out.println("purchase cancel registered: sku=" + params.get("sku") + " email=" + params.get("email"));
			answer = "{\"status\": \"ok\"}";
		} else if (path.equals("/services/postError.php")) {
			System.out.println("error report from " + params.get("email") + ":\n" + params.get("trace"));
			answer = "{\"status\": \"ok\"}";
		} else {
			status = 404;
			answer = error("unknown service " + path);
		}

		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String error(String message) {
		return "{\"error\": \"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}

	// the same e-mail always gets the same code: the first 16 hex digits of its SHA-256
	static String userCode(String email) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				code.append(String.format("%02x", digest[i] & 0xFF));
			}
			return code.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0) {
			body.write(buffer, 0, read);
		}
		in.close();
		return body.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.length() == 0) return params;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}
}
