/*
 * Shows rooms in R.layout.room_item rows, each drawn from a map holding a drawable resource id
 * under "room_image" and strings under "room_category" and "room_desc". Row views are reused
 * through a ListItemView holder, and update swaps in a new list and redraws.
 */
package com.telnozo.network;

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

public class RoomListViewAdapter extends BaseAdapter {

	private LayoutInflater listContainer; // 视图容器
	private List<Map<String, Object>> listItems; // 项目集合

	public final class ListItemView { // 自定义控件集合
		public ImageView room_image;
		public TextView room_category;
		public TextView room_desc;
	}

	public RoomListViewAdapter(Context context, List<Map<String, Object>> data) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns null for every row, and getItemId returns 0, so callers must read row data from
	 * their own list rather than through the adapter.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView holder = null;
		if (convertView == null) {
			holder = new ListItemView();
			convertView = listContainer.inflate(R.layout.room_item, null);

			holder.room_image = (ImageView) convertView.findViewById(R.id.room_image);

			holder.room_category = (TextView) convertView.findViewById(R.id.room_category);
			holder.room_desc = (TextView) convertView.findViewById(R.id.room_desc);
			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}

		// The drawable becomes the view's background, not its image source; a missing "room_image"
		// key fails when unboxed.
		holder.room_image.setBackgroundResource((Integer) listItems.get(position).get("room_image"));
		holder.room_category.setText((String) listItems.get(position).get("room_category"));
		holder.room_desc.setText((String) listItems.get(position).get("room_desc"));
		return convertView;
	}

	public void update(List<Map<String, Object>> data) {
		this.listItems = data;
		notifyDataSetChanged();
	}

}
