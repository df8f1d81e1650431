/*
 * Draws the bubble for a red-envelope result and opens the envelope's detail screen on tap. onDraw
 * inflates the result layout into parent, reads the two nicknames from the link JSON and fills the
 * take-text format string with them.
 */
package com.telnozo.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.hongbao.HongBaoDetail;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomHongBaoRetUIController {
    private static final String TAG = CustomHongBaoRetUIController.class.getSimpleName();

    public static void onDraw(Context context, ICustomMessageViewGroup parent, final CustomMessage data) throws JSONException {
        LayoutInflater mInflater = LayoutInflater.from(TelnoZoApplication.instance());
        View view = mInflater.inflate(R.layout.custom_message_hongbao_ret_layout, null, false);
        parent.addMessageContentView(view);

        // Logs the row's custom int, which ChatLayoutHelper sets to 101 after the result's first
        // draw.
        String customInt = String.format("%d", data.msginfo.getCustomInt());
        Log.i("custom int: ", customInt);

        TextView descTv = view.findViewById(R.id.test_custom_message_tv);
        String tousername = null;
        String ownerusername = null;
        try {
            // Only a link with cmd 1006 goes on; any other cmd returns after the view is added,
            // leaving it with the layout's text and no tap handler.
            JSONObject jsonObject = new JSONObject(data.link);

            int cmd = jsonObject.getInt("cmd");
            if (cmd != 1006) {
                return;
            }

            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            if (jsonObject1 == null) {
                return;
            }

            // getInt throws on a missing or non-numeric id, which skips the nickname reads and
            // leaves both names null for the formatting below.
            jsonObject1.getInt("touserid");
            jsonObject1.getInt("userid");
            ownerusername = jsonObject1.getString("ownerusernick");
            tousername = jsonObject1.getString("tousernick");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            descTv.setText("不支持的自定义消息");
        } else {
            // tousernick fills the first placeholder and ownerusernick the second.
            descTv.setText(String.format(context.getString(R.string.hongbao_ret_take_text), tousername, ownerusername));
        }

        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }
                Intent intent = new Intent(TelnoZoApplication.instance(), HongBaoDetail.class);
                // Needed because the activity is started from the application context rather than
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("hongbaoinfo", data.link);
                TelnoZoApplication.instance().startActivity(intent);
                // Replacing the 101 mark with 100 means the next draw of this row in
                // ChatLayoutHelper repeats the search for its envelope.
                data.msginfo.setCustomInt(100);
            }
        });
    }
}
