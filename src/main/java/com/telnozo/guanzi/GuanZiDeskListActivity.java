/*
 * Shows one group of problems from a class as a list whose rows each hold four board images. The
 * class and group come from the starting Intent. refreshData loads the group through
 * GuanZiDBAccessDAO, then initActivityData rebuilds the bitmaps, the row maps and the adapter, in
 * that order, because getListItems reads the bitmap arrays filled by initDeskList. The next button
 * moves to the following group and is disabled when that group has no rows. A Handler reacts to
 * the four pushed network message types this screen subscribes to, such as friend requests, server
 * alerts and web pages.
 */
package com.telnozo.guanzi;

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

public class GuanZiDeskListActivity extends TelnozoNetActivity
{
	private ListView listView;
	private List<Map<String, Object>> listItems;
	private GuanZiDeskListViewAdapter listViewAdapter;

	private ImageButton chatbtn;
	private TextView userStateTextView;
	private Button nextbtn;

	
	private boolean isComingMessageChecked;

	private boolean isAnimationPlaying;
	private int roomId;

	private ArrayList<LifeQiPu> lifeQiPuList = null;
	/**
     * 通过 Intent 传过来的
     */
	private int nFromTable = 0;
	
	private int nTheClassID = 0;
	private int nTheGroupID = 0;

