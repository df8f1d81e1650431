package com.telnozo.tiku;

import android.os.Bundle;

import com.telnozo.activity.TelnozoWebActivity;

/**
 * 题库列表网页. The page lists the problem banks and opens a problem through the inherited
 * "joygonative" bridge (jsOpenTiMu); TiKuViewActivity reaches the page through the inherited
 * static tikuViewOpen/tikuViewClose, getTimu/passTimu and webview_reload.
 */
public class TiKuWebActivity extends TelnozoWebActivity {

	private static final String TIKU_URL = "https://www.go-portal.example/joygoen/tiku.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// type 255: the page gets the user id and session key
		getIntent().putExtra("type", 255).putExtra("url", TIKU_URL);
		super.onCreate(savedInstanceState);
	}
}
