/*
 * Draws a red-envelope bubble and opens its detail screen on tap. The layout depends on whether
 * the local user sent the message, the image on whether its custom int is still 0, and the text on
 * whether ChatLayoutHelper's result updater has marked it 101. With that mark, the envelope's
 * userid is compared with the local user's id to pick the owner or peer text. Tapping raises the
 * mark to at least 100 and swaps in the opened image at once.
 */
package com.telnozo.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.hongbao.HongBaoDetail;
import com.telnozo.network.NetworkEngine;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomHongBaoUIController {
    private static final String TAG = CustomHongBaoUIController.class.getSimpleName();

    public static void onDraw(Context context, ICustomMessageViewGroup parent, final CustomMessage data) throws JSONException {
        // parent indicates custom message bubble area,you can add your costom views to this view;
        int layoutid = R.layout.custom_message_layout;
        boolean frommy = data.msginfo.isSelf();
        if (frommy) {
            layoutid = R.layout.custom_message_layout_fromme;
        }

        LayoutInflater mInflater = LayoutInflater.from(TelnoZoApplication.instance());
        View view = mInflater.inflate(layoutid, null, false);
        parent.addMessageContentView(view);

        String customInt = String.format("%d", data.msginfo.getCustomInt());
        Log.i("custom int: ", customInt);

        ImageView imagebg = view.findViewById(R.id.custom_message_img_bg);
        // Any nonzero mark, 100 after a tap or 101 after a result, shows the opened image.
        if (data.msginfo.getCustomInt() == 0) {
            imagebg.setImageResource(R.drawable.redenvelope_s);
        } else {
            imagebg.setImageResource(R.drawable.redenvelope_o);
        }

        TextView descTv = view.findViewById(R.id.test_custom_message_tv);
        int userid = 0;
        int cmd = 0;
        try {
            // A link whose cmd is not 1002 returns here, so the view stays added with no text set
            // and no tap handler.
            JSONObject jsonObject = new JSONObject(data.link);
            cmd = jsonObject.getInt("cmd");
            if (cmd != 1002) {
                return;
            }

            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            if (jsonObject1 == null) {
                return;
            }

            userid = jsonObject1.getInt("userid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data == null) {
            descTv.setText("不支持的自定义消息");
        } else {
            // Example: with mark 101 and envelope userid 42, a local id of 42 gives the owner text
            // and a local id of 7 gives the peer text.
            if (data.msginfo.getCustomInt() != 101) {
                descTv.setText(data.text);
            } else {
                if (cmd == 1002) {
                    if (userid == NetworkEngine.instance().getMyUserId()) {
                        descTv.setText(R.string.hongbao_owner_take_text);
                    } else {
                        descTv.setText(R.string.hongbao_peer_take_text);
                    }
                }
            }
        }


        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }
                Intent intent = new Intent(TelnoZoApplication.instance(), HongBaoDetail.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("hongbaoinfo", data.link);
                TelnoZoApplication.instance().startActivity(intent);
                // Only raises the mark, so a 101 set by the updater is kept and the taken text
                // survives redraws.
                if (data.msginfo.getCustomInt() < 100) {
                    data.msginfo.setCustomInt(100);
                }
                // Set directly so the opened image shows without waiting for the row to redraw.
                imagebg.setImageResource(R.drawable.redenvelope_o);
            }
        });
    }
}
