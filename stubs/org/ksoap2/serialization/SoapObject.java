// Stand-in for ksoap2-android's SoapObject (no registry serves it), written from the app's callers.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One XML element. Attributes hold scalars; properties are the child elements in order (a
 * SoapObject, or a String for a text-only child). Names may repeat, as list items do.
 */
public class SoapObject {
	final String namespace;
	final String name;
	final Map<String, Object> attributes = new LinkedHashMap<>();
	final List<String> propertyNames = new ArrayList<>();
	final List<Object> propertyValues = new ArrayList<>();

	public SoapObject() {
		this(null, null);
	}

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public void addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
	}

	public boolean hasProperty(String name) {
		return propertyNames.contains(name);
	}

	/** The first property of that name; a missing one throws, as the app checks hasProperty first. */
	public Object getProperty(String name) {
		int index = propertyNames.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return propertyValues.get(index);
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}

	/** The attribute's text, or "" when it is absent. */
	public String getAttributeSafelyAsString(String name) {
		Object value = attributes.get(name);
		return value == null ? "" : value.toString();
	}

	/** The text of a text-only child, or "" when it is absent or not text. */
	public String getPrimitivePropertySafelyAsString(String name) {
		int index = propertyNames.indexOf(name);
		Object value = index < 0 ? null : propertyValues.get(index);
		return value == null || value instanceof SoapObject ? "" : value.toString();
	}
}
