// Stand-in for the ABS mobile web services, written from the app's callers: one answer of an
// operation, independent of the transport (SOAP writes it as XML, REST as JSON).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scalars (String, Long, Integer, Boolean) become SOAP attributes or JSON values; nested answers
 * become child elements or JSON objects; lists become a child element holding one "item" element
 * per entry, or a JSON array.
 */
final class Answer {
	final Map<String, Object> values = new LinkedHashMap<>();
	final Map<String, Answer> objects = new LinkedHashMap<>();
	final Map<String, List<Answer>> lists = new LinkedHashMap<>();

	static Answer ec(String errorCode) {
		return new Answer().put("EC", errorCode);
	}

	Answer put(String key, Object value) {
		values.put(key, value);
		return this;
	}

	Answer object(String key, Answer value) {
		if (value != null) {
			objects.put(key, value);
		}
		return this;
	}

	/** The list under key, created empty on first use. */
	List<Answer> list(String key) {
		return lists.computeIfAbsent(key, k -> new ArrayList<>());
	}

	String errorCode() {
		return (String) values.get("EC");
	}
}
