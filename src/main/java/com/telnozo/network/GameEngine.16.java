package com.telnozo.network;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import com.telnozo.R;
import com.telnozo.activity.GifViewActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.KTelnoZoAI;
import com.telnozo.jni.common.NextMoveItem;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.network.util.NetUtils;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.view.BadgeButton;
import com.telnozo.view.ChessBoard;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the board, the native game object and the play state, and runs the countdown, AI, review,
 * GIF and record-lookup requests as AsyncTasks. Each task's onPostExecute runs on the UI thread.
 */
public class GameEngine {
    BadgeButton aibtn;
    private Activity activity;
    private CWyGo cwygo;
    private ChessBoard chessBoard;
    private int state;
    private int mode;

    /**
     * Komi passed to the local network evaluation. For example, with 7.5 a game Black wins by 7
     * points on the board is still a loss.
     */
    private float fsettedkomi = 7.5F;

    private String strBlackPlayer = new String();
    private ArrayList<Float> aifupan_winrate = null;
    private boolean infupanstatus = false;
    /**
     * Last byo-yomi number drawn on the board. -1 means no mark is shown, so the next positive
     * number always adds a mark.
     */
    private int olddumiaonumber = -1;

    /**
     * Polls the remaining byo-yomi time about every 100 ms on a worker thread. It hands each value
     * to the UI thread, which draws or clears the countdown mark.
     */
    class CountdownTask extends AsyncTask<Integer, Integer, Short>
    {
        /**
         * Any value that is not a positive second count works as the clear command. The worker
         * only publishes seconds greater than 0.
         */
        private static final int CMD_DEL_DUMIAO = -1000;     // 删除读秒标志命令字

        /**
         * Starts equal to the clear command, so a first clear request does nothing when no mark
         * exists yet.
         */
        private int dumiao_oldvalue = CMD_DEL_DUMIAO;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int value = values[0];
            // The worker republishes the same value roughly ten times a second. This check limits
            // board redraws and sounds to real changes.
            if (dumiao_oldvalue == value)
                return;
            dumiao_oldvalue = value;

            // 非删除读秒命令时才处理
            if (value != CMD_DEL_DUMIAO) {
                // 检查是否符合显示读秒的条件
                if (showDuMiaoStepMarkAndPlaySound(value)) {

                    // This field belongs to the outer class and is reset to -1 when the mark is
                    // removed. That lets the same number show again on a later move.
                    if(olddumiaonumber!=value) {
                        olddumiaonumber = value;

                        if(cwygo != null)
                        {
                            short stepcoord = cwygo.GetCurMoveCoord();
                            chessBoard.addDuMiaoMark(stepcoord, cwygo.GetCurrentMoveColor(), value);
                            // The countdown mark takes the place of the last-move marker on the
                            // current stone.
                            chessBoard.clearLastStepMark();
                        }
                        // 仅在状态2时播放读秒数
                        if (state == 2)
                            GameEngineHelper.playDuMiaoSound(value);
                    }
                }
                else {
                    // Resetting here ensures the next qualifying number re-adds the mark even if
                    // it matches the previous one.
                    olddumiaonumber = -1;
                    chessBoard.deleteDuMiaoMark();
                }
            }
        }

        @Override
        protected Short doInBackground(Integer... params) {
            // 状态为7时停止计时；模式2、3且不在复盘中才计算读秒，否则删除读秒标记
            while (state != 7)
            {
                // Outside modes 2 and 3, or during review, the clear command is sent on every
                // pass. The equality check on the UI thread keeps this cheap.
                if (mode != 2 && mode != 3 || infupanstatus == true) {
                    publishProgress(CMD_DEL_DUMIAO);
                }
                else {
                    // A value of 0 or below is not published, so the mark stays at the last
                    // positive number until a clear command arrives.
                    int dumiaoremaintime = calculateRemainingSeconds();
                    if(dumiaoremaintime>0)
                        publishProgress(dumiaoremaintime);
                }
                // The loop ends only when state becomes 7. Interrupting the sleep does not stop
                // the task.
                sleep(100);
            }
            return (short)0;
        }

        @Override
        protected void onPostExecute(Short result) {
        }

