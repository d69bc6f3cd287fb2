// Stand-in for the ABS mobile web services (SOAP and REST), written from the app's callers: one
// HTTP server on 127.0.0.1 whose data comes from the seed file stubs/seed.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * SOAP: POST /{absws4mobileapps or a custom path}/absws4mobile. REST:
 * /{absmobilerestservices or a custom path}/rest/pa/v1/{operation}. Each start loads the seed
 * afresh, so every server starts from the same data.
 */
public final class AbsServer {
	private static final String REST_PREFIX = "/rest/pa/v1/";

	private final HttpServer server;

	private AbsServer(HttpServer server) {
		this.server = server;
	}

	/** Starts on port (0 = any free one) with the seed stubs/seed.json of the working directory. */
	public static AbsServer start(int port, int printServerPort) throws IOException {
		return start(port, printServerPort, Paths.get("stubs", "seed.json"));
	}

	/** Starts on port (0 = any free one); printers in the answers point at printServerPort. */
	public static AbsServer start(int port, int printServerPort, Path seed) throws IOException {
		Backend backend = new Backend(StandInData.load(seed), printServerPort);
		SoapHandler soap = new SoapHandler(backend);
		RestHandler rest = new RestHandler(backend);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				if (path.endsWith("/absws4mobile")) {
					soap.handle(exchange);
				} else if (path.contains(REST_PREFIX)) {
					rest.handle(exchange, path.substring(path.indexOf(REST_PREFIX) + REST_PREFIX.length()));
				} else {
					send(exchange, 404, "Not found: " + path);
				}
			} catch (RuntimeException e) {
				send(exchange, 500, String.valueOf(e));
			} finally {
				exchange.close();
			}
		});
		server.start();
		return new AbsServer(server);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
