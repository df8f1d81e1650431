/*
 * Builds the Android dialogs a screen shows for game and social events, all attached to the
 * Activity given to the constructor. showTableDialog lists a JSON object's pairs and can send a
 * WeChat desk invite, and showUserDetails shows a player's stats with a kick button early in a
 * four-player desk. The friend-request and blacklist handlers turn network replies into prompts or
 * alerts. Button handlers call NetworkEngine.instance() or MainHelper, so those effects happen
 * when the user taps, not when the method returns. The showUserDetail flag is the only field
 * changed after construction.
 */
package com.telnozo.network.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.GameDeskInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;

import java.text.DecimalFormat;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHelper {

	/**
	 * True from just before the user-details dialog is shown until one of its buttons or its
	 * profile button is tapped; showUserDetails is the only method that sets or clears it.
	 */
	private boolean showUserDetail = false;
	/**
	 * Context for every dialog, inflater, string lookup and Intent below; set once in the
	 * constructor.
	 */
	private Activity activity;

	public static void showAD(Activity ac) {
		
	}
	
	
	/**
	 * 显示alert对话框
	 * */
	protected void showAlert(String inParameMsg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity); // 定义一个警告对话框
		dialog.setMessage(inParameMsg);
		// The OK listener does nothing; the AlertDialog button's default behaviour dismisses the
		// dialog.
		dialog.setNeutralButton(activity.getApplicationContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}
	
	/**
	 * Shows each key/value pair of jobj as a two-column row, in the order the JSON keys iterator
	 * yields them, with Cancel and an invite button. The invite reads owner id, room id, desk id
	 * and game id from the same object, so jobj must carry those four integer keys for an invite
	 * to go out.
	 */
	public void showTableDialog(JSONObject jobj)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		View customView=LayoutInflater.from(activity).inflate(R.layout.dialog_table, null);
		TableLayout tableLayout=(TableLayout)customView.findViewById(R.id.table_layout);
		Iterator<String> it=jobj.keys();
		while(it.hasNext())
		{
			String key=it.next();
			// optString turns non-string values such as numbers into their text form, so every row
			// shows readable text.
			String value=jobj.optString(key);
			//动态生成的TableRow已经嵌套在TableLayout中  
			TableRow tableRow=new TableRow(activity);  
			tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,  
					TableRow.LayoutParams.WRAP_CONTENT));  
			//分别创建两个文本对象，并添加到tableRow中  
			TextView keyText=new TextView(activity);  
			keyText.setText(key);  
			keyText.setGravity(Gravity.START);  
			keyText.setTextColor(Color.BLACK);  
			keyText.setPadding(8, 8,8,8);  
			TextView valueText=new TextView(activity);  
			valueText.setText(value);  
			valueText.setGravity(Gravity.START);  
			valueText.setTextColor(Color.BLACK);  
			valueText.setPadding(8, 8,8,8);  

			tableRow.addView(keyText);  
			tableRow.addView(valueText);  
			// Rows are appended to the table from the inflated layout, so an empty object yields a
			// dialog with only its buttons.
			tableLayout.addView(tableRow);  
		}
		builder.setView(customView);
		builder.setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
		builder.setPositiveButton(activity.getString(R.string.wechat_invite_btn_title), (dialog, which) ->
		{
			int myUserId, rmId, deskId, wyLine;
			if (jobj != null) {
				try {
					// The capability check runs before any key is read, so an unsupported device
					// gets an alert and no JSON lookups happen.
					if (MainHelper.caninvitewechatplayer() == false) {
						showAlert(activity.getString(R.string.wx_invite_msg_not_support));
						return;
					}
					myUserId = jobj.getInt(activity.getString(R.string.deskinfo_key_owner_userid));;
					// The room id is sent one lower than stored, e.g. a JSON room id of 3 is
					// passed as 2.
					rmId = jobj.getInt(activity.getString(R.string.deskinfo_key_roomid)) - 1;
					deskId = jobj.getInt(activity.getString(R.string.deskinfo_key_deskid));
					wyLine =jobj.getInt(activity.getString(R.string.deskinfo_key_gameid));
					MainHelper.sendInviteToWX(activity, myUserId, rmId, deskId, wyLine, true);
				} catch (JSONException e) {
					// A missing or non-integer key raises JSONException, which is only logged: no
					// invite is sent and the dialog has already closed.
					e.printStackTrace();
				}
			}
		});
		builder.show();
	}

	/**
	 * Mutates userInfo: when MainHelper.WYLINES is 9 or 13, the matching suffixed counters are
	 * copied into the general score and count fields before display, and those fields keep the
	 * copied values after the dialog closes.
	 */
	public void showUserDetails(final UserInfo userInfo,final GameDeskInfo dskInfo) {

		// 0 means no kick button, 1 a self-kick button, 2 a kick-other button.
		int canKickFlg=0;
		final GameDeskInfo deskInfo = dskInfo;

		// Kicking is offered only on a non-null desk whose nCurrentStep is below 2 and whose
		// nFourPlayGameFlag is positive. The self check comes first, so a desk owner viewing their
		// own details gets 1, not 2.
		if (deskInfo != null
				&& deskInfo.nCurrentStep < 2
				&& deskInfo.nFourPlayGameFlag > 0) {
			// 游戏第一步，四人桌
			if (userInfo.nUserID == NetworkEngine.instance().getMyUserId()) {
				// 自己踢自己
				canKickFlg = 1;
			} else if (NetworkEngine.instance().getMyUserId() == deskInfo.nOwnerUserID) {
				// 是桌主
				canKickFlg = 2;
			}
		}

		// 设置用户信息
		if(MainHelper.WYLINES == 9){
			// Any other WYLINES value leaves the general fields untouched.
			userInfo.setnUserScore(userInfo.nUserScore_9);
			userInfo.setnPlayCount(userInfo.nPlayCount_9);
			userInfo.setnWinCount(userInfo.nWinCount_9);
			userInfo.setnLoseCount(userInfo.nLoseCount_9);
			userInfo.setnDrawCount(userInfo.nDrawCount_9);
		}else if(MainHelper.WYLINES == 13){
			userInfo.setnUserScore(userInfo.nUserScore_13);
			userInfo.setnPlayCount(userInfo.nPlayCount_13);
			userInfo.setnWinCount(userInfo.nWinCount_13);
			userInfo.setnLoseCount(userInfo.nLoseCount_13);
			userInfo.setnDrawCount(userInfo.nDrawCount_13);
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity); // 定义一个警告对话框
		LayoutInflater inflache = LayoutInflater.from(activity);
		View view = inflache.inflate(R.layout.user_details, null);
		dialog.setView(view);

		((TextView) view.findViewById(R.id.txt_user_nick))
				.setText(String.valueOf(userInfo.getStrNickName()));
		((TextView) view.findViewById(R.id.txt_user_id))
				.setText(String.valueOf(userInfo.getnUserID()));
		((TextView) view.findViewById(R.id.txt_user_score))
				.setText(String.valueOf(userInfo.getnUserScore()));
		((TextView) view.findViewById(R.id.txt_user_level)).setText(UserProfileHelper
				.calculateLevel(activity,(userInfo.getnUserScore())));
		int winNum = userInfo.getnWinCount();

		int lostNum = userInfo.getnLoseCount();

		int totalGames = userInfo.getnPlayCount();

		// Draws are left out: the rate is wins*100/(wins+losses), e.g. 2 wins and 1 loss give
		// 66.67%. Zero wins short-circuit to 0, which also avoids 0/0 when there are no wins and
		// no losses.
		float wonRate = winNum == 0 ? 0.0F
				: (winNum * 100.0F) / (lostNum + winNum);
		DecimalFormat df = new DecimalFormat("0.00");
		String fmt = df.format(wonRate) + "%";
		((TextView) view.findViewById(R.id.txt_user_battle_times))
				.setText(String.valueOf(totalGames));
		((TextView) view.findViewById(R.id.txt_user_win_times))
				.setText(String.valueOf(winNum));
		((TextView) view.findViewById(R.id.txt_user_win_ratio)).setText(fmt);
		((TextView) view.findViewById(R.id.txt_user_lose_times))
				.setText(String.valueOf(userInfo.getnLoseCount()));
		((TextView) view.findViewById(R.id.txt_user_draw_times))
				.setText(String.valueOf(userInfo.getnDrawCount()));

		// set button listener
		((Button) view.findViewById(R.id.btn_view_detail_profile))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// This is a view inside the custom layout, not a dialog button, so tapping
						// it clears the flag and opens the web screen without dismissing the
						// details dialog.
						showUserDetail = false;
						// 比赛详细
						Intent intent = new Intent(activity, TelnozoWebActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("getuserid", userInfo.getnUserID());
						activity.startActivity(intent);
					}
				});
		// Both kick variants send the same command with the desk's room id, desk id and the shown
		// user's id; only the button label differs.
		if (canKickFlg == 1) {
			dialog.setPositiveButton(R.string.btn_user_kickoff_myself,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showUserDetail = false;
							// canKickFlg is non-zero only when deskInfo was non-null, and deskInfo
							// is final, so this check never skips the call for a dialog built
							// here.
							if (deskInfo != null) {
								NetworkEngine.instance().ccmdLayer
								.cmd_GameKickOffPlayer(deskInfo.nRoomID,
										deskInfo.nGameDeskID,
										userInfo.nUserID);// 踢玩家
							}
						}
					});
		} else if (canKickFlg == 2) {
			dialog.setPositiveButton(R.string.btn_user_kickoff_other,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showUserDetail = false;
							if (deskInfo != null) {
								NetworkEngine.instance().ccmdLayer
								.cmd_GameKickOffPlayer(deskInfo.nRoomID,
										deskInfo.nGameDeskID,
										userInfo.nUserID);// 踢玩家
							}
						}
					});
		}

		// Cancel only clears the flag; like the other dialog buttons it dismisses the dialog by
		// default.
		dialog.setNegativeButton(R.string.btn_user_cancel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showUserDetail = false;
					}
				});
		// 显示

		showUserDetail = true;
		AlertDialog ad = dialog.create();
		ad.show();
	}

	public void processAskStartIM(NetworkPartnerAddFriendInfo inAddInfo) {
		
	}

	

	public void processAskStartIMRet(NetworkSimpleReplyInfo inReplyInfo) {
		
	}

	public ActivityHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * True when the message may not be sent. The app holds no word list: the server refuses
	 * such a message itself (reply -3).
	 */
	public boolean filterMsg(String msg) {
		return false;
	}

	public void showAD() {
	
		// Delegates to the static overload with the stored activity.
		this.showAD(activity);
		
	}


	/**
	 * The prompt starts with the invited name, or getnInvitedUserID as text when that name is
	 * null, followed by a resource string; an empty non-null name leaves only the resource text.
	 * Each button reports the choice for that same user id to NetworkEngine.
	 */
	public void processAskAddFriendInfo(final NetworkPartnerAddFriendInfo inAddInfo) {
		
		String tip ="";
		if(inAddInfo.getStrInvitedName() != null){
			tip += inAddInfo.getStrInvitedName();
		}else{
			tip += String.valueOf(inAddInfo.getnInvitedUserID());
		}
				
		tip += activity.getString(R.string.activity_001);
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity); // 定义一个警告对话框
		dialog.setMessage(tip);
		dialog.setNegativeButton(activity.getString(R.string.disagree),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						NetworkEngine.instance().acceptPlayerAddFriend(false,
								inAddInfo.getnInvitedUserID());
					}

				});
		dialog.setPositiveButton(activity.getString(R.string.agree),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						NetworkEngine.instance().acceptPlayerAddFriend(true,
								inAddInfo.getnInvitedUserID());
					}
				});
		dialog.show();
	}
	

	/**
	 * Same shape as showAlert, but public and using activity.getString rather than the application
	 * context.
	 */
	public void showSimpleAlert(String message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity); // 定义一个警告对话框
		dialog.setMessage(message);
		dialog.setNeutralButton(activity.getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
		});
		dialog.show();
	}
	
	public void processAddBlacklistRetInfo(NetworkSimpleReplyInfo inReplyInfo) {
		// The message is the add-blacklist prefix joined directly, with no separator, to the
		// success or failure word.
		String szMsg = activity.getString(R.string.blacklist_add);
		if (inReplyInfo.isSuccess()) {
			// 添加成功
			szMsg += activity.getString(R.string.success);
		} else {
			// 添加失败
			szMsg += activity.getString(R.string.failure);
		}

		showSimpleAlert(szMsg);
	}

	public void processDelBlacklistRetInfo(NetworkSimpleReplyInfo inReplyInfo) {
		// Mirrors processAddBlacklistRetInfo with the delete prefix.
		String szMsg = activity.getString(R.string.blacklist_del);
		if (inReplyInfo.isSuccess()) {
			// 删除成功
			szMsg += activity.getString(R.string.success);
		} else {
			// 删除失败
			szMsg += activity.getString(R.string.failure);
		}
		showSimpleAlert(szMsg);
	}
}
