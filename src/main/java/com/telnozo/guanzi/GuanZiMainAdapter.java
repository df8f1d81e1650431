/*
 * Binds the row maps built by GuanZiMainActivity to rows of an image, a title and a description,
 * reusing inflated rows through a view holder kept in each row's tag. Callers swap the data with
 * update, which triggers a rebind.
 */
package com.telnozo.guanzi;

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

public class GuanZiMainAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private List<Map<String, Object>> listItems;

	public GuanZiMainAdapter(Context context, List<Map<String, Object>> listItems) {
        // 创建视图容器并设置上下文
        listContainer = LayoutInflater.from(context);
        
        this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}	
	
    @Override
	public Object getItem(int position) {
		// Every position gives a null item and id 0, so callers cannot get row data through these
		// methods; GuanZiMainActivity works from the clicked position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		// Looks up the child views only when a row is inflated; recycled rows get them back from
		// the tag.
		if (convertView == null) {
		    listItemView = new ListItemView();
		    // 获取life_main_item布局文件的视图
		    convertView = listContainer.inflate(R.layout.life_main_item, null);
		    // 获取控件对象
		    listItemView.life_image = ( ImageView)convertView.findViewById(R.id.life_img);
		    listItemView.life_category = (TextView)convertView.findViewById(R.id.life_category);
		    listItemView.life_desc = (TextView)convertView.findViewById(R.id.life_desc);
		    
		    // 设置控件集到convertView
		    convertView.setTag(listItemView);
		}
		else {
		    listItemView = (ListItemView)convertView.getTag();
		}
		
		// 设置文字和图片
		listItemView.life_image.setBackgroundResource((Integer) listItems.get(position).get("life_img"));
		listItemView.life_category.setText((String) listItems.get(position).get("life_category"));
		listItemView.life_desc.setText((String) listItems.get(position).get("life_desc"));
		

		return convertView;
	}
	
	public final class ListItemView{                //自定义控件集合  
        public ImageView  life_image;
        public TextView   life_category;
        public TextView   life_desc;
    }  
	
	/**
	 * Replaces the list reference and asks the list view to rebind every visible row.
	 */
	public void update(List<Map<String, Object>> newListItems){
		listItems = newListItems;
		
		this.notifyDataSetChanged();
	}
}
