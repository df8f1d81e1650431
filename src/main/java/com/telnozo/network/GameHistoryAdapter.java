/*
 * Lists saved games in a ListView, one GameHistory per row, and offers per-row deletion through a
 * confirmation dialog. getView writes a description built from the date and both player names,
 * plus a result text. The result comes from getGameResuultStr, which turns the stored colour and
 * signed result into a short label and falls back to getGameResult for a detailed one.
 * MainHelper.language chooses Chinese or English text in both. The remove button records the row
 * as clicked and, on OK, asks the owning GameHistoryListActivity to delete that game, so the
 * adapter depends on being created by that activity.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.entity.GameHistory;

import java.util.List;

public class GameHistoryAdapter extends BaseAdapter{
	
	private LayoutInflater  listContainer;      //视图容器 
	 private  List<GameHistory >  listItems ;
	 private GameHistory  clickedItem;
	 private Context context ;
	 /**
	  * Delete confirmations call back into this activity.
	  */
	 private GameHistoryListActivity gamehistoryactivity;
     public final  class  ListItemView{     //自定义控件集合     
	        public  TextView    game_desc;  
	        public  TextView    game_result; 
	        public  Button    remove_button;
	        public  Button    email_button;
	 }    
	 public  GameHistoryAdapter(Context context, List<GameHistory >  listItems)
	{
	   this.context = context;
	   // Any context other than a GameHistoryListActivity makes this cast throw
	   // ClassCastException.
	   gamehistoryactivity = (GameHistoryListActivity)context;
	   listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
	   this.listItems = listItems;
	}

	/**
	 * 通知刷新数据
	 * @param listItems
	 */
	public void  update( List<GameHistory >  listItems){
		this.listItems = listItems;
		// Replaces the whole list reference; the adapter keeps no copy of its own.
		this.notifyDataSetChanged();
	}
	
	   public  int getCount() {     
	    return  listItems.size();
	   }     

	   public  Object getItem(int  arg0) {     
	    return  listItems.get(arg0);
	   }     

	   public void removeItem(int position)
	   {
		   // No notifyDataSetChanged here, so the caller must trigger the redraw or the ListView
		   // keeps the old count.
		   listItems.remove(position);
	   }
	   
	   public  long getItemId(int  arg0) {     
	    // Row ids are positions, so they shift after removeItem.
	    return  arg0;
	   }    
	   
	   /**
	    * Language 0 picks the Chinese labels, and any other value the English ones. For colour 2 a
	    * positive result means black won and a negative one white. Colour 1 swaps this, so colour
	    * 1 with result 250 gives "White Win". Zero is a draw for both colours. Any other colour
	    * value falls back to getGameResult.
	    */
	   public String getGameResuultStr(GameHistory qp)
	   {
		   String ret = new String();
		   if(MainHelper.language == 0)
			{
			  
				if(qp.getMyChessColor() == 2)
			   {
				  
					if(qp.getGameResult() > 0) 
				   {		 
					   ret = "黑胜";
					   return ret;
				   }  
				  else if(qp.getGameResult()<0)
				   {
					   ret = "白胜";
					   return ret;
				   }  
				   else 
				   {
					  
					   ret = "和棋";
				   }
					return ret;
			   }
				else if(qp.getMyChessColor() == 1)
			   {

					if(qp.getGameResult() > 0) 
				   {		 
					   ret = "白胜";
					   return ret;
				   }  
				  else if(qp.getGameResult()<0)
				   {
					   ret = "黑胜";
					   return ret;
				   }  
				   else 
				   {
					   ret = "和棋";
				   }
					return ret;
			   }
				else ret = getGameResult(qp.getGameResult());
			   
		  }
		  else 
		  {
		        
			   if(qp.getMyChessColor() == 2)
			   {
				   
					if(qp.getGameResult() > 0) 
				   {		 
					   ret = "Black Win";
					   return ret;
				   }  
				  else if(qp.getGameResult()<0)
				   {
					   ret = "White Win";
					   return ret;
				   }  
				   else 
				   {
					  
					   ret = "Game Draw";
				   }
					return ret;
			   }
			   else  if(qp.getMyChessColor() == 1)
			   {

					if(qp.getGameResult() > 0) 
				   {		 
					   ret = "White Win";
					   return ret;
				   }  
				  else if(qp.getGameResult()<0)
				   {
					   ret = "Black Win";
					   return ret;
				   }  
				   else 
				   {
					   // The draw text is not returned here but reaches the final return, with the
					   // same result.
					   ret = "Game Draw";
				   }
			  }
			   else  
			   ret = getGameResult(qp.getGameResult());
		  }
		  return ret;
	   }
	   
		
		/**
		 * The sign of result picks the winner: positive for black, negative for white, zero for a
		 * draw. Above 360000 in magnitude, only the winner is named. Otherwise the margin shown is
		 * the magnitude divided by 100.0, so 650 gives "black side win 6.5 points" and -1200 gives
		 * "White side win 12.0 points".
		 */
		public String getGameResult(int result)
		{
			StringBuilder ret = new StringBuilder();
			if( result == 0 ) //和棋
			{
				if(MainHelper.language == 0)
					ret.append("双方和棋");
				else ret.append("The game is end by draw.");
			}	
			else if(result > 0)
			{
				// result is positive in this branch, so Math.abs changes nothing. The white branch
				// below applies the same 360000 threshold to the magnitude.
				if(Math.abs(result)>360000)
				{
					if(MainHelper.language == 0)
					ret.append("黑中盘胜");
					else
					ret.append("black side win.");
				}
				else {
					if(MainHelper.language == 0)
					ret.append( "黑方胜"+Math.abs(result)/100.0+"子");
					
					else
					ret.append("black side win "+Math.abs(result)/100.0+" points");
				}
			}
			else
			{
				if(Math.abs(result)>360000)
				{
					if(MainHelper.language == 0)
					ret.append( "白中盘胜" );
					else
					ret.append("white side win");
				}
				else {
					if(MainHelper.language == 0)
					ret.append( "白方胜"+Math.abs(result)/100.0+"子");
					else 
					ret.append("White side win "+Math.abs(result)/100.0+" points");
				}
			}
			return ret.toString();
		}

	   /**
	    * ListView Item设置 
	    */   
	   public  View getView( final int position, View convertView, ViewGroup parent) {   
	    //自定义视图    
	    ListItemView  listItemView = null;   
	    
	    if(convertView == null){      
	     //获取list_item布局文件的视图
	     listItemView = new  ListItemView();    
	     // A fresh row is inflated only when no recycled view is offered. A recycled view already
	     // carries its holder in the tag.
	     convertView = listContainer.inflate(R.layout.game_history_item, null);      
	     //获取控件对象   
	     
	     listItemView.game_desc  = (TextView)convertView.findViewById(R.id.game_desc);    
	     listItemView.game_result  = (TextView)convertView.findViewById(R.id.game_result); 
	     listItemView.remove_button  =  (Button) convertView.findViewById(R.id.game_remove_btn);
	     //设置控件集到convertView     
	     convertView.setTag(listItemView);    
	    }else {      
	     listItemView = (ListItemView)convertView.getTag();    
	    }    
	    //设置文字和图片    
	    listItemView.game_desc.setText(      listItems.get(position).getShortStrDate() 
	    		                             + " "+context.getString(R.string.activity_016)
	    		                             + listItems.get(position).getBlackPlayer()   
	    		                             + " "+context.getString(R.string.activity_017)
	    		                             + listItems.get(position).getWhitePlayer());
	    // A label string followed by the short result. The description above joins the date, two
	    // label strings and both player names.
	    listItemView.game_result.setText(   context.getString(R.string.activity_018)      +   getGameResuultStr(listItems.get(position)));
	    // A new listener per bind, since a recycled row may have shown another position.
	    listItemView.remove_button.setOnClickListener(new ButtonClickListener(position));
	    return convertView;
	   }
	   
	   class ButtonClickListener implements View.OnClickListener{
	       private int position; 
	       ButtonClickListener(int position){
	              this.position = position;
	       } 
	       public void onClick(View v)
	       {
	          // The GameHistory is fetched when the button is tapped and captured by the OK
	          // handler. The game deleted is therefore the one tapped, even if the list changes
	          // while the dialog is open.
	          GameHistory   listItem = (GameHistory ) getItem(position);
	          setClickedItem(listItem);
	          // Only the remove button opens the confirmation dialog; any other view only records
	          // the clicked item.
	          if(v.getId() == R.id.game_remove_btn)
	          {
	        	  AlertDialog.Builder buider=new AlertDialog.Builder(context);
				     buider.setMessage(context.getApplicationContext().getString(R.string.confirm_delete_record_msg));
				     buider.setNegativeButton(context.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {  
						  
				         // Cancel does nothing beyond the dialog closing.
				         public void onClick(DialogInterface dialog, int which) {  
				        }	
				     });  
				    
				     buider.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {  
				      public void onClick(DialogInterface dialog, int which) {  
				        // Deletion is left to the activity. Nothing in this adapter changes
				        // listItems when the user confirms.
				        gamehistoryactivity.deleteQiPu(listItem);
				      }});
				     buider.show();
	        	  }
	       }

	   }
	   
	   public void setClickedItem(GameHistory  friend)
       {
    	   this.clickedItem = friend;
       } 
	   
	   /**
	    * Null until a remove button is tapped. After that it holds the last tapped GameHistory,
	    * even if its deletion was cancelled.
	    */
	   public GameHistory  getClickedItem()
	   {
		   return this.clickedItem;
	   }

	  
}
