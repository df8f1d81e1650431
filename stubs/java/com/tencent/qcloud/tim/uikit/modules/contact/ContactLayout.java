// Stand-in for TUIKit's contacts view: a title bar over the contact list.
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

public class ContactLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final ContactListView listView;

    public ContactLayout(Context context) {
        this(context, null);
    }

    public ContactLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.getPxByDp(50)));
        listView = new ContactListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** Titles the bar and loads the friends (data source 1). */
    public void initDefault() {
        titleBar.setTitle("通讯录", ITitleBarLayout.POSITION.MIDDLE);
        listView.loadDataSource(1);
    }

    public TitleBarLayout getTitleBar() { return titleBar; }
    public ContactListView getContactListView() { return listView; }
}
