/*
 * Builds the task-center screen: it inflates a layout with a title bar, the user's avatar and two
 * task rows (daily sign-in and email verification), and sends taps on those rows to other
 * activities. It also offers ad-quota checks that either record an analytics event or show a
 * used-up message. Three AsyncTask classes each POST a small JSON body to a task server on a
 * background thread and parse the JSON reply on the UI thread. RewardMoney shows the amount the
 * server reports, CheckDailyAction passes the server's "checked" flag to checkDailyActionResult,
 * and SetDailyAction reads its reply without acting on it. Every message goes through showAlert,
 * and the casts of getContext() to Activity require the layout to be hosted in an Activity.
 */
package com.telnozo.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.daily.DailySignActivity;
import com.telnozo.login.UserInfo;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.UserProfileActivity;
import com.telnozo.network.util.NetUtils;
import com.telnozo.util.TelnozoProgressDialog;
import com.telnozo.util.TelnozoUtil;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so each task row can register this view as its listener, and onClick
 * then tells the rows apart by view id.
 */
public class TaskCenterLayout extends LinearLayout implements View.OnClickListener{
    private static final String TAG = TaskCenterLayout.class.getSimpleName();
    private TitleBarLayout mTitleBar;
    private ImageView mUserIcon;
    private TextView mAccountView;
    private String mIconUrl;
    /**
     * Holds the one progress dialog created by showProgressDialog; it stays null until that method
     * runs.
     */
    private ProgressDialog progressDialog = null;

    private LineControllerView goto_vedioad;
    private LineControllerView goto_nativead;
    private LineControllerView goto_gexingqianming;
    private LineControllerView goto_dailysign;
    private LineControllerView goto_verifyemail;
    private LineControllerView goto_addfriend;
    private LineControllerView goto_creategroup;
    private LineControllerView goto_uploadavatar;

    /**
     * Each constructor passes its arguments to the matching LinearLayout constructor and then
     * calls init, so the child views exist whether this view is built in code or inflated from
     * XML.
     */
    public TaskCenterLayout(Context context) {
        super(context);
        init();
    }

