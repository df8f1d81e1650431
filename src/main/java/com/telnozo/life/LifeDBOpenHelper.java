/*
 * Opens the asset database life.db through AssetDBOpenHelper's copy-then-open path.
 */
package com.telnozo.life;

import android.content.Context;

import com.telnozo.dao.AssetDBOpenHelper;

public class LifeDBOpenHelper extends AssetDBOpenHelper {

	public LifeDBOpenHelper(Context context) {
		super(context, "life.db");
	}
}
