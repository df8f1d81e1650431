/*
 * Lists the user's groups with a ContactListView and reloads them on every resume. A tap builds a
 * group ChatInfo whose name is the remark, else the nickname, else the group id. ChatActivity then
 * opens with that ChatInfo in its "chatInfo" extra. The title bar keeps only a back button that
 * finishes the screen.
 */
package com.telnozo.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telnozo.BaseActivity;
import com.telnozo.R;
import com.telnozo.chat.ChatActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

/**
 * Lists the groups the user is in. Tapping one opens its group chat.
 */
public class GroupListActivity extends BaseActivity {

    private ContactListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_group_list_activity);

        TitleBarLayout titleBar = findViewById(R.id.group_list_titlebar);
        titleBar.setTitle(getResources().getString(R.string.group_list_title), ITitleBarLayout.POSITION.LEFT);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title group is hidden, so this screen offers no title-bar action besides back.
        titleBar.getRightGroup().setVisibility(View.GONE);

        mListView = findViewById(R.id.group_list);
        mListView.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contactItemBean) {
                ChatInfo info = new ChatInfo();
                // 2: 群聊
                info.setType(TIMConversationType.Group.value());
                info.setId(contactItemBean.getId());
                // Name precedence, e.g. an empty remark and nickname "Go club" give "Go club";
                // both empty leave the group id.
                String chatName = contactItemBean.getId();
                if (!TextUtils.isEmpty(contactItemBean.getRemark())) {
                    chatName = contactItemBean.getRemark();
                } else if (!TextUtils.isEmpty(contactItemBean.getNickname())) {
                    chatName = contactItemBean.getNickname();
                }
                info.setChatName(chatName);
                Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
                // The key must match the "chatInfo" extra that ChatActivity reads.
                intent.putExtra("chatInfo", info);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate refreshes the list every time the screen comes back
        // to the front.
        super.onResume();
        // 3: 群组数据源
        mListView.loadDataSource(3);
    }
}
