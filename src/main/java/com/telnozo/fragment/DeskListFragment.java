/*
 * Shows the desks of the current game room as a two-desks-per-row list and drives the room's
 * actions: auto-seating, creating or joining four-player games, invites, the player list and user
 * profiles. onCreateView reads the room id and four-player flag from NetworkEngine, wires the
 * toolbar, then asks the engine for the desk list. The MSG_DESK_LIST reply on the handler stores
 * deskList and builds or updates the adapter. Later sit-down and desk-update messages replace
 * single desks in place. Showing the fragment re-enters the room, and a successful enter-room
 * reply requests the desk list again.
 */
package com.telnozo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.gjylibrary.GjySerialnumberLayout;
import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.GameDeskInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.main.MainActivity;
import com.telnozo.network.DeskListViewAdapter;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.NetworkFireActivity;
import com.telnozo.network.dto.NetworkEnterRoomRet;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkPartnerIMMessage;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.network.MessageType;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Supplies the message-type set, the handler and the refresh hooks that TelnozoNetFragment
 * declares; most social messages are acted on only while the fragment is active.
 */
public class DeskListFragment extends TelnozoNetFragment {

	/**
	 * Rows built by getListItems, each map holding two desks under the keys deskinfo1 and
	 * deskinfo2.
	 */
	private List<Map<String, Object>> listItems;
	private ListView listView;
	private DeskListViewAdapter listViewAdapter;
	/**
	 * Null until the first MSG_DESK_LIST reply, and the per-desk message cases skip while it is
	 * null. Desk ids are one-based, so desk n is stored at index n-1.
	 */
	private GameDeskInfo[] deskList;
	/**
	 * Copied from the engine's current room in onCreateView and onShow; it is the room sent in
	 * Intents, invites and create-game commands.
	 */
	private int roomId;
	private View thisView;
	// This is for the popup dialog.
	public GameDeskInfo clickeddeskinfo = null;

	/**
	 * Greater than zero for rooms that host four-player games; it picks the button layout in
	 * updateButtonPositions and is passed to the adapter.
	 */
	private int nFourPlayGameFlag = 0;

	/**
	 * Both button fields are looked up again on every updateButtonPositions call.
	 */
	private Button wechat_invite_btn = null;
	private Button autoSelectButton = null;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	public DeskListFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment DeskListFragment.
	 */
	public static DeskListFragment newInstance(String param1, String param2) {
		DeskListFragment fragment = new DeskListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment was built with the bare constructor instead of
		// newInstance.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

	}

