/*
 * Reads a packet count, a coin total and a title, checks them, then posts them on a background
 * AsyncTask. On a reply with code 0 or more, the returned hongbaoid is packed with the sender's id
 * and nickname and the inputs into a custom message sent through ChatLayoutHelper.thelayout. Any
 * failure re-enables the send button and shows the server's msg, or an empty reason, in an alert.
 * The inputs are stored in fields on send, and both the request and the chat message read those
 * same fields.
 */
package com.telnozo.hongbao;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.telnozo.R;
import com.telnozo.helper.ChatLayoutHelper;
import com.telnozo.helper.CustomMessage;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.util.NetUtils;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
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
 * Sends a red packet into the chat of ChatLayoutHelper.thelayout: the server takes the coins and
 * gives the packet an id, then a "telnozo_game_hongbao" message (cmd 1002) is sent and the screen
 * closes with RESULT_OK.
 */
public class HongBaoActivity extends AppCompatActivity {

    private EditText mCountView;
    private EditText mMoneyView;
    private EditText mTitleView;
    /**
     * Set by send before the task starts and read by both the request body and the chat message,
     * so the two always carry the same values.
     */
    private int hongbaocount;
    private int hongbaomoney;
    private String hongbaotitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hongbao);

        TitleBarLayout titleBar = findViewById(R.id.hongbao_title_bar);
        titleBar.setTitle(getString(R.string.hongbao_custom_action), ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getRightGroup().setVisibility(View.GONE);
        titleBar.setLeftIcon(R.drawable.back_black);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCountView = findViewById(R.id.hongbao_count);
        mMoneyView = findViewById(R.id.hongbao_money);
        mTitleView = findViewById(R.id.hongbao_title);
        findViewById(R.id.hongbao_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        try {
            // A parse failure in either field lands in the catch and sets the count to 0, which
            // the check below rejects; e.g. count "3" with money "abc" still fails.
            hongbaocount = Integer.parseInt(mCountView.getText().toString().trim());
            hongbaomoney = Integer.parseInt(mMoneyView.getText().toString().trim());
        } catch (NumberFormatException e) {
            hongbaocount = 0;
        }
        // Every packet holds at least one coin, e.g. 3 packets need at least 3 coins.
        if (hongbaocount <= 0 || hongbaomoney < hongbaocount) {
            showAlert(getString(R.string.hongbao_input_err_text));
            return;
        }
        hongbaotitle = mTitleView.getText().toString().trim();
        if (hongbaotitle.length() == 0) {
            hongbaotitle = getString(R.string.hongbao_default_title);
        }
        // The button stays off while the request runs, so a second tap cannot start a second
        // packet; it is turned back on only on failure.
        findViewById(R.id.hongbao_send).setEnabled(false);
        new SendHongBaoProcess().execute();
    }

    /**
     * Posts count, money, title and the sender's nickname; the reply carries the new hongbaoid.
     */
    class SendHongBaoProcess extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            String strUrl = String.format("https://www.hongbao-api.example/flask/v1/telnozo/im/sendhongbao/%d", NetworkEngine.instance().getMyUserId());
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
                dataObject.put("hongbaocount", hongbaocount);
                dataObject.put("hongbaomoney", hongbaomoney);
                dataObject.put("hongbaotitle", hongbaotitle);
                dataObject.put("usernick", NetworkEngine.instance().getCurLoginUserInfo().getStrNickName());
                // The body is encoded to UTF-8 bytes first so Content-Length counts bytes, not
                // characters; e.g. a two-character Chinese title adds six bytes.
                byte[] data = dataObject.toString().getBytes("UTF-8");
                conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.close();
                // Any status other than 200, and any exception above, gives an empty string, which
                // onPostExecute then fails to parse.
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
                // An empty or non-JSON reply, a missing code or hongbaoid, or a JSONException
                // while building the message all reach the catch and end in the failure alert with
                // an empty reason.
                JSONObject jsonObject = new JSONObject(json);
                // Any code of zero or more counts as success; a negative code uses the server's
                // msg as the reason.
                if (jsonObject.getInt("code") >= 0) {
                    sendHongBaoMsg(jsonObject.getInt("hongbaoid"));
                    return;
                }
                msg = jsonObject.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            findViewById(R.id.hongbao_send).setEnabled(true);
            // The alert needs a live window, so it is skipped once the screen is closing.
            if (!isFinishing()) {
                showAlert(String.format(getString(R.string.hongbao_send_failed), msg));
            }
        }
    }

    /**
     * The payload's data holds what HongBaoDetail and CustomHongBaoUIController read: hongbaoid,
     * the owner's userid and nickname, title, count and money.
     */
    private void sendHongBaoMsg(int hongbaoid) throws JSONException {
        JSONObject dataobj = new JSONObject();
        dataobj.put("userid", NetworkEngine.instance().getMyUserId());
        dataobj.put("ownerusernick", NetworkEngine.instance().getCurLoginUserInfo().getStrNickName());
        dataobj.put("hongbaoid", hongbaoid);
        dataobj.put("hongbaotitle", hongbaotitle);
        dataobj.put("hongbaocount", hongbaocount);
        dataobj.put("hongbaomoney", hongbaomoney);
        dataobj.put("hongbaobgimg", "");
        JSONObject msgobj = new JSONObject();
        // The cmd and the celltype carry the same number; the result pairing checks both.
        msgobj.put("cmd", 1002);
        msgobj.put("data", dataobj);

        CustomMessage customMessage = new CustomMessage();
        customMessage.celltype = 1002;
        customMessage.businessID = "telnozo_game_hongbao";
        customMessage.version = TUIKitConstants.version;
        customMessage.text = hongbaotitle;
        // The cmd/data JSON travels in the link field, and Gson serializes the whole CustomMessage
        // as the custom message's data.
        customMessage.link = msgobj.toString();
        MessageInfo msg = MessageInfoUtil.buildCustomMessage(new Gson().toJson(customMessage));
        msg.setExtra("[红包]");
        ChatLayoutHelper.thelayout.sendMessage(msg, false);
        // This runs only after a successful reply, once the message has been handed to the chat
        // layout.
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
