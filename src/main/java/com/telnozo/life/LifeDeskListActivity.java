/*
 * Shows one group of game records as list rows of four board thumbnails each, and lets the user
 * step to the following group. The group comes from the intent extras. refreshData and getNext
 * load it through LifeDBAccessDAO, then initActivityData rebuilds the bitmaps, the row maps and a
 * new adapter, in that order because the rows reference the bitmaps. isLocked decides for each
 * problem whether its thumbnail is drawn locked, from star status and the table, class, group and
 * position. Friend requests, pushed web addresses and alerts arriving from the network are handled
 * while the screen is up.
 */
package com.telnozo.life;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.network.TelnozoNetActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.network.MessageType;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LifeDeskListActivity extends TelnozoNetActivity {

	/**
	 * One array per column: qipuNImages[r] is the thumbnail of list entry r*4+N-1, so the four
	 * arrays together cover each row.
	 */
	private Bitmap qipu1Images[];
	private Bitmap qipu2Images[];
	private Bitmap qipu3Images[];
	private Bitmap qipu4Images[];

	private ArrayList<LifeQiPu> lifeQiPuList;
	private ImageButton chatbtn;
	private Button nextbtn;
	private TextView userStateTextView;

	private List<Map<String, Object>> listItems;

	private ListView listView;
	private LifeDeskListViewAdapter listViewAdapter;
	/**
	 * Table, class and group currently shown; getNext advances nTheGroupID only after finding a
	 * non-empty next group.
	 */
	private int nFromTable = 0;
	private int nTheClassID = 0;
	private int nTheGroupID = 0;

	private int roomId;
	private boolean isComingMessageChecked;
	private boolean isAnimationPlaying;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_desk_list);
		// Must run before refreshData, because initActivityData writes to the title view that
		// initToolbar looks up.
		initToolbar();
		activityHelper.showAD();
		listView = (ListView) findViewById(R.id.tablelist);

		Intent intent = getIntent();
		nFromTable = intent.getIntExtra("fromtable", 0); // 表格，0-阶段棋谱，1-专业棋谱
		nTheClassID = intent.getIntExtra("classid", 0); // 小组类别标识
		nTheGroupID = intent.getIntExtra("groupid", 0); // 组别

		refreshData();
	}

	@Override
	protected void initHandler() {
		// Each case matches a type registered in getNetMessageTypes. Friend and alert messages are
		// handled only when isActive() holds, but a pushed web address opens the web screen
		// regardless.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageType.MSG_ASK_ADD_FRIEND_INFO: // 收到加好友的请求
					if (isActive()) {
						NetworkPartnerAddFriendInfo addFriendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
						activityHelper.processAskAddFriendInfo(addFriendInfo);
					}
					break;
				case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO: // 收到是否同意加好友的回复
					if (isActive()) {

						NetworkPartnerAddFriendInfo respinfo = (NetworkPartnerAddFriendInfo) msg.obj;
						// The reply text is the invited name followed by an accept or decline
						// string.
						String theAlertString = respinfo.getStrInvitedName();
						if (respinfo.isbAcceptd())
							theAlertString += getApplicationContext()
									.getString(R.string.activity_009);
						else
							theAlertString += getApplicationContext()
									.getString(R.string.activity_010);

						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
								LifeDeskListActivity.this);
						dialogBuilder.setMessage(theAlertString);
						dialogBuilder.setNeutralButton(getApplicationContext()
								.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});

						dialogBuilder.show();
					}
					break;
				case MessageType.MSG_SVR_PUSH_WEB_AD: // 打开服务器返回的网址
					String strURL = (String) msg.obj;
					Intent intent = new Intent(LifeDeskListActivity.this,
							TelnozoWebActivity.class);
					intent.putExtra("type", 254);
					intent.putExtra("url", strURL);
					startActivity(intent);
					break;
				case MessageType.MSG_SVR_PUSH_ALERT:
					if (isActive()) {// 没有使用权限
						String string = (String) msg.obj;
						showAlert(string);
					}
					break;
				default:
					break;
				}

			}
		};
	}
	
	/**
	 * Reloads the current group and rebuilds the view synchronously on the calling thread, between
	 * showing and cancelling the progress dialog.
	 */
	protected void refreshData() {
		showProgressDialog();
		LifeDBAccessDAO lifeDBAccessDAO = new LifeDBAccessDAO(this);
		lifeQiPuList = lifeDBAccessDAO.getQiPuInfos(nFromTable, nTheClassID,
				nTheGroupID);
		
		initActivityData();
		cancelProgressDialog();
	}
	
	/**
	 * Peeks at the next group first; when it is empty the group number stays put and the next
	 * button is disabled, so the title and list keep showing the current group.
	 */
	protected void getNext() {
		showProgressDialog();
		LifeDBAccessDAO lifeDBAccessDAO = new LifeDBAccessDAO(this);
		ArrayList<LifeQiPu> lifeQiPus = lifeDBAccessDAO.getQiPuInfos(nFromTable, nTheClassID,
				nTheGroupID+1);
		
		if (lifeQiPus != null && lifeQiPus.size() > 0) {
			nTheGroupID = nTheGroupID + 1;
			lifeQiPuList = lifeQiPus;
			initActivityData();
		} else {
			nextbtn.setEnabled(false);
		}
		cancelProgressDialog();
	}

	@Override
	protected void initActivityData() {
		// Bitmaps are built before the row maps, since getListItems copies references out of the
		// image arrays.
		initDeskList();
		listItems = getListItems();
		if (listViewAdapter == null) {
			listViewAdapter = new LifeDeskListViewAdapter(this, listItems);
			listView.setAdapter(listViewAdapter);
		} else {
			// A fresh adapter is made on every rebuild instead of updating the old one's data.
			listViewAdapter = null;
			listViewAdapter = new LifeDeskListViewAdapter(this, listItems);
			listView.setAdapter(listViewAdapter);
		}
		// Titles are 1-based: group 0 shows as 1.
		userStateTextView.setText(String.format(getApplicationContext()
				.getString(R.string.life_group_title), nTheGroupID+1));
		
	}



	private void initToolbar() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.page_title_layout);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl
				.getLayoutParams();
		// The title bar height is fixed at 50dp, converted to pixels for the layout params.
		lp.height = ScreenUtil.getPxByDp(50);
		rl.setLayoutParams(lp);
		ImageView backBtn = (ImageView) findViewById(R.id.nav_back_btn);
		LinearLayout ll = (LinearLayout) findViewById(R.id.page_title_left_group);
		// The whole left group, not only the back icon, closes the screen.
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextbtn = (Button) findViewById(R.id.next_btn);
		nextbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getNext();
			}
		});
		userStateTextView = (TextView) findViewById(R.id.page_title_center_text);
	}


	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		HashSet<Integer> messageTypes = new HashSet<Integer>();
		messageTypes.add(MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO);// 收到是否同意加好友的回复
		messageTypes.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);// 收到加好友的请求
		messageTypes.add(MessageType.MSG_SVR_PUSH_WEB_AD);// 服务器返回的网址
		messageTypes.add(MessageType.MSG_SVR_PUSH_ALERT); // 用户没有使用的权限
		return messageTypes;
	}

	/**
	 * Returns false (unlocked) on the first rule that matches: star use on this device, a
	 * logged-in user with stars, table 0 classes 0 and 1, table 0 class 2 groups below 20, or the
	 * first two entries of groups 0 and 1. Example: table 1, group 1, listIndex 1 is unlocked, but
	 * listIndex 2 is locked.
	 */
	public static boolean isLocked(Context context, LifeQiPu lifeQiPu,
			int listIndex) {

		if (TelnozoUtil.lifeIsUsedByStar(context) == true) {
			return false;
		}

		// The && chain stops at a missing engine or invalid session, so getCurLoginUserInfo is
		// reached only when both checks pass.
		if (NetworkEngine.instance() != null
				&& NetworkEngine.instance().isValid()
				&& NetworkEngine.instance().getCurLoginUserInfo()
						.getnUserStar() > 0) {
			return false;
		}

		/*
		 * 阶段棋谱的前两类全部免费, 第三类的前20组免费
		 */
		if ((lifeQiPu.nFromTable == 0) && (lifeQiPu.nClassID <= 1)) {
			return false;
		}
		if ((lifeQiPu.nFromTable == 0) && (lifeQiPu.nClassID == 2)
				&& (lifeQiPu.nGroupID < 20)) {
			return false;
		}

		/*
		 * 其他情况只有第1-2组的前两局免费
		 */

		if ((listIndex < 2) && (lifeQiPu.nGroupID <= 1)) {
			return false;
		}

		return true;
	}

	/*
	 * 根据期谱生成图片
	 */
	private Bitmap createBitmap(int listIndex) {
		// listIndex is the entry's position in the group, the same number isLocked uses for its
		// first-two rule.
		boolean bLocked = LifeDeskListActivity.isLocked(getApplicationContext(),
				lifeQiPuList.get(listIndex), listIndex);

		Bitmap sgfBitmap = LifeViewActivity.CreateBitmapFromSGF(this,
				lifeQiPuList.get(listIndex).sGameSGF,
				lifeQiPuList.get(listIndex).bFinished, bLocked);

		return sgfBitmap;
	}

	private void initDeskList() {
		// Integer division: entries past the last multiple of four get no thumbnail and no row,
		// e.g. 22 entries give 5 rows covering entries 0 to 19.
		int nNumItems = lifeQiPuList.size() / 4;

		// Old thumbnails are recycled before new ones are made, so each rebuild frees the previous
		// group's bitmaps.
		if (qipu1Images != null) {
			for (int jj = 0; jj < qipu1Images.length; jj++) {
				if (qipu1Images[jj] != null) {
					qipu1Images[jj].recycle();
					qipu1Images[jj] = null;
				}
			}
			qipu1Images = null;
		}

		if (qipu2Images != null) {
			for (int jj = 0; jj < qipu2Images.length; jj++) {
				if (qipu2Images[jj] != null) {
					qipu2Images[jj].recycle();
					qipu2Images[jj] = null;
				}
			}
			qipu2Images = null;
		}

		if (qipu3Images != null) {
			for (int jj = 0; jj < qipu3Images.length; jj++) {
				if (qipu3Images[jj] != null) {
					qipu3Images[jj].recycle();
					qipu3Images[jj] = null;
				}
			}
			qipu3Images = null;
		}

		if (qipu4Images != null) {
			for (int jj = 0; jj < qipu4Images.length; jj++) {
				if (qipu4Images[jj] != null) {
					qipu4Images[jj].recycle();
					qipu4Images[jj] = null;
				}
			}
			qipu4Images = null;
		}

		qipu1Images = new Bitmap[nNumItems];
		qipu2Images = new Bitmap[nNumItems];
		qipu3Images = new Bitmap[nNumItems];
		qipu4Images = new Bitmap[nNumItems];
		for (int ii = 0; ii < nNumItems; ii++) {
			qipu1Images[ii] = createBitmap(ii * 4 + 0);
			qipu2Images[ii] = createBitmap(ii * 4 + 1);
			qipu3Images[ii] = createBitmap(ii * 4 + 2);
			qipu4Images[ii] = createBitmap(ii * 4 + 3);
		}
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Same row count as initDeskList, so every index ii has bitmaps in all four arrays.
		for (int ii = 0; ii < lifeQiPuList.size() / 4; ii++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			// Every row carries the group id; the adapter gets problems under lifeqipu1 to
			// lifeqipu4 and thumbnails under img1 to img4.
			listItem.put("row", nTheGroupID);
			listItem.put("lifeqipu1", lifeQiPuList.get(ii * 4 + 0));
			listItem.put("lifeqipu2", lifeQiPuList.get(ii * 4 + 1));
			listItem.put("lifeqipu3", lifeQiPuList.get(ii * 4 + 2));
			listItem.put("lifeqipu4", lifeQiPuList.get(ii * 4 + 3));
			listItem.put("img1", qipu1Images[ii]);
			listItem.put("img2", qipu2Images[ii]);
			listItem.put("img3", qipu3Images[ii]);
			listItem.put("img4", qipu4Images[ii]);
			listItems.add(listItem);
		}

		return listItems;
	}

	@Override
	protected void networkconnected() {
	}

	@Override
	protected void networkdisconn() {
	}

	@Override
	protected void refresh() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only a first back press reaches the default handling; held or repeated back presses fall
		// through and are consumed below.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0))
			return super.onKeyDown(keyCode, event);

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		// Volume keys change the music stream and show the system volume UI.
		case KeyEvent.KEYCODE_VOLUME_UP:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		// Every other key is swallowed.
		default:
			return true;
		}
	}

	@Override
	protected void showAlert(String msg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(msg);
		dialogBuilder.setPositiveButton(getApplicationContext().getString(
				R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialogBuilder.show();
	}

	public void toBuyVIP() {
		// Logs the analytics event before opening the product list.
		MobclickAgent.onEvent(this, "LifeToBuyVIP");
		Intent intent = new Intent(this, ProductListActivity.class);
		startActivity(intent);
	}
}
