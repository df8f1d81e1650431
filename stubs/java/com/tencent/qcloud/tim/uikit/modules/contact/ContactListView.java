// Stand-in for TUIKit's contact list, from the IM stand-in: data source 1 = three fixed rows (new
// contacts, group chats, blacklist) then the friends; 2 = the blacklist; 3 = the groups the user is in.
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.gatherimage.SynthesizedImageView;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactListView extends ListView {
    public interface OnItemClickListener {
        void onItemClick(int position, ContactItemBean contact);
    }

    private final List<ContactItemBean> items = new ArrayList<>();
    private OnItemClickListener listener;
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() { return items.size(); }
        public Object getItem(int position) { return items.get(position); }
        public long getItemId(int position) { return position; }
        public View getView(int position, View convertView, ViewGroup parent) { return row(items.get(position)); }
    };

    public ContactListView(Context context) {
        this(context, null);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        super.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onItemClick(position, items.get(position));
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void loadDataSource(int dataSource) {
        if (dataSource == 3) {
            items.clear();
            for (String group : V2TIMManager.getInstance().getJoinedGroups()) {
                ContactItemBean bean = new ContactItemBean();
                bean.setId(group);
                items.add(bean);
            }
            adapter.notifyDataSetChanged();
            return;
        }
        V2TIMValueCallback<List<V2TIMFriendInfo>> callback = new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            public void onSuccess(List<V2TIMFriendInfo> list) {
                items.clear();
                if (dataSource != 2) {
                    for (String fixed : new String[]{"新的联系人", "群聊", "黑名单"}) {
                        ContactItemBean bean = new ContactItemBean();
                        bean.setNickname(fixed);
                        items.add(bean);
                    }
                }
                for (V2TIMFriendInfo info : list) {
                    ContactItemBean bean = new ContactItemBean();
                    bean.setId(info.getUserID());
                    bean.setNickname(info.getUserProfile().getNickName());
                    bean.setAvatarurl(info.getUserProfile().getFaceUrl());
                    bean.setRemark(info.getFriendRemark());
                    bean.setFriend(dataSource != 2);
                    bean.setBlackList(dataSource == 2);
                    items.add(bean);
                }
                adapter.notifyDataSetChanged();
            }

            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }
        };
        if (dataSource == 2) V2TIMManager.getFriendshipManager().getBlackList(callback);
        else V2TIMManager.getFriendshipManager().getFriendList(callback);
    }

    private View row(ContactItemBean bean) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = ScreenUtil.getPxByDp(8);
        row.setPadding(pad, pad, pad, pad);
        SynthesizedImageView avatar = new SynthesizedImageView(getContext());
        avatar.setRadius(ScreenUtil.getPxByDp(4));
        avatar.setBackgroundColor(0xFFDDDDDD);
        GlideEngine.loadImage(avatar, bean.getAvatarurl());
        row.addView(avatar, ScreenUtil.getPxByDp(40), ScreenUtil.getPxByDp(40));
        TextView name = new TextView(getContext());
        name.setTextSize(16);
        name.setPadding(pad, 0, 0, 0);
        name.setText(!TextUtils.isEmpty(bean.getRemark()) ? bean.getRemark() : !TextUtils.isEmpty(bean.getNickname()) ? bean.getNickname() : bean.getId());
        row.addView(name);
        return row;
    }
}
