// Stand-in for TUIKit's camera view. There is no camera on the JVM: the preview is blank, and the
// shutter delivers JCameraView.frame (the picture a run or test hands to the camera), or reports an
// error when none is set. Left and right buttons run their listeners (the right one: album).
package com.tencent.qcloud.tim.uikit.component.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.component.video.listener.ClickListener;
import com.tencent.qcloud.tim.uikit.component.video.listener.ErrorListener;
import com.tencent.qcloud.tim.uikit.component.video.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    public static Bitmap frame;
    private final TextView tip;
    private final Button left, right;
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private ClickListener leftListener, rightListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        left = button("<", Gravity.BOTTOM | Gravity.START);
        Button capture = button("O", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        right = button("相册", Gravity.BOTTOM | Gravity.END);
        left.setOnClickListener(v -> { if (leftListener != null) leftListener.onClick(); });
        right.setOnClickListener(v -> { if (rightListener != null) rightListener.onClick(); });
        capture.setOnClickListener(v -> {
            if (frame != null && cameraListener != null) cameraListener.captureSuccess(frame.copy(Bitmap.Config.ARGB_8888, false));
            else if (frame == null && errorListener != null) errorListener.onError();
        });
    }

    private Button button(String text, int gravity) {
        Button b = new Button(getContext());
        b.setText(text);
        addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return b;
    }

    /** Only still pictures are taken, whatever the features or quality. */
    public void setFeatures(int features) {
    }

    public void setMediaQuality(int quality) {
    }

    public void setTip(String text) { tip.setText(text); }
    public void setIconLeftVisibility(int visibility) { left.setVisibility(visibility); }
    public void setErrorLisenter(ErrorListener listener) { errorListener = listener; }
    public void setJCameraLisenter(JCameraListener listener) { cameraListener = listener; }
    public void setLeftClickListener(ClickListener listener) { leftListener = listener; }
    public void setRightClickListener(ClickListener listener) { rightListener = listener; }
}
