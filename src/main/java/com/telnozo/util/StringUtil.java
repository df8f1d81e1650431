/*
 * Makes chosen words of a TextView tappable: each word gets its own colour, no underline, and its
 * own listener.
 */
package com.telnozo.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class StringUtil {

	/** A word of a text that is shown in its colour and runs its listener when tapped. */
	public static class KeyWordClick {
		final String keyWord;
		final int color;
		final View.OnClickListener listener;

		public KeyWordClick(String keyWord, int color, View.OnClickListener listener) {
			this.keyWord = keyWord;
			this.color = color;
			this.listener = listener;
		}
	}

	public static void setCustomKeyWordClickSpan(TextView textView, String text, KeyWordClick... keyWords) {
		SpannableString span = new SpannableString(text);
		for (final KeyWordClick k : keyWords) {
			// Only the first occurrence of each keyword is linked.
			int start = text.indexOf(k.keyWord);
			if (start < 0) {
				// A keyword missing from the text is skipped, and the others are still linked.
				continue;
			}
			span.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					k.listener.onClick(widget);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(k.color);
					// The word is shown only by its colour, with no underline.
					ds.setUnderlineText(false);
				}
			}, start, start + k.keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(span);
		// Without LinkMovementMethod, taps never reach the ClickableSpan.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
