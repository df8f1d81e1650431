/*
 * Shows a Go game record on a board, with move navigation, AI analysis buttons, a menu and, for
 * live games, a group chat under the board. onCreate sizes the layout and reads either a
 * serialized SvrQipu or a JSON record from the launching Intent. It builds a GameEngine around the
 * ChessBoard view, then either downloads the SGF in a background task or parses the JSON's SGF
 * text directly; both paths end in gameEngine.startLiveGame and showPlayerTitleBar. Buttons and
 * menu items mostly forward to GameEngine. A live game joins the chat group named after the game
 * id and quits it in onDestroy, and an interstitial ad may be loaded while the static
 * showedchapingad flag is still false.
 */
package com.telnozo.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.zalretro.adsuyi.ad.ADSuyiInterstitialAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiInterstitialAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.common.ImageButtonTouchListener;
import com.telnozo.contact.PlayerProfileActivity;
import com.telnozo.entity.GameHistory;
import com.telnozo.entity.IMMessage;
import com.telnozo.helper.ChatLayoutHelper;
import com.telnozo.helper.CustomMessage;
import com.telnozo.network.GameEngine;
import com.telnozo.network.GameHistoryReviewActivity;
import com.telnozo.network.TelnozoNetActivity;
import com.telnozo.network.dto.CountResult;
import com.telnozo.network.dto.NetworkPartnerIMMessage;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKitHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;
import com.umeng.analytics.MobclickAgent;

