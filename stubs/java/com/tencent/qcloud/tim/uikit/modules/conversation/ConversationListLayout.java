// Stand-in for TUIKit's conversation list: the logged-in user's conversations in the IM stand-in,
// pinned ones first, then the latest; each with avatar, name, last message, time and unread count;
// a tap goes to the item click listener.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.gatherimage.SynthesizedImageView;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends ListView, whereas TUIKit's ConversationListLayout is a RecyclerView, so RecyclerView
 * methods such as getLayoutManager or addItemDecoration cannot be called on this stub.
 */
public class ConversationListLayout extends ListView {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo info);
    }

    private int topTextSize = 16, bottomTextSize = 12, dateTextSize = 10, avatarRadius;
    private boolean noUnreadDot;
    private final List<String> ids = new ArrayList<>();
    private final V2TIMAdvancedMsgListener listener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            refresh();
        }
    };
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() { return ids.size(); }
        public Object getItem(int position) { return ids.get(position); }
        public long getItemId(int position) { return position; }
        public View getView(int position, View convertView, ViewGroup parent) { return row(ids.get(position)); }
    };

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setItemTopTextSize(int size) { topTextSize = size; adapter.notifyDataSetChanged(); }
    public void setItemBottomTextSize(int size) { bottomTextSize = size; adapter.notifyDataSetChanged(); }
    public void setItemDateTextSize(int size) { dateTextSize = size; adapter.notifyDataSetChanged(); }
    public void setItemAvatarRadius(int radius) { avatarRadius = radius; adapter.notifyDataSetChanged(); }
    public void disableItemUnreadDot(boolean disable) { noUnreadDot = disable; adapter.notifyDataSetChanged(); }

    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener((parent, view, position, id) -> {
            String c = ids.get(position);
            listener.onItemClick(view, position, new ConversationInfo(idOf(c), c.startsWith("group_"), title(c)));
        });
    }

    private static String idOf(String conversationID) {
        return conversationID.substring(conversationID.indexOf('_') + 1);
    }

    void refresh() {
        ids.clear();
        ids.addAll(V2TIMManager.getMessageManager().getConversationIDs());
        ids.sort(Comparator.comparing(c -> !ConversationManagerKit.getInstance().isTopConversation(idOf(c))));
        adapter.notifyDataSetChanged();
    }

    private TextView text(CharSequence s, int size) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextSize(size);
        t.setSingleLine(true);
        return t;
    }

    private static String title(String conversationID) {
        String id = idOf(conversationID);
        if (conversationID.startsWith("group_")) return id;
        String nick = V2TIMManager.getInstance().getUserInfo(id).getNickName();
        return TextUtils.isEmpty(nick) ? id : nick;
    }

    private View row(String conversationID) {
        Context c = getContext();
        V2TIMMessage last = V2TIMManager.getMessageManager().last(conversationID);
        SynthesizedImageView avatar = new SynthesizedImageView(c);
        avatar.setRadius(avatarRadius);
        avatar.setBackgroundColor(0xFFDDDDDD);
        String title = title(conversationID);
        if (!conversationID.startsWith("group_")) GlideEngine.loadImage(avatar, V2TIMManager.getInstance().getUserInfo(idOf(conversationID)).getFaceUrl());
        String summary = last.getText() != null ? last.getText() : last.getCustomElem().getDescription();
        LinearLayout column = new LinearLayout(c);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(text(title, topTextSize));
        column.addView(text(TextUtils.isEmpty(summary) ? "[自定义消息]" : summary, bottomTextSize));
        LinearLayout side = new LinearLayout(c);
        side.setOrientation(LinearLayout.VERTICAL);
        side.setGravity(Gravity.END);
        side.addView(text(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(last.getTimestamp() * 1000)), dateTextSize));
        int unread = V2TIMManager.getMessageManager().getUnread(conversationID);
        if (unread > 0 && !noUnreadDot) {
            TextView dot = text(String.valueOf(unread), dateTextSize);
            dot.setTextColor(Color.WHITE);
            dot.setBackgroundColor(Color.RED);
            side.addView(dot);
        }
        LinearLayout row = new LinearLayout(c);
        int pad = ScreenUtil.getPxByDp(8);
        row.setPadding(pad, pad, pad, pad);
        row.addView(avatar, ScreenUtil.getPxByDp(48), ScreenUtil.getPxByDp(48));
        column.setPadding(pad, 0, pad, 0);
        row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(side);
        return row;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener);
        super.onDetachedFromWindow();
    }
}
