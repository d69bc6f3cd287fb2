// Stand-in for the printer's print server, written from the app's callers (ApiRestService's
// printDeliveryNote/printParkedNote): records every print job it receives.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * POST /printdeliverynote and POST /printparkednote with a PrinterDetailsDTO (JSON); each job is
 * kept and answered with its job number.
 */
public final class PrintServer {

	/** One received print job. */
	public static final class Job {
		private final String path;
		private final JsonObject json;

		Job(String path, JsonObject json) {
			this.path = path;
			this.json = json;
		}

		/** "/printdeliverynote" or "/printparkednote". */
		public String getPath() {
			return path;
		}

		/** "DeliveryNote" or "ParkedNote", from the path. */
		public String getReportName() {
			return path.equals("/printparkednote") ? "ParkedNote" : "DeliveryNote";
		}

		/** PrinterDetailsDTO's noteNr. */
		public String getNoteNr() {
			return json.has("noteNr") && !json.get("noteNr").isJsonNull() ? json.get("noteNr").getAsString() : null;
		}

		/** The posted PrinterDetailsDTO as JSON text. */
		public String getJson() {
			return json.toString();
		}

		@Override
		public String toString() {
			return getReportName() + " " + getNoteNr() + " " + getJson();
		}
	}

	private final HttpServer server;
	private final List<Job> jobs = new ArrayList<>();

	private PrintServer(HttpServer server) {
		this.server = server;
	}

	/** Starts on 127.0.0.1, port (0 = any free one). */
	public static PrintServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		PrintServer printServer = new PrintServer(server);
		server.createContext("/", exchange -> {
			try {
				printServer.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return printServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The jobs received so far, oldest first. */
	public List<Job> getJobs() {
		synchronized (jobs) {
			return new ArrayList<>(jobs);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.equals("/printdeliverynote") && !path.equals("/printparkednote")) {
			send(exchange, 404, "");
			return;
		} else if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "");
			return;
		}
		JsonObject json;
		try (InputStream in = exchange.getRequestBody()) {
			json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException notJson) {
			send(exchange, 400, "");
			return;
		}
		int jobNumber;
		synchronized (jobs) {
			jobs.add(new Job(path, json));
			jobNumber = jobs.size();
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("job", jobNumber);
		send(exchange, 200, answer.toString());
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
