/*
 * Rejects any edit whose resulting text parses to an integer below the minimum. Returning an empty
 * string drops the edit, and returning null accepts it as typed.
 */
package abs.pa.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would make the field's number smaller than the minimum.
 */
public class InputFilterMin implements InputFilter {

	private final int min;

	public InputFilterMin(String min) {
		// A minimum that is not an integer throws NumberFormatException here.
		this.min = Integer.parseInt(min);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Rebuilds the field as it would read after the edit. For example, with min 5, typing 0
		// after 1 gives 10, which is accepted.
		String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
		try {
			return Integer.parseInt(result) >= min ? null : "";
		} catch (NumberFormatException e) {
			// Empty text is allowed so the field can be cleared, while a lone minus sign is
			// refused.
			return result.isEmpty() ? null : "";
		}
	}
}
