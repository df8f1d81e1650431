/*
 * Hosts a WebView that loads a page chosen by the intent's "type" extra, usually with the user id
 * and session key added as query parameters, and links that page to native code. Page navigations
 * pass through preProcess, which turns game-record download links into a SvrQipu shown in
 * LiveGameActivity and loads every other URL in the view that asked for it. The page calls back
 * through the "joygonative" object to open further web screens, PDFs, problem views or sharing.
 * Static methods let other screens run javascript: URLs in the shared WebView. The WebView, the
 * title view and the isLoadUrl flag are static, so they point at whichever instance ran onCreate
 * last.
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

import com.telnozo.util.MyWebChromeClient;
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

public class TelnozoWebActivity extends TelnozoNetActivity {

    /* Components */
    private static WebView joygowebView;
    private static TextView webTitle;
    private TitleBarLayout mTitleBarLayout;
    /**
     * Re-entry guard for preProcess: set when a navigation is taken, and cleared by
     * onPageFinished, after a live game is launched, or when preProcess throws.
     */
    private static boolean isLoadUrl = false;
    private int nMyUserID;
    private String strSessionKey;
    public static boolean tikuviewopen = false;
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and leaves the activity only when there is
		// none left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && joygowebView.canGoBack()) {
			joygowebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void initHandler() {
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joygoweb);
		
		mTitleBarLayout = (TitleBarLayout) findViewById(R.id.joygoweb_title);
        View rightIcon = mTitleBarLayout.getRightIcon();
        webTitle = mTitleBarLayout.getMiddleTitle();
        rightIcon.setVisibility(View.GONE);
        mTitleBarLayout.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The title bar's left button follows the same rule as the back key.
            	if (joygowebView.canGoBack())
            		joygowebView.goBack();
            	else
            		finish();
            }
        });

		joygowebView = (WebView)findViewById(R.id.webview_telnozo) ;
		joygowebView.getSettings().setJavaScriptEnabled(true);
		joygowebView.getSettings().setDomStorageEnabled(true);
		// Needed so that window.open from the page reaches TheWebChromeClient.onCreateWindow.
		joygowebView.getSettings().setSupportMultipleWindows(true);
		// Only the @JavascriptInterface methods below can be called from the page's JavaScript.
		joygowebView.addJavascriptInterface(this, "joygonative");
		joygowebView.setWebViewClient(new TelnozoWebViewClient());
		joygowebView.setWebChromeClient(new TheWebChromeClient());
		
		// Without a valid engine, nMyUserID stays 0 and strSessionKey stays null, so the URLs
		// built below carry "0" and "null".
		if ((NetworkEngine.instance() != null) && NetworkEngine.instance().isValid()) {
			nMyUserID = NetworkEngine.instance().getMyUserId();
			strSessionKey = NetworkEngine.instance().getSessionKey();
			try {
				// Encoded so that reserved characters in the key cannot break the query string.
				strSessionKey = URLEncoder.encode(strSessionKey, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String urlstr = "";
		
		int nType = getIntent().getIntExtra("type", 0);

		// Type 254 loads the given URL exactly as passed.
		if (nType == 254) {
			urlstr = getIntent().getStringExtra("url");
		}
		else if (nType == 255) {
			urlstr = getIntent().getStringExtra("url");
			// The separator depends on whether a query already exists, e.g. "a/b?x=1" becomes
			// "a/b?x=1&userid=42&sessionkey=K" and "a/b" becomes "a/b?userid=42&sessionkey=K". A
			// "?" at index 0 counts as no query.
			if (urlstr.indexOf("?") > 0) {
				urlstr += "&userid=";
				urlstr += nMyUserID;
				urlstr += "&sessionkey=";
				urlstr += strSessionKey;
			}
			else {
				urlstr += "?userid=";
				urlstr += nMyUserID;
				urlstr += "&sessionkey=";
				urlstr += strSessionKey;
			}
		}
		else if (!"zh".equals(Locale.getDefault().getLanguage())) {			
			if (nType == 0) {
				int getuserID = getIntent().getIntExtra("getuserid", 0);
				urlstr = "https://www.gog361.com/flask/v1/gochat/embed/?userid=" + String.valueOf(nMyUserID);
				urlstr += "&sessionkey=";
				urlstr += strSessionKey;
				urlstr += "&page=usercenter";
				urlstr += "&lang=en";
				// The getuserid parameter is added only for a positive id, since the extra
				// defaults to 0.
				if (getuserID > 0) {
					urlstr += "&getuserid=";
					urlstr += String.valueOf(getuserID);
				}
			}	
			else if (nType == 1) {
				urlstr = "https://www.gog361.com/joygoen/leaderboard_index.html?userid=" + String.valueOf(nMyUserID);
				urlstr += "&sessionkey=";
				urlstr += strSessionKey;
			}	
			else if (nType == 2) {
				urlstr = "https://www.gog361.com/joygoen/list_party.html?userid=" + String.valueOf(nMyUserID);
				urlstr += "&sessionkey=";
				urlstr += strSessionKey;
			}	
			urlstr += "&device=android";
		}
		else {
			if (nType == 0) {
				int getuserID = getIntent().getIntExtra("getuserid", 0);
				urlstr = "https://www.gog361.com/flask/v1/gochat/embed/?userid=" + String.valueOf(nMyUserID);
				urlstr += "&sessionkey=";
				urlstr += strSessionKey;
				urlstr += "&page=usercenter";
				if (getuserID > 0) {
					urlstr += "&getuserid=";
					urlstr += String.valueOf(getuserID);
				}
			}	
			else if (nType == 1) {
				urlstr = "https://www.gog361.com/telnozo/leaderboard_index.html?userid=" + String.valueOf(nMyUserID);
				urlstr += "&sessionkey=";
				urlstr += strSessionKey;
			}	
			else if (nType == 2) {
				urlstr = "https://www.gog361.com/telnozo/list_party.html?userid=" + String.valueOf(nMyUserID);
				urlstr += "&sessionkey=";
				urlstr += strSessionKey;
			}	
			urlstr += "&device=android";
		}
		
		String ua = joygowebView.getSettings().getUserAgentString();
		
		joygowebView.loadUrl(urlstr);
	}
	
	@Override
    protected HashSet<Integer> getNetMessageTypes() {
        // An empty set subscribes this screen to no network message types.
        HashSet<Integer> set = new HashSet<>();
        return set;
    }
    
    @Override
    protected void doSthBeforeAcceptInvite() {
        MainHelper.setDelegatedToStartGame(true);
    }
    
    @Override
    protected void refresh() {
    	
    }
    
    @Override
    protected void networkconnected() {
    	
    }
    
    @Override
    protected void networkdisconn() {
    	
    }

    /**
     * Sends every page navigation through preProcess instead of letting the WebView load it
     * directly.
     */
    public class TelnozoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	preProcess(view, url);
            // True tells the WebView the app has handled the URL. preProcess loads it itself with
            // loadUrl, or opens a live game.
            return true;
        }
        @Override
        public boolean  shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        	String urlstr = new String();
            urlstr = request.getUrl().toString();
            // Redirects return false and load normally, so they skip preProcess and its isLoadUrl
            // guard.
            if (request.isRedirect())
                return false;
        	preProcess(view, urlstr);
            return true;
        }
        @Override
		public void onPageStarted(WebView view, String urlstr, Bitmap bitmap) {
        	Uri uri = Uri.parse(urlstr); 
        	String host = uri.getHost();
        	// Catches record URLs that arrive without going through shouldOverrideUrlLoading, such
        	// as redirects let through above or the first loadUrl.
        	if (urlstr.indexOf("/cgi-bin/downgamerecord?") >= 0)
        		preProcess(view, urlstr);
            super.onPageStarted(view, urlstr, bitmap);
		}
        @Override
		public void onPageFinished(WebView view, String url) {
			// Clearing the guard here lets the next link be processed once the page has finished.
			isLoadUrl = false;
			webTitle.setText(view.getTitle());
			super.onPageFinished(view, url);
		}        
    }
    
    /**
     * Serves window.open requests by creating child WebViews that share this client and a new
     * TelnozoWebViewClient.
     */
    public class TheWebChromeClient extends MyWebChromeClient {
    	public WebView newWebView=null;
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                boolean isUserGesture, Message resultMsg) {
        	newWebView = new WebView(view.getContext());
            // The child view is added inside the view that opened it. Because the child reuses
            // this chrome client, nested windows overwrite newWebView.
            view.addView(newWebView);
    		WebSettings settings = newWebView.getSettings();    
    		settings.setJavaScriptEnabled(true);
    		settings.setDomStorageEnabled(true);
    		newWebView.setWebViewClient(new TelnozoWebViewClient());
    		newWebView.setWebChromeClient(this);
    		//Set the target webview
    		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
    		transport.setWebView(newWebView);
    		resultMsg.sendToTarget();
    		return true;
        }

        @Override
        public void onCloseWindow(WebView view) {
        	// Only the most recently created child window is tracked, so that is the one hidden
        	// and removed.
        	if(newWebView != null) {
        		newWebView.setVisibility(View.GONE);
        		view.removeView(newWebView);
        	}
        }
    }

	public void startLiveGame(SvrQipu qp) {
		Intent intent = new Intent(this, LiveGameActivity.class);
		Bundle bundle=new Bundle();  
		// LiveGameActivity reads the record back from the "STR_LIVE_GAME" extra.
		bundle.putSerializable("STR_LIVE_GAME", qp);  
		intent.putExtras(bundle);  
		startActivity(intent);

	}

	void preProcess(WebView view, String urlstr ) {
		try {
			// While a navigation is pending, any further URLs are dropped until the guard is
			// cleared.
			if (isLoadUrl)
				return;

			isLoadUrl = true;

			if (urlstr.indexOf("/cgi-bin/downgamerecord?") >= 0) {
				// These defaults are used only when no NetworkEngine exists.
				short bigversion = 7;
				short smallversion = 9;
				if (NetworkEngine.instance() != null) {
					bigversion = NetworkEngine.instance().getBigVersion();
					smallversion = NetworkEngine.instance().getSmallVersion();
				}

				// Everything from "&title=" onward is cut off, e.g.
				// "...downgamerecord?gameid=5&title=X&blackplayer=Y" becomes
				// "...downgamerecord?gameid=5". The dropped parameters are still read from the
				// full URL below.
				String urlbase = urlstr.indexOf("&title=") >= 0 ? urlstr.substring(0, urlstr.indexOf("&title=")) : urlstr;
				Map<String, String> mpkeyvalue = MainHelper.getQueryParameters(urlstr);
				int gameid = 0, nhistory = 0, gamestarttimestamp = 0, blackuserid = 0, whiteuserid = 0;
				// A non-numeric value makes parseInt throw, and the outer catch then resets the
				// guard and opens nothing.
				if (mpkeyvalue.containsKey("history"))
					nhistory = Integer.parseInt(mpkeyvalue.get("history"));
				if (mpkeyvalue.containsKey("gameid"))
					gameid = Integer.parseInt(mpkeyvalue.get("gameid"));
				if (mpkeyvalue.containsKey("gamestarttime"))
					gamestarttimestamp = Integer.parseInt(mpkeyvalue.get("gamestarttime"));
				if (mpkeyvalue.containsKey("blackuserid"))
					blackuserid = Integer.parseInt(mpkeyvalue.get("blackuserid"));
				if (mpkeyvalue.containsKey("whiteuserid"))
					whiteuserid = Integer.parseInt(mpkeyvalue.get("whiteuserid"));
				String title = "";
				if (mpkeyvalue.containsKey("title"))
					title = mpkeyvalue.get("title");
				String blacknickname = "";
				if (mpkeyvalue.containsKey("blackplayer"))
					blacknickname = mpkeyvalue.get("blackplayer");
				String whitenickname = "";
				if (mpkeyvalue.containsKey("whiteplayer"))
					whitenickname = mpkeyvalue.get("whiteplayer");

				String strbodystart = new String(""), strbodyend = new String("");
				try {
					// If either decode fails, neither title nor urlbase is changed, because title
					// is only reassigned after both calls succeed.
					String decode = URLDecoder.decode(title, "UTF-8");
					urlbase = URLDecoder.decode(urlbase, "UTF-8");
					title = decode;
				}
				catch(Exception e) {}
				urlstr = urlbase;
				urlstr += "&userid=";
				// Unlike the version lookup above, these calls need a NetworkEngine instance.
				// Without one, the resulting NullPointerException reaches the outer catch.
				urlstr += NetworkEngine.instance().getMyUserId();
				urlstr += "&device=android";
				urlstr += "&bigver=";
				urlstr += bigversion;
				urlstr += "&smallver=";
				urlstr += smallversion;
				urlstr += "&userid=";
				urlstr += NetworkEngine.instance().getMyUserId();
				urlstr += "&sessionkey=";
				urlstr += URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");

				// leading date (and optional time) of the title
				String gamedate = "";
				try {
					// Matches four digits, a "-" or "/" separator, one or two digits twice, and an
					// optional hh:mm or hh:mm:ss after whitespace, anchored at the start of the
					// trimmed title.
					Pattern r = Pattern.compile("^(\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}(?:\\s+\\d{1,2}:\\d{2}(?::\\d{2})?)?)");
					Matcher m = r.matcher(title.trim());
					gamedate = m.find() ? m.group(1) : "";
				}
				catch (Exception Ex) {}
				// When both names are missing, they come from space-separated title tokens: token
				// 0 supplies the date if the pattern found none, token 2 the black name and token
				// 4 the white name. For example, "D X A Y B" gives black A and white B.
				if (blacknickname.length() == 0 && whitenickname.length() == 0) {
					try {
						StringTokenizer stk = new StringTokenizer(title, " ");
						int nidx = 0;
						while (stk.hasMoreTokens()) {
							String strtoken = stk.nextToken();
							if (nidx == 0) {
								if (gamedate.length() == 0)
									gamedate = strtoken;
							}
							if (nidx == 2)
								blacknickname = strtoken;
							else if (nidx == 4)
								whitenickname = strtoken;
							nidx++;
						}
					}
					catch (Exception Ex) {
						if (gamedate.length() == 0)
							gamedate = "UnKnown";
						Ex.printStackTrace();
						blacknickname = "BLACK";
						whitenickname = "WHITE";
					}
				}
				SvrQipu qp = new SvrQipu(title, urlstr, gamedate, nhistory, gamestarttimestamp, blacknickname, blackuserid, whitenickname, whiteuserid, false);
				qp.setGameDate(gamedate);
				if (gameid > 0)
					qp.setID(gameid);

				// After the record is configured, the live game opens. The guard is cleared right
				// away because no page load will follow to reset it.
				qp.setStaticSGF();
				startLiveGame(qp);
				isLoadUrl = false; 
			}
			else {
				// Other URLs load in whichever view raised them, which may be a child window.
				String ua = view.getSettings().getUserAgentString();
				view.loadUrl(urlstr);
			}
		}
		catch (Exception ex) {
			// Any failure drops this navigation but frees the guard for the next one.
			isLoadUrl = false;
		}
	}

    @JavascriptInterface
    public void jsError(String error) {
        showAlert(error);
    }
    
    @JavascriptInterface
    public void jsLoadWebUrl(String urlstr) {
        // The ".pdf" suffix test ignores case. PDFs go to an outside viewer, and other URLs open
        // in TelnozoWebActivity2 as type 255.
        if (urlstr.toLowerCase().endsWith(".pdf")) {
        	openPdfInBrowser(urlstr);
        }
        else {
	        Intent intent = new Intent(this, TelnozoWebActivity2.class); 
	        intent.putExtra("type", 255);
	        intent.putExtra("url", urlstr);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
        }
    }
    
    public void openPdf(String urlstr) {
        // 創建 Intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(urlstr), "application/pdf");
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // 使用 Intent.createChooser 創建選擇器
        Intent chooser = Intent.createChooser(intent, "Open PDF");

        try {
            // 開始啟動 Activity
            startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            // 沒有應用程式能處理此 Intent 時不做處理
        }
    }
    
    public void openPdfInBrowser(String urlstr) {
        // 創建 Intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // No MIME type is set, so any app that can view the URL, a browser for example, can be
        // picked.
        intent.setData(Uri.parse(urlstr));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 使用 Intent.createChooser 創建選擇器
        Intent chooser = Intent.createChooser(intent, "Open PDF in Browser");

        try {
            // 開始啟動 Activity
            startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            // 如果沒有應用程式能處理此 Intent，顯示一個消息
            Toast.makeText(this, "No application available to view PDF", Toast.LENGTH_SHORT).show();
        }
    }
    
    
    @JavascriptInterface
    public void jsOpenTiMu(String qipujson) {
		// When the problem view is not open, a new TiKuViewActivity is started with the JSON.
		// Otherwise the JSON is passed to the open view as MSG_NOTIFY_OPEN_TIMU, so no second view
		// is stacked.
		if (TiKuWebActivity.tikuviewopen == false) {
			Intent intent = new Intent(this, TiKuViewActivity.class);
			intent.putExtra("qipujson", qipujson);
	        startActivity(intent);			
		}
		else {
			if (NetworkEngine.instance() != null) {
				NetworkEngine.instance().notice(qipujson, MessageType.MSG_NOTIFY_OPEN_TIMU);
			}
		}
    }

    @JavascriptInterface
    public void jsShareToWechat(String dataJs) {
        // 解析 JSON，取出 url、title、description
        try {
            JSONObject json = new JSONObject(dataJs);
            // getString throws JSONException when a key is missing; that is caught, and nothing is
            // shared.
            String url = json.getString("url");
            String title = json.getString("title");
            String description = json.getString("description");

            if (url != null && title != null && description != null) {
                MainHelper.shareWXURL(this, url, title, description, 0);
            }
            System.out.println("Received share data: URL = " + url + ", Title = " + title + ", Description = " + description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @JavascriptInterface
    public static boolean getTimu(LifeQiPuInfo qipuInfo, int nQipuID) {
		// Turns the absolute record id into an index from nStartQipuID, e.g. start 100 and id 105
		// run getTimu(tikuId,5) in the page. This needs onCreate to have assigned the shared view.
		nQipuID -= qipuInfo.nStartQipuID;
    	String urlstr = "javascript:getTimu(" +							
				qipuInfo.nTiKuID + "," +
				"" + nQipuID + ")";
		String ua = joygowebView.getSettings().getUserAgentString();
		joygowebView.loadUrl(urlstr);
    	return true;
    }

    @JavascriptInterface
    public static boolean passTimu(LifeQiPuInfo qipuInfo, int nQipuID) {
		// Uses the same relative index as getTimu, but calls the page's passTimu function.
		nQipuID -= qipuInfo.nStartQipuID;
    	String urlstr = "javascript:passTimu(" + 
				qipuInfo.nTiKuID + "," +
				"" + nQipuID + ")";
		String ua = joygowebView.getSettings().getUserAgentString();
		joygowebView.loadUrl(urlstr);
    	return true;
    }
    
	public static void webview_reload() {
		// Acts on the WebView of whichever instance ran onCreate last.
		joygowebView.reload();
	}
	
	@JavascriptInterface
	public static void tikuViewClose() { //close tiku view
		tikuviewopen = false;
	}

	@JavascriptInterface
	public static void tikuViewOpen() { //open tiku view
		tikuviewopen = true;
	}
}
