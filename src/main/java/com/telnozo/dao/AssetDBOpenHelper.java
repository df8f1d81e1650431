package com.telnozo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnozo.util.FileHelper;

/**
 * Opens a pre-built database that ships in assets (the problem sets). The file is copied to the
 * databases folder first if the copy at start has not run yet, so no empty database is created
 * in its place. Its tables are never created or changed here.
 */
public class AssetDBOpenHelper extends SQLiteOpenHelper {

	public AssetDBOpenHelper(Context context, String dbName) {
		super(context, dbName, null, 1);
		FileHelper.copyFileFromAssetsToDatabase(context, dbName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
