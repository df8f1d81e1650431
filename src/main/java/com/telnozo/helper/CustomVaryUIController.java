/*
 * Draws a custom chat bubble for command 1001 and forwards a tap on it to the screen that hosts
 * the chat. onDraw picks a layout by whether the message is the local user's, adds it to the
 * parent group, sets one of two backgrounds from the message's custom int, and fills in the text.
 * A tap sets the custom int to 100, switches the background, and calls doVary on the host activity
 * if it is one of three known types.
 */
package com.telnozo.helper;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.live.LiveGameActivity;
import com.telnozo.network.NetworkFireActivity;
import com.telnozo.network.NetworkWatchActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomVaryUIController {
    private static final String TAG = CustomZhuanZhangUIController.class.getSimpleName();

    private static Context mContext;

    /**
     * The view is added to parent before the link is checked, so every call leaves a bubble in the
     * group.
     */
    public static void onDraw(Context context, ICustomMessageViewGroup parent, final CustomMessage data) throws JSONException {
        // Kept so the click listener can reach the activity hosting this bubble.
        final Context hostContext = context;
        int resId;
        if (data.msginfo.isSelf()) {
            resId = R.layout.custom_vary_graph_message_layout_fromme;
        } else {
            resId = R.layout.custom_vary_graph_message_layout;
        }

        View view = LayoutInflater.from(TelnoZoApplication.instance())
                .inflate(resId, null, false);
        parent.addMessageContentView(view);

        Log.i("custom int: ", String.format("%d", data.msginfo.getCustomInt()));
        final ImageView imagebg = view.findViewById(R.id.custom_message_img_bg);
        // A value of 0 shows varybg1. Any other value, including the 100 set on tap, shows
        // varybg2.
        if(data.msginfo.getCustomInt() == 0) {
            imagebg.setImageResource(R.drawable.varybg1);
        } else {
            imagebg.setImageResource(R.drawable.varybg2);
        }

        TextView messageTv = view.findViewById(R.id.test_custom_message_tv);

        try {
            JSONObject jsonObject = new JSONObject(data.link);
            int cmd = jsonObject.getInt("cmd");
            // Any other cmd returns after the view is already added, so the bubble keeps its
            // background but gets no text and no click handling. A link that fails to parse is
            // only logged, and drawing goes on.
            if (cmd != 1001) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(data == null){
            messageTv.setText("不支持的自定义消息");
        }else{
            messageTv.setText(data.text);
        }

        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data != null){
                    // Storing 100 makes later redraws of this message take the varybg2 branch
                    // above, matching the image set on the next line.
                    data.msginfo.setCustomInt(100);
                    imagebg.setImageResource(R.drawable.varybg2);
                    // A host context of any other type gets only the background change.
                    if(hostContext instanceof NetworkWatchActivity){
                        ((NetworkWatchActivity) hostContext).doVary(data);
                    }else if(hostContext instanceof LiveGameActivity){
                        ((LiveGameActivity) hostContext).doVary(data);
                    }else if(hostContext instanceof NetworkFireActivity){
                        ((NetworkFireActivity) hostContext).doVary(data);
                    }

                }
            }
        });
    }
}
