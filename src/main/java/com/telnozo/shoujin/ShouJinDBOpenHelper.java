/*
 * Opens the bundled "shoujin.db" database through AssetDBOpenHelper.
 */
package com.telnozo.shoujin;

import android.content.Context;

import com.telnozo.dao.AssetDBOpenHelper;

public class ShouJinDBOpenHelper extends AssetDBOpenHelper {

	public ShouJinDBOpenHelper(Context context) {
		super(context, "shoujin.db");
	}
}
