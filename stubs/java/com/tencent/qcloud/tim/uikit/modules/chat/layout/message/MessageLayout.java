// Stand-in for TUIKit's message list: one row per message (avatar, name, time, bubble). Text shows
// as is; custom messages go to the registered IOnCustomMessageDrawListener.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tim.uikit.component.gatherimage.SynthesizedImageView;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Extends ListView, whereas TUIKit's MessageLayout is a RecyclerView, so RecyclerView methods such
 * as getLayoutManager or addItemDecoration cannot be called on this stub.
 */
public class MessageLayout extends ListView {
    /** A change type of MessageListAdapter.notifyDataSourceChanged: a message was changed. */
    public static final int DATA_CHANGE_TYPE_UPDATE = 1;

    public interface OnEmptySpaceClickListener {
        void onClick();
    }

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);

        void onClickFile(View view, String path);

        void onClickMsgURL(View view, MotionEvent event, String url);
    }

    private static class Bubble extends FrameLayout implements ICustomMessageViewGroup {
        Bubble(Context context) {
            super(context);
        }

        @Override
        public void addMessageContentView(View view) {
            addView(view);
        }
    }

    private int avatarRadius, nameFontSize = 12, nameFontColor = 0xFF888888, timeFontSize = 12, timeFontColor = 0xFF888888;
    private IOnCustomMessageDrawListener drawListener;
    private OnEmptySpaceClickListener emptySpaceListener;
    private OnItemClickListener itemListener;
    private MotionEvent lastTouch;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
        setAdapter(new MessageListAdapter(this));
    }

    public void setAvatarRadius(int radius) { avatarRadius = radius; }
    public void setNameFontSize(int size) { nameFontSize = size; }
    public void setNameFontColor(int color) { nameFontColor = color; }
    public void setChatTimeFontSize(int size) { timeFontSize = size; }
    public void setChatTimeFontColor(int color) { timeFontColor = color; }
    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) { drawListener = listener; }
    public void setEmptySpaceClickListener(OnEmptySpaceClickListener listener) { emptySpaceListener = listener; }
    public void setOnItemClickListener(OnItemClickListener listener) { itemListener = listener; }

    /** Offers copying a text message. */
    public void showItemPopMenu(int index, MessageInfo info, View view) {
        // Here only text messages get a menu, and its single item copies the text. TUIKit's own
        // popup is not limited to text messages and also offers actions such as deleting and
        // recalling a message.
        if (info.getMsgType() != MessageInfo.MSG_TYPE_TEXT) return;
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.getMenu().add("复制");
        menu.setOnMenuItemClickListener(item -> {
            getContext().getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("message", info.getTimMessage().getText()));
            return true;
        });
        menu.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (lastTouch != null) lastTouch.recycle();
        lastTouch = MotionEvent.obtain(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && emptySpaceListener != null && pointToPosition((int) ev.getX(), (int) ev.getY()) <= 0) {
            emptySpaceListener.onClick();
        }
        return super.dispatchTouchEvent(ev);
    }

    private TextView text(CharSequence s, int size, int color) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextSize(size);
        t.setTextColor(color);
        return t;
    }

    View row(int position, MessageInfo info) {
        Context c = getContext();
        V2TIMMessage m = info.getTimMessage();
        V2TIMUserFullInfo sender = V2TIMManager.getInstance().getUserInfo(info.getFromUser());
        SynthesizedImageView avatar = new SynthesizedImageView(c);
        avatar.setRadius(avatarRadius);
        avatar.setBackgroundColor(0xFFDDDDDD);
        GlideEngine.loadImage(avatar, sender.getFaceUrl());
        avatar.setOnClickListener(v -> { if (itemListener != null) itemListener.onUserIconClick(v, position, info); });
        LinearLayout column = new LinearLayout(c);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
        String name = TextUtils.isEmpty(sender.getNickName()) ? sender.getUserID() : sender.getNickName();
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(m.getTimestamp() * 1000));
        column.addView(text(name + "  " + time, nameFontSize, nameFontColor));
        View content;
        if (info.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM) {
            Bubble bubble = new Bubble(c);
            try {
                if (drawListener != null) drawListener.onDraw(bubble, info);
            } catch (JSONException e) {
                TUIKitLog.e("MessageLayout", "custom message: " + e);
            }
            if (bubble.getChildCount() == 0) {
                String desc = m.getCustomElem().getDescription();
                bubble.addView(text(TextUtils.isEmpty(desc) ? "[自定义消息]" : desc, 15, 0xFF000000));
            }
            content = bubble;
        } else {
            content = text(m.getText(), 15, 0xFF000000);
            Matcher url = Patterns.WEB_URL.matcher(m.getText());
            if (url.find()) {
                String link = url.group();
                content.setOnClickListener(v -> { if (itemListener != null) itemListener.onClickMsgURL(v, lastTouch, link); });
            }
        }
        content.setOnLongClickListener(v -> {
            if (itemListener != null) itemListener.onMessageLongClick(v, position, info);
            return true;
        });
        column.addView(content);
        LinearLayout row = new LinearLayout(c);
        row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
        int pad = ScreenUtil.getPxByDp(6);
        row.setPadding(pad, pad, pad, pad);
        column.setPadding(pad, 0, pad, 0);
        int size = ScreenUtil.getPxByDp(40);
        if (!info.isSelf()) row.addView(avatar, size, size);
        row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (info.isSelf()) row.addView(avatar, size, size);
        return row;
    }
}
