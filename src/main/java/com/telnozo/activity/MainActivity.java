/*
 * Hosts the main screen: a bottom navigation bar switches among eight fragments held in one list
 * and shown or hidden inside a shared frame. onCreate loads the native library and initializes the
 * engine and service, then a background task logs in and copies asset files. Only when that task
 * finishes does InitMe build the layout, fill mFragments and show the privacy dialog, so methods
 * that touch mFragments check it for null first. lastIndex tracks the visible fragment, and
 * nFirstTabStatus remembers which list page the first tab returns to. Exits go through exitapp,
 * which releases the service before ending the process.
 */
package com.telnozo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.R;
import com.telnozo.camera.CameraActivity;
import com.telnozo.fragment.AIFragment;
import com.telnozo.fragment.BlackListFragment;
import com.telnozo.fragment.DeskListFragment;
import com.telnozo.fragment.FriendListFragment;
import com.telnozo.fragment.TelnozoNetFragment;
import com.telnozo.fragment.LiveFragment;
import com.telnozo.fragment.MeFragment;
import com.telnozo.fragment.NetGameFragment;
import com.telnozo.fragment.PlayerListFragment;
import com.telnozo.jni.CWyGo;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.dto.UserProfile;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.FileHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.util.NetworkHelper;
import com.telnozo.util.SoundEffectPlayer;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class MainActivity extends AppCompatActivity implements
		  NetGameFragment.OnFragmentInteractionListener,
	      AIFragment.OnFragmentInteractionListener,
	      LiveFragment.OnFragmentInteractionListener,
         MeFragment.OnFragmentInteractionListener,
         DeskListFragment.OnFragmentInteractionListener,
         PlayerListFragment.OnFragmentInteractionListener,
         FriendListFragment.OnFragmentInteractionListener,
         BlackListFragment.OnFragmentInteractionListener {

	public static final int CROP_PHOTO = 2;
	public static final int TAKE_PHOTO = 1;
	public static final int CHOOSE_PHOTO = 3;
	public Uri imageUri;
	public ImageView picture;
	private long exittime = 0;


    /**
     * True between onStart and onStop; read through isActive.
     */
    private boolean active;

	public static int FRAGMENT_ROOM_LIST = 0;
	public static int FRAGMENT_RENJI_VIEW = 1;
	public static int FRAGMENT_LIVE_VIEW = 2;
	public static int FRAGMENT_ME_VIEW = 3;
	public static int FRAGMENT_DESK_LIST = 4;
	public static int FRAGMENT_PLAYER_LIST = 5;
	public static int FRAGMENT_FRIEND_LIST = 6;
	public static int FRAGMENT_BLACK_LIST = 7;

	/**
	 * Static, so it is shared by every instance and outlives one; it only ever holds one of the
	 * list positions 0, 4, 5, 6 or 7 set in setFragmentPosition.
	 */
	public static int nFirstTabStatus = FRAGMENT_ROOM_LIST;

	/**
	 * Index into mFragments of the fragment now shown; setFragmentPosition hides it on the next
	 * switch.
	 */
	public int lastIndex = FRAGMENT_ROOM_LIST;
	public List<Fragment> mFragments;            // 用来管理Fragment


	private BottomNavigationView navView;

	/**
	 * Hides the current fragment and shows the one at position, adding it to the frame the first
	 * time it is used, so fragments keep their state between switches. position must be a valid
	 * index into the list built by initData. Calls before InitMe has run do nothing.
	 */
	public void setFragmentPosition(int position) {
		if (mFragments == null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();//获取FragmentManager 开启事务
		Fragment fragment = mFragments.get(position); //获取需要切换的Fragment对象
		// The previous fragment is read before lastIndex is overwritten. When position equals
		// lastIndex, the same fragment is hidden and shown in one transaction, which is how
		// onNewIntent re-shows the current page.
		Fragment lastfragment = mFragments.get(lastIndex);
		lastIndex = position;
		transaction.hide(lastfragment);     //隐藏当前正在显示的Fragment
		if (!fragment.isAdded()) {  //判断需要切换的Fragment是否已经被添加过
			transaction.add(R.id.ll_frameLayout, fragment);  //没有被添加则添加需要切换的Fragment
		}
		transaction.show(fragment);        //显示需要切换的Fragment
		// The state-loss variant lets a switch commit even after the activity's state would
		// normally be saved; onSaveInstanceState stores nothing anyway.
		transaction.commitAllowingStateLoss();
		// Only the room, desk, player, friend and black lists are remembered, so the first tab
		// reopens whichever of them was last shown, e.g. the desk list after openDeskList.
		if(position == FRAGMENT_ROOM_LIST
			|| position == FRAGMENT_DESK_LIST
			|| position == FRAGMENT_PLAYER_LIST
			|| position == FRAGMENT_FRIEND_LIST
			|| position == FRAGMENT_BLACK_LIST){
			nFirstTabStatus = position;
		}
	}


	protected void onStart() {
		super.onStart();
		setActive(true);
	}

	protected void onStop() {
		setActive(false);
		super.onStop();
	}

    protected void onResume() {
        super.onResume();
        MainHelper.setTopActivity(this);
		SoundEffectPlayer.startMusic();
		MobclickAgent.onResume(this);
    }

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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is passed to the visible fragment first. Exiting takes three presses on the
		// room list, and any back press on another page resets the count.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mFragments!= null) {
				Fragment lastfragment = mFragments.get(lastIndex);
				// Every entry in mFragments must extend TelnozoNetFragment, or this cast throws.
				TelnozoNetFragment jf = (TelnozoNetFragment)lastfragment;
				jf.onKeyDown(keyCode,event);
				if(lastIndex == FRAGMENT_ROOM_LIST){
					// exittime is a small state machine. The first press moves it from 0 to 1. The
					// second stores the current second and shows the hint toast. A third press
					// exits only if it comes 1 or 2 seconds later. Example: toast at second 1000,
					// press at 1002 gives 2 and exits; a press in second 1000 or 1003 resets the
					// count to 0.
					if(exittime == 0){
						exittime = 1;
					} else if(exittime == 1){
						exittime = (int) (System.currentTimeMillis() / 1000);
						Toast toast = Toast.makeText(this.getApplicationContext(), getApplicationContext().getString(R.string.main_008), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, MainHelper.screenHight / 2 - 120);
						toast.show();
					} else {
						int I = (int) (System.currentTimeMillis() / 1000);
						if (exittime > 0 && (I - exittime) > 0 && (I - exittime) < 3) {
							exitapp();
							return false;
						} else {
							exittime = 0;
						}
					}
				} else {
					exittime = 0;
				}
				// Returning false without calling super keeps the system from finishing the
				// activity on back.
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
        // An intent carrying toexit=1 closes the app; any other intent just re-shows the current
        // page.
        if(intent.getIntExtra("toexit",0) == 1){
            exitapp();
        } else {
            setFragmentPosition(lastIndex);
        }
	}

	/**
	 * Unbinds and stops the service before finish, then System.exit ends the whole process rather
	 * than only this activity.
	 */
	public void exitapp(){
		MainHelper.unBind(getApplicationContext());
		MainHelper.stopService(getApplicationContext());
		finish();
		System.exit(0);
	}

	/**
	 * 管理器添加多个Fragment
	 */
	public void initData() {
		// Insertion order must match the FRAGMENT_* constants, since they are used as list
		// indices: 0 room list, 1 AI, 2 live, 3 me, 4 desk list, 5 player list, 6 friend list, 7
		// black list.
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new NetGameFragment());
		mFragments.add(new AIFragment());
		mFragments.add(new LiveFragment());
		mFragments.add(new MeFragment());
		mFragments.add(new DeskListFragment());
		mFragments.add(new PlayerListFragment());
		mFragments.add(new FriendListFragment());
		mFragments.add(new BlackListFragment());
	}

	/**
	 * 重置Icon
	 */
	private void resetToDefaultIcon() {
		// Puts all five tabs back to their plain icons, so that only the newly chosen tab shows a
		// hover icon afterwards.
		navView.getMenu().findItem(R.id.navigation_1).setIcon(R.drawable.fight);
		navView.getMenu().findItem(R.id.navigation_2).setIcon(R.drawable.progress);
		navView.getMenu().findItem(R.id.navigation_3).setIcon(R.drawable.live);
		navView.getMenu().findItem(R.id.navigation_4).setIcon(R.drawable.me);
		navView.getMenu().findItem(R.id.navigation_5).setIcon(R.drawable.camera);
	}

	// 不保存状态
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 已有实例被带到前台时直接结束
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// Returning here skips library loading, engine setup and the background task for this
			// extra instance.
			this.finish();
			return;
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 设置空的VmPolicy
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

		// The native library is loaded before Init, which calls into the CWyGo engine.
		LoadLibrary();
		Init();

		// No content view is set until this task's onPostExecute, so the screen stays empty while
		// login and file copying run.
		LoadMainTask task = new LoadMainTask(this);
		task.execute("");
	}

	private class LoadMainTask extends AsyncTask<Object, Object, View> {
		public LoadMainTask(Context context) {

		}

		@Override
		protected View doInBackground(Object... params) {

			try {
				// Runs off the main thread. Login starts the network engine before the asset files
				// and databases are copied into app storage.
				initToLogin();
				FileHelper.copyFileFromAssetsToFiles(getApplicationContext(),"wy.xml");
				FileHelper.copyFileFromAssetsToDatabase(getApplicationContext(),"life.db");
				FileHelper.copyFileFromAssetsToDatabase(getApplicationContext(),"shoujin.db");
				FileHelper.copyFileFromAssetsToDatabase(getApplicationContext(),"guanzi.db");
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(View view) {
			// Runs on the main thread, where the layout and fragments can be created.
			InitMe();
		}
	}

	public void InitMe() {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.hide();
		}
		setContentView(R.layout.activity_main);
		this.getWindow().getDecorView().setBackgroundColor(Color.WHITE);

		navView = (BottomNavigationView) findViewById(R.id.nav_view);
		// Clearing the tint lets each drawable keep its own colors, so the hover icons set in the
		// listener show as drawn.
		navView.setItemIconTintList(null);

		navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
		ColorStateList csl = (ColorStateList) getBaseContext().getResources().getColorStateList(R.color.bottom_navigation_menu_item_color);
		navView.setItemTextColor(csl);
		initData();
		setFragmentPosition(FRAGMENT_ROOM_LIST);
		showPrivacy();
	}

	/**
	 * Shows the policy dialog at each launch until the user accepts. The dialog cannot be
	 * dismissed by touch or back, so the user must deny, which exits the app, or accept, which
	 * stores accept_privacy. The read button opens the policy page in TelnozoWebActivity and
	 * leaves the dialog up.
	 */
	void showPrivacy(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean bAccept = prefs.getBoolean("accept_privacy",false);
		if(bAccept)return;

		final Dialog infoDlg = new Dialog(this);
		infoDlg.setTitle(getApplicationContext().getString(R.string.more_privacy_title));
		infoDlg.setContentView(R.layout.privacypolicy);
		infoDlg.setCanceledOnTouchOutside(false);
		infoDlg.setCancelable(false);

		String privacy_msg = getApplicationContext().getString(R.string.privacy_msg);
		TextView textView = (TextView) infoDlg.findViewById(R.id.privacy_msg);
		textView.setText(privacy_msg);
		Button button1 = (Button) infoDlg.findViewById(R.id.privacy_deny);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitapp();
			}
		});
		Button button2 = (Button) infoDlg.findViewById(R.id.privacy_read);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,TelnozoWebActivity.class);
				intent.putExtra("type",255);
				intent.putExtra("url","https://www.weiqi-app.example/app/privacypolicy.html");
				startActivity(intent);
			}
		});
		Button button3 = (Button) infoDlg.findViewById(R.id.privacy_aceept);
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("accept_privacy",true);
				// commit writes synchronously, so the flag is stored before the dialog closes.
				editor.commit();
				infoDlg.dismiss();
			}
		});
		infoDlg.show();
	}

	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
			= new BottomNavigationView.OnNavigationItemSelectedListener() {

		@Override
		public boolean onNavigationItemSelected (@NonNull MenuItem item) {
			resetToDefaultIcon();
			switch (item.getItemId()) {
				case R.id.navigation_1:
					// An item not yet checked, which is a newly chosen tab, gets its hover icon;
					// reselecting the checked tab gives it the plain icon.
					if(item.isChecked()) {
						item.setIcon(R.drawable.fight);
					} else {
						item.setIcon(R.drawable.fight_hover);
					}
					// The first tab goes back to the last list page recorded in nFirstTabStatus
					// instead of always to the room list.
					MainActivity.this.setFragmentPosition(nFirstTabStatus);
					return true;
				case R.id.navigation_2:
					if(item.isChecked()) {
						item.setIcon(R.drawable.progress);
					} else {
						item.setIcon(R.drawable.progress_hover);
					}
					MainActivity.this.setFragmentPosition(FRAGMENT_RENJI_VIEW);
					return true;
				case R.id.navigation_3:
					if(item.isChecked()) {
						item.setIcon(R.drawable.live);
					} else {
						item.setIcon(R.drawable.live_hover);
					}
					MainActivity.this.setFragmentPosition(FRAGMENT_LIVE_VIEW);
					return true;
				case R.id.navigation_4:
					if(item.isChecked()) {
						item.setIcon(R.drawable.me);
					} else {
						item.setIcon(R.drawable.me_hover);
					}
					MainActivity.this.setFragmentPosition(FRAGMENT_ME_VIEW);
					return true;
				case R.id.navigation_5:
					if(item.isChecked()) {
						item.setIcon(R.drawable.camera);
					} else {
						item.setIcon(R.drawable.camera_hover);
					}
					// The fifth tab opens the camera screen instead of a fragment; startCemera
					// asks for the camera permission first when it is missing.
					MainActivity.this.startCemera();
					return true;
			}
			// Unknown ids return false, so the view does not select the item.
			return false;
		}
	};

    /**
     * Initializes the native engine, records the screen size, sets up app-wide helpers, hands the
     * application context to the network engine and binds the service. Must run after LoadLibrary.
     */
    private void Init()
    {
		CWyGo.InitEngine(19);
		MainHelper.initScreenSize(getApplicationContext());
		MainHelper.initApp(getApplicationContext(), 19);
		NetworkEngine.instance().setWyContext(getApplicationContext());
		MainHelper.bindService(getApplicationContext());
    }
    
	private void LoadLibrary()
	{
		System.loadLibrary("telnozo");
	}

	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	public void openDeskList(int msgsize)
	{
		// The desk list only replaces the room list; from any other page the call does nothing.
		if(lastIndex == FRAGMENT_ROOM_LIST) {
			setFragmentPosition(FRAGMENT_DESK_LIST);
		}
	}

	/**
	 * Reads the stream one byte at a time until read returns -1 and returns every byte read. An
	 * empty stream gives an empty array. The input stream is left open for the caller.
	 */
	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	public boolean getFloatingSetting(){
		// Before API 23 overlay drawing needs no runtime grant, so true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(getApplicationContext());
		}
		return true;
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	public boolean checkFloatingSetting() {// 判断 Android 版本是否大于等于23
		// Without overlay permission this shows a hint, opens the system settings page for this
		// package and returns false; the caller has to check again after the user returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(getApplicationContext())) {
				Toast.makeText(this.getApplicationContext(),getApplicationContext().getString(R.string.shownofloatingright),Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent,0);
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	protected boolean launchnetgame(){
		NetworkEngine nw = NetworkEngine.instance();
		NetworkEngine.State state = nw.getState();
		// Any state other than STOP counts as already launched and returns true; otherwise the
		// result of start decides.
		if(!state.equals(NetworkEngine.State.STOP)) {
			return true;
		}
		return nw.start();
	}

	protected void login(int userid, String pass){
		NetworkEngine.instance().login(userid,pass);
	}

	protected void login_session(int userid, String sk){
		NetworkEngine.instance().login_Session(userid,sk);
	}
	//全局的登录行为
	private void initToLogin(){
		// A saved user id above 0 plus a working network triggers a login. It runs only when the
		// engine was stopped and then starts; an engine already running is left as is.
		UserProfile us = UserProfileHelper.load(getBaseContext());
		int userid = us.getUserId();
		if(userid > 0 && NetworkHelper.isNetworkAvailable(getApplicationContext())){
			NetworkEngine instance = NetworkEngine.instance();
			NetworkEngine.State state = instance.getState();
			// getLoginUserWX above 0 selects login by stored session key; otherwise the saved
			// password is used.
			if(state.equals(NetworkEngine.State.STOP) && instance.start())
			{
				//先查看微信登录,是否有本地帐户存在
				int wuserid = TelnozoUtil.getLoginUserWX(getApplicationContext(), userid);
				if (wuserid > 0) {
					String key = TelnozoUtil.getUserLoginSessionKey(getApplicationContext(), userid);
					login_session(userid, key);
				} else {
					login(userid, us.getPassword());
				}
			}
		} else {
			// Without a saved user or a network the engine is only started, with no login.
			launchnetgame();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 is the camera request made in startCemera; only the first result is
		// checked, since that request holds one permission.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			real_startCemera();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void real_startCemera(){
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, CameraActivity.class);
		MainActivity.this.startActivity(intent);
	}

	public void startCemera(){
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// The camera screen opens from onRequestPermissionsResult once the grant arrives; a
			// denial leaves the user on the current page.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA}, 1);
		} else {
			real_startCemera();
		}
	}
}
