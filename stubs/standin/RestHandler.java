// Stand-in for the ABS mobile web services, written from the app's callers: the REST side
// (.../rest/pa/v1/<operation>); it reads the JSON request and writes Backend's answer as JSON.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON keys are the app's DTOs' @SerializedName; the device info is under MD. Every operation but
 * testConnection needs the HTTP Basic credentials of a seed user (else HTTP 401).
 */
final class RestHandler {
	private final Backend backend;

	RestHandler(Backend backend) {
		this.backend = backend;
	}

	void handle(HttpExchange exchange, String operation) throws IOException {
		if ("testConnection".equals(operation)) {
			send(exchange, 200, "\"" + backend.testConnection() + "\"");
			return;
		} else if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "");
			return;
		} else if (!backend.isAuthorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
			send(exchange, 401, "");
			return;
		}
		JsonObject body;
		try (InputStream in = exchange.getRequestBody()) {
			body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException notJson) {
			send(exchange, 400, "");
			return;
		}
		Backend.Device device = device(object(body, "MD"));
		Answer answer;
		switch (operation) {
		case "loginPAUserAndRetrieveData":
			answer = backend.login(device);
			break;
		case "getDeliveryDays":
			answer = backend.deliveryDays(device, number(object(body, "DD"), "PI"));
			break;
		case "getRouteControlList":
			answer = backend.routeControls(device, number(body, "PI"), number(body, "DD"));
			break;
		case "getPackingNoteInfo":
			answer = backend.packingNoteInfo(device, text(object(body, "PN"), "NN"));
			break;
		case "getNumberOfContainersForPackingNote":
			answer = backend.numberOfContainers(device, text(object(body, "CT"), "PN"));
			break;
		case "scanPackingNote":
			answer = backend.scanPackingNote(device, text(body, "PN"), number(body, "PI"), flag(body, "AL"));
			break;
		case "updatePackingNoteParkedBy":
			JsonObject note = object(body, "PN");
			answer = backend.updatePackingNoteParkedBy(device, number(note, "ID"), text(note, "NN"), number(note, "PU"),
					flag(note, "PS"), text(object(note, "PR"), "WC"));
			break;
		case "scanContainerTracking":
			answer = backend.scanContainerTracking(device, text(object(body, "CT"), "PN"), text(object(body, "CT"), "CT"));
			break;
		case "getNextPackingNoteAutomatically":
			answer = backend.nextPackingNote(device, number(object(body, "RC"), "ID"), text(object(body, "RC"), "PX"),
					number(object(body, "SU"), "EMP"));
			break;
		case "updatePNLDeliveredQty":
			JsonObject update = object(body, "UP");
			answer = backend.updateDeliveredQty(device, number(update, "PN"), number(update, "PNL"), (int) number(update, "DQ"),
					(int) number(update, "AS"));
			break;
		case "fullyShortUniqueItem":
			answer = backend.fullyShortUniqueItem(device, number(object(body, "SU"), "PNL"));
			break;
		case "validateAndProcessUniqueItemPool":
			JsonObject pool = object(body, "UIP");
			answer = backend.uniqueItem(device, number(pool, "PN"), number(pool, "PNL"), text(pool, "UI"),
					(int) number(pool, "VQ"), flag(pool, "ST"));
			break;
		case "completePackingNote":
			JsonObject process = object(body, "PN");
			answer = backend.completePackingNote(device, number(process, "ID"), flag(process, "ST"),
					text(object(process, "PR"), "WC"));
			break;
		case "validatePackingDeptWSCodes":
			Map<Long, String> departments = new LinkedHashMap<>();
			JsonElement list = object(body, "PDL") == null ? null : object(body, "PDL").get("plantDepartmentList");
			for (JsonElement department : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
				departments.putIfAbsent(number(department.getAsJsonObject(), "ID"), text(department.getAsJsonObject(), "WS"));
			}
			answer = backend.validateWorkstationCodes(device, departments);
			break;
		default:
			send(exchange, 404, "");
			return;
		}
		JsonObject json = json(answer);
		if (json.has("routeControlList")) {
			// PARouteControlListDTO names its list "routeControl" in JSON.
			json.add("routeControl", json.remove("routeControlList"));
		}
		send(exchange, 200, json.toString());
	}

	private static Backend.Device device(JsonObject md) {
		Backend.Device device = new Backend.Device();
		device.user = text(md, "MU");
		device.password = text(md, "PW");
		device.plant = text(md, "PC");
		return device;
	}

	private static JsonObject object(JsonObject parent, String key) {
		return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : null;
	}

	private static String text(JsonObject parent, String key) {
		return parent != null && parent.has(key) && parent.get(key).isJsonPrimitive() ? parent.get(key).getAsString() : null;
	}

	private static long number(JsonObject parent, String key) {
		try {
			return Long.parseLong(text(parent, key).trim());
		} catch (RuntimeException absentOrNotANumber) {
			return 0;
		}
	}

	private static boolean flag(JsonObject parent, String key) {
		return Boolean.parseBoolean(text(parent, key));
	}

	private static JsonObject json(Answer answer) {
		JsonObject json = new JsonObject();
		for (Map.Entry<String, Object> value : answer.values.entrySet()) {
			if (value.getValue() instanceof Boolean) {
				json.addProperty(value.getKey(), (Boolean) value.getValue());
			} else if (value.getValue() instanceof Number) {
				json.addProperty(value.getKey(), (Number) value.getValue());
			} else if (value.getValue() != null) {
				json.addProperty(value.getKey(), value.getValue().toString());
			}
		}
		for (Map.Entry<String, Answer> object : answer.objects.entrySet()) {
			json.add(object.getKey(), json(object.getValue()));
		}
		for (Map.Entry<String, List<Answer>> list : answer.lists.entrySet()) {
			JsonArray array = new JsonArray();
			for (Answer item : list.getValue()) {
				array.add(json(item));
			}
			json.add(list.getKey(), array);
		}
		return json;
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
