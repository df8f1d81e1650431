/*
 * Shows one group of shoujin problems as list rows of four board thumbnails, with a next button
 * that pages to the following group. onCreate reads the class and group IDs from the intent, and
 * refreshData loads the group through ShouJinDBAccessDAO.getQiPuInfos. initActivityData then
 * rebuilds the thumbnails, the row maps and a fresh adapter, in that order. Each thumbnail shows
 * the problem's completion state and a lock decided by isLocked from star status, login and the
 * problem's group. A handler also reacts to four server push message types: alerts, web pages,
 * friend requests and friend replies.
 */
package com.telnozo.shoujin;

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
import com.telnozo.life.LifeQiPu;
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

/**
 * 手筋列表界面
 *
 */
public class ShouJinDeskListActivity extends TelnozoNetActivity {

	// 动画控制标志：true表示有动画在播放
	private boolean isAnimationPlaying ;

	private int nFromTable = 0 ;
	private Button nextbtn;
	private ImageButton chatbtn;

	private TextView userStateTextView;

	private ListView listView;

	private List<Map<String, Object>> listItems;

	private Bitmap[] qipu1Images;
	private Bitmap[] qipu2Images;
	private Bitmap[] qipu3Images;
	private Bitmap[] qipu4Images;

	private ShouJinDeskListViewAdapter listViewAdapter;

	// 当前显示的题目列表
	private ArrayList<LifeQiPu> lifeQiPuList ;

	private int roomId;

	private int nTheClassID = 0;		// 当前题库的大分类ID
	private int nTheGroupID = 0;		// 当前显示的组ID，用于翻页

	private boolean isComingMessageChecked;


