/*
 * Hosts a portal web page in a WebView, builds its start URL from the launching intent plus the
 * signed-in user id and session key, and bridges page JavaScript to native screens. Link
 * navigations go through preProcess: game-record download links become a SvrQipu that opens
 * LiveGameActivity, and any other link loads in the same view. The web view, its title view, the
 * isLoadUrl guard and the tikuviewopen flag are static, so they are shared by every instance and
 * reflect the most recently created one. Pages reach native code through the joygonative bridge
 * for alerts, new pages, PDFs, problem views and sharing.
 */
package com.telnozo.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.R;
import com.telnozo.live.LiveGameActivity;
import com.telnozo.live.SvrQipu;
import com.telnozo.network.TelnozoNetActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.tiku.LifeQiPuInfo;
import com.telnozo.tiku.TiKuViewActivity;
import com.telnozo.tiku.TiKuWebActivity;
import com.telnozo.network.MessageType;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TelnozoWebActivity2 extends TelnozoNetActivity {
	/**
	 * Title bar whose middle text follows the loaded page title and whose left button steps back
	 * through history.
	 */
	private TitleBarLayout mTitleBarLayout;
    /**
     * Signed-in user id taken from NetworkEngine in onCreate; it stays 0 when no valid engine
     * exists.
     */
    private int nMyUserID;
    /**
     * Session key, already URL-encoded in onCreate, so it can be appended straight to query
     * strings.
     */
    private String strSessionKey;
    /**
     * Static so that the static webview_reload and every bridge method reach the view of the
     * latest onCreate.
     */
    private static WebView joygowebView;
    /**
     * Re-entry guard for download links: set when preProcess starts, cleared after the live game
     * opens or when a page finishes, so a second call for the same link is ignored.
     */
    private static boolean isLoadUrl;
    private static TextView webTitle;
    /**
     * Set and cleared only by the page through tikuViewOpen and tikuViewClose.
     */
    public static boolean tikuviewopen = false;

    /**
     * The hardware back key walks back through web history first, and falls to the default
     * handling (normally closing the activity) only when there is nothing to go back to.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&joygowebView.canGoBack()) {
        	joygowebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.joygoweb);
        mTitleBarLayout = findViewById(R.id.joygoweb_title);
        webTitle =mTitleBarLayout.getMiddleTitle();
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        // The left title button behaves like the back key, going back in history or finishing when
        // the history is empty.
        mTitleBarLayout.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(joygowebView.canGoBack()){
                    joygowebView.goBack();
                } else{
                    finish();
                }

            }
        });

        joygowebView = (WebView)findViewById(R.id.webview_telnozo);

        joygowebView.getSettings().setJavaScriptEnabled(true);
        joygowebView.getSettings().setDomStorageEnabled(true);

        // With multiple windows on, pages that open new windows reach
        // TheWebChromeClient.onCreateWindow instead of replacing the current page.
        joygowebView.getSettings().setSupportMultipleWindows(true);
        
        // Exposes this activity's @JavascriptInterface methods to page scripts as the global
        // object joygonative.
        joygowebView.addJavascriptInterface(TelnozoWebActivity2.this, "joygonative");

        TelnozoWebViewClient myViewClient = new TelnozoWebViewClient(); 
        joygowebView.setWebViewClient(myViewClient);

        TheWebChromeClient webChromeClient = new TheWebChromeClient();
        joygowebView.setWebChromeClient(webChromeClient);

        // User id and session key are read only when the engine exists and reports valid;
        // otherwise they keep their defaults.
        if((NetworkEngine.instance()!=null)&&NetworkEngine.instance().isValid()){
            nMyUserID = NetworkEngine.instance().getMyUserId();
            strSessionKey = NetworkEngine.instance().getSessionKey();
            try {
                // Encoding keeps characters such as + or & in the key from breaking the query
                // strings built below.
                strSessionKey = URLEncoder.encode(strSessionKey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Intent intent = getIntent();
        
        String strURL = "";
        int nType = intent.getIntExtra("type", 0);
        // Type 254 loads the given URL exactly as passed, with no credentials added.
        if(nType == 254){
            strURL = intent.getStringExtra("url");
        }
        else if(nType == 255){
            strURL = intent.getStringExtra("url");
            if(strURL.indexOf("?")>0) {
                strURL += "&userid=";
                strURL += nMyUserID;

                strURL += "&sessionkey=";
                strURL += strSessionKey;
            }
            else{
                strURL += "?userid=";
                strURL += nMyUserID;

                strURL += "&sessionkey=";
                strURL += strSessionKey;
            }
        }
        else{
     	   // bEN is true only when the default locale language is zh; the !bEN branch builds the
     	   // joygoen pages and adds lang=en to the user center link.
     	   boolean bEN = "zh".equals(java.util.Locale.getDefault().getLanguage());
     	   if(!bEN) {
                // Type 0 opens the user center page; a positive getuserid extra adds that user as
                // the profile to show.
                if (nType == 0) { // 我的游大厅
                    int nGetUserID = intent.getIntExtra("getuserid", 0);
                    strURL = "https://www.go-portal.example/flask/v1/gochat/embed/";
                    strURL += "?userid=";
                    strURL += nMyUserID;
                    strURL += "&sessionkey=";
                    strURL += strSessionKey;
                    strURL += "&page=";
                    strURL += "usercenter";
                    strURL += "&lang=";
                    strURL += "en";
                    if (nGetUserID > 0) {
                        strURL += "&getuserid=";
                        strURL += nGetUserID;
                    }
                } else if (nType == 1) { // 排行榜
                    strURL = "https://www.go-portal.example/joygoen/leaderboard_index.html";
                    strURL += "?userid=";
                    strURL += nMyUserID;
                    strURL += ("&sessionkey=" + strSessionKey);
                } else if (nType == 2) { // 约战
                    strURL = "https://www.go-portal.example/joygoen/list_party.html";
                    strURL += "?userid=";
                    strURL += nMyUserID;
                    strURL += ("&sessionkey=" + strSessionKey);
                }
                // Every portal link in this branch ends with the device marker, after the query
                // string has already begun with ?userid.
                strURL += ("&device=android");
            }
            else{
     	       if (nType == 0) { // 我的游大厅
     	           int nGetUserID = intent.getIntExtra("getuserid", 0);
                    strURL = "https://www.go-portal.example/flask/v1/gochat/embed/";
                    strURL += "?userid=";
                    strURL += nMyUserID;
                    strURL += "&sessionkey=";
                    strURL += strSessionKey;
                    strURL += "&page=";
                    strURL += "usercenter";
                    if(nGetUserID > 0) {
                        strURL += "&getuserid=";
                        strURL += nGetUserID;
                    }

                } else if (nType == 1) { // 排行榜
                    strURL = "https://www.go-portal.example/telnozo/leaderboard_index.html";
                    strURL += "?userid=";
                    strURL += nMyUserID;
                    strURL += ("&sessionkey=" + strSessionKey);
                } else if (nType == 2) { // 约战
                    strURL = "https://www.go-portal.example/telnozo/list_party.html";
                    strURL += "?userid=";
                    strURL += nMyUserID;
                    strURL += ("&sessionkey=" + strSessionKey);
                }
                strURL += ("&device=android");
            }
        }

        String userAgentNow = joygowebView.getSettings().getUserAgentString();

        joygowebView.loadUrl(strURL);
    }
    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        HashSet<Integer> set = new HashSet<Integer>();

        return set;
    }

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
    @Override
    protected void doSthBeforeAcceptInvite() {
        // Sets the MainHelper delegated-start flag before an invite is accepted from this screen.
        MainHelper.setDelegatedToStartGame(true);
    }

    /**
     * Hands the record to LiveGameActivity as a Serializable extra under the key STR_LIVE_GAME.
     */
    public void startLiveGame(SvrQipu qipu){
        Intent intent = new Intent(this, LiveGameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("STR_LIVE_GAME", qipu);
        intent.putExtras(bundle);
        startActivity(intent);


    }
    /**
     * Decides what happens to each navigated URL; both shouldOverrideUrlLoading overloads and
     * onPageStarted call it, and the isLoadUrl check makes a second call for a download link while
     * one is in progress return at once.
     */
    void preProcess(WebView view, String url)
    {
        if(isLoadUrl ==true && url.indexOf("/cgi-bin/downgamerecord?")>=0){
            return;
        }
        isLoadUrl = true;
        if(url.indexOf("/cgi-bin/downgamerecord?")>=0)
        {

            // Version numbers sent with the record URL; these defaults are used only when there is
            // no engine to read them from.
            short nBigVer = 7;
            short nSmallVer = 9;
            if(NetworkEngine.instance()!=null) {
                nBigVer = NetworkEngine.instance().getBigVersion();
                nSmallVer = NetworkEngine.instance().getSmallVersion();
            }
            int nEncode = url.indexOf("&title=");
            // The record URL is cut just before &title=, so the title and every parameter after it
            // are left out. For example …/downgamerecord?gameid=5&title=T&blackplayer=B becomes
            // …/downgamerecord?gameid=5.
            String strEncoded = nEncode >= 0 ? url.substring(0,nEncode) : url;

            // Numeric fields keep 0 when their parameter is absent; present ones go through
            // Integer.parseInt.
            Map<String, String> map = MainHelper.getQueryParameters(url);
            int nHistory = 0;
            int nGameID = 0;
            int nStartTime = 0;
            int nBlackUserId = 0;
            int nWhiteUserId = 0;
            String strTitle ="";
            String strBlackPlayerName="";
            String strWhitePlayerName="";
            String strQiPuUrl ="";
            if(map.containsKey("history")) {
                String nHistoryStr = map.get("history");
                nHistory = Integer.parseInt(nHistoryStr);
            }
            if(map.containsKey("gameid"))
            {
                String strGameID = map.get("gameid");
                nGameID = Integer.parseInt(strGameID);
            }
            if(map.containsKey("gamestarttime")) {
                String strStartime = map.get("gamestarttime");
                nStartTime = Integer.parseInt(strStartime);
            }
            if(map.containsKey("blackuserid")) {
                String strBlackUserId = map.get("blackuserid");
                nBlackUserId = Integer.parseInt(strBlackUserId);
            }
            if(map.containsKey("whiteuserid")) {
                String strWhiteUserId = map.get("whiteuserid");
                nWhiteUserId = Integer.parseInt(strWhiteUserId);
            }
            if(map.containsKey("title")) {
                strTitle = map.get("title");
            }
            if(map.containsKey("blackplayer")) {
                strBlackPlayerName = map.get("blackplayer");
            }else{
                strBlackPlayerName = "";
            }

            if(map.containsKey("whiteplayer")) {
                strWhitePlayerName = map.get("whiteplayer");
            }else{
                strWhitePlayerName = "";
            }

            String strAll = "";

            try {

                strAll = strTitle;
                // Title and the cut URL are percent-decoded; if decoding throws, the title falls
                // back to its raw text.
                strTitle = URLDecoder.decode(strAll, "UTF-8");
                strEncoded = URLDecoder.decode(strEncoded, "UTF-8");

            }catch(Exception e)
            {
                strTitle = strAll;

            }
            // Adds user, device, version and session parameters to the record URL; userid is
            // appended twice.
            strQiPuUrl = strEncoded;
            strQiPuUrl += "&userid=";
            strQiPuUrl += NetworkEngine.instance().getMyUserId();
            strQiPuUrl += "&device=";
            strQiPuUrl += "android";
            strQiPuUrl+="&bigver=";
            strQiPuUrl += nBigVer;
            strQiPuUrl+="&smallver=";
            strQiPuUrl += nSmallVer;
            strQiPuUrl += "&userid=";
            strQiPuUrl += NetworkEngine.instance().getMyUserId();

            strQiPuUrl += "&sessionkey=";
            try {
                // If UTF-8 encoding is unavailable, the raw session key is appended instead.
                strQiPuUrl += URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                strQiPuUrl += NetworkEngine.instance().getSessionKey();
            }
            

            String strDate  = new String("");


            try {

                // Captures a leading date of four digits, a dash or slash, then one or two digits
                // twice, optionally followed after whitespace by h:mm or h:mm:ss; strDate stays
                // empty when the title does not start that way.
                Pattern pattern = Pattern.compile("^(\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}(?:\\s+\\d{1,2}:\\d{2}(?::\\d{2})?)?)");
                Matcher matcher = pattern.matcher(strTitle.trim());


                if (matcher.find()) {
                    strDate = matcher.group(1);
                }
            }catch(Exception e)
            {
            }
            // Player names come from the title only when the query gave neither of them.
            if((strBlackPlayerName.length()==0)&&(strWhitePlayerName.length() ==0))
            {
                try{
                    // 使用StringTokenizer提取棋手姓名
                    StringTokenizer stringTokenizer = new StringTokenizer(strTitle," ");

                    int nWordCount = 0;
                    while(stringTokenizer.hasMoreTokens())
                    {
                        String strWord = stringTokenizer.nextToken();
                        switch(nWordCount)
                        {
                            case 0:
                                if(strDate.length()==0)
                                    strDate = strWord;

                                break;
                            case 2:
                                strBlackPlayerName = strWord;
                                break;
                            case 4:
                                strWhitePlayerName = strWord;
                                break;
                            default:
                                break;
                        }
                        nWordCount++;

                    }
                }
                catch(Exception e){
                    // On any tokenizing error, placeholder names and an UnKnown date are used so a
                    // record can still be built.
                    if(strDate.length()==0)
                        strDate = "UnKnown";
                    e.printStackTrace();
                    strBlackPlayerName = "BLACK";
                    strWhitePlayerName = "WHITE";
                }
            }

            SvrQipu svrQipu = new SvrQipu(strTitle,
                    strQiPuUrl,
                    strDate,
                    nHistory,
                    nStartTime,
                    strBlackPlayerName,
                    nBlackUserId,
                    strWhitePlayerName,
                    nWhiteUserId,false);

            svrQipu.setGameDate(strDate);
            // The game id is set only when the query gave a positive gameid.
            if(nGameID > 0){
                svrQipu.setID(nGameID);
            }
            svrQipu.setStaticSGF();

            startLiveGame(svrQipu);
            // Cleared once the game screen is started, so the next download link is handled again.
            isLoadUrl = false;
        }
        else {
            String userAgentNow = view.getSettings().getUserAgentString();
            // Any link that is not a download link is loaded in the view that asked for it, which
            // can be a popup window.
            view.loadUrl(url);
        }
    }

    public class TelnozoWebViewClient extends WebViewClient {    
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	preProcess(view, url);
        	return true;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String strURL= new String();

            strURL = request.getUrl().toString();
            preProcess(view, strURL);
            return true;
        }
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {   
            Uri uri = Uri.parse(url);  
            final String host = uri.getHost();  
            // Download links that begin loading without passing through shouldOverrideUrlLoading,
            // such as the URL given to loadUrl in onCreate, are caught here; the isLoadUrl guard
            // stops a repeat.
            if(url.indexOf("/cgi-bin/downgamerecord?")>=0)
            {
            	preProcess(view, url);
            }  
            super.onPageStarted(view, url, favicon);  
        }
        @Override  
        public void onPageFinished(WebView view, String url) {  
        	// A finished page ends any pending download guard and copies the page title into the
        	// title bar.
        	isLoadUrl = false;
            webTitle.setText(view.getTitle());
            super.onPageFinished(view, url);  
        } 
    }

    public class TheWebChromeClient extends WebChromeClient {
        /**
         * Holds the most recent popup WebView; a later popup replaces the reference, so
         * onCloseWindow removes only the latest one.
         */
        public WebView newWebView = null;

    	/**
    	 * Shows the message in a dialog but confirms the JsResult at once, so the page script
    	 * continues without waiting for OK.
    	 */
    	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle(view.getContext().getString(R.string.js_alert_title))
                    .setMessage(message)
                    .setPositiveButton(view.getContext().getString(R.string.ok),null)
                    .setCancelable(false)
                    .create()
                    .show();
            result.confirm();
            return true;
        }
        /**
         * The page's confirm call waits until the user presses OK (confirm) or Cancel (cancel);
         * the dialog cannot be dismissed otherwise, so one of the two always settles the result.
         */
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        	new AlertDialog.Builder(view.getContext())
            .setTitle(view.getContext().getString(R.string.js_confirm_title))
            .setMessage(message)
            .setPositiveButton(view.getContext().getString(R.string.ok),
            		new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
	                        result.confirm();
						}
			})
            .setNeutralButton(view.getContext().getString(R.string.cancel), 
            		new AlertDialog.OnClickListener() { 
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
	                        result.cancel();
						} 
			}) 
			.setCancelable(false)
			.create()
			.show(); 
            return true;
        }

    	/**
    	 * Builds a child WebView with the same JavaScript and DOM storage settings and link
    	 * handling, places it inside the parent view, and hands it back through the
    	 * WebViewTransport in resultMsg; sending the message completes window creation.
    	 */
    	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            newWebView = new WebView(view.getContext());
            view.addView(newWebView);

            WebSettings settings = newWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);

            newWebView.setWebViewClient(new TelnozoWebViewClient());
            // Reusing this client means alerts, confirms and further popups from the child window
            // are handled the same way.
            newWebView.setWebChromeClient(this);
    		
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            
            return true;
        }

        /**
         * Hides and detaches the stored popup when a page closes its window.
         */
        public void onCloseWindow(WebView view) {
            if (newWebView != null) {
            	newWebView.setVisibility(View.GONE);
                view.removeView(newWebView);
            }
        }
    }

    @JavascriptInterface
    public void jsError(String error)
    {
        // Page errors are shown with the base class's showAlert.
        showAlert(error);
    }

    @JavascriptInterface
    public void jsLoadWebUrl(String s)
    {
        // A URL ending in .pdf, in any letter case, goes to an external app; any other URL opens
        // in a new TelnozoWebActivity launched with type 255.
        if (s.toLowerCase().endsWith(".pdf")) {
            openPdfInBrowser(s);
        }
        else {
            Intent intent = new Intent(this, TelnozoWebActivity.class);
            intent.putExtra("type", 255);
            intent.putExtra("url", s);
            // NEW_TASK is set on the launch intent from this bridge method.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Asks for an app that accepts the application/pdf type through a chooser; with NO_HISTORY the
     * viewer leaves the back stack once it is left, and a missing handler is silently ignored.
     */
    public void openPdf(String s)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(s), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent newIntent = Intent.createChooser(intent, "Open PDF");
        try {
            startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            // Instruct the user to install a PDF reader here, or something
        }
    }
    /**
     * Sets only the URL and no MIME type, so browsers are offered in the chooser too; if nothing
     * can open it, a short toast says so.
     */
    public void openPdfInBrowser(String s) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(s));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // 如果需要从非Activity上下文启动
        Intent newIntent = Intent.createChooser(intent, "Open PDF in Browser");
        try {
            startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application available to view PDF", Toast.LENGTH_SHORT).show();
        }
    }
    @JavascriptInterface
    public void jsOpenTiMu(String s)
    {
        // The check reads TiKuWebActivity.tikuviewopen: when it is false a new TiKuViewActivity
        // gets the problem JSON, otherwise the JSON is sent through the engine as
        // MSG_NOTIFY_OPEN_TIMU when an engine exists.
        if(!TiKuWebActivity.tikuviewopen){
            Intent intent = new Intent(TelnozoWebActivity2.this, TiKuViewActivity.class);
            intent.putExtra("qipujson", s);
            startActivity(intent);
        }else{
            if(NetworkEngine.instance()!=null) {
                NetworkEngine.instance().notice(s,MessageType.MSG_NOTIFY_OPEN_TIMU);
            }
        }
    }
    @JavascriptInterface
    public void jsShareToWechat(String jsonData) {
        try {
            // A missing url, title or description key makes getString throw JSONException, which
            // is caught and printed, so no share happens.
            JSONObject jsonObject = new JSONObject(jsonData);
            String url = jsonObject.getString("url");
            String title = jsonObject.getString("title");
            String description = jsonObject.getString("description");

            if((url!=null)&&(title!=null)&&(description!=null)){
                // Shares the link, title and description through MainHelper.shareWXURL with 0 as
                // its last argument.
                MainHelper.shareWXURL(TelnozoWebActivity2.this,url,title,description,0);
            }

            System.out.println("Received share data: URL = " + url + ", Title = " + title + ", Description = " + description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public boolean getTimu(LifeQiPuInfo qipuInfo, int nQipuId)
    {
        // Turns the absolute record id into an offset within the problem set before calling the
        // page. For example, with nStartQipuID 1000 and nQipuId 1005 the page receives
        // getTimu(nTiKuID, 5).
        nQipuId -= qipuInfo.nStartQipuID;
        String script = "javascript:getTimu(" + qipuInfo.nTiKuID+","+nQipuId + ")";
        String userAgentNow = joygowebView.getSettings().getUserAgentString();
        // A javascript: URL runs the page's getTimu function in the shared web view instead of
        // navigating.
        joygowebView.loadUrl(script);
        return true;
    }
    @JavascriptInterface
    public boolean passTimu(LifeQiPuInfo qipuInfo, int nQipuId)
    {
        // Same offset as getTimu, reporting a passed problem to the page's passTimu function.
        nQipuId -= qipuInfo.nStartQipuID;
        String script = "javascript:passTimu(" + qipuInfo.nTiKuID+","+nQipuId + ")";
        String userAgentNow = joygowebView.getSettings().getUserAgentString();
        joygowebView.loadUrl(script);

        return true;
    }
    @JavascriptInterface
    public void tikuViewOpen()
    {
        // Lets the page mark its problem view as open; tikuViewClose clears the mark.
        tikuviewopen = true;
    }
    @JavascriptInterface
    public void tikuViewClose()
    {
        tikuviewopen = false;
    }

    /**
     * Reloads the static view, that is the page of the most recently created instance of this
     * activity.
     */
    public static void webview_reload()
    {
        joygowebView.reload();
    }

}
