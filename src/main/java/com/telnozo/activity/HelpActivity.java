/*
 * Shows the help screen. It has a back button that finishes the activity, a title made of the app
 * name and MainHelper.app_VersionName joined by a space, and a WebView that loads a bundled HTML
 * page chosen by the device language.
 */
package com.telnozo.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.common.ImageButtonTouchListener;

import java.util.Locale;

public class HelpActivity extends TelnozoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		ImageButton helpButton = (ImageButton) findViewById(R.id.help_back_btn);
		ImageButtonTouchListener buttonTouchListener = new ImageButtonTouchListener();
		helpButton.setOnTouchListener(buttonTouchListener);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.help_title);
		title.setText(getApplicationContext().getString(R.string.app_name) + " "
				+ MainHelper.app_VersionName);

		WebView webview = (WebView) findViewById(R.id.webview_help);
		String lang = Locale.getDefault().getLanguage();
		String url = "file:///android_asset/help.html";
		// Only a default language of exactly "zh" keeps help.html. Any other language, for example
		// "en" or "fr", switches to help_eng.html.
		if (!"zh".equals(lang)) {
			url = "file:///android_asset/help_eng.html";
		}
		String userAgentString = webview.getSettings().getUserAgentString();
        webview.loadUrl(url);
	}
}
