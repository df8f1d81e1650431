/*
 * Shows the user-center web page inside a WebView and turns game-record links on it into a native
 * game screen. onCreateView builds the page URL from the network engine's user id and URL-encoded
 * session key, picking the language from the default locale. The inner WebViewClient sends every
 * navigation through preProcess, which parses record links into an SvrQipu for LiveGameActivity
 * and loads other links in the same view. onPageStarted also opens pages on foreign hosts with an
 * external ACTION_VIEW intent. The host activity must implement OnFragmentInteractionListener, or
 * onAttach throws.
 */
package com.telnozo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.common.ImageButtonTouchListener;
import com.telnozo.live.LiveGameActivity;
import com.telnozo.live.SvrQipu;
import com.telnozo.network.NetworkEngine;
import com.telnozo.util.MyWebChromeClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeFragment extends TelnozoNetFragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Stays 0 when the engine is missing or invalid, and then the getuserid parameter is left off
     * the page URL.
     */
    private int nMyUserID;
    /**
     * URL-encoded in onCreateView; if the engine is missing or invalid it stays null, and string
     * concatenation then writes the text null into the URL.
     */
    private String strSessionKey;

    private View thisView;
    private WebView joygowebView = null;
    /**
     * Set by preProcess when it sees a record link; cleared by onPageFinished and by the record
     * branch of preProcess.
     */
    private boolean isLoadUrl = false;
    private TextView webTitle;
    /**
     * Reset to 0 in onKeyDown whenever the back key steps back through the WebView history.
     */
    private long exittime=0;

    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MeFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Storing the values as arguments lets the framework hand them back to onCreate when it
        // recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisView = View.inflate(myActivity, R.layout.meweb, null);
        myActivity.getResources();

        // Init webTitle
        webTitle = thisView.findViewById(R.id.txt_web_title);

        // Init WebView
        joygowebView = thisView.findViewById(R.id.webview_telnozo);
        joygowebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript and DOM storage are turned on for the portal page's scripts.
        joygowebView.getSettings().setDomStorageEnabled(true);
        // With multiple windows enabled, requests to open a new window go to the chrome client set
        // below rather than replacing the current page.
        joygowebView.getSettings().setSupportMultipleWindows(true);
        // Routes link clicks and page starts through preProcess and the client's callbacks.
        joygowebView.setWebViewClient(new TelnozoWebViewClient());
        joygowebView.setWebChromeClient(new MyWebChromeClient());

        // Set back button
        ImageButton btnWebBack = (ImageButton)thisView.findViewById(R.id.btn_web_back);
        btnWebBack.setOnTouchListener(new ImageButtonTouchListener());
        btnWebBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(joygowebView==null)
                    return;

                // With no history the tap does nothing; onPageFinished hides the button in that
                // case.
                if(joygowebView.canGoBack()) {
                    joygowebView.goBack();
                }
            }
        });

        // Set refresh button
        Button btnWebRefresh = (Button)thisView.findViewById(R.id.btn_web_refresh);
        btnWebRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        // Get session key
        if(NetworkEngine.instance()!=null && NetworkEngine.instance().isValid()) {
            nMyUserID = NetworkEngine.instance().getMyUserId();
            strSessionKey = NetworkEngine.instance().getSessionKey();

            try {
                // Encoding keeps characters such as + or & in the key from splitting the query
                // string.
                strSessionKey = URLEncoder.encode(strSessionKey, "UTF-8");
            }catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 开始读取用户中心页面
        String strMyUrl;
        // The two branches differ only in the lang=en parameter for non-Chinese locales. For
        // example, user 1234 on an English locale gets
        // ...?userid=1234&sessionkey=<key>&page=usercenter&lang=en&getuserid=1234&device=android.
        if(!"zh".equals(Locale.getDefault().getLanguage())){
            int viewWhat = nMyUserID;
            strMyUrl = "https://www.gochat-portal.example/flask/v1/gochat/embed/?userid=" + nMyUserID;
            strMyUrl += "&sessionkey=";
            strMyUrl += strSessionKey;
            strMyUrl += "&page=usercenter&lang=en";

            if(viewWhat>0) {
                strMyUrl += "&getuserid=";
                strMyUrl += viewWhat;
            }
        }else{
            int viewWhat = nMyUserID;
            strMyUrl = "https://www.gochat-portal.example/flask/v1/gochat/embed/?userid=" + nMyUserID;
            strMyUrl += "&sessionkey=";
            strMyUrl += strSessionKey;
            strMyUrl += "&page=usercenter";

            if(viewWhat>0) {
                strMyUrl += "&getuserid=";
                strMyUrl += viewWhat;
            }
        }
        strMyUrl+= "&device=android";
        String user_Agent = joygowebView.getSettings().getUserAgentString();
        // Loading fires onPageStarted on the client, which shows the progress dialog.
        joygowebView.loadUrl(strMyUrl);

        return thisView;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden)
            onHide();
        else
            onShow();

        // Runs on every show and hide, after the active state has been updated.
        checkLoginAndUpgrade();
    }

    public void onHide() {
        setActive(false);
    }

    public void onShow() {
        setActive(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host activity does not implement the interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns true for every key, even when the context is gone. The back key acts only on its
     * first press, not on repeats, and does nothing further when there is no history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(joygowebView!=null && joygowebView.canGoBack()) {
                joygowebView.goBack();
                exittime = 0;
            }
        }

        // Without a context no AudioManager can be looked up, so the key is consumed unhandled.
        if(getContext()==null)
            return true;

        // The volume keys change the music stream and show the system volume panel.
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                // Raise the sound.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Lower the sound.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                break;
        }
        // Return true if you handled the keypress or false if not.
        return true;
    }

    /**
     * The network hooks from TelnozoNetFragment do nothing here, and getNetMessageTypes returns
     * null.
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
    protected HashSet<Integer> getNetMessageTypes() {
        return null;
    }

    @Override
    protected void refresh() {
        // Does nothing until onCreateView has created the WebView.
        if(joygowebView != null) {
            joygowebView.reload();
        }
    }

    /**
     * Each numeric field is read from just after its key up to the key that follows it, so record
     * links must list history, gamestarttime, blackuserid, whiteuserid and title in that order. A
     * missing key leaves its value at 0, and a non-numeric value throws, which the catch at the
     * end absorbs. For example, ...history=55&gamestarttime=... takes the text after the 8
     * characters of "history=", which gives 55.
     */
    void preProcess(WebView view, String url)
    {
        boolean isRecord = url.indexOf("/cgi-bin/downgamerecord?")>=0;
        if(isLoadUrl && isRecord) {
            return;
        }else{
            isLoadUrl = isRecord;
        }

        // Both shouldOverrideUrlLoading and onPageStarted call this for the same navigation, so
        // the flag lets only the first call act. onPageFinished clears it, and so does the
        // game-record branch before it launches the activity or when it throws. Other links are
        // always loaded.
        if(url.indexOf("/cgi-bin/downgamerecord?")>=0){
            try{
                // Defaults used only when there is no NetworkEngine instance.
                short big_ver = 7;
                short small_ver = 9;

                if(NetworkEngine.instance()!=null){
                    big_ver = NetworkEngine.instance().getBigVersion();
                    small_ver = NetworkEngine.instance().getSmallVersion();
                }

                int iStart = 0;
                int iEnd = 0;

                // 棋谱查询ID
                int qipu_id = 0;
                iStart = url.indexOf("history=");
                iEnd = url.indexOf("&gamestarttime=");
                if(iStart>0 && iEnd>0 && iEnd>iStart){
                    qipu_id = Integer.parseInt(url.substring(iStart+8, iEnd));
                }

                // 获得开始时间
                int start_time = 0;
                iStart = url.indexOf("gamestarttime=");
                iEnd = url.indexOf("&blackuserid=");
                if(iStart>0 && iEnd>0 && iEnd>iStart){
                    start_time = Integer.parseInt(url.substring(iStart+14, iEnd));
                }

                // 黑棋ID
                int black_id = 0;
                iStart = url.indexOf("blackuserid=");
                iEnd = url.indexOf("&whiteuserid=");
                if(iStart>0 && iEnd>0 && iEnd>iStart){
                    black_id = Integer.parseInt(url.substring(iStart+12, iEnd));
                }

                // 白棋ID
                int white_id = 0;
                iStart = url.indexOf("whiteuserid=");
                iEnd = url.indexOf("&title=");
                if(iStart>0 && iEnd>0 && iEnd>iStart){
                    white_id = Integer.parseInt(url.substring(iStart+12, iEnd));
                }

                // 棋谱标题
                String title = url.indexOf("&title=") >= 0 ? url.substring(url.indexOf("&title=")+7) : "";
                url = url.indexOf("&title=") >= 0 ? url.substring(0, url.indexOf("&title=")) : url;
                // 标题用空格分隔  [0]比赛时间  [2]执黑  [4]执白
                title = URLDecoder.decode(title, "UTF-8");

                // 重新构造URL
                url = URLDecoder.decode(url, "UTF-8") + "&userid=";
                url+=nMyUserID;
                url+="&device=android";
                url+="&bigver=";
                url+=big_ver;
                url+="&smallver=";
                url+=small_ver;
                url+="&userid=";
                url+=nMyUserID;
                // The session key is added only for the portal domain or its subdomains. A host
                // that ends in the same letters without the leading dot does not match.
                if(isPortalHost(url)) {
                    url+="&sessionkey=";
                    url+=strSessionKey;
                }

                // 提取比赛时间
                String date_time = "";
                String black_name = "";
                String white_name = "";

                StringTokenizer st =new StringTokenizer(title, " ");

                // 优先用正则取标题开头的日期时间，取不到再用第一个分段
                try {
                    // Matches a four-digit year, month and day joined by - or /, with an optional
                    // hour:minute[:second]. A date followed by a time spans two space-separated
                    // tokens, so the regex keeps them together.
                    Matcher matcher = Pattern.compile("^(\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}(?:\\s+\\d{1,2}:\\d{2}(?::\\d{2})?)?)")
                            .matcher(title.trim());
                    date_time = matcher.find() ? matcher.group(1) : "";
                } catch (Exception e) {
                }

                // Tokens are counted over the whole title whether or not the regex matched, so a
                // time after the date still takes index 1.
                int i = 0;
                while (st.hasMoreTokens()) {
                    String value = st.nextToken();
                    if(i==0){
                        // The first token is used only when the regex found nothing, including
                        // when it threw.
                        if(date_time.length()==0)
                            date_time = value;
                    }else if(i==2){
                        black_name = value;
                    }else if(i==4){
                        white_name = value;
                    }
                    i++;
                }

                SvrQipu qipu = new SvrQipu(title, url, date_time,
                        qipu_id,
                        start_time,
                        black_name,
                        black_id,
                        white_name,
                        white_id,
                        false);
                qipu.setGameDate(date_time);
                qipu.setStaticSGF();

                // LiveGameActivity reads the record under the STR_LIVE_GAME key; putSerializable
                // requires SvrQipu to be Serializable.
                Intent it = new Intent(myActivity, LiveGameActivity.class);

                Bundle bd = new Bundle();
                bd.putSerializable("STR_LIVE_GAME", qipu);
                it.putExtras(bd);

                isLoadUrl = false;
                myActivity.startActivity(it);

            }catch(Exception e){
                isLoadUrl = false;
                e.printStackTrace();
            }

        }else{
            // Non-record links load in the same WebView.
            String user_Agent = view.getSettings().getUserAgentString();
            view.loadUrl(url);
        }
    }

    private static boolean isPortalHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Lowercasing with Locale.ROOT makes the comparison independent of the device language.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("gochat-portal.example") || host.endsWith(".gochat-portal.example");
    }

    private class TelnozoWebViewClient extends WebViewClient {

        /**
         * Always returns true, so the WebView never follows a link by itself. preProcess either
         * loads the link explicitly or launches the game screen instead.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            preProcess(view, url);
            return true;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the dialog; onPageFinished cancels it.
            showProgressDialog();

            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            if(url.indexOf("/cgi-bin/downgamerecord?")>=0){

                preProcess(view, url);
            }
            else{
                // Any host that does not contain the portal domain name is also handed to an
                // external viewer. super.onPageStarted is still called afterwards.
                if(host!=null && host.length()>0 && host.indexOf("gochat-portal.example")<0){
                    Uri newUri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW,newUri);
                    startActivity(it);
                }
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Clearing the flag after each page lets the next record link be handled again.
            isLoadUrl=false;
            // Shows the page's own title in the header.
            webTitle.setText(view.getTitle());

            cancelProgressDialog();
            super.onPageFinished(view, url);

            // The back button is visible only while the WebView has history to return to.
            if(joygowebView!=null && joygowebView.canGoBack()) {
                ((ImageButton) thisView.findViewById(R.id.btn_web_back)).setVisibility(View.VISIBLE);
            }else {
                ((ImageButton) thisView.findViewById(R.id.btn_web_back)).setVisibility(View.INVISIBLE);
            }
        }

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

}
