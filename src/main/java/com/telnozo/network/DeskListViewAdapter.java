/*
 * Fills a ListView in which every row holds two game desks. For each seat it draws the avatar,
 * star badge, AI flag, name and title, and for each desk the board image, number and move count.
 * Rows come from listItems as maps whose "deskinfo1" and "deskinfo2" entries hold GameDeskInfo
 * objects. The click handlers read the desks from NetworkEngine instead, so update(GameDeskInfo,
 * boolean) writes to both. getView builds or reuses a ListItemView holder, and when
 * nFourPlayGameFlag is above zero it also calls setBottomPlayers to fill the second seat on each
 * side. Each clickable image gets a ButtonClickListener bound to its row, which seats the user,
 * asks for a PIN, opens a profile or opens a board screen.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.contact.PlayerProfileActivity;
import com.telnozo.fragment.DeskListFragment;
import com.telnozo.jni.common.GameDeskInfo;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.TelnozoUtil;
import com.tencent.qcloud.tim.uikit.component.gatherimage.SynthesizedImageView;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The caller must keep listItems and NetworkEngine's local desks in step. Rows are drawn from
 * listItems, but clicks act on NetworkEngine.instance().getLocalDeskInfo at indexes position * 2
 * and position * 2 + 1.
 */
public class DeskListViewAdapter extends BaseAdapter{
	/**
	 * Used to inflate rows, read string resources, build intents, start activities and log
	 * analytics events. showAlert builds an AlertDialog on it, so it must be a context that can
	 * show a window, such as an Activity.
	 */
	private Context context;
	private LayoutInflater listContainer;
	/**
	 * Held by reference, not copied. Row i shows the desks with IDs 2i + 1 and 2i + 2 under
	 * "deskinfo1" and "deskinfo2". update(GameDeskInfo, boolean) edits these maps in place.
	 */
	private List<Map<String, Object>> listItems;
	/**
	 * Receives the four-player PIN and create dialogs, the profile requests and the game-info
	 * requests raised by clicks.
	 */
	public DeskListFragment deskListFragment;
	/**
	 * Corner radius passed to SynthesizedImageView.setRadius. It is applied only when a remote
	 * avatar string is loaded, not for the built-in drawables.
	 */
	public static final int RADIUS = 50;
	/**
	 * Above zero, rows use the four-player layout: second-seat views are shown and filled, and
	 * empty seats are named from string resources. Zero or below hides the player*_bottom views.
	 * It is set by the constructor and update(list...), and overwritten by every
	 * update(GameDeskInfo...) with that desk's own flag.
	 */
	public int nFourPlayGameFlag = 0;
	/**
	 * Copied from nFourPlayGameFlag each time getView inflates a new row view.
	 */
	public int nOldnFourPlayGameFlag = 0;
	/**
	 * Row map of the most recent click. ButtonClickListener.onClick stores it before any action
	 * and getClickedItem exposes it.
	 */
	private Map<String, Object> clickedItem;
	/**
	 * Keeps the row list by reference and the fragment for dialogs. The starting flag decides the
	 * layout of every row inflated before the first update.
	 */
	public DeskListViewAdapter(Context context,
			List<Map<String, Object>> listData, GameDeskInfo[] descInfoList, DeskListFragment deskListFragment, int nFourPlayGameFlag) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listData;
		this.deskListFragment = deskListFragment;
		this.nFourPlayGameFlag = nFourPlayGameFlag;
	}
	
	/**
	 * Swaps in a new row list and layout flag, then redraws. Recycled rows pick up the new flag
	 * because getView sets the player*_bottom visibility both ways for them.
	 */
	public void update(List<Map<String, Object>> listData, GameDeskInfo[] descInfoList, int nFourPlayGameFlag) {		
		this.listItems = listData;
		this.nFourPlayGameFlag = nFourPlayGameFlag;
		notifyDataSetChanged();
	}
	
	/**
	 * Applies one desk change. The engine copy is updated first so later clicks, which read from
	 * NetworkEngine, see the same data as the row. Desk ID maps to row and slot: ID 5 gives index
	 * 4, row 2, even, so "deskinfo1"; ID 6 gives index 5, row 2, odd, so "deskinfo2". Passing
	 * bUpdateUI false lets a caller apply several desks and redraw once.
	 */
	public void update(GameDeskInfo deskInfo, boolean bUpdateUI) {
		//update deskList
		NetworkEngine.instance().updateLocalDeskList(deskInfo);
		// The adapter-wide flag follows the latest single desk. One desk update therefore changes
		// the layout rule that getView applies to every row it binds next.
		this.nFourPlayGameFlag = deskInfo.nFourPlayGameFlag;
		int deskId = deskInfo.getnGameDeskID() - 1;
		int i = deskId / 2;
		
		// No row is ever added here. A desk past the current rows changes only the engine copy and
		// the flag, and it appears once update(list...) supplies its row.
		if (listItems.size() <= i)
		{
			return;
		}
		
		Map<String, Object> map = listItems.get(i);
		if (0 == deskId % 2) {
			map.put("deskinfo1", deskInfo);
		}else{
			map.put("deskinfo2", deskInfo);
		}
		
		if (bUpdateUI)
		{
			notifyDataSetChanged();
		}
	}	

	@Override
	public int getCount() {
		return listItems.size();
	}
	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores each newly inflated row's holder under the position it was first built for. When that
	 * view is later recycled to another position, its entry keeps the old key.
	 */
	private HashMap<Integer, ListItemView> listItemViews = new HashMap<Integer, ListItemView>();
	/**
	 * Caches one row's child views so that binding skips findViewById. player1 and player2 are the
	 * white and black seats of the row's first desk, and player3 and player4 those of the second
	 * desk. The _2 fields are the second seat on each side and are filled only by
	 * setBottomPlayers.
	 */
	public final class ListItemView{ 
		public ImageView player1_image;
		public ImageView player1_userstar_image;
		public ImageView player1_userai_image;		
		public TextView player1_name;		
		public TextView player1_level;

		public ImageView player1_image_2;
		public ImageView player1_userstar_image_2;
		public ImageView player1_userai_image_2;		
		public TextView player1_name_2;		
		public TextView player1_level_2;

		public ImageView player2_image;
		public ImageView player2_userstar_image;
		public ImageView player2_userai_image;		
		public TextView player2_name;
		public TextView player2_level;

		public ImageView player2_image_2;
		public ImageView player2_userstar_image_2;
		public ImageView player2_userai_image_2;		
		public TextView player2_name_2;
		public TextView player2_level_2;
		
		public ImageView table1_image;
		public TextView  table1_number;
		public TextView  table1_step;
		
		public ImageView player3_image;
		public ImageView player3_userstar_image;
		public ImageView player3_userai_image;		
		public TextView player3_name;		
		public TextView player3_level;

		public ImageView player3_image_2;
		public ImageView player3_userstar_image_2;
		public ImageView player3_userai_image_2;		
		public TextView player3_name_2;		
		public TextView player3_level_2;

		public ImageView player4_image;
		public ImageView player4_userstar_image;
		public ImageView player4_userai_image;		
		public TextView player4_name;
		public TextView player4_level;

		public ImageView player4_image_2;
		public ImageView player4_userstar_image_2;
		public ImageView player4_userai_image_2;		
		public TextView player4_name_2;
		public TextView player4_level_2;

		public ImageView table2_image;
		public TextView  table2_number;
		public TextView  table2_step;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView  listItemView;
		View itemView = convertView;

		if (itemView == null) {
			nOldnFourPlayGameFlag = nFourPlayGameFlag;
			listItemView = new ListItemView();			
			itemView = listContainer.inflate(R.layout.desk_item, null);

			// A fresh row only hides the player*_bottom views. In four-player mode they keep the
			// visibility the layout gives them on inflation.
			if (nFourPlayGameFlag <= 0)
			{
				itemView.findViewById(R.id.player1_bottom).setVisibility(View.GONE);
				itemView.findViewById(R.id.player2_bottom).setVisibility(View.GONE);
				itemView.findViewById(R.id.player3_bottom).setVisibility(View.GONE);
				itemView.findViewById(R.id.player4_bottom).setVisibility(View.GONE);
			}
			
			listItemView.player1_image = (ImageView) itemView.findViewById(R.id.player1_image); 
			listItemView.player1_userstar_image = (ImageView)itemView.findViewById(R.id.player1_userstar_image); 
			listItemView.player1_userai_image= (ImageView)itemView.findViewById(R.id.player1_userai_image); 	
			listItemView.player1_name = (TextView) itemView.findViewById(R.id.player1_name); 
			listItemView.player1_level = (TextView) itemView.findViewById(R.id.player1_level); 

			listItemView.player1_image_2 = (ImageView) itemView.findViewById(R.id.player1_image_2); 
			listItemView.player1_userstar_image_2 = (ImageView)itemView.findViewById(R.id.player1_userstar_image_2); 
			listItemView.player1_userai_image_2 = (ImageView)itemView.findViewById(R.id.player1_userai_image_2); 	
			listItemView.player1_name_2 = (TextView) itemView.findViewById(R.id.player1_name_2); 
			listItemView.player1_level_2 = (TextView) itemView.findViewById(R.id.player1_level_2); 
			
			listItemView.player2_image = (ImageView)itemView.findViewById(R.id.player2_image); 
			listItemView.player2_userstar_image = (ImageView)itemView.findViewById(R.id.player2_userstar_image); 
			listItemView.player2_userai_image = (ImageView)itemView.findViewById(R.id.player2_userai_image); 	
			listItemView.player2_name = (TextView)itemView.findViewById(R.id.player2_name); 
			listItemView.player2_level = (TextView)itemView.findViewById(R.id.player2_level); 

			listItemView.player2_image_2 = (ImageView)itemView.findViewById(R.id.player2_image_2); 
			listItemView.player2_userstar_image_2 = (ImageView)itemView.findViewById(R.id.player2_userstar_image_2); 
			listItemView.player2_userai_image_2 = (ImageView)itemView.findViewById(R.id.player2_userai_image_2); 	
			listItemView.player2_name_2 = (TextView)itemView.findViewById(R.id.player2_name_2); 
			listItemView.player2_level_2 = (TextView)itemView.findViewById(R.id.player2_level_2); 
			
			listItemView.table1_image = (ImageView)itemView.findViewById(R.id.table1_image); 
			listItemView.table1_number = (TextView)itemView.findViewById(R.id.table1_number); 
			listItemView.table1_step = (TextView)itemView.findViewById(R.id.table1_step); 
			
			listItemView.player3_image = (ImageView) itemView.findViewById(R.id.player3_image); 
			listItemView.player3_userstar_image = (ImageView)itemView.findViewById(R.id.player3_userstar_image); 
			listItemView.player3_userai_image= (ImageView)itemView.findViewById(R.id.player3_userai_image); 	
			listItemView.player3_name = (TextView) itemView.findViewById(R.id.player3_name); 
			listItemView.player3_level = (TextView) itemView.findViewById(R.id.player3_level); 

			listItemView.player3_image_2 = (ImageView) itemView.findViewById(R.id.player3_image_2); 
			listItemView.player3_userstar_image_2 = (ImageView)itemView.findViewById(R.id.player3_userstar_image_2); 
			listItemView.player3_userai_image_2 = (ImageView)itemView.findViewById(R.id.player3_userai_image_2); 	
			listItemView.player3_name_2 = (TextView) itemView.findViewById(R.id.player3_name_2); 
			listItemView.player3_level_2 = (TextView) itemView.findViewById(R.id.player3_level_2); 
			
			listItemView.player4_image = (ImageView)itemView.findViewById(R.id.player4_image); 
			listItemView.player4_userstar_image = (ImageView)itemView.findViewById(R.id.player4_userstar_image); 
			listItemView.player4_userai_image = (ImageView)itemView.findViewById(R.id.player4_userai_image); 	
			listItemView.player4_name = (TextView)itemView.findViewById(R.id.player4_name); 
			listItemView.player4_level = (TextView)itemView.findViewById(R.id.player4_level); 

			listItemView.player4_image_2 = (ImageView)itemView.findViewById(R.id.player4_image_2); 
			listItemView.player4_userstar_image_2 = (ImageView)itemView.findViewById(R.id.player4_userstar_image_2); 
			listItemView.player4_userai_image_2 = (ImageView)itemView.findViewById(R.id.player4_userai_image_2); 	
			listItemView.player4_name_2 = (TextView)itemView.findViewById(R.id.player4_name_2); 
			listItemView.player4_level_2 = (TextView)itemView.findViewById(R.id.player4_level_2); 

			listItemView.table2_image = (ImageView)itemView.findViewById(R.id.table2_image); 
			listItemView.table2_number = (TextView)itemView.findViewById(R.id.table2_number); 
			listItemView.table2_step = (TextView)itemView.findViewById(R.id.table2_step); 

			// The tag lets the else branch below recover the holder when this view comes back as
			// convertView.
			itemView.setTag(listItemView);
			listItemViews.put(position, listItemView);
		} else {
			// A recycled view may have been bound while the other mode was in force, so visibility
			// is set explicitly both ways here.
			listItemView = (ListItemView)convertView.getTag();	
			if (nFourPlayGameFlag <= 0)
			{
				convertView.findViewById(R.id.player1_bottom).setVisibility(View.GONE);
				convertView.findViewById(R.id.player2_bottom).setVisibility(View.GONE);
				convertView.findViewById(R.id.player3_bottom).setVisibility(View.GONE);
				convertView.findViewById(R.id.player4_bottom).setVisibility(View.GONE);
			}else {
				convertView.findViewById(R.id.player1_bottom).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.player2_bottom).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.player3_bottom).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.player4_bottom).setVisibility(View.VISIBLE);
			}
		}
		
		// Both keys must be present with non-null values, because every field below is read
		// without a null check.
		GameDeskInfo deskinfo1 = (GameDeskInfo) listItems.get(position).get("deskinfo1");
		GameDeskInfo deskinfo2 = (GameDeskInfo) listItems.get(position).get("deskinfo2");

		{
			// White seat of the first desk goes into the player1 views.
			int userStar = Integer.valueOf(deskinfo1.getWhiteUserStar());
			int userLevel = Integer.valueOf(deskinfo1.getWhiteUserLevel());			
			String strLevel = deskinfo1.getWhiteAvatarUrl();
			String userTitle = UserProfileHelper.calculateLevel(context,
					deskinfo1.getnWhiteUserScore());				
			String userName = deskinfo1.getStrWhiteNick();
			
			// A seat whose user ID fails TelnozoUtil.IsValidUserID shows an empty title. In
			// four-player mode its name also becomes the w1_title string; otherwise the desk's
			// nick is kept.
			if (!TelnozoUtil.IsValidUserID(deskinfo1.getnWhiteUserID())){
				if (nFourPlayGameFlag > 0)
				{
					userName = context.getApplicationContext().getString(R.string.w1_title);
				}
				userTitle = "";
			}
			
			// An avatar string of length 0 or 1 counts as no avatar. A valid user then gets male_r
			// or female_r from the female flag, and an empty seat gets unknow_r. Longer strings
			// load through GlideEngine and the view is cast to SynthesizedImageView to round it,
			// so the layout must declare these images as that class or the cast throws.
			if(strLevel.length()<=1){
				if (TelnozoUtil.IsValidUserID(deskinfo1.getnWhiteUserID())){
					if (!deskinfo1.getnWhiteFemale()){
						GlideEngine.loadImage(listItemView.player1_image, R.drawable.male_r);
					}else{
						GlideEngine.loadImage(listItemView.player1_image, R.drawable.female_r);
					}
				}else{  
					GlideEngine.loadImage(listItemView.player1_image, R.drawable.unknow_r);
				}
			}else{
				GlideEngine.loadImage(listItemView.player1_image, strLevel);
				((SynthesizedImageView)listItemView.player1_image).setRadius(RADIUS);
			}

			// Star values 1 to 5 pick star_1 to star_5. Any other value, such as 0 or 6, shows
			// clearimg.
			if (userStar == 1) {
				listItemView.player1_userstar_image.setImageResource(R.drawable.star_1);
			}
			else if(userStar == 2) {
				listItemView.player1_userstar_image.setImageResource(R.drawable.star_2);
			}
			else if (userStar == 3) {
				listItemView.player1_userstar_image.setImageResource(R.drawable.star_3);
			}
			else if (userStar == 4) {
				listItemView.player1_userstar_image.setImageResource(R.drawable.star_4);
			}
			else if (userStar == 5) {
				listItemView.player1_userstar_image.setImageResource(R.drawable.star_5);
			}
			else {
				listItemView.player1_userstar_image.setImageResource(R.drawable.clearimg);
			}
			// Bit 0x200 is tested before 0x400, so a level with both bits set shows ai_flag. Each
			// icon also needs its MainHelper switch to be on; otherwise clearimg is shown.
			if ((userLevel & 0x200) != 0)
			{
				if(MainHelper.showainoauthicon())
				{
					listItemView.player1_userai_image.setImageResource(R.drawable.ai_flag);
				}
				else
				{
					listItemView.player1_userai_image.setImageResource(R.drawable.clearimg);
				}
			}
			else if ((userLevel & 0x400) != 0)
			{
				if(MainHelper.showaiauthicon())
				{
					listItemView.player1_userai_image.setImageResource(R.drawable.ai_flag_black);
				}
				else
				{
					listItemView.player1_userai_image.setImageResource(R.drawable.clearimg);
				}
			}
			else
			{
				listItemView.player1_userai_image.setImageResource(R.drawable.clearimg);
			}

			// The listener captures this row's position. It is replaced on every bind, so a
			// recycled view acts on its new row.
			listItemView.player1_image.setOnClickListener(new ButtonClickListener(position));
			listItemView.player1_name.setText(userName);	
			listItemView.player1_level.setText(userTitle);	
			
			// Any star value above zero turns name and title red, even a value like 6 that shows
			// no star image. Zero or less resets both to black, which recycled views rely on.
			if (userStar > 0) {
				listItemView.player1_name.setTextColor(Color.RED);
				listItemView.player1_level.setTextColor(Color.RED);
			}
			else {
				listItemView.player1_name.setTextColor(Color.BLACK);
				listItemView.player1_level.setTextColor(Color.BLACK);
			}
		}
		{
			// Black seat of the first desk goes into the player2 views. In four-player mode an
			// empty seat is named with b1_title.
			int userStar = Integer.valueOf(deskinfo1.getBlackUserStar());
			int userLevel = Integer.valueOf(deskinfo1.getBlackUserLevel());			
			String strLevel = deskinfo1.getBlackAvatarUrl();
			String userTitle =  UserProfileHelper.calculateLevel(context,
					deskinfo1.getnBlackUserScore());					
			String userName = deskinfo1.getStrBlackNick();
			if (!TelnozoUtil.IsValidUserID(deskinfo1.getnBlackUserID())){
				if (nFourPlayGameFlag > 0)
				{
					userName = context.getApplicationContext().getString(R.string.b1_title);
				}
				userTitle = "";
			}			
			if(strLevel.length()<=1){
				if (TelnozoUtil.IsValidUserID(deskinfo1.getnBlackUserID())){
					if (!deskinfo1.getnBlackFemale()){
						GlideEngine.loadImage(listItemView.player2_image, R.drawable.male_r);
					}else{
						GlideEngine.loadImage(listItemView.player2_image, R.drawable.female_r);
					}
				}else{
					GlideEngine.loadImage(listItemView.player2_image, R.drawable.unknow_r);
				}
			}else{
				GlideEngine.loadImage(listItemView.player2_image, strLevel);
				((SynthesizedImageView)listItemView.player2_image).setRadius(RADIUS);
			}	
			if (userStar == 1) {
				listItemView.player2_userstar_image.setImageResource(R.drawable.star_1);
			}
			else if(userStar == 2) {
				listItemView.player2_userstar_image.setImageResource(R.drawable.star_2);
			}
			else if (userStar == 3) {
				listItemView.player2_userstar_image.setImageResource(R.drawable.star_3);
			}
			else if (userStar == 4) {
				listItemView.player2_userstar_image.setImageResource(R.drawable.star_4);
			}
			else if (userStar == 5) {
				listItemView.player2_userstar_image.setImageResource(R.drawable.star_5);
			}
			else {
				listItemView.player2_userstar_image.setImageResource(R.drawable.clearimg);
			}
			// Cleared first so that when a bit is set but its MainHelper switch is off, the icon
			// from a previous binding is removed.
			listItemView.player2_userai_image.setImageResource(R.drawable.clearimg);
			if ((userLevel & 0x200) != 0)
			{
				if(MainHelper.showainoauthicon())
				{
					listItemView.player2_userai_image.setImageResource(R.drawable.ai_flag);
				}
			}
			else if ((userLevel & 0x400) != 0)
			{
				if(MainHelper.showaiauthicon())
				{
					listItemView.player2_userai_image.setImageResource(R.drawable.ai_flag_black);
				}				
			}	
			else
			{
				listItemView.player2_userai_image.setImageResource(R.drawable.clearimg);
			}
			listItemView.player2_image.setOnClickListener(new ButtonClickListener(position));
			listItemView.player2_name.setText(userName);
			listItemView.player2_level.setText(userTitle);	
			if (userStar > 0) 
			{
				listItemView.player2_name.setTextColor(Color.RED);
				listItemView.player2_level.setTextColor(Color.RED);
			}
			else 
			{
				listItemView.player2_name.setTextColor(Color.BLACK);
				listItemView.player2_level.setTextColor(Color.BLACK);
			}
		}
		{           
			// First desk's board. A positive nCurrentStep shows qipan_ingame and the move count;
			// otherwise qipan_notstart and empty text. The number is one-based from the row: row 2
			// gives 5 here and 6 for the second desk.
			int table1Image = R.drawable.qipan_notstart;
			if (deskinfo1.nCurrentStep > 0)
			{
				table1Image = R.drawable.qipan_ingame;
			}				
			listItemView.table1_image.setBackgroundResource(table1Image);
			listItemView.table1_image.setOnClickListener(new ButtonClickListener(position));
			listItemView.table1_number.setText(String.valueOf(position * 2 + 1));
			if (deskinfo1.nCurrentStep > 0)  {
				listItemView.table1_step.setText(String.valueOf(deskinfo1.nCurrentStep));
			}
			else {
				listItemView.table1_step.setText("");
			}
		}
		{
			// White seat of the second desk goes into the player3 views, with the same rules as
			// the first desk's white seat.
			int userStar = Integer.valueOf(deskinfo2.getWhiteUserStar());
			int userLevel = Integer.valueOf(deskinfo2.getWhiteUserLevel());			
			String strLevel = deskinfo2.getWhiteAvatarUrl();
			String userTitle =  UserProfileHelper.calculateLevel(context,
					deskinfo2.getnWhiteUserScore());				
			String userName = deskinfo2.getStrWhiteNick();
			if (!TelnozoUtil.IsValidUserID(deskinfo2.getnWhiteUserID())){
				if (nFourPlayGameFlag > 0)
				{
					userName = context.getApplicationContext().getString(R.string.w1_title);
				}
				userTitle = "";
			}
			if(strLevel.length()<=1){
				if (TelnozoUtil.IsValidUserID(deskinfo2.getnWhiteUserID())){
					if (!deskinfo2.getnWhiteFemale()){
						GlideEngine.loadImage(listItemView.player3_image, R.drawable.male_r);
					}else{
						GlideEngine.loadImage(listItemView.player3_image, R.drawable.female_r);
					}
				}else{  
					GlideEngine.loadImage(listItemView.player3_image, R.drawable.unknow_r);
				}
			}else{
				GlideEngine.loadImage(listItemView.player3_image, strLevel);
				((SynthesizedImageView)listItemView.player3_image).setRadius(RADIUS);
			}

			if (userStar == 1) {
				listItemView.player3_userstar_image.setImageResource(R.drawable.star_1);
			}
			else if(userStar == 2) {
				listItemView.player3_userstar_image.setImageResource(R.drawable.star_2);
			}
			else if (userStar == 3) {
				listItemView.player3_userstar_image.setImageResource(R.drawable.star_3);
			}
			else if (userStar == 4) {
				listItemView.player3_userstar_image.setImageResource(R.drawable.star_4);
			}
			else if (userStar == 5) {
				listItemView.player3_userstar_image.setImageResource(R.drawable.star_5);
			}
			else {
				listItemView.player3_userstar_image.setImageResource(R.drawable.clearimg);
			}
			listItemView.player3_userai_image.setImageResource(R.drawable.clearimg);
			if ((userLevel & 0x200) != 0)
			{
				if(MainHelper.showainoauthicon())
				{
					listItemView.player3_userai_image.setImageResource(R.drawable.ai_flag);
				}
			}
			else if ((userLevel & 0x400) != 0)
			{
				if(MainHelper.showaiauthicon())
				{
					listItemView.player3_userai_image.setImageResource(R.drawable.ai_flag_black);
				}
			}
			else
			{
				listItemView.player3_userai_image.setImageResource(R.drawable.clearimg);
			}

			listItemView.player3_image.setOnClickListener(new ButtonClickListener(position));
			listItemView.player3_name.setText(userName);	
			listItemView.player3_level.setText(userTitle);	
			
			if (userStar > 0) {
				listItemView.player3_name.setTextColor(Color.RED);
				listItemView.player3_level.setTextColor(Color.RED);
			}
			else {
				listItemView.player3_name.setTextColor(Color.BLACK);
				listItemView.player3_level.setTextColor(Color.BLACK);
			}
		}
		{
			// Black seat of the second desk goes into the player4 views, using b1_title for empty
			// seats in four-player mode.
			int userStar = Integer.valueOf(deskinfo2.getBlackUserStar());
			int userLevel = Integer.valueOf(deskinfo2.getBlackUserLevel());			
			String strLevel = deskinfo2.getBlackAvatarUrl();
			String userTitle =  UserProfileHelper.calculateLevel(context,
					deskinfo2.getnBlackUserScore());					
			String userName = deskinfo2.getStrBlackNick();
			if (!TelnozoUtil.IsValidUserID(deskinfo2.getnBlackUserID())){
				if (nFourPlayGameFlag > 0)
				{
					userName = context.getApplicationContext().getString(R.string.b1_title);
				}
				userTitle = "";
			}			
			if(strLevel.length()<=1){
				if (TelnozoUtil.IsValidUserID(deskinfo2.getnBlackUserID())){
					if (!deskinfo2.getnBlackFemale()){
						GlideEngine.loadImage(listItemView.player4_image, R.drawable.male_r);
					}else{
						GlideEngine.loadImage(listItemView.player4_image, R.drawable.female_r);
					}
				}else{
					GlideEngine.loadImage(listItemView.player4_image, R.drawable.unknow_r);
				}
			}else{
				GlideEngine.loadImage(listItemView.player4_image, strLevel);
				((SynthesizedImageView)listItemView.player4_image).setRadius(RADIUS);
			}	
			if (userStar == 1) {
				listItemView.player4_userstar_image.setImageResource(R.drawable.star_1);
			}
			else if(userStar == 2) {
				listItemView.player4_userstar_image.setImageResource(R.drawable.star_2);
			}
			else if (userStar == 3) {
				listItemView.player4_userstar_image.setImageResource(R.drawable.star_3);
			}
			else if (userStar == 4) {
				listItemView.player4_userstar_image.setImageResource(R.drawable.star_4);
			}
			else if (userStar == 5) {
				listItemView.player4_userstar_image.setImageResource(R.drawable.star_5);
			}
			else {
				listItemView.player4_userstar_image.setImageResource(R.drawable.clearimg);
			}
			listItemView.player4_userai_image.setImageResource(R.drawable.clearimg);
			if ((userLevel & 0x200) != 0)
			{
				if(MainHelper.showainoauthicon())
				{
					listItemView.player4_userai_image.setImageResource(R.drawable.ai_flag);
				}
			}
			else if ((userLevel & 0x400) != 0)
			{
				if(MainHelper.showaiauthicon())
				{
					listItemView.player4_userai_image.setImageResource(R.drawable.ai_flag_black);
				}				
			}	
			else
			{
				listItemView.player4_userai_image.setImageResource(R.drawable.clearimg);
			}
			listItemView.player4_image.setOnClickListener(new ButtonClickListener(position));
			listItemView.player4_name.setText(userName);
			listItemView.player4_level.setText(userTitle);		
			if (userStar > 0) {
				listItemView.player4_name.setTextColor(Color.RED);
				listItemView.player4_level.setTextColor(Color.RED);
			}
			else {
				listItemView.player4_name.setTextColor(Color.BLACK);
				listItemView.player4_level.setTextColor(Color.BLACK);
			}
		}
		
		{           
			// Second desk's board, numbered position * 2 + 2, for example 2 for row 0.
			int table2Image = R.drawable.qipan_notstart;
			if (deskinfo2.nCurrentStep > 0)
			{
				table2Image = R.drawable.qipan_ingame;
			}				
			listItemView.table2_image.setBackgroundResource(table2Image);
			listItemView.table2_image.setOnClickListener(new ButtonClickListener(position));
			listItemView.table2_number.setText(String.valueOf(position * 2 + 2));
			if (deskinfo2.nCurrentStep > 0)  {
				listItemView.table2_step.setText(String.valueOf(deskinfo2.nCurrentStep));
			}
			else {
				listItemView.table2_step.setText("");
			}
		}
		
		// Second seats are bound only in four-player mode. In two-player mode their containers are
		// hidden and their views keep whatever they last held.
		if (nFourPlayGameFlag > 0)
		{
			setBottomPlayers(position, itemView, listItemView);
		}
			
		return itemView;
	}
	
	/**
	 * Binds the _2 views from each desk's second-seat getters, the ones ending in 2. It uses the
	 * same avatar, star, AI-flag, colour and listener rules as getView, with w2_title and b2_title
	 * for empty seats in four-player mode. It reads the row again from listItems, so it needs a
	 * valid position and the holder of a view this adapter inflated.
	 */
	public void setBottomPlayers(int position, View itemView, ListItemView listItemView)
	{
		GameDeskInfo deskinfo1 = (GameDeskInfo) listItems.get(position).get("deskinfo1");
		GameDeskInfo deskinfo2 = (GameDeskInfo) listItems.get(position).get("deskinfo2");

		if (true)
		{
			// Second white seat of the first desk goes into the player1 _2 views.
			int userStar = Integer.valueOf(deskinfo1.getWhiteUserStar2());
			int userLevel = Integer.valueOf(deskinfo1.getWhiteUserLevel2());			
			String strLevel = deskinfo1.getWhiteAvatarUrl2();
			String userTitle = UserProfileHelper.calculateLevel(context,
					deskinfo1.getnWhiteUserScore2());				
			String userName = deskinfo1.getStrWhiteNick2();
			
			if (!TelnozoUtil.IsValidUserID(deskinfo1.getnWhiteUserID2())){
				if (nFourPlayGameFlag > 0)
				{
					userName = context.getApplicationContext().getString(R.string.w2_title);
				}
				userTitle = "";
			}
			
			if(strLevel.length()<=1){
				if (TelnozoUtil.IsValidUserID(deskinfo1.getnWhiteUserID2())){
					if (!deskinfo1.getnWhiteFemale2()){
						GlideEngine.loadImage(listItemView.player1_image_2, R.drawable.male_r);
					}else{
						GlideEngine.loadImage(listItemView.player1_image_2, R.drawable.female_r);
					}
				}else{  
					GlideEngine.loadImage(listItemView.player1_image_2, R.drawable.unknow_r);
				}
			}else{
				GlideEngine.loadImage(listItemView.player1_image_2, strLevel);
				((SynthesizedImageView)listItemView.player1_image_2).setRadius(RADIUS);
			}

			if (userStar == 1) {
				listItemView.player1_userstar_image_2.setImageResource(R.drawable.star_1);
			}
			else if(userStar == 2) {
				listItemView.player1_userstar_image_2.setImageResource(R.drawable.star_2);
			}
			else if (userStar == 3) {
				listItemView.player1_userstar_image_2.setImageResource(R.drawable.star_3);
			}
			else if (userStar == 4) {
				listItemView.player1_userstar_image_2.setImageResource(R.drawable.star_4);
			}
			else if (userStar == 5) {
				listItemView.player1_userstar_image_2.setImageResource(R.drawable.star_5);
			}
			else {
				listItemView.player1_userstar_image_2.setImageResource(R.drawable.clearimg);
			}
			listItemView.player1_userai_image_2.setImageResource(R.drawable.clearimg);
			if ((userLevel & 0x200) != 0)
			{
				if(MainHelper.showainoauthicon())
				{
					listItemView.player1_userai_image_2.setImageResource(R.drawable.ai_flag);
				}
			}
			else if ((userLevel & 0x400) != 0)
			{
				if(MainHelper.showaiauthicon())
				{
					listItemView.player1_userai_image_2.setImageResource(R.drawable.ai_flag_black);
				}
			}
			else
			{
				listItemView.player1_userai_image_2.setImageResource(R.drawable.clearimg);
			}

			listItemView.player1_image_2.setOnClickListener(new ButtonClickListener(position));
			listItemView.player1_name_2.setText(userName);	
			listItemView.player1_level_2.setText(userTitle);	
			
			if (userStar > 0) {
				listItemView.player1_name_2.setTextColor(Color.RED);
				listItemView.player1_level_2.setTextColor(Color.RED);
			}
			else {
				listItemView.player1_name_2.setTextColor(Color.BLACK);
				listItemView.player1_level_2.setTextColor(Color.BLACK);
			}
		}

		
		if (true)
		{
			// Second black seat of the first desk goes into the player2 _2 views.
			int userStar = Integer.valueOf(deskinfo1.getBlackUserStar2());
			int userLevel = Integer.valueOf(deskinfo1.getBlackUserLevel2());			
			String strLevel = deskinfo1.getBlackAvatarUrl2();
			String userTitle =  UserProfileHelper.calculateLevel(context,
					deskinfo1.getnBlackUserScore2());					
			String userName = deskinfo1.getStrBlackNick2();
			if (!TelnozoUtil.IsValidUserID(deskinfo1.getnBlackUserID2())){
				if (nFourPlayGameFlag > 0)
				{
					userName = context.getApplicationContext().getString(R.string.b2_title);
				}
				userTitle = "";
			}			
			if(strLevel.length()<=1){
				if (TelnozoUtil.IsValidUserID(deskinfo1.getnBlackUserID2())){
					if (!deskinfo1.getnBlackFemale2()){
						GlideEngine.loadImage(listItemView.player2_image_2, R.drawable.male_r);
					}else{
						GlideEngine.loadImage(listItemView.player2_image_2, R.drawable.female_r);
					}
				}else{
					GlideEngine.loadImage(listItemView.player2_image_2, R.drawable.unknow_r);
				}
			}else{
				GlideEngine.loadImage(listItemView.player2_image_2, strLevel);
				((SynthesizedImageView)listItemView.player2_image_2).setRadius(RADIUS);
			}	
			if (userStar == 1) {
				listItemView.player2_userstar_image_2.setImageResource(R.drawable.star_1);
			}
			else if(userStar == 2) {
				listItemView.player2_userstar_image_2.setImageResource(R.drawable.star_2);
			}
			else if (userStar == 3) {
				listItemView.player2_userstar_image_2.setImageResource(R.drawable.star_3);
			}
			else if (userStar == 4) {
				listItemView.player2_userstar_image_2.setImageResource(R.drawable.star_4);
			}
			else if (userStar == 5) {
				listItemView.player2_userstar_image_2.setImageResource(R.drawable.star_5);
			}
			else {
				listItemView.player2_userstar_image_2.setImageResource(R.drawable.clearimg);
			}
			listItemView.player2_userai_image_2.setImageResource(R.drawable.clearimg);
			if ((userLevel & 0x200) != 0)
			{
				if(MainHelper.showainoauthicon())
				{
					listItemView.player2_userai_image_2.setImageResource(R.drawable.ai_flag);
				}
			}
			else if ((userLevel & 0x400) != 0)
			{
				if(MainHelper.showaiauthicon())
				{
					listItemView.player2_userai_image_2.setImageResource(R.drawable.ai_flag_black);
				}				
			}	
			else
			{
				listItemView.player2_userai_image_2.setImageResource(R.drawable.clearimg);
			}
			listItemView.player2_image_2.setOnClickListener(new ButtonClickListener(position));
			listItemView.player2_name_2.setText(userName);
			listItemView.player2_level_2.setText(userTitle);	
			if (userStar > 0) 
			{
				listItemView.player2_name_2.setTextColor(Color.RED);
				listItemView.player2_level_2.setTextColor(Color.RED);
			}
			else 
			{
				listItemView.player2_name_2.setTextColor(Color.BLACK);
				listItemView.player2_level_2.setTextColor(Color.BLACK);
			}
		}

		{
			// Second white seat of the second desk goes into the player3 _2 views.
			int userStar = Integer.valueOf(deskinfo2.getWhiteUserStar2());
			int userLevel = Integer.valueOf(deskinfo2.getWhiteUserLevel2());			
			String strLevel = deskinfo2.getWhiteAvatarUrl2();
			String userTitle =  UserProfileHelper.calculateLevel(context,
					deskinfo2.getnWhiteUserScore2());				
			String userName = deskinfo2.getStrWhiteNick2();
			if (!TelnozoUtil.IsValidUserID(deskinfo2.getnWhiteUserID2())){
				if (nFourPlayGameFlag > 0)
				{
					userName = context.getApplicationContext().getString(R.string.w2_title);
				}
				userTitle = "";
			}
			if(strLevel.length()<=1){
				if (TelnozoUtil.IsValidUserID(deskinfo2.getnWhiteUserID2())){
					if (!deskinfo2.getnWhiteFemale2()){
						GlideEngine.loadImage(listItemView.player3_image_2, R.drawable.male_r);
					}else{
						GlideEngine.loadImage(listItemView.player3_image_2, R.drawable.female_r);
					}
				}else{  
					GlideEngine.loadImage(listItemView.player3_image_2, R.drawable.unknow_r);
				}
			}else{
				GlideEngine.loadImage(listItemView.player3_image_2, strLevel);
				((SynthesizedImageView)listItemView.player3_image_2).setRadius(RADIUS);
			}

			if (userStar == 1) {
				listItemView.player3_userstar_image_2.setImageResource(R.drawable.star_1);
			}
			else if(userStar == 2) {
				listItemView.player3_userstar_image_2.setImageResource(R.drawable.star_2);
			}
			else if (userStar == 3) {
				listItemView.player3_userstar_image_2.setImageResource(R.drawable.star_3);
			}
			else if (userStar == 4) {
				listItemView.player3_userstar_image_2.setImageResource(R.drawable.star_4);
			}
			else if (userStar == 5) {
				listItemView.player3_userstar_image_2.setImageResource(R.drawable.star_5);
			}
			else {
				listItemView.player3_userstar_image_2.setImageResource(R.drawable.clearimg);
			}
			listItemView.player3_userai_image_2.setImageResource(R.drawable.clearimg);
			if ((userLevel & 0x200) != 0)
			{
				if(MainHelper.showainoauthicon())
				{
					listItemView.player3_userai_image_2.setImageResource(R.drawable.ai_flag);
				}
			}
			else if ((userLevel & 0x400) != 0)
			{
				if(MainHelper.showaiauthicon())
				{
					listItemView.player3_userai_image_2.setImageResource(R.drawable.ai_flag_black);
				}
			}
			else
			{
				listItemView.player3_userai_image_2.setImageResource(R.drawable.clearimg);
			}

			listItemView.player3_image_2.setOnClickListener(new ButtonClickListener(position));
			listItemView.player3_name_2.setText(userName);	
			listItemView.player3_level_2.setText(userTitle);	
			
			if (userStar > 0) {
				listItemView.player3_name_2.setTextColor(Color.RED);
				listItemView.player3_level_2.setTextColor(Color.RED);
			}
			else {
				listItemView.player3_name_2.setTextColor(Color.BLACK);
				listItemView.player3_level_2.setTextColor(Color.BLACK);
			}
		}
				
		{
			// Second black seat of the second desk goes into the player4 _2 views.
			int userStar = Integer.valueOf(deskinfo2.getBlackUserStar2());
			int userLevel = Integer.valueOf(deskinfo2.getBlackUserLevel2());			
			String strLevel = deskinfo2.getBlackAvatarUrl2();
			String userTitle =  UserProfileHelper.calculateLevel(context,
					deskinfo2.getnBlackUserScore2());					
			String userName = deskinfo2.getStrBlackNick2();
			if (!TelnozoUtil.IsValidUserID(deskinfo2.getnBlackUserID2())){
				if (nFourPlayGameFlag > 0)
				{
					userName = context.getApplicationContext().getString(R.string.b2_title);
				}
				userTitle = "";
			}			
			if(strLevel.length()<=1){
				if (TelnozoUtil.IsValidUserID(deskinfo2.getnBlackUserID2())){
					if (!deskinfo2.getnBlackFemale2()){
						GlideEngine.loadImage(listItemView.player4_image_2, R.drawable.male_r);
					}else{
						GlideEngine.loadImage(listItemView.player4_image_2, R.drawable.female_r);
					}
				}else{
					GlideEngine.loadImage(listItemView.player4_image_2, R.drawable.unknow_r);
				}
			}else{
				GlideEngine.loadImage(listItemView.player4_image_2, strLevel);
				((SynthesizedImageView)listItemView.player4_image_2).setRadius(RADIUS);
			}	
			if (userStar == 1) {
				listItemView.player4_userstar_image_2.setImageResource(R.drawable.star_1);
			}
			else if(userStar == 2) {
				listItemView.player4_userstar_image_2.setImageResource(R.drawable.star_2);
			}
			else if (userStar == 3) {
				listItemView.player4_userstar_image_2.setImageResource(R.drawable.star_3);
			}
			else if (userStar == 4) {
				listItemView.player4_userstar_image_2.setImageResource(R.drawable.star_4);
			}
			else if (userStar == 5) {
				listItemView.player4_userstar_image_2.setImageResource(R.drawable.star_5);
			}
			else {
				listItemView.player4_userstar_image_2.setImageResource(R.drawable.clearimg);
			}
			listItemView.player4_userai_image_2.setImageResource(R.drawable.clearimg);
			if ((userLevel & 0x200) != 0)
			{
				if(MainHelper.showainoauthicon())
				{
					listItemView.player4_userai_image_2.setImageResource(R.drawable.ai_flag);
				}
			}
			else if ((userLevel & 0x400) != 0)
			{
				if(MainHelper.showaiauthicon())
				{
					listItemView.player4_userai_image_2.setImageResource(R.drawable.ai_flag_black);
				}				
			}	
			else
			{
				listItemView.player4_userai_image_2.setImageResource(R.drawable.clearimg);
			}
			listItemView.player4_image_2.setOnClickListener(new ButtonClickListener(position));
			listItemView.player4_name_2.setText(userName);
			listItemView.player4_level_2.setText(userTitle);		
			if (userStar > 0) {
				listItemView.player4_name_2.setTextColor(Color.RED);
				listItemView.player4_level_2.setTextColor(Color.RED);
			}
			else {
				listItemView.player4_name_2.setTextColor(Color.BLACK);
				listItemView.player4_level_2.setTextColor(Color.BLACK);
			}
		}		
	}
	
	/**
	 * One listener per bound view, remembering the row it was bound for. The clicked view's ID
	 * chooses the desk, the seat and the action.
	 */
	class ButtonClickListener implements View.OnClickListener {
		private int position;
		ButtonClickListener(int pos) {
			position = pos;
		}
		
		/**
		 * Returns true and asks the fragment for a profile when the tapped avatar's seat is
		 * occupied. White sides are checked with isLeftSeatInUse and black sides with
		 * isRightSeatInUse, using the 2 variants for second seats. Board clicks and empty seats
		 * return false, so the caller goes on to seat handling.
		 */
		public boolean ClickToViewProfile(View v, int listItemIndex)
		{
			boolean bShowProfile = false;
			
			if (v.getId() == R.id.player1_image || v.getId() == R.id.player1_image_2
					|| v.getId() == R.id.player2_image  || v.getId() == R.id.player2_image_2){
				
				// First-desk avatars look up index listItemIndex * 2, for example 6 for row 3. The
				// desk comes from the engine, not from listItems.
				GameDeskInfo deskinfo1 = NetworkEngine.instance().getLocalDeskInfo(listItemIndex * 2);
				if (v.getId() == R.id.player1_image)
				{
					if (deskinfo1.isLeftSeatInUse()){
						bShowProfile = true;
						showUserProfile_withDeskInfo(deskinfo1.getnWhiteUserID(), deskinfo1);
					}else{
					}
				}else if (v.getId() == R.id.player1_image_2)
				{
					if (deskinfo1.isLeftSeatInUse2()){
						bShowProfile = true;
						showUserProfile_withDeskInfo(deskinfo1.getnWhiteUserID2(), deskinfo1);
					}else{
					}
				}
				else if( v.getId() == R.id.player2_image)
				{
					if (deskinfo1.isRightSeatInUse()){
						bShowProfile = true;
						showUserProfile_withDeskInfo(deskinfo1.getnBlackUserID(), deskinfo1);
					}else{
					}
				}
				else if (v.getId() == R.id.player2_image_2)
				{
					if (deskinfo1.isRightSeatInUse2()){
						bShowProfile = true;
						showUserProfile_withDeskInfo(deskinfo1.getnBlackUserID2(), deskinfo1);
					}else{
					}
				}
			}
			
			// Second-desk avatars use index listItemIndex * 2 + 1 with the same seat rules.
			if (v.getId() == R.id.player3_image || v.getId() == R.id.player3_image_2
					|| v.getId() == R.id.player4_image  || v.getId() == R.id.player4_image_2){
				
				GameDeskInfo deskinfo1 = NetworkEngine.instance().getLocalDeskInfo(listItemIndex * 2 + 1);
				if (v.getId() == R.id.player3_image)
				{
					if (deskinfo1.isLeftSeatInUse()){
						bShowProfile = true;
						showUserProfile_withDeskInfo(deskinfo1.getnWhiteUserID(), deskinfo1);
					}else{
					}
				}else if (v.getId() == R.id.player3_image_2)
				{
					if (deskinfo1.isLeftSeatInUse2()){
						bShowProfile = true;
						showUserProfile_withDeskInfo(deskinfo1.getnWhiteUserID2(), deskinfo1);
					}else{
					}
				}
				else if( v.getId() == R.id.player4_image)
				{
					if (deskinfo1.isRightSeatInUse()){
						bShowProfile = true;
						showUserProfile_withDeskInfo(deskinfo1.getnBlackUserID(), deskinfo1);
					}else{
					}
				}
				else if (v.getId() == R.id.player4_image_2)
				{
					if (deskinfo1.isRightSeatInUse2()){
						bShowProfile = true;
						showUserProfile_withDeskInfo(deskinfo1.getnBlackUserID2(), deskinfo1);
					}else{
					}
				}
			}
			
			return bShowProfile;
		}
		
		/**
		 * An occupied avatar opens the profile and stops here. An empty seat either joins or
		 * offers to create a game. A board opens a game screen or the desk's info.
		 */
		public void fourPlayerItemClicked(View v, int listItemIndex)
		{	
			if (ClickToViewProfile(v,listItemIndex))
			{
				return;
			}
			
			if(v.getId() == R.id.player1_image || v.getId() == R.id.player1_image_2
					|| v.getId() == R.id.player2_image  || v.getId() == R.id.player2_image_2){
				//桌子1的玩家头像
				GameDeskInfo deskinfo1 = NetworkEngine.instance().getLocalDeskInfo(listItemIndex * 2);
				// A desk counts as set up when it has a valid owner or a non-zero nGameID.
				// Otherwise any seat tap offers to create a four-player game.
				if (TelnozoUtil.IsValidUserID(deskinfo1.nOwnerUserID) || deskinfo1.nGameID != 0)
				{
					// Seat index sent on joining: first white seat 1, second white 3, first black
					// 0, second black 2. For example, tapping player1_image_2 sends 3.
					int nSitDown = 0;
					if (v.getId() == R.id.player1_image)
					{
						nSitDown = 1;
					}else if (v.getId() == R.id.player1_image_2)
					{
						nSitDown = 3;
					}
					else if(v.getId() == R.id.player2_image)
					{
						nSitDown = 0;
					}
					else if (v.getId() == R.id.player2_image_2)
					{
						nSitDown = 2;
					}
					// When the desk's own flag is exactly 1, the fragment asks for a PIN before
					// joining. Any other value sends cmd_JoinFourPlayerGame at once with 0 as the
					// last argument.
					if (deskinfo1.nFourPlayGameFlag == 1)
					{
						deskListFragment.askPinToFourPlayerDialog(deskinfo1, nSitDown);
					}else
					{
						NetworkEngine.instance().ccmdLayer.cmd_JoinFourPlayerGame(deskinfo1.nRoomID, deskinfo1.nGameDeskID, nSitDown, 0);					
					}					
				}else{
					deskListFragment.askToCreateFourPlayerDialog();
				}		

			}else if( v.getId() == R.id.player3_image || v.getId() == R.id.player3_image_2
					|| v.getId() == R.id.player4_image  || v.getId() == R.id.player4_image_2){
				//桌子2的玩家头像
				GameDeskInfo deskinfo1 = NetworkEngine.instance().getLocalDeskInfo(listItemIndex * 2 + 1);
				// Same seat mapping and join rules, applied to the row's second desk.
				if (TelnozoUtil.IsValidUserID(deskinfo1.nOwnerUserID) || deskinfo1.nGameID != 0)
				{
					int nSitDown = 0;
					if (v.getId() == R.id.player3_image){
						nSitDown = 1;
					}else if (v.getId() == R.id.player3_image_2){
						nSitDown = 3;
					} 
					else if(v.getId() == R.id.player4_image)
					{
						nSitDown = 0;
					}
					else if (v.getId() == R.id.player4_image_2)
					{
						nSitDown = 2;
					}
					if (deskinfo1.nFourPlayGameFlag == 1)
					{
						deskListFragment.askPinToFourPlayerDialog(deskinfo1, nSitDown);
					}else
					{
						NetworkEngine.instance().ccmdLayer.cmd_JoinFourPlayerGame(deskinfo1.nRoomID, deskinfo1.nGameDeskID, nSitDown, 0);					
					}
				}else{
					deskListFragment.askToCreateFourPlayerDialog();
				}		

			}else if( v.getId() == R.id.table1_image)
			{
				//桌子1
				GameDeskInfo deskinfo1 = NetworkEngine.instance().getLocalDeskInfo(listItemIndex * 2);
				// A board with moves played opens a screen. A user sitting in any of the four
				// seats gets the watch screen when nGameStatus is 1 and the play screen otherwise;
				// anyone else watches. Before any move, the fragment shows the desk's game info
				// instead.
				if (deskinfo1.nCurrentStep > 0)
				{
					if (deskinfo1.getnBlackUserID() == NetworkEngine.instance().getMyUserId()
							|| deskinfo1.getnWhiteUserID() == NetworkEngine.instance().getMyUserId()
							|| deskinfo1.getnBlackUserID2() == NetworkEngine.instance().getMyUserId()
							|| deskinfo1.getnWhiteUserID2() == NetworkEngine.instance().getMyUserId()){
						if (deskinfo1.nGameStatus == 1) {//观战中						
							startNetworkWatchActivity(deskinfo1.getnRoomID(), deskinfo1.getnGameDeskID());
						}else {//比赛中
							startNetworkFireActivity(deskinfo1.getnRoomID(), deskinfo1.getnGameDeskID());
						}
					}else{
						startNetworkWatchActivity(deskinfo1.getnRoomID(), deskinfo1.getnGameDeskID());
					}					
				}else
				{
					deskListFragment.showfourGameInfo(deskinfo1);
				}

			}else if( v.getId() == R.id.table2_image)
			{
				//桌子2
				GameDeskInfo deskinfo1 = NetworkEngine.instance().getLocalDeskInfo(listItemIndex * 2 + 1);
				
				// Same board rules for the row's second desk.
				if (deskinfo1.nCurrentStep > 0)
				{
					if (deskinfo1.getnBlackUserID() == NetworkEngine.instance().getMyUserId()
							|| deskinfo1.getnWhiteUserID() == NetworkEngine.instance().getMyUserId()
							|| deskinfo1.getnBlackUserID2() == NetworkEngine.instance().getMyUserId()
							|| deskinfo1.getnWhiteUserID2() == NetworkEngine.instance().getMyUserId() ){
						
						if (deskinfo1.nGameStatus == 1) {//观战中						
							startNetworkWatchActivity(deskinfo1.getnRoomID(), deskinfo1.getnGameDeskID());
						}else {//比赛中
							startNetworkFireActivity(deskinfo1.getnRoomID(), deskinfo1.getnGameDeskID());
						}
					}else{
						startNetworkWatchActivity(deskinfo1.getnRoomID(), deskinfo1.getnGameDeskID());
					}					
				}else
				{
					deskListFragment.showfourGameInfo(deskinfo1);
				}
			}			
		}
		
		@Override
		public void onClick(View v) {
			Map<String, Object> item = (Map<String, Object>) getItem(position);
			setClickedItem(item);
			
			GameDeskInfo deskinfo1 = NetworkEngine.instance().getLocalDeskInfo(position * 2);
			GameDeskInfo deskinfo2 = NetworkEngine.instance().getLocalDeskInfo(position * 2 + 1);
			
			//四人房处理
			if (NetworkEngine.instance().getRoomFourPlayGameFlag(deskinfo1.getnRoomID()) > 0)
			{
				fourPlayerItemClicked(v, position);
				return;				
			}
			
			// Two-player handling. An occupied seat opens PlayerProfileActivity. An empty seat
			// logs an analytics event, then sits down if CanPlayInRoom allows or shows
			// show_cannot_sit.
			switch (v.getId()) {
			
			case R.id.player1_image:
			{	
				if (deskinfo1.isLeftSeatInUse()){	
					showUserProfile(deskinfo1.getnWhiteUserID());
				}
				else {
					MobclickAgent.onEvent(context, "clickWhiteSeat");
					if (NetworkEngine.instance().CanPlayInRoom(deskinfo1.getnRoomID())) {
						// Side code 1 is sent for the white seats (player1, player3) and 2 for the
						// black seats (player2, player4).
						NetworkEngine.instance().sitDown(deskinfo1.getnGameDeskID(), 1);
					}
					else {
						showAlert(context.getApplicationContext().getString(R.string.show_cannot_sit));
					}
				}	
			}
			break;

			case R.id.player2_image:
			{
				if (deskinfo1.isRightSeatInUse()){	
					showUserProfile(deskinfo1.getnBlackUserID());
				}
				else {
					MobclickAgent.onEvent(context, "clickBlackSeat");
					if (NetworkEngine.instance().CanPlayInRoom(deskinfo1.getnRoomID())) {
						NetworkEngine.instance().sitDown(deskinfo1.getnGameDeskID(), 2);
					}
					else {
						showAlert(context.getApplicationContext().getString(R.string.show_cannot_sit));
					}
				}
			}
			break;

			case R.id.player3_image:
			{
				if (deskinfo2.isLeftSeatInUse()){	
					showUserProfile(deskinfo2.getnWhiteUserID());
				}
				else {
					MobclickAgent.onEvent(context, "clickWhiteSeat");
					if (NetworkEngine.instance().CanPlayInRoom(deskinfo2.getnRoomID())) {
						NetworkEngine.instance().sitDown(deskinfo2.getnGameDeskID(), 1);
					}
					else {
						showAlert(context.getApplicationContext().getString(R.string.show_cannot_sit));
					}
				}
			}
			break;

			case R.id.player4_image:
			{
				if (deskinfo2.isRightSeatInUse()){	
					showUserProfile(deskinfo2.getnBlackUserID());
				}
				else {
					MobclickAgent.onEvent(context, "clickBlackSeat");
					if (NetworkEngine.instance().CanPlayInRoom(deskinfo2.getnRoomID())) {
						NetworkEngine.instance().sitDown(deskinfo2.getnGameDeskID(), 2);
					}
					else {
						showAlert(context.getApplicationContext().getString(R.string.show_cannot_sit));
					}
				}
			}
			break;

			case R.id.table1_image:{
				MobclickAgent.onEvent(context, "clickGameBoard");
				// A board reacts only when both seats are taken; otherwise only the analytics
				// event is sent. A seated user gets the watch screen when nGameStatus is 1 and the
				// play screen otherwise, and other users watch.
				if (deskinfo1.isLeftSeatInUse() && deskinfo1.isRightSeatInUse()){
					if (deskinfo1.getnBlackUserID() == NetworkEngine.instance().getMyUserId()
							|| deskinfo1.getnWhiteUserID() == NetworkEngine.instance().getMyUserId()){
						if (deskinfo1.nGameStatus == 1) {//观战中						
							startNetworkWatchActivity(deskinfo1.getnRoomID(), deskinfo1.getnGameDeskID());
						}else {//比赛中
							startNetworkFireActivity(deskinfo1.getnRoomID(), deskinfo1.getnGameDeskID());
						}
					}else{
						startNetworkWatchActivity(deskinfo1.getnRoomID(), deskinfo1.getnGameDeskID());
					}
				}
			}
			break;

			case R.id.table2_image:{
				MobclickAgent.onEvent(context, "clickGameBoard");
				if (deskinfo2.isLeftSeatInUse() && deskinfo2.isRightSeatInUse()){
					if (deskinfo2.getnBlackUserID() == NetworkEngine.instance().getMyUserId()
							|| deskinfo2.getnWhiteUserID() == NetworkEngine.instance().getMyUserId()){
						// As for table1, a seated user gets the watch screen when nGameStatus is 1.
						if (deskinfo2.nGameStatus == 1) {//观战中
							startNetworkWatchActivity(deskinfo2.getnRoomID(), deskinfo2.getnGameDeskID());
						}else {//比赛中
							startNetworkFireActivity(deskinfo2.getnRoomID(), deskinfo2.getnGameDeskID());
						}
					}else{
						startNetworkWatchActivity(deskinfo2.getnRoomID(), deskinfo2.getnGameDeskID());
					}
				}
			}
			break;

			default:
				break;
			}
		}

		/**
		 * Shows the message with one neutral button labelled from R.string.ok. Its listener is
		 * empty, so the button only closes the dialog. The adapter context is used because a
		 * dialog needs a window.
		 */
		protected void showAlert(String alert){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(alert);

			builder.setNeutralButton(context.getApplicationContext().getString(R.string.ok), 
					new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}});

			builder.show();
		}

		/***
		 * 观战
		 * @param roomID
		 * @param deskID
		 */
		protected void startNetworkWatchActivity(int roomID, int deskID) {
			// Room and desk go as int extras under STR_ROOM_ID and STR_DESK_ID, so the watch
			// screen must read ints under those keys.
			Intent intent = new Intent(context, NetworkWatchActivity.class);
			intent.putExtra("STR_ROOM_ID", roomID);
			intent.putExtra("STR_DESK_ID", deskID);
			context.startActivity(intent);
		}
		/***
		 * 动棋
		 * @param roomID
		 * @param deskID
		 */
		protected void startNetworkFireActivity(int roomID, int deskID) {
			// Same extras as the watch screen, sent to NetworkFireActivity.
			Intent intent = new Intent(context, NetworkFireActivity.class);
			intent.putExtra("STR_ROOM_ID", roomID);
			intent.putExtra("STR_DESK_ID", deskID);
			context.startActivity(intent);
		}

	}
//看用户
	void showUserProfile_withDeskInfo(int userId,  GameDeskInfo deskInfo){
		// Four-player path: the fragment receives the desk as well as the user ID.
		deskListFragment.showUserProfile_withDeskInfo(userId, deskInfo);
	}	
//看用户
	void showUserProfile(int userId){
		// Two-player path opens the profile directly and passes the ID as a decimal string under
		// "userid"; 1024 becomes "1024".
		Intent intent = new Intent(context,
				PlayerProfileActivity.class);
		intent.putExtra("userid", String.format("%d", userId));
		context.startActivity(intent);
	}
	
	
	/**
	 * Null until the first click on any row.
	 */
	public Map<String, Object> getClickedItem() {
		return clickedItem;
	}
	/**
	 * Called at the start of every ButtonClickListener.onClick, before the four-player check.
	 */
	public void setClickedItem(Map<String, Object> clickedItem) {
		this.clickedItem = clickedItem;
	}
}
