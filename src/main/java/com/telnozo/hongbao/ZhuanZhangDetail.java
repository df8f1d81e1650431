/*
 * Shows one transfer whose JSON arrives in the intent extra "zhuanzhanginfo" and lets the receiver
 * claim it. onCreate parses the extra, starts GetZhuanZhangDetail to fetch the server's current
 * record, and fills the views through initViews, which shows different text depending on whether
 * the logged-in user sent the transfer. Tapping the claim button runs TakeZhuanzhangProcess. On a
 * non-negative response code it stores the response in zhuanzhangdetail and calls
 * checkZhuanZhangStatus, which for status 1 updates the view, posts a cmd 1005 custom chat message
 * and closes the screen. Both tasks write zhuanzhangdetail on the main thread, and updateView,
 * SendZhuanZhangTakeMsg and checkZhuanZhangStatus read it.
 */
package com.telnozo.hongbao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.telnozo.R;
import com.telnozo.helper.ChatLayoutHelper;
import com.telnozo.helper.CustomMessage;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.util.NetUtils;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.login.UserModel;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanZhangDetail extends AppCompatActivity{

    /**
     * Parsed intent extra. Its "data" object supplies zhuanzhangid, money, userid, usernick,
     * tousernick and zhuanzhangtitle.
     */
    private JSONObject zhuanzhanginfo;
    /**
     * Transfer id taken from the extra. It becomes the last path segment of both the fetch request
     * and the claim request.
     */
    private int zhuanzhangid;
    /**
     * Latest server response holding a "zhuanzhanginfo" object. It is null until a task's
     * onPostExecute parses a reply, and then each later reply replaces it.
     */
    private JSONObject zhuanzhangdetail;
    private LinearLayout red_je_layout;
    private TextView red_je;
    private int red_type;
    private Intent intent;
    private TitleBarLayout mTitleBar;
    private ImageView headimage;
    private TextView title;
    private TextView red_own;
    private TextView red_des;
    private TextView red_money;
    private  TextView zhuanzhang_take;

    /**
     * User id of the sender from data "userid". It stays 0 if the data could not be read, which
     * also skips the avatar lookup.
     */
    private int nOwnerUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuanzhangdetail);

        intent = getIntent();
        String strpersonal_info = "";

        if(intent != null){
            strpersonal_info = intent.getStringExtra("zhuanzhanginfo");

            try {
                // A missing "data" or "zhuanzhangid" throws here, so neither the fetch nor
                // initViews runs and the views keep their layout defaults.
                zhuanzhanginfo = new JSONObject(strpersonal_info);
                JSONObject jsonObject = zhuanzhanginfo.getJSONObject("data");
                if(jsonObject != null){
                    zhuanzhangid = jsonObject.getInt("zhuanzhangid");
                    // The fetch can start before the views are bound, because onPostExecute is
                    // posted to the main thread and so runs only after onCreate has returned.
                    new GetZhuanZhangDetail().execute();
                }

                initViews();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void initViews() throws JSONException {
        mTitleBar = findViewById(R.id.zhuanzhangdetial_title_bar);
        // 右侧按钮不显示
        mTitleBar.getRightGroup().setVisibility(View.GONE);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhuanZhangDetail.this.finish();
            }
        });
        headimage = findViewById(R.id.red_head);
        title = findViewById(R.id.title);
        red_own = findViewById(R.id.red_own);
        red_des = findViewById(R.id.red_des);
        red_je = findViewById(R.id.red_je);
        red_money = findViewById(R.id.red_money);
        zhuanzhang_take = findViewById(R.id.zhuanzhang_take);

        try {
            JSONObject jsonObject = zhuanzhanginfo.getJSONObject("data");
            if(jsonObject != null){
                long money = jsonObject.getLong("money");
                nOwnerUserID = jsonObject.getInt("userid");

                // Chooses the receiver or the sender wording. For example, if my id is 7 and data
                // userid is 12, the sender's nick and a claim button appear. If userid is 7, the
                // recipient's nick "tousernick" appears and the button becomes INVISIBLE, which
                // keeps its space but takes no clicks.
                if(nOwnerUserID != NetworkEngine.instance().getMyUserId()) {
                    String nick = jsonObject.getString("usernick");
                    String temp_own = String.format(getString(R.string.zhuanzhang_owner_text), nick);
                    red_own.setText(temp_own);

                    String temp_money = String.format(getString(R.string.zhuanzhang_money_info_text), money);
                    red_money.setText(temp_money);
                    zhuanzhang_take.setText(R.string.zhuanzhang_input_get_title_text);
                }else {
                    String nick = jsonObject.getString("tousernick");
                    String temp_own = String.format(getString(R.string.zhuanzhang_to_info_text), nick);
                    red_own.setText(temp_own);

                    String temp_money = String.format(getString(R.string.zhuanzhang_money_info_text), money);
                    red_money.setText(temp_money);

                    zhuanzhang_take.setVisibility(View.INVISIBLE);
                }

                String des = jsonObject.getString("zhuanzhangtitle");
                red_des.setText(des);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each tap starts a new claim request. For the sender the button is invisible, so this
        // listener never fires.
        zhuanzhang_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TakeZhuanzhangProcess().execute();
            }
        });

        // Looks up the sender's IM profile by the decimal id string. The avatar shown is therefore
        // always the sender's, even when the sender is viewing.
        if(nOwnerUserID > 0) {
            List<String> userids = new ArrayList<>();
            userids.add(String.format("%d", nOwnerUserID));
            V2TIMManager.getInstance().getUsersInfo(userids, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                @Override
                public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                    if(v2TIMUserFullInfos != null) {
                        if(v2TIMUserFullInfos.size() != 0) {
                            List<UserModel> models = new ArrayList<>();
                            for (V2TIMUserFullInfo info : v2TIMUserFullInfos) {
                                UserModel model = new UserModel();
                                model.userId = info.getUserID();
                                model.userName = info.getNickName();
                                model.userAvatar = info.getFaceUrl();

                                // An empty face URL leaves the layout's image unchanged. Otherwise
                                // Glide loads it into headimage with defaultface as the
                                // placeholder.
                                if (model.userAvatar.length() != 0) {
                                    GlideEngine.loadImage(headimage, model.userAvatar, R.drawable.defaultface, 50);
                                }
                            }
                        }
                    }
                }

                // Lookup failures are ignored, so the default head image stays.
                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    /**
     * Only status 1, meaning claimed, changes the screen. The receiver sees the claimed amount
     * read as an int from zhuanzhanginfo "money", and the sender sees a fixed text. The claim
     * button is then removed with GONE. Any exception, including a null zhuanzhangdetail, is
     * printed and leaves the view as it was.
     */
    public void updateView(int nStatus){
        if(nStatus == 1){
            try {
                JSONObject jsonObject = zhuanzhangdetail.getJSONObject("zhuanzhanginfo");
                if(zhuanzhanginfo != null) {
                    String text = new String();
                    if(nOwnerUserID != NetworkEngine.instance().getMyUserId()) {
                        int money = jsonObject.getInt("money");
                        text = String.format(getString(R.string.zhuanzhang_take_text), money);
                    }else
                        text = getString(R.string.zhuanzhang_owner_take_text);
                    red_je.setVisibility(View.VISIBLE);
                    red_je.setText(text);

                    zhuanzhang_take.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the claim notice as {"cmd":1005,"data":{userid, usernick, zhuanzhangid, money,
     * zhuanzhangtitle, zhuanzhangbgimg}}. userid and usernick belong to the claiming user, and the
     * id and money come from the server's "zhuanzhanginfo". An exception part way stops the
     * filling, but the message is still sent with whatever fields were already put.
     */
    public void SendZhuanZhangTakeMsg(){
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject info = zhuanzhangdetail.getJSONObject("zhuanzhanginfo");
            if(zhuanzhanginfo == null){
                return;
            }
            jsonObject.put("cmd", 1005);
            JSONObject jo = new JSONObject();
            int nTakeID = NetworkEngine.instance().getMyUserId();
            String strTakeNickName = NetworkEngine.instance().getCurLoginUserInfo().getStrNickName();

            jo.put("userid", nTakeID);
            jo.put("usernick", strTakeNickName);
            // The id comes from the response's "id" key rather than the zhuanzhangid field.
            jo.put("zhuanzhangid", info.getInt("id"));
            jo.put("money", info.getInt("money"));

            // An empty description falls back to the default transfer title, so the notice never
            // carries a blank title.
            String temp = red_des.getText().toString();
            if(temp == null || temp.length() == 0) {
                temp = getString(R.string.zhuanzhang_default_title);
            }
            jo.put("zhuanzhangtitle", temp);
            jo.put("zhuanzhangbgimg", "");

            jsonObject.put("data", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The JSON payload travels as the link string of a CustomMessage. celltype 1005 and
        // businessID mark the message kind, and Gson serializes the whole object as the custom
        // message body.
        String strPayload = jsonObject.toString();
        Gson gson = new Gson();
        CustomMessage customMessage = new CustomMessage();
        customMessage.celltype = 1005;
        customMessage.businessID = "telnozo_game_zhuanzhang_ret";
        customMessage.version = TUIKitConstants.version;
        String title = red_des.getText().toString();
        if(title.length() == 0)
            title = getString(R.string.zhuanzhang_default_title);
        customMessage.text = title;
        // json格式数据
        customMessage.link = strPayload;
        String businessInfoBody = gson.toJson(customMessage);

        MessageInfo info = MessageInfoUtil.buildCustomMessage(businessInfoBody);
        ChatLayoutHelper.thelayout.sendMessage(info, false);
        info.setExtra("[转账]");
        // Closes this screen once the notice has been handed to the chat layout.
        finish();
    }

    /**
     * Called only after a successful claim reply has been stored. Status 1 both refreshes the view
     * and sends the chat notice. Any other status changes nothing, and parse errors are swallowed
     * without a log.
     */
    public void checkZhuanZhangStatus(){
        try {
            JSONObject jsonObject = zhuanzhangdetail.getJSONObject("zhuanzhanginfo");

            if(jsonObject != null){
                int nStatus = jsonObject.getInt("status");
                if (nStatus == 1) {
                    updateView(nStatus);
                    SendZhuanZhangTakeMsg();
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Fetches the transfer's current state when the screen opens, so a transfer that was already
     * claimed shows as claimed.
     */
    class GetZhuanZhangDetail extends AsyncTask<String, String, String>
    {
        public String strFrom;

        @Override
        protected void onPostExecute(String result) {
            try {
                // The reply is stored even when its code is negative. Only a code of 0 or more
                // goes on to check the status.
                zhuanzhangdetail = new JSONObject(result);
                int nErrorCode = zhuanzhangdetail.getInt("code");
                if(nErrorCode >= 0) {
                    JSONObject jsonObject = zhuanzhangdetail.getJSONObject("zhuanzhanginfo");
                    if(jsonObject != null) {
                        // status 1: 已领取
                        int nStatus = jsonObject.getInt("status");
                        if (nStatus == 1) {
                            updateView(nStatus);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
        // doInBackground 开辟一条子线程进行数据加载操作
        @Override
        protected String doInBackground(String... params) {
            //访问网络 获取服务器端数据
            int nUserID = NetworkEngine.instance().getMyUserId();

            String strSessionKey = NetworkEngine.instance().getSessionKey();

            // The path carries the current user id and the transfer id, and the URL-encoded
            // session key is added as a query parameter before the URL passes through
            // urlAddSessionKey.
            String strRequest = String.format("https://www.server.example/flask/v1/telnozo/im/getzhuanzhang/%d/%d", NetworkEngine.instance().getMyUserId(), zhuanzhangid);
            String sessionkey = "";
            try {
                sessionkey = URLEncoder.encode(strSessionKey,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = strRequest + "?sessionkey=" + sessionkey;
            URL m_mqtt_url = null;
            try {
                String strurl = NetworkEngine.urlAddSessionKey(url);
                m_mqtt_url = new URL(strurl);
                HttpURLConnection connection = (HttpURLConnection) m_mqtt_url.openConnection();
                // The connect timeout is 5000 ms. No read timeout is set here.
                connection.setConnectTimeout(5000);
                connection.setDoOutput(true); // 允许连接提交信息
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; encoding=utf-8");
                connection.setRequestProperty("Accept", "application/json"); // 设置接收数据的格式

                // The body is the two-byte JSON "{}", and Content-Length is set from its byte
                // count to match.
                String strPlyload = "{}";
                connection.setRequestProperty("Content-Length", String.valueOf(strPlyload.getBytes().length));

                OutputStream os = connection.getOutputStream();
                os.write(strPlyload.getBytes());
                os.flush();
                os.close(); // 执行connection.connect()也可以发送请求

                // Only an HTTP 200 body is returned. Any other code or an exception falls through
                // to "success", which is not JSON, so onPostExecute's parse throws and the display
                // stays unchanged.
                int response_code = connection.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    return NetUtils.readString(connection.getInputStream());  // stream转成string工具类
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "success";
        }
    }

    /**
     * Claims the transfer on the server. Its reply drives the post-claim flow through
     * checkZhuanZhangStatus.
     */
    class TakeZhuanzhangProcess extends AsyncTask<String, String, String>
    {
        public String strFrom;

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jo = new JSONObject(result);
                int nErrorCode = jo.getInt("code");
                if(nErrorCode >= 0) {
                    // Replacing the stored detail before the check lets updateView and
                    // SendZhuanZhangTakeMsg read the claim reply's "zhuanzhanginfo".
                    zhuanzhangdetail = jo;
                    checkZhuanZhangStatus();
                }else{
                    // A parsed negative code shows this alert; a failed request shows the same
                    // alert from the JSON catch.
                    showAlert(getString(R.string.zhuanzhang_take_failed));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showAlert(getString(R.string.zhuanzhang_take_failed));
            }
            super.onPostExecute(result);
        }
        // doInBackground 开辟一条子线程进行数据加载操作
        @Override
        protected String doInBackground(String... params) {
            //访问网络 获取服务器端数据
            int nHongBaoID = zhuanzhangid;
            int nUserID = NetworkEngine.instance().getMyUserId();

            String strSessionKey = NetworkEngine.instance().getSessionKey();

            // Same request shape as the fetch, on the claim path, with the current user id and the
            // transfer id.
            String strRequest = String.format("https://www.server.example/flask/v1/telnozo/im/takezhuanzhang/%d/%d", NetworkEngine.instance().getMyUserId(), nHongBaoID);
            String sessionkey = "";
            try {
                sessionkey = URLEncoder.encode(strSessionKey,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = strRequest + "?sessionkey=" + sessionkey;
            URL m_mqtt_url = null;
            try {
                String strurl = NetworkEngine.urlAddSessionKey(url);
                m_mqtt_url = new URL(strurl);
                HttpURLConnection connection = (HttpURLConnection) m_mqtt_url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setDoOutput(true); // 允许连接提交信息
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; encoding=utf-8");
                connection.setRequestProperty("Accept", "application/json"); // 设置接收数据的格式
                // An empty JSONObject serializes to "{}", so the body and Content-Length match the
                // fetch request.
                JSONObject jo = new JSONObject();
                String strPlyload = jo.toString();
                connection.setRequestProperty("Content-Length", String.valueOf(strPlyload.getBytes().length));

                OutputStream os = connection.getOutputStream();
                os.write(strPlyload.getBytes());
                os.flush();
                os.close(); // 执行connection.connect()也可以发送请求

                int response_code = connection.getResponseCode();
                // A non-200 reply or a network error returns "success". onPostExecute cannot parse
                // that, and it shows the failure alert.
                if (response_code == HttpURLConnection.HTTP_OK) {
                    return NetUtils.readString(connection.getInputStream());  // stream转成string工具类
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "success";
        }
    }

    /**
     * Shows a message with a single OK button that has no action of its own. Pressing it just
     * dismisses the dialog, as AlertDialog buttons do by default.
     */
    protected void showAlert(String strAlert)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ZhuanZhangDetail.this);
        dialog.setMessage(strAlert);
        dialog.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

}
