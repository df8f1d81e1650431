// Stand-in for the app-modified TUIKit settings row: [icon] label (android:text) ... content [switch] [>].
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.component.gatherimage.SynthesizedImageView;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

public class LineControllerView extends LinearLayout {
    public ImageView mImageView;
    private TextView nameView, contentView, navView;
    private Switch switchView;

    public LineControllerView(Context context) {
        this(context, null);
    }

    public LineControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = ScreenUtil.getPxByDp(12);
        setPadding(pad, 0, pad, 0);
        mImageView = new SynthesizedImageView(context);
        mImageView.setAdjustViewBounds(true);
        mImageView.setMaxWidth(ScreenUtil.getPxByDp(24));
        mImageView.setMaxHeight(ScreenUtil.getPxByDp(24));
        addView(mImageView);
        nameView = new TextView(context);
        nameView.setPadding(pad / 2, 0, pad, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        nameView.setText(a.getText(0));
        a.recycle();
        addView(nameView);
        contentView = new TextView(context);
        contentView.setGravity(Gravity.END);
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new Switch(context);
        switchView.setVisibility(GONE);
        addView(switchView);
        navView = new TextView(context);
        navView.setText(" >");
        navView.setVisibility(GONE);
        addView(navView);
    }

    public void setContent(String content) { contentView.setText(content); }
    public String getContent() { return contentView.getText().toString(); }
    public void setCanNav(boolean canNav) { navView.setVisibility(canNav ? VISIBLE : GONE); }
    public void setSingleLine(boolean singleLine) { contentView.setSingleLine(singleLine); }
    public boolean isChecked() { return switchView.isChecked(); }

    public void setChecked(boolean checked) {
        switchView.setVisibility(VISIBLE);
        switchView.setChecked(checked);
    }

    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setVisibility(VISIBLE);
        switchView.setOnCheckedChangeListener(listener);
    }
}
