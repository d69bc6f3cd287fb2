package abs.pa.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would make the field's number greater than the maximum.
 */
public class InputFilterMax implements InputFilter {

	private final int max;

	public InputFilterMax(String max) {
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
		try {
			return Integer.parseInt(result) <= max ? null : "";
		} catch (NumberFormatException e) {
			return result.isEmpty() ? null : "";
		}
	}
}
