/*
 * Hosts a single LiveFragment in a FrameLayout built in code, passing the STR_QIPU_TYPE extra, or
 * "LIVE" when the extra is absent. Back finishes the screen.
 */
package com.telnozo.live;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telnozo.BaseActivity;
import com.telnozo.fragment.LiveFragment;

/**
 * The live game list, or with STR_QIPU_TYPE "RECENT" the recent professional games, as a screen of
 * its own: it hosts LiveFragment.
 */
public class LiveGameListActivity extends BaseActivity implements LiveFragment.OnFragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		// The fragment transaction needs a view id to place the fragment in, and a container made
		// in code has none until one is generated.
		container.setId(View.generateViewId());
		setContentView(container);
		String type = getIntent().getStringExtra("STR_QIPU_TYPE");
		getSupportFragmentManager().beginTransaction()
				.add(container.getId(), LiveFragment.newInstance(type != null ? type : "LIVE", null)).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}
}
