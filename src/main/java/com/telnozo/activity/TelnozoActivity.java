/*
 * Base activity that keeps an active flag, set true in onStart and cleared in onStop. On resume it
 * registers itself as MainHelper's top activity and starts background music; on pause it pauses
 * the music. It reports both events to the analytics agent.
 */
package com.telnozo.activity;

import com.telnozo.BaseActivity;
import com.telnozo.util.SoundEffectPlayer;
import com.umeng.analytics.MobclickAgent;

public class TelnozoActivity extends BaseActivity {
	private boolean active;

	public TelnozoActivity() {
		super();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setActive(true);
	}

	@Override
	protected void onStop() {
		setActive(false);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainHelper.setTopActivity(this);
		SoundEffectPlayer.startMusic();

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundEffectPlayer.pauseMusic();
		MobclickAgent.onPause(this);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
