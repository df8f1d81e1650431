/*
 * Shows the players of one game room and lets the user filter them, open a player's profile, or
 * jump to chat. A refresh shows a progress dialog and sends a list request to `NetworkEngine`; the
 * reply comes back to the handler as `MSG_PLAYER_LIST`. The handler filters that reply with
 * `FilterPlayers`, which sets `playerList`. `initActivityData` then builds four parallel arrays
 * and one map per row and feeds them to the list adapter, and the handler then closes the dialog.
 * Other network replies handled in the handler open dialogs or other activities, and room chat
 * messages start a background task that blinks the chat button until a flag asks it to stop.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.common.ImageButtonTouchListener;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkPartnerIMMessage;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.util.UserProfileHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every handler case and refresh path checks `isActive()` first, so replies that arrive while the
 * activity is not active are dropped.
 */
public class PlayerListActivity extends TelnozoNetActivity {

	/**
	 * The filtered players shown in the list; index i here matches row i of the adapter and index
	 * i of each parallel array below. It stays null until the first `MSG_PLAYER_LIST` reply has
	 * been filtered.
	 */
	private GamePlayerInfo [] playerList;
	
	/**
	 * Avatar choice per row: 1 for a female player and 0 otherwise, as set in `initPlayerList`; it
	 * has the same length as `playerList`.
	 */
	private int[] playerImageIDs;
	private int[] playerStars;
	private String[] playerInfos;
	private boolean[] playerInGames;
	/**
	 * Room id taken from the intent extra, 0 when the extra is absent. It is given to the chat
	 * screen and compared with the session id of incoming room chat messages.
	 */
	private int roomId;
	
	private ListView listView;
	private PlayerListViewAdapter listViewAdapter;
	private List<Map<String, Object>> listItems;
	private ImageButton chatbtn;
	
	/**
	 * True from the moment a `ChatAnimationTask` is started until its `onPostExecute`, so only one
	 * blinking task runs at a time.
	 */
	private boolean isAnimationPlaying;
	/**
	 * Volatile because the UI thread writes it while the animation's background thread polls it in
	 * its loop.
	 */
	private volatile boolean isComingMessageChecked;
	
	/**
	 * Filter mode applied when a list reply arrives: 0 all, 1 at a desk (desk id > 0), 2 not at a
	 * desk (desk id == 0), 3 not at a desk and within 200 points of the logged-in user's score. It
	 * persists across refreshes until a menu button changes it.
	 */
	private int filtertype = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 显示全部用户
		filtertype = 0;
		
		this.setContentView(R.layout.player_list);

		listView = (ListView) this.findViewById(R.id.playerlist);
		
		roomId = getIntent().getIntExtra("STR_PLAYER_LIST", 0);
		
		initToolbar();
		
		activityHelper.showAD();
		
		// 刷新数据
		refreshData();
		
		// 检查有无未读的聊天消息
		if(NetworkEngine.instance().getUnReadMessages_roomchat().size() > 0)
		{
			// This covers unread room messages queued before the screen opened; later ones start
			// the animation through the `MSG_IM_MESSAGE_INFO_ROOM` case of the handler.
			this.startPlayChatAnimation();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// 停止聊天动画
		this.stopPlayChatAnimation();
		super.onDestroy();
	}
	
	@Override
	protected void refresh() {
		// 返回代表成功同步网络消息
		if(this.isActive())
		{
			// 进入房间
			int roomId = NetworkEngine.instance().getCurRoomID(); 
			// A negative current room id means there is no room to re-enter, so only the list is
			// requested. This local variable hides the field, so the field's value from the intent
			// is left unchanged.
			if(roomId >= 0)
			{
				NetworkEngine.instance().enterGameRoom(roomId);
			}
			
			refreshData();
		}
	}



	/**
	 * Only sends the request; the list itself is rebuilt later, when the handler receives the
	 * `MSG_PLAYER_LIST` reply, which also closes this progress dialog.
	 */
	protected void refreshData() {
		// 显示等待对话框
		this.showProgressDialog();
		
		// 发送获得用户列表请求
		NetworkEngine.instance().listRoomPlayer();
	}
	
