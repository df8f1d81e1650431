package com.telnozo.network.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

	private static final int[][] images = { Expressions.expressionImgs, Expressions.expressionImgs1, Expressions.expressionImgs2 };
	private static final String[][] names = { Expressions.expressionImgNames, Expressions.expressionImgNames1, Expressions.expressionImgNames2 };

	/**
	 * Shows each token of str that matches regex and names an expression as that expression's
	 * image; other text, and tokens that name none, stay as they are.
	 */
	public static SpannableString getExpressionString(Context context, String str, String regex) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = Pattern.compile(regex).matcher(str);
		while (matcher.find()) {
			for (int page = 0; page < names.length; page++) {
				for (int i = 0; i < names[page].length; i++) {
					if (names[page][i].equals(matcher.group())) {
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), images[page][i]);
						spannableString.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return spannableString;
	}
}
