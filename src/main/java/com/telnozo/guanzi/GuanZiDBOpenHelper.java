/*
 * Opens the asset database guanzi.db through AssetDBOpenHelper's copy-then-open path.
 */
package com.telnozo.guanzi;

import android.content.Context;

import com.telnozo.dao.AssetDBOpenHelper;

public class GuanZiDBOpenHelper extends AssetDBOpenHelper {

	public GuanZiDBOpenHelper(Context context) {
		super(context, "guanzi.db");
	}
}
