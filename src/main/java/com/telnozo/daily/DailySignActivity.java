/*
 * Shows a seven-day sign-in streak and lets the user sign in once per day. onCreate sets up the
 * title bar and views, then initData starts a background POST that fetches the streak. A usable
 * response is kept in signData and drawn by setSignData, which also sets bCanSign to decide what a
 * tap on the sign button does. A tap posts the sign-in through a second task whose reply is
 * handled the same way, so the screen is redrawn from whatever the server returns. Both tasks
 * share progressDialog, opening it before the request and closing it in onPostExecute.
 */
package com.telnozo.daily;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telnozo.R;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.util.NetUtils;
import com.telnozo.util.TelnozoProgressDialog;
import com.telnozo.util.TelnozoUtil;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailySignActivity extends AppCompatActivity {
    private StepsView mStepView;
    private RelativeLayout rl_oval;
    private TitleBarLayout mTitleBarLayout;
    private TextView text_sign;
    private TextView text_lianxusign;

    private ArrayList<StepBean> mStepBeans = new ArrayList<>();
    /**
     * Becomes true only when a loaded streak shows today as unsigned. The tap handler clears it
     * before posting, and the sign-in task sets it again when the reply cannot be parsed.
     */
    private boolean bCanSign = false;
    /**
     * Holds the last response whose code was non-negative, and stays null until one arrives. The
     * tap handler uses it to choose between fetching again and reporting that today is already
     * signed.
     */
    private JSONObject signData;

    private ProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dailysign);

        mTitleBarLayout = findViewById(R.id.dailysign_title);
        mTitleBarLayout.getMiddleTitle().setText(R.string.dailysign_title_text);
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);

        mTitleBarLayout.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView must run first, because setSignData, reached from the task started by initData,
        // writes to the views it looks up.
        initView();
        initData();
    }
    protected void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }
    protected void showProgressDialog() {
        // The earlier dialog is cancelled before the field is overwritten; otherwise it would stay
        // on screen with nothing left to close it.
        cancelProgressDialog();
        progressDialog = TelnozoProgressDialog.show(this);
    }
    private void initData() {

        showProgressDialog();

        new getDailySignSeriesProcess().execute();
    }

    protected void showAlert(String str) {
        AlertDialog.Builder scoreDialog = new AlertDialog.Builder(this);
        scoreDialog.setMessage(str);
        // The listener is empty because the dialog already closes itself when a button is pressed.
        scoreDialog.setPositiveButton(this.getApplicationContext().getString(R.string.ok),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        scoreDialog.show();
    }

    private void initView() {
        mStepView = (StepsView) findViewById(R.id.step_view);
        rl_oval=(RelativeLayout)findViewById(R.id.rl_oval);

        text_sign = (TextView) findViewById(R.id.text_sign);
        text_lianxusign = (TextView) findViewById(R.id.text_lianxusign);

        text_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( bCanSign ) {

                    // Cleared before the request starts, so taps made while it is in flight go to
                    // the other branches instead of posting a second sign-in.
                    bCanSign = false;

                    showProgressDialog();

                    new setDailySignSeriesProcess().execute();
                } else if ( signData == null ) {
                    // Nothing has been loaded yet, so the streak is requested again.
                    initData();
                } else {
                    showAlert(getString(R.string.dailysign_has_signed_today));
                }
            }
        });
    }
    private void setSignData() {
        if ( signData == null ) {
            return;
        }
        try {
            JSONArray series = signData.getJSONArray("series");
            JSONObject data = signData.getJSONObject("data");
            int signedDays = data.getInt("daycount");

            int todaydate = data.getInt("today");
            int lastSignDays = data.getInt("enddate");

            // Set before the date check so a streak that has not reached today leaves the button
            // active.
            bCanSign = true;
            String lianxutext = getString((R.string.dailysign_day_coninue_text));
            // The continue text is a format string, and the day count fills its placeholder; for
            // example, daycount 3 gives the text for three days.
            String ltext = String.format(lianxutext, signedDays);

            text_lianxusign.setText(ltext);

            // enddate equal to today means the last sign-in was today, for example today 15 and
            // enddate 15. The button then shows the complete text and further taps only bring up
            // the already-signed alert.
            if ( todaydate == lastSignDays) {
                bCanSign = false;
                text_sign.setText(getString(R.string.dailysign_btn_complete_text));
                text_lianxusign.setVisibility(View.VISIBLE);
                TelnozoUtil.setDailySign(this.getApplicationContext());
            }

            mStepBeans.clear();
            // Reads exactly seven series entries. If there are fewer, getJSONObject throws, the
            // catch below logs it, and setStepNum is skipped, so the step view keeps its old
            // steps.
            for ( int i = 0; i < 7; i++ ) {
                JSONObject obj = series.getJSONObject(i);
                int wybCount = obj.getInt("wyb");

                // With daycount 3, days 1 to 3 get status 1 (signed), day 4 gets 0 (next to sign)
                // and days 5 to 7 keep -1. With daycount 7 or more, no day gets 0.
                int statusType = -1;
                if ( i < signedDays ) {
                    statusType = 1;
                } else if ( i == signedDays ) {
                    statusType = 0;
                }
                String strDay = getString(R.string.dailysign_day_text);
                // Labels are numbered from 1, so index 0 becomes day 1.
                strDay = String.format(strDay, (i + 1));

                StepBean stepBean = new StepBean(statusType,wybCount, strDay);

                mStepBeans.add(stepBean);
            }
            mStepView.setStepNum(mStepBeans);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /* 获取当月的天数 */
    public int getDayOfMonth() {
        // Returns the length of the current month, from 28 to 31, for the calendar's current date.
        Calendar aCalendar = Calendar.getInstance(Locale.CHINA);
        return aCalendar.getActualMaximum(Calendar.DATE);
    }

    /**
     * Pads a day below 10 with a leading zero, so 7 gives "07" and 12 gives "12".
     */
    public String setData(int day) {
        String text;
        if (day < 10) {
            text = "0" + day;
        } else {
            text = "" + day;
        }

        return text;
    }

    @SuppressLint("StaticFieldLeak")
    class getDailySignSeriesProcess extends AsyncTask<String, String, String> {
        public String strFrom;
        @Override
        protected String doInBackground(String... params) {

            NetworkEngine.instance().getMyUserId();
            String session_key = NetworkEngine.instance().getSessionKey();
            // The user id is inserted into the path, and the URL-encoded session key is added
            // below as a query parameter; if encoding fails, the parameter is left empty.
            String url = String.format("https://api.dailysign.example/flask/v1/telnozo/tool/actionseries/%d", NetworkEngine.instance().getMyUserId());
            String question = null;
            try {
                question = URLEncoder.encode(session_key, "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                question = "";
            }
            url = url + "?sessionkey=" + question;


            HttpURLConnection httpURLConnection = null;
            try {
                JSONObject obj = new JSONObject();

                // The request body is always {"actionkey":"dailysignin"}, sent as JSON.
                obj.put("actionkey","dailysignin");
                String content = obj.toString();


                url = NetworkEngine.urlAddSessionKey(url);

                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();

                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");

                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // setRequestProperty replaces the earlier value, so the request goes out with
                // Content-Type application/json.
                httpURLConnection.setRequestProperty("Content-Type", "application/json");

                // The length is taken from the same default-charset getBytes call that is written
                // below, so the header matches the body.
                httpURLConnection.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));

                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(content.getBytes());
                outputStream.flush();
                outputStream.close();

                int responseCode = httpURLConnection.getResponseCode();

                // Any other status, or an exception, falls through to the "success" return below.
                if (responseCode == 200) {
                    InputStream byteArrayInputStream = httpURLConnection.getInputStream();

                    return NetUtils.readString(byteArrayInputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            // "success" is not a JSON object, so the parse in onPostExecute throws and nothing on
            // screen changes. signData then stays null, and the next tap fetches again.
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // The dialog is closed before parsing so it closes even when the parse throws.
                cancelProgressDialog();

                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");

                // Only a non-negative code is accepted. The whole response is kept because
                // setSignData reads both its series array and its data object.
                if ( code >= 0 ) {
                    signData = object;
                    setSignData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }
    }
    @SuppressLint("StaticFieldLeak")
    class setDailySignSeriesProcess extends AsyncTask<String, String, String> {
        public String strFrom;
        @Override
        protected String doInBackground(String... params) {

            NetworkEngine.instance().getMyUserId();
            String session_key = NetworkEngine.instance().getSessionKey();

            String url = String.format("https://api.dailysign.example/flask/v1/telnozo/tool/setactionseries/%d", NetworkEngine.instance().getMyUserId());
            String question = null;
            try {
                question = URLEncoder.encode(session_key, "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                question = "";
            }
            url = url + "?sessionkey=" + question;


            HttpURLConnection httpURLConnection = null;
            try {
                JSONObject obj = new JSONObject();

                obj.put("actionkey","dailysignin");
                String content = obj.toString();

                url = NetworkEngine.urlAddSessionKey(url);

                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();

                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");

                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");

                httpURLConnection.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));

                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(content.getBytes());
                outputStream.flush();
                outputStream.close();

                int responseCode = httpURLConnection.getResponseCode();

                // As in the fetch task, a non-200 status or an exception returns "success", which
                // makes the parse in onPostExecute fail.
                if (responseCode == 200) {
                    InputStream byteArrayInputStream = httpURLConnection.getInputStream();

                    return NetUtils.readString(byteArrayInputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                cancelProgressDialog();

                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");

                // setSignData recomputes bCanSign from the returned dates. If the code is
                // negative, bCanSign stays false and signData keeps its previous value.
                if ( code >= 0 ) {
                    signData = object;
                    setSignData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The request failed, so signing is allowed again and can be retried.
                bCanSign = true;
            }

            super.onPostExecute(result);
        }
    }
}
