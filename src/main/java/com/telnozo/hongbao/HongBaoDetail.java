/*
 * Shows one red packet and lets the current user claim it. onCreate parses the packet JSON passed
 * in the "hongbaoinfo" extra, fills the header through initViews and starts GetHongBaoDetail,
 * whose reply is stored in hongbaodetail and drawn by updateView and getListItems into the claim
 * list. Tapping the open button runs ChaiHongBaoProcess. On success it shows the amount, fetches
 * the detail again and sends a chat notice built by SendHongBaoTakeMsg from hongbaodetail; on
 * failure onClaimFailed restores the button. Both tasks post to the server with the session key
 * and hand the body back on the UI thread.
 */
package com.telnozo.hongbao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HongBaoDetail extends AppCompatActivity {
    private TitleBarLayout mTitleBar;
    /**
     * Packet id read from the "data" object in onCreate; both background tasks put it into their
     * request.
     */
    private int hongbaoid;
    private TextView hongbao_show_detail;

    private ImageView headimage;
    private TextView title;
    private TextView red_own;
    private TextView red_des;
    private TextView red_je;
    private TextView red_info;

    /**
     * Last parsed detail reply from GetHongBaoDetail, null until the first reply parses;
     * updateView, getListItems and SendHongBaoTakeMsg all read it.
     */
    private JSONObject hongbaodetail;
    /**
     * Rows built by getListItems and shared with the adapter; each updateView replaces the whole
     * list rather than editing it.
     */
    private List<Map<String, Object>> listItems;
    private HongBaoGetAdapter hongbaogetViewAdapter;

    private ListView redListView;
    private LinearLayout red_je_layout;
    private ImageView ivOpen;
    private ScrollView scrollView;

    /**
     * Sender id from the "data" object; stays 0 when that field is missing, which skips the avatar
     * lookup in initViews.
     */
    private int nOwnerUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hongbaodetail);


        // The extra must be a JSON string holding a "data" object with at least "hongbaoid". If
        // the extra is absent nothing is filled in, and if it is not JSON or lacks "data" or
        // "hongbaoid" the JSONException skips both the fetch and initViews.
        intent = getIntent();
        if (intent != null) {
            String strResult = intent.getStringExtra("hongbaoinfo");
            if (strResult != null) {
                try {
                    hongbaoinfo = new JSONObject(strResult);
                    JSONObject data = hongbaoinfo.getJSONObject("data");
                    if (data != null) {
                        hongbaoid = data.getInt("hongbaoid");
                        // Starting the fetch before initViews works because onPostExecute is
                        // posted to the main thread and cannot run until onCreate returns, by
                        // which time the views are bound.
                        new GetHongBaoDetail().execute();
                    }
                    initViews();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the current claim state for hongbaoid; the result string is parsed on the UI thread
     * and a reply with "code" of 0 or more is drawn by updateView.
     */
    class GetHongBaoDetail extends AsyncTask<String, String, String> {
        public String strFrom;

        @Override
        protected String doInBackground(String... args) {

            int myuserid = NetworkEngine.instance().getMyUserId();
            String sessionkey = NetworkEngine.instance().getSessionKey();
            // The path carries the current user id and the packet id; the URL-encoded session key
            // is then added as a query parameter.
            String strUrl = String.format("https://www.hongbao-api.example/flask/v1/telnozo/im/gethongbaoinfo/%d/%d", NetworkEngine.instance().getMyUserId(), hongbaoid);
            String suffix = "";
            try {
                suffix = URLEncoder.encode(sessionkey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            strUrl = strUrl + "?sessionkey=" + suffix;

            try {
                strUrl = NetworkEngine.urlAddSessionKey(strUrl);
                URL url = new URL(strUrl);

                HttpURLConnection conn = null;

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; encoding=utf-8");
                conn.setRequestProperty("Accept", "application/json");

                // The body is an empty JSON object because both ids travel in the path.
                JSONObject dataObject = new JSONObject();

                String data = dataObject.toString();
                // Content-Length is the byte count of the body in the platform default charset,
                // matching the bytes written below.
                conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
                OutputStream os = conn.getOutputStream();
                os.write(data.getBytes());
                os.flush();
                os.close();

                int responseCode = conn.getResponseCode();

                // Only a 200 reply returns its body; any other status or an exception falls
                // through to the fallback.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    String strResult = NetUtils.readString(is);
                    return strResult;
                }

            } catch (Exception e) {

                e.printStackTrace();

            }

            // The fallback is not JSON, so the parse in onPostExecute throws, the error is logged,
            // hongbaodetail keeps its previous value and the screen keeps its last state.
            return "success";

        }

        @Override
        protected void onPostExecute(String json) {
            try {
                // A negative "code" still leaves the parsed reply in hongbaodetail but does not
                // touch the views.
                hongbaodetail = new JSONObject(json);
                int code = hongbaodetail.getInt("code");
                if (code >= 0) {
                    updateView();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(json);
        }


    }

    /**
     * Redraws the claim summary from hongbaodetail's "hongbaoinfo": scans hongbaogetlist for the
     * current user, writes the claimed count against "hongbaocount", then fills or refreshes the
     * list. A missing key stops the redraw midway with the error logged.
     */
    public void updateView() throws JSONException {
        if (hongbaodetail == null)
            return;
        try {
            //显示红包领取情况的提示
            hongbao_show_detail.setVisibility(View.VISIBLE);

            JSONObject hongbaoinfo = hongbaodetail.getJSONObject("hongbaoinfo");
            JSONArray hongbaogetlist = hongbaoinfo.getJSONArray("hongbaogetlist");
            boolean bRotGiven = false;
            // When a claim row carries the current user id, that row's getmoney is shown and the
            // open button hidden, so an already claimed packet offers no button; the scan stops at
            // the first match.
            for (int i = 0; i < hongbaogetlist.length(); ++i) {
                JSONObject hongbaoget = hongbaogetlist.getJSONObject(i);
                int guserid = hongbaoget.getInt("userid");
                int getmoney = hongbaoget.getInt("getmoney");
                if (NetworkEngine.instance().getMyUserId() == guserid) {
                    bRotGiven = true;
                    String strGetHongBaoFormat = getString(R.string.hongbao_get_text);
                    String strGetHongBao = String.format(strGetHongBaoFormat, getmoney);
                    red_je.setVisibility(View.VISIBLE);
                    red_je.setText(strGetHongBao);
                    ivOpen.setVisibility(View.GONE);
                    break;
                }
            }
            // With no matching row the amount line is hidden, e.g. a packet claimed by users 7 and
            // 9 viewed by user 12.
            if (!bRotGiven)
                red_je.setVisibility(View.GONE);

            String hongbao_show_detail_format = this.getApplicationContext().getString(R.string.hongbao_show_detail_format_text);
            // The format receives the number of claims so far, then the total count; with 3 rows
            // and hongbaocount 5 it gets 3 and 5.
            String hongbao_show_detail_text = String.format(hongbao_show_detail_format, hongbaogetlist.length(), hongbaoinfo.getInt("hongbaocount"));
            hongbao_show_detail.setText(hongbao_show_detail_text);


            redListView.setVisibility(View.VISIBLE);

            // The adapter is created once. Later calls hand it fresh listItems instead of making a
            // new adapter.
            if (hongbaogetViewAdapter == null) {
                listItems = getListItems();
                hongbaogetViewAdapter = new HongBaoGetAdapter(getApplicationContext(), listItems);
                redListView.setAdapter(hongbaogetViewAdapter);
            } else
                hongbaogetViewAdapter.update(listItems = getListItems());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //生成动态数组，并且转载数据
    public List<Map<String, Object>> getListItems() {
        // Converts each hongbaogetlist entry into a map with keys userid (Integer), usernick,
        // getmoney and gettime. getmoney becomes text, e.g. 120 becomes "120", because the adapter
        // casts it to String. A JSON error ends the loop silently, so the rows built before the
        // bad entry are returned; with no detail yet the list is empty.
        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

        if (hongbaodetail == null) return listData;

        try {
            JSONObject hongbaoinfo = hongbaodetail.getJSONObject("hongbaoinfo");
            JSONArray hongbaogetlist = hongbaoinfo.getJSONArray("hongbaogetlist");
            //遍历获取到的所有
            for (int i = 0; i < hongbaogetlist.length(); ++i) {
                JSONObject hongbaoget = hongbaogetlist.getJSONObject(i);
                int guserid = hongbaoget.getInt("userid");
                String strgetmoney = String.format("%d", hongbaoget.getInt("getmoney"));
                String gettime = hongbaoget.getString("gettime");

                String username = hongbaoget.getString("usernick");

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userid", guserid);
                map.put("usernick", username);
                map.put("getmoney", strgetmoney);
                map.put("gettime", gettime);

                listData.add(map);

            }
        } catch (JSONException e) {

        }
        return listData;
    }


    /**
     * Packet JSON parsed from the intent extra in onCreate and read by initViews; distinct from
     * the local of the same name in updateView, which comes from the server reply.
     */
    private JSONObject hongbaoinfo;
    private Intent intent;
    private int red_type;

    /**
     * Binds the views, fills the header from the intent's "data" object (sender nick, title, count
     * and total money), wires the open button and requests the sender's avatar. It must run before
     * any updateView call, which dereferences the views bound here.
     */
    private void initViews() throws JSONException {
        mTitleBar = (TitleBarLayout) findViewById(R.id.hongbaodetial_title_bar);
        mTitleBar.getRightGroup().setVisibility(View.GONE);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headimage = (ImageView) findViewById(R.id.red_head);
        title = (TextView) findViewById(R.id.title);
        red_own = (TextView) findViewById(R.id.red_own);
        red_des = (TextView) findViewById(R.id.red_des);
        red_je = (TextView) findViewById(R.id.red_je);
        red_info = (TextView) findViewById(R.id.red_info);
        scrollView = (ScrollView) findViewById(R.id.dampview);

        redListView = (ListView) findViewById(R.id.redListView);
        // The list and the claim summary stay hidden until updateView has a server reply to show.
        redListView.setVisibility(View.INVISIBLE);
        hongbao_show_detail = (TextView) findViewById(R.id.show_detail_info);
        hongbao_show_detail.setVisibility(View.INVISIBLE);

        JSONObject data = null;
        try {
            data = hongbaoinfo.getJSONObject("data");
            if (data != null) {
                // A missing field here aborts the rest of the header, leaving later text views at
                // their layout defaults, but the open button below is still wired.
                nOwnerUserID = data.getInt("userid");
                String ownerNick = data.getString("ownerusernick");
                String owner_name_text = String.format(getString(R.string.hongbao_owner_text), ownerNick);
                red_own.setText(owner_name_text);

                String hongbaotitle = data.getString("hongbaotitle");
                red_des.setText(hongbaotitle);
                int hongbaocount = data.getInt("hongbaocount");
                long hongbaomoney = data.getInt("hongbaomoney");
                // The money format receives the count then the total money, e.g. 5 and 100.
                String str_hongbao_money = String.format(getString(R.string.hongbao_money_text), hongbaocount, hongbaomoney);
                red_info.setText(str_hongbao_money);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ivOpen = (ImageView) findViewById(R.id.iv_open);
        ivOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button background must be an AnimationDrawable; the frame animation runs
                // while the claim is in flight and onClaimFailed stops it.
                AnimationDrawable drawable = ((AnimationDrawable) ivOpen.getBackground());
                drawable.start();
                // The button stays disabled until the reply arrives, and is hidden only after a
                // successful reply.
                ivOpen.setEnabled(false);
                new ChaiHongBaoProcess().execute();
            }
        });

        if (nOwnerUserID > 0) {
            //获取红包发送者的头像
            List<String> userIDList = new ArrayList<>();
            // The sender profile is requested by the decimal form of nOwnerUserID, e.g. 1024
            // becomes "1024".
            userIDList.add(String.format("%d", nOwnerUserID));

            V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                @Override
                public void onSuccess(final List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                    if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.size() == 0) {
                        return;
                    }
                    final List<UserModel> userModels = new ArrayList<>();
                    for (V2TIMUserFullInfo info : v2TIMUserFullInfos) {
                        UserModel userModel = new UserModel();
                        userModel.userId = info.getUserID();
                        userModel.userName = info.getNickName();
                        userModel.userAvatar = info.getFaceUrl();
                        // The avatar is loaded into headimage only for a non-empty face URL;
                        // otherwise the layout image stays.
                        if (userModel.userAvatar.length() != 0)
                            GlideEngine.loadImage(headimage, userModel.userAvatar, R.drawable.defaultface, 50);
                    }
                }

                // Lookup errors are ignored and the header image is left as it is.
                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        }

    }


    /**
     * Claims the packet for the current user by posting hongbaoid and the login nick, then hands
     * the reply body, or null on failure, to onPostExecute on the UI thread.
     */
    class ChaiHongBaoProcess extends AsyncTask<String, String, String> {
        public String strFrom;

        @Override
        protected String doInBackground(String... args) {

            int myuserid = NetworkEngine.instance().getMyUserId();
            String sessionkey = NetworkEngine.instance().getSessionKey();
            // Unlike the detail request the path holds only the user id; the packet id goes in the
            // JSON body.
            String strUrl = String.format("https://www.hongbao-api.example/flask/v1/telnozo/im/qianghongbao/%d", NetworkEngine.instance().getMyUserId());
            String suffix = "";
            try {
                suffix = URLEncoder.encode(sessionkey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            strUrl = strUrl + "?sessionkey=" + suffix;

            try {
                strUrl = NetworkEngine.urlAddSessionKey(strUrl);
                URL url = new URL(strUrl);
                HttpURLConnection conn = null;
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; encoding=utf-8");
                conn.setRequestProperty("Accept", "application/json");

                JSONObject dataObject = new JSONObject();
                try {
                    // A failure to add a field is only logged, and the request is still sent with
                    // whatever was added.
                    dataObject.put("hongbaoid", hongbaoid);
                    dataObject.put("usernick", NetworkEngine.instance().getCurLoginUserInfo().getStrNickName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = dataObject.toString();
                conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
                OutputStream os = conn.getOutputStream();
                os.write(data.getBytes());
                os.flush();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    String strResult = NetUtils.readString(is);
                    return strResult;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached on any non-200 status or exception. onPostExecute reports the failure.
            return null;

        }

        /**
         * 拆红包成功就直接显示抢到的金额，失败则弹出提示
         *
         * @param json 服务器返回的结果
         */
        @Override
        protected void onPostExecute(String json) {
            // A null body means no 200 reply arrived, so the button and animation are put back for
            // a retry.
            if (json == null) {
                onClaimFailed();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The claim counts as successful only when "code" is 0 or more, and the reply must
                // then carry "getmoney".
                int code = jsonObject.getInt("code");
                if (code >= 0) {
                    //红包领取成功，需要显示领取的金额，并发送一个抢红包的通知消息
                    int getmoney = jsonObject.getInt("getmoney");
                    String strGetHongBaoFormat = getString(R.string.hongbao_get_text);
                    String strGetHongBao = String.format(strGetHongBaoFormat, getmoney);
                    red_je.setText(strGetHongBao);
                    red_je.setVisibility(View.VISIBLE);
                    ivOpen.setVisibility(View.GONE);
                    // The claim list and count are loaded again to show this claim.
                    new GetHongBaoDetail().execute();

                    // The notice is built before the refetch started above can finish, since that
                    // task's onPostExecute waits for this one to return, so it uses hongbaodetail
                    // from the earlier fetch.
                    SendHongBaoTakeMsg();
                } else {
                    onClaimFailed();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(json);
        }


    }

    /**
     * Undoes what the click handler did: stops the frame animation and re-enables the button so
     * the user can try again, then shows the failure alert.
     */
    private void onClaimFailed() {
        ((AnimationDrawable) ivOpen.getBackground()).stop();
        ivOpen.setEnabled(true);
        showAlert(getString(R.string.chai_hongbao_failed));
    }

    protected void showAlert(String message) {

        // The dialog is built on the activity, which a dialog window needs; the OK button adds
        // nothing beyond the default dismissal.
        AlertDialog.Builder builder = new AlertDialog.Builder(HongBaoDetail.this);
        builder.setMessage(message);
        builder.setPositiveButton(this.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * 进行领取红包后，发送通知消息
     */
    public void SendHongBaoTakeMsg() {

        // Builds a cmd 1006 notice: touserid and tousernick name the claimer, the current user;
        // userid and ownerusernick name the sender; packet id, total money and title follow, all
        // read from hongbaodetail's "hongbaoinfo".
        JSONObject msgobj = new JSONObject();
        try {
            // If hongbaodetail is still null, or a field is missing, the catch below logs it and
            // no message is sent.
            JSONObject hongbaoinfo = hongbaodetail.getJSONObject("hongbaoinfo");

            if (hongbaoinfo == null)
                return;

            msgobj.put("cmd", 1006);
            JSONObject dataobj = new JSONObject();

            int nTouserid = NetworkEngine.instance().getMyUserId();
            String strTouserNick = NetworkEngine.instance().getCurLoginUserInfo().getStrNickName();

            dataobj.put("touserid", nTouserid);
            dataobj.put("tousernick", strTouserNick);


            dataobj.put("userid", hongbaoinfo.getInt("owneruserid"));
            dataobj.put("ownerusernick", hongbaoinfo.getString("ownerusernick"));


            dataobj.put("hongbaoid", hongbaoinfo.getInt("id"));

            dataobj.put("money", hongbaoinfo.getInt("hongbaomoney"));

            String text = red_des.getText().toString();
            if (text.length() == 0)
                text = getString(R.string.zhuanzhang_default_title);

            dataobj.put("hongbaotitle", hongbaoinfo.getString("hongbaotitle"));

            // The background image field is always sent empty.
            dataobj.put("hongbaobgimg", "");


            msgobj.put("data", dataobj);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String json = msgobj.toString();

        Gson gson = new Gson();

        // The JSON notice travels in the link field of a CustomMessage whose celltype matches cmd
        // 1006 and whose businessID tags it; Gson serializes the whole wrapper as the custom
        // message body.
        CustomMessage customMessage = new CustomMessage();
        customMessage.celltype = 1006;
        customMessage.businessID = "telnozo_game_hongbao_ret";
        customMessage.version = TUIKitConstants.version;

        // Message text is the title shown on screen, or the default title string when that view is
        // empty.
        String text = red_des.getText().toString();
        if (text.length() == 0)
            text = getString(R.string.hongbao_default_title);
        customMessage.text = text;
        customMessage.link = json;
        MessageInfo msg = MessageInfoUtil.buildCustomMessage(gson.toJson(customMessage));

        // A fixed label is set as the message extra, separate from its custom body.
        msg.setExtra("[红包]");

        // Needs ChatLayoutHelper.thelayout to hold a chat layout when this runs, since the message
        // is sent through that static field.
        ChatLayoutHelper.thelayout.sendMessage(msg, false);
    }


}
