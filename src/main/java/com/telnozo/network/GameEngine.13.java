package com.telnozo.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;
import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.jni.common.WYUCTNode;
import com.telnozo.network.dto.CountResult;
import com.telnozo.network.util.NetUtils;
import com.telnozo.util.TelnozoUtil;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameEngine is core of the telnozo AI single game battle
 */
public class GameEngine
{
    private Activity activity;
    private int mode;

    private int state;
    private int requestLevel;
    private int rule;
    private int rangziNum;
    /**
     * The machine passes using machineChessColor, so these two colours must stay different.
     */
    private int myChessColor = 2;
    private int machineChessColor = 1;
    private int shuziTimes;
    private CWyGo cwygo;
    private boolean isCountdownCanceled; //倒计时是否已取消
    private CountResult localCountResult; //导出计算得到数据, 可供其它对象引用
    private int stepCount;
    private int m_myKilledCostTime;
    private int m_machineKilledcostTime;
    private boolean inForceCountState; //强制统计模式
    private boolean isAutoShowOn; //自动显示
    private boolean lastStepIsPass;

    private boolean isInWatching;  //是否是静默观察
    private boolean isLiveGameInSubBranch; //直播是否处于岔路、分支
    private boolean isLiveGameInResearch; //直播是否处于研究模式
    private int watchMode = 0; //观察模式

    private boolean infupanstatus = false;
    private float fsettedkomi = 7.5f;
    /**
     * Starts true, so a new engine waits for a board scan until this is cleared.
     */
    public boolean isInWaitingScanBoard = true;
    private TextView statusTv;
    private ChatLayout mChatLayout;

    public int getMachineKilledTime(){
        return m_machineKilledcostTime;
    }

    public int getMode() {
        return mode;
    }

    public int getMyChessColor(){
        return  myChessColor;
    }

    public int getMyKilledTime(){
        return m_myKilledCostTime;
    }

    public int getRangziNum() {
        return rangziNum;
    }

    public int getRequestLevel() {
        return requestLevel;
    }

    public int getRule() {
        return rule;
    }

    /**
     * Modes not listed here fall back to the man-vs-machine file, which is also the file for mode
     * 1.
     */
    public String getSaveFileName(int mode){
        String savefilename = "manvsmachinestepinfo.txt";
        if(mode == 1) { //人机博弈
            savefilename = "manvsmachinestepinfo.txt";
        }
        else if(mode == 0){ //单机双人
            savefilename = "manvsmanstepinfo.txt";
        }else if(mode == 6){
            savefilename = "manvssuperaistepinfo.txt";
        } else if(mode == 9){
            savefilename = "manvskatastepinfo.txt";
        } else if(mode == 10){
            savefilename = "manvskatasuperstepinfo.txt";
        } else if(mode == 11){
            savefilename = "manvssmallboardstepinfo";
        } else if(mode == 8){
            savefilename = "manvseasyaistepinfo.txt";
        } else if(mode == 7){
            savefilename = "manvsnormalaistepinfo.txt";
        } else if(mode == 13){
            savefilename = "manvskatalocalstepinfo.txt";
        }
        return savefilename;
    }

    public int getShuziTimes() {
        return shuziTimes;
    }

