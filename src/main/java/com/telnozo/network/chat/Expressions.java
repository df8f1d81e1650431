/*
 * Holds the chat expressions as three pairs of parallel arrays, one pair per page: an image
 * resource array and a text array of the same length. ExpressionUtil reads them as images[page][i]
 * and names[page][i], so a text and its image must sit at the same page and index. For page p and
 * index i, the text is "[/" + (24 * p + i) + "]" and the image is expression_(24 * p + i).
 */
package com.telnozo.network.chat;

import com.telnozo.R;

/**
 * The chat expressions, three pages of 24: each image and the text that stands for it in a
 * message ("[/0]" to "[/71]").
 */
public class Expressions {

	/**
	 * Page 0 images. Index i pairs with expressionImgNames[i]. For example, index 5 is
	 * expression_5 and "[/5]".
	 */
	public static int[] expressionImgs = new int[] {
			R.drawable.expression_0, R.drawable.expression_1, R.drawable.expression_2, R.drawable.expression_3, R.drawable.expression_4, R.drawable.expression_5,
			R.drawable.expression_6, R.drawable.expression_7, R.drawable.expression_8, R.drawable.expression_9, R.drawable.expression_10, R.drawable.expression_11,
			R.drawable.expression_12, R.drawable.expression_13, R.drawable.expression_14, R.drawable.expression_15, R.drawable.expression_16, R.drawable.expression_17,
			R.drawable.expression_18, R.drawable.expression_19, R.drawable.expression_20, R.drawable.expression_21, R.drawable.expression_22, R.drawable.expression_23 };

	/**
	 * Page 0 texts. They must stay in the same order and have the same length as expressionImgs.
	 * Otherwise a token shows the wrong image, or the lookup in ExpressionUtil runs past the image
	 * array.
	 */
	public static String[] expressionImgNames = new String[] {
			"[/0]", "[/1]", "[/2]", "[/3]", "[/4]", "[/5]", "[/6]", "[/7]", "[/8]", "[/9]", "[/10]", "[/11]",
			"[/12]", "[/13]", "[/14]", "[/15]", "[/16]", "[/17]", "[/18]", "[/19]", "[/20]", "[/21]", "[/22]", "[/23]" };

	/**
	 * Page 1 images. Index i holds expression_(24 + i). For example, index 6 is expression_30.
	 */
	public static int[] expressionImgs1 = new int[] {
			R.drawable.expression_24, R.drawable.expression_25, R.drawable.expression_26, R.drawable.expression_27, R.drawable.expression_28, R.drawable.expression_29,
			R.drawable.expression_30, R.drawable.expression_31, R.drawable.expression_32, R.drawable.expression_33, R.drawable.expression_34, R.drawable.expression_35,
			R.drawable.expression_36, R.drawable.expression_37, R.drawable.expression_38, R.drawable.expression_39, R.drawable.expression_40, R.drawable.expression_41,
			R.drawable.expression_42, R.drawable.expression_43, R.drawable.expression_44, R.drawable.expression_45, R.drawable.expression_46, R.drawable.expression_47 };

	/**
	 * Page 1 texts, parallel to expressionImgs1. "[/30]" is at index 6, so it resolves to
	 * expressionImgs1[6], which is expression_30.
	 */
	public static String[] expressionImgNames1 = new String[] {
			"[/24]", "[/25]", "[/26]", "[/27]", "[/28]", "[/29]", "[/30]", "[/31]", "[/32]", "[/33]", "[/34]", "[/35]",
			"[/36]", "[/37]", "[/38]", "[/39]", "[/40]", "[/41]", "[/42]", "[/43]", "[/44]", "[/45]", "[/46]", "[/47]" };

	/**
	 * Page 2 images. Index i holds expression_(48 + i), so the last one, index 23, is
	 * expression_71.
	 */
	public static int[] expressionImgs2 = new int[] {
			R.drawable.expression_48, R.drawable.expression_49, R.drawable.expression_50, R.drawable.expression_51, R.drawable.expression_52, R.drawable.expression_53,
			R.drawable.expression_54, R.drawable.expression_55, R.drawable.expression_56, R.drawable.expression_57, R.drawable.expression_58, R.drawable.expression_59,
			R.drawable.expression_60, R.drawable.expression_61, R.drawable.expression_62, R.drawable.expression_63, R.drawable.expression_64, R.drawable.expression_65,
			R.drawable.expression_66, R.drawable.expression_67, R.drawable.expression_68, R.drawable.expression_69, R.drawable.expression_70, R.drawable.expression_71 };

	/**
	 * Page 2 texts, parallel to expressionImgs2. "[/71]" sits at index 23, the same slot as
	 * expression_71.
	 */
	public static String[] expressionImgNames2 = new String[] {
			"[/48]", "[/49]", "[/50]", "[/51]", "[/52]", "[/53]", "[/54]", "[/55]", "[/56]", "[/57]", "[/58]", "[/59]",
			"[/60]", "[/61]", "[/62]", "[/63]", "[/64]", "[/65]", "[/66]", "[/67]", "[/68]", "[/69]", "[/70]", "[/71]" };
}
