// Stand-in for TUIKit's message list adapter. Position 0 is the list's (empty) header row, so
// messages are at positions 1..getItemCount().
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private final MessageLayout layout;
    private List<MessageInfo> data = new ArrayList<>();

    public MessageListAdapter(MessageLayout layout) {
        this.layout = layout;
    }

    public void setData(List<MessageInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return data.size();
    }

    /**
     * Draws the rows anew after the layout pass under way: a message's drawer may report a change
     * while its row is drawn, when the list drops change notices. The list draws its rows together,
     * so neither the type nor the message's index needs a case of its own.
     */
    public void notifyDataSourceChanged(int type, int value) {
        layout.post(this::notifyDataSetChanged);
    }

    @Override
    public int getCount() {
        return data.size() + 1;
    }

    @Override
    public MessageInfo getItem(int position) {
        return position == 0 ? null : data.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return position == 0 ? new View(parent.getContext()) : layout.row(position, getItem(position));
    }
}