import jagoclient.board.SGFTree;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveGameActivity extends TelnozoNetActivity implements OnChartValueSelectedListener, SoftKeyBoardUtil.SoftKeyboardStateListener {

	public static int LIVE_TOOLBAR_HEIGHT;
	
	private GameEngine gameEngine;

	private ImageButton fastMovePrebtn ;
	private ImageButton movePrevbtn ;

	private ImageButton returnbtn ;
	private ImageButton moveNextbtn ;
	private ImageButton fastMoveNextbtn ;
	private ImageButton countbtn ;
	private LineChart     lineChart;


	private static final String targetNameSpace = "https://www.liveboard.example/";
    private static final String LOADCOMMENTS = "https://www.liveboard.example/cgi-bin/comment";
    private static final String listcomment = "cgi-bin/comment";

    /**
     * Record passed in the Intent under STR_LIVE_GAME; it is null when the activity was opened
     * with a JSON record instead, which is why most branches below test it for null and for its
     * static-SGF flag.
     */
    private SvrQipu theQipu = null;
    /**
     * Key built in onCreate: "qipu-" plus history, start time and both user ids for a static
     * record, or "p-" plus game date and both user names for a live one.
     */
    private String  strCommentKey = "";
    /**
     * Overwritten in onCreate with the button size returned by the layout helper; initAllButtons
     * sizes the more-function and count buttons from it.
     */
    private int nButtonWidth = 60;
    
    private Button komiSet;

    private boolean bChatInSameView = false;
    private int guanggaoHightPixels;
	private ArrayList<IMMessage> messageList;
	private int nAIFlag = 0;
	private boolean bShowChatView = false;
	private ChatInfo mChatInfo;
	private ChatLayout mChatLayout;
	/**
	 * Group id of the game chat, "live_" followed by the game id; it stays empty when no SvrQipu
	 * was passed.
	 */
	private String strChatRoomID = "";
	/**
	 * True while the chat input is open over the board; the send button, the close button and a
	 * tap on empty chat space toggle it, and it stops a second unfold or fold.
	 */
	private boolean bShowChatInput = false;

	/**
	 * Vertical space left after the board, the button rows and a fixed 180 px, e.g. 2000 - 1080 -
	 * 200 - 180 = 540.
	 */
	private int chatmsgheight;

	/**
	 * Parsed record from the STR_QIPU_SEARCH_TYPE extra; when it is set, loadQiPu is used instead
	 * of the download, and the share button is hidden.
	 */
	private JSONObject qipu_json = null;
    
	/**
	 * bottom_im is moved by changing its top margin to lay the chat over the board; below_board's
	 * height is part of that offset.
	 */
	private RelativeLayout bottom_im;
	private RelativeLayout below_board;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		// The wide-screen check chooses between the wide and narrow page layouts below and is
		// passed to the screen-size and title-height helpers.
		final boolean wideLive = MainHelper.isWideScreen(this);
		MainHelper.initBoardActivityScreenSize(this, wideLive);
        int nTitleHeight = MainHelper.gameBottomBarHeight;
        int nQiPanSize = MainHelper.screenWidth;
        
        // Height for the board title content, also handed to ChessBoard as its zoom button height.
        int nAllButtonSize = MainHelper.computeBoardTitleContentHeight(this, wideLive);
        ChessBoard.setzoomButtonHeight(nAllButtonSize);
        
        guanggaoHightPixels = MainHelper.guanggaoBarHeight;

		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		bChatInSameView = mSharedPreferences.getBoolean("key_chat_in_view", true);
		chatmsgheight = MainHelper.screenHight - MainHelper.screenWidth - nAllButtonSize - 180;
		if(chatmsgheight > 70 && bChatInSameView)
			bChatInSameView = true;
		else
			bChatInSameView = true;
        
        // The MainHelper screen metrics above are computed before super.onCreate and before any
        // view is inflated.
        super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		// When no SvrQipu was passed, the JSON string extra is parsed instead; a parse failure is
		// only logged and leaves qipu_json null.
		theQipu = (SvrQipu) intent.getSerializableExtra("STR_LIVE_GAME");
		if (theQipu == null) {
			try {
 				String qipu_search_type = (String) intent.getSerializableExtra("STR_QIPU_SEARCH_TYPE");
				qipu_json = new JSONObject(qipu_search_type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Static records and live games get differently shaped comment keys; only the live
			// branch resets TUIKitHelper.curgamestarttime.
			if(theQipu.getStaticSGF())
				strCommentKey = "qipu-" + theQipu.getHistory() + "-" + theQipu.getGameStartTime() + "-" + theQipu.getBlackUserID() + "-" + theQipu.getWhiteUserID();
			else {
				strCommentKey = "p-" + theQipu.getGameDate() + "-" + theQipu.getBlackUserName() + "-" + theQipu.getWhiteUserName();
				TUIKitHelper.curgamestarttime = 0;
			}
			// For example a record with id 123 gets the chat group "live_123".
			strChatRoomID = String.format("live_%d", theQipu.getID());
		}
        
		setContentView(R.layout.live_game_view);
		if (wideLive) {
			MainHelper.centerBoardPageIfNeeded(this);
			MainHelper.applyFoldLetterboxAfterLayout(this);
		}
        // Alpha 200 of 255 makes the page background slightly see-through.
        findViewById(R.id.mmpage).getBackground().setAlpha(200);
        
        FrameLayout frame = (FrameLayout) findViewById(R.id.main_frame);

        int nQiPanLeft = 0;
		int[] ofs = {0, 0};
        // Both layout helpers return an array whose first slot is the board offset and whose
        // second slot is the button size.
        if (wideLive) {
            ofs = MainHelper.applyWideBoardPageLayout(this, nAllButtonSize, 7);
            nQiPanLeft = ofs[0];
        } else {
            ofs = MainHelper.applyNarrowBoardPageLayout(this, nAllButtonSize, 7);
            nQiPanLeft = ofs[0];
        }
        nButtonWidth = ofs[1];

		nQiPanSize = MainHelper.screenWidth;

        ChessBoard board = (ChessBoard) findViewById(R.id.qipan);

        gameanniu = (LinearLayout)findViewById(R.id.menubuttons);
		bottom_im = (RelativeLayout)findViewById(R.id.bottom_im);
		below_board = (RelativeLayout)findViewById(R.id.below_board);

		initLineChart();
		initAllButtons();
        
        gameEngine = new GameEngine(this, board);
		// The chat layout and the vary-share button are hidden when there is no live game.
		// initNewIM runs only after gameEngine exists, because it calls gameEngine.setChatLayout.
		if(theQipu == null || theQipu.getStaticSGF()) {
			findViewById(R.id.newim_layout).setVisibility(View.GONE);
			findViewById(R.id.share_vary_btn).setVisibility(View.GONE);
		} else {
			initNewIM();
		}
		
		// A JSON record goes to the engine as record info; otherwise the SvrQipu is handed over
		// for live display.
		if (qipu_json != null) {
			gameEngine.setQiPuInfo(qipu_json);
		} else {
			gameEngine.setLiveQiPu(theQipu);
		}
        board.setGameEngine(gameEngine);

		board.setTopOffset(nQiPanLeft);
		
		frame.addView(board.getGoButton());
		
		// Only SvrQipu records are downloaded, and only live ones also join the chat group; JSON
		// records are parsed at once.
		if (qipu_json == null) {
			startDownloadAndParseTask();
			if(theQipu != null && !theQipu.getStaticSGF())
				joinGameChatRoom();
		}
		else
			loadQiPu();

		// The ad is requested only while no earlier instance has received or shown one, when
		// MainHelper allows it and when lifeIsUsedByStar returns false.
		if(showedchapingad == false && MainHelper.canShowChaPingAd(this) && !TelnozoUtil.lifeIsUsedByStar(this))
		{
			initChaiPingAd();
		}
    }
	
	@Override
	protected void onDestroy() {
		// The fold-screen aspect is restored before super.onDestroy, and the chat group is quit
		// afterwards.
		MainHelper.restoreFoldScreenPortraitAspect(this);
		super.onDestroy();
		quitGameChatRoom();
	}
	
	@Override
	public void onValueSelected(Entry e, Highlight h) {
		gameEngine.onValueSelected(e, h);
	}
	
	/**
	 * The analysis line chart starts invisible; its cancel button hides the chart and itself and
	 * tells the engine to close the AI review. Chart taps are forwarded to the engine through
	 * onValueSelected.
	 */
	private void initLineChart() {
		lineChart = (LineChart)findViewById(R.id.fupanlineChart);
        lineChart.setOnChartValueSelectedListener(this);
		lineChart.setVisibility(View.INVISIBLE);
		
		ImageButton back_fupan_bt = (ImageButton)findViewById(R.id.fupanlineChart_cancel_btn);
		// The cancel button is null-checked, so a layout without it still works, with no way to
		// close the chart from here.
		if(back_fupan_bt != null)
		{
			back_fupan_bt.setVisibility(View.INVISIBLE);
			back_fupan_bt.setOnTouchListener(new ImageButtonTouchListener());
			back_fupan_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lineChart.setVisibility(View.INVISIBLE);
					ImageButton b = (ImageButton)findViewById(R.id.fupanlineChart_cancel_btn);
					if(b != null)
					{
						b.setVisibility(View.INVISIBLE);
					}
					gameEngine.close_ai_fupan();
				}
			});
		}
	}

	/**
	 * Logs an analytics event, then opens the product list from the application context.
	 */
	public void toBuyVIP()
	{
		MobclickAgent.onEvent(getApplicationContext(), "LifeToBuyVIP");

		Intent intent = new Intent(getApplicationContext(), ProductListActivity.class );
		getApplicationContext().startActivity(intent);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the member-select activity started from the chat input; result
		// code 3 carries the chosen user's id and name card, which are inserted into the input.
		// Every other result is passed to the chat layout.
		if (requestCode == 1 && resultCode == 3) {  // 启动群聊选择群成员的Activity
			String id = data.getStringExtra("user_id_select");
			String  name = data.getStringExtra("user_namecard_select");
			mChatLayout.getInputLayout().updateInputText(name, id);
		} else {
			mChatLayout.onActivityResult(requestCode, resultCode, data);
		}
    }

	// 1: @me, 2: @all, 3: both
	private int getAtInfoType(List<V2TIMGroupAtInfo> atInfoList) {
		// Null and empty lists both give 0, which hides the @ banner.
		if (atInfoList == null || atInfoList.isEmpty()) {
			return 0;
		}
		boolean atMeCheck = false;
		boolean atAllCheck = false;
		// Flags are combined across the whole list, so one type-1 entry and one type-2 entry
		// together give 3, the same as a single type-3 entry.
		for (V2TIMGroupAtInfo info : atInfoList) {
			if (info.getAtType() == 1) {
				atMeCheck = true;
			} else if (info.getAtType() == 2) {
				atAllCheck = true;
			} else if (info.getAtType() == 3) {
				atMeCheck = true;
				atAllCheck = true;
			}
		}
		if (atMeCheck && atAllCheck) {
			return 3;
		} else if (atAllCheck) {
			return 2;
		} else if (atMeCheck) {
			return 1;
		}
		return 0;
	}

	/**
	 * Shows the banner text for the combined @ type of the current conversation, or hides the
	 * banner for type 0.
	 */
	private void updateAtInfoLayout() {
		List<V2TIMGroupAtInfo> atInfoList = mChatInfo.getAtInfoList();
		int atInfoType = getAtInfoType(atInfoList);
		switch (atInfoType) {
			case 1:
				mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
				mChatLayout.getAtInfoLayout().setText(TelnoZoApplication.instance().getString(R.string.ui_at_me));
				break;
			case 2:
				mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
				mChatLayout.getAtInfoLayout().setText(TelnoZoApplication.instance().getString(R.string.ui_at_all));
				break;
			case 3:
				mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
				mChatLayout.getAtInfoLayout().setText(TelnoZoApplication.instance().getString(R.string.ui_at_all_me));
				break;
			default:
				mChatLayout.getAtInfoLayout().setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Opens the profile screen with the numeric user id passed as a decimal string under "userid".
	 */
	void showUserProfile(int userID)
	{
		Intent intent = new Intent(this, PlayerProfileActivity.class);
		String strID = String.format("%d", userID);
		intent.putExtra("userid", strID);
		startActivity(intent);
	}

	void initNewIM()
	{
		 // The global in-game chat flag is set, and video call, audio call and group live are
		 // turned off, before the static-record return, so a static record also changes them.
		 TUIKitHelper.chatingame = true;
		 InputLayout.enableVideoCall(false);
		 InputLayout.enableAudioCall(false);
		 InputLayout.enableGroupLive(false);

		 if(theQipu.getStaticSGF()) return;
		 
		// The chat is a group conversation whose id is the game's chat group id.
		mChatInfo = new ChatInfo();
		mChatInfo.setType(TIMConversationType.Group.value());
		mChatInfo = new ChatInfo();
		mChatInfo.setType(TIMConversationType.Group.value());
		mChatInfo.setId(strChatRoomID);

		mChatLayout = findViewById(R.id.newim_layout);
        // initDefault runs before setChatInfo, and this activity is registered as the soft
        // keyboard listener.
        mChatLayout.initDefault();
        SoftKeyBoardUtil.SoftKeyboardStateHelper(mChatLayout,this);
        mChatLayout.setChatInfo(mChatInfo);

 		// The title bar is hidden and the input stays invisible until the send button opens it;
 		// the fully transparent backgrounds let the board page show through the message list.
 		mChatLayout.getTitleBar().setVisibility(View.GONE);
 		mChatLayout.getInputLayout().setVisibility(View.INVISIBLE);
		mChatLayout.findViewById(R.id.view_line).setVisibility(View.GONE);		
		mChatLayout.setBackgroundColor(0x00000000);
		mChatLayout.getMessageLayout().setBackgroundColor(0x00000000);
		View v = (View)mChatLayout.getMessageLayout().getParent();
		if(v != null) {
			v.setBackgroundColor(0x00000000);
		}
 		
		gameEngine.setChatLayout(mChatLayout);

		// A tap on empty message space hides the keyboard and, if the input is open, folds the
		// chat and restores the bottom buttons.
		mChatLayout.getMessageLayout().setEmptySpaceClickListener(new MessageLayout.OnEmptySpaceClickListener() {
            @Override
            public void onClick() {
                mChatLayout.getInputLayout().hideSoftInput();
                if(bShowChatInput)
                {
                	bShowChatInput = false;
                    
	                foldIMView();
	        		showBottomButtons();
 				}
            }
        });

		mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
				mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                if (null == messageInfo) {
                    return;
                }
                try {
					 
					// The sender id must parse as an int; a non-numeric id throws, and the
					// exception is swallowed, so nothing opens.
					int uid = Integer.parseInt(messageInfo.getFromUser());
					
					showUserProfile(uid);
				}
				catch(Exception e) {
					
				}
            }

	        @Override
	        public void onClickMsgURL(View view, MotionEvent event, String strURL) {
		        Uri uri = Uri.parse(strURL);
				String domain = uri.getHost();
		
				// Hosts outside liveboard.example open in an outside viewer. That domain opens in
				// the in-app web page; a URL with no host is ignored.
				if(domain != null && domain.length() > 0 && !domain.equalsIgnoreCase("liveboard.example") && !domain.toLowerCase().endsWith(".liveboard.example"))
				{
					Uri mUri= Uri.parse(strURL);
					Intent intent = new Intent( Intent.ACTION_VIEW, mUri);
					startActivity(intent);
				}
				else if(domain != null && domain.length() > 0)
				{
					Intent i = new Intent(LiveGameActivity.this, TelnozoWebActivity.class);
					i.putExtra("type", 255);
					i.putExtra("url", strURL);
					startActivity(i);
				}
	        }

			@Override
			public void onClickFile(View view, String fileNamePath) {
				// Only file names ending in ".sgf" are handled. If the file cannot be turned into
				// a GameHistory the result is null and no review screen opens.
				if(fileNamePath.endsWith(".sgf"))
				{
	        		GameHistory g_h = TelnozoUtil.CreateGameHistoryBySGF(LiveGameActivity.this, fileNamePath);

	        		if (g_h != null) {
	        			Intent intent = new Intent(LiveGameActivity.this, GameHistoryReviewActivity.class);
	        			Bundle bundle = new Bundle();
	        			bundle.putSerializable("STR_GAME_HISTORY", g_h);
	        			intent.putExtras(bundle);
	        			startActivity(intent);
					}
				}
			}
        });

		ChatLayoutHelper helper = new ChatLayoutHelper(this);
		helper.customizeChatLayout(mChatLayout);

        // Member selection is started for result with request code 1, which onActivityResult
        // matches to insert the @ mention.
        mChatLayout.getInputLayout().setStartActivityListener(new InputLayout.onStartActivityListener() {
            @Override
            public void onStartGroupMemberSelectActivity() {
                Intent intent = new Intent(TelnoZoApplication.instance(), StartGroupMemberSelectActivity.class);
				GroupInfo g_info = new GroupInfo();
				g_info.setId(mChatInfo.getId());
				g_info.setChatName(mChatInfo.getChatName());
				intent.putExtra("groupInfo", g_info);
                LiveGameActivity.this.startActivityForResult(intent, 1);
            }

			@Override
			public boolean handleStartGroupLiveActivity() {
				// Both branches return true. Users for whom lifeIsUsedByStar returns true get no
				// dialog; the rest are offered a dialog leading to the VIP purchase.
				if(TelnozoUtil.lifeIsUsedByStar(getApplicationContext())) {
					return true;
				} else {
					AlertDialog.Builder alter = new AlertDialog.Builder(getApplicationContext());
					alter.setMessage(getApplicationContext().getString(R.string.can_vip_do_group_live_text));
					alter.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					alter.setPositiveButton(getApplicationContext().getString(R.string.life_to_buy_vip), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MobclickAgent.onEvent(getApplicationContext(), "LifeToBuyVIP");
							toBuyVIP();
						}
					});
					alter.show();

					return true;
				}
			}
		});

		// When MainHelper reports the chat service unavailable, the chat layout stays invisible;
		// initAllButtons also hides the send button in that case.
		if(!MainHelper.huawei_imavailable(getApplicationContext()))
			mChatLayout.setVisibility(View.INVISIBLE);
	}

	
	/**
	 * Joins the game's chat group. After a failed join, a new thread sleeps 10 seconds and tries
	 * once more with a null callback, so a second failure goes unreported.
	 */
	void joinGameChatRoom()
	{
		final String groupID = strChatRoomID;
		final String hello = "default join";

		V2TIMManager.getInstance().joinGroup(groupID, hello, new V2TIMCallback() {
			@Override
			public void onSuccess() {

			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				// retry once after 10 seconds
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						V2TIMManager.getInstance().joinGroup(groupID, hello, null);
					}
				});
				thread.start();
			}
		});
	}
	
	/**
	 * Leaves the game's chat group; success and error results are both ignored.
	 */
	void quitGameChatRoom()
	{
		final String groupID = strChatRoomID;

		V2TIMManager.getInstance().quitGroup(groupID, new V2TIMCallback() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onError(int errorCode, String errorMessage) {

			}
		});
	}
	
	@Override
	public void onNothingSelected() {
		
	}
	
    private List<IMMessage> getListItems() {
        return messageList;
    }

	@Override
	protected void refresh() {
	}
    
	/**
	 * Shows the progress dialog before the download; onPostExecute cancels it whether or not a
	 * tree was loaded.
	 */
	private void startDownloadAndParseTask() {
        
    	showProgressDialog();
    	
      	new DownloadAndParseTask().execute(theQipu);
	}
	
	/**
	 * Downloads the SGF for a SvrQipu on a background thread and starts the game on the UI thread.
	 */
	class DownloadAndParseTask extends AsyncTask<SvrQipu, Integer, SGFTree> {
	    @Override  
	    protected void onPreExecute() {  
	        super.onPreExecute();
	    }  
	    
		@Override
		protected SGFTree doInBackground(SvrQipu... qipus) {
			
			String strURL = qipus[0].getSgfUrl();

    		SGFTree tree = null;

    		// Both URLs are made by replacing "livesgf2021" in the record's URL, e.g.
    		// ".../livesgf2021/1.sgf" becomes ".../livesgfutf8/1.sgf" and
    		// ".../livesgf2021bk/1.sgf". If the substring is absent, both attempts fetch the
    		// unchanged URL.
    		String backupURL = strURL.replace("livesgf2021", "livesgf2021bk");
			String newsgfURL = strURL.replace("livesgf2021", "livesgfutf8");

			// try the UTF-8 copy first, then the backup
			for(int i = 0; i < 2; i ++) {
    		    try {
    				URL url = null;
					if (i == 1)
						url = new URL(backupURL);
					else
						url = new URL(newsgfURL);
					
    				java.net.URLConnection conn = url.openConnection();

					Vector games = null;
					// Both sources are decoded as UTF-8, and the reader is closed in finally even
					// when SGFTree.load throws.
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
					try {
						games = SGFTree.load(reader);
					} finally {
						reader.close();
					}
					// Only the first game in the file is used; an empty file leaves tree null, so
					// the loop tries the next URL.
					if (games.size() > 0) {
						tree = (SGFTree) games.elementAt(0);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (tree != null)
					break;
    		}

			return tree;
		}

		@Override  
	    protected void onProgressUpdate(Integer ... progress) {
	        super.onProgressUpdate(progress);
	     }  
		
	     
	     @Override
	     protected void onPostExecute(SGFTree tree) {
	    	 // On success the game starts as live or static according to the record's flag, and
	    	 // the title bar gets the game date.
	    	 if(tree != null) {
				gameEngine.startLiveGame(tree, theQipu.getStaticSGF());
				// fall back to a date at the start of the title
				String str = theQipu.getGameDate();
				if (str == null || str.length() == 0) {
					String rawTitle = theQipu.getTitle();
					if (rawTitle != null) {
						// Matches a leading four-digit year with one- or two-digit month and day
						// separated by "-" or "/", optionally followed by hh:mm or hh:mm:ss, after
						// trimming the title.
						java.util.regex.Matcher m = java.util.regex.Pattern
								.compile("^(\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}(?:\\s+\\d{1,2}:\\d{2}(?::\\d{2})?)?)")
								.matcher(rawTitle.trim());
						if (m.find()) {
							str = m.group(1);
						}
					}
				}
				// The title bar never receives null; with no date and no matching title it shows
				// an empty string.
				if (str == null) {
					str = "";
				}

				gameEngine.showPlayerTitleBar(str);
	    	 } else {
		    	   // When neither URL gives a game, the user gets a message dialog whose button
		    	   // does nothing more.
		    	   AlertDialog.Builder alter   = new AlertDialog.Builder(LiveGameActivity.this);
				   alter.setMessage(getApplicationContext().getString(R.string.activity_088));
				   alter.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				   alter.show();
	    	 }
	    	 
	    	 LiveGameActivity.this.cancelProgressDialog();
		}  	        
	}
	
	
    /**
     * Ends the live game in the engine before finishing. The return button, the back key and
     * doSthBeforeAcceptInvite all use it.
     */
    private void exit()
    {
    	gameEngine.endLiveGame();
    	finish();
    	
    }

	/**
	 * Asks for a komi value. Empty text just closes the dialog; text that fails to parse returns
	 * early and leaves the dialog open.
	 */
	public void setKomi() {
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.komi_setting_dialog);
		dialog.setCanceledOnTouchOutside(false);

		Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button ok = (Button) dialog.findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				EditText edit = (EditText) dialog.findViewById(R.id.edit_komi_setting);
				String komi_text = edit.getText().toString();
				if (komi_text.length() > 0) {
					float komi;
					try {
						komi = Float.parseFloat(komi_text);
					} catch (NumberFormatException e) {
						return;
					}
					// For example "6.5" becomes 6.5f; the menu label is then rebuilt from
					// gameEngine.getKomi rather than from the typed text. komiSet is set when the
					// menu is built, and this dialog is only opened from that menu.
					gameEngine.setKomi(komi);

					String txt = String.format(getString(R.string.game_komi_setting_format), gameEngine.getKomi());
					komiSet.setText(txt);

				}

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private LinearLayout gameanniu;
	/**
	 * Builds the game menu dialog; AI helper flags are cleared before anything else.
	 */
	private void doGameViewMenu()
	{
		gameEngine.clearAIHelperFlags();
		
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_menu_live_dialog);
		dialog.setCanceledOnTouchOutside(false);

		Button btn = (Button)dialog.findViewById(R.id.game_menu_sync);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	dialog.dismiss();
		    	if(theQipu == null)
		    		return ;
		    	
		    	// For a static record, sync restores the board and toggles auto-show. For a
		    	// professional live game it restores the board, then either completes the engine
		    	// and downloads the SGF again or recovers locally, as isLiveGameRequestNetRecover
		    	// decides. Other records only close the menu.
		    	if(theQipu.getStaticSGF())
		    	{
		    		gameEngine.recoverChessBoard();
		    		gameEngine.switchAutoshowOrRecover();
		    	}
		    	else if(theQipu.getZhiYeLive()) {
					gameEngine.recoverChessBoard();
		    		if(gameEngine.isLiveGameRequestNetRecover()) {
		    			gameEngine.complete();
		    	   	 	startDownloadAndParseTask();
		    		}
		    		else {
			    		gameEngine.recoverInLiveGame();
		    		}
		    	}
			}
		});

		komiSet= (Button)dialog.findViewById(R.id.game_komi_setting);
		String txt = String.format(getString(R.string.game_komi_setting_format), gameEngine.getKomi());
		komiSet.setText(txt);
		komiSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKomi();
			}
		});

		// Both engine-play buttons start play through the engine, one with false and one with
		// true, and then close this activity.
		btn = (Button)dialog.findViewById(R.id.playwith_katago);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	dialog.dismiss();
		    	
		    	gameEngine.startPlayWithKata(false);
		    	
		    	finish();
			}
		});

		btn = (Button)dialog.findViewById(R.id.playwith_katago_super);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	dialog.dismiss();
		    	
		    	gameEngine.startPlayWithKata(true);
		    	
		    	finish();
			}
		});

		btn = (Button)dialog.findViewById(R.id.game_menu_output_sgf);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	dialog.dismiss();
		    	gameEngine.start_sgf_export();
			}
		});

		btn = (Button)dialog.findViewById(R.id.game_menu_output_gif);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	dialog.dismiss();
		    	
		    	gameEngine.start_GifCreate_Process();
			}
		});

		// The automove label shows the current state; turning auto-show on also starts the
		// auto-show thread, while turning it off only clears the flag.
		btn = (Button)dialog.findViewById(R.id.game_menu_automove);
		if(gameEngine.isAutoShowOn())
			btn.setText(getApplicationContext().getString(R.string.menu_close_automove_title));
		else
			btn.setText(getApplicationContext().getString(R.string.menu_automove_title));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	dialog.dismiss();
		    	if(gameEngine.isAutoShowOn())
					gameEngine.setAutoShowOn(false);
		    	else {
					gameEngine.setAutoShowOn(true);
					gameEngine.startAutoShowThread();
		    	}
			}
		});

		btn = (Button)dialog.findViewById(R.id.game_menu_showmoveno);
		// Move numbers are tracked by the static ChessBoard.showmoveno flag, which is shared with
		// every board.
		if(ChessBoard.showmoveno)
			btn.setText(getApplicationContext().getString(R.string.menu_close_showmoveno_title));
		else
			btn.setText(getApplicationContext().getString(R.string.menu_showmoveno_title));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	dialog.dismiss();
		    	if(ChessBoard.showmoveno)
		    		gameEngine.closeShowMoveNo();
		    	else
					gameEngine.showMoveNo();
			}
		});

		btn = (Button)dialog.findViewById(R.id.more_function_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private Button send_im_msg_button;
	private Button close_im_msg_button;
	/**
	 * Wires the bottom and side buttons; the button views are expected in live_game_view.
	 */
	private void initAllButtons()
	{
		
		Button b = (Button)findViewById(R.id.judgestatusbtn);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				gameEngine.clearAIHelperFlags();
				
				// Engine state 11 makes the tap call StopJudgeStatus, state 10 ignores it, and any
				// other state starts judgestatus(null).
				if(gameEngine.getState() == 11)
				{
					gameEngine.StopJudgeStatus();
				}
				else if(gameEngine.getState() == 10)
					return ;
				else
					gameEngine.judgestatus(null);
			}
		});
		
		b = (Button)findViewById(R.id.aifupanbtn);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				gameEngine.click_aifunpan();
			}
		});

		b = (Button)findViewById(R.id.aigomapbtn);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				gameEngine.click_aigomap();
			}
		});
		
		b = (Button)findViewById(R.id.aiwinratebtn);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				gameEngine.click_aisuggest();
			}
		});
		
		b = (Button)findViewById(R.id.sharebtn);
		// JSON records cannot be shared, so the share button is made invisible and gets no
		// listener.
		if(qipu_json != null)
			b.setVisibility(View.INVISIBLE);
		else
		{
			b.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					gameEngine.click_share();
				}
			});
		}
		
		send_im_msg_button = (Button)findViewById(R.id.sendmsgbtn);
		// The send button is hidden for static records or when no record was passed, but its
		// listener is still attached.
		if(theQipu == null || theQipu.getStaticSGF())
		{
			findViewById(R.id.sendmsgbtn).setVisibility(View.GONE);
		}
		
		send_im_msg_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Opening the chat clears the AI flags, hides the move buttons, pulls the chat
				// over the board and shows its input, once per open.
				gameEngine.clearAIHelperFlags();
				gameEngine.setMoveBtnVisible(false);
				
				if(bShowChatInput == false)
				{
					bShowChatInput = true;
					
	                unfoldIMView();
	        		hideBottomButtons();
					
				}
			}
		});
		
		if(!MainHelper.huawei_imavailable(getApplicationContext()))
		{
			send_im_msg_button.setVisibility(View.GONE);
		}
		
		
		close_im_msg_button = (Button)findViewById(R.id.closemsgbtn);
		close_im_msg_button.setVisibility(View.GONE);
		close_im_msg_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				if(bShowChatInput == true)
				{
					bShowChatInput = false;
					
	                foldIMView();
	        		showBottomButtons();
					
				}
			}
		});	
		
		ImageButton funcbtn = (ImageButton)findViewById(R.id.morefunctionbtn);
		funcbtn.getLayoutParams().height = nButtonWidth;
		funcbtn.getLayoutParams().width = nButtonWidth;
		funcbtn.setOnTouchListener(new ImageButtonTouchListener());
		funcbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				doGameViewMenu();
			}
		});
		
		countbtn = (ImageButton)findViewById(R.id.countbtn);
		countbtn.getLayoutParams().height = nButtonWidth;
		countbtn.getLayoutParams().width = nButtonWidth;
		countbtn.setOnTouchListener(new ImageButtonTouchListener());
		countbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				gameEngine.clearAIHelperFlags();
				gameEngine.recoverChessBoard();
				
                if(theQipu != null && theQipu.getStaticSGF())
					gameEngine.setAutoShowOn(false);
				
				// In engine state 6 the local count result is shown in a dialog, and OK resumes
				// play through continuePlayGame; the other button only closes it. Any other state
				// starts a new count.
				if(gameEngine.getState() == 6) {
					CountResult cr = gameEngine.getLocalCountResult();

					String msg = gameEngine.composeCountResultMessage(cr.getnBlackValueCount(), 
							cr.getnWhiteValueCount(), 
							cr.getnWinColor(), 
							cr.getnGameResult());

					AlertDialog.Builder alter   = new AlertDialog.Builder(LiveGameActivity.this);
					alter.setTitle(getApplicationContext().getString(R.string.activity_019)); 
					alter.setMessage(msg); 
					alter.setNegativeButton(getApplicationContext().getString(R.string.cont_shuzi), new  DialogInterface.OnClickListener() { 
					@Override 
						public void onClick(DialogInterface arg0, int arg1) { 
			         
						} 
					});  
					alter.setPositiveButton(getApplicationContext().getString(R.string.ok), new  DialogInterface.OnClickListener() {
						@Override 
						public void onClick(DialogInterface arg0, int arg1) { 
					 			gameEngine.continuePlayGame();
						} 
					});
					alter.show();
				}
				else {
					count();
				}
			}
		});
			
		// This local shadows the field, so the navigation buttons are a seventh of the screen
		// width, e.g. 1080 / 7 = 154 px, while the more-function and count buttons keep the layout
		// helper's size.
		int nButtonWidth = MainHelper.screenWidth / 7;
		returnbtn = (ImageButton)findViewById(R.id.returnbtn);
		returnbtn.getLayoutParams().height = nButtonWidth;
		returnbtn.getLayoutParams().width = nButtonWidth;
		returnbtn.setOnTouchListener(new ImageButtonTouchListener());
		returnbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
                exit();
			}
		});
		
		fastMovePrebtn = (ImageButton)findViewById(R.id.fast_moveprevbtn);
		fastMovePrebtn.getLayoutParams().height = nButtonWidth;
		fastMovePrebtn.getLayoutParams().width = nButtonWidth;
		fastMovePrebtn.setOnTouchListener(new ImageButtonTouchListener());
		fastMovePrebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				gameEngine.clearAIHelperFlags();
				gameEngine.recoverChessBoard();
				// Fast-back turns auto-show off for every record; the other navigation buttons do
				// so only for static records.
				gameEngine.setAutoShowOn(false);
				gameEngine.fastMovePrevInLiveGame();
			}
		});
		
		movePrevbtn = (ImageButton)findViewById(R.id.moveprevbtn);
		movePrevbtn.getLayoutParams().height = nButtonWidth;
		movePrevbtn.getLayoutParams().width = nButtonWidth;
		movePrevbtn.setOnTouchListener(new ImageButtonTouchListener());
		movePrevbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				gameEngine.clearAIHelperFlags();
				gameEngine.recoverChessBoard();

                if (theQipu != null && theQipu.getStaticSGF())
					gameEngine.setAutoShowOn(false);
				
				gameEngine.movePrevInLiveGame(true);
			}
		});
		
		moveNextbtn = (ImageButton)findViewById(R.id.movenextbtn);
		moveNextbtn.getLayoutParams().height = nButtonWidth;
		moveNextbtn.getLayoutParams().width = nButtonWidth;
		moveNextbtn.setOnTouchListener(new ImageButtonTouchListener());
		moveNextbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				gameEngine.recoverChessBoard();

                if(theQipu != null && theQipu.getStaticSGF())
					gameEngine.setAutoShowOn(false);
				
				gameEngine.moveNextInLiveGame(true);
			}
		});	
			
		fastMoveNextbtn = (ImageButton)findViewById(R.id.fast_movenextbtn);
		fastMoveNextbtn.getLayoutParams().height = nButtonWidth;
		fastMoveNextbtn.getLayoutParams().width = nButtonWidth;
		fastMoveNextbtn.setOnTouchListener(new ImageButtonTouchListener());
		fastMoveNextbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				gameEngine.recoverChessBoard();

                if(theQipu != null && theQipu.getStaticSGF())
					gameEngine.setAutoShowOn(false);

                 // When fastMoveNextInLiveGame returns true on a professional live game with
                 // status below 3, the board syncs the same way as the menu's sync item: a fresh
                 // download or a local recover.
                 if(gameEngine.fastMoveNextInLiveGame()) {
                 	if(theQipu != null && !theQipu.getStaticSGF() && theQipu.getZhiYeLive() && theQipu.getStatus() < 3) {
						gameEngine.recoverChessBoard();
						if (gameEngine.isLiveGameRequestNetRecover()) {
							gameEngine.complete();
							startDownloadAndParseTask();
						}
						else
							gameEngine.recoverInLiveGame();
					}
				 }

			}
		});

	}
	
	/**
	 * The toast appears only when TelnozoUtil.canShowChatToast allows it, centred with a vertical
	 * offset of half the screen height minus 120 px.
	 */
	private void showChatToast()
	{
		String str = getApplicationContext().getString(R.string.show_chat_change_msg);
		if(TelnozoUtil.canShowChatToast(this))
		{
			Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, MainHelper.screenHight / 2 - 120);
		    toast.show();
		}
	}
	
	private void count()
	{
		gameEngine.count(null);
	}
	
    /**
     * Back with no repeat exits. Volume keys change the music stream with the system volume UI,
     * and every key returns true, so no key reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
    	if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
    		exit();
    	}
    	
    	AudioManager am=(AudioManager)getSystemService(Context.AUDIO_SERVICE); 
    	switch(keyCode) {
	    	case KeyEvent.KEYCODE_VOLUME_UP: //增大音量 
	    		am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 
	    		AudioManager.FLAG_SHOW_UI); 
	    		break;
	    	case KeyEvent.KEYCODE_VOLUME_DOWN: //降低音量
	    		am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 
	    		AudioManager.FLAG_SHOW_UI); 
	    		break;  
    	}   	

    	return true;
    }
    
    /**
     * Pulls the chat block up over the board by a negative top margin of board height plus the
     * area below it, e.g. -(1080 + 300) = -1380. The board height is taken as the screen width.
     */
    public void unfoldIMView()
    {
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)bottom_im.getLayoutParams();
		int bottomHeight = below_board.getHeight();
		para.topMargin = -(MainHelper.screenWidth + bottomHeight);
    }
    
    /**
     * Resets the margin to 0 and reapplies the params, only when the chat was pulled up.
     */
    public void foldIMView()
    {
         LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)bottom_im.getLayoutParams();	
         
         if(para.topMargin < 0)
         {
        	 para.topMargin = 0;
             bottom_im.setLayoutParams(para);
         }
     }
    
    
    /**
     * Hands a custom variation message from the chat to the engine.
     */
    public void doVary(CustomMessage customMessage) {
        gameEngine.doVary(customMessage);
    }
    
    /**
     * Hides the soft keyboard and the close button, brings back the step info and the button row,
     * and hides the chat input again.
     */
    public void showBottomButtons() {
        InputMethodManager m = (InputMethodManager) (getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);

 		
 		close_im_msg_button.setVisibility(View.GONE);
 		findViewById(R.id.title_step_info).setVisibility(View.VISIBLE);
 		mChatLayout.getInputLayout().setVisibility(View.INVISIBLE);
 		
 		gameanniu.setVisibility(View.VISIBLE);	

    }
    
    
    /**
     * Reverse of showBottomButtons: shows the close button and the chat input, and hides the step
     * info and the button row.
     */
    public void hideBottomButtons() {
		close_im_msg_button.setVisibility(View.VISIBLE);
		findViewById(R.id.title_step_info).setVisibility(View.GONE);
        mChatLayout.getInputLayout().setVisibility(View.VISIBLE);
		
		gameanniu.setVisibility(View.INVISIBLE);
    }

	@Override
	protected void initHandler() {
	}

	/**
	 * Returns a new empty set on each call.
	 */
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		HashSet<Integer> netMessageTypes = new HashSet<Integer>();
		return netMessageTypes;
	}


	/**
	 * Leaves this game before MainHelper is told that starting the accepted game is delegated.
	 */
	@Override
	protected void doSthBeforeAcceptInvite() {
		exit();
		MainHelper.setDelegatedToStartGame(true);
	}
	
	/**
	 * Builds the game from the JSON record. GameName, GameResult and GameSGF are required and
	 * throw JSONException when absent; GameDate falls back to 0, giving a title such as "0 name
	 * result".
	 */
	protected void loadQiPu() {
		if (qipu_json != null) {
			try {
				String gamename = (String)qipu_json.get("GameName");
				String gameresult = (String)qipu_json.get("GameResult");
				int gamedate = qipu_json.optInt("GameDate");
				String title = String.format("%d %s %s", gamedate, gamename, gameresult);
				String qipu = qipu_json.getString("GameSGF");
				// The SGF text is turned into bytes and read back with the platform's default
				// charset before parsing; the first game is started as a static record.
				ByteArrayInputStream xml = new ByteArrayInputStream(qipu.getBytes());
				Vector games = null;
				games = SGFTree.load(new BufferedReader(new InputStreamReader(xml)));
				SGFTree tree = null;
				if (games.size() > 0)
					tree = (SGFTree) games.elementAt(0);
				gameEngine.startLiveGame(tree, true);		
				gameEngine.showPlayerTitleBar(title);
 			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Static, so it is shared by all instances; it is set once an ad is received or shown, and
	 * onCreate then stops asking for another.
	 */
	public static boolean showedchapingad = false;

	public static boolean INTERSTITIAL_AD_AUTO_CLOSE = true;

	public static boolean      INTERSTITIAL_AD_PLAY_WITH_MUTE = false;
	/**
	 * Passed as is to setOnlySupportPlatform when the ad is built.
	 */
	public static String INTERSTITIAL_AD_ONLY_SUPPORT_PLATFORM = null;
	private ADSuyiInterstitialAd interstitialAd;

	private ADSuyiInterstitialAdInfo interstitialAdInfo;
	
	/**
	 * Loads an interstitial ad with the mute setting from the static flag. As soon as one is
	 * received it is shown, and the flag is set; a failed load leaves the flag false, so a later
	 * instance may try again.
	 */
	private void initChaiPingAd()
	{
		interstitialAd = new ADSuyiInterstitialAd(this);
		interstitialAd.setOnlySupportPlatform(INTERSTITIAL_AD_ONLY_SUPPORT_PLATFORM);

		ADSuyiExtraParams extraParams = new ADSuyiExtraParams.Builder()
				.setVideoWithMute(INTERSTITIAL_AD_PLAY_WITH_MUTE)
				.build();
		interstitialAd.setLocalExtraParams(extraParams);
		interstitialAd.setListener(new ADSuyiInterstitialAdListener() {
			@Override
			public void onAdReady(ADSuyiInterstitialAdInfo adInfo) {
				Log.d("joygoad", "onAdReady...");
			}

			@Override
			public void onAdReceive(ADSuyiInterstitialAdInfo adInfo) {
				showedchapingad = true;
				interstitialAdInfo = adInfo;
				ADSuyiAdUtil.showInterstitialAdConvenient(LiveGameActivity.this, interstitialAdInfo);
				Log.d("joygoad", "onAdReceive...");
			}

			@Override
			public void onAdExpose(ADSuyiInterstitialAdInfo adInfo) {
				Log.d("joygoad", "onAdExpose...");
				showedchapingad = true;
				if (!INTERSTITIAL_AD_AUTO_CLOSE) {
				}
			}

			@Override
			public void onAdClick(ADSuyiInterstitialAdInfo adInfo) {
				Log.d("joygoad", "onAdClick...");
			}

			@Override
			public void onAdClose(ADSuyiInterstitialAdInfo adInfo) {
				Log.d("joygoad", "onAdClose...");
			}

			@Override
			public void onAdFailed(ADSuyiError error) {
				if (error != null) {
					Log.d("joygoad", "onAdFailed..." + error.toString());
				}
			}
		});
		interstitialAd.loadAd("YOUR_INTERSTITIAL_AD_PLACEMENT_ID");
	}

	/**
	 * Network connect and disconnect callbacks from the base class do nothing here.
	 */
	@Override
	protected void networkconnected() {

	}

	@Override
	protected void networkdisconn() {

	}

	private void handleImMessage(IMMessage m) {

	}

	private void handleNewImMessage(NetworkPartnerIMMessage nm) {

	}

	private void refreshListItem() {

	}

	/**
	 * The keyboard callbacks registered in initNewIM do nothing; the chat opens and closes through
	 * the buttons and the empty-space tap instead.
	 */
	@Override
	public void onSoftKeyboardOpened(int keyboardHeight) {

	}

	@Override
	public void onSoftKeyboardClosed() {

	}
}
