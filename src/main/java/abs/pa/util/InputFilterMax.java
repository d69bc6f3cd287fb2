package abs.pa.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would make the field's number greater than the maximum.
 */
public class InputFilterMax implements InputFilter {

	private final int max;

	/**
	 * A maximum that is not a number (the bundles field is empty for lines without bundles) sets no
	 * limit.
	 */
	public InputFilterMax(String max) {
		int parsedMax;
		try {
			parsedMax = Integer.parseInt(max);
		} catch (NumberFormatException e) {
			parsedMax = Integer.MAX_VALUE;
		}
		this.max = parsedMax;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// This is the field text as it would be after the edit. Example: dest "12" with "5" typed
		// at the end gives "125".
		String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
		try {
			// Returning null accepts the edit; returning "" drops the typed text. With max 100,
			// "125" is refused.
			return Integer.parseInt(result) <= max ? null : "";
		} catch (NumberFormatException e) {
			// Empty text is allowed so the field can be cleared. Other non-numbers, such as "-" or
			// values past int range, are refused.
			return result.isEmpty() ? null : "";
		}
	}
}
