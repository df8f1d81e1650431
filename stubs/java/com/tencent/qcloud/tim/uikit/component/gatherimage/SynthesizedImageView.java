// Stand-in for TUIKit's avatar ImageView: draws its image with rounded corners of a set radius.
package com.tencent.qcloud.tim.uikit.component.gatherimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Only rounds the corners of a single image, whereas TUIKit's SynthesizedImageView also combines
 * several member avatars into one grid picture for a group icon.
 */
public class SynthesizedImageView extends ImageView {
    private int radius;
    private final Path clip = new Path();

    public SynthesizedImageView(Context context) {
        super(context);
    }

    public SynthesizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    protected float cornerRadius() {
        return Math.min(radius, Math.min(getWidth(), getHeight()) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = cornerRadius();
        if (r > 0) {
            clip.reset();
            clip.addRoundRect(0, 0, getWidth(), getHeight(), r, r, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