    public int getState() {
        return state;
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getWatchMode() {
        return watchMode;
    }

    public boolean inFunPanStatus() {
        return infupanstatus;
    }

    public void initVedioAD(){
    }

    public void inittNativeAD(){
    }

    public boolean isAutoShowOn() {
        return isAutoShowOn;
    }

    public boolean isCountdownCanceled() {
        return isCountdownCanceled;
    }

    public boolean isInForceCountState() {
        return  false;
    }

    public boolean isInWatching() {
        return isInWatching;
    }

    public boolean isLastStepIsPass() {
        return lastStepIsPass;
    }

    /**
     * Network recovery is requested only when the live game is in neither research mode nor a side
     * branch.
     */
    public boolean isLiveGameRequestNetRecover() {
        return !isLiveGameInResearch && !isLiveGameInSubBranch;
    }

    /**
     * Mode 0, two players on one device, is left out, so it never counts as AI play.
     */
    public boolean isPlayWithAI(){
       //所有人机对弈模式
       return mode == 1 || mode == 6 || mode == 13 || mode == 9 || mode == 10 || mode == 11 || mode == 7 || mode == 8;
    }

    public boolean isValidWyGo() {
        return cwygo != null;
    }

    public boolean isWaitingScanBoard() {
        return isInWaitingScanBoard;
    }

    public void loadVedioAD(){
    }

    public void playSacnMyMove(short scan, int time)
    {

    }

    public void saveNetGameHistoryRecord() {

    }

    public void setAutoShowOn(boolean autoShowOn) {
        this.isAutoShowOn = autoShowOn;
    }

    public void setChatLayout(ChatLayout chatLayout) {
        mChatLayout = chatLayout;
    }

    public void setCountdownCanceled(boolean countdownCanceled) {
        isCountdownCanceled = countdownCanceled;
    }

    public void setInForceCountState(boolean inforcecount) {
        inForceCountState = inforcecount;
    }

    public void setInWatching(boolean inWatching) {
        this.isInWatching = inWatching;
    }

    public void setKomi(float komi) {
        fsettedkomi = komi;
    }

    public void setLastStepIsPass(boolean flag) {
        lastStepIsPass = flag;
    }

    public void setLocalCountResult(CountResult localCountResult) {
        this.localCountResult = localCountResult;
    }

    public void setWatchMode(int watchMode) {
        this.watchMode = watchMode;
    }

    /**
     * Only resets state to 1. The other counters and flags keep their values.
     */
    public void startNewGame() {
        state = 1; //等待开局
    }

    //查询是否已有深度分析报告
    class HasDeepReportProcess extends AsyncTask<Integer, Integer, String> {
        /**
         * Set from the two Integer params before the request is built. Both params must be given.
         */
        public int from;
        public int fromid;
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                //正常是返回一个对象
                int code = jsonObject.getInt("code");
                // A non-negative code means the query succeeded. A negative code shows the
                // server's msg text.
                if (code >= 0) {
                    int hastaskinQueue = jsonObject.getInt("has");
                    int hasResult = jsonObject.getInt("has");
                    if(hastaskinQueue == 1 && hasResult == 2) {
                        gotoReport();
                    } else if (hastaskinQueue == 1) {
                        // The report task is queued. OK opens the report anyway, and Cancel only
                        // closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.deep_report_in_porcess_msg));
                        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gotoReport();
                            }
                        });
                        builder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        purchaseDeepReportMsg();
                    }
                } else {
                    String msg = jsonObject.getString("msg");
                    showAlert(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Integer... myType) {
            String result = "success";
            try {
                // myType[0] is the source kind and myType[1] is its id. They are posted as from
                // and fromid.
                from = myType[0].intValue();
                fromid = myType[1].intValue();
                NetworkEngine.instance().getCurGameInfo().getnBlackUserID();
                NetworkEngine.instance().getCurGameInfo().getnWhiteUserID();

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("from", this.from);
                jsonObj.put("fromid", this.fromid);
                String json = jsonObj.toString();
                int userid = NetworkEngine.instance().getMyUserId();
                String apiurl = String.format("https://www.goserver.example/flask/v1/telnozo/qipu/hasdeepanalyse/%d", userid);
                String sessionkey = NetworkEngine.instance().getSessionKey();
                String keytmp = "";
                try {
                    // UTF-8 support is required of every Java platform, so this catch is not
                    // expected to run.
                    keytmp = URLEncoder.encode(sessionkey, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                apiurl += "?sessionkey=" + keytmp;
                String serverUrl = NetworkEngine.urlAddSessionKey(apiurl);

                URL realUrl = new URL(serverUrl);
                //连接
                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl
                        .openConnection();

                // 超时
                httpURLConnection.setConnectTimeout(5000);
                // 连接后，输出
                httpURLConnection.setDoOutput(true);
                // post提交
                httpURLConnection.setRequestMethod("POST");
                // 设置请求头
                httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
                httpURLConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // setRequestProperty replaces the earlier Content-Type, so the body goes out as
                // application/json.
                httpURLConnection.setRequestProperty("Content-Type",
                        "application/json");
                // The length comes from the same getBytes() call that produces the body, so header
                // and body agree.
                httpURLConnection.setRequestProperty("Content-Length",
                        String.valueOf(json.getBytes().length));
                OutputStream oStream = httpURLConnection.getOutputStream();
                // 提交数据
                oStream.write(json.getBytes());
                oStream.flush();
                oStream.close();

                // 返回值
                int code = httpURLConnection.getResponseCode();
                // Only a 200 reply is read. Anything else keeps the default result.
                if (code == 200) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    result = NetUtils.readString(inputStream);
                }


            } catch (Exception e) {
                // 处理异常
                e.printStackTrace();
            }
            return result;
        }
    }

    //购买深度分析报告
    class BuyDeepReportProcess extends AsyncTask<Object, Integer, String> {
        public int from ;
        public int fromid;
        public String strTitle;
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                //正常是返回一个对象
                int code = jsonObject.getInt("code");
                // The purchase succeeded. OK opens the report list, and Cancel only closes the
                // dialog.
                if (code >= 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.deep_report_purchase_success));
                    builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoReportList();
                        }
                    });
                    builder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();

                } else {
                    if(code == -400) { //余额不足
                        toAddDiamond();
                    } else {
                        String msg = jsonObject.getString("msg");
                        showAlert(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Object... myType) {
            // If the request throws or the reply is not 200, result stays "success". That is not
            // JSON, so the parse in onPostExecute throws JSONException, which is only logged.
            String result = "success";
            try {
                // Expects an Integer from, an Integer fromid and a String title. Any other type
                // throws ClassCastException, which the outer catch logs.
                from = (int)myType[0];
                fromid = (int)myType[1];
                strTitle = (String)myType[2];
                NetworkEngine.instance().getCurGameInfo().getnBlackUserID();
                NetworkEngine.instance().getCurGameInfo().getnWhiteUserID();

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("from", this.from);
                jsonObj.put("fromid", this.fromid);
                jsonObj.put("title", this.strTitle);

                String json = jsonObj.toString();
                int userid = NetworkEngine.instance().getMyUserId();
                String apiurl = String.format("https://www.goserver.example/flask/v1/telnozo/qipu/adddeepanalyse/%d", userid);
                String sessionkey = NetworkEngine.instance().getSessionKey();
                String keytmp = "";
                try {
                    keytmp = URLEncoder.encode(sessionkey, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                apiurl += "?sessionkey=" + keytmp;
                String serverUrl = NetworkEngine.urlAddSessionKey(apiurl);

                URL realUrl = new URL(serverUrl);
                //连接
                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl
                        .openConnection();

                // 超时
                httpURLConnection.setConnectTimeout(5000);
                // 连接后，输出
                httpURLConnection.setDoOutput(true);
                // post提交
                httpURLConnection.setRequestMethod("POST");
                // 设置请求头
                httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
                httpURLConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                httpURLConnection.setRequestProperty("Content-Type",
                        "application/json");
                httpURLConnection.setRequestProperty("Content-Length",
                        String.valueOf(json.getBytes().length));
                OutputStream oStream = httpURLConnection.getOutputStream();
                // 提交数据
                oStream.write(json.getBytes());
                oStream.flush();
                oStream.close();

                // 返回值
                int code = httpURLConnection.getResponseCode();
                if (code == 200) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    result = NetUtils.readString(inputStream);
                }


            } catch (Exception e) {
                // 处理异常
                e.printStackTrace();
            }
            return result;
        }
    }

    //领取奖励币
    public class RewardMoney extends AsyncTask<String, String, String> {
        String rewardKey = new String();
        String rewardmoney = new String();

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null && result != "") {
                    JSONObject jsonObject = new JSONObject(result);
                    int retcode = jsonObject.getInt("code");

                    // Only a non-negative code shows a message. The amount shown is the one the
                    // server returns, not the one requested.
                    if (retcode >= 0) {
                        int money = jsonObject.getInt("money");
                        int moenytype = jsonObject.getInt("moneytype");
                        // The server's money value fills the get_wyb_text format; for example, 50
                        // is inserted as the number 50.
                        String tip = String.format(TelnoZoApplication.instance().getString(R.string.get_wyb_text), money);
                        showAlert(tip);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... myType) {
            String result = "success";
            int myuserid = NetworkEngine.instance().getMyUserId();
            String sessionkey = NetworkEngine.instance().getSessionKey();
            // myType[0] is the reward key and myType[1] is the amount as a decimal string. Both
            // must be present.
            rewardKey = myType[0];
            rewardmoney = myType[1];

            String apiurl = String.format("https://www.goserver.example/flask/v1/telnozo/tool/reward/%d", myuserid);
            String keytmp = "";
            try {
                keytmp = URLEncoder.encode(sessionkey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            apiurl += "?sessionkey=" + keytmp;

            try {
                String serverUrl = NetworkEngine.urlAddSessionKey(apiurl);
                URL realUrl = new URL(serverUrl);
                //连接
                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl
                        .openConnection();

                // 超时
                httpURLConnection.setConnectTimeout(5000);
                // 连接后，输出
                httpURLConnection.setDoOutput(true);
                // post提交
                httpURLConnection.setRequestMethod("POST");
                // 设置请求头
                httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
                httpURLConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                JSONObject jsonObj = new JSONObject();

                jsonObj.put("rewardKey", rewardKey);
                // A non-numeric amount throws NumberFormatException before any body is written.
                // The outer catch logs it and the task returns "success".
                jsonObj.put("money", Integer.parseInt(rewardmoney));
                jsonObj.put("moneytype", 0);
                String json = jsonObj.toString();
                httpURLConnection.setRequestProperty("Content-Type",
                        "application/json");
                httpURLConnection.setRequestProperty("Content-Length",
                        String.valueOf(json.getBytes().length));
                OutputStream oStream = httpURLConnection.getOutputStream();
                // 提交数据
                oStream.write(json.getBytes());
                oStream.flush();
                oStream.close();

                // 返回值
                int code = httpURLConnection.getResponseCode();
                if (code == 200) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    result = NetUtils.readString(inputStream);
                }


            } catch (Exception e) {
                // 处理异常
                e.printStackTrace();
            }
            return result;
        }
    }

//将AI移动放置到后台线程中来
class AIMoveTask extends AsyncTask<Integer, Integer, Short>
{
    /**
     * Runs one AI turn. The search runs in the background and the result is played on the UI
     * thread.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Short doInBackground(Integer... integers) {
        int gamemode = integers[0].intValue();
        int level = integers[1].intValue();
        //在线程中不可改变UI
        return getNextMoveFromAI(gamemode, level);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
    	// Progress 0 shows the waiting text. Any other value is shown as a percentage, so 45
    	// becomes the activity_080 text followed by "45%".
    	if(values[0].intValue() == 0)
    	{
    		statusTv.setText(activity.getString(R.string.activity_079));
    	}
    	else
    	{
            statusTv.setText(activity.getString(R.string.activity_080)+values[0] + "%");
    	}
    }

    @Override
    protected void onPostExecute(Short s) {
        askAIToMove(s);
    }

    private void askAIToMove(short coord) {
        // A coordinate of 0 is a pass by the machine's colour. Any other value is played as a
        // move. This runs on the UI thread from onPostExecute.
        if(coord == 0)
            pass(machineChessColor, true);
        else
            move(coord, true);
    }

    private short getNextMoveFromAI(int gamemode, int level) {
        // This is the sentinel for "no move chosen". The local fallback search runs only while
        // move still holds 10000, so a server move must never be 10000.
        short move = 10000; //无效着点

        if(cwygo == null) //新游戏快速切换出现情况
            return move;

        // The server AI is asked during the first 20 moves, or on a random draw. nextInt(10)
        // yields 0 to 9, so "below 3" is a 30% chance at level 0 and "below 5" is a 50% chance at
        // other levels.
        if(cwygo != null && cwygo.GetCurrentStep() < 20 || (new Random().nextInt(10)) < (level == 0 ? 3 : 5))  {   //前20手或按概率请求服务器AI
            boolean bKataGoModelLoaded = TelnozoUtil.bKataGoModelLoaded;

            // Used as the user id when no NetworkEngine instance exists.
            int userid = 10001;
            if(NetworkEngine.instance() != null) {
                userid = NetworkEngine.instance().getMyUserId();
            }

            // kjoygoainnnextmove
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("userid", userid);
                jsonObject.put("op", "kjoygoainnnextmove");
                jsonObject.put("vip", TelnozoUtil.userIsStar(activity));
                // The komi sent to the server AI. It defaults to 7.5 and can be changed through
                // setKomi.
                jsonObject.put("komi", fsettedkomi);
                // Tags the request with op and mode. For example, mode 6 gives
                // "android_kjoygoainnnextmove_6," including the trailing comma.
                jsonObject.put("from", String.format("android_%s_%d,", "kjoygoainnnextmove", mode));

                jsonObject.put("nextmovecolor", cwygo.GetNextMoveColor());
                jsonObject.put("nextmovecolor", cwygo.GetNextMoveColor());

                JSONObject stepsobj = new JSONObject();
                // stepcount is the engine's current step. steps lists the coordinate of every
                // entry from GetAllStepInfo, in order.
                stepsobj.put("stepcount", cwygo.GetCurrentStep());
                StepInfo[] tmpinfos = cwygo.GetAllStepInfo();
                JSONArray jsonArray = new JSONArray();
                for (int step = 0; step < tmpinfos.length; step++) {
                    try {
                        // A failure on one entry is logged and the loop goes on, so the remaining
                        // steps are still sent.
                        jsonArray.put(step, tmpinfos[step].getM_wCoord());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                stepsobj.put("steps", jsonArray);

                jsonObject.put("data", stepsobj);

                //http post
                String jsonStr = jsonObject.toString();
                String result = "";
                String serverUrl = String.format("https://%s/flask/v1/app/aiapp2", MainHelper.getaiproxydomain());
                serverUrl = NetworkEngine.urlAddSessionKey(serverUrl);
                URL realUrl = new URL(serverUrl);
                //连接
                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl
                        .openConnection();

                // 超时
                httpURLConnection.setConnectTimeout(5000);
                // 连接后，输出
                httpURLConnection.setDoOutput(true);
                // post提交
                httpURLConnection.setRequestMethod("POST");
                // 设置请求头
                httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
                httpURLConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                httpURLConnection.setRequestProperty("Content-Type",
                        "application/json");
                httpURLConnection.setRequestProperty("Content-Length",
                        String.valueOf(jsonStr.getBytes().length));
                OutputStream oStream = httpURLConnection.getOutputStream();
                // 提交数据
                oStream.write(jsonStr.getBytes());
                oStream.flush();
                oStream.close();

                // 返回值
                int code = httpURLConnection.getResponseCode();
                // A non-200 reply, an exception or an empty moves array leaves move at the
                // sentinel. Play then falls through to the local search below.
                if (code == 200) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    result = NetUtils.readString(inputStream);
                    JSONObject recvobj = new JSONObject(result);
                    int retcode = recvobj.getInt("retcode");
                    // A non-negative retcode means success, and the first entry of moves is taken
                    // as the chosen move. A negative retcode shows the server's errormsg.
                    if(retcode >= 0)
                    {
                        JSONArray tmparray = recvobj.getJSONArray("moves");
                        if(tmparray.length() > 0)
                        {
                            JSONObject tmpobj = tmparray.getJSONObject(0);
                            // The coordinate is narrowed to short to match the engine's coordinate
                            // type.
                            move = (short)tmpobj.getInt("coord");
                        }
                    }
                    else {
                        String errormsg = recvobj.getString("errormsg");
                        showAlert(errormsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //如果移动方法失败,利用本地
            if(10000 == move && cwygo != null ) {
                    // Fallback local search, called the same way as the local-only branch. Only
                    // the first returned node is used. A null or empty result, or a null first
                    // node, keeps the sentinel.
                    WYUCTNode[] resultnodes = cwygo.UCTSearch(cwygo.GetNextMoveColor(), 100000, 3000);
                    if (resultnodes != null && resultnodes.length >  0) {
                            WYUCTNode resultnode = resultnodes[0];
                            if(resultnode != null) {
                                move = (short)resultnode.move;
                            }
                    }

            }
        } else {
            //走本地AI
            if(cwygo == null)//新游戏快速切换出现情况
                return move;

            WYUCTNode[] resultnodes = cwygo.UCTSearch(cwygo.GetNextMoveColor(), 100000, 3000);
            if (resultnodes != null && resultnodes.length >  0) {
                WYUCTNode resultnode = resultnodes[0];
                if(resultnode != null) {
                    move = (short)resultnode.move;
                }
            }
        }
        return move;
    }



    private void sleep(int sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void broadcastAIStatus() {
    }

}

}
