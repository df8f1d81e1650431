/*
 * Adapts a list of chat messages for an Android list, picking a sent or received row layout by
 * comparing each sender with the current user id from NetworkEngine. Rows are recycled through a
 * holder stored as the view tag. Each row shows a formatted time and the message text, with codes
 * such as "[/12]" turned into expressions. Tapping the avatar requests the sender's profile.
 */
package com.telnozo.network;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.entity.IMMessage;
import com.telnozo.network.chat.ExpressionUtil;
import com.telnozo.util.TelnozoUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class NetworkChatAdapter extends BaseAdapter
{
	private LayoutInflater listContainer;
	private List<IMMessage> listItems;
	private Context ctx;

	private Map<String, Object> clickedItem;

	public NetworkChatAdapter(Context context, List<IMMessage> listItems)
	{
		this.ctx = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	/**
	 * Appends to the list given to the constructor; with notifyNow false the list view is not
	 * refreshed until some later notifyDataSetChanged.
	 */
	public void update(IMMessage message, boolean notifyNow)
	{
		this.listItems.add(message);
		if (notifyNow)
		{
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public Map<String, Object> getClickedItem()
	{
		return clickedItem;
	}

	public void setClickedItem(Map<String, Object> clickedItem)
	{
		this.clickedItem = clickedItem;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		IMMessage message = listItems.get(position);
		// Must use the same test as the inflation in getView so a recycled row always has the
		// right layout; with no engine instance every message counts as received (type 1).
		if (NetworkEngine.instance() != null && (message.getFromUserID() == NetworkEngine.instance().getMyUserId()))
			return 0;
		else
			return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 这里只是当前一条聊天的布局
		final IMMessage message = listItems.get(position);
		final ListItemView holder;
		View resultView = null;

		// A non-null convertView already has the layout for this position's view type, so only its
		// holder is reused.
		if (convertView == null)
		{

			holder = new ListItemView();

			if (NetworkEngine.instance() != null && (message.getFromUserID() == NetworkEngine.instance().getMyUserId()))
			{
				// 自己发出的消息
				resultView = listContainer.inflate(R.layout.net_chat_to_item, null);
			}
			else
			{
				resultView = listContainer.inflate(R.layout.net_chat_from_item, null);
			}

			holder.faceImageView = (ImageView) resultView.findViewById(R.id.iv_user_image);
			holder.timeTextView = (TextView) resultView.findViewById(R.id.tv_time);
			holder.contentTextView = (TextView) resultView.findViewById(R.id.tv_content);

			resultView.setTag(holder);

		}
		else
		{
			resultView = convertView;
			holder = (ListItemView) convertView.getTag();
		}

		// kk counts hours 1 to 24, so a midnight time shows as 24.
		SimpleDateFormat formater = new SimpleDateFormat("yy-MM-dd kk:mm:ss");
		holder.timeTextView.setText(formater.format(message.getLogTime()));

		// Two spaces pad each side of the text.
		String content = "  " + message.getMessage() + "  ";
		try
		{
			SpannableString spanString = ExpressionUtil.getExpressionString(ctx, content, "\\[/[0-9]{1,3}\\]");
			holder.contentTextView.setText(spanString);
		}
		catch (Exception e)
		{
			holder.contentTextView.setText(content);
			e.printStackTrace();
		}

		// A fresh listener is set on each bind so a recycled avatar targets this message's sender.
		holder.faceImageView.setOnClickListener(new ButtonClickListener(message.getFromUserID()));

		return resultView;
	}

	class ButtonClickListener implements View.OnClickListener
	{
		private int fromuserid;

		ButtonClickListener(int fromuserid)
		{
			this.fromuserid = fromuserid;
		}

		@Override
		public void onClick(View v)
		{
			if (NetworkEngine.instance() != null)
			{
				// Profiles are requested only for ids that TelnozoUtil accepts.
				if (TelnozoUtil.IsValidUserID(fromuserid))
					NetworkEngine.instance().getUserProfile(fromuserid);
			}
		}
	}

	public final class ListItemView
	{ // 自定义控件集合
		private ImageView faceImageView;
		private TextView timeTextView;
		private TextView contentTextView;
	}

}