        /**
         * The cast is unchecked, so the drawable must be a BitmapDrawable. After recycle, the view
         * must not draw that bitmap again.
         */
        private void recycleBitMap(ImageView imageView) {
            if (imageView != null && imageView.getDrawable() != null && ((BitmapDrawable)imageView.getDrawable()).getBitmap() != null)
                ((BitmapDrawable)imageView.getDrawable()).getBitmap().recycle();
        }

        private void sleep(int milliseconds) {
            try {
                Thread.sleep(milliseconds);
            } catch (InterruptedException e) {
                Log.d(CountdownTask.class.getCanonicalName(), "thread interrupted.");
            }
        }

        /**
         * Maps digits 0–9 to their image resources. Any other position returns 0.
         */
        private int getResourceId(int position) {
            int resource = 0;
            switch (position) {
                case 0:
                    resource = R.drawable.no0;
                    break;
                case 1:
                    resource = R.drawable.no1;
                    break;
                case 2:
                    resource = R.drawable.no2;
                    break;
                case 3:
                    resource = R.drawable.no3;
                    break;
                case 4:
                    resource = R.drawable.no4;
                    break;
                case 5:
                    resource = R.drawable.no5;
                    break;
                case 6:
                    resource = R.drawable.no6;
                    break;
                case 7:
                    resource = R.drawable.no7;
                    break;
                case 8:
                    resource = R.drawable.no8;
                    break;
                case 9:
                    resource = R.drawable.no9;
                    break;
            }
            return resource;
        }
    }

    /**
     * Posts the prepared JSON in params[0] to the AI proxy endpoint chosen by the caller tag in
     * params[1].
     */
    class LoadKataAIAsyncTask extends AsyncTask<String, String, String> {
        public String strFrom;

        @Override
        protected void onPostExecute(String result) {
            try {
                cancelProgressDialog();

                if(aibtn != null)
                    aibtn.setEnabled(true);

                // doInBackground returns null when cwygo is null, on a non-200 status, or on an
                // exception. In those cases only the dialog and button are reset.
                if(result!=null && result!="")
                {
                    JSONObject rootJson = new JSONObject(result);
                    int retcode = rootJson.getInt("retcode");
                    // A negative retcode means the server refused the request, and its errormsg is
                    // shown instead of a move.
                    if(retcode>=0)
                    {
                        // strFrom is set in doInBackground. Each tag expects its own response
                        // shape: a moves list only, a single nextmove, or a suggestedmove plus
                        // moves.
                        if(this.strFrom == "aimovenetwork" || this.strFrom == "viewnorate")
                        {
                            JSONArray moves = rootJson.getJSONArray("moves");
                            procsssKataAIResult(0, moves, strFrom, 0, 0, 0);
                        }
                        else if(this.strFrom == "smallboardlow")
                        {
                            int nextmovecoord = rootJson.getInt("nextmove");
                            procsssKataAIResult(nextmovecoord, null, strFrom, 0, 0, 0);
                        }
                        else
                        {
                            int suggestedmove = rootJson.getInt("suggestedmove");
                            JSONArray moves = rootJson.getJSONArray("moves");

                            int numSimulationsByIndex = 0;

                            // rootvisits is optional. When it is missing, 0 is passed as the visit
                            // count.
                            if(rootJson.has("rootvisits"))
                                numSimulationsByIndex = rootJson.getInt("rootvisits"); // 根节点访问次数

                            procsssKataAIResult(suggestedmove, moves, strFrom, numSimulationsByIndex, 0, 0);
                        }
                    }
                    else
                    {
                        String errormsg = rootJson.getString("errormsg");
                        showAlert(errormsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            if(cwygo == null)
                return null;

            String postdata = params[0];
            strFrom = params[1];

            String domain = MainHelper.getaiproxydomain();
            String apipath = String.format("https://%s/flask/v1/app/kaiapp", domain);
            // kaiapp2 is chosen before the if/else chain, and no branch of that chain matches this
            // tag, so it is kept. Any unlisted tag uses kaiapp.
            if(strFrom.equals("aimove_super")) {
                apipath = String.format("https://%s/flask/v1/app/kaiapp2", domain);
            }
            if(strFrom.equals("aimove")) {
                apipath = String.format("https://%s/flask/v1/app/kaiapp", domain);
            }
            else if(strFrom.equals("analyse")) {
                apipath = String.format("https://%s/flask/v1/app/ai/aisuggest", domain);
            }
            else if(strFrom.equals("aigomap")) {
                apipath = String.format("https://%s/flask/v1/app/ai/aigomap", domain);
            }
            else if(strFrom == "aimovenetwork")
            {
                apipath = String.format("https://%s/flask/v1/app/kainn", domain);
            }
            else if (strFrom == "viewnorate") {
                apipath = String.format("https://%s/flask/v1/app/kainn", domain);
            }
            else if (strFrom.equals("smallboardhigh")) {
                apipath = String.format("https://%s/flask/v1/app/ai/smallboard", domain);
            }
            else if (strFrom.equals("smallboardlow")) {
                apipath = String.format("https://%s/flask/v1/app/ai/smallboardweak", domain);
            }

            try {
                URL url = new URL(NetworkEngine.urlAddSessionKey(apipath));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect step is limited to 5 seconds here.
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset", "utf-8");// 设置客户端可以接受的字符集
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                // setRequestProperty replaces the earlier value, so the body is sent as
                // application/json.
                conn.setRequestProperty("Content-Type","application/json");
                // Content-Length and the written body both come from getBytes() with the default
                // charset, so the two byte counts match.
                conn.setRequestProperty("Content-Length",String.valueOf(postdata.getBytes().length));
                OutputStream outStream = conn.getOutputStream();
                outStream.write(postdata.getBytes());
                outStream.flush();
                outStream.close();
                if(conn.getResponseCode()==200)
                {
                    return NetUtils.readString(conn.getInputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs the on-device network evaluation instead of the proxy. It wraps the output in the same
     * "moves" JSON shape, so procsssKataAIResult handles both sources alike.
     */
    class LoadKataLocalAINetworkAsyncTask extends AsyncTask<String, String, String> {
        public String strFrom;

        @Override
        protected void onPostExecute(String result) {
            try {
                cancelProgressDialog();

                if(aibtn != null)
                    aibtn.setEnabled(true);

                // The local result has no retcode, so the parsed moves are used directly.
                if(result!=null && result!="")
                {
                    JSONObject rootJson = new JSONObject(result);
                    if(this.strFrom == "aimovenetwork" || this.strFrom == "viewnorate")
                    {
                        JSONArray moves = rootJson.getJSONArray("moves");
                        procsssKataAIResult(0, moves, strFrom, 0, 0, 0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            if(cwygo == null)
                return null;

            strFrom = params[0];
            cwygo.GetNextMoveColor();
            // The whole move history is passed as coordinates only, on a fixed 19×19 board.
            StepInfo[] pFullBoardSteps = cwygo.GetAllStepInfo();
            short[] fullboardsteps = new short[pFullBoardSteps.length];
            for(int i=0;i<pFullBoardSteps.length;i++)
                fullboardsteps[i] = pFullBoardSteps[i].m_wCoord;

            KTelnoZoAI kaiobj = new KTelnoZoAI();
            NextMoveItem[] pNextItems = kaiobj.GetNNNextMoves(fullboardsteps, 19, fsettedkomi);
            if(pNextItems == null)
                return null;
            String resultjson = new String();
            JSONObject outerjsonobj;
            try {
                outerjsonobj = new JSONObject();
                JSONArray movesjsonarray = new JSONArray();
                for (int i = 0; i < pNextItems.length; i++) {
                    JSONObject itemjsonobj = new JSONObject();
                    itemjsonobj.put("coord", pNextItems[i].coord);
                    itemjsonobj.put("prob", pNextItems[i].fprob);
                    itemjsonobj.put("winrate", pNextItems[i].fprob);
                    movesjsonarray.put(i, itemjsonobj);
                    // "moves" is added only inside the loop. With zero items the result is "{}",
                    // and getJSONArray("moves") then throws; the exception is caught and logged.
                    outerjsonobj.put("moves", movesjsonarray);
                }
                resultjson = outerjsonobj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resultjson;
        }
    }

    /**
     * Fetches raw network output from kainn and hands the whole parsed object to
     * procsssKataNNResult.
     */
    class LoadKataNNResultTask extends AsyncTask<String, String, String> {
        public String strFrom;

        @Override
        protected void onPostExecute(String result) {
            try {
                cancelProgressDialog();

                if(result!=null && result!="")
                {
                    JSONObject rootJson = new JSONObject(result);
                    int retcode = rootJson.getInt("retcode");
                    if(retcode>=0)
                    {
                        procsssKataNNResult(strFrom, rootJson);
                    }
                    else
                    {
                        String errormsg = rootJson.getString("errormsg");
                        showAlert(errormsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            if(cwygo == null)
                return null;

            String postdata = params[0];
            strFrom = params[1];

            String domain = MainHelper.getaiproxydomain();
            String apipath = String.format("https://%s/flask/v1/app/kainn", domain);

            try {
                URL url = new URL(NetworkEngine.urlAddSessionKey(apipath));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset", "utf-8");// 设置客户端可以接受的字符集
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Type","application/json");
                conn.setRequestProperty("Content-Length",String.valueOf(postdata.getBytes().length));
                OutputStream outStream = conn.getOutputStream();
                outStream.write(postdata.getBytes());
                outStream.flush();
                outStream.close();
                if(conn.getResponseCode()==200)
                {
                    return NetUtils.readString(conn.getInputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure this returns "success", which is not JSON. Parsing it in onPostExecute
            // throws JSONException, which is logged, so nothing is drawn.
            return "success";
        }
    }

    /**
     * Requests the win-rate series for the whole game and stores it as percentages for the line
     * chart.
     */
    class AIFuPanAsyncTask extends AsyncTask<String, String, String> {
        public String strFrom;

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject rootJson = new JSONObject(result);
                int retcode = rootJson.getInt("retcode");
                if(retcode>=0)
                {
                    aifupan_winrate = new ArrayList<Float>();
                    JSONArray winrates = rootJson.getJSONArray("winrates");
                    if(winrates!=null)
                    {
                        for(int i=0;i<winrates.length();i++)
                        {
                            // The server sends fractions. For example, 0.537 is stored as 53.7.
                            aifupan_winrate.add(i, (float)(winrates.getDouble(i)*100.0));
                        }
                        setLineChart(winrates.length());
                    }

                    // The remaining-use count is reduced only after a successful response, not
                    // after errors.
                    MainHelper.decreaseFunctionRemainTimes(activity, "aiwinrateseries");
                    updateBtnBadges();
                }
                cancelProgressDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            if(cwygo == null)
                return null;

            String postdata = params[0];

            String domain = MainHelper.getaiproxydomain();
            String apipath = String.format("https://%s/flask/v1/app/ai/fupanseries", domain);

            try {
                URL url = new URL(NetworkEngine.urlAddSessionKey(apipath));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset", "utf-8");// 设置客户端可以接受的字符集
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Type","application/json");
                conn.setRequestProperty("Content-Length",String.valueOf(postdata.getBytes().length));
                OutputStream outStream = conn.getOutputStream();
                outStream.write(postdata.getBytes());
                outStream.flush();
                outStream.close();
                if(conn.getResponseCode()==200)
                {
                    return NetUtils.readString(conn.getInputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "success";
        }
    }

    /**
     * Sends an SGF to the GIF service. params holds the SGF, the frame interval as an integer
     * string, the title and the description.
     */
    class GifCreator extends AsyncTask<String, String, String> {
        public String thetitle;
        public String thedesc;

        @Override
        protected void onPostExecute(String result) {
            try {
                cancelProgressDialog();
                if(result!=null && result!="")
                {
                    JSONObject resultobj = new JSONObject(result);
                    // This service replies with code/msg rather than retcode/errormsg.
                    int retcode = resultobj.getInt("code");
                    String strmsg = resultobj.getString("msg");
                    if(retcode>=0)
                    {
                        String relativegifpath = resultobj.getString("gifpath");
                        // gifpath is relative, so it is joined to the GIF domain with a single
                        // "/".
                        String gifurl = MainHelper.getgifdomain() + "/" + relativegifpath;
                        Intent intent = new Intent(activity, GifViewActivity.class);
                        intent.putExtra("url", gifurl);
                        intent.putExtra("title", thetitle);
                        intent.putExtra("desc", thedesc);
                        activity.startActivity(intent);
                    }
                    else
                    {
                        showAlert(strmsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            if(cwygo == null)
                return null;

            String apipath = MainHelper.getgifdomain() + "/sgf2gif";

            try {
                JSONObject postobj = new JSONObject();
                postobj.put("sgf", params[0]);
                // A non-numeric interval throws NumberFormatException. It is caught below, and
                // "success" is returned.
                int timeval = Integer.parseInt(params[1]);
                postobj.put("timeval", timeval);
                thetitle = params[2];
                thedesc = params[3];
                String postdata = postobj.toString();
                URL url = new URL(NetworkEngine.urlAddSessionKey(apipath));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset", "utf-8");// 设置客户端可以接受的字符集
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Type","application/json");
                byte[] data = postdata.getBytes();
                conn.setRequestProperty("Content-Length",String.valueOf(data.length));
                OutputStream outStream = conn.getOutputStream();
                outStream.write(data);
                outStream.flush();
                outStream.close();
                if(conn.getResponseCode()==200)
                {
                    return NetUtils.readString(conn.getInputStream());
                }
                // A non-200 status returns null, so onPostExecute only closes the dialog.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return "success";
            }
        }
    }

    /**
     * Looks up the head-to-head record between the current game's black and white users and shows
     * it in an alert.
     */
    class GetPlayersAchiveProcess extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject resultobj = new JSONObject(result);
                int retcode = resultobj.getInt("code");
                if(retcode>=0)
                {
                    int blackwin = resultobj.getInt("blackwin");
                    int whitewin = resultobj.getInt("whitewin");
                    int blacklose = resultobj.getInt("blacklose");
                    int whitelose = resultobj.getInt("whitelose");
                    int blackdraw = resultobj.getInt("blackdraw");
                    int whitedraw = resultobj.getInt("whitedraw");
                    int wincount = blackwin + whitewin;
                    int losecount = blacklose + whitelose;
                    int drawcount = blackdraw + whitedraw;
                    // For example, blackwin 3, whitewin 2, blacklose 1, whitelose 0 and no draws
                    // give 6 games: 5 wins, 1 loss and 0 draws.
                    int totalcount = wincount + losecount + drawcount;

                    String strpromp;
                    // A total of 0 uses a separate message, so the format string is never filled
                    // with all zeros.
                    if(totalcount == 0)
                        strpromp = activity.getString(R.string.two_players_archieve_none);
                    else
                        strpromp = String.format(activity.getString(R.string.two_players_archieve_fromat), strBlackPlayer,
                                totalcount, wincount, losecount, drawcount, blackwin, whitewin);
                    showAlert(strpromp);
                }
                else
                {
                    String strmsg = resultobj.getString("msg");
                    showAlert(strmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            try
            {
                int blackuserid = NetworkEngine.instance().getCurGameInfo().getnBlackUserID();
                int whiteuserid = NetworkEngine.instance().getCurGameInfo().getnWhiteUserID();
                JSONObject postdataobj = new JSONObject();
                postdataobj.put("fromuserid", blackuserid);
                postdataobj.put("touserid", whiteuserid);
                String fullqipu = postdataobj.toString();
                String apipath = String.format("https://%s/flask/v1/telnozo/qipu/achieve/%d", MainHelper.getgamerecdomain(), NetworkEngine.instance().getMyUserId());
                String sessionkey = "";
                try {
                    // The key is URL-encoded so that characters such as "+", "/" or "=" survive in
                    // the query string. If encoding fails, the empty default is sent.
                    sessionkey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                apipath = apipath + "?sessionkey=" + sessionkey;
                URL url = new URL(NetworkEngine.urlAddSessionKey(apipath));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset", "utf-8");// 设置客户端可以接受的字符集
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                byte[] data = fullqipu.getBytes();
                conn.setRequestProperty("Content-Type","application/json");
                conn.setRequestProperty("Content-Length",String.valueOf(data.length));
                OutputStream outStream = conn.getOutputStream();
                outStream.write(data);
                outStream.flush();
                outStream.close();
                if(conn.getResponseCode()==200)
                {
                    return NetUtils.readString(conn.getInputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "success";
        }
    }
}
