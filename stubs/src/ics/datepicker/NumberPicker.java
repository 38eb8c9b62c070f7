package ics.datepicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the ICS NumberPicker backport (ics.datepicker) that the app bundled: the
 * platform android.widget.NumberPicker, plus the one member the app calls that the platform
 * lacks.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The backport let the wheel show this many items; the platform wheel always shows three,
	 * so the count is not applied.
	 */
	public void setSelectorWheelItemCount(int count) {
	}
}
