/*
 * Lists the user's game records by merging rows from the local GameHistoryDAO with records fetched
 * from the server, and lets the user open, delete, import and upload SGF games. Each network call
 * runs in its own AsyncTask: doInBackground posts a small JSON body with the session key on the
 * query string, and onPostExecute parses the JSON reply on the UI thread, then either updates
 * listItems and the adapter or shows an alert. A record whose mode equals svrQiPuMode lives on the
 * server and must be downloaded before viewing; any other record opens straight from its local SGF
 * path. Imports from the file picker, a share or view intent, or a pasted third-party link all end
 * in importFile, which opens the viewer and starts an upload; if that upload fails, the game is
 * kept in the local database. reloadAllData and the bInLoadProcess flag stop a second list fetch
 * from starting while one is running.
 */
package com.telnozo.network;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.dao.GameHistoryDAO;
import com.telnozo.entity.GameHistory;
import com.telnozo.network.util.NetUtils;
import com.telnozo.util.FileHelper;
import com.telnozo.util.TelnozoUtil;
import com.tencent.qcloud.tim.uikit.utils.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHistoryListActivity extends TelnozoNetActivity {
    /**
     * Sentinel mode value that marks a record as existing on the server. startGameViewer and
     * deleteQiPu compare getMode() against it to choose the network path. Records built from the
     * server list, and records downloaded by GetSvrQiPuProcess, are stamped with it.
     */
    static public int svrQiPuMode = 999999999;
    /**
     * True while a GetAllSvrQiPuListProcess is in flight. reloadAllData sets it, and the end of
     * that task's onPostExecute clears it. While it is set, further reloads only re-push the
     * current listItems to the adapter instead of starting a second fetch.
     */
    public boolean bInLoadProcess = false;

    /**
     * Asks the server to turn a link the user pasted into a direct download URL, a type code and
     * the JSON key that holds the SGF, then hands those three values to processImportSGF. The OK
     * button of showImportDlg starts it, with the link as the only parameter.
     */
    class GetImportURLProcess extends AsyncTask<String, String, String> {
        public String strFrom;

        @Override
        protected String doInBackground(String... params) {
            // Defaults to "success", which is not JSON. If the request throws or the status is not
            // 200, the parse in onPostExecute fails, the JSONException is only logged, and the
            // user sees no alert.
            String jsonResult = "success";

            try {
                String orgUrl = params[0];
                JSONObject json = new JSONObject();
                json.put("orgurl", orgUrl);

                String jsonString = json.toString();
                // The user id fills the last path segment. The URL-encoded session key is then
                // appended as a query parameter, and the whole URL is passed through
                // NetworkEngine.urlAddSessionKey; every request in this class builds its URL this
                // way.
                String urltxt = String.format("https://www.qipu-host.example/flask/v1/telnozo/tool/getimporturl/%d", NetworkEngine.instance().getMyUserId());
                String sessionkey = "";
                try {
                    // Encoding stops characters such as '+', '/' or '=' in the key from breaking
                    // the query string. If encoding throws, the key is sent as an empty parameter.
                    sessionkey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urltxt = urltxt + "?sessionkey=" + sessionkey;
                urltxt = NetworkEngine.urlAddSessionKey(urltxt);

                URL url = new URL(urltxt);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // setRequestProperty replaces any earlier value for the same header, so this JSON
                // content type is the one actually sent.
                connection.setRequestProperty("Content-Type", "application/json");
                // The length is the byte count of the default-charset encoding, the same bytes
                // written below, so header and body agree.
                connection.setRequestProperty("Content-Length", String.valueOf(jsonString.getBytes().length));
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(jsonString.getBytes());
                outputStream.flush();
                outputStream.close();

                // getResponseCode blocks until the reply arrives. Any status other than 200 leaves
                // jsonResult at its default.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    jsonResult = NetUtils.readString(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // 在这里根据返回结果进行相应的UI操作
            try {
                JSONObject json = new JSONObject(result);
                // A non-negative code means success. A negative code comes with a user-facing text
                // in "msg", which is shown as an alert.
                if (json.getInt("code") >= 0) {
                    String importUrl = json.getString("newurl");
                    int urlType = json.getInt("urltype");
                    String jsonKey = json.getString("sgfkey");
                    // Starts the second stage: GetSGFProcess downloads the game from importUrl and
                    // decodes it using urlType and jsonKey.
                    processImportSGF(importUrl, urlType, jsonKey);
                } else {
                    String resultstr = json.getString("msg");
                    showAlert(resultstr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Downloads an SGF from a URL returned by GetImportURLProcess and imports it. Its three String
     * parameters are the URL, the type code as decimal text, and the JSON key. They are kept in
     * fields because onPostExecute receives only the body and still needs them to decode it.
     */
    class GetSGFProcess extends AsyncTask<String, String, String> {
        public String newurl;
        public int urlType;
        public String sgfkey;

        @Override
        protected String doInBackground(String... params) {
            String jsonResult = "";

            try {
                newurl = params[0];
                // The type code travels as text because every parameter of this task is a String.
                // processImportSGF formats it with %d, so a code of 4 arrives as "4" and parseInt
                // turns it back into 4.
                urlType = Integer.parseInt(params[1]);
                sgfkey = params[2];

                URL url = new URL(newurl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept-Charset", "utf-8");
                // Types 0 and 5 return the SGF itself as the body. Every other type returns JSON
                // that wraps the SGF.
                if (urlType == 0 || urlType == 5) {
                    connection.setRequestProperty("Content-Type", "application/raw");
                } else {
                    connection.setRequestProperty("Content-Type", "application/json");
                }
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    jsonResult = NetUtils.readString(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Empty when the status is not 200 or the request throws. onPostExecute treats an
            // empty SGF as a failed download.
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            String strSGF = result;

            // 在这里根据返回结果进行相应的UI操作
            try {
                // For the raw types the body already is the SGF, so strSGF keeps result unchanged
                // and only its length is checked below.
                if (urlType == 0 || urlType == 5) {
                    // strresult只要判断是否非空即可了
                } else {
                    // For these types an empty or non-JSON body throws JSONException here, which
                    // is only logged, so no alert appears.
                    JSONObject json = new JSONObject(result);
                    // Types 4 and 3 nest the payload one level down, under "data" and "Result"
                    // respectively; other JSON types hold sgfkey at the top level. For example,
                    // type 4 with key "sgf" reads body.data.sgf.
                    if (urlType == 4) {
                        json = json.getJSONObject("data");
                    } else if (urlType == 3) {
                        json = json.getJSONObject("Result");
                    }
                    strSGF = json.getString(sgfkey);
                    if (urlType == 4) {
                        // replaceFirst takes a regular expression, but this pattern holds no
                        // special characters. As a result, only the first literal "ABAW;" in the
                        // text becomes ";".
                        strSGF = strSGF.replaceFirst("ABAW;", ";");
                    }
                }

                // An empty SGF, from a failed download or an empty JSON field, shows the generic
                // import error. A save that returns an empty file name shows the second error
                // text.
                if (strSGF.length() > 0) {
                    // 保存到文件
                    String strnewfileName = FileHelper.SGFSaveToFile(getApplicationContext(), strSGF);
                    if (strnewfileName.length() > 0) {
                        // importFile builds a GameHistory from the saved file, opens it and
                        // uploads it, which is the same path a picked or shared file takes.
                        importFile(strnewfileName);
                    } else {
                        showAlert(getString(R.string.qipu_import_third_errmsg_2));
                    }
                } else {
                    showAlert(getString(R.string.qipu_import_third_errmsg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes a server record by its id, then reloads the list on success or shows the server's
     * message on failure. deleteQiPu creates it only for records whose mode is svrQiPuMode.
     */
    class DeleteSvrQiPuProcess extends AsyncTask<String, String, String> {
        public GameHistory gamehistory;

        public DeleteSvrQiPuProcess(GameHistory gamehistory) {
            this.gamehistory = gamehistory;
        }

        @Override
        protected String doInBackground(String... params) {
            // As in GetImportURLProcess, this non-JSON default makes onPostExecute log a parse
            // error and do nothing when the request fails.
            String jsonResult = "success";

            try {
                JSONObject json = new JSONObject();
                json.put("id", gamehistory.getId());

                String jsonString = json.toString();
                String urltxt = String.format("https://www.qipu-host.example/flask/v1/telnozo/qipu/delete/%d", NetworkEngine.instance().getMyUserId());
                String sessionkey = "";
                try {
                    sessionkey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urltxt = urltxt + "?sessionkey=" + sessionkey;
                urltxt = NetworkEngine.urlAddSessionKey(urltxt);

                URL url = new URL(urltxt);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Length", String.valueOf(jsonString.getBytes().length));
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(jsonString.getBytes());
                outputStream.flush();
                outputStream.close();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    jsonResult = NetUtils.readString(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // 在这里根据返回结果进行相应的UI操作
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("code") >= 0) {
                    // reloadAllData re-reads both the local rows and the server list, so the
                    // deleted record disappears only after the server confirms the delete.
                    reloadAllData();
                } else {
                    String resultstr = json.getString("msg");
                    showAlert(resultstr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the SGF text of a server record by its id, writes it to a new local file and opens
     * the viewer on that file.
     */
    class GetSvrQiPuProcess extends AsyncTask<String, String, String> {
        public GameHistory gamehistory;

        public GetSvrQiPuProcess(GameHistory gamehistory) {
            this.gamehistory = gamehistory;
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonResult = "success";

            try {
                JSONObject json = new JSONObject();
                json.put("id", gamehistory.getId());

                String jsonString = json.toString();
                String urltxt = String.format("https://www.qipu-host.example/flask/v1/telnozo/qipu/getsgf/%d", NetworkEngine.instance().getMyUserId());
                String sessionkey = "";
                try {
                    sessionkey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urltxt = urltxt + "?sessionkey=" + sessionkey;
                urltxt = NetworkEngine.urlAddSessionKey(urltxt);

                URL url = new URL(urltxt);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Length", String.valueOf(jsonString.getBytes().length));
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(jsonString.getBytes());
                outputStream.flush();
                outputStream.close();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    jsonResult = NetUtils.readString(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // 在这里根据返回结果进行相应的UI操作
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("code") >= 0) {
                    String strqipufilecontent = json.getString("gamesgf");
                    // 保存到文件,修改gamehistory
                    String strnewfileName = FileHelper.SGFSaveToFile(getApplicationContext(), strqipufilecontent);
                    // The record now points at the new local file, while its id stays the server
                    // id.
                    gamehistory.setSgf(strnewfileName);
                    // The mode stays svrQiPuMode so the record is still treated as a server one.
                    // That is why startGameViewerLocal is called directly below: startGameViewer
                    // would see this mode and fetch the record from the server again.
                    gamehistory.setMode(svrQiPuMode);
                    // 跳转快速浏览棋谱，就用原来的界面
                    startGameViewerLocal(gamehistory);
                } else {
                    String resultstr = json.getString("msg");
                    showAlert(resultstr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Uploads one newly imported game in the background and decides where it is kept. A successful
     * upload gives the game its server id; an empty reply or a negative code stores it in the
     * local database instead. importFile starts this task.
     */
    class UploadSvrQiPuProcess extends AsyncTask<String, String, String> {
        public GameHistory gamehistory;

        public UploadSvrQiPuProcess(GameHistory gamehistory) {
            this.gamehistory = gamehistory;
        }

        @Override
        protected String doInBackground(String... params) {
            String strjsonResult = "";

            try {
                // uploadOneGame returns an empty string when the network call fails, and
                // onPostExecute handles that the same way as a rejected upload.
                strjsonResult = uploadOneGame(gamehistory);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return strjsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // 在这里根据返回结果进行相应的UI操作
            try {
                if (result.length() > 0) {
                    JSONObject json = new JSONObject(result);
                    // On success the server id replaces the local one (importFile has opened the
                    // viewer already). On failure or an empty reply, the game is kept in the local
                    // database instead.
                    if (json.getInt("code") >= 0) {
                        int retqipuid = json.getInt("id");
                        // setId changes only this in-memory object; the list shows the server copy
                        // after the reload below.
                        gamehistory.setId(retqipuid);
                    } else {
                        new GameHistoryDAO(getApplicationContext()).insert(gamehistory);
                    }
                } else {
                    new GameHistoryDAO(getApplicationContext()).insert(gamehistory);
                }

                // Runs after either branch, so the list then shows the new server record or the
                // new local row. A reply without a "code" or "id" field throws before this point,
                // and then only the parse error is logged.
                reloadAllData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Rebuilds listItems from the local database, appends one entry for each record in the
     * server's "myqipus" array, and pushes the result to the adapter. Only reloadAllData starts
     * it, after setting bInLoadProcess.
     */
    class GetAllSvrQiPuListProcess extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String jsonResult = "";

            try {
                JSONObject json = new JSONObject();

                // An empty JSON object is posted; the user id in the path and the session key are
                // what select the list.
                String jsonString = json.toString();
                String urltxt = String.format("https://www.qipu-host.example/flask/v1/telnozo/qipu/listmydb/%d", NetworkEngine.instance().getMyUserId());
                String sessionkey = "";
                try {
                    sessionkey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urltxt = urltxt + "?sessionkey=" + sessionkey;
                urltxt = NetworkEngine.urlAddSessionKey(urltxt);

                URL url = new URL(urltxt);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Length", String.valueOf(jsonString.getBytes().length));
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(jsonString.getBytes());
                outputStream.flush();
                outputStream.close();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    jsonResult = NetUtils.readString(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returns a non-JSON marker on any failure, so onPostExecute ends up showing only
                // the local rows.
                return "failed";
            }

            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // 在这里根据返回结果进行相应的UI操作
            cancelProgressDialog();
            try {
                // Local rows are reloaded before the reply is parsed, so a failed or unreadable
                // server reply still leaves the local list visible. getListItems returns a new
                // list object, and the item click listener reads the listItems field, so clicks
                // index into this new list.
                listItems.clear();
                listItems = getListItems();

                JSONObject json = new JSONObject(result);
                if (json.getInt("code") >= 0) {
                    JSONArray myqipujsonarray = json.getJSONArray("myqipus");

                    for (int i = 0; i < myqipujsonarray.length(); i++) {
                        JSONObject myqipujsonobj = (JSONObject) myqipujsonarray.get(i);
                        int qipuid = myqipujsonobj.getInt("id");
                        String strgamedate = myqipujsonobj.getString("gamedate");
                        String strblackplayer = myqipujsonobj.getString("blackplayer");
                        String strwhiteplayer = myqipujsonobj.getString("whiteplayer");
                        String strrectsgffile = "";
                        int rect19x19 = 0;
                        String strgameresult = myqipujsonobj.getString("gameresult");
                        String strgameinputdesc = myqipujsonobj.getString("gameinputdesc");
                        // The display name is the result text followed by the input description
                        // with no separator. For example, "X" and "Android upload" give "XAndroid
                        // upload".
                        String strgamename = strgameresult + strgameinputdesc;
                        int boardinglevel = myqipujsonobj.getInt("rangzinum");
                        // The result is read twice: as text for the name, and through optInt,
                        // which yields 0 when the field is not numeric. The SGF path starts empty
                        // and GetSvrQiPuProcess fills it when the record is opened. The mode
                        // svrQiPuMode marks the entry as a server record.
                        GameHistory gamehistory = new GameHistory(qipuid, strgamedate, strblackplayer, strwhiteplayer, myqipujsonobj.optInt("gameresult"), strrectsgffile,
                            strgamename, svrQiPuMode, 2, 0, boardinglevel, 0);
                        listItems.add(gamehistory);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also runs after a JSONException, so the adapter is refreshed and bInLoadProcess is
            // cleared for the next reload.
            listViewAdapter.update(listItems);
            bInLoadProcess = false;
            super.onPostExecute(result);
        }
    }

    /**
     * Uploads every game the DAO reports as pending, marks the accepted ones as uploaded, and
     * returns a count summary for the alert. updateAllToServer starts it after showing the
     * progress dialog that this task dismisses.
     */
    class UpdateAllToServerProcess extends AsyncTask<String, String, String> {
        public String strFrom;

        @Override
        protected String doInBackground(String... params) {
            String resultstr = "failed";

            try {
                ArrayList<GameHistory> list = new ArrayList<GameHistory>();
                GameHistoryDAO gamehistorydao = new GameHistoryDAO(getBaseContext());
                // Uploads run one after another on the background thread. An empty reply or a
                // negative code just leaves that game out of list. A reply that is not valid JSON
                // throws and ends the whole task with "failed" before anything is marked as
                // uploaded.
                ArrayList<GameHistory> updatelist = gamehistorydao.getAllUpload();
                for (int i = 0; i < updatelist.size(); i++) {
                    GameHistory gamehistory = updatelist.get(i);
                    String uploadresult = uploadOneGame(gamehistory);
                    if (uploadresult.length() > 0) {
                        JSONObject json = new JSONObject(uploadresult);
                        if (json.getInt("code") >= 0) {
                            list.add(gamehistory);
                        }
                    }
                }
                // 全部设置为上传成功
                gamehistorydao.updateSucAllUploads(list);
                // Both counts go into the message, the total first and then the successes. For
                // example, 5 pending games with 3 accepted use the partial-success text with 5 and
                // 3. An empty pending list gives 0 and 0 with the full-success text.
                if (updatelist.size() == list.size()) {
                    resultstr = String.format(getString(R.string.uploadgamerecord_full_suc), updatelist.size(), list.size());
                } else {
                    resultstr = String.format(getString(R.string.uploadgamerecord_part_suc), updatelist.size(), list.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "failed";
            }

            return resultstr;
        }

        @Override
        protected void onPostExecute(String result) {
            // 在这里根据返回结果进行相应的UI操作
            cancelProgressDialog();
            // The list is reloaded so uploaded games appear as server records, and the alert then
            // shows the summary or "failed".
            reloadAllData();
            showAlert(result);
            super.onPostExecute(result);
        }
    }

    /**
     * Copy a file from source to destination
     *
     * @param in inputstream to read from
     * @param dst destination path to write to
     * @return if the file copy was successful
     */
    public static boolean copyFile(InputStream in, String dst) {
        try {
            File newfile = new File(dst);
            // Any file already at dst is removed before the new one is written.
            if (newfile.exists()) {
                newfile.delete();
            }

            FileOutputStream out = new FileOutputStream(dst);
            // Copies in 1 KB chunks until read returns -1 at the end of the stream, writing only
            // the first len bytes of each chunk.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // The caller's input stream is closed here, so callers must not read from it again
            // after a successful copy.
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Views
    private ListView listView;
    /**
     * Adapter over listItems; update() is given a replacement list whenever the list is rebuilt.
     */
    private GameHistoryAdapter listViewAdapter;
    /**
     * Backing list for listView. GetAllSvrQiPuListProcess replaces it wholesale, and the item
     * click listener reads it by position, so it must match what the adapter shows.
     */
    private List<GameHistory> listItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Local rows appear at once, and reloadAllData then starts the server fetch. toshareFile
        // runs last, so a shared or opened .sgf is imported after the list and the toolbar are set
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_history_list);

        listView = (ListView) findViewById(R.id.game_history_list);

        // Initialize the list of records and the adapter.
        listItems = getListItems();
        listViewAdapter = new GameHistoryAdapter(this, listItems);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes listItems, which matches the adapter because each adapter
                // update in this class passes listItems.
                GameHistory selectedGameHistory = listItems.get(position);
                startGameViewer(selectedGameHistory);
            }
        });

        reloadAllData();
        initToolbar();

        toshareFile();
    }

    /**
     * Starts a server list fetch unless one is already running. In that case it only re-pushes the
     * current listItems, and the running fetch delivers the fresh list when it finishes.
     */
    protected void reloadAllData() {
        // 服务器上的棋谱列表需要重新读取一遍
        if (!bInLoadProcess) {
            bInLoadProcess = true;
            new GetAllSvrQiPuListProcess().execute();
        } else {
            listViewAdapter.update(listItems);
        }
    }

    @Override
    protected void onResume() {
        // Each time the screen comes back to the front, any pending local uploads are offered
        // again.
        super.onResume();
        CheckNeedUpload();
    }

    /**
     * Pre-fills the link box with the text of the first clipboard item, so a copied link can be
     * confirmed with one tap. OK with text starts GetImportURLProcess; OK with an empty box just
     * closes the dialog, like Cancel.
     */
    public void showImportDlg() {
        final Dialog importdialog = new Dialog(this);
        importdialog.setContentView(R.layout.import_qipu_url_dialog);
        importdialog.setCanceledOnTouchOutside(false);
        importdialog.setTitle(getApplicationContext().getString(R.string.qipu_import_third_dialog_title));
        final EditText inputURL = (EditText) importdialog.findViewById(R.id.import_url_text);

        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            if (clipboard.hasPrimaryClip()) {
                ClipData data = clipboard.getPrimaryClip();
                // getItemAt(0).getText() is null for clips that hold no text, and the null check
                // below skips those.
                if (data != null && data.getItemCount() > 0) {
                    CharSequence clipboardtxt = data.getItemAt(0).getText();
                    if (clipboardtxt != null) {
                        inputURL.setText(clipboardtxt);
                    }
                }
            }
        }

        Button btncancel = (Button) importdialog.findViewById(R.id.cancel_btn);
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                importdialog.dismiss();
            }
        });
        Button btnok = (Button) importdialog.findViewById(R.id.ok_btn);
        btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (inputURL.getText().toString().length() > 0) {
                    GetImportURLProcess getimportprocess = new GetImportURLProcess();
                    getimportprocess.execute(inputURL.getText().toString());
                    importdialog.dismiss();
                } else {
                    importdialog.dismiss();
                }
            }
        });
        importdialog.show();
    }

    /**
     * Returns 0 in every case; the import result arrives later through
     * GetSGFProcess.onPostExecute.
     */
    public int processImportSGF(String newurl, int urltype, String sgfkey) {
        GetSGFProcess getsgfprocess = new GetSGFProcess();
        getsgfprocess.execute(newurl, String.format("%d", urltype), sgfkey);
        return 0;
    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        HashSet<Integer> messageTypes = new HashSet<>();
        return messageTypes;
    }

    /**
     * Server records are deleted remotely, and the list reloads after the server answers. Local
     * rows are deleted by their SGF path, which serves as their key, and the list reloads at once.
     */
    protected void deleteQiPu(GameHistory gamehistory) {
        if (gamehistory.getMode() == svrQiPuMode) {
            // 对应JoyGo服务器上的棋谱，需要从服务器上删除
            new DeleteSvrQiPuProcess(gamehistory).execute();
        } else {
            GameHistoryDAO dao = new GameHistoryDAO(this);
            dao.delete(gamehistory.getSgf());
            reloadAllData();
        }
    }

    protected void startGameViewerSvr(GameHistory selectedGameHistory) {
        new GetSvrQiPuProcess(selectedGameHistory).execute();
    }

    private void initToolbar() {
        LinearLayout page_exit_group = findViewById(R.id.game_history_back_group);
        page_exit_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The picker's result comes back to onActivityResult with request code 1.
        Button btnImportFile = findViewById(R.id.import_sgf_file_btn);
        btnImportFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent importfileintent = new Intent(Intent.ACTION_GET_CONTENT);
                importfileintent.setType("*/*");
                importfileintent.addCategory(Intent.CATEGORY_OPENABLE);
                importfileintent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/x-go-sgf"});
                startActivityForResult(importfileintent, 1);
            }
        });

        Button btnImportThird = findViewById(R.id.btn_import_third);
        btnImportThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImportDlg();
            }
        });

        Button btnGoto = findViewById(R.id.btn_gamerecords);
        btnGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotointent = new Intent(getApplicationContext(), TelnozoWebActivity.class);
                // The embedded page is opened with type 255 and the current user id in its query.
                // How type 255 is handled is up to TelnozoWebActivity.
                gotointent.putExtra("type", 255);
                gotointent.putExtra("url", "https://www.qipu-host.example/flask/v1/gochat/embed/?page=gamerecords&getuserid=" + NetworkEngine.instance().getMyUserId());
                startActivity(gotointent);
            }
        });
    }

    private String getRealPath(Uri uri) {
        String realPath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme.toString().compareTo("content") == 0) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    realPath = cursor.getString(column_index);
                    cursor.close();
                }
            } else if (scheme.compareTo("file") == 0) {
                uri.toString();
                realPath = uri.toString().replace("file://", "");
            }
        }
        return realPath;
    }

    protected void startGameViewer(GameHistory selectedGameHistory) {
        if (selectedGameHistory.getMode() == svrQiPuMode) {
            // 对应JoyGo服务器上的棋谱，需要获取服务器棋谱并跳转
            startGameViewerSvr(selectedGameHistory);
        } else {
            // 对应手机本地棋谱
            startGameViewerLocal(selectedGameHistory);
        }
    }

    /**
     * Passes the whole record as a Serializable extra under "STR_GAME_HISTORY", with importgame
     * set to 1, to GameHistoryReviewActivity.
     */
    protected void startGameViewerLocal(GameHistory selectedGameHistory) {
        Intent intent = new Intent(this, GameHistoryReviewActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("STR_GAME_HISTORY", selectedGameHistory);
        b.putInt("importgame", 1);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Runs toshareFile once reading storage is allowed. Otherwise it explains why the permission
     * is needed and, on OK, asks again or opens this app's settings page.
     */
    protected void checkPermission() {
        PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                toshareFile();
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GameHistoryListActivity.this);
                builder.setMessage(getString(R.string.storage_permission_tips));
                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Checked again because the permission may have been granted while the
                        // dialog was open. Request code 1 here goes to onRequestPermissionsResult
                        // and is separate from the picker's code 1 in onActivityResult.
                        if (ContextCompat.checkSelfPermission(GameHistoryListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GameHistoryListActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
                        }
                    }
                });
                builder.show();
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GameHistoryListActivity.this);
                builder.setMessage(getString(R.string.storage_permission_tips));
                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A permission never asked for lands here too: the first time the system
                        // asks; after that only the settings screen can allow it.
                        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(GameHistoryListActivity.this);
                        // The flag is stored in the default shared preferences before the system
                        // prompt is shown. As a result, every later OK opens the settings screen,
                        // even if the app stopped during the prompt.
                        if (!keyValues.getBoolean("storage_permission_asked", false)) {
                            keyValues.edit().putBoolean("storage_permission_asked", true).apply();
                            ActivityCompat.requestPermissions(GameHistoryListActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
                            return;
                        }
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Imports a .sgf file handed to this activity by another app. With ACTION_SEND the file
     * arrives in EXTRA_STREAM; with any other action it arrives as the intent data. An intent with
     * no action returns at once, and failures are only logged.
     */
    private void toshareFile() {
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (action == null) return;
            String uriString = "";
            Uri uri = null;
            if (Intent.ACTION_SEND.equals(action)) {
                Bundle bundle = intent.getExtras();
                uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) uriString = uri.toString();
            } else {
                uri = intent.getData();
                uriString = intent.getDataString();
            }
            if (!"".equals(uriString)) {
                // The string is percent-decoded before the checks below, so an encoded name such
                // as "a%2Eb.sgf" still ends in ".sgf".
                uriString = Uri.decode(uriString);

                String path = "";
                if (uriString.contains("content://")) {
                    // Content URIs from a FileProvider go through getFPUriToPath, and other
                    // content URIs through getFilePathFromContentUri. Any other string is used
                    // unchanged as the path.
                    if (!uriString.contains(".fileprovider/")) {
                        path = FileHelper.getFilePathFromContentUri(uri, this);
                    } else {
                        path = FileHelper.getFPUriToPath(getApplicationContext(), uri);
                    }
                } else {
                    path = uriString;
                }

                // A URI that cannot be resolved to a path is ignored.
                if (path == null) return;

                String srcfilename = path;
                // The suffix check ignores case, so "Game.SGF" is accepted; other files are
                // skipped without a message.
                if (srcfilename.toLowerCase().endsWith(".sgf")) {
                    importFile(srcfilename);
                }
            }
        } catch (Exception e) {
            Log.e("FileShareActivity", "fail to get file from shared", e);
        }
    }

    /**
     * The viewer opens on the local file straight away while UploadSvrQiPuProcess runs. That
     * task's onPostExecute reloads the list again once the game is stored on the server or
     * locally. A file from which CreateGameHistoryBySGF returns null is ignored.
     */
    protected void importFile(String srcfilename) {
        GameHistory gamehistory = TelnozoUtil.CreateGameHistoryBySGF(getBaseContext(), srcfilename);
        if (gamehistory != null) {
            new UploadSvrQiPuProcess(gamehistory).execute();
            startGameViewer(gamehistory);
            reloadAllData();
        }
    }

    /**
     * Turns the picked content into a local file through FileHelper.uriToFile and imports it when
     * its name ends in .sgf. Any exception is swallowed without a message.
     */
    protected void importFile(Uri uri) {
        try {
            String srcfilename = FileHelper.uriToFile(this, uri);
            if (srcfilename.toLowerCase().endsWith(".sgf")) {
                importFile(srcfilename);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Make sure the request was successful
        switch (requestCode) {
            // Matches the picker started in initToolbar. A cancelled pick or missing data returns
            // early, which also skips the super call for that result.
            case 1:
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }

                importFile(data.getData());
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private List<GameHistory> getListItems() {
        // Reads every local row through a new DAO bound to the base context.
        GameHistoryDAO dao = new GameHistoryDAO(getBaseContext());
        return dao.getAll();
    }

    public void updateAllToServer() {
        // The dialog shown here is dismissed in UpdateAllToServerProcess.onPostExecute. That task
        // does not read its three empty arguments.
        showProgressDialog();
        new UpdateAllToServerProcess().execute("", "", "");
    }

    public void CheckNeedUpload() {
        // Does nothing while the activity is not active, so no dialog is built for a screen that
        // is not showing. Otherwise it offers to upload the pending games, with their count in the
        // message; for example, 3 pending games put 3 into the text.
        if (!isActive()) return;

        GameHistoryDAO gamehistorydao = new GameHistoryDAO(getBaseContext());
        ArrayList<GameHistory> updatelist = gamehistorydao.getAllUpload();
        if (updatelist.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.my_database_mgr_title));
            builder.setMessage(String.format(getApplicationContext().getString(R.string.uploadgamerecord_msg), updatelist.size()));
            builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            }).setPositiveButton(getApplicationContext().getString(R.string.start_upload_process_title), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    updateAllToServer();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Posts one game's details plus the full SGF text read from its local file, and returns the
     * raw reply body. It returns an empty string when building the JSON fails, the status is not
     * 200, or any other exception occurs, and both callers treat empty as failure.
     * UploadSvrQiPuProcess and UpdateAllToServerProcess call it from doInBackground.
     */
    public String uploadOneGame(GameHistory gamehistory) {
        String jsonResult = "";

        try {
            JSONObject json = new JSONObject();
            // update, boardsize and gametype are sent with the same fixed values for every game.
            // gameinputdesc later becomes the tail of the name that GetAllSvrQiPuListProcess
            // builds for the list.
            json.put("update", 0);
            json.put("gamedate", gamehistory.getStrDate());
            json.put("blackplayer", gamehistory.getBlackPlayer());
            json.put("whiteplayer", gamehistory.getWhitePlayer());
            json.put("gameresult", gamehistory.getGameResult());
            json.put("gameinputdesc", "Android upload");
            json.put("boardsize", 10);
            json.put("gametype", 0);

            // 取得sgf文件
            String sgffilecontent = FileHelper.readFileToString(gamehistory.getSgf());
            // The file named by getSgf is read whole into memory and sent inside the JSON body.
            json.put("gamesgf", sgffilecontent);

            String jsonString = json.toString();
            String urltxt = String.format("https://www.qipu-host.example/flask/v1/telnozo/qipu/update/%d", NetworkEngine.instance().getMyUserId());
            String sessionkey = "";
            try {
                sessionkey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            urltxt = urltxt + "?sessionkey=" + sessionkey;
            urltxt = NetworkEngine.urlAddSessionKey(urltxt);

            URL url = new URL(urltxt);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(jsonString.getBytes().length));
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonString.getBytes());
            outputStream.flush();
            outputStream.close();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                jsonResult = NetUtils.readString(inputStream);
            }
        } catch (JSONException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * This hook and the three after it are left empty; this screen does its work through its own
     * AsyncTasks instead.
     */
    @Override
    protected void initHandler() {

    }

    @Override
    protected void networkconnected() {

    }

    @Override
    protected void networkdisconn() {

    }

    @Override
    protected void refresh() {

    }
}
