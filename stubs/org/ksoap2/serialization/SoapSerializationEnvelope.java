// Stand-in for ksoap2-android's SoapSerializationEnvelope (no registry serves it), written from the app's callers.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Writes the output SoapObject as a SOAP 1.2 envelope and reads the answer back into SoapObjects.
 *
 * Request: <v:Envelope xmlns:v="http://www.w3.org/2003/05/soap-envelope"><v:Header/><v:Body>
 * <n0:method xmlns:n0="namespace" ...>...</n0:method></v:Body></v:Envelope>. Attributes become
 * XML attributes (null ones are left out); a SoapObject property becomes an unqualified child
 * element named by the property; any other value becomes a text element.
 *
 * Answer: bodyIn is the first element inside Body. A Fault gives a SoapFault with the
 * Reason/Text text. Otherwise an element becomes a String when it has text and neither
 * attributes nor child elements, and a SoapObject (attributes, then child elements as properties
 * named by their local names) in every other case, an empty one included. The app looks its
 * answer up as a child of bodyIn, so an answer reads e.g. <ns:scanPackingNoteResponse xmlns:ns=..>
 * <scanPackingNoteResponse EC="OK" .../></ns:scanPackingNoteResponse>, a list as
 * <routeControlList><item ID=".."/>...</routeControlList>, and testConnection as
 * <ns:testConnectionResponse><testConnectionResponse>OK</testConnectionResponse></ns:...>.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://www.w3.org/2003/05/soap-envelope";

	/** Kept for the callers; no xsi types are ever written. */
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	public String writeEnvelope() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<v:Envelope xmlns:v=\"" + ENV + "\"><v:Header/><v:Body>");
		writeElement(xml, "n0:" + body.name, " xmlns:n0=\"" + escape(body.namespace) + "\"", body);
		return xml.append("</v:Body></v:Envelope>").toString();
	}

	private static void writeElement(StringBuilder xml, String tag, String namespaceDeclaration, Object value) {
		xml.append('<').append(tag).append(namespaceDeclaration);
		if (value instanceof SoapObject) {
			SoapObject object = (SoapObject) value;
			for (Map.Entry<String, Object> attribute : object.attributes.entrySet()) {
				if (attribute.getValue() != null) {
					xml.append(' ').append(attribute.getKey()).append("=\"")
							.append(escape(attribute.getValue().toString())).append('"');
				}
			}
			xml.append('>');
			for (int i = 0; i < object.getPropertyCount(); i++) {
				writeElement(xml, object.propertyNames.get(i), "", object.getProperty(i));
			}
		} else {
			xml.append('>');
			if (value != null) {
				xml.append(escape(value.toString()));
			}
		}
		xml.append("</").append(tag).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void parseEnvelope(InputStream in) throws IOException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Unreadable SOAP answer: " + e.getMessage(), e);
		}
		Element response = firstChild(firstChild(document.getDocumentElement(), "Body"), null);
		if (response != null && "Fault".equals(response.getLocalName())) {
			Element reason = firstChild(firstChild(response, "Reason"), "Text");
			// This always builds a plain SoapFault; ksoap2 builds a SoapFault12 for SOAP 1.2.
			bodyIn = new SoapFault(reason == null ? "" : reason.getTextContent());
		} else {
			bodyIn = response == null ? null : read(response);
		}
	}

	/** The first child element of parent with that local name (any name when null). */
	private static Element firstChild(Element parent, String localName) {
		for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (localName == null || localName.equals(child.getLocalName()))) {
				return (Element) child;
			}
		}
		return null;
	}

	private static Object read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			if (!attribute.getName().startsWith("xmlns")) {
				object.addAttribute(attribute.getName(), attribute.getValue());
			}
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				object.addProperty(child.getLocalName(), read((Element) child));
			}
		}
		String text = element.getTextContent();
		// A text-only element becomes a String here; ksoap2 gives a SoapPrimitive.
		return object.attributes.isEmpty() && object.getPropertyCount() == 0 && !text.isEmpty() ? text : object;
	}
}
