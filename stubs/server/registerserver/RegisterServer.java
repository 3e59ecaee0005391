// Stand-in for the site's register server behind apis.register_api: it keeps each posted userid and
// android_token and answers {"response":"success"}, or {"response":"error"} when either is missing.
// By hand: java stubs/server/registerserver/RegisterServer.java 8089
package registerserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves one path on the loopback address only, parsing each request body as URL-encoded pairs and
 * dropping any pair with an empty value, so an empty userid or token counts as missing; stop()
 * shuts the server down without waiting.
 */
public class RegisterServer {

	/** Each registration kept, as userid and android_token. */
	public final List<String[]> registrations = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public RegisterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/register-android.php", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = new HashMap<>();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2 && !kv[1].isEmpty()) {
					form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
			boolean complete = form.containsKey("userid") && form.containsKey("android_token");
			byte[] bytes = (complete ? "{\"response\":\"success\"}" : "{\"response\":\"error\"}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
			if (complete) {
				registrations.add(new String[] { form.get("userid"), form.get("android_token") });
			}
		});
		server.start();
	}

	/** The address to point apis.register_api at. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/register-android.php";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		RegisterServer stub = new RegisterServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Register server at " + stub.url());
	}

}
