/*
 * Feeds a ListView of friends with one row per map in listItems, while friendList is a parallel
 * array holding each row's player at the same index. getView fills a recycled friend_item row with
 * a star icon from ChessBoard.getStarIcon, rescaled to the ImageView's layout width. The row's
 * text is red when the player has stars. The invite button shows only for players who are neither
 * in a game nor drawn with the offline image. Clicking it stores the row's map, logs an analytics
 * event, invites the user id at that index through NetworkEngine and disables the button, so
 * listItems and friendList must stay aligned.
 */
package com.telnozo.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.view.ChessBoard;
import com.telnozo.util.TelnozoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class FriendListViewAdapter extends BaseAdapter{
	
	private LayoutInflater  listContainer;      //视图容器 
	 private  List<Map<String, Object>>  listItems ;
	 /**
	  * Indexed like listItems; onClick reads friendList[position].
	  */
	 private GamePlayerInfo[] friendList;
	 private Map<String, Object>  clickedItem;
	 private Context ctx;
     public final  class  ListItemView{     //自定义控件集合     
	        public  ImageView   player_image;    
	        public  TextView    player_info;  
	        public  Button    invite_button;  
	 }    
	 public  FriendListViewAdapter(Context context, List<Map<String, Object>>  listItems, GamePlayerInfo[] friendList)
	{
       	this.ctx = context;
	   listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
	   this.listItems = listItems;
	   this.friendList = friendList;
	}

	/**
	 * 通知刷新数据
	 * @param listItems
	 */
	public void  update( List<Map<String, Object>>  listItems, GamePlayerInfo[] friendList){
		this.listItems = listItems;
		// Both references change before notifyDataSetChanged, so no bind sees a new list paired
		// with an old array.
		this.friendList = friendList;
		this.notifyDataSetChanged();
	}
	
	   public  int getCount() {     
	    return  listItems.size();
	   }     

	   public  Object getItem(int  arg0) {     
	    return  listItems.get(arg0);
	   }     

	   public  long getItemId(int  arg0) {     
	    // Row ids are plain positions and shift after a removal.
	    return  arg0;
	   }    
	   
	   /**
	    * listItems and friendList both shrink, row for row; the caller's array is left as it is.
	    * With notify false, the list is not redrawn until a later notifyDataSetChanged.
	    */
	   public void removeItem(int position, boolean  notify)
	   {
		   listItems.remove(position);
		   // The array is passed to withoutPlayer on every call with no null or length check
		   // first, so it must have an entry at this position.
		   friendList = TelnozoUtil.withoutPlayer(friendList, position);
		   if(notify) this.notifyDataSetChanged();
	   }

	   /**
	    * ListView Item设置 
	    */   
	   public  View getView( final int position, View convertView, ViewGroup parent) {   
	    //自定义视图    
	    ListItemView  listItemView = null;   
	    
	    // A null convertView means a fresh row is inflated and its holder cached in the tag. A
	    // non-null one is a recycled row whose cached holder is reused.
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
	    int star = (Integer)listItems.get(position).get("player_star");
	    // player_star and player_image must both be Integers. The image id is passed to
	    // getStarIcon as its type argument.
	    int type = (Integer)listItems.get(position).get("player_image");
	    Bitmap bitmap = ChessBoard.getStarIcon(ctx,star,type);
	    
	    // 按图片控件的宽度缩放图标
	    Matrix matrix = new Matrix();
	    int w = bitmap.getWidth();
	    int h= bitmap.getHeight();
	    // lw is the ImageView's layout width and is the target size for both axes, so the layout
	    // must give it a fixed positive pixel width.
	    int lw = listItemView.player_image.getLayoutParams().width;
	    float scaleWidth  = ((float) lw / w); 
	    // Both factors aim at lw, so the icon comes out square. A 64x48 bitmap with lw 32 gets
	    // factors 0.5 and about 0.667, producing a 32x32 image.
	    float scaleHeight = ((float) lw / h);
	    matrix.postScale(scaleWidth, scaleHeight);  
	    
	    // Passing true filters the scaled pixels. A new Bitmap is built on every bind.
	    Bitmap nbm = Bitmap.createBitmap(bitmap, 0, 0, w, h,matrix,true);
	    
	    listItemView.player_image.setImageBitmap(nbm);
	    listItemView.player_info.setText((String)listItems.get(position).get("player_info"));
	    
	    // A positive star count gives red text, and any other count black. Both branches set the
	    // colour because a recycled view keeps its last one.
	    if(star>0) 
	    	listItemView.player_info.setTextColor(Color.RED);
	    else
	    	listItemView.player_info.setTextColor(Color.BLACK);
        
	    // Same rule as the image: a player in a game, or one shown with the user_offline drawable,
	    // gets no invite button.
	    if((Boolean)listItems.get(position).get("player_in_game") || (Integer)listItems.get(position).get("player_image") == R.drawable.user_offline)
	    {
	    	listItemView.invite_button.setVisibility(Button.INVISIBLE); 
	    }
	    else
	    {	    	
	    	listItemView.invite_button.setVisibility(Button.VISIBLE); 
	    	// A new listener per bind, since a recycled row may previously have shown another
	    	// position.
	    	listItemView.invite_button.setOnClickListener(new ButtonClickListener(position));
	    	// Re-enabled because a click disables the button, and the view may now belong to
	    	// another player.
	    	listItemView.invite_button.setEnabled(true);
	    }	  
	    return convertView;
	   }
	   
	   /**
	    * Holds the bind-time position used to read both the map and friendList on click.
	    */
	   class ButtonClickListener implements View.OnClickListener{
	       private int position; 
	       ButtonClickListener(int position){
	              this.position = position;
	       } 
	       public void onClick(View v)
	       {
	          Map<String, Object>  listItem = (Map<String, Object>) getItem(position);
	          setClickedItem(listItem);
	          // Only the invite button sends the invite for the user id of friendList[position]
	          // and then disables itself until the row is rebound.
	          if(v.getId() == R.id.friend_item_invite_btn)
	          {
	        	     MobclickAgent.onEvent(ctx, "inviteOtherUser");
					// 对某个玩家发出游戏邀请
					NetworkEngine.instance().inviteOtherPlayer(friendList[position].getnUserID());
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
