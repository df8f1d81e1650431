/*
 * Binds a list of maps to rows inflated from life_main_item. Each row reads "life_img" as a
 * drawable id, "life_category" and "life_desc" as strings. The activity builds the maps and later
 * swaps in new ones through update.
 */
package com.telnozo.life;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.R;

import java.util.List;
import java.util.Map;

public class LifeMainAdapter extends BaseAdapter{

	private LayoutInflater listContainer;
	/*
	 * 用于适配器在显示时使用的数据集
	 */
	private List<Map<String, Object>> listItems;
	

	public LifeMainAdapter(Context context,List<Map<String, Object>> mListItems){
		listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文 
		this.listItems = mListItems;
	}
	
	/**
	 * Holder kept in each row's tag, so a recycled row reuses its three views without calling
	 * findViewById again.
	 */
	public final class ListItemView{                //子项类 
		public ImageView life_image;
		public TextView life_category;
		public TextView life_desc;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		// Only a new row is inflated and gets a holder; a recycled convertView brings its holder
		// back through getTag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.life_main_item, null);
			listItemView.life_image = (ImageView)convertView.findViewById(R.id.life_img);
			listItemView.life_category = (TextView)convertView.findViewById(R.id.life_category);
			listItemView.life_desc = (TextView)convertView.findViewById(R.id.life_desc);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}
		//设置文字和图片
		listItemView.life_image.setBackgroundResource((Integer)listItems.get(position).get("life_img"));
		listItemView.life_category.setText((String)listItems.get(position).get("life_category"));
		listItemView.life_desc.setText((String)listItems.get(position).get("life_desc"));
		return convertView;
	}

	/**
	 * Replaces the list reference and notifies the list so that every visible row is bound again
	 * from the new data.
	 */
	public void update(List<Map<String, Object>> listItems) {
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}

}
