/*
 * Feeds a ListView with one row per map in listItems, while blackList is a parallel array whose
 * entry at the same index holds the player for that row. getView fills a recycled friend_item row
 * from the map's keys. It shows the invite button only for players who are neither in a game nor
 * drawn with the offline image. A click on that button records the row's map as the clicked item,
 * logs an analytics event and sends an invite through NetworkEngine for the user id at the same
 * index, so the two collections must stay aligned position for position.
 */
package com.telnozo.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.util.TelnozoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class BlackListViewAdapter extends BaseAdapter{
	
	private LayoutInflater  listContainer;      //视图容器 
	 private  List<Map<String, Object>>  listItems ;
	 /**
	  * Read by position in onClick, so entry i must belong to row i of listItems.
	  */
	 private GamePlayerInfo[] blackList;
	 private Map<String, Object>  clickedItem;
	 private Context ctx;
     public final  class  ListItemView{     //自定义控件集合     
	        public  ImageView   player_image;    
	        public  TextView    player_info;  
	        public  Button    invite_button;  
	 }    
	 public  BlackListViewAdapter(Context context, List<Map<String, Object>>  listItems, GamePlayerInfo[] blackList)
	{
       	this.ctx = context;
	   listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
	   this.listItems = listItems;
	   this.blackList = blackList;
	}

	/**
	 * 通知刷新数据
	 * @param listItems
	 */
	public void  update( List<Map<String, Object>>  listItems, GamePlayerInfo[] friendList){
		// The second argument is stored as blackList despite its name. Both references are swapped
		// before the redraw, so getView and onClick see the new pair together.
		this.listItems = listItems;
		this.blackList = friendList;
		this.notifyDataSetChanged();
	}
	
	   public  int getCount() {     
	    return  listItems.size();
	   }     

	   public  Object getItem(int  arg0) {     
	    return  listItems.get(arg0);
	   }     

	   public  long getItemId(int  arg0) {     
	    // Row ids are plain positions, so they shift whenever a row is removed.
	    return  arg0;
	   }    
	   
	   /**
	    * Both listItems and blackList shrink here, row for row. With notify false, the list is not redrawn
	    * until a later notifyDataSetChanged.
	    */
	   public void removeItem(int position, boolean  notify)
	   {
		   listItems.remove(position);
		   // When blackList is null or has no entry at this position, only listItems shrinks.
		   if(blackList != null && position < blackList.length)
		   {
			   blackList = TelnozoUtil.withoutPlayer(blackList, position);
		   }
		   if(notify) this.notifyDataSetChanged();
	   }

	   /**
	    * ListView Item设置 
	    */   
	   public  View getView( final int position, View convertView, ViewGroup parent) {   
	    //自定义视图    
	    ListItemView  listItemView = null;   
	    
	    // A null convertView means no recycled row is available. Otherwise the holder cached in
	    // the tag is reused, which avoids repeating the findViewById lookups.
	    if(convertView == null){      
	     //获取list_item布局文件的视图
	     listItemView = new  ListItemView();    
	     convertView = listContainer.inflate(R.layout.friend_item, null);;      
	     //获取控件对象   
	     listItemView.player_image  = (ImageView)convertView.findViewById(R.id.friend_item_player_image);    
	     listItemView.player_info = (TextView)convertView.findViewById(R.id.friend_item_player_info_txt);  
	     listItemView.invite_button = (Button)convertView.findViewById(R.id.friend_item_invite_btn);
	  
	     //设置控件集到convertView     
	     convertView.setTag(listItemView);    
	    }else {      
	     listItemView = (ListItemView)convertView.getTag();    
	    }    
	    //设置文字和图片    
	    listItemView.player_image .setBackgroundResource((Integer)listItems.get(position).get("player_image"));   
	    listItemView.player_info.setText((String)listItems.get(position).get("player_info"));
	    // Every map must hold a Boolean player_in_game and an Integer player_image, or unboxing
	    // throws. The image id doubles as the online test: the user_offline drawable hides the
	    // button just as being in a game does.
	    if((Boolean)listItems.get(position).get("player_in_game") || (Integer)listItems.get(position).get("player_image") == R.drawable.user_offline)
	    {
	    	listItemView.invite_button.setVisibility(Button.INVISIBLE);
	    }
	    else
	    {	    	
	    	listItemView.invite_button.setVisibility(Button.VISIBLE); 
	    	// A new listener is attached on each bind because a recycled row may have shown a
	    	// different position before.
	    	listItemView.invite_button.setOnClickListener(new ButtonClickListener(position));
	    	// Re-enabled because onClick disables the button and this view may now show another
	    	// player.
	    	listItemView.invite_button.setEnabled(true);
	    }	      
	    return convertView;
	   }
	   
	   /**
	    * Keeps the position fixed at bind time, so a click reads the map and the blackList entry
	    * found at that index when the click happens.
	    */
	   class ButtonClickListener implements View.OnClickListener{
	       private int position; 
	       ButtonClickListener(int position){
	              this.position = position;
	       } 
	       public void onClick(View v)
	       {
	          // The clicked item is recorded for any view this listener is on, before the id
	          // check.
	          Map<String, Object>  listItem = (Map<String, Object>) getItem(position);
	          setClickedItem(listItem);
	          // Only the invite button logs the event, sends the invite for the user id of
	          // blackList[position], and disables itself until the row is bound again.
	          if(v.getId() == R.id.friend_item_invite_btn)
	          {
	        	  MobclickAgent.onEvent(ctx, "inviteOtherUser");
					// 对某个玩家发出游戏邀请
					NetworkEngine.instance().inviteOtherPlayer(blackList[position].getnUserID());
					((Button)v).setEnabled(false);
	        	  }
	       }

	   }
	   
	   public void setClickedItem(Map<String, Object> clickedItem)
       {
    	   this.clickedItem = clickedItem;
       } 
	   
	   /**
	    * Null until the first click; after that, the map of the most recently clicked row.
	    */
	   public Map<String, Object> getClickedItem()
	   {
		   return this.clickedItem;
	   }

	   
}
