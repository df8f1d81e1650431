/*
 * Draws a transfer bubble for link commands 1004 and 1005 and opens a detail screen when it is
 * tapped. onDraw reads userid and money from the link's data object, picks the sender or receiver
 * layout by comparing userid with the local user id, and shows the amount. The background and the
 * text follow the message's custom int: 0 selects one background, and 101 swaps the text for a
 * "taken" notice. A tap passes the raw link to ZhuanZhangDetail and raises the custom int to at
 * least 100.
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
import com.telnozo.hongbao.ZhuanZhangDetail;
import com.telnozo.network.NetworkEngine;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理自定义消息 UI 渲染类。
 */
public class CustomZhuanZhangUIController {

    private static final String TAG = CustomZhuanZhangUIController.class.getSimpleName();

    /**
     * Unlike the vary bubble, nothing is added to parent when the link does not parse or carries
     * another cmd, because both cases return before inflation.
     */
    public static void onDraw(final Context context, ICustomMessageViewGroup parent, final CustomMessage data) throws JSONException {
        int userid = 0;
        long money = 0;
        // On a parse failure no view is added.
        try {
            JSONObject jsonObject = new JSONObject(data.link);
            int cmd = jsonObject.getInt("cmd");
            if(cmd != 1004 && cmd != 1005)
                return;
            JSONObject info = jsonObject.getJSONObject("data");
            userid = info.getInt("userid");
            // money is read as an int and widened to long, so values beyond int range fail the
            // read and end drawing.
            money =  info.getInt("money");
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }

        int resId;
        // The layout is chosen by the userid in the payload, not by who sent the message. When the
        // payload's userid is the local user, the "me" layout is used.
        if (userid == NetworkEngine.instance().getMyUserId()) {
            resId = R.layout.zhuanzhang_message_me_layout;
        } else {
            resId = R.layout.zhuanzhang_message_layout;
        }

        View view = LayoutInflater.from(TelnoZoApplication.instance())
                .inflate(resId, null, false);
        parent.addMessageContentView(view);

        Log.i("custom int: ", String.format("%d", data.msginfo.getCustomInt()));
        final ImageView imagebg = view.findViewById(R.id.custom_message_img_bg);
        if(data.msginfo.getCustomInt() == 0) {
            imagebg.setImageResource(R.drawable.zhuanzhang_s);
        } else {
            imagebg.setImageResource(R.drawable.zhuanzhang_o);
        }

        TextView moneyTv = view.findViewById(R.id.money_tv);
        TextView messageTv = view.findViewById(R.id.test_custom_message_tv);

        // The money value is formatted with a string resource taken from the caller's context,
        // while inflation uses the application instance.
        moneyTv.setText(String.format(context.getString(R.string.zhuanzhang_show_money_info_text), money));
        if(data == null){
            messageTv.setText("不支持的自定义消息");
        }else{
            // For 101 the text depends on the same userid check. The owner sees
            // zhuanzhang_owner_take_text and anyone else sees zhuanzhang_peer_take_text.
            if(data.msginfo.getCustomInt() != 101) {
                messageTv.setText(data.text);
            } else {
                if (userid == NetworkEngine.instance().getMyUserId()) {
                    messageTv.setText(R.string.zhuanzhang_owner_take_text);
                } else {
                    messageTv.setText(R.string.zhuanzhang_peer_take_text);
                }
            }
        }

        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data != null){
                    Intent intent = new Intent(TelnoZoApplication.instance(), ZhuanZhangDetail.class);
                    // The activity is started from the application context rather than an
                    // activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("zhuanzhanginfo", data.link);
                    TelnoZoApplication.instance().startActivity(intent);
                    // Only values below 100 are raised. A value of 101 survives a tap and still
                    // selects the taken text on redraw.
                    if(data.msginfo.getCustomInt() < 100)
                        data.msginfo.setCustomInt(100);
                    imagebg.setImageResource(R.drawable.zhuanzhang_o);
                }
            }
        });
    }
}
