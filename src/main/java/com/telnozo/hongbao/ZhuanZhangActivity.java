/*
 * Reads a coin amount and a title, then posts them with the peer's user id on a background
 * AsyncTask. On a reply with code 0 or more, a custom message is built from the returned
 * zhuanzhangid, both users' ids and names, the amount and the title, and sent through
 * ChatLayoutHelper.thelayout. The peer comes from that layout's ChatInfo, read once in onCreate:
 * its name heads the screen and its id is parsed as the receiver. Failures re-enable the send
 * button and show the server's msg in an alert.
 */
package com.telnozo.hongbao;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.telnozo.R;
import com.telnozo.helper.ChatLayoutHelper;
import com.telnozo.helper.CustomMessage;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.util.NetUtils;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends coins to the peer of the one-to-one chat of ChatLayoutHelper.thelayout: the server takes
 * the coins and gives the transfer an id, then a "telnozo_game_zhuanzhang" message (cmd 1004) is
 * sent and the screen closes with RESULT_OK.
 */
public class ZhuanZhangActivity extends AppCompatActivity {

    private EditText mMoneyView;
    private EditText mTitleView;
    private ChatInfo mChatInfo;
    private int money;
    private String zhuanzhangtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuanzhang);
        // Read once here, so the chat layout must already be set; the same ChatInfo supplies the
        // receiver's id and name for both the request and the message.
        mChatInfo = ChatLayoutHelper.thelayout.getChatInfo();

        TitleBarLayout titleBar = findViewById(R.id.zhuanzhang_title_bar);
        titleBar.setTitle(getString(R.string.zhuanzhang_custom_action), ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getRightGroup().setVisibility(View.GONE);
        titleBar.setLeftIcon(R.drawable.back_black);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.zhuanzhang_to)).setText(String.format(getString(R.string.zhuanzhang_to_info_text), mChatInfo.getChatName()));
        mMoneyView = findViewById(R.id.zhuanzhang_money);
        mTitleView = findViewById(R.id.zhuanzhang_title);
        findViewById(R.id.zhuanzhang_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        try {
            money = Integer.parseInt(mMoneyView.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Blank or non-numeric input, or a number beyond int range, becomes 0 and is rejected
            // below.
            money = 0;
        }
        // Only positive amounts pass; e.g. 0 or -5 shows the input error and nothing is sent.
        if (money <= 0) {
            showAlert(getString(R.string.zhuanzhang_input_err_text));
            return;
        }
        zhuanzhangtitle = mTitleView.getText().toString().trim();
        if (zhuanzhangtitle.length() == 0) {
            zhuanzhangtitle = getString(R.string.zhuanzhang_default_title);
        }
        // Disabled while the request runs so repeated taps cannot send twice; only the failure
        // path enables it again.
        findViewById(R.id.zhuanzhang_send).setEnabled(false);
        new SendZhuanZhangProcess().execute();
    }

    /**
     * Posts the receiver's id, money and title; the reply carries the new zhuanzhangid.
     */
    class SendZhuanZhangProcess extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            String strUrl = String.format("https://www.server.example/flask/v1/telnozo/im/sendzhuanzhang/%d", NetworkEngine.instance().getMyUserId());
            try {
                strUrl = strUrl + "?sessionkey=" + URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
                strUrl = NetworkEngine.urlAddSessionKey(strUrl);
                HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; encoding=utf-8");
                conn.setRequestProperty("Accept", "application/json");

                JSONObject dataObject = new JSONObject();
                // IM user ids are the game user ids in decimal.
                dataObject.put("touserid", Integer.parseInt(mChatInfo.getId()));
                dataObject.put("money", money);
                dataObject.put("zhuanzhangtitle", zhuanzhangtitle);
                // The UTF-8 bytes are measured for Content-Length, so multi-byte title characters
                // are counted in bytes, e.g. three for each Chinese character.
                byte[] data = dataObject.toString().getBytes("UTF-8");
                conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.close();
                // Non-200 statuses and exceptions, including a chat id that does not parse as an
                // int, fall through to an empty result.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return NetUtils.readString(conn.getInputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String json) {
            String msg = "";
            try {
                // An empty reply, a missing code or zhuanzhangid, or a JSONException while
                // building the message all lead to the catch, so the alert then shows an empty
                // reason.
                JSONObject jsonObject = new JSONObject(json);
                // Success is code 0 or above; below 0, the server's msg becomes the alert's
                // reason.
                if (jsonObject.getInt("code") >= 0) {
                    sendZhuanZhangMsg(jsonObject.getInt("zhuanzhangid"));
                    return;
                }
                msg = jsonObject.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            findViewById(R.id.zhuanzhang_send).setEnabled(true);
            // No dialog is built for a screen that is already finishing, since it would have no
            // window to attach to.
            if (!isFinishing()) {
                showAlert(String.format(getString(R.string.zhuanzhang_send_failed), msg));
            }
        }
    }

    /**
     * The payload's data holds what ZhuanZhangDetail and CustomZhuanZhangUIController read:
     * zhuanzhangid, the sender's userid and nickname, the receiver's nickname, money and title.
     */
    private void sendZhuanZhangMsg(int zhuanzhangid) throws JSONException {
        JSONObject dataobj = new JSONObject();
        dataobj.put("zhuanzhangid", zhuanzhangid);
        dataobj.put("userid", NetworkEngine.instance().getMyUserId());
        dataobj.put("usernick", NetworkEngine.instance().getCurLoginUserInfo().getStrNickName());
        // The receiver is stored as the numeric id posted in the request and, below, as the chat
        // name shown in onCreate.
        dataobj.put("touserid", Integer.parseInt(mChatInfo.getId()));
        dataobj.put("tousernick", mChatInfo.getChatName());
        dataobj.put("money", money);
        dataobj.put("zhuanzhangtitle", zhuanzhangtitle);
        dataobj.put("zhuanzhangbgimg", "");
        JSONObject msgobj = new JSONObject();
        // The cmd and the celltype carry the same number; the result pairing checks both.
        msgobj.put("cmd", 1004);
        msgobj.put("data", dataobj);

        CustomMessage customMessage = new CustomMessage();
        customMessage.celltype = 1004;
        customMessage.businessID = "telnozo_game_zhuanzhang";
        customMessage.version = TUIKitConstants.version;
        customMessage.text = zhuanzhangtitle;
        // The cmd/data JSON rides in the link field, and Gson turns the whole CustomMessage into
        // the custom data that is sent.
        customMessage.link = msgobj.toString();
        MessageInfo msg = MessageInfoUtil.buildCustomMessage(new Gson().toJson(customMessage));
        msg.setExtra("[转账]");
        ChatLayoutHelper.thelayout.sendMessage(msg, false);
        // Set only on this path, after the server accepted the transfer and the message was handed
        // to the chat.
        setResult(RESULT_OK);
        finish();
    }

    protected void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.show();
    }
}
