/*
 * Binds each row map to an image and two texts. "life_img" is a drawable resource id set as the
 * image's background, while "life_category" and "life_desc" fill the texts. update swaps the list
 * by reference and redraws. getItem always returns null and getItemId always returns 0, so callers
 * work from the row position, as ShouJinMainActivity.clickItem does.
 */
package com.telnozo.shoujin;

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

public class ShouJinMainAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;

	public ShouJinMainAdapter(Context context,
			List<Map<String, Object>> listItems) {
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	public void update(List<Map<String, Object>> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed through the adapter; the list's item listener gets only the
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			ListItemView listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.life_main_item, null);

			// 获取控件对象
			listItemView.life_image = (ImageView) convertView
					.findViewById(R.id.life_img);
			listItemView.life_category = (TextView) convertView
					.findViewById(R.id.life_category);
			listItemView.life_desc = (TextView) convertView
					.findViewById(R.id.life_desc);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		}

		// Read for new and recycled rows alike. A missing "life_img" key fails when the null
		// Integer is unboxed.
		ListItemView listItemView = (ListItemView) convertView.getTag();

		// 设置文字和图片

		listItemView.life_image
				.setBackgroundResource((Integer) listItems.get(position).get(
						"life_img"));
		listItemView.life_category.setText((String) listItems.get(position)
				.get("life_category"));
		listItemView.life_desc.setText((String) listItems.get(position).get(
				"life_desc"));

		return convertView;
	}

	public final class ListItemView { // 自定义控件集合
		public ImageView life_image;
		public TextView life_category;
		public TextView life_desc;

	}

}
