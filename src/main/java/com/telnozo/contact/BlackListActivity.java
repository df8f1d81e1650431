/*
 * Shows the blocked-contacts list in a title-barred screen whose back button closes it and whose
 * right-side controls are hidden. Tapping a row opens that contact's profile, and the list is
 * reloaded from its data source on every resume.
 */
package com.telnozo.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telnozo.BaseActivity;
import com.telnozo.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

public class BlackListActivity extends BaseActivity{

    private ContactListView mListView;
    private TitleBarLayout mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_blacklist_activity);
        init();
    }

    private void init(){
        mTitleBar = (TitleBarLayout) findViewById(R.id.black_list_titlebar);
        mTitleBar.setTitle(getResources().getString(R.string.blacklist), ITitleBarLayout.POSITION.LEFT);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right-side controls are hidden because this screen has no menu actions.
        mTitleBar.getRightGroup().setVisibility(View.GONE);

        mListView = (ContactListView) findViewById(R.id.black_list);
        mListView.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contactItemBean) {
                Intent intent = new Intent(BlackListActivity.this, FriendProfileActivity.class);
                // The bean is passed under "content", the same key FriendProfileActivity reads
                // with getSerializableExtra, so both must stay in step.
                intent.putExtra("content", contactItemBean);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from a profile screen where
        // the contact may have changed.
        loadDataSource();
    }

    /**
     * Public so callers other than onResume can force a reload of the list.
     */
    public void loadDataSource(){
        // 2: 黑名单数据源
        mListView.loadDataSource(2);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
