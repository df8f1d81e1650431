// Stand-in for TUIKit's round ImageView.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qcloud.tim.uikit.component.gatherimage.SynthesizedImageView;

public class CircleImageView extends SynthesizedImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float cornerRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }
}
