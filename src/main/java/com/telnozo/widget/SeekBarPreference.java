/*
 * A Preference whose view adds a 0–100 SeekBar below the standard title row. User moves are stored
 * as an int under the preference key.
 */
package com.telnozo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/** A setting whose value, 0 to 100, is picked with a slider under its title and kept as an int. */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Used as the starting value and as the fallback when neither a saved value nor a default is
	 * given.
	 */
	private int value = 50;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout box = new LinearLayout(getContext());
		box.setOrientation(LinearLayout.VERTICAL);
		// The standard preference row is built inside the box, so the title and summary stay above
		// the bar.
		box.addView(super.onCreateView(box));
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(100);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(this);
		box.addView(bar);
		return box;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads android:defaultValue as an int, falling back to 50.
		return a.getInt(index, value);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// When restoring, the stored int is used. Otherwise an Integer default is taken, and
		// anything else keeps the current value.
		value = restore ? getPersistedInt(value) : (defaultValue instanceof Integer ? (Integer) defaultValue : value);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only user moves are stored, and only if the change listener accepts them. Otherwise the
		// field and stored value keep the old number while the bar shows the new one.
		if (fromUser && callChangeListener(progress)) {
			value = progress;
			persistInt(progress);
		}
	}

	/**
	 * Start and stop of a drag need no handling, because each change is stored as it happens.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
