/*
 * Runs one chat screen in one of four modes, picked from the intent extras in onCreate and kept in
 * chatType. Mode 0 is player chat inside my own game, mode 1 is a private chat with a game's black
 * player, mode 2 is room chat while watching, and mode 3 shows comments on a game record. Modes 0
 * to 2 load their history from IMMessageDAO by session ID and send through NetworkEngine. Incoming
 * messages come through the Handler, and the sender's own line is shown only after the server's
 * reply confirms it. Mode 3 fetches and posts comments over HTTP in AsyncTasks and rebuilds the
 * list after each load. Every mode shares an emoticon picker: a three-page ViewPager whose grids
 * append image spans to the input box.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.dao.IMMessageDAO;
import com.telnozo.entity.IMMessage;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.live.SvrQipu;
import com.telnozo.network.chat.Expressions;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkPartnerIMMessage;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.NetworkServerNotifyGameStartInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.util.NetUtils;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.TelnozoUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every branch below depends on chatType, so onCreate must set it and nSessionID before it builds
 * the toolbar, the list or the network subscriptions.
 */
public class NetworkChatActivity extends TelnozoNetActivity {
	/**
	 * Rows shown in the list: stored messages for modes 0 to 2, or the last loaded comments in
	 * mode 3.
	 */
	private List<IMMessage> listItems;
	private ListView listView;
	private NetworkChatAdapter listViewAdapter;
	private IMMessageDAO dao;
	private EditText mEditTextContent;
	/**
	 * 0 = my game, 1 = private chat with a game's black player, 2 = room chat while watching, 3 =
	 * game comments; set once in onCreate.
	 */
	private int chatType;
	/**
	 * The opponent in mode 0 and the black player in mode 1; modes 2 and 3 never assign it, so it
	 * keeps the int default 0.
	 */
	private int partnerUserId;
	private GameInfo gameInfo;
	/**
	 * Key used to load and store history and to drop incoming messages that belong to other chats.
	 */
	private int nSessionID;
	/**
	 * Uses the same formula as mode 0 in onCreate, so both give the same ID for the current game:
	 * room 2, desk 5 gives (2 + 1) * 256 + 5 = 773.
	 */
	public static int getGameChatSessionID() {
		// server's roomid begin with 0, so we have to +1 to get sessionID
		return (NetworkEngine.instance().getCurGameInfo().getnGameRoomID() + 1)
				* 256 + NetworkEngine.instance().getCurGameInfo().getnGameDeskID();
	}
	private int getSessionId() {
		return nSessionID;
	}
		
	//from game comment list
	private String strGameTitle;
	/**
	 * Game record passed in for mode 3; its history and both player IDs go into the add-comment
	 * request.
	 */
	private SvrQipu theQipu;
	/**
	 * Key sent with both the load and the add comment requests.
	 */
	private String strCommentKey;
	/**
	 * Move number, parsed from a string extra, sent with each new comment.
	 */
	private int nCurCommentStep;
	/**
	 * Replaced with a fresh list on each successful comment load; it stays null until the first
	 * load finishes.
	 */
	private ArrayList<IMMessage> messageList;
	
	//ViewPager
	private ImageButton biaoqingBtn;  //表情按鈕
	/**
	 * Shown only while the picker is open; clicking it hides the picker again.
	 */
	private ImageButton biaoqingfocuseBtn;  //表情按鈕
	private ViewPager viewPager;
	/**
	 * Row of three page indicator images under the picker.
	 */
	private LinearLayout page_select;
	//page的index  標籤  image     gridview
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;

	private GridView gView1;
	private GridView gView2;
	private GridView gView3;

	/**
	 * The three picker pages in order; the ViewPager position is the index into this list.
	 */
	private ArrayList<GridView> grids;
	/**
	 * Each image array is paired with its name array by index, so image i is inserted with the
	 * text of name i.
	 */
	private int[] expressionImages;
	private String[] expressionImageNames;
	private int[] expressionImages1;
	private String[] expressionImageNames1;
	private int[] expressionImages2;
	private String[] expressionImageNames2;
	