	@Override
	protected void initHandler() {
		// Alert and friend messages are dropped while the activity is not active. A web push
		// always starts TelnozoWebActivity with type 254 and the pushed URL.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageType.MSG_SVR_PUSH_ALERT:
					if (!isActive()) {
						return;
					}
					String strRet = (String) msg.obj;
					showAlert(strRet);
					break;
				case MessageType.MSG_SVR_PUSH_WEB_AD:
					String url = (String) msg.obj;
					Intent loadmore = new Intent(ShouJinDeskListActivity.this, TelnozoWebActivity.class);
					loadmore.putExtra("type", 254);
					loadmore.putExtra("url", url);
					startActivity(loadmore);
					break;
				case MessageType.MSG_ASK_ADD_FRIEND_INFO:
					if (!isActive()) {
						return;
					}
					NetworkPartnerAddFriendInfo askAddFriendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
					activityHelper.processAskAddFriendInfo(askAddFriendInfo);
					break;
				case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO:
					if (!isActive()) {
						return;
					}
					NetworkPartnerAddFriendInfo answerFriendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
					String strInvitedName = answerFriendInfo.getStrInvitedName();
					String strPromt = "";
					// The reply dialog appends an accepted or declined string resource to the
					// invited player's name, and its OK button only dismisses it.
					if (answerFriendInfo.isbAcceptd()) {
						strPromt = strInvitedName + getApplicationContext().getString(R.string.activity_009);
					} else {
						strPromt = strInvitedName + getApplicationContext().getString(R.string.activity_010);
					}
					AlertDialog.Builder builder3 = new AlertDialog.Builder(ShouJinDeskListActivity.this);
					builder3.setMessage(strPromt);
					builder3.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}

					});
					builder3.show();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		// These are the same four types handled in initHandler's switch; a type added here without
		// a case there reaches default and does nothing.
		HashSet<Integer> types = new HashSet<Integer>();
		types.add(MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO);
		types.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
		types.add(MessageType.MSG_SVR_PUSH_WEB_AD);
		types.add(MessageType.MSG_SVR_PUSH_ALERT);

		return types;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_desk_list);
		initToolbar();
		activityHelper.showAD();
		listView = (ListView) findViewById(R.id.tablelist);
		Intent intent = getIntent();
		// classid and groupid default to 0, so an intent without these extras opens the first
		// group of the first class.
		nFromTable = intent.getIntExtra("fromtable", 0);
		nTheClassID = intent.getIntExtra("classid", 0);
		nTheGroupID = intent.getIntExtra("groupid", 0);
		refreshData();
	}

	@Override
	protected void refresh() {

	}

	@Override
	protected void networkconnected() {

	}

	@Override
	protected void networkdisconn() {

	}

	/**
	 * 从数据库加载当前组的题目并刷新界面
	 */
	protected void refreshData() {
		// Loading and thumbnail drawing run synchronously between showing and cancelling the
		// dialog.
		showProgressDialog();
		lifeQiPuList = new ShouJinDBAccessDAO(this).getQiPuInfos(nTheClassID, nTheGroupID);
		initActivityData();
		cancelProgressDialog();
	}

	/**
	 * 查看下一组
	 */
	protected void getNext() {
		showProgressDialog();
		// Probes the next group before touching any state. On an empty result, nTheGroupID and the
		// list stay unchanged and only the button is disabled, and nothing in this class enables
		// it again.
		ArrayList<LifeQiPu> t = new ShouJinDBAccessDAO(this).getQiPuInfos(nTheClassID, nTheGroupID + 1);
		if (null == t || t.size() <= 0) {
			nextbtn.setEnabled(false);
		} else {
			nTheGroupID++;
			lifeQiPuList = t;
			initActivityData();
		}
		cancelProgressDialog();
	}

	/**
	 * 初始化界面元素
	 */
	@Override
	protected void initActivityData() {
		// Must run before getListItems, which reads the image arrays this fills at the same row
		// indexes.
		initDeskList();
		// 数据生成后初始化其ListView的适配器
		listItems = getListItems();
		if (listViewAdapter == null) {
			listViewAdapter = new ShouJinDeskListViewAdapter(this,
					listItems);
			listView.setAdapter(listViewAdapter);
		} else {
			// A new adapter is built and set each time rather than updating the old one.
			listViewAdapter = null;
			listViewAdapter = new ShouJinDeskListViewAdapter(this,
					listItems);
			listView.setAdapter(listViewAdapter);
		}
		// Group IDs are zero-based, so group 0 is titled as group 1.
		String sTitle = String.format(getApplicationContext().getString(R.string.life_group_title), nTheGroupID + 1);
		userStateTextView.setText(sTitle);
	}

	/**
	 *  初始化toolbar
	 */

	private void initToolbar() {
		RelativeLayout titlelayout = (RelativeLayout) findViewById(R.id.page_title_layout);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titlelayout.getLayoutParams();
		// Forces the title bar height to 50 dp converted to pixels.
		layoutParams.height = ScreenUtil.getPxByDp(50);
		titlelayout.setLayoutParams(layoutParams);
		ImageView back = (ImageView) findViewById(R.id.nav_back_btn);
		LinearLayout backbtn = (LinearLayout) findViewById(R.id.page_title_left_group);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextbtn = (Button) findViewById(R.id.next_btn);
		nextbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNext();
			}
		});
		userStateTextView = (TextView) findViewById(R.id.page_title_center_text);
	}

	/**
	 * 为列表中指定位置的题目生成棋盘缩略图
	 */
	private Bitmap createBitmap(int nQiPuID) {
		// The argument is a position in lifeQiPuList and is passed to isLocked as that position.
		// The thumbnail reflects both the finished flag loaded from preferences and the lock
		// state.
		boolean ifLock = isLocked(getApplicationContext(),lifeQiPuList.get(nQiPuID),nQiPuID);
		return ShouJinViewActivity.CreateBitmapFromSGF(this, lifeQiPuList.get(nQiPuID).sGameSGF
				,lifeQiPuList.get(nQiPuID).bFinished,ifLock);
	}

	/**
	 * 星星用户或会员不加锁；
	 * 手筋大全按期数和组决定是否加锁
	 * @return
	 */
	public static boolean isLocked(Context context, LifeQiPu lifeQiPu,int nQiPuID) {
		// The checks run in order and the first one that unlocks wins. The order is star use, then
		// a valid engine whose logged-in user has a star above 0, then class 0 groups 0 to 2, then
		// the first two positions of groups 0 and 1 in any class. Example: class 1, group 1,
		// position 1 is open, but position 2 is locked, and class 0, group 3, position 0 is also
		// locked.
		if (TelnozoUtil.lifeIsUsedByStar(context)) {
			return false;
		}
		NetworkEngine engine = NetworkEngine.instance();
		if (null != engine && engine.isValid() && engine.getCurLoginUserInfo().getnUserStar() > 0) {
			return false;
		}
		if (lifeQiPu.nClassID == 0 && lifeQiPu.nGroupID <= 2) {
			return false;
		}
		if (nQiPuID < 2 && lifeQiPu.nGroupID <= 1) {
			return false;
		}
		return true;
	}

	private void initDeskList() {
		// Each row holds four problems, and integer division drops any remainder. Example: 20
		// problems give 5 rows, 22 problems also give 5 rows, and the last two problems get no
		// thumbnail.
		int nLen = lifeQiPuList.size()/4;
		// 回收全部
		if (null != qipu1Images) {

			// Old thumbnails are recycled before new arrays replace them, which releases their
			// pixel memory.
			for (int i = 0; i < qipu1Images.length; i++) {
				if (null != qipu1Images[i]) {
					qipu1Images[i].recycle();
					qipu1Images[i] = null;
				}
			}
			qipu1Images = null;
		}
		if (null != qipu2Images) {
			for (int i = 0; i < qipu2Images.length; i++) {
				if (null != qipu2Images[i]) {
					qipu2Images[i].recycle();
					qipu2Images[i] = null;
				}
			}
			qipu2Images = null;
		}
		if (null != qipu3Images) {
			for (int i = 0; i < qipu3Images.length; i++) {
				if (null != qipu3Images[i]) {
					qipu3Images[i].recycle();
					qipu3Images[i] = null;
				}
			}
			qipu3Images = null;
		}
		if (null != qipu4Images) {
			for (int i = 0; i < qipu4Images.length; i++) {
				if (null != qipu4Images[i]) {
					qipu4Images[i].recycle();
					qipu4Images[i] = null;
				}
			}
			qipu4Images = null;
		}
		qipu1Images = new Bitmap[nLen];
		qipu2Images = new Bitmap[nLen];
		qipu3Images = new Bitmap[nLen];
		qipu4Images = new Bitmap[nLen];
		for (int i = 0; i < nLen; i++) {
			// Row i takes list positions 4i to 4i+3, one per image array. Example: row 2 draws
			// positions 8, 9, 10 and 11.
			qipu1Images[i] = createBitmap(i * 4);
			qipu2Images[i] = createBitmap(i * 4 + 1);
			qipu3Images[i] = createBitmap(i * 4 + 2);
			qipu4Images[i] = createBitmap(i * 4 + 3);
		}
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		int nLen = lifeQiPuList.size()/4;
		for (int i = 0; i < nLen; i ++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			// Every row carries the current group ID under the key row, not its own row index.
			listItem.put("row", nTheGroupID);
			listItem.put("lifeqipu1", lifeQiPuList.get(4 * i));
			listItem.put("lifeqipu2", lifeQiPuList.get(4 * i + 1));
			listItem.put("lifeqipu3", lifeQiPuList.get(4 * i + 2));
			listItem.put("lifeqipu4", lifeQiPuList.get(4 * i + 3));
			listItem.put("img1", qipu1Images[i]);
			listItem.put("img2", qipu2Images[i]);
			listItem.put("img3", qipu3Images[i]);
			listItem.put("img4", qipu4Images[i]);
			listItems.add(listItem);
		}
		return listItems;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first back press reaches the superclass, and repeated back events and every other
		// key are consumed. The volume keys adjust the music stream and show the system volume UI.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return super.onKeyDown(keyCode, event);
		} else {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
				break;
			}
			return true;
		}

	}

	public void toBuyVIP() {
		// Logs an analytics event before opening the product list.
		MobclickAgent.onEvent(this, "LifeToBuyVIP");
		Intent intent = new Intent(this, ProductListActivity.class);
		this.startActivity(intent);
	}

	@Override
	protected void showAlert(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this); // 先得到构造器
		builder.setMessage(str); // 设置内容
		// A single OK button that only dismisses the dialog.
		builder.setNeutralButton(
				getApplicationContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}
}
