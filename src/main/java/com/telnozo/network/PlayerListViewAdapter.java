/*
 * Binds player rows in R.layout.player_item using two parallel sources: the map at each index of
 * listItems supplies the display values, and the GamePlayerInfo at the same index of playerList
 * supplies user, room and desk ids. getView reuses row views through a ListItemView holder, sets
 * the avatar, star and AI icons, then decides which of the invite and chat buttons to show. Each
 * button gets a ButtonClickListener tied to its row, which records the row and then sends an
 * invitation, opens the watch screen or opens a one-to-one chat.
 */
package com.telnozo.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.chat.ChatActivity;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.util.TelnozoUtil;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.component.gatherimage.SynthesizedImageView;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class PlayerListViewAdapter extends BaseAdapter {

	private LayoutInflater listContainer; // 视图容器
	/**
	 * Each map must hold "player_star", "player_image", "player_level", "player_info" and
	 * "player_in_game" with non-null values, because getView and the click handler cast and unbox
	 * them directly.
	 */
	private List<Map<String, Object>> listItems; // 项目集合
	/**
	 * Indexed like listItems; a row at or past its length counts as not the current user, checks
	 * room 0, and ignores clicks that need its ids.
	 */
	private GamePlayerInfo[] playerList;
	/**
	 * Set by every button click before its action runs, so getClickedItem reports the last row
	 * touched even when the action itself is skipped.
	 */
	private Map<String, Object> clickedItem;
	/**
	 * Above 0, idle players get no invite button; it is read on every getView, so update is the
	 * way to change it and redraw at once.
	 */
	public int nFourPlayGameFlag = 0;

	private Context ctx;

	public final class ListItemView { // 自定义控件集合
		public ImageView player_image;
		public ImageView player_userstar_image;
		public ImageView player_userai_image;
		public TextView player_info;
		public ImageButton player_chat_button;
		public Button invite_button;
	}

	public PlayerListViewAdapter(Context context, List<Map<String, Object>> data, GamePlayerInfo[] listInfo,
			int nFourPlayGameFlag) {
		this.ctx = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = data;
		this.playerList = listInfo;
		this.nFourPlayGameFlag = nFourPlayGameFlag;
	}

	public void update(List<Map<String, Object>> data, GamePlayerInfo[] listInfo, int nFourPlayGameFlag) {
		this.nFourPlayGameFlag = nFourPlayGameFlag;
		this.listItems = data;
		this.playerList = listInfo;
		notifyDataSetChanged();
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * The row is removed from listItems and, when it has an entry, from playerList too. Passing
	 * bUpdate false lets a caller remove several rows and then refresh once.
	 */
	public void removeItem(int position, boolean bUpdate) {
		// This removes from the same List object the caller passed to the constructor or update,
		// since the adapter keeps that reference.
		listItems.remove(position);
		if (playerList != null && position < playerList.length) {
			playerList = TelnozoUtil.withoutPlayer(playerList, position);
		}
		if (bUpdate) {
			notifyDataSetChanged();
		}
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView holder = null;
		if (convertView == null) {
			holder = new ListItemView();
			convertView = listContainer.inflate(R.layout.player_item, null);

			holder.player_image = (ImageView) convertView.findViewById(R.id.player_item_player_image);
			holder.player_userstar_image = (ImageView) convertView.findViewById(R.id.player_item_player_userstar_image);
			holder.player_userai_image = (ImageView) convertView.findViewById(R.id.player_item_player_userai_image);
			holder.player_chat_button = (ImageButton) convertView.findViewById(R.id.player_chat_btn);
			holder.player_info = (TextView) convertView.findViewById(R.id.player_item_player_info_txt);
			holder.invite_button = (Button) convertView.findViewById(R.id.player_item_invite_btn);

			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}

		int nStarLevel = (Integer) listItems.get(position).get("player_star");
		String image = (String) listItems.get(position).get("player_image");
		// Strings of one character or fewer select a bundled drawable for "0", "1" or "2" and
		// leave the image as it was for anything else, such as an empty string; longer strings go
		// to GlideEngine as an image source, and the view, which must be a SynthesizedImageView,
		// gets a radius of 50.
		if (image.length() <= 1) {
			if (image.equals("0")) {
				GlideEngine.loadImage(holder.player_image, R.drawable.male_r);
			} else if (image.equals("1")) {
				GlideEngine.loadImage(holder.player_image, R.drawable.female_r);
			} else if (image.equals("2")) {
				GlideEngine.loadImage(holder.player_image, R.drawable.unknow_r);
			}
		} else {
			GlideEngine.loadImage(holder.player_image, image);
			((SynthesizedImageView) holder.player_image).setRadius(50);
		}
		// Levels 1 to 5 map to the matching star drawable; 0, negatives and values above 5 show
		// clearimg.
		if (nStarLevel == 1) {
			holder.player_userstar_image.setImageResource(R.drawable.star_1);
		} else if (nStarLevel == 2) {
			holder.player_userstar_image.setImageResource(R.drawable.star_2);
		} else if (nStarLevel == 3) {
			holder.player_userstar_image.setImageResource(R.drawable.star_3);
		} else if (nStarLevel == 4) {
			holder.player_userstar_image.setImageResource(R.drawable.star_4);
		} else if (nStarLevel == 5) {
			holder.player_userstar_image.setImageResource(R.drawable.star_5);
		} else {
			holder.player_userstar_image.setImageResource(R.drawable.clearimg);
		}

		int nLevelFlags = (Integer) listItems.get(position).get("player_level");
		// 人机认证: bit 0x200 and bit 0x400 of the user level flags select the AI icon
		if ((nLevelFlags & 0x200) != 0) {
			if (MainHelper.showainoauthicon()) {
				holder.player_userai_image.setImageResource(R.drawable.ai_flag);
			} else {
				holder.player_userai_image.setImageResource(R.drawable.clearimg);
			}
		} else if ((nLevelFlags & 0x400) != 0) {
			if (MainHelper.showaiauthicon()) {
				holder.player_userai_image.setImageResource(R.drawable.ai_flag_black);
			} else {
				holder.player_userai_image.setImageResource(R.drawable.clearimg);
			}
		} else {
			holder.player_userai_image.setImageResource(R.drawable.clearimg);
		}

		holder.player_info.setText((String) listItems.get(position).get("player_info"));
		// Any positive star level colours the text red, including a level above 5 that shows no
		// star icon.
		if (nStarLevel > 0)
			holder.player_info.setTextColor(Color.RED);
		else
			holder.player_info.setTextColor(Color.BLACK);
		boolean nInGame = (Boolean) listItems.get(position).get("player_in_game");
		if (isMyself(position)) {
			holder.player_chat_button.setVisibility(View.INVISIBLE);
			holder.invite_button.setVisibility(View.INVISIBLE);
			holder.player_chat_button.setEnabled(false);
		} else {
			// A player already in a game gets the invite button relabelled for viewing the game
			// and no chat button; on click the listener picks the action from "player_in_game".
			if (nInGame) {
				holder.invite_button.setVisibility(View.VISIBLE);
				holder.invite_button.setText(R.string.btn_view_game_title);
				holder.invite_button.setOnClickListener(new ButtonClickListener(position));
				holder.invite_button.setEnabled(true);
				holder.player_chat_button.setVisibility(View.INVISIBLE);
				holder.player_chat_button.setEnabled(false);
			} else {
				holder.invite_button.setVisibility(View.VISIBLE);
				holder.invite_button.setText(R.string.invite_play_game);
				holder.invite_button.setOnClickListener(new ButtonClickListener(position));
				holder.invite_button.setEnabled(true);
				int nRoomID = 0;
				if (position < playerList.length)
					nRoomID = playerList[position].getnRoomID();
				if (NetworkEngine.instance().CanPlayInRoom(nRoomID)) {
					holder.invite_button.setVisibility(View.VISIBLE);
				} else {
					holder.invite_button.setVisibility(View.INVISIBLE);
				}
				holder.player_chat_button.setVisibility(View.VISIBLE);
				holder.player_chat_button.setEnabled(true);
				holder.player_chat_button.setOnClickListener(new ButtonClickListener(position));
				// This runs after the room check. A flag above 0 hides invite, and otherwise the
				// room check decides.
				if (nFourPlayGameFlag > 0) {
					holder.invite_button.setVisibility(View.INVISIBLE);
				} else {
					holder.invite_button.setVisibility(NetworkEngine.instance().CanPlayInRoom(nRoomID) ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}
	
		// This check runs last, so it overrides every chat visibility chosen above; GONE also
		// frees the button's space in the row.
		if (!MainHelper.huawei_imavailable(ctx) && holder.player_chat_button != null){
			holder.player_chat_button.setVisibility(View.GONE);
			
		}
		
		return convertView;
	}

	/**
	 * Compares the row's user id with NetworkEngine's current user id; rows past the end of
	 * playerList are never the current user.
	 */
	private boolean isMyself(int position) {
		if (position < playerList.length) {
			if (playerList[position].getnUserID() == NetworkEngine.instance().getMyUserId()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Holds the position the row had when it was bound; getView attaches a fresh listener on every
	 * bind, so a recycled view always carries its current position.
	 */
	class ButtonClickListener implements View.OnClickListener {
		private int position;

		ButtonClickListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			Map<String, Object> map = (Map<String, Object>) getItem(position);
			setClickedItem(map);
			boolean nInGame = (Boolean) map.get("player_in_game");
			switch (v.getId()) {
			case R.id.player_item_invite_btn:
				// For an idle player, a tap sends one invite and disables this button, so further
				// taps send nothing until getView re-enables it on the next redraw.
				if (!nInGame) {
					if (playerList != null && position < playerList.length) {
						MobclickAgent.onEvent(ctx, "inviteOtherUser");
						NetworkEngine.instance().inviteOtherPlayer(playerList[position].getnUserID());
						Button btn = (Button) v;
						btn.setEnabled(false);
					}
				} else {
					// For a player in a game, the watch screen opens only when the player's desk
					// id is above 0.
					if (playerList != null && position < playerList.length) {
						MobclickAgent.onEvent(ctx, "clickGameBoard");
						int nGameDeskID = playerList[position].getnPlayingGameDeskID();
						if (nGameDeskID > 0) {
							startNetworkWatchActivity(playerList[position].getnRoomID(), nGameDeskID);
						}
					}
				}
				break;
			case R.id.player_chat_btn:
				if (!nInGame) {
					if (playerList != null && position < playerList.length) {
						int userId = playerList[position].getnUserID();
						// Builds a one-to-one (C2C) conversation keyed by the user id as a decimal
						// string and titled with the player's nickname.
						ChatInfo chatInfo = new ChatInfo();
						chatInfo.setType(TIMConversationType.C2C.value());
						chatInfo.setId(String.valueOf(userId));
						chatInfo.setChatName(playerList[position].strUserNick);

				        Intent intent = new Intent(TelnoZoApplication.instance(), ChatActivity.class);
				        intent.putExtra("chatInfo", chatInfo);
				        // The activity is started from the application context, which Android only
				        // allows with FLAG_ACTIVITY_NEW_TASK.
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        TelnoZoApplication.instance().startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Passes the room id under "STR_ROOM_ID" and the desk id, named usergameid here, under
	 * "STR_DESK_ID", both as int extras.
	 */
	protected void startNetworkWatchActivity(int roomid, int usergameid) {
		Intent intent = new Intent(ctx, NetworkWatchActivity.class);
		intent.putExtra("STR_ROOM_ID", roomid);
		intent.putExtra("STR_DESK_ID", usergameid);
		ctx.startActivity(intent);
	}

	public Map<String, Object> getClickedItem() {
		return clickedItem;
	}

	public void setClickedItem(Map<String, Object> clickedItem) {
		this.clickedItem = clickedItem;
	}

}
