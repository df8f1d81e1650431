/*
 * Shows a list of games with black and white players, fetched over HTTP, and opens
 * LiveGameActivity for a tapped entry. onCreate reads the newInstance arguments, and onCreateView
 * turns the first one into qipuType, wires the list and the refresh button, then starts the first
 * load. Each load shows a progress dialog and runs LoadLiveListTask: its background step fetches
 * one of two JSON endpoints chosen by qipuType, and its UI-thread step turns the array into
 * SvrQipu items. listItems and the adapter are replaced together in refreshListItem, so click
 * positions index the list the adapter shows.
 */
package com.telnozo.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telnozo.R;
import com.telnozo.live.LiveGameActivity;
import com.telnozo.live.LiveGameAdapter;
import com.telnozo.live.SvrQipu;
import com.telnozo.network.util.NetUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 在直播列表界面点击卡片后，进入直播详情界面 LiveGameActivity
public class LiveFragment extends TelnozoNetFragment {
	/**
	 * Bundle keys shared by newInstance and onCreate; a value stored under one is read back under
	 * the same key.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Filled from the arguments in onCreate; mParam1 decides qipuType and stays null when the
	 * fragment was built without arguments.
	 */
	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	private View thisView;
    private ListView listView;
    /**
     * Replaced as a whole after each successful parse, never edited in place; positions from the
     * item click are looked up here.
     */
    private ArrayList<SvrQipu> listItems;
    private LiveGameAdapter listViewAdapter;
    private String qipuType;

	public LiveFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment LiveFragment.
	 */
	public static LiveFragment newInstance(String param1, String param2) {
		LiveFragment fragment = new LiveFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated with no parent view, so no container supplies layout parameters for the root of
        // live_game_list.
        thisView = View.inflate(myActivity, R.layout.live_game_list, null);
		myActivity.getResources();

        // qipuType picks both the request URL and the parsing branch in LoadLiveListTask. It is
        // set before the first load: the first newInstance argument, "LIVE" when there is none.
        qipuType = mParam1 != null ? mParam1 : "LIVE";

        listView = (ListView) thisView.findViewById(R.id.live_game_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped SvrQipu goes to LiveGameActivity as a Serializable extra under
                // STR_LIVE_GAME, so the receiving side has to read that same key.
                SvrQipu qpObj = listItems.get(position);
                Intent intent = new Intent(myActivity, LiveGameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("STR_LIVE_GAME", qpObj);
                intent.putExtras(bundle);
                myActivity.startActivity(intent);
            }
        });

        initToolbar();

        // Each creation of the view starts a network load; the refresh button repeats the same
        // path through refresh().
        startLoadLiveList();

        return thisView;
    }

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}
	/**
	 * Hiding and showing are forwarded to setActive through onHide and onShow; the list is not
	 * reloaded on show.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			onHide();
		}
		else
		{
			onShow();
		}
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
		// The host activity has to implement the listener; any other host makes attaching fail
		// with a RuntimeException.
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
		// Cleared so that onButtonPressed does nothing after the fragment leaves its activity.
		mListener = null;
	}
	
	// 工具条
	private void initToolbar(){
		Button submit_btn = (Button) thisView.findViewById(R.id.btn_live_refresh);
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refresh();
			}});
	}


	@Override
	protected void refresh() {
		startLoadLiveList();
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as handled, whatever the key code.
		return true;
	}
	
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		// A new empty set on each call, naming no message types.
		return new HashSet<Integer>();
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

	/**
	 * The progress dialog is dismissed in refreshListItem after a successful parse, or in
	 * onPostExecute when parsing fails.
	 */
	protected void startLoadLiveList() {
	    // The dialog opens before the task starts, so one of the two dismissal paths has to be
	    // reached for every result.
	    showProgressDialog();
        new LoadLiveListTask().execute();
    }
    class LoadLiveListTask extends AsyncTask<String, String, String> {
        protected void onPostExecute(String r_string) {
            try {
                // A body that is not a JSON array throws here; the "success" fallback from
                // doInBackground fails this way, so only the dialog is closed and the previous
                // list stays on screen.
                JSONArray lstObjs = new JSONArray(r_string);
                ArrayList<SvrQipu> newItems = new ArrayList<SvrQipu>();
                // Every key below is read with getString or getInt, which throw on a missing key,
                // so one incomplete element discards the whole response rather than just that row.
                for (int i = 0; i < lstObjs.length(); i++) {
                    JSONObject obj = (JSONObject) lstObjs.get(i);
                    String title_str = obj.getString("title").trim();
                    String url = obj.getString("url").trim();
                    String blackplayer = obj.getString("blackplayer").trim();
                    int blackuserid = obj.getInt("blackuserid");
                    String whiteplayer = obj.getString("whiteplayer").trim();
                    int whiteuserid = obj.getInt("whiteuserid");
                    String date = obj.getString("date").trim();
                    String result = obj.getString("result").trim();
                    int starttime = obj.getInt("starttime");
                    // qipuType is tested again here, so it has to match the value used in
                    // doInBackground; LIVE rows also need status and id.
                    if (qipuType.equals("LIVE")) {
                        int status = obj.getInt("status"); // 是否在直播中
                        int position = obj.getInt("id");
                        // Each live item carries its result, status and id.
                        SvrQipu qpObj = new SvrQipu(title_str, url, title_str, 0, starttime, blackplayer, blackuserid, whiteplayer, whiteuserid, true, date, result, status, position);
                        newItems.add(qpObj);
                    }
                    else{
                        // SGF 格式
                        String sStrQiPu = date + " " + title_str + " 黑方:" + blackplayer + " 白方:" + whiteplayer + " " + result;
                        SvrQipu qpObj = new SvrQipu(sStrQiPu, url, sStrQiPu, 0, starttime, blackplayer, blackuserid, whiteplayer, whiteuserid, true, date, result, 3, 0);
                        // 设置为 非流动SGF
                        qpObj.setStaticSGF();
                        newItems.add(qpObj);
                    }
                }
                // Assigned only after the loop finishes, so a failure partway through leaves the
                // old list and adapter in use.
                listItems = newItems;
                refreshListItem();
            } catch (JSONException e) {
                e.printStackTrace();
                cancelProgressDialog();
            }
            super.onPostExecute(r_string);
        }
        @Override
        protected String doInBackground(String... params) {
            // Returned when the response is not HTTP 200 or the request throws; it is not a JSON
            // array, so onPostExecute treats it as a parse failure.
            String string = "success";
            //此处填写请求的URL
            String urlPath = qipuType.equals("LIVE") ? "https://www.weiqi-live.example/livegames.json" : "https://www.weiqi-live.example/recentqipu.json";
            try {
                URL url = new URL(urlPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The connect phase and each read are bounded, at 5000 ms.
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                // No request body is written, so these headers go out with the connection's
                // default GET.
                conn.setRequestProperty("Accept-Charset", "utf-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inptStr = conn.getInputStream();
                    // NetUtils.readString turns the body stream into the text that onPostExecute
                    // parses.
                    String json_string = NetUtils.readString(inptStr);
                    return json_string;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return string;
        }
    }
    private void refreshListItem() {
        // A new adapter is built from listItems on each load rather than notifying the old one,
        // and then the dialog opened in startLoadLiveList is dismissed.
        listView = (ListView) thisView.findViewById(R.id.live_game_list);
        listViewAdapter = new LiveGameAdapter(myActivity, listItems);
        listView.setAdapter(listViewAdapter);
        cancelProgressDialog();
    }
}
