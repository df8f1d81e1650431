// Stand-in for the app-modified TUIKit title bar: left group (icon, title), middle title, right group
// (title, icon).
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final LinearLayout leftGroup, rightGroup;
    private final ImageView leftIcon, rightIcon;
    private final TextView leftTitle, middleTitle, rightTitle;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = ScreenUtil.getPxByDp(12);
        leftGroup = group(pad);
        leftIcon = new ImageView(context);
        leftTitle = new TextView(context);
        leftGroup.addView(leftIcon);
        leftGroup.addView(leftTitle);
        middleTitle = new TextView(context);
        middleTitle.setGravity(Gravity.CENTER);
        middleTitle.setTextSize(17);
        addView(middleTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightGroup = group(pad);
        rightTitle = new TextView(context);
        rightIcon = new ImageView(context);
        rightGroup.addView(rightTitle);
        rightGroup.addView(rightIcon);
    }

    private LinearLayout group(int pad) {
        LinearLayout g = new LinearLayout(getContext());
        g.setGravity(Gravity.CENTER_VERTICAL);
        g.setPadding(pad, 0, pad, 0);
        addView(g, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return g;
    }

    public void setTitle(String title, POSITION position) {
        (position == POSITION.LEFT ? leftTitle : position == POSITION.RIGHT ? rightTitle : middleTitle).setText(title);
    }

    public void setOnLeftClickListener(OnClickListener listener) { leftGroup.setOnClickListener(listener); }
    public void setOnRightClickListener(OnClickListener listener) { rightGroup.setOnClickListener(listener); }
    public LinearLayout getLeftGroup() { return leftGroup; }
    public LinearLayout getRightGroup() { return rightGroup; }
    public ImageView getRightIcon() { return rightIcon; }
    public TextView getMiddleTitle() { return middleTitle; }
    public void setLeftIcon(int resId) { leftIcon.setImageResource(resId); }
    public void setRightIcon(int resId) { rightIcon.setImageResource(resId); }

    /** Keeps the bar 50dp tall below the status bar. */
    public void ensureStatusBarInset() {
        ScreenUtil.refreshTopBarStatusInset(this, ScreenUtil.getPxByDp(50));
    }
}