	/**
	 * Four parallel arrays, one per column. Index i holds the images for problems 4i to 4i+3, and
	 * all four are always allocated with the same length.
	 */
	private Bitmap[] qipu1Images;
	private Bitmap[] qipu2Images;
	private Bitmap[] qipu3Images;
	private Bitmap[] qipu4Images;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_desk_list);

		initToolbar();
		
		activityHelper.showAD();

		listView = (ListView) this.findViewById(R.id.tablelist);
		
		Intent intent = getIntent();
		// Missing extras default to 0, which is class 0, group 0.
		this.nFromTable = intent.getIntExtra("fromtable", 0);	
		this.nTheClassID = intent.getIntExtra("classid", 0);
		this.nTheGroupID = intent.getIntExtra("groupid", 0);
		
		refreshData();

	}
	protected void refreshData() {
		showProgressDialog();
		
		GuanZiDBAccessDAO dao = new GuanZiDBAccessDAO(this);
		lifeQiPuList = dao.getQiPuInfos(nTheClassID, nTheGroupID);
		initActivityData();
		cancelProgressDialog();
	}
	/**
	 * Looks ahead at group nTheGroupID + 1 and only advances the counter and redraws if that group
	 * has rows. Otherwise the current list stays and the button is switched off.
	 */
	protected void getNext() {
		showProgressDialog();
		
		GuanZiDBAccessDAO dao = new GuanZiDBAccessDAO(this);
		ArrayList<LifeQiPu> nextGroupQiPuList = dao.getQiPuInfos(nTheClassID, nTheGroupID + 1);
		if (nextGroupQiPuList != null && nextGroupQiPuList.size() > 0) {
			nTheGroupID++;
			lifeQiPuList = nextGroupQiPuList;
			initActivityData();
		} else {
			nextbtn.setEnabled(false);
		}
		cancelProgressDialog();
	}
	@Override
	protected void initActivityData() {
	//屏幕 上显示的 列表 初始化 
		initDeskList();
	
		listItems = getListItems();
		// Both branches build a new adapter over the new items, so the list is fully replaced
		// whenever data is reloaded.
		if (listViewAdapter == null) {
			listViewAdapter = new GuanZiDeskListViewAdapter(this, listItems);
			listView.setAdapter(listViewAdapter);
		} else {
			listViewAdapter = null;
			listViewAdapter = new GuanZiDeskListViewAdapter(this, listItems);
			listView.setAdapter(listViewAdapter);
		}
		// Group IDs start at 0 but are shown from 1, so group 0 is shown as 1.
		userStateTextView.setText(String.format(getApplicationContext().getString(R.string.life_group_title), nTheGroupID + 1));
	}
	
	private void initToolbar() {
		RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.page_title_layout);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
		layoutParams.height = ScreenUtil.getPxByDp(50);
		relativeLayout.setLayoutParams(layoutParams);
		
		ImageView navBackImageView = (ImageView) findViewById(R.id.nav_back_btn);
		
		LinearLayout leftBtnLayout = (LinearLayout) findViewById(R.id.page_title_left_group);
		leftBtnLayout.setOnClickListener(new View.OnClickListener() {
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
	
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		HashSet<Integer> messageSet = new HashSet<Integer>();
		messageSet.add(MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO);
		messageSet.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
		messageSet.add(MessageType.MSG_SVR_PUSH_WEB_AD);
		messageSet.add(MessageType.MSG_SVR_PUSH_ALERT);
		return messageSet;
	}

//测试该题目 是否 该锁 
	public  static boolean isLocked(Context ctx,LifeQiPu qipu,int index)
	{
			// Unlocked when the star setting applies or a valid logged-in user has at least one
			// star. Otherwise a problem is locked when its class or group ID is above 1, so class
			// 1, group 1 stays open and class 2 is locked.
			if (TelnozoUtil.lifeIsUsedByStar(ctx) == true)
				return false;
			if(NetworkEngine.instance()!=null &&
				NetworkEngine.instance().isValid() &&
				NetworkEngine.instance().getCurLoginUserInfo().getnUserStar() > 0)
				return false;

			return (qipu.nClassID > 1 ||qipu.nGroupID > 1);
			

	}
	
	// 图片 显示
	private Bitmap createBitmap(int i)
	{
		boolean lock = isLocked(getApplicationContext(),lifeQiPuList.get(i),i);
		Bitmap bmp=GuanZiViewActivity.CreateBitmapFromSGF(this,lifeQiPuList.get(i).sGameSGF,lifeQiPuList.get(i).bFinished,lock);
		return bmp;
	}

	// 显示所有图片
	private void initDeskList()
	{

		// The old length is read from the first array only, which is enough because all four
		// arrays are allocated together with the same size.
		int oldlen = qipu1Images != null ? qipu1Images.length : 0;

		// 回收旧图片
		if (qipu1Images != null)
		{
			for(int i=0;i<oldlen;i++)
			{
				if(qipu1Images[i]!=null)
				{
					qipu1Images[i].recycle();
					qipu1Images[i]=null;
				}
			}
			qipu1Images=null;
		}
		if (qipu2Images != null)
		{
			for(int i=0;i<oldlen;i++)
			{
				if(qipu2Images[i]!=null)
				{
					(qipu2Images[i]).recycle();
					qipu2Images[i]=null;
				}
			}
			qipu2Images =null;
		}		if (qipu3Images != null){

			for(int i=0;i<oldlen;i++)
			{

				if(qipu3Images[i]!=null)
				{
					qipu3Images [i].recycle();
					qipu3Images[i]=null;
				}
			}
			qipu3Images =null;
			
		}		if (qipu4Images != null){

			for(int i=0;i<oldlen;i++)
			{

				if(qipu4Images[i]!=null)
				{
					(qipu4Images[i]).recycle();
					qipu4Images[i]=null;
				}
			}
			qipu4Images =null;
			
		}

		// Integer division drops a final partial row. For example, 22 problems give 5 rows, so 20
		// problems are shown and the last 2 get no image or row.
		int len = lifeQiPuList.size() / 4;

		qipu1Images = new Bitmap[len];
		qipu2Images = new Bitmap[len];
		qipu3Images = new Bitmap[len];
		qipu4Images = new Bitmap[len];

		for (int i = 0; i < len; i++)
		{

			qipu1Images[i] = createBitmap(i * 4);
			qipu2Images[i] = createBitmap(i * 4 + 1);
			qipu3Images[i] = createBitmap(i * 4 + 2);
			qipu4Images[i] = createBitmap(i * 4 + 3);
		}

	}

	
	private List<Map<String, Object>> getListItems()
	{
		// Each map carries the four problems and their bitmaps under keys from "lifeqipu1" to
		// "lifeqipu4" and "img1" to "img4", plus the group ID under "row". It depends on
		// initDeskList having already filled the arrays for the same lifeQiPuList.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	
		int len = lifeQiPuList.size() / 4;	
		for (int i = 0; i < len; i++)
		{
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("row", nTheGroupID);

			
			item.put("lifeqipu1", lifeQiPuList.get(i*4));
			item.put("lifeqipu2", lifeQiPuList.get(i*4+1));
			item.put("lifeqipu3", lifeQiPuList.get(i*4+2));
			item.put("lifeqipu4", lifeQiPuList.get(i*4+3));

			item.put("img1",qipu1Images[i]);
			item.put("img2",qipu2Images[i]);
			item.put("img3",qipu3Images[i]);
			item.put("img4", qipu4Images[i]);

			items.add(item);
		}
		return items;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		switch (keyCode)
		{
		// Volume keys change the music stream directly and show the system volume UI.
		case KeyEvent.KEYCODE_VOLUME_UP:
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
			
		// Only the first press of back reaches the superclass. Repeats, and any key not listed,
		// return true and so are consumed without effect.
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0)
			{
				return super.onKeyDown(keyCode, event);
			}
			break;
		}
		return true;
	}

	@Override
	protected void refresh() {

	}
	@Override
	protected void networkdisconn() {

	}
	@Override
	protected void networkconnected() {

	}

    public void toBuyVIP() {
        MobclickAgent.onEvent(this, "LifeToBuyVIP");

        Intent buyVIPIntent = new Intent(this, ProductListActivity.class);
        startActivity(buyVIPIntent);
    }

	
	@Override
	protected void initHandler(){
				// The two friend messages and the alert are dropped while the activity is not
				// active, so no dialog is built for a screen that is not showing. The web-page
				// message opens TelnozoWebActivity with type 254 either way.
				mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
					//msg.obj是networkpartnerAddFriendInfo
				case MessageType.MSG_ASK_ADD_FRIEND_INFO:
					if (!isActive())
						return;

					NetworkPartnerAddFriendInfo afi = (NetworkPartnerAddFriendInfo) msg.obj;
					activityHelper.processAskAddFriendInfo(afi);

					break;
					//msg.obj是networkpartnerAddFriendInfo
				case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO:
					if (!isActive())
						return;
					NetworkPartnerAddFriendInfo aafi = (NetworkPartnerAddFriendInfo) msg.obj;

					String nickname = aafi.getStrInvitedName();

					String alertmess = "";
					// The reply text is the invited player's nickname followed by the accepted or
					// declined string resource.
					if (aafi.isbAcceptd())
						alertmess = nickname + getApplicationContext().getString(R.string.activity_009);
					else
						alertmess = nickname + getApplicationContext().getString(R.string.activity_010);

					AlertDialog.Builder ibuilder = new AlertDialog.Builder(GuanZiDeskListActivity.this);
					ibuilder.setMessage(alertmess);
					ibuilder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});

					ibuilder.show();

					break;
					// 错误提示
				case MessageType.MSG_SVR_PUSH_ALERT:
					if (!isActive())
						return;
					String errntext = (String) msg.obj;
					showAlert(errntext);
					break;
					// 打开网页通知
				case MessageType.MSG_SVR_PUSH_WEB_AD:
					String url = (String) msg.obj;
					Intent intent = new Intent(GuanZiDeskListActivity.this, TelnozoWebActivity.class);
					intent.putExtra("type", 254);
					intent.putExtra("url", url);
					GuanZiDeskListActivity.this.startActivity(intent);
					break;
					}

			}
		};

		}
	
	@Override
	protected void showAlert(String msg) {
		AlertDialog.Builder ibuilder = new AlertDialog.Builder(GuanZiDeskListActivity.this);
		ibuilder.setMessage(msg);
		ibuilder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		ibuilder.show();
	}
}