	/**
	 * Requires `playerList` to be set already, which the handler does through `FilterPlayers`
	 * before calling this. The adapter and click listener are created on the first call only;
	 * later calls refresh the same adapter in place.
	 */
	@Override
	protected void initActivityData()
	{
		// 初始化用户列表
		this.initPlayerList();
		
		listItems = this.getListItems();
		if(listViewAdapter == null)
		{
			listViewAdapter = new PlayerListViewAdapter(this, listItems, playerList, 0);
			listView.setAdapter(listViewAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					// The listener reads the field at click time, so it always indexes the array
					// most recently passed to the adapter. Clicking row 2, for example, asks the
					// server for the profile of `playerList[2]`, and the reply is shown in the
					// `MSG_USER_PROFILE` case.
					GamePlayerInfo playerInfo = playerList[position];
					
					// 发送获得用户信息请求
					NetworkEngine.instance().getUserProfile(playerInfo.getnUserID());
					
				}
			});
		}
		else
		{
			listViewAdapter.update(listItems, playerList, 0);
		}

	}

	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		// Each entry here has a matching case in the handler's switch, and each case there has an
		// entry here: twelve types in all.
		HashSet<Integer> itemDisplayMessageTypes = new HashSet<Integer>();
		
		// 聊天(邀请)请求的答复
		itemDisplayMessageTypes.add(MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO);
		// 交友邀请回复
		itemDisplayMessageTypes.add(MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO);
		// 交友邀请
		itemDisplayMessageTypes.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
		// 用户列表
		itemDisplayMessageTypes.add(MessageType.MSG_PLAYER_LIST);
		// 获取用户基本信息的回复
		itemDisplayMessageTypes.add(MessageType.MSG_USER_PROFILE);
		
		// 添加/移除黑名单的回复
		itemDisplayMessageTypes.add(MessageType.MSG_ADD_BLACK_LIST_RET);
		itemDisplayMessageTypes.add(MessageType.MSG_DEL_BLACK_LIST_RET);
		
		// 发起IM对话邀请
		itemDisplayMessageTypes.add(MessageType.MSG_ASK_START_IM);
		
		// 对方对IM对话邀请的答复
		itemDisplayMessageTypes.add(MessageType.MSG_ACCEPT_START_IM);
		
		// 发起IM对话邀请的回复
		itemDisplayMessageTypes.add(MessageType.MSG_ASK_START_IM_RET);
		
		// 房间聊天通知
		itemDisplayMessageTypes.add(MessageType.MSG_IM_MESSAGE_INFO_ROOM);
		
		// 显示广告
		itemDisplayMessageTypes.add(MessageType.MSG_SVR_PUSH_WEB_AD);
		
		return itemDisplayMessageTypes;
	}
	
	/**
	 * Turns the parallel arrays into one map per row. The loop length comes from `playerImageIDs`,
	 * so `initPlayerList` must have run first; three players, for example, give three maps.
	 */
	private List<Map<String, Object>> getListItems()
	{
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < playerImageIDs.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("player_star", playerStars[i]);
			map.put("player_image", playerImageIDs[i]);
			map.put("player_info", playerInfos[i]);
			map.put("player_in_game", playerInGames[i]);
			listItems.add(map);
		}
		return listItems;
	}
	
	private void initToolbar()
	{
		// 返回按钮
		ImageButton backBtn = (ImageButton) findViewById(R.id.player_list_back_btn);
		backBtn.setOnTouchListener(new ImageButtonTouchListener());
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayerListActivity.this.finish();
			}
		});
		
		// 登录信息（昵称）
		TextView txtLoginMessage = (TextView) findViewById(R.id.player_list_login_state_txt);
		// The header shows a fixed label followed by the stored nickname in parentheses.
		txtLoginMessage.setText(getApplicationContext().getString(R.string.activity_011) 
									+ "(" + UserProfileHelper.getNickName(this.getBaseContext())+")");
		// 选项按钮
		ImageButton moreBtn = (ImageButton) findViewById(R.id.btn_more);
		moreBtn.setOnTouchListener(new ImageButtonTouchListener());
		moreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayerListActivity.this.playersMoreFunction();
			}
		});
		
		// 聊天按钮
		chatbtn = (ImageButton) findViewById(R.id.player_list_chat_btn);
		// The button is disabled, but the listeners below are still attached; Android does not
		// deliver clicks to a disabled view.
		if (NetworkEngine.instance().isChatFunctionDisabled()) {
			chatbtn.setEnabled(false);
		}
		chatbtn.setOnTouchListener(new ImageButtonTouchListener());
		chatbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 停止聊天动画
				PlayerListActivity.this.stopPlayChatAnimation();
				
				// 跳转到聊天面板
				GameInfo gameInfo = new GameInfo();
				// Only the room id is set, so the chat screen opens for this room. The accepted-IM
				// case in the handler fills the partner fields of `GameInfo` instead.
				gameInfo.setnGameRoomID(roomId);
				Intent intent = new Intent(PlayerListActivity.this, NetworkChatActivity.class);
				intent.putExtra("STR_GAME_INFO", gameInfo);
				PlayerListActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * Rebuilds all four parallel arrays from `playerList`, one index per player. A row's text is
	 * nickname, a space, the level derived from the score, an optional desk part in parentheses,
	 * then ",<score label>:score" and ",<game count label>:count". For example, a player at desk 5
	 * with 1200 points and 30 games gets the desk part with 5 between its two labels, then ":1200"
	 * and ":30".
	 */
	private void initPlayerList()
	{
		int playerListLength = playerList.length;
		playerImageIDs = new int[playerListLength];
		playerStars = new int[playerListLength];
		playerInfos = new String[playerListLength];
		playerInGames = new boolean[playerListLength];
		for(int i=0; i<playerListLength; i++)
		{
			// 显示用户星级
			playerStars[i] = playerList[i].getnUserStar();
			
			// 显示用户头像
			if(playerList[i].getnFemale())
			{
				playerImageIDs[i] = 1; // 女用户
			}
			else
			{
				playerImageIDs[i] = 0; // 男用户
			}
			
			// 显示用户昵称、级别、分数、对局数
			StringBuffer playerInfoBuf = new StringBuffer();
			// 用户昵称
			playerInfoBuf.append(playerList[i].getStrUserNick());
			playerInfoBuf.append(" ");
			// 根据分数计算用户级别
			playerInfoBuf.append(UserProfileHelper.calculateLevel(this.getApplicationContext(), playerList[i].getnUserScore()));
			// 正在游戏中则显示桌号
			if(playerList[i].getnPlayingGameDeskID() > 0)
			{
				// 正在游戏中
				playerInGames[i] = true;
				playerInfoBuf.append("(");
				playerInfoBuf.append(this.getApplicationContext().getString(R.string.activity_043));
				playerInfoBuf.append(playerList[i].getnPlayingGameDeskID());
				playerInfoBuf.append(this.getApplicationContext().getString(R.string.activity_044));
				playerInfoBuf.append(")");
			}
			else
			{
				playerInGames[i] = false;
			}
			// 分数
			playerInfoBuf.append(",");
			playerInfoBuf.append(getApplicationContext().getString(R.string.activity_004));
			playerInfoBuf.append(":");
			playerInfoBuf.append(playerList[i].getnUserScore());
			// 对局数
			playerInfoBuf.append(",");
			playerInfoBuf.append(getApplicationContext().getString(R.string.activity_013));
			playerInfoBuf.append(":");
			playerInfoBuf.append(playerList[i].getnPlayCount());
			
			playerInfos[i] = playerInfoBuf.toString();
		}
	}
	
	public boolean isComingMessageChecked() {
		return isComingMessageChecked;
	}

	public void setComingMessageChecked(boolean isComingMessageChecked) {
		this.isComingMessageChecked = isComingMessageChecked;
	}
	
	/**
	 * The playing flag is set before the task starts, so a second call made during the animation
	 * returns without starting another task.
	 */
	private void startPlayChatAnimation()
	{
		if(!this.isAnimationPlaying())
		{
			this.setAnimationPlaying(true);
    		ChatAnimationTask task = new ChatAnimationTask();
    		// From Honeycomb on, a private one-thread pool keeps this endless loop from holding up
    		// other AsyncTasks on the shared executor. `shutdown` right after submitting lets the
    		// running task finish and the thread end afterwards. The argument 0 is not read by
    		// `doInBackground`.
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		{
    			// 生成一个最大线程为1的线程池
                ExecutorService exec = Executors.newFixedThreadPool(1);
                // 参数会直接传递给doInBackground
                // 使用executeOnExecutor将任务放到1线程池中进行
                task.executeOnExecutor(exec, 0);
                exec.shutdown();
    		}
    		else
    		{
    			task.execute();
    		}
		}
	}
	
	private void stopPlayChatAnimation()
	{
		// This only sets the flag, and only while a task runs; the running task sees it on its next
		// loop and then restores the normal image.
		if(this.isAnimationPlaying())
			this.setComingMessageChecked(true);
	}
	
	/**
	 * 聊天信息的动画显示
	 */
	class ChatAnimationTask extends AsyncTask<Integer, Integer, Short>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Short doInBackground(Integer... params) {
			// The counter rises by one every 500 ms and is sent to `onProgressUpdate`, whose
			// parity picks the image. An interrupt is ignored and the loop keeps going until the
			// checked flag becomes true.
			int i = 0;
			while(!PlayerListActivity.this.isComingMessageChecked())
			{
				publishProgress(++i);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			// The return value is not used by `onPostExecute`.
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
			// Odd counts show the normal image and even counts the chatting image: 1 shows chat, 2
			// shows chatting, 3 shows chat, and so on.
			if(values[0] % 2 == 0)
			{
				chatbtn.setImageResource(R.drawable.chatting);
			}
			else
			{
				chatbtn.setImageResource(R.drawable.chat);
			}
		}

		@Override
		protected void onPostExecute(Short result) {
			
			// Runs on the UI thread once the loop has seen the flag. It puts back the normal image
			// and resets the checked flag, because a flag left true would end the next task's loop
			// at once. Only then is the playing flag cleared.
			chatbtn.setImageResource(R.drawable.chat);
			
			PlayerListActivity.this.setComingMessageChecked(false);
			
			PlayerListActivity.this.setAnimationPlaying(false);
		}

	}

	public boolean isAnimationPlaying() {
		return isAnimationPlaying;
	}

	public void setAnimationPlaying(boolean isAnimationPlaying) {
		this.isAnimationPlaying = isAnimationPlaying;
	}
	
	/**
	 * Modes 1 to 3 make two passes: the first counts the matching players, and the second copies
	 * them into an array of exactly that size in their original order. Mode 0 keeps the received
	 * array itself, and any other value leaves `playerList` unchanged.
	 */
	protected void FilterPlayers(GamePlayerInfo [] PlayerInfo)
	{
		if(filtertype==0){
			playerList = PlayerInfo;
	    }else if(filtertype==1){
	    	//过滤在玩家的
	    	int len = 0;
	    	for (int i = 0; i < PlayerInfo.length; i++) {
		    	if(PlayerInfo[i].getnPlayingGameDeskID()>0)
		    		len++;
	    	}
	    	playerList = new GamePlayerInfo[len];
	    	len =0;
	    	for (int i = 0; i < PlayerInfo.length; i++) {
		    	if(PlayerInfo[i].getnPlayingGameDeskID()>0)
		    		playerList[len++] = PlayerInfo[i];
	    	}
			
	    }else if(filtertype==2){
	    	//过滤等待的
	    	int len = 0;
	    	for (int i = 0; i < PlayerInfo.length; i++) {
		    	if(PlayerInfo[i].getnPlayingGameDeskID()==0)
		    		len++;
	    	}
	    	playerList = new GamePlayerInfo[len];
	    	len =0;
	    	for (int i = 0; i < PlayerInfo.length; i++) {
		    	if(PlayerInfo[i].getnPlayingGameDeskID()==0)
		    		playerList[len++] = PlayerInfo[i];
	    	}
	    	
	    }else if(filtertype==3){
	    	//过滤分差200的
	    	int len = 0;
	    	for (int i = 0; i < PlayerInfo.length; i++) {
		    	if(PlayerInfo[i].getnPlayingGameDeskID()==0){
		    		// The bound is inclusive. With an own score of 1500, for example, a player
		    		// with 1700 has a difference of 200 and is kept, while one with 1701 is
		    		// dropped. The own score is read again for every player in both passes.
		    		if(Math.abs(PlayerInfo[i].getnUserScore()-NetworkEngine.instance().getCurLoginUserInfo().getnUserScore())<=200) 
		    		    len++;
		    	}
	    	}
	    	playerList = new GamePlayerInfo[len];
	    	len =0;
	    	for (int i = 0; i < PlayerInfo.length; i++) {
	    		if(PlayerInfo[i].getnPlayingGameDeskID()==0){
		    		if(Math.abs(PlayerInfo[i].getnUserScore()-NetworkEngine.instance().getCurLoginUserInfo().getnUserScore())<=200) 
		    		    playerList[len++] = PlayerInfo[i];
	    		}
	    	}
	    }
	}

	/**
	 * 更多的交互功能
	 * 1.全部用户
	 * 2.对战中用户
	 * 3.等待中用户
	 * 4.分差200以内
	 * 5.好友列表
	 * 6.黑名单管理
	 */
	protected void playersMoreFunction() {
		// Each filter button does nothing while the user is logged out and leaves the dialog open.
		// Otherwise it closes the dialog, stores the mode and requests a fresh list, and the new
		// mode takes effect when that reply arrives.
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Android requires window features to be requested before `setContentView`, so this call
		// must stay above the next line.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.players_more_dialog);
		// Touches outside the dialog do not close it, so it closes through the cancel or action
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		
		// 全部用户
		Button btnAllFun = (Button) dialog.findViewById(R.id.more_function_all);
		btnAllFun.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkEngine.instance().isUserLogin())
				{
					return;
				}
				dialog.dismiss();
				// 全部用户
				filtertype = 0;
				
				refreshData();
			}
		});

		// 对战中用户
		Button btnPlayingFun = (Button) dialog.findViewById(R.id.more_function_playing);
		btnPlayingFun.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkEngine.instance().isUserLogin())
				{
					return;
				}
				dialog.dismiss();
				// 对战中用户
				filtertype = 1;
				
				refreshData();
			}
		});

		// 等待中用户
		Button btnWaitFun = (Button) dialog.findViewById(R.id.more_function_wait);
		btnWaitFun.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkEngine.instance().isUserLogin())
				{
					return;
				}
				dialog.dismiss();
				// 等待中用户
				filtertype = 2;
				
				refreshData();
			}
		});

		// 分差200以内
		Button btnWait200Fun = (Button) dialog.findViewById(R.id.more_function_wait_200);
		btnWait200Fun.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkEngine.instance().isUserLogin())
				{
					return;
				}
				dialog.dismiss();
				// 分差200以内
				filtertype = 3;
				
				refreshData();
			}
		});

		// 好友列表
		Button btnFriendFun = (Button) dialog.findViewById(R.id.more_function_friend);
		btnFriendFun.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkEngine.instance().isUserLogin())
				{
					return;
				}
				// The filter mode is reset to 0 without sending a new list request, so the rows on
				// screen keep the old filter until the next refresh.
				dialog.dismiss();
				// 重置过滤类型
				filtertype = 0;
				
				// 友盟
				MobclickAgent.onEvent(PlayerListActivity.this, "click_FriendList");
				
				// 跳转到好友列表
		        Intent intent =new Intent(PlayerListActivity.this, FriendListActivity.class);
		        PlayerListActivity.this.startActivity(intent);
			}
		});
	
		// 黑名单管理
		Button btnBlackFun = (Button) dialog.findViewById(R.id.more_function_black);
		btnBlackFun.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkEngine.instance().isUserLogin())
				{
					return;
				}
				dialog.dismiss();
				// 重置过滤类型
				filtertype = 0;
				
				// 友盟
				MobclickAgent.onEvent(PlayerListActivity.this, "click_FriendList");
				
				// 跳转到黑名单管理
		        Intent intent =new Intent(PlayerListActivity.this, BlackListActivity.class);
		        PlayerListActivity.this.startActivity(intent);
			}
		});
		
		// 取消
		Button btnCancel = (Button) dialog.findViewById(R.id.more_function_cancel);
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	@Override
	protected void networkconnected() {
	}

	@Override
	protected void networkdisconn() {
	}

	@Override
	protected void initHandler()
	{
		// `msg.obj` is cast to a different type in each case, so every message of a given type
		// must carry the object type that case expects. The `isActive` check at the top makes the
		// repeated checks inside the cases redundant.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if(!PlayerListActivity.this.isActive())
				{
					return;
				}
				switch (msg.what) {
				
					// 聊天(邀请)请求的答复
					case MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO:
						if(PlayerListActivity.this.isActive())
						{
							NetworkPartnerInviteInfo partnerInviteInfo = (NetworkPartnerInviteInfo) msg.obj;
							boolean bAccept = partnerInviteInfo.isbAcceptd();
							
							
							// Only a refusal is reported; an accepted invite produces no dialog
							// here.
							if(!bAccept)
							{
								StringBuffer messageBuf = new StringBuffer();
								// 对方的用户名和昵称
								messageBuf.append(partnerInviteInfo.getStrInvitedName()!=null?partnerInviteInfo.getStrInvitedName():partnerInviteInfo.getnInvitedUserID());
								if(partnerInviteInfo.isnFemale())
								{
									messageBuf.append(getApplicationContext().getString(R.string.lady));
								}
								else
								{
									messageBuf.append(getApplicationContext().getString(R.string.gentleman));
								}
								messageBuf.append("(");
								messageBuf.append(UserProfileHelper.calculateLevel(getApplicationContext(), partnerInviteInfo.getnInvitedUserScore()));
								messageBuf.append(" ");
								messageBuf.append(getApplicationContext().getString(R.string.activity_004));
								messageBuf.append(" ");
								messageBuf.append(partnerInviteInfo.getnInvitedUserScore());
								messageBuf.append(")");
								messageBuf.append(getApplicationContext().getString(R.string.activity_014));
								
								AlertDialog.Builder builder = new AlertDialog.Builder(PlayerListActivity.this);
								builder.setTitle(getApplicationContext().getString(R.string.activity_015));
								builder.setMessage(messageBuf.toString());

								builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
									}
								});
								builder.show();
							}
						}
						break;
						
					// 交友邀请回复
					case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO:
						if(PlayerListActivity.this.isActive())
						{
							NetworkPartnerAddFriendInfo friendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
							String invitedName = friendInfo.getStrInvitedName();
							boolean isAccepted = friendInfo.isbAcceptd();
							
							String message;
							if(isAccepted)
							{
								// 对方同意了交友邀请
								message = invitedName + getApplicationContext().getString(R.string.activity_009);
							}
							else
							{
								// 对方不同意交友邀请
								message = invitedName + getApplicationContext().getString(R.string.activity_010);
							}
							
							AlertDialog.Builder builder = new AlertDialog.Builder(PlayerListActivity.this);
							builder.setMessage(message);
							builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									
								}
							});
							builder.show();
						}
						break;
						
					// 交友邀请
					case MessageType.MSG_ASK_ADD_FRIEND_INFO:
						if(PlayerListActivity.this.isActive())
						{
							NetworkPartnerAddFriendInfo friendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
							
							// 提示交友请求，是否接受
							activityHelper.processAskAddFriendInfo(friendInfo);
						}
						break;

					// 获取用户基本信息的回复
					case MessageType.MSG_USER_PROFILE:
						if(PlayerListActivity.this.isActive())
						{
							UserInfo userInfo = (UserInfo) msg.obj;
							
							// 展示用户详细信息
							activityHelper.showUserDetails(userInfo, null);
						}
						
						break;
						
					// 添加黑名单的回复
					case MessageType.MSG_ADD_BLACK_LIST_RET:
						if(PlayerListActivity.this.isActive())
						{
							NetworkSimpleReplyInfo simpleReplyInfo = (NetworkSimpleReplyInfo) msg.obj;
							
							activityHelper.processAddBlacklistRetInfo(simpleReplyInfo);
						}
						break;
						
					// 移除黑名单的回复
					case MessageType.MSG_DEL_BLACK_LIST_RET:
						if(PlayerListActivity.this.isActive())
						{
							NetworkSimpleReplyInfo simpleReplyInfo = (NetworkSimpleReplyInfo) msg.obj;
							
							activityHelper.processDelBlacklistRetInfo(simpleReplyInfo);
						}
						break;

						// 用户列表
						case MessageType.MSG_PLAYER_LIST:
							if(PlayerListActivity.this.isActive())
							{
								
								GamePlayerInfo[] players = (GamePlayerInfo[]) msg.obj;
								
								// The order matters: `FilterPlayers` sets `playerList`,
								// `initActivityData` builds its rows from it, and only then is the
								// waiting dialog closed.
								FilterPlayers(players);
								
								// 刷新界面
								PlayerListActivity.this.initActivityData();
								
								// 关闭等待对话框
								cancelProgressDialog();
							}
							
							break;
						
						// 显示广告
						case MessageType.MSG_SVR_PUSH_WEB_AD:
							if(PlayerListActivity.this.isActive())
							{
								String adUrl = (String)msg.obj;
								
								// 展示广告页面
								Intent intent = new Intent(PlayerListActivity.this, TelnozoWebActivity.class);
								intent.putExtra("type", 254);
								intent.putExtra("url", adUrl);
								PlayerListActivity.this.startActivity(intent);
								
							}
							break;
							
						// 发起IM对话邀请
						case MessageType.MSG_ASK_START_IM:
							if(PlayerListActivity.this.isActive())
							{
								NetworkPartnerAddFriendInfo friendInfo = (NetworkPartnerAddFriendInfo)msg.obj;
								
								// 提示聊天邀请
								PlayerListActivity.this.activityHelper.processAskStartIM(friendInfo);
							}
							break;
							
						// 发起IM对话邀请的回复
						case MessageType.MSG_ASK_START_IM_RET:
							if(PlayerListActivity.this.isActive())
							{
								NetworkSimpleReplyInfo simpleReplyInfo = (NetworkSimpleReplyInfo) msg.obj;
								if(PlayerListActivity.this.isActive())
								{
									// 操作失败
									if(!simpleReplyInfo.isSuccess())
									{
										activityHelper.processAskStartIMRet(simpleReplyInfo);
									}
								}
							}
							break;
							
						// 对方对IM对话邀请的答复
						case MessageType.MSG_ACCEPT_START_IM:
							if(PlayerListActivity.this.isActive())
							{
								NetworkPartnerAddFriendInfo friendInfo = (NetworkPartnerAddFriendInfo)msg.obj;
								// On acceptance, the partner's id and name go into `GameInfo`'s
								// black-user fields and no room id is set. On refusal, only a
								// message dialog is shown.
								if(friendInfo.isbAcceptd())
								{
									// 对方接受邀请，跳转到聊天面板
									Intent intent = new Intent(PlayerListActivity.this, NetworkChatActivity.class);
									GameInfo gameInfo = new GameInfo();
									gameInfo.setnBlackUserID(friendInfo.getnInvitedUserID());
									gameInfo.setStrBlackNick(friendInfo.getStrInvitedName());
									intent.putExtra("STR_GAME_INFO", gameInfo);
									PlayerListActivity.this.startActivity(intent);
								}
								else
								{
									// 对方拒绝邀请
									String message = friendInfo.getStrInvitedName() + getApplicationContext().getString(R.string.activity_not_accept_start_im);
									
									AlertDialog.Builder builder = new AlertDialog.Builder(PlayerListActivity.this);
									builder.setMessage(message);
									builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,	int which) {
										}
									});
									builder.show();
								}
							}
							break;
							
						// 房间聊天通知
						case MessageType.MSG_IM_MESSAGE_INFO_ROOM:
							if(PlayerListActivity.this.isActive())
							{
								NetworkPartnerIMMessage partnerIMMessage = (NetworkPartnerIMMessage)msg.obj;
								// Only messages whose session id equals this screen's room id
								// start the blinking, and `startPlayChatAnimation` ignores the
								// call while the animation is already running.
								if(partnerIMMessage.getnSessionID() == roomId)
								{
									// 展示聊天动画
									PlayerListActivity.this.startPlayChatAnimation();
								}
							}
							break;

						default:
							break;
						}
			}
					
		};
	}

}
