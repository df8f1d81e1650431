/*
 * Shows a contact's profile from a ContactItemBean passed in the launching intent under "content",
 * as both BlackListActivity and ContactFragment send it. The start-conversation button builds a
 * one-to-one ChatInfo and opens ChatActivity; the delete-friend button returns to MainActivity.
 */
package com.telnozo.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telnozo.BaseActivity;
import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.chat.ChatActivity;
import com.telnozo.main.MainActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;

public class FriendProfileActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_friend_profile_activity);

        FriendProfileLayout layout = (FriendProfileLayout) findViewById(R.id.friend_profile);
        Intent intent = getIntent();
        // The extra may be absent; initData then receives null, since getSerializableExtra returns
        // null for a missing key.
        layout.initData(intent.getSerializableExtra("content"));
        layout.setOnButtonClickListener(new FriendProfileLayout.OnButtonClickListener() {
            @Override
            public void onStartConversationClick(ContactItemBean contact) {
                ChatInfo info = new ChatInfo();
                // 1: 单聊
                info.setType(TIMConversationType.C2C.value());
                // The contact's id identifies the chat, whatever display name is picked below.
                info.setId(contact.getId());
                // Display name falls back from remark to nickname to id; e.g. an empty remark and
                // nickname "Tom" gives "Tom", and both empty gives the id.
                String name = contact.getId();
                if (!TextUtils.isEmpty(contact.getRemark())){
                    name = contact.getRemark();
                }
                else if (!TextUtils.isEmpty(contact.getNickname())){
                    name = contact.getNickname();
                }
                info.setChatName(name);

                // ChatActivity reads the ChatInfo back under the "chatInfo" key; the application
                // context needs FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(TelnoZoApplication.instance(), ChatActivity.class);
                intent.putExtra("chatInfo", info);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TelnoZoApplication.instance().startActivity(intent);
            }

            @Override
            public void onDeleteFriendClick(String id) {
                // Starts MainActivity from this activity's own context, so no NEW_TASK flag is
                // needed; this screen is not finished here.
                Intent intent = new Intent(TelnoZoApplication.instance(), MainActivity.class);
                startActivity(intent);
            }
        });
    }
}
