/*
 * Shows a list whose rows each hold four square image cells. Each cell shows the bitmap stored
 * under "img1" to "img4" in its row map and, when tapped, opens the problem stored under the
 * matching "lifeqipu1" to "lifeqipu4" key. The hosting Context must be a GuanZiDeskListActivity,
 * because the click path uses it for the lock check, the string lookups and the VIP purchase call.
 * getView builds or reuses a row, then binds new click listeners that carry the row position. A
 * click records the whole row map as the clicked item, then either shows a locked-problem dialog
 * or starts GuanZiViewActivity with the problem serialized in the extras.
 */
package com.telnozo.guanzi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.life.LifeQiPu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuanZiDeskListViewAdapter extends BaseAdapter{
	private LayoutInflater listContainer;	//视图容器
	private List<Map<String, Object>>listItems;	//保存列表每行显示的数据
	private Map<String, Object> clickedItem;		//最后点击的项目
	
	/**
	 * Kept as the concrete activity type so the click handlers can pass it to isLocked and call
	 * its toBuyVIP method.
	 */
	private GuanZiDeskListActivity context = null;

	public GuanZiDeskListViewAdapter(Context context, List<Map<String, Object>> data){
		// The cast throws ClassCastException if the adapter is built with any other kind of
		// Context.
		this.context = (GuanZiDeskListActivity)context;
		listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.listItems = data;
	}

	/**
	 * Replaces the backing list reference and asks the list view to rebind every visible row from
	 * it.
	 */
	public void update(List<Map<String, Object>> data){
		this.listItems = data;
		
		this.notifyDataSetChanged();
	}    
	/**
	 * ListView Item设置
	 */
	public int getCount() {
		return listItems.size();
	}
	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}
	public long getItemId(int arg0) {
		// The row id is simply the position.
		return arg0;
	}
	private HashMap<Integer, ListItemView> listItemViews = new HashMap<Integer, ListItemView>();
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		
		ListItemView listItemView = null;
		// Only a freshly inflated row looks up and sizes its image views; a recycled row gets its
		// holder back from the view tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取life_desk_item布局文件的视图
			convertView = listContainer.inflate(R.layout.life_desk_item, null);

			// 获取控件对象
			listItemView.image_btn_1 = ( ImageView)convertView.findViewById(R.id.imgview1);
			listItemView.image_btn_2 = ( ImageView)convertView.findViewById(R.id.imgview2);
			listItemView.image_btn_3 = ( ImageView)convertView.findViewById(R.id.imgview3);
			listItemView.image_btn_4 = ( ImageView)convertView.findViewById(R.id.imgview4);
			
			// Each cell becomes a square one quarter of the screen width less 25 pixels. For
			// example, a 1080-pixel screen gives (1080-25)/4 = 263.75, which the int cast cuts to
			// 263.
			listItemView.image_btn_1.getLayoutParams().width = (int) ((MainHelper.screenWidth - 25) / 4.0f);
			listItemView.image_btn_1.getLayoutParams().height = (int) ((MainHelper.screenWidth - 25) / 4.0f);
			
			listItemView.image_btn_2.getLayoutParams().width = (int) ((MainHelper.screenWidth - 25) / 4.0f);
			listItemView.image_btn_2.getLayoutParams().height = (int) ((MainHelper.screenWidth - 25) / 4.0f);
			
			listItemView.image_btn_3.getLayoutParams().width = (int) ((MainHelper.screenWidth - 25) / 4.0f);
			listItemView.image_btn_3.getLayoutParams().height = (int) ((MainHelper.screenWidth - 25) / 4.0f);
			
			listItemView.image_btn_4.getLayoutParams().width = (int) ((MainHelper.screenWidth - 25) / 4.0f);
			listItemView.image_btn_4.getLayoutParams().height = (int) ((MainHelper.screenWidth - 25) / 4.0f);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}
		// Listeners are replaced on every bind, not only at inflation, because a recycled row may
		// now show another position, and an old listener would open the previous row's problems.
		listItemView.image_btn_1.setOnClickListener(new ButtonClickListener(position));
		listItemView.image_btn_2.setOnClickListener(new ButtonClickListener(position));
		listItemView.image_btn_3.setOnClickListener(new ButtonClickListener(position));
		listItemView.image_btn_4.setOnClickListener(new ButtonClickListener(position));
		// Values under these keys are cast to Bitmap, so storing any other type there throws
		// ClassCastException.
		listItemView.image_btn_1.setImageBitmap((Bitmap)listItems.get(position).get("img1"));
		listItemView.image_btn_2.setImageBitmap((Bitmap)listItems.get(position).get("img2"));
		listItemView.image_btn_3.setImageBitmap((Bitmap)listItems.get(position).get("img3"));
		listItemView.image_btn_4.setImageBitmap((Bitmap)listItems.get(position).get("img4"));
		
		return convertView;
	}

	/**
	 * Returns the row map of the last tapped cell. It is set before the lock check, so it changes
	 * even when the problem turns out to be locked.
	 */
	public Map<String, Object> getClickedItem() {
		return clickedItem;
	}
	public void setClickedItem(Map<String, Object> clickedItem) {
		this.clickedItem = clickedItem;
	}


	public final class ListItemView{				//自定义控件集合  
		public ImageView  image_btn_1;
		public ImageView  image_btn_2;
		public ImageView  image_btn_3;
		public ImageView  image_btn_4;
	}   
	
	/**
	 * One listener class serves all four cells of a row: it fixes the row position at bind time
	 * and picks the cell by the clicked view's id.
	 */
	class ButtonClickListener implements View.OnClickListener {
		private int position;
		
		ButtonClickListener(int pos){
			position=pos;
		}
		public void onClick(View v) {
			Map<String, Object> item = (Map<String, Object>) getItem(position);

			setClickedItem(item);
			switch(v.getId()){
			case R.id.imgview1:
				startLifeGameView((LifeQiPu)listItems.get(position).get("lifeqipu1"));
				break;
			case R.id.imgview2:
				startLifeGameView((LifeQiPu)listItems.get(position).get("lifeqipu2"));
				break;
			case R.id.imgview3:
				startLifeGameView((LifeQiPu)listItems.get(position).get("lifeqipu3"));
				break;
			case R.id.imgview4:
				startLifeGameView((LifeQiPu)listItems.get(position).get("lifeqipu4"));
				break;
			}

		}
		
		protected void startLifeGameView(LifeQiPu qiPu) {		
			// qiPu is dereferenced without a check, so every cell that can be clicked needs a
			// LifeQiPu under its lifeqipu key. The lock decision uses the problem and its group
			// index.
			if(GuanZiDeskListActivity.isLocked(context, qiPu, qiPu.nGroupIndex)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				
				builder.setMessage(context.getString(R.string.guanzi_show_lock_info));
				builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				// The positive button hands off to the activity's purchase flow; the negative
				// button only dismisses the dialog.
				builder.setPositiveButton(context.getString(R.string.life_to_buy_vip), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.toBuyVIP();
					}
				});
				builder.show();
			}
			else {
				Intent intent = new Intent(context, GuanZiViewActivity.class);
				Bundle bundle = new Bundle();
				// The problem goes to GuanZiViewActivity as a Serializable under "lifeqipu", the
				// same key GuanZiMainActivity uses for resuming.
				bundle.putSerializable("lifeqipu", qiPu);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
}
