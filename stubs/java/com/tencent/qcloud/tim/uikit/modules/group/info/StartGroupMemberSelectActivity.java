// Stand-in for TUIKit's @-mention member picker: lists the members of the group in extra "groupInfo";
// a tap returns result 3 with "user_id_select" and "user_namecard_select".
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.imsdk.v2.V2TIMManager;

import java.util.ArrayList;
import java.util.List;

public class StartGroupMemberSelectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupInfo group = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        List<String> ids = V2TIMManager.getInstance().getGroupMembers(group.getId());
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            String nick = V2TIMManager.getInstance().getUserInfo(id).getNickName();
            names.add(TextUtils.isEmpty(nick) ? id : nick);
        }
        setTitle(group.getChatName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(3, new Intent().putExtra("user_id_select", ids.get(position)).putExtra("user_namecard_select", names.get(position)));
            finish();
        });
        setContentView(list);
    }
}