	/**
	 * Parses the intent first, then builds the UI, because initToolbar and the list setup read
	 * chatType and gameInfo.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_chat_list);
		// Cleared on every start; only mode 2 sets it back to true below, and exitChat clears it
		// again.
		NetworkEngine.instance().setInRoomChat(false);

		Intent intent = getIntent();
		strGameTitle = (String) intent
				.getSerializableExtra("CHAT_IS_COMMENT_VIEW");
		// A non-empty title extra alone selects comment mode, whatever other extras are present.
		if (strGameTitle != null && strGameTitle.length()>0) {

			strCommentKey = (String) intent
					.getSerializableExtra("strCommentKey");
			theQipu = (SvrQipu) intent.getSerializableExtra("theQipu");
			String strStep = (String) intent.getSerializableExtra("nCurCommentStep");
			// Integer.parseInt throws NumberFormatException if the extra is missing or not
			// numeric, so callers must pass the step as digit text.
			nCurCommentStep = Integer.parseInt(strStep);
			chatType = 3;
		}else{
	        gameInfo = (GameInfo) intent.getSerializableExtra("STR_GAME_INFO");
			// Two valid player IDs mean a seated game.
			if (gameInfo != null && TelnozoUtil.IsValidUserID(gameInfo.getnBlackUserID())
						&& TelnozoUtil.IsValidUserID(gameInfo.getnWhiteUserID())) {
				// my game chat
				chatType = 0;
				// The partner is whichever side is not me: if my ID equals the black ID, the
				// partner becomes the white player.
				partnerUserId = gameInfo.getnBlackUserID();
				if (NetworkEngine.instance().getMyUserId() == gameInfo.getnBlackUserID()) {
					partnerUserId = gameInfo.getnWhiteUserID();
				}
				// Same formula as getGameChatSessionID, for the game passed in instead of the
				// engine's current game.
				nSessionID = (gameInfo.getnGameRoomID() + 1) * 256 + gameInfo.getnGameDeskID();
			} else if (gameInfo != null && TelnozoUtil.IsValidUserID(gameInfo.getnBlackUserID())) {
					// game view player chat
					chatType = 1;
					partnerUserId = gameInfo.getnBlackUserID();
					// The formula is symmetric, so both users get the same ID: users 100 and 200
					// give (100 + 200) * 64 = 19200.
					nSessionID = (partnerUserId + NetworkEngine.instance().getMyUserId()) * 64;
			} else {
					// view game chat
					NetworkEngine.instance().setInRoomChat(true);
					chatType = 2;
					// All room chat while watching shares session 0.
					nSessionID = 0;
			}
		}

		dao = new IMMessageDAO(getBaseContext());
		mEditTextContent = (EditText) findViewById(R.id.net_chat_input_msg);
		initToolbar();
		// the comment view fills its list after the comments are loaded
		if (chatType<3){
			// History is read once here; later messages are added through listViewAdapter.update.
			listView = (ListView) findViewById(R.id.messagelist);
			listItems = getListItems();
			listViewAdapter = new NetworkChatAdapter(this, listItems);
			listView.setAdapter(listViewAdapter);		
		}

		//facelist
		page_select = (LinearLayout) findViewById(R.id.page_select);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		
		// These arrays must be assigned before initViewPager, which reads expressionImages
		// straight away.
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		expressionImages1 = Expressions.expressionImgs1;
		expressionImageNames1 = Expressions.expressionImgNames1;
		expressionImages2 = Expressions.expressionImgs2;
		expressionImageNames2 = Expressions.expressionImgNames2;
		
		viewPager = (ViewPager) findViewById(R.id.viewpager); // imagebutton
		
		// 表情按鈕暗
	    biaoqingBtn = (ImageButton) findViewById(R.id.chatting_biaoqing_btn);
		// 添加點擊監聽
	    biaoqingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 表情按鈕不可見
				biaoqingBtn
						.setVisibility(biaoqingBtn.GONE);
				// 表情按鈕聚焦可見
				biaoqingfocuseBtn
						.setVisibility(biaoqingfocuseBtn.VISIBLE);
				// 整個pager可見
				viewPager
						.setVisibility(viewPager.VISIBLE);
				// page共3个控件  選中一個
				page_select
						.setVisibility(page_select.VISIBLE);
			}

		});

	    biaoqingfocuseBtn = (ImageButton) findViewById(R.id.chatting_biaoqing_focuse_btn);
	    biaoqingfocuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 表情按鈕可見
				biaoqingBtn
						.setVisibility(biaoqingBtn.VISIBLE);
				// 表情按鈕聚焦不可見
				biaoqingfocuseBtn
						.setVisibility(biaoqingfocuseBtn.GONE);
				// pager不可見
				viewPager
						.setVisibility(viewPager.GONE);
				// page  选中一个
				page_select
						.setVisibility(page_select.GONE);
			}

		});

		// Must run after the arrays above are set and after viewPager is found.
		initViewPager();
		if (chatType==3)
			startLoadComments();
	}
	/**
	 * Fills only the first page here; pages two and three get their adapters when they are first
	 * selected in GuidePageChangeListener.
	 */
	private void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);

		/**
		 * 下面代碼實現 ：將gridview添加到view ，將要顯示的view 放入到viewpager中適配器中進行展示；
		 */
		grids = new ArrayList<GridView>();
		//把命名為grid1文件放入 gView1
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Reads exactly 24 entries, so each image array must hold at least 24 elements.
		for (int i = 0; i < 24; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}

		/* 创建一个SimpleAdapter */
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });

		gView1.setAdapter(simpleAdapter);
		// 為gridview中每一個item 添加點擊時間
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Inserts the emoticon at the end of the input, not at the cursor.
			public void onItemClick(AdapterView adapterView, View view,
					int position, long id) {
				//中間添加圖片
				Bitmap bitmap = BitmapFactory.decodeResource(
						 getResources(), expressionImages[position
								 % expressionImages.length]);
				// Puts the bitmap over the name text, so the box shows the picture while
				// getText().toString() still returns the name, and the name is what gets sent.
				ImageSpan imageSpan = new ImageSpan(NetworkChatActivity.this, bitmap);
				SpannableString spannableString = new SpannableString(
						expressionImageNames[position]);
				// The span covers the whole name, so the name shows as one picture;
				// EXCLUSIVE_EXCLUSIVE keeps text typed next to it from joining the span.
				spannableString.setSpan(imageSpan, 0,
						expressionImageNames[position].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 编辑框设置数据
				mEditTextContent.append(spannableString);
				System.out.println("edit\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd = "+spannableString);
			
				
			}
		});
		// 將第一页的griview存入grids
		grids.add(gView1); 

		// 第二页
		// 載入表情2layout
		gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
		// 將第二页的griview存入grids
		grids.add(gView2);

		// 第三页
		// 載入表情3layout
		gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
		// 將第三页的griview存入grids
		grids.add(gView3);
		
		// test: 列印gridview 個數
		System.out.println("GridView\ufffd\u0133\ufffd\ufffd\ufffd = "+grids.size());
		// 填充ViewPager的数据适配器
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// 是否是使用object创建的view
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// 获取表情区域的数量
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				// 移出ViewPager，如果超出左右屏的部分都会销毁，保证内存的消耗；
				((ViewPager) container).removeView(grids.get(position));
			}

			// Adds the same GridView instance each time; destroyItem removes it first, so a page
			// never has two parents.
			@Override
			public Object instantiateItem(View container, int position) {
				// 當初始化的時候 或者ViewPager滑動到某一個item的時候將其holder中的資料存放到view中；然後由adapter繪製到畫面上去；
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		//ViewPager加載適配器 和 頁面顯示方式
		viewPager.setAdapter(mPagerAdapter);
		// The listener swaps the indicator images and fills pages two and three on demand.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

	}
	/**
	 * In mode 3 this returns null until the first comment load has finished.
	 */
	private List<IMMessage> getListItems() {
		if (chatType<3)
			return dao.getAllMessages(getSessionId());
		else
			return messageList;

	}
	/**
	 * Mode 3 subscribes to no server messages, and the handler also returns early for mode 3.
	 */
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		HashSet<Integer> messages = new HashSet<Integer>();
		if (chatType<3){
			messages.add(MessageType.MSG_IM_MESSAGE_INFO);
			messages.add(MessageType.MSG_IM_MESSAGE_RET_INFO);
			messages.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
			messages.add(MessageType.MSG_GET_GAME_VIEW_PLAYER_RET);
			messages.add(MessageType.MSG_IM_MESSAGE_INFO_ROOM);
			messages.add(MessageType.MSG_IM_MESSAGE_INFO_P2P);
			messages.add(MessageType.MSG_EXIT_IM);
			messages.add(MessageType.MSG_USER_PROFILE);
		}
		return messages;
	}

	/**
	 * Used only in mode 1: OK tells the server to end the IM with partnerUserId, then closes;
	 * Cancel does nothing.
	 */
	private void confirmExit() {
		// 创建构造器
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getApplicationContext().getString(R.string.activity_exit_chat));

		builder.setNegativeButton(getApplicationContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NetworkEngine.instance().exitIM(partnerUserId);
				exitChat();
			}
		});
		builder.show();
	}

	@Override
	protected void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNeutralButton(getApplicationContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * Modes 0 and 1 read gameInfo here; onCreate only picks those modes when gameInfo is non-null.
	 */
	private void initToolbar() {
		// 返回
		Button backbtn = (Button) findViewById(R.id.net_chat_back_btn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the private chat asks before leaving, because leaving also ends the IM on
				// the server.
				if (chatType == 1) {
					confirmExit();
				} else {
					exitChat();
				}
			}
		});

		// 玩家昵称
		TextView nicknametv = (TextView) findViewById(R.id.net_chat_iv_nickname);
		if (chatType == 0) {
			nicknametv.setText(gameInfo.getStrBlackNick() + " VS " + gameInfo.getStrWhiteNick()); 
		} else if (chatType == 1) { // im
			nicknametv.setText(gameInfo.getStrBlackNick());
		} else if (chatType == 2) { // view room chat
			if (gameInfo != null)
				gameInfo.getnGameRoomID();
			nicknametv.setText(getApplicationContext().getString(R.string.chat_all_title));
		} else if (chatType == 3) { // comments
			nicknametv.setText(getApplicationContext().getString(R.string.comments_title));
		}
		// Only mode 0 reacts: it asks the server for the players watching this game.
		nicknametv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (chatType == 0) {
					NetworkEngine.instance().getGameViewPlayer(gameInfo.getnGameRoomID(), gameInfo.getnGameDeskID());
				}
			}
		});

		// 发送按钮
		Button sendbtn = (Button) findViewById(R.id.net_chat_send_msg_btn);
		sendbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sending to a shielded partner does nothing at all.
				if(NetworkEngine.instance().isChatShieldUser(partnerUserId)){
					return;
				}
				// 计算是否有文本输入框，如果有文本正常发送；如果无文本，则直接返回；
				String contString = mEditTextContent.getText().toString();
				// The word filter runs before the empty check, so filtered text shows an alert
				// even if the rest is blank.
				if(activityHelper.filterMsg(contString)){
					showAlert(getApplicationContext().getString(R.string.im_002));
					return;
				}
				if (contString == null || contString.trim().length() <= 0) {
					return;
				}
				// The input is not cleared here; the success reply clears it and reads it again to
				// build the local line, so text changed before the reply arrives is what gets
				// shown.
				if (chatType<3){
					//analyscis
					MobclickAgent.onEvent(NetworkChatActivity.this, "cmd_SendIMMsg");
					//send im message. data will be process once receive server msg.
					NetworkEngine.instance().sendIMMessage(partnerUserId, contString, getSessionId());
					
				}
				else{
					addComments(contString);
				}
			}
		});
	}

	private void exitChat() {
		NetworkEngine.instance().setInRoomChat(false);
		finish();
	}

	/**
	 * Replays unread messages queued while the screen was closed, only for modes 0 and 2; modes 1
	 * and 3 skip this.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ArrayList<NetworkPartnerIMMessage> asIm = null;
		if (chatType == 0) //game room
			asIm = NetworkEngine.instance().getUnReadMessages();
		else if (chatType == 2) //game room view
			asIm = NetworkEngine.instance().getUnReadMessages_roomchat();
		else 
			return;
		if (asIm.size() > 0) {
			// Uses the iterator so matching entries can be removed while looping; entries for
			// other sessions stay in the list.
			for (Iterator<NetworkPartnerIMMessage> iterator = asIm.iterator(); iterator.hasNext();) {
				NetworkPartnerIMMessage m = iterator.next();
				if(m.getnSessionID()!=getSessionId())
					continue;
				handleNewImMessage(m);
				iterator.remove();
			}
		}

	}
	/**
	 * Called after a comment is posted so the refreshed list is not hidden behind the keyboard.
	 */
	private void closekeyboard() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Loads the comments for strCommentKey with a GET in the background, then parses them into
	 * messageList on the UI thread.
	 */
	class LoadCommentsAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			try {
				// A failed request returns the text "success", which is not JSON; parsing then
				// throws JSONException, which is caught, and the list stays as it was.
				JSONObject jsonRoot = new JSONObject(result);

				JSONArray comments = jsonRoot.getJSONArray("comments");
				messageList = null;
				messageList = new ArrayList<IMMessage>();
				for (int i = 0; i < comments.length(); i++) {
					JSONObject comment = (JSONObject) comments.get(i);
					int nUserID = comment.getInt("UserID");
					String strNickName = comment.getString("Name");
					String strMsg = comment.getString("Msg");
					int nStep = comment.getInt("Step");
					int nTime = comment.getInt("Time");

					// Session -1 marks a comment row; the text looks like "p1:(12)nice" for
					// nickname p1 at step 12.
					IMMessage msg1 = new IMMessage(-1,nUserID,nUserID, strNickName+":("+nStep+")"+ strMsg);
					// Time is in seconds; the cast before multiplying keeps the millisecond value
					// from overflowing int.
					msg1.setLogTime(new Date(((long)nTime) * 1000));
					messageList.add(msg1);

				}
				// Rebuilds the adapter from messageList, which is read through getListItems.
				refreshListItem();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String strComKey = strCommentKey;
			int myUserId = NetworkEngine.instance().getMyUserId();
			String strSessionKey = NetworkEngine.instance().getSessionKey();
			// Mode 1 of the comment request reads the list; AddCommentAsyncTask uses mode 0 to add
			// one.
			int mode = 1;
			String strPath = "https://www.comment-server.example/cgi-bin/comment?mode=" + mode;
			strPath += ("&userid=" + myUserId);
			String strSesskey = "";
			try {
				// If encoding fails, the session key is sent as an empty string.
				strSesskey = URLEncoder.encode(strSessionKey, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			strPath += ("&sessionkey=" + strSesskey);
			// The comment key is appended without URL encoding.
			strPath += ("&key=" + strComKey);
			URL url;
			try {
				url = new URL(strPath);
				HttpURLConnection conn;
				conn = (HttpURLConnection) url.openConnection();
				// Only the connect timeout is set; reading the body has no time limit.
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				int code = conn.getResponseCode();
				if (code == 200) {
					InputStream inputStream = conn.getInputStream();
					return NetUtils.readString(inputStream);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "success";
		}
	}
	
	/**
	 * Posts one comment given as params[0]; on success it clears the input, hides the keyboard and
	 * reloads the list.
	 */
	class AddCommentAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonRoot = new JSONObject(result);
				int ret = jsonRoot.getInt("Result");
				String errormsg = jsonRoot.getString("errormsg");

				// A negative Result shows the server's errormsg after the failure text; zero or
				// positive counts as success.
				if (ret<0) {
					errormsg = NetworkChatActivity.this.getApplicationContext().getString(R.string.addcomment_failed) + ":" + errormsg;
					showAlert(errormsg);
				} else {
					mEditTextContent.setText("");
					closekeyboard();
					startLoadComments();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns "" before any request is made; onPostExecute then fails to parse it and only
			// prints the exception.
			if (NetworkEngine.instance() == null)
				return "";
			String strMsg = params[0];
			String strComKey = strCommentKey;
			int myUserId = NetworkEngine.instance().getMyUserId();
			String strSessionKey = NetworkEngine.instance().getSessionKey();
			String strNick = NetworkEngine.instance().getCurLoginUserInfo().getStrNickName();
			int mode = 0;
			String strPath = "https://www.comment-server.example/cgi-bin/comment?mode=" + mode;
			strPath += ("&userid=" + myUserId);
			String strSesskey = "";
			try {
				strSesskey = URLEncoder.encode(strSessionKey, "UTF-8");
				// Nickname and message are encoded only when non-null; a null value is
				// concatenated below as the text "null".
				if (strNick != null)
					strNick = URLEncoder.encode(strNick, "UTF-8");
				if (strMsg != null)
					strMsg = URLEncoder.encode(strMsg, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			strPath += ("&sessionkey=" + strSesskey);
			strPath += ("&key=" + strComKey);
			strPath += ("&name=" + strNick);
			strPath += ("&msg=" + strMsg);
			// History and the player IDs go into the query exactly as returned by theQipu.
			strPath += ("&history=" + theQipu.getHistory());
			strPath += ("&blackuserid=" + theQipu.getBlackUserID());
			strPath += ("&whiteuserid=" + theQipu.getWhiteUserID());
			strPath += ("&step=" + nCurCommentStep);
			URL url;
			try {
				url = new URL(strPath);
				HttpURLConnection conn;
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				int code = conn.getResponseCode();
				if (code == 200) {
					InputStream inputStream = conn.getInputStream();
					return NetUtils.readString(inputStream);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "success";
		}
	}

	protected void addComments(String strMsg) {
		AddCommentAsyncTask task = new AddCommentAsyncTask();
		task.execute(strMsg);
	}

	protected void startLoadComments() {
		LoadCommentsAsyncTask task = new LoadCommentsAsyncTask();
		task.execute();
	}

	/**
	 * Creates a new adapter instead of updating the old one, so the list shows exactly the rows
	 * from getListItems.
	 */
	private void refreshListItem() {
		listView = (ListView) findViewById(R.id.messagelist);
		listItems = getListItems();
		listViewAdapter = new NetworkChatAdapter(this, listItems);
		listView.setAdapter(listViewAdapter);
	}

	/**
	 * Returns true for every key, so the superclass never sees a key press; only the first back
	 * press, not auto-repeats, triggers an exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK，同时没有重复
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (chatType == 1) {
				confirmExit();
			} else {
				exitChat();
			}
		}

		return true;
	}

	@Override
	protected void handleServerNotifyGameStartInfo(
			NetworkServerNotifyGameStartInfo info) {
	}

	@Override
	protected void networkconnected() {
	}

	@Override
	protected void networkdisconn() {
	}

	/**
	 * Declines each invite that arrives while this screen is active, without asking the user.
	 */
	@Override
	protected void handleNetworkPartnerInviteInfo(
			NetworkPartnerInviteInfo info) {
		// decline invites while chatting
		if (isActive()) {
			NetworkEngine.instance().acceptPlayerInvite(false, info.getnInvitedUserID(), false, 0);
		}
	}

	@Override
	protected void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Comment mode ignores every server message.
				if (chatType==3)//comments
					return;
				switch (msg.what) {
				case MessageType.MSG_IM_MESSAGE_INFO:
				case MessageType.MSG_IM_MESSAGE_INFO_P2P:
				case MessageType.MSG_IM_MESSAGE_INFO_ROOM: {
					if (isActive()) {
						NetworkPartnerIMMessage tag = (NetworkPartnerIMMessage) msg.obj;
						// Drops messages for other chats; they are not stored or shown here.
						if(tag.getnSessionID()!=getSessionId())break;
						// Received lines use a full-width colon after the nickname, while
						// handleNewImMessage uses an ASCII one.
						IMMessage mtag = new IMMessage(tag.getnSessionID(), partnerUserId, tag
								.getnFromUserID(), tag.getFromUserNick() + "："
								+ tag.getStrMsg());
						handleImMessage(mtag);
					}
				}
					break;
				// Server reply to our own send; success echoes the sent text locally, failure maps
				// the error code to a message.
				case MessageType.MSG_IM_MESSAGE_RET_INFO: {
					// send message
					NetworkSimpleReplyInfo p = (NetworkSimpleReplyInfo) msg.obj;
					if (p.isSuccess()) {
						String contString = mEditTextContent.getText().toString();
						if (contString == null || contString.trim().length() <= 0) {
							return;
						}
						mEditTextContent.setText("");
						IMMessage mtag = new IMMessage(getSessionId(), partnerUserId,
								NetworkEngine.instance().getMyUserId(),
								UserProfileHelper.getNickName(getBaseContext())+"："+contString);
						handleImMessage(mtag);
					} else {
						if (isActive()){
							String alertStr = getApplicationContext().getString(R.string.im_001);
							int r = p.getnResult();
							// Codes -1 to -5 pick a specific message; any other code keeps the
							// generic im_001 text.
							switch(r){
							case -1: 
								alertStr = getApplicationContext().getString(R.string.im_003);
								break;
							case -2:
								alertStr = getApplicationContext().getString(R.string.im_006);
								break;
							case -3:
								alertStr = getApplicationContext().getString(R.string.im_002);
								break;
							case -4:
								alertStr = getApplicationContext().getString(R.string.im_005);
								break;
							case -5:
								alertStr = getApplicationContext().getString(R.string.im_004);
								break;
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NetworkChatActivity.this);
							builder.setTitle(getApplicationContext().getString(R.string.im_001));
							builder.setMessage(alertStr);
							builder.setNeutralButton(
									getApplicationContext().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											return;
										}
									});
							builder.show();
						}
					}
				}
					break;
				// The partner ended the chat; OK leaves this screen.
				case MessageType.MSG_EXIT_IM: {
					// show exit dialog
					if (isActive()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								NetworkChatActivity.this);

						builder.setMessage(getApplicationContext().getString(R.string.activity_exit_chat_msg));

						builder.setNeutralButton(
								getApplicationContext().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										exitChat();
									}
								});
						builder.show();
					}
				}
					break;
				case MessageType.MSG_USER_PROFILE: // show user profile
					if (isActive()) {
						UserInfo playerinfo = (UserInfo) msg.obj;
						activityHelper.showUserDetails(playerinfo, null);
					}
					break;
				case MessageType.MSG_ASK_ADD_FRIEND_INFO:// add friend 
					if (isActive()) {
						NetworkPartnerAddFriendInfo p = (NetworkPartnerAddFriendInfo) msg.obj;
						activityHelper.processAskAddFriendInfo(p);
					}
					break;
				default:
					break;
				}

			}
		};

	}

	/**
	 * Turns a queued network message into a stored row, but only when it belongs to this session.
	 */
	private void handleNewImMessage(NetworkPartnerIMMessage tag) {
		if(tag.getnSessionID()!=getSessionId())return;
		IMMessage mtag = new IMMessage(tag.getnSessionID(), partnerUserId, tag
				.getnFromUserID(), tag.getFromUserNick() + ":"+tag.getStrMsg());
		handleImMessage(mtag);
	}

	/**
	 * Rows with a session ID of 0 or more get the current time and are saved, so room chat on
	 * session 0 is also kept; negative IDs are only shown.
	 */
	private void handleImMessage(IMMessage mtag) {
		MobclickAgent.onEvent(this, "OnIMMessage");
		// only messages with a real session are stored
		if (mtag.getSessionID()>=0){
			mtag.setLogTime(new Date());
			dao.insert(mtag);
		}
		// isActive() is passed along with the row, so the adapter knows whether this screen is in
		// front.
		listViewAdapter.update(mtag, isActive());
	}

	/**
	 * Re-enters the engine's current room when one is set; a negative room ID means there is none
	 * to enter.
	 */
	@Override
	protected void refresh() {
		if (isActive()) {
			int nRoomID = NetworkEngine.instance().getCurRoomID();
			if (nRoomID >= 0) {
				// re-enter the current room
				NetworkEngine.instance().enterGameRoom(nRoomID);
			}
		}
	}

	/**
	 * Modal list of spectator nicknames; touching outside does not close it, only the back button
	 * does.
	 */
	protected void showGameViewPlayers(ArrayList<String> alNicks) {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// The no-title feature must be requested before setContentView, as Android requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_view_players);
		dialog.setCanceledOnTouchOutside(false);

		Button backbtn = (Button) dialog.findViewById(R.id.btn_back);
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		ListView list = (ListView) dialog.findViewById(R.id.listplayers);
		list.setAdapter(new ArrayAdapter(this, R.layout.my_simple_list_item_1, alNicks));

		dialog.show();
	}
	
	/**
	 * Updates the page indicators, and on pages one and two builds a new adapter and click
	 * listener each time the page is selected.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			System.out.println("\u04b3\ufffd\ufffd\ufffd\ufffd\ufffd"+arg0);
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			System.out.println("\ufffd\ufffd\u04b3\ufffd\ufffd"+arg0);
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));   //focused.png
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));  //unfocused.png
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
			// Page two uses the second image and name arrays in the same way the first page uses
			// the first ones.
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < 24; i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", expressionImages1[i]);
				listItems.add(listItem);
			}

			/* 创建一个SimpleAdapter */
			SimpleAdapter simpleAdapter = new SimpleAdapter(NetworkChatActivity.this, listItems,
					R.layout.singleexpression, new String[] { "image" },
					new int[] { R.id.image });

			gView2.setAdapter(simpleAdapter);
			// 為gridview中每一個item 添加點擊時間
			gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView adapterView, View view,int position, long id) {
					
					//中間添加圖片
					Bitmap bitmap = BitmapFactory.decodeResource(
							 getResources(), expressionImages1[position
									 % expressionImages1.length]);
					ImageSpan imageSpan = new ImageSpan(NetworkChatActivity.this, bitmap);
					SpannableString spannableString = new SpannableString(
							expressionImageNames1[position]);
					spannableString.setSpan(imageSpan, 0,
							expressionImageNames1[position].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 编辑框设置数据
					mEditTextContent.append(spannableString);
					System.out.println("edit\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd = "+spannableString);
				
					
				}
			});
			
			break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
			// Page three reads the third image and name arrays, again exactly 24 entries.
			List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < 24; i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", expressionImages2[i]);
				listItems2.add(listItem);
			}

			/* 创建一个SimpleAdapter */
			SimpleAdapter simpleAdapter2 = new SimpleAdapter(NetworkChatActivity.this, listItems2,
					R.layout.singleexpression, new String[] { "image" },
					new int[] { R.id.image });

			gView3.setAdapter(simpleAdapter2);
			// 為gridview中每一個item 添加點擊時間
			gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView adapterView, View view,int position, long id) {
					
					//中間添加圖片
					Bitmap bitmap = BitmapFactory.decodeResource(
							 getResources(), expressionImages2[position
									 % expressionImages2.length]);
					ImageSpan imageSpan = new ImageSpan(NetworkChatActivity.this, bitmap);
					SpannableString spannableString = new SpannableString(
							expressionImageNames2[position]);
					spannableString.setSpan(imageSpan, 0,
							expressionImageNames2[position].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 编辑框设置数据
					mEditTextContent.append(spannableString);
					System.out.println("edit\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd = "+spannableString);
				
					
				}
			});
			
			}
		}
	}

}
