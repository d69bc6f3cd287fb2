// Stand-in for the ABS mobile web services, written from the app's callers: the SOAP 1.2 side
// (POST .../absws4mobile); it reads the request's arguments and writes Backend's answer as XML.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Body's first element names the method; arg1 is the device info (attributes MU, PW, PC), arg2
 * and arg3 carry the parameters as attributes and child elements. The answer is
 * Body/ns:METHODResponse/RESPONSENAME, where RESPONSENAME is the name the app's parser looks up.
 */
final class SoapHandler {
	private static final String ENV = "http://www.w3.org/2003/05/soap-envelope";
	private static final String NS = "http://absws4mobile.webservices.absgroup/";

	private final Backend backend;

	SoapHandler(Backend backend) {
		this.backend = backend;
	}

	void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "");
			return;
		}
		Element method;
		try (InputStream in = exchange.getRequestBody()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			method = child(child(builder.parse(in).getDocumentElement(), "Body"), null);
		} catch (Exception e) {
			method = null;
		}
		if (method == null) {
			send(exchange, 500, fault("No SOAP body"));
			return;
		}
		String name = method.getLocalName();
		Element arg2 = child(method, "arg2");
		Element arg3 = child(method, "arg3");
		Backend.Device device = device(child(method, "arg1"));
		String responseName = name + "Response";
		Answer answer;
		switch (name) {
		case "testConnection":
			send(exchange, 200, envelope(name, "<" + responseName + ">" + backend.testConnection() + "</" + responseName + ">"));
			return;
		case "loginPAUserAndRetrieveData":
			answer = backend.login(device);
			break;
		case "getDeliveryDays":
			answer = backend.deliveryDays(device, number(arg2, "PI"));
			break;
		case "getRouteControlList":
			answer = backend.routeControls(device, number(arg2, "PI"), number(arg2, "DD"));
			break;
		case "getPackingNoteInfo":
			answer = backend.packingNoteInfo(device, text(arg2, "NN"));
			break;
		case "getNumberOfContainersForPackingNote":
			answer = backend.numberOfContainers(device, text(arg2, "PN"));
			break;
		case "scanPackingNote":
			answer = backend.scanPackingNote(device, text(arg2, "PN"), number(arg2, "PI"), flag(arg2, "AL"));
			break;
		case "updatePackingNoteParkedBy":
			answer = backend.updatePackingNoteParkedBy(device, number(arg2, "ID"), text(arg2, "NN"), number(arg2, "PU"),
					flag(arg2, "PS"), text(child(arg2, "PR"), "WC"));
			break;
		case "scanContainerTracking":
			answer = backend.scanContainerTracking(device, text(arg2, "PN"), text(arg2, "CT"));
			break;
		case "getNextPackingNoteAutomatically":
			responseName = "getNextPackingNoteResponse";
			answer = backend.nextPackingNote(device, number(arg2, "ID"), text(arg2, "PX"), number(arg3, "EMP"));
			break;
		case "updatePNLDeliveredQty":
			answer = backend.updateDeliveredQty(device, number(arg2, "PN"), number(arg2, "PNL"), (int) number(arg2, "DQ"),
					(int) number(arg2, "AS"));
			break;
		case "fullyShortUniqueItem":
			answer = backend.fullyShortUniqueItem(device, number(arg2, "PNL"));
			break;
		case "validateAndProcessUniqueItemPool":
			responseName = "validateAndProcessUniqueItemResponse";
			answer = backend.uniqueItem(device, number(arg2, "PN"), number(arg2, "PNL"), text(arg2, "UI"),
					(int) number(arg2, "VQ"), flag(arg2, "ST"));
			break;
		case "completePackingNote":
			answer = backend.completePackingNote(device, number(arg2, "ID"), flag(arg2, "ST"), text(child(arg2, "PR"), "WC"));
			break;
		case "validatePackingDeptWSCodes":
			responseName = "validateWSCodesResponse";
			answer = backend.validateWorkstationCodes(device, departments(arg2));
			break;
		default:
			send(exchange, 500, fault("Unknown operation " + name));
			return;
		}
		StringBuilder xml = new StringBuilder();
		write(xml, responseName, answer);
		send(exchange, 200, envelope(name, xml.toString()));
	}

	private static Backend.Device device(Element arg1) {
		Backend.Device device = new Backend.Device();
		device.user = text(arg1, "MU");
		device.password = text(arg1, "PW");
		device.plant = text(arg1, "PC");
		return device;
	}

	/**
	 * arg2/plantDepartmentList/plantDepartment@ID,WS; the app adds the same list once per
	 * department, so repeated lists and departments are read once.
	 */
	private static Map<Long, String> departments(Element arg2) {
		Map<Long, String> departments = new LinkedHashMap<>();
		for (Node list = arg2 == null ? null : arg2.getFirstChild(); list != null; list = list.getNextSibling()) {
			if (list instanceof Element && "plantDepartmentList".equals(list.getLocalName())) {
				for (Node department = list.getFirstChild(); department != null; department = department.getNextSibling()) {
					if (department instanceof Element) {
						departments.putIfAbsent(number((Element) department, "ID"), text((Element) department, "WS"));
					}
				}
			}
		}
		return departments;
	}

	private static String text(Element element, String attribute) {
		return element == null || !element.hasAttribute(attribute) ? null : element.getAttribute(attribute);
	}

	private static long number(Element element, String attribute) {
		try {
			return Long.parseLong(text(element, attribute).trim());
		} catch (RuntimeException absentOrNotANumber) {
			return 0;
		}
	}

	private static boolean flag(Element element, String attribute) {
		return Boolean.parseBoolean(text(element, attribute));
	}

	/** The first child element with that local name (any name when null). */
	private static Element child(Element parent, String localName) {
		for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (localName == null || localName.equals(child.getLocalName()))) {
				return (Element) child;
			}
		}
		return null;
	}

	/** Scalars as attributes, nested answers as child elements, lists as an element of "item"s. */
	private static void write(StringBuilder xml, String name, Answer answer) {
		xml.append('<').append(name);
		for (Map.Entry<String, Object> value : answer.values.entrySet()) {
			if (value.getValue() != null) {
				xml.append(' ').append(value.getKey()).append("=\"").append(escape(value.getValue().toString())).append('"');
			}
		}
		xml.append('>');
		for (Map.Entry<String, Answer> object : answer.objects.entrySet()) {
			write(xml, object.getKey(), object.getValue());
		}
		for (Map.Entry<String, List<Answer>> list : answer.lists.entrySet()) {
			xml.append('<').append(list.getKey()).append('>');
			for (Answer item : list.getValue()) {
				write(xml, "item", item);
			}
			xml.append("</").append(list.getKey()).append('>');
		}
		xml.append("</").append(name).append('>');
	}

	private static String envelope(String method, String content) {
		return "<env:Envelope xmlns:env=\"" + ENV + "\"><env:Body><ns:" + method + "Response xmlns:ns=\"" + NS + "\">"
				+ content + "</ns:" + method + "Response></env:Body></env:Envelope>";
	}

	private static String fault(String reason) {
		return "<env:Envelope xmlns:env=\"" + ENV + "\"><env:Body><env:Fault><env:Code><env:Value>env:Sender</env:Value>"
				+ "</env:Code><env:Reason><env:Text xml:lang=\"en\">" + escape(reason)
				+ "</env:Text></env:Reason></env:Fault></env:Body></env:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
