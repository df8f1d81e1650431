/*
 * Backs the claim list of the red packet detail screen: each row is a map with userid, usernick,
 * gettime and getmoney, drawn into a recycled item view. The caller owns the list, and update
 * swaps it whole and redraws. Each bound row starts an asynchronous profile lookup for the
 * claimer's avatar, and the holder's bound id keeps a late reply from painting a row that has
 * since been reused.
 */
package com.telnozo.hongbao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.login.UserModel;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HongBaoGetAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private List<Map<String, Object>> listItems;
    private Context ctx;
    /**
     * Held only for callers through getClickedItem and setClickedItem; nothing in the adapter
     * reads it.
     */
    private Map<String, Object> clickedItem;

    public HongBaoGetAdapter(Context context, List<Map<String, Object>> listObj) {
        this.ctx = context;
        listContainer = LayoutInflater.from(context);
        // The caller's list itself is kept, so outside changes show up on the next redraw.
        this.listItems = listObj;
    }

    public void update(List<Map<String, Object>> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must not be null, since it is dereferenced directly here.
        return listItems.size();
    }

    public void removeItem(int position,boolean bUpdate)
    {
        // Removes from the shared list in place; passing false lets a caller batch removals and
        // notify once, e.g. removing rows 3 then 2 so the lower index stays valid.
        this.listItems.remove(position);

        if(bUpdate)
            notifyDataSetChanged();


    }

    @Override
    public Object getItem(int i) {
        return this.listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift when rows are removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ListItemView listItemView;
        // A new row inflates the item layout and caches its child views in a ListItemView tag; a
        // recycled row reuses that tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.hongbao_get_item,
                    null);
            listItemView.avater_image = (ImageView) convertView.findViewById(R.id.user_avatar);
            listItemView.nick_name = (TextView) convertView.findViewById(R.id.user_nick);
            listItemView.gettime = (TextView) convertView.findViewById(R.id.hongbao_gettime);
            listItemView.getmoney = (TextView) convertView.findViewById(R.id.hongbao_getmoney);

            convertView.setTag(listItemView);

        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Map values must have the types getListItems puts in, an Integer userid and String
        // others, or these casts throw.
        int userid = ((int) listItems.get(position).get("userid"));
        String username = ((String) listItems.get(position).get("usernick"));
        String gettime = ((String) listItems.get(position).get("gettime"));
        String getmoney = ((String) listItems.get(position).get("getmoney"));

        listItemView.nick_name.setText(username);
        final String boundId = String.format("%d", userid);
        listItemView.boundUserId = boundId;
        // The default face is set first so a recycled row does not show the previous user's avatar
        // while the lookup is pending.
        listItemView.avater_image.setImageResource(R.drawable.defaultface);
        listItemView.gettime.setText(gettime);
        listItemView.getmoney.setText(getmoney);

        //获取领取者的头像
        List<String> userIDList = new ArrayList<>();
        userIDList.add(String.format("%d", userid));

        V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(final List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.size() == 0
                        || !boundId.equals(listItemView.boundUserId)) {
                    return;
                }
                final List<UserModel> userModels = new ArrayList<>();
                for (V2TIMUserFullInfo info : v2TIMUserFullInfos) {
                    UserModel userModel = new UserModel();
                    userModel.userId = info.getUserID();
                    userModel.userName = info.getNickName();
                    userModel.userAvatar = info.getFaceUrl();
                    if (userModel.userAvatar.length() != 0)
                        GlideEngine.loadImage(listItemView.avater_image, userModel.userAvatar, R.drawable.defaultface, 50);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });


        return convertView;
    }

    public final class ListItemView {
        public ImageView avater_image;
        public TextView nick_name;
        public TextView gettime;
        public TextView getmoney;
        public String boundUserId;
    }

    public Map<String, Object> getClickedItem() {
        return clickedItem;
    }

    public void setClickedItem(Map<String, Object> clickedItem) {
        this.clickedItem = clickedItem;
    }


}