	/**
	* Handle the back button of the mobile.
	* */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of Back navigates, so one press does not act twice; every key is
		// reported as handled because true is always returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			clickBack();
		}
		return true;
	}

	public void clickBack() {
		((MainActivity)myActivity).setFragmentPosition(MainActivity.FRAGMENT_ROOM_LIST);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		thisView = View.inflate(myActivity, R.layout.desk_list, null);
		// Room id and flag are read before initToolbar because updateButtonPositions, called from
		// it, lays out the buttons by nFourPlayGameFlag.
		this.roomId = NetworkEngine.instance().getCurRoomID();

		this.nFourPlayGameFlag = NetworkEngine.instance().getRoomFourPlayGameFlag(this.roomId);

		initToolbar();

		this.listView = (ListView) thisView.findViewById(R.id.tablelist);
		// listView must be found first, since the desk-list reply sets the adapter on it; the
		// adapter is still null here, so a progress dialog shows.
		refreshData();
		return thisView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding clears the active flag, which makes refresh and the isActive-guarded handler
		// cases do nothing until shown again.
		if (hidden) {
			onHide();
		} else {
			onShow();
		}
	}

	public void onHide() {
		this.setActive(false);
	}

	public void onShow() {
		// Active is set before refresh, because refresh does nothing while inactive.
		this.setActive(true);
		this.roomId = NetworkEngine.instance().getCurRoomID();

		this.nFourPlayGameFlag = NetworkEngine.instance().getRoomFourPlayGameFlag(this.roomId);
		if (this.thisView != null) {
			View thisRoot = this.thisView.findViewById(R.id.page_title_layout);
			if (thisRoot != null) {
				// Re-applies the status-bar inset to the 50dp title bar each time the page is
				// shown.
				ScreenUtil.refreshTopBarStatusInset(thisRoot, ScreenUtil.getPxByDp(50.0F));
			}
		}
		refresh();
	}

	/**
	 * Picks one of four layouts. Four-player room without invites: both buttons hidden.
	 * Four-player room with invites: only the invite button, centred. Other rooms without invites:
	 * only auto-select, centred. Other rooms with invites: auto-select left of invite, invite left
	 * of the player-list button, both visible.
	 */
	private void updateButtonPositions() {
		this.autoSelectButton = (Button) thisView.findViewById(R.id.desk_list_auto_select_btn);
		this.wechat_invite_btn = (Button) thisView.findViewById(R.id.wechat_invite_btn);

		RelativeLayout.LayoutParams lpAutoSelectBtn = (RelativeLayout.LayoutParams) autoSelectButton.getLayoutParams();
		RelativeLayout.LayoutParams lpWechatInviteBtn = (RelativeLayout.LayoutParams) wechat_invite_btn.getLayoutParams();

		// In four-player rooms the auto-select button is hidden in both branches.
		if (this.nFourPlayGameFlag > 0) {
			if (!MainHelper.caninvitewechatplayer()) {
				this.wechat_invite_btn.setVisibility(View.GONE);
				this.autoSelectButton.setVisibility(View.GONE);
			} else {
				this.wechat_invite_btn.setVisibility(View.VISIBLE);
				lpWechatInviteBtn.removeRule(RelativeLayout.LEFT_OF);
				// The -1 argument to addRule is RelativeLayout.TRUE, turning centring on.
				lpWechatInviteBtn.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

				this.autoSelectButton.setVisibility(View.GONE);
			}
		} else {
			if (!MainHelper.caninvitewechatplayer()) {
				lpAutoSelectBtn.removeRule(RelativeLayout.LEFT_OF);
				lpAutoSelectBtn.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

				this.wechat_invite_btn.setVisibility(View.GONE);
				this.autoSelectButton.setVisibility(View.VISIBLE);
			} else {
				// Rules added for an earlier layout are removed first, so a room switch cannot
				// leave both centring and left-of rules on one button.
				lpAutoSelectBtn.removeRule(RelativeLayout.CENTER_IN_PARENT);
				lpAutoSelectBtn.addRule(RelativeLayout.LEFT_OF, R.id.wechat_invite_btn);

				lpWechatInviteBtn.removeRule(RelativeLayout.CENTER_IN_PARENT);
				lpWechatInviteBtn.addRule(RelativeLayout.LEFT_OF, R.id.desk_list_player_list_btn);

				this.autoSelectButton.setVisibility(View.VISIBLE);
				this.wechat_invite_btn.setVisibility(View.VISIBLE);
			}
		}

		// The changed params are set back on the views so the new rules take effect at the next
		// layout pass.
		this.autoSelectButton.setLayoutParams(lpAutoSelectBtn);
		this.wechat_invite_btn.setLayoutParams(lpWechatInviteBtn);
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement OnFragmentInteractionListener; any other host makes attach throw
		// a RuntimeException.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	protected void refreshData() {
		// The progress dialog shows only on the first load, while the adapter is null; later
		// reloads keep the current list on screen. The MSG_DESK_LIST case cancels it.
		if (this.listViewAdapter == null) {
			this.showProgressDialog();
		}
		NetworkEngine.instance().listGameDesk();
	}

	@Override
	protected void refresh() {
		// Re-enters the current room when its id is non-negative; the MSG_USER_ENTER_ROOM_RET
		// reply then reloads desks. A negative id skips that reload, but the buttons are still
		// laid out again.
		if (this.isActive()) {
			int roomId = NetworkEngine.instance().getCurRoomID();
			this.nFourPlayGameFlag = NetworkEngine.instance().getRoomFourPlayGameFlag(this.roomId);

			if (roomId >= 0) {
				NetworkEngine.instance().enterGameRoom(roomId);
			}

			updateButtonPositions();
		}
	}

	@Override
	protected void initActivityData() {
		// Runs after deskList is set by the MSG_DESK_LIST case, since getListItems reads it. The
		// first call creates the adapter and later calls update the same one, so the list view
		// keeps one adapter.
		this.listItems = this.getListItems();
		if (this.listViewAdapter == null) {
			this.listViewAdapter = new DeskListViewAdapter(this.myActivity, this.listItems, this.deskList, this, this.nFourPlayGameFlag);
			this.listView.setAdapter(listViewAdapter);
		} else {
			this.listViewAdapter.update(this.listItems, this.deskList, this.nFourPlayGameFlag);
		}
	}

	/**
	 * Opens the game screen with the room and desk ids as the extras STR_ROOM_ID and STR_DESK_ID.
	 */
	protected void startNetworkFireActivity(int deskId) {
		Intent in = new Intent(this.myActivity, NetworkFireActivity.class);
		in.putExtra("STR_ROOM_ID", roomId);
		in.putExtra("STR_DESK_ID", deskId);
		myActivity.startActivity(in);
	}

	/**
	 * Confirmation step: OK opens the create dialog and Cancel only closes the box.
	 */
	public void askToCreateFourPlayerDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(myActivity.getApplicationContext().getString(R.string.fourplayer_ask_dialog_title));
		builder.setMessage(myActivity.getApplicationContext().getString(R.string.fourplayer_ask_dialog_msg));
		// 是
		builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showCreateFourPlayerDialog();
			}
		});
		// 否
		builder.setNegativeButton(myActivity.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show( );

	}

	public void showCreateFourPlayerDialog(){
		// The dialog closes only through its own buttons, not by touching outside it.
		final Dialog dialog = new Dialog(this.getContext());

		dialog.setContentView(R.layout.fourplayersetting);
		dialog.setCanceledOnTouchOutside(false);// Touching outside the dialog does not close it

		// Set the table title.
		TextView vTitle = (TextView) dialog.findViewById(R.id.fourplayer_title);
		String strDeskNo = getString(R.string.fourplayertitle_create);
		vTitle.setText(strDeskNo);

		// For cancel button.
		Button vCancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		vCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		// For ok button
		Button vOkBtn = (Button) dialog.findViewById(R.id.ok_btn);
		vOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Seat index sent to the server: black1 is 0, white1 is 1, black2 is 2, white2 is
				// 3; with no seat checked it stays 0.
				int selectedPos = 0;

				RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.selectfourplayerpos);
				if(radioGroup.getCheckedRadioButtonId() == R.id.pos_black1) {
					selectedPos = 0;
				} else if (radioGroup.getCheckedRadioButtonId() == R.id.pos_white1) {
					selectedPos = 1;
				} else if (radioGroup.getCheckedRadioButtonId() == R.id.pos_black2) {
					selectedPos = 2;
				} else if (radioGroup.getCheckedRadioButtonId() == R.id.pos_white2) {
					selectedPos = 3;
				}

				Switch pinoption = (Switch)dialog.findViewById(R.id.switch_gampin_option);
				// A checked switch sends 0 and an unchecked one sends 1.
				int nIsGamePwdOn = 0;
				if (pinoption.isChecked()) {
					nIsGamePwdOn = 0;
				} else {
					nIsGamePwdOn = 1;
				}

				// Without a command layer nothing is sent, though the dialog still closes.
				if (NetworkEngine.instance().ccmdLayer != null) {
					NetworkEngine.instance().ccmdLayer.cmd_CreateFourPlayerGame(DeskListFragment.this.roomId, selectedPos, nIsGamePwdOn);
				}

				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Four-player rooms, judged by the engine's room info, open the create dialog; other rooms ask
	 * the server for a new game id for this user and room.
	 */
	public void toSendWxInvite(){
		if (NetworkEngine.instance().getGameRoomInfo(roomId).nFourPlayGameFlag > 0)  {
			showCreateFourPlayerDialog();
		} else {
			if (NetworkEngine.instance().ccmdLayer != null) {
				NetworkEngine.instance().ccmdLayer.cmd_CltGetNewGameID(NetworkEngine.instance().getMyUserId(), roomId);
			}
		}
	}
	/**
	 * Wires the back area, auto-select, invite and player-list buttons; updateButtonPositions
	 * needs the two button fields, so it runs after they are found.
	 */
	private void initToolbar() {
		RelativeLayout titlebarLayoutRoot =(RelativeLayout)this.thisView.findViewById(R.id.page_title_layout);
		ScreenUtil.applyTopBarStatusInset(titlebarLayoutRoot,ScreenUtil.getPxByDp(50.0F));

		LinearLayout backGroup= (LinearLayout) this.thisView.findViewById(R.id.page_title_left_group);
		backGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBack();
			}
		});

		this.autoSelectButton = (Button)this.thisView.findViewById(R.id.desk_list_auto_select_btn);
		this.autoSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Auto-seating is requested only when the engine allows play in this room, after a
				// centred notice; otherwise an alert explains the player cannot sit.
				if (NetworkEngine.instance().CanPlayInRoom(roomId)) {
					Toast toast = Toast.makeText(myActivity.getApplicationContext(), myActivity.getApplicationContext().getString(R.string.auto_select_notice), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					NetworkEngine.instance().autoSelect();
				} else {
					showAlert(myActivity.getApplicationContext().getString(R.string.show_cannot_sit));
				}
			}
		});

		this.wechat_invite_btn = (Button)this.thisView.findViewById(R.id.wechat_invite_btn);
		this.wechat_invite_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toSendWxInvite();
			}
		});

		updateButtonPositions();

		Button playerlistButton = (Button)this.thisView.findViewById(R.id.desk_list_player_list_btn);
		playerlistButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the analytics event click_PlayerList before switching to the player-list
				// page.
				MobclickAgent.onEvent(myActivity, "click_PlayerList");
				((MainActivity)myActivity).setFragmentPosition(MainActivity.FRAGMENT_PLAYER_LIST);
			}
		});
	}


    /**
     * Message types this fragment asks to receive; the handler below has a case for each one.
     */
    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        HashSet<Integer> netMessageTypes = new HashSet<Integer> ();
		netMessageTypes.add(MessageType.MSG_USER_PROFILE);
		netMessageTypes.add(MessageType.MSG_SIT_DOWN);
		netMessageTypes.add(MessageType.MSG_DESK_INFO_UPDATE);

		netMessageTypes.add(MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO);
		netMessageTypes.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
		netMessageTypes.add(MessageType.MSG_DESK_LIST);

		netMessageTypes.add(MessageType.MSG_ADD_BLACK_LIST_RET);
		netMessageTypes.add(MessageType.MSG_DEL_BLACK_LIST_RET);

		netMessageTypes.add(MessageType.MSG_ASK_START_IM);
		netMessageTypes.add(MessageType.MSG_ACCEPT_START_IM);
		netMessageTypes.add(MessageType.MSG_ASK_START_IM_RET);
		netMessageTypes.add(MessageType.MSG_IM_MESSAGE_INFO_ROOM);

		netMessageTypes.add(MessageType.MSG_SVR_PUSH_WEB_AD);

		netMessageTypes.add(MessageType.MSG_USER_ENTER_ROOM_RET);

		return netMessageTypes;
    }

    /**
     * Pairs consecutive desks into rows; six desks give three rows, indices 0 and 1, 2 and 3, 4
     * and 5. deskList must be non-null.
     */
    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        // Two desks per list row.
        for (int i = 0; i < this.deskList.length; i += 2) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("deskinfo1", this.deskList[i]);
            item.put("deskinfo2", this.deskList[i + 1]);
            listItems.add(item);
        }
        return listItems;
    }

    @Override
    protected void initHandler() {
        // Built with no Looper argument, so the Handler is bound to the Looper of the thread that
        // runs initHandler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
					case MessageType.MSG_DESK_LIST:
						// The whole array is replaced, the list rebuilt, and the first-load
						// progress dialog closed.
						deskList = (GameDeskInfo[]) msg.obj;
						initActivityData();
						DeskListFragment.this.cancelProgressDialog();
						break;
					case MessageType.MSG_SIT_DOWN:
						if(DeskListFragment.this.deskList != null){
							GameDeskInfo desk = (GameDeskInfo)msg.obj;
							// Desk id 3 goes to index 2; ids outside 1 to deskList.length are
							// ignored. The adapter gets just the changed desk plus the active
							// flag.
							if (desk.getnGameDeskID() > 0 && desk.getnGameDeskID() - 1 >= 0 &&  desk.getnGameDeskID() - 1 < deskList.length) {
								DeskListFragment.this.deskList[desk.getnGameDeskID() - 1] = desk;
								DeskListFragment.this.listViewAdapter.update(desk, isActive());
							}
						}
						break;
					case MessageType.MSG_DESK_INFO_UPDATE:
						if(DeskListFragment.this.deskList != null){
							GameDeskInfo desk = (GameDeskInfo)msg.obj;
							// Same one-based index check and single-desk update as the sit-down
							// case.
							if (desk.getnGameDeskID() > 0 && desk.getnGameDeskID() - 1 >= 0 &&  desk.getnGameDeskID() - 1 < deskList.length) {
								DeskListFragment.this.deskList[desk.getnGameDeskID() - 1] = desk;
								DeskListFragment.this.listViewAdapter.update(desk, isActive());

							}
						}
						break;
					case MessageType.MSG_USER_PROFILE:
						// clickeddeskinfo, set by showUserProfile_withDeskInfo, goes with the
						// profile and is then cleared so a later profile reply does not reuse it.
						if(isActive()){
							UserInfo userInfo = (UserInfo) msg.obj;
							activityHelper.showUserDetails(userInfo, clickeddeskinfo);
							clickeddeskinfo = null;
						}
						break;
					case MessageType.MSG_ADD_BLACK_LIST_RET:
						if(isActive()) {
							NetworkSimpleReplyInfo replyInfo = (NetworkSimpleReplyInfo) msg.obj;
							activityHelper.processAddBlacklistRetInfo(replyInfo);
						}
						break;
					case MessageType.MSG_DEL_BLACK_LIST_RET:
						if(isActive()) {
							NetworkSimpleReplyInfo replyInfo = (NetworkSimpleReplyInfo) msg.obj;
							activityHelper.processDelBlacklistRetInfo(replyInfo);
						}
						break;
					case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO:
						if(isActive()) {
							NetworkPartnerAddFriendInfo addFriendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
							String strInvitedName = addFriendInfo.getStrInvitedName();
							String strAlert;
							// Alert text is the invited player's name followed by the accepted or
							// declined string.
							if (addFriendInfo.isbAcceptd()) {
								strAlert = strInvitedName + myActivity.getApplicationContext().getString(R.string.activity_009) ;
							} else {
								strAlert = strInvitedName + myActivity.getApplicationContext().getString(R.string.activity_010) ;
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
							builder.setMessage(strAlert);
							builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						}
						break;
					case MessageType.MSG_ASK_ADD_FRIEND_INFO:
						if(isActive()) {
							NetworkPartnerAddFriendInfo addFriendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
							activityHelper.processAskAddFriendInfo(addFriendInfo);
						}
						break;
					case MessageType.MSG_ASK_START_IM:
						if(isActive()) {
							NetworkPartnerAddFriendInfo addFriendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
							activityHelper.processAskStartIM(addFriendInfo);
						}
						break;
					case MessageType.MSG_IM_MESSAGE_INFO_ROOM:
						if(isActive()) {
							NetworkPartnerIMMessage message = (NetworkPartnerIMMessage) msg.obj;
							int nGameID = message.getnSessionID();
							int nRoomID = roomId;
						}
						break;
					case MessageType.MSG_ASK_START_IM_RET:
						if(isActive()) {
							NetworkSimpleReplyInfo replyInfo = (NetworkSimpleReplyInfo) msg.obj;
							// Only failed replies are passed to the helper; a successful one shows
							// nothing here.
							if (isActive() && !replyInfo.isSuccess()) {
								activityHelper.processAskStartIMRet(replyInfo);
							}
						}
						break;
					case MessageType.MSG_USER_ENTER_ROOM_RET:
						if(isActive()) {
							NetworkEnterRoomRet enterRoomRet = (NetworkEnterRoomRet) msg.obj;
							// A non-negative result records the room entry in the engine and
							// reloads desks; no progress dialog shows because the adapter already
							// exists.
							if (enterRoomRet.getnResult() >= 0) {
								NetworkEngine.instance().onUserEnterRoom(enterRoomRet.getnRoomID());
								DeskListFragment.this.refreshData();
							}
						}
						break;
					case MessageType.MSG_SVR_PUSH_WEB_AD:
						// Opens the pushed URL in TelnozoWebActivity with type 254; this case runs
						// whether or not the fragment is active.
						String strUrl = (String)msg.obj;
						Intent in = new Intent(DeskListFragment.this.myActivity, TelnozoWebActivity.class);
						in.putExtra("type", 254);
						in.putExtra("url", strUrl);
						DeskListFragment.this.myActivity.startActivity(in);
						break;
					default:
						break;
				}
            }
        };
    }

    public void showUserProfile_withDeskInfo(int nUserID, GameDeskInfo deskinfo) {
		// The desk is stored before the request so the MSG_USER_PROFILE reply can show the profile
		// with this desk's context.
		clickeddeskinfo = deskinfo;
		NetworkEngine.instance().getUserProfile(nUserID);
	}


    public void askPinToFourPlayerDialog(GameDeskInfo deskinfo, int selectedPos){
		showPinDialog(deskinfo, selectedPos);
	}


	public void showfourGameInfo(GameDeskInfo gameinfo){
		// Details are shown only for games not yet started, nCurrentStep zero or less, with a
		// valid owner id.
		if (gameinfo.nCurrentStep <= 0 && TelnozoUtil.IsValidUserID(gameinfo.nOwnerUserID)) {
			try {
				JSONObject content = new JSONObject();

				content.put(getString(R.string.deskinfo_key_gameid), gameinfo.nGameID);
				// The room number is shown one-based: room 0 appears as 1.
				content.put(getString(R.string.deskinfo_key_roomid), gameinfo.nRoomID + 1);
				content.put(getString(R.string.deskinfo_key_deskid), gameinfo.nGameDeskID);

				// The owner's nick is found by matching the owner id against the four seats; if
				// none match, the first black nick stays.
				String strOnwerName = gameinfo.getStrBlackNick();
				if (gameinfo.nOwnerUserID == gameinfo.getnBlackUserID()) {
					strOnwerName = gameinfo.getStrBlackNick();
				} else if (gameinfo.nOwnerUserID == gameinfo.getnBlackUserID2()) {
					strOnwerName = gameinfo.getStrBlackNick2();
				} else if (gameinfo.nOwnerUserID == gameinfo.getnWhiteUserID()) {
					strOnwerName = gameinfo.getStrWhiteNick();
				} else if (gameinfo.nOwnerUserID == gameinfo.getnWhiteUserID2()) {
					strOnwerName = gameinfo.getStrWhiteNick2();
				}
				String strB1 = gameinfo.getStrBlackNick();
				String strB2 = gameinfo.getStrBlackNick2();
				String strW1 = gameinfo.getStrWhiteNick();
				String strW2 = gameinfo.getStrWhiteNick2();

				// Empty names are replaced by default strings so no field in the dialog is blank.
				if (strOnwerName.length() == 0) {
					strOnwerName = getString(R.string.deskinfo_default_owner);
				}

				if (strB1.length() == 0) {
					strB1 = getString(R.string.deskinfo_default_nick);
				}

				if (strB2.length() == 0) {
					strB2 = getString(R.string.deskinfo_default_nick);
				}

				if (strW1.length() == 0) {
					strW1 = getString(R.string.deskinfo_default_nick);
				}
				if (strW2.length() == 0) {
					strW2 = getString(R.string.deskinfo_default_nick);
				}
				content.put(getString(R.string.deskinfo_key_owner_userid), gameinfo.nOwnerUserID);
				content.put(getString(R.string.deskinfo_key_owner), strOnwerName);
				content.put(getString(R.string.deskinfo_key_b1), strB1);
				content.put(getString(R.string.deskinfo_key_b2), strB2);
				content.put(getString(R.string.deskinfo_key_w1), strW1);
				content.put(getString(R.string.deskinfo_key_w2), strW2);

				String strGameStartTime = MainHelper.convertTimeStampToString(gameinfo.nGameStartTime);
				content.put(getString(R.string.deskinfo_key_time), strGameStartTime);
				// The game pin is included only when the viewer owns the game.
				if (NetworkEngine.instance().getMyUserId() == gameinfo.nOwnerUserID) {
					content.put(getString(R.string.deskinfo_key_gamepin), gameinfo.nGamePin);
				}


				this.activityHelper.showTableDialog(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The entered code is compared with the desk's pin. A match closes the dialog and sends the
	 * join command with room, desk, seat and pin; a mismatch shows an alert and leaves the dialog
	 * open for another try.
	 */
	public void showPinDialog(final GameDeskInfo deskinfo, final int selectedPos){
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		LayoutInflater inflater = LayoutInflater.from(myActivity);
		View view = inflater.inflate(R.layout.verifycode, null);
		builder.setView(view);
		builder.setNegativeButton( R.string.btn_user_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog alertDialog = builder.create();
		final GjySerialnumberLayout lv = (GjySerialnumberLayout) view
				.findViewById(R.id.verification_code);
		lv.setOnInputListener(new GjySerialnumberLayout.OnInputListener() {

			@Override
			public void onSucess(String string) {
				System.out.println("内容是:" + string);
				// 成功后取消弹框并且进行下一步操作
				if (deskinfo.nGamePin == Integer.parseInt(string)) {
					alertDialog.dismiss();
					// 连接服务器告诉服务器新建的游戏的roomid与deskid
					NetworkEngine.instance().ccmdLayer.cmd_JoinFourPlayerGame(deskinfo.nRoomID, deskinfo.nGameDeskID, selectedPos, deskinfo.nGamePin);
				} else {
					showAlert(myActivity.getApplicationContext().getString(R.string.gamepin_check_failed));
				}
			}

		});

		alertDialog.show();
	}



    @Override
    protected void networkconnected() {
    }

    @Override
    protected void networkdisconn() {
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives a Uri from onButtonPressed while the fragment is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}
