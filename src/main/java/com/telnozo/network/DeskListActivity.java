/*
 * Shows the desks of one game room as a list with two desks per row and keeps that list in step
 * with the server. Opening the activity asks NetworkEngine for the desk list. The reply reaches
 * the handler, which stores the array and rebuilds the per-seat arrays and the row maps that feed
 * DeskListViewAdapter. Later sit-down and desk-update messages replace single desks in place. The
 * handler also answers friend, blacklist, private-chat and room-chat messages, and a background
 * task blinks the chat button while room chat is unread; a shared flag stops it.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.common.ImageButtonTouchListener;
import com.telnozo.jni.common.GameDeskInfo;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkPartnerIMMessage;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.util.UserProfileHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class DeskListActivity extends TelnozoNetActivity {
	/**
	 * Desks of the room as last received from the server. It stays null until the first desk-list
	 * message arrives, so the sit-down and update cases skip their work before then. Index is desk
	 * ID minus one.
	 */
	private GameDeskInfo[] deskList;

	/**
	 * Room whose desks are listed, read from the launching intent with 0 as the default. It is
	 * passed on to the game, player list and chat screens and to exitGameRoom.
	 */
	private int roomId;

	/**
	 * Seat arrays for player 1 hold one entry per row. Player 1 is the white seat of the
	 * even-indexed desk in that row.
	 */
	private int[] player1ImageIDs;
	private int[] player1Stars;
	private String[] player1Names;
	private String[] player1Levels;

	/**
	 * Player 2 is the black seat of the even-indexed desk in each row.
	 */
	private int[] player2ImageIDs;
	private int[] player2Stars;
	private String[] player2Names;
	private String[] player2Levels;

	/**
	 * Per-desk values indexed like deskList: the board image and the current step count.
	 */
	private int[] deskImageIDs;
	private int[] deskSteps;

	/**
	 * Player 3 is the white seat of the odd-indexed desk in each row.
	 */
	private int[] player3ImageIDs;
	private int[] player3Stars;
	private String[] player3Names;
	private String[] player3Levels;

	/**
	 * Player 4 is the black seat of the odd-indexed desk in each row.
	 */
	private int[] player4ImageIDs;
	private int[] player4Stars;
	private String[] player4Names;
	private String[] player4Levels;

	private DeskListViewAdapter listViewAdapter;
	private List<Map<String, Object>> listItems;
	private ListView listView;
	
	private ImageButton chatbtn;
	/**
	 * Stop signal for ChatAnimationTask. Setting it to true ends the blink loop, and onPostExecute
	 * resets it to false.
	 */
	private boolean isComingMessageChecked;
	/**
	 * True while a ChatAnimationTask is running, so a second room-chat message does not start
	 * another blinking task.
	 */
	private boolean isAnimationPlaying;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desk_list);

		initToolbar();

		activityHelper.showAD();

		listView = (ListView) findViewById(R.id.tablelist);

		Intent intent = getIntent();
		roomId = intent.getIntExtra("STR_DESK_LIST", 0);
		
		refreshData();
		
		// 有未读的房间聊天消息时播放聊天动画
		if(NetworkEngine.instance().getUnReadMessages_roomchat().size()>0){
			startPlayChatAnimation();
		}
	}
	
	/**
	 * Shows the progress dialog and requests the desks. The dialog is closed only when the
	 * MSG_DESK_LIST case of the handler receives the reply.
	 */
	protected void refreshData() {		
		showProgressDialog();		
		NetworkEngine.instance().listGameDesk();	
	}
	
	@Override
	protected void refresh() {
		if (isActive()) {
			int existingRoomId = NetworkEngine.instance().getCurRoomID();
			if (existingRoomId >= 0) {
				NetworkEngine.instance().enterGameRoom(existingRoomId);
			}
			refreshData();
		}
	}
	
	@Override
	protected void initActivityData() {
		initDeskList();
		listItems = getListItems();
		
		if (listViewAdapter == null) {
			listViewAdapter = new DeskListViewAdapter(this, listItems,
					deskList, null, 0);
			listView.setAdapter(listViewAdapter);
		}
		else {
			listViewAdapter.update(listItems, deskList, 0);
		}
		
		checkExistingGame();
	}
	
	/**
	 * The stored desk ID is reset to 0 before the game screen starts, so later desk-list replies
	 * do not open that screen a second time. Only IDs above 0 count as a game to resume.
	 */
	private void checkExistingGame() {
		int deskId = NetworkEngine.instance().getExistingDeskId();
		if (deskId > 0) {
			NetworkEngine.instance().setExistingDeskId(0);
			
			startNetworkFireActivity(deskId);
		}
	}
	
	protected void startNetworkFireActivity(int deskId) {
		Intent intent = new Intent(this, NetworkFireActivity.class);
		intent.putExtra("STR_ROOM_ID", roomId);
		intent.putExtra("STR_DESK_ID", deskId);
		startActivity(intent);
	}
	
	private void initToolbar() {
		ImageButton backbtn = (ImageButton) findViewById(R.id.desk_list_back_btn);
		backbtn.setOnTouchListener(new ImageButtonTouchListener());
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button autobtn = (Button) findViewById(R.id.desk_list_auto_select_btn);
		autobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Auto-select is requested only when the engine allows play in this room.
				// Otherwise an alert explains that the player cannot sit.
				if(NetworkEngine.instance().CanPlayInRoom(roomId)){
					Toast toast = Toast.makeText(DeskListActivity.this,getApplicationContext().getString(R.string.auto_select_notice), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					NetworkEngine.instance().autoSelect();
				}else{
					showAlert(getApplicationContext().getString(R.string.show_cannot_sit));
				}
			}
		});
		
		Button listbtn = (Button) findViewById(R.id.desk_list_player_list_btn);
		listbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 统计玩家列表按钮的点击
				MobclickAgent.onEvent(DeskListActivity.this, "click_PlayerList");
				
				Intent intent = new Intent(DeskListActivity.this,
						PlayerListActivity.class);

				Bundle bundle = new Bundle();
				bundle.putInt("STR_PLAYER_LIST", roomId);
				
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// The chat button is kept in a field because ChatAnimationTask swaps its image.
		chatbtn = (ImageButton) findViewById(R.id.desk_list_chat_btn);
		if(NetworkEngine.instance().isChatFunctionDisabled()){
			chatbtn.setEnabled(false);
		}
		chatbtn.setOnTouchListener(new ImageButtonTouchListener());
		chatbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sets the stop flag, so any blinking ends once the user opens the room chat.
				stopPlayChatAnimation();
				
				GameInfo info = new GameInfo();
				info.setnGameRoomID(roomId);
				
				Intent intent = new Intent(DeskListActivity.this,
						NetworkChatActivity.class);
				
				intent.putExtra("STR_GAME_INFO", info);
				
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		HashSet<Integer> lst = new HashSet<Integer>();
		lst.add(MessageType.MSG_USER_PROFILE);
		lst.add(MessageType.MSG_SIT_DOWN);
		lst.add(MessageType.MSG_DESK_INFO_UPDATE);
		lst.add(MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO);
		lst.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
		lst.add(MessageType.MSG_DESK_LIST);
		// 黑名单操作的反馈
		lst.add(MessageType.MSG_ADD_BLACK_LIST_RET);
		lst.add(MessageType.MSG_DEL_BLACK_LIST_RET);
		lst.add(MessageType.MSG_ASK_START_IM);
		lst.add(MessageType.MSG_ACCEPT_START_IM);
		lst.add(MessageType.MSG_ASK_START_IM_RET);
		lst.add(MessageType.MSG_IM_MESSAGE_INFO_ROOM);
		lst.add(MessageType.MSG_SVR_PUSH_WEB_AD);
		
		return lst;
	}
	
	/**
	 * Each pass of the loop uses two desks for one row. Desks 0 and 1 fill row 0, and desks 2 and
	 * 3 fill row 1, so index = i / 2 gives the row. The seat arrays get len / 2 entries, and the
	 * desk image and step arrays get len entries.
	 */
	private void initDeskList() {
		int len = deskList.length;
		int count = len / 2;

		player1ImageIDs = new int[count];
		player1Stars = new int[count];
		player1Names = new String[count];
		player1Levels = new String[count];

		player2ImageIDs = new int[count];
		player2Stars = new int[count];
		player2Names = new String[count];
		player2Levels = new String[count];

		deskImageIDs = new int[len];
		deskSteps = new int[len];

		player3ImageIDs = new int[count];
		player3Stars = new int[count];
		player3Names = new String[count];
		player3Levels = new String[count];

		player4ImageIDs = new int[count];
		player4Stars = new int[count];
		player4Names = new String[count];
		player4Levels = new String[count];

		int i = 0;
		while (i < len) {
			int index = i / 2;
			initSeatInfo(i, index, player1Stars, player1ImageIDs, player1Names, player1Levels, false);
			initSeatInfo(i, index, player2Stars, player2ImageIDs, player2Names, player2Levels, true);
			initDeskImageId(i);
			deskSteps[i] = deskList[i].getnCurrentStep();
			i++;
			
			initSeatInfo(i, index, player3Stars, player3ImageIDs, player3Names, player3Levels, false);
			initSeatInfo(i, index, player4Stars, player4ImageIDs, player4Names, player4Levels, true);
			initDeskImageId(i);
			deskSteps[i] = deskList[i].getnCurrentStep();
			i++;
		}

	}
	
	/**
	 * The in-game board image is shown only when both the white and the black seat hold a user ID
	 * above 0. A desk with one or no players gets the not-started image.
	 */
	private void initDeskImageId(int i) {
		if (deskList[i].getnWhiteUserID() > 0
				&& deskList[i].getnBlackUserID() > 0) {
			deskImageIDs[i] = R.drawable.qipan_ingame;
		} else {
			deskImageIDs[i] = R.drawable.qipan_notstart;
		}
	}
	
	/**
	 * Reads the white seat of desk i first and overwrites it with the black seat when blackSeat is
	 * true. It then writes into slot seat of the given arrays. The image code is 1 for female and
	 * 0 for male, while an empty seat (user ID 0 or below) gets -1, empty name and level strings,
	 * and 0 stars.
	 */
	private void initSeatInfo(int i, int seat, int[] stars, int[] imageIDs, String[] names, String[] levels, boolean blackSeat) {
		
		int star;
		int userId;
		boolean female;
		String nick;
		String level;
		
		star = deskList[i].getWhiteUserStar();
		userId = deskList[i].getnWhiteUserID();
		female = deskList[i].getnWhiteFemale();
		nick = deskList[i].getStrWhiteNick();
		level = UserProfileHelper.calculateLevel(getApplicationContext(), deskList[i].getnWhiteUserScore());

		if (blackSeat) {
			star = deskList[i].getBlackUserStar();
			userId = deskList[i].getnBlackUserID();
			female = deskList[i].getnBlackFemale();
			nick = deskList[i].getStrBlackNick();
			level = UserProfileHelper.calculateLevel(getApplicationContext(), deskList[i].getnBlackUserScore());
		}
		
		if (userId > 0) {
			if (female)
				imageIDs[seat] = 1;
			else
				imageIDs[seat] = 0;

			names[seat] = nick;
			levels[seat] = level;
			stars[seat] = star;
		} else {
			imageIDs[seat] = -1;
			names[seat] = "";
			levels[seat] = "";
			stars[seat] = 0;
		}
		
	}

	/**
	 * Builds one map per row. The index i is the row and k = 2 * i is the first desk of that row,
	 * so row 1 uses desks 2 and 3 as table1 and table2. The key names must match what
	 * DeskListViewAdapter reads.
	 */
	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		int i = 0;
		int k = 0;
		while (i < player1ImageIDs.length) {
			Map<String, Object> tempItem = new HashMap<String, Object>();
			tempItem.put("player1_image", player1ImageIDs[i]);
			tempItem.put("player1_name", player1Names[i]);
			tempItem.put("player1_level", player1Levels[i]);
			tempItem.put("player1_star", player1Stars[i]);

			tempItem.put("player2_image", player2ImageIDs[i]);
			tempItem.put("player2_name", player2Names[i]);
			tempItem.put("player2_level", player2Levels[i]);
			tempItem.put("player2_star", player2Stars[i]);
			tempItem.put("table1_image", deskImageIDs[k]);
			tempItem.put("table1_step", deskSteps[k]);

			tempItem.put("player3_image", player3ImageIDs[i]);
			tempItem.put("player3_name", player3Names[i]);
			tempItem.put("player3_level", player3Levels[i]);
			tempItem.put("player3_star", player3Stars[i]);

			tempItem.put("player4_image", player4ImageIDs[i]);
			tempItem.put("player4_name", player4Names[i]);
			tempItem.put("player4_level", player4Levels[i]);
			tempItem.put("player4_star", player4Stars[i]);
			tempItem.put("table2_image", deskImageIDs[k + 1]);
			tempItem.put("table2_step", deskSteps[k + 1]);

			listItems.add(tempItem);

			i++;
			k += 2;
		}

		return listItems;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			NetworkEngine.instance().exitGameRoom(roomId);
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void networkconnected() {
	}

	@Override
	protected void networkdisconn() {
	}

	@Override
	protected void initHandler() {
		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				// Most cases return at once when the activity is not active. The desk list, desk
				// updates and the web-ad push are still handled, and desk updates pass the active
				// state on to the adapter.
				switch (msg.what) {
				case MessageType.MSG_USER_PROFILE:
					if (!isActive()) return;
					
					UserInfo ui = (UserInfo) msg.obj;
					activityHelper.showUserDetails(ui, null);
					break;
					
				case MessageType.MSG_SIT_DOWN: {
					if (deskList == null) break;
					
					GameDeskInfo deskInfo = (GameDeskInfo) msg.obj;
					int deskId = deskInfo.getnGameDeskID();
					if (deskId > 0) {
						// Desk IDs start at 1, so desk 3 replaces deskList[2]. The adapter then
						// refreshes the row that holds it.
						deskList[deskId - 1] = deskInfo;
						listViewAdapter.update(deskInfo, isActive());
					}
					break;
				}
				case MessageType.MSG_DESK_INFO_UPDATE: {
					if (deskList == null) break;
					
					GameDeskInfo deskInfo = (GameDeskInfo) msg.obj;
					int deskId = deskInfo.getnGameDeskID();
					if (deskId > 0) {
						deskList[deskId - 1] = deskInfo;
						listViewAdapter.update(deskInfo, isActive());
					}
					break;
				}
					
				case MessageType.MSG_ASK_ADD_FRIEND_INFO:
					if (!isActive()) return;
					
					NetworkPartnerAddFriendInfo pafi = (NetworkPartnerAddFriendInfo) msg.obj;
					activityHelper.processAskAddFriendInfo(pafi);
					break;
					
				case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO:
					if (!isActive()) return;
					
					NetworkPartnerAddFriendInfo npafi = (NetworkPartnerAddFriendInfo) msg.obj;
					String iname = npafi.getStrInvitedName();
					if(npafi.isbAcceptd())
					{
						iname = iname + getApplicationContext().getString(R.string.activity_009);
					}
					else
					{
						iname = iname + getApplicationContext().getString(R.string.activity_010);
					}
					AlertDialog.Builder bd = new AlertDialog.Builder(
							DeskListActivity.this);
					bd.setMessage(iname);
					bd.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					bd.show();
					break;

				case MessageType.MSG_DESK_LIST:
					// Replaces the whole desk array, rebuilds the rows, may jump into a game the
					// player is already in, and then closes the dialog opened by refreshData.
					deskList = (GameDeskInfo[]) msg.obj;
					initActivityData();
					cancelProgressDialog();
					break;
				case MessageType.MSG_ADD_BLACK_LIST_RET:
					if (!isActive()) return;					
					NetworkSimpleReplyInfo addBlackUserInfo = (NetworkSimpleReplyInfo) msg.obj;
					activityHelper.processAddBlacklistRetInfo(addBlackUserInfo);	
					break;
				case MessageType.MSG_DEL_BLACK_LIST_RET:
					if (!isActive()) return;
					NetworkSimpleReplyInfo delBlackUserInfo = (NetworkSimpleReplyInfo) msg.obj;
					activityHelper.processDelBlacklistRetInfo(delBlackUserInfo);
					break;
				case MessageType.MSG_ASK_START_IM:
					if (!isActive()) return;
					NetworkPartnerAddFriendInfo naski = (NetworkPartnerAddFriendInfo)msg.obj;
					activityHelper.processAskStartIM(naski);
					break;		
				case MessageType.MSG_ASK_START_IM_RET:{
					if(!isActive()) return;
					NetworkSimpleReplyInfo nsri = (NetworkSimpleReplyInfo)msg.obj;
					if(isActive()){
						// Only failed replies are passed on. A successful request shows nothing
						// here and waits for MSG_ACCEPT_START_IM.
						if(!nsri.isSuccess())
							activityHelper.processAskStartIMRet(nsri);										
					}					
				}
				break;
				case MessageType.MSG_ACCEPT_START_IM:{
					if(!isActive()) return;
					NetworkPartnerAddFriendInfo imReply = (NetworkPartnerAddFriendInfo)msg.obj;
					// On acceptance, chat opens with the invitee placed as the black user of a new
					// GameInfo. The break inside this branch skips the refusal dialog below.
					if(imReply.isbAcceptd()){
						GameInfo info = new GameInfo();
						info.setnBlackUserID(imReply.getnInvitedUserID());
						info.setStrBlackNick(imReply.getStrInvitedName());
						
						Intent intent = new Intent(DeskListActivity.this,
								NetworkChatActivity.class);
						intent.putExtra("STR_GAME_INFO", info);
						startActivity(intent);
						break;
					}
					String refuseMsg = imReply.getStrInvitedName() + getApplicationContext().getString(R.string.activity_not_accept_start_im);
					AlertDialog.Builder refuseBuilder = new AlertDialog.Builder(
							DeskListActivity.this);
					refuseBuilder.setMessage(refuseMsg);
					refuseBuilder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					refuseBuilder.show();
				}
				break;
				case MessageType.MSG_SVR_PUSH_WEB_AD: {
					String url = (String) msg.obj;

					Intent intent = new Intent(DeskListActivity.this, TelnozoWebActivity.class);
					intent.putExtra("type", 254);
					intent.putExtra("url", url);
					startActivity(intent);
					break;
				}
				case MessageType.MSG_IM_MESSAGE_INFO_ROOM:{
					if(!isActive()) return;
					NetworkPartnerIMMessage singleIMMessage = (NetworkPartnerIMMessage)msg.obj;
					if(isActive()){
						// 只处理本房间的聊天消息
						if(singleIMMessage.getnSessionID() == roomId)
							startPlayChatAnimation();
					}
				}
				break;
				
				default:
					break;
				}

			}

		};
	}
	
	public boolean isComingMessageChecked() {
		return isComingMessageChecked;
	}

	public void setComingMessageChecked(boolean isComingMessageChecked) {
		this.isComingMessageChecked = isComingMessageChecked;
	}

	private void startPlayChatAnimation(){		
		
		// The guard allows one task at a time. The flag it checks is cleared only in
		// onPostExecute, after the loop has ended.
		if(!isAnimationPlaying()) {
			setAnimationPlaying(true);
			
			ChatAnimationTask task = new ChatAnimationTask();
			// From API 11, execute() runs tasks one after another on a shared executor. The
			// shared thread pool keeps this endless loop from holding up other tasks.
			// The argument 0 is not read.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
			else
				task.execute();
		}
	}
	
	private void stopPlayChatAnimation(){
		// Only sets the stop flag while a task runs. The task itself restores the button image and
		// clears both flags when its loop exits.
		if(isAnimationPlaying())
			setComingMessageChecked(true);
	}
	
	@Override
	protected void onDestroy(){
		// Stops the blink loop so the background task does not run on after the activity is gone.
		stopPlayChatAnimation();
		super.onDestroy();
	}
	
	public boolean isAnimationPlaying() {
		return isAnimationPlaying;
	}

	public void setAnimationPlaying(boolean isAnimationPlaying) {
		this.isAnimationPlaying = isAnimationPlaying;
	}

	/**
	 * Blinks the chat button by publishing a counter every 500 ms from a background thread. The
	 * image changes happen in onProgressUpdate on the UI thread.
	 */
	class ChatAnimationTask extends AsyncTask<Integer, Integer, Short>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected Short doInBackground(Integer...params){
			short ret = 0;
			int i = 0;
			// Blinks every 500 ms until the chat button is pressed or the activity is
			// destroyed, either of which sets isComingMessageChecked.
			while(!isComingMessageChecked()){
				i++;
				publishProgress(i);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {					
					
				}
			}
			return ret;			
		}
		
		@Override
		protected void onProgressUpdate(Integer...progress){
			// Even counts show the chatting image and odd counts the plain one. Counts 1, 2, 3
			// give chat, chatting, chat, so the image flips every 500 ms.
			if(progress[0]%2 == 0)
				chatbtn.setImageResource(R.drawable.chatting);
			else
				chatbtn.setImageResource(R.drawable.chat);
		}
		
		@Override
		protected void onPostExecute(Short ret){
			// Restores the plain icon and clears both flags, so the next unread room message can
			// start a new task.
			chatbtn.setImageResource(R.drawable.chat);
			setComingMessageChecked(false);
			setAnimationPlaying(false);
		}
	}
}