    public TaskCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskCenterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's views as children of this
        // LinearLayout, which is why the findViewById calls below can find them.
        inflate(getContext(), R.layout.taskcenter_layout, this);
        mTitleBar = findViewById(R.id.taskcenter_title_bar);
        mTitleBar.setTitle(getResources().getString(R.string.taskcenter_title), ITitleBarLayout.POSITION.MIDDLE);
        mTitleBar.getRightIcon().setVisibility(GONE);
        // The back arrow finishes the host screen; the cast throws ClassCastException if the
        // context is not an Activity.
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });

        mUserIcon = findViewById(R.id.self_icon);
        // The avatar is loaded once, here, from the UserInfo singleton, so a later avatar change
        // only shows once the layout is rebuilt.
        GlideEngine.loadImage(mUserIcon, UserInfo.getInstance().getAvatar());

        mAccountView = findViewById(R.id.self_account);

        goto_dailysign = findViewById(R.id.goto_dailysign);
        goto_dailysign.setOnClickListener(this);
        goto_dailysign.setCanNav(false);
        // The row's own mImageView field is the icon target, loaded from a bundled drawable.
        GlideEngine.loadImage(goto_dailysign.mImageView, R.drawable.game);

        // 完成-设置邮箱
        goto_verifyemail = findViewById(R.id.goto_verifyemail);
        // Both rows share this view as listener, so a new row needs its own branch in onClick.
        goto_verifyemail.setOnClickListener(this);
        goto_verifyemail.setCanNav(false);
        GlideEngine.loadImage(goto_verifyemail.mImageView, R.drawable.game);


    }

    @Override
    public void onClick(View view) {

        // Sign-in opens DailySignActivity without extras.
        if(view.getId() == R.id.goto_dailysign){
            Intent i = new Intent(getContext(), DailySignActivity.class);
            ((Activity) getContext()).startActivity(i);
        }
        else if(view.getId() == R.id.goto_verifyemail){
            // A tap while no user is logged in is ignored, with no message.
            if(NetworkEngine.instance().isUserLogin())
            {
                // An already verified email only produces an alert; no screen is opened.
                if(NetworkEngine.instance().getCurLoginUserInfo().IsVerifiedEmail())
                {
                    showAlert(getContext().getString(R.string.verify_email_has_done_text));
                }
                else
                {
                    // The profile screen gets LAYOUT_TYPE 3 in its extras; what that value selects
                    // is decided by UserProfileActivity.
                    Intent intent = new Intent(getContext(), UserProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("LAYOUT_TYPE",3);
                    intent.putExtras(bundle);
                    ((Activity) getContext()).startActivity(intent);
                }
            }
        }
    }

    /**
     * Cancels only if a dialog was ever shown; the reference is kept afterwards, so a repeat call
     * cancels the same dialog again.
     */
    protected void cancelProgressDialog() {
        if (progressDialog != null)
            progressDialog.cancel();
    }

    /**
     * Cancelling first means at most one progress dialog is held at a time, since the field is
     * overwritten with the new one.
     */
    protected void showProgressDialog() {
        cancelProgressDialog();
        progressDialog = TelnozoProgressDialog.show((Activity) getContext());
    }

    /**
     * With a remaining count above zero this only records an analytics event; a count of zero or
     * below shows the used-up alert instead.
     */
    public void showVedioAD(){

        int nRemainedCount = TelnozoUtil.getVedioADRemainedCount(getContext());
        if(nRemainedCount > 0)
        {
            // UMeng统计事件
            MobclickAgent.onEvent(getContext(), "2021_loadVedioAD");
        }
        else
        {
            showAlert(getContext().getString(R.string.vedio_ad_useup_title));
        }
    }

    /**
     * Same rule as showVedioAD, using the native-ad count, event name and used-up text.
     */
    public void showNativeAD(){

        int nRemainedCount = TelnozoUtil.getNativeADRemainedCount(getContext());
        if(nRemainedCount > 0)
        {
            // UMeng统计事件
            MobclickAgent.onEvent(getContext(), "2021_loadNativeAD");
        }
        else
        {
            showAlert(getContext().getString(R.string.nativead_ad_useup_title));
        }
    }

    /**
     * Called from CheckDailyAction.onPostExecute with the server's "checked" value; only the key
     * "key_watchvedioad" with a value of 1 produces an alert, and any other key or value does
     * nothing.
     */
    public void checkDailyActionResult(String actionkey, int actionRes){
        if("key_watchvedioad".equals(actionkey))
        {
            // 表示已看过活动广告了
            if(actionRes == 1){
                // 增加通用提示
                showAlert(getContext().getString(R.string.videoad_has_watched_text));
            }
        }
    }

    /**
     * The single neutral OK button has an empty handler; the dialog still closes on tap because
     * AlertDialog buttons dismiss it by default.
     */
    protected void showAlert(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(title);
        builder.setNeutralButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Do nothing here
            }
        });
        builder.show();
    }

    /**
     * The amount is turned into a decimal string because the task takes String parameters;
     * doInBackground parses it back, so 50 travels as "50" and is sent as the number 50. A new
     * task is built per call because an AsyncTask instance can be executed only once.
     */
    public void rewardMoney(String rewardkey, int moneyreward){
        RewardMoney reward = new RewardMoney();
        reward.execute(rewardkey, String.format("%d",moneyreward));
    }

    public class RewardMoney extends AsyncTask<String, String, String> {
        /**
         * Filled in doInBackground from the execute arguments; onPostExecute does not read them.
         */
        String rewardKey = new String();
        String rewardmoney = new String();

        @Override
        protected void onPostExecute(String result){

            try {
                // A null or empty reply skips parsing, so no alert is shown.
                if (result != null && result != "") {
                    JSONObject resultJSON = new JSONObject(result);
                    // getInt throws JSONException if "code" is absent or not numeric, which is
                    // caught below; a code of zero or more counts as success.
                    int retCode = resultJSON.getInt("code");
                    if (retCode >= 0)
                    {
                        // 成功
                        int rewardMoney = resultJSON.getInt("money");
                        // The reply must also carry "moneytype", or getInt throws and the alert
                        // below is skipped.
                        int rewardType = resultJSON.getInt("moneytype");

                        // The message uses the amount the server returned, not the amount that was
                        // requested, and takes its string from the application instance.
                        String warningText = String.format(
                                TelnoZoApplication.instance().getString(R.string.get_wyb_text),rewardMoney);
                        showAlert(warningText);
                    }
                }
            }catch (JSONException e) {
                // Parse errors are only printed; the user sees nothing.
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

        /*
         *此方法是在非UI线程池中执行，我们的数据请求的操作就是写在这个方法中
         * */
        @Override
        protected String doInBackground(String... strings) {
            // doInBackground runs off the UI thread and reads the current user id and session key
            // from NetworkEngine at that moment.
            int managerId = NetworkEngine.instance().getMyUserId();
            String managerKey = NetworkEngine.instance().getSessionKey();
            rewardKey = strings[0];
            rewardmoney = strings[1];

            // The user id is appended to the path, so user 42 posts to ".../tool/reward/42",
            // followed by "?sessionkey=" and the encoded key.
            String httpUrl = "https://www.taskserver.example/flask/v1/telnozo/tool/reward/"+String.format("%d", managerId);

            String encodeKey = "";

            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run; if it did, the query would carry an empty key.
                encodeKey = URLEncoder.encode(managerKey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpUrl += "?sessionkey="+encodeKey;
            try{
                // The assembled URL goes through NetworkEngine.urlAddSessionKey before it is
                // opened.
                URL url = new URL(NetworkEngine.urlAddSessionKey(httpUrl));
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                //设置请求参数
                conn.setConnectTimeout(5 * 1000);
                //设置请求允许输出
                conn.setDoOutput(true);
                //设置请求方式
                conn.setRequestMethod("POST");
                //设置编码格式
                conn.setRequestProperty("Accept-Charset", "utf-8");
                // This form Content-Type is replaced further down, because setRequestProperty
                // overwrites an existing key, so the request goes out as application/json.
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                JSONObject head = new JSONObject();

                head.put("rewardKey", rewardKey);
                // Parsing turns the string made in rewardMoney back into a JSON number, so the
                // body reads {"rewardKey":..., "money":50, "moneytype":0} for a reward of 50.
                head.put("money", Integer.parseInt(rewardmoney));
                // moneytype is always sent as 0.
                head.put("moneytype", 0);

                String content = head.toString();

                //请求类型
                conn.setRequestProperty("Content-Type", "application/json");
                //内容长度
                conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));
                //得到输出流（请求体）
                OutputStream outputStream = conn.getOutputStream();
                //将参数写入请求体
                outputStream.write(content.getBytes());
                // The body is written and the stream closed before getResponseCode, which sends
                // the request and reads the status line.
                outputStream.flush();
                outputStream.close();
                //如果请求成功
                int responseCode = conn.getResponseCode();
                // Only status 200 returns the body; any other status falls through to the fallback
                // return.
                if(responseCode == 200){
                    InputStream is = conn.getInputStream();
                    String result = NetUtils.readString(is);
                    return result;
                }
            }
            catch (Exception e) {
                // Network, I/O and JSON-building failures are printed and also fall through to the
                // fallback return.
                e.printStackTrace();
            }

            // The fallback "success" is not a JSON object, so onPostExecute hits a JSONException
            // while parsing it, prints it, and shows no alert.
            return "success";
        }
    }

    /**
     * AsyncTask runs onPostExecute only after doInBackground returns, so actionKey is already the
     * value stored from the execute argument when the reply is handled.
     */
    class CheckDailyAction extends AsyncTask<String, String, String> {
        String actionKey = new String();

        @Override
        protected void onPostExecute(String result){

            try {
                if (result != null && result != "") {
                    JSONObject resultJSON = new JSONObject(result);
                    int retCode = resultJSON.getInt("code");
                    if (retCode >= 0)
                    {
                        // 成功
                        int checkedCode = resultJSON.getInt("checked");

                        // The server's flag is passed to the layout's checkDailyActionResult on
                        // the UI thread, where alerts can be shown.
                        checkDailyActionResult(actionKey, checkedCode);
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

        /*
         *此方法是在非UI线程池中执行，我们的数据请求的操作就是写在这个方法中
         * */
        @Override
        protected String doInBackground(String... strings) {
            int managerId = NetworkEngine.instance().getMyUserId();
            String managerKey = NetworkEngine.instance().getSessionKey();
            actionKey = strings[0];

            // Same URL pattern as RewardMoney, with the checkdailyaction path and the user id,
            // then the encoded session key as a query parameter.
            String httpUrl = "https://www.taskserver.example/flask/v1/telnozo/tool/checkdailyaction/"+String.format("%d", managerId);

            String encodeKey = "";

            try {
                encodeKey = URLEncoder.encode(managerKey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpUrl += "?sessionkey="+encodeKey;
            try{
                URL url = new URL(NetworkEngine.urlAddSessionKey(httpUrl));
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                //设置请求参数
                conn.setConnectTimeout(5 * 1000);
                //设置请求允许输出
                conn.setDoOutput(true);
                //设置请求方式
                conn.setRequestMethod("POST");
                //设置编码格式
                conn.setRequestProperty("Accept-Charset", "utf-8");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                JSONObject head = new JSONObject();

                // The body carries only the action key, for example
                // {"actionkey":"key_watchvedioad"}.
                head.put("actionkey", actionKey);

                String content = head.toString();

                //请求类型
                conn.setRequestProperty("Content-Type", "application/json");
                //内容长度
                conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));
                //得到输出流（请求体）
                OutputStream outputStream = conn.getOutputStream();
                //将参数写入请求体
                outputStream.write(content.getBytes());
                outputStream.flush();
                outputStream.close();
                //如果请求成功
                int responseCode = conn.getResponseCode();
                if(responseCode == 200){
                    InputStream is = conn.getInputStream();
                    String result = NetUtils.readString(is);
                    return result;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // As in RewardMoney, this non-JSON fallback makes onPostExecute catch a JSONException
            // and do nothing further.
            return "success";
        }
    }

    /**
     * Posts an action key to the setdailyaction endpoint; the reply is parsed and "code" and
     * "checked" are read, but nothing in the layout changes afterwards.
     */
    class SetDailyAction extends AsyncTask<String, String, String> {
        String actionKey = new String();

        @Override
        protected void onPostExecute(String result){

            try {
                if (result != null && result != "") {
                    JSONObject resultJSON = new JSONObject(result);
                    // A missing "code" or "checked" field throws JSONException, which is caught
                    // and printed.
                    int retCode = resultJSON.getInt("code");
                    if (retCode >= 0)
                    {
                        // 成功
                        int checkedCode = resultJSON.getInt("checked");
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

        /*
         *此方法是在非UI线程池中执行，我们的数据请求的操作就是写在这个方法中
         * */
        @Override
        protected String doInBackground(String... strings) {
            int managerId = NetworkEngine.instance().getMyUserId();
            String managerKey = NetworkEngine.instance().getSessionKey();
            actionKey = strings[0];

            // Same pattern again, with the setdailyaction path followed by the user id.
            String httpUrl = "https://www.taskserver.example/flask/v1/telnozo/tool/setdailyaction/"+String.format("%d", managerId);

            String encodeKey = "";

            try {
                encodeKey = URLEncoder.encode(managerKey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpUrl += "?sessionkey="+encodeKey;
            try{
                URL url = new URL(NetworkEngine.urlAddSessionKey(httpUrl));
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                //设置请求参数
                conn.setConnectTimeout(5 * 1000);
                //设置请求允许输出
                conn.setDoOutput(true);
                //设置请求方式
                conn.setRequestMethod("POST");
                //设置编码格式
                conn.setRequestProperty("Accept-Charset", "utf-8");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                JSONObject head = new JSONObject();

                // The body is the same single-field object that CheckDailyAction sends, only the
                // endpoint differs.
                head.put("actionkey", actionKey);

                String content = head.toString();

                //请求类型
                conn.setRequestProperty("Content-Type", "application/json");
                //内容长度
                conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));
                //得到输出流（请求体）
                OutputStream outputStream = conn.getOutputStream();
                //将参数写入请求体
                outputStream.write(content.getBytes());
                outputStream.flush();
                outputStream.close();
                //如果请求成功
                int responseCode = conn.getResponseCode();
                if(responseCode == 200){
                    InputStream is = conn.getInputStream();
                    String result = NetUtils.readString(is);
                    return result;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Returned after a non-200 status or any exception, and then rejected by the JSON
            // parse in onPostExecute.
            return "success";
        }
    }

}
