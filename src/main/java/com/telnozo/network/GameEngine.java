package com.telnozo.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.telnozo.R;
import com.telnozo.entity.GameHistory;
import com.telnozo.helper.CustomMessage;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.JudgeCurStatus;
import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.live.SvrQipu;
import com.telnozo.network.dto.CountResult;
import com.telnozo.util.FileHelper;
import com.telnozo.view.BadgeButton;
import com.telnozo.view.ChessBoard;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;
import com.umeng.analytics.MobclickAgent;
import jagoclient.board.TreeNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameEngine {

	/**
	 * Static, so these counters are shared by every GameEngine instance.
	 */
	public static int nNotSameNotifyLevel1Times = 0;
	public static int nNotSameNotifyLevel2Times = 0;
	public static int nSameNotifyTimes = 0;

	/**
	 * 最近一次的结算记录
	 */
	private CountResult localCountResult;

	private int m_nTheGameEndResult;
	private int m_nTheSaveGameEndResult;

	private int requestLevel;

	private CWyGo cwygo;

	// 自己执子的颜色与机器执子的颜色
	private int myChessColor = 2;
	private int machineChessColor = 1;
	private int aigomapcalltimes = 0;

	private JudgeCurStatus m_judgestatusresult = null;
	private float fCurrPercent;
	
	private View judgestatusresult_text = null;
	private int judgestatus_remainTime = 0;
	private int m_myKilledCostTime = 0;
	private int m_machineKilledcostTime = 0;

	private int m_lastStepMoveTime = 0;

	/**
	 * count mode
	 */
	private boolean inForceCountState;

	/**
	 * AI复盘、形势判断、数子用的CWyGo对象
	 */
	private CWyGo cwygo_aifupan = null;
	private CWyGo cwygo_judgestatus = null;
	private CWyGo cwygo_shuzi = null;

	
	/**
	 * 读秒倒计时
	 */
	private String strRemainTime = new String();

	/**
	 * 读秒倒计时是否已取消
	 */
	private boolean isCountdownCanceled;
	ShuZiSetHealth[] pShuZiSetHealth;
	private int shuziTimes;

	/**
	 * gomap submitted
	 */
	boolean bcalcgomap = false;


	private int nAIFlag = 0;

	private int nAIFlag2 = 0;
	private int nKataNNFlag = 0;

	/**
	 * AI复盘按钮
	 */
	BadgeButton aifupanbtn;

	/**
	 * AI 超细目分析
	 */
	BadgeButton aigomap;

	/**
	 * AI判断死活
	 */
	BadgeButton ailifesolutionbtn;
	/**
	 * AI胜率按钮
	 */
	BadgeButton aibtn;

	/**
	 * 点目按钮
	 */
	ImageButton countbtn;


	private int aigomap_savedStep = 0;


	/**
	 * AI推荐下一手按钮
	 */
	BadgeButton aihelpbtn;

	/**
	 * 形势判断按钮
	 */
	BadgeButton judgestatusbtn;


	/**
	 * 停着按钮
	 */
	ImageButton passbtn;

	/**
	 * 和棋按钮
	 */
	ImageButton peacebtn;

	/**
	 * 详细按钮 
	 */
	Button reportbtn;

	/**
	 * 再开一盘按钮
	 */
	ImageButton reopenbtn;

	/**
	 * 返回按钮
	 */
	ImageButton returnbtn;

	/**
	 * 认输按钮
	 */
	ImageButton resginbtn;

	/**
	 * 分享变化图按钮
	 */
	Button sharevarifybutton;

	/**
	 * 落子按钮
	 */
	Button movebutton;

	/**
	 * 快速后退按钮
	 */
	private ImageButton fastMovePrebtn;

	/**
	 * 前一步按钮
	 */
	private ImageButton movePrevbtn;

	/**
	 * 下一步按钮
	 */
	private ImageButton moveNextbtn;

	/**
	 * 快速前进按钮
	 */
	private ImageButton fastMoveNextbtn;


	private int g_nBlackRemainTimeoutTimes = -1;
	private int g_nWhiteRemainTimeoutTimes = -1;	

	private int nSaved_Vary_Step = -1;

	private boolean bOldNetWorkConnect = true;

	private Stack<TreeNode> rootStack;

	private int curStepOfResearchPlay;
	private ArrayList<StepInfo> stepListOfResearchPlay;
	private int playResearchStartPos;

	/**
	 * 直播对局的研究状态
	 */
	private boolean isLiveGameInResearch;

	private boolean isLiveGameInSubBranch;

	private ArrayList<Short> liveGameResearchCoordList;
	private int liveGameResearchIndex;
	private StringBuffer liveGameDescription;
	private TreeNode pLiveNode;
	private int stepCount;

	private boolean isInWatching;
	private int watchMode = 0;

	private boolean lastStepIsPass;

	private boolean bStaticLiveGame; 

	/**
	 * 观战的网络对局当前步数
	 */
	private int curStepOfWatchedNetGame;
	private ArrayList<StepInfo> stepListOfWatchedNetGame;

	private ArrayList<TreeNode> subBranchNodeList;

	private String strLiveGameDate = new String();
	private String strBlackPlayer = new String();
	private String strWhitePlayer = new String();
	private String strBlackPlayer2 = new String();
	private String strWhitePlayer2 = new String();

	/**
	 * AI复盘胜率
	 */
	private ArrayList<Float> aifupan_winrate = null;

	/**
	 * 进度对话框
	 */
	private ProgressDialog progressDialog = null;

	private HashMap<String, AsyncTask> asyncTaskList = new HashMap<String,AsyncTask>();

	/**
	 * 直播对局的总步数
	 */
	private int livegameallSteps = 0;


	/**
	 * 直播的棋谱
	 */
	private  SvrQipu theliveQipu = null;   

	/**
	 * 对局历史信息
	 */
	private  GameHistory gameHistoryInfo = null;   

	private int myCostTime_forthread = 0;
	private int machineCostTime_forthread = 0;
	private int nRemianDumiao_forthread = 0;
	private boolean infupanstatus = false;
	private int olddumiaonumber = -1;

	private int my_network_move_submit_time = 0;

	private float fsettedkomi = 7.5f;

	private boolean in_purchase_process = false;
	
	private String importSgfFilePath = "";  // 导入的SGF文件路径

	private TableLayout ai_tableLayout = null;

	// 游戏自动显示事件处理线程
	Runnable gameHistoryAutoshowThread = new Runnable() {

		@Override
		public void run() {
			// Runs off the main thread and steps the game every 2 seconds until state becomes 7,
			// auto show is switched off, or the thread is interrupted.
			while (state != 7) {
				if( isAutoShowOn() == false)
					break;

				// The move is posted to gameEngineHandler instead of done here, so all board and
				// view updates happen on the thread that owns the handler.
				gameEngineHandler.obtainMessage(1049).sendToTarget();

				try {
					Thread.sleep(2000); // sleep时是静止的，不执行程序，doSomething()是执行程序的
				} catch (InterruptedException e) {
					Log.e(GameEngine.class.getCanonicalName(),"Game history auto show thread interrupted");
					break;
				}
			}
		}
	};

	/*
	 * 在主线程中处理自动显示线程发来的消息，每次前进一步
	 */
	Handler gameEngineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1049 is the only message handled; live games (mode 5) step through their own move
			// list.
			if (msg.what == 1049) {
				if (mode == 5) {
					moveNextInLiveGame(true);
				} else
					moveNext(true);
			}
		}
	};

	private BroadcastReceiver scanboardreciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("cameraservice") && intent != null) {
				String thumbPath = intent.getStringExtra("thumbPath");
				ScanBoardImage(thumbPath);

				// The thumbnail is deleted as soon as ScanBoardImage returns, so any work that
				// reads the file must finish inside that call.
				FileHelper.deleteFile(thumbPath);
			}
		}
	};

	public ConcurrentHashMap<Integer, Integer> scanboardmindiff = new ConcurrentHashMap<Integer,Integer>();
	public int scanboardRotationAngle = 0;
	public boolean isInWaitingScanBoard = true;

	private IWXAPI wxapi;


	public TextToSpeech tts_read = null;


	public GameEngine(Activity activity, ChessBoard chessBoard) {

		importSgfFilePath = "";

		// initGameEngine runs before this.activity is assigned, so it has to work from its
		// parameter; the activity field is still null while it runs.
		initGameEngine(activity);
		this.activity = activity;
		//初始化BTN分享微信的api
		wxapi = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER", false);

		this.chessBoard = chessBoard;
		statusTv = (TextView) activity.findViewById(R.id.status);

		gametitle_view = (LinearLayout) activity.findViewById(R.id.game_title);
		textview_game_comment = (TextView) activity.findViewById(R.id.title_game_comment);

		textview_blackname = (TextView) activity.findViewById(R.id.title_balck_name);
		if( textview_blackname != null ) {
			textview_blackname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Mode 2 shows players of the own game, mode 3 players of the watched game; in
					// other modes tapping a name does nothing.
					if(mode == 2){
						if(NetworkEngine.instance() != null){
							showUserProfile(NetworkEngine.instance().getLocalFireGameInfo().getnBlackUserID());
						}
					}else if(mode == 3){
						if(NetworkEngine.instance() != null){
							showUserProfile(NetworkEngine.instance().getLocalWatchGameInfo().getnBlackUserID() );
						}
					}
				}
			});
		}
		textview_whitename = (TextView) activity.findViewById(R.id.title_white_name);
		if( textview_whitename != null ) {
			textview_whitename.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mode == 2){
						if(NetworkEngine.instance() != null){
							showUserProfile(NetworkEngine.instance().getLocalFireGameInfo().getnWhiteUserID());
						}
					}else if(mode == 3){
						if(NetworkEngine.instance() != null){
							showUserProfile(NetworkEngine.instance().getLocalWatchGameInfo().getnWhiteUserID());
						}
					}
				}
			});
		}

		textview_blackname2 = (TextView) activity.findViewById(R.id.title_balck_name_2);
		if( textview_blackname2 != null ) {
			textview_blackname2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mode == 2){
						if(NetworkEngine.instance() != null){
							showUserProfile(NetworkEngine.instance().getLocalFireGameInfo().nBlackUserID2);
						}
					}else if(mode == 3){
						if(NetworkEngine.instance() != null){
							showUserProfile(NetworkEngine.instance().getLocalWatchGameInfo().nBlackUserID2 );
						}
					}
				}
			});
		}
		textview_whitename2 = (TextView) activity.findViewById(R.id.title_white_name_2);
		if( textview_whitename2 != null ) {
			textview_whitename2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mode == 2){
						if(NetworkEngine.instance() != null){
							showUserProfile(NetworkEngine.instance().getLocalFireGameInfo().nWhiteUserID2 );
						}
					}else if(mode == 3){
						if(NetworkEngine.instance() != null){
							showUserProfile(NetworkEngine.instance().getLocalWatchGameInfo().nWhiteUserID2);
						}
					}
				}
			});
		}

		textview_deskinfo = (TextView) activity.findViewById(R.id.title_desk_info);

		textview_blacktizi = (TextView) activity.findViewById(R.id.title_black_tizi);
		textview_whitetizi = (TextView) activity.findViewById(R.id.title_white_tizi);
		textview_blacktime = (TextView) activity.findViewById(R.id.title_black_time);
		textview_whitetime = (TextView) activity.findViewById(R.id.title_white_time);

		textview_blackdumiao = (TextView) activity.findViewById(R.id.title_black_dumiao);
		textview_whitedumiao = (TextView) activity.findViewById(R.id.title_white_dumiao);

		textview_stepinfo = (TextView) activity.findViewById(R.id.title_step_info);
		
		lineChart = (LineChart) activity.findViewById(R.id.fupanlineChart);

		// This must stay after the title views are looked up, because initImageButtons attaches a
		// click listener to textview_game_comment and would find it null if moved earlier.
		initImageButtons(activity);

		setMoveBtnVisible(false);

		MobclickAgent.onEvent(activity, "loadWangYouViewController");

		initVedioAD();
		inittNativeAD();
		
		initSpeak();
		infupanstatus = false;
	}

	/**
	 * A fixed pool of THREAD_NUM threads, so at most four tasks run at once and further tasks wait
	 * in its queue.
	 */
	private void initExecutor(){
		LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(THREAD_NUM);
	}

	/**
	 * Komi expressed in stones, e.g. 7.5 points gives 3.75.
	 */
	public float getKomiVal_Stone()
	{
		float fval = getKomiVal();
		return fval/2;
	}

	/**
	 * Does nothing when there is no engine or the activity is finishing, since showing a dialog on
	 * a finishing activity can fail.
	 */
	protected void showAlert(String msg) {
		if (cwygo == null)
			return;
		if (activity.isFinishing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setPositiveButton( activity.getApplicationContext().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/*
	 * 显示聊天中分享的变化图
	 */
	public void doVary(CustomMessage msg) {
		String link = msg.link;
		try {
			JSONObject jsonobj = new JSONObject(link);
			JSONObject objWithData = jsonobj.getJSONObject("data");
			int nBranchStep = objWithData.getInt("resbranchstep");
			// The value is unused, but getInt still throws when "stepcount" is missing or not a
			// number, and that aborts the whole vary through the catch below.
			objWithData.getInt("stepcount");
			int nGameStartTime = objWithData.getInt("gamestarttime");
			JSONArray jsonSteps = objWithData.getJSONArray("steps");
			// While watching, a vary is accepted only if it was made on the same game, matched by
			// its start time.
			if (mode == 3) {
				if (nGameStartTime != NetworkEngine.instance()
						.getCurGameInfo().nGameStartTime) {
					if (cwygo != null)
						showAlert(activity
								.getString(R.string.cannot_view_vary_reason_3));
					return;
				}
			}
			
			// 首先，退出当前分支状态后，才能有相应的处理
			endVaryStatus();

			// 检查分支点是否合理
			StepInfo allSteps[] = cwygo.GetAllStepInfo();
			// Both limits must be exceeded to reject the branch point; one that is beyond the
			// board's steps but still within the watched list passes here.
			if (mode == 3 
					&&nBranchStep > allSteps.length && nBranchStep > stepListOfWatchedNetGame.size()) 
			{ 
				// 如果主枝步骤的个数在观战状态下，小于分支点，则认为越界
				if (cwygo != null)
					showAlert(activity.getString(R.string.cannot_view_vary_reason_1));
				return;
			}

			// 只比较本地已有的着手
			int nCheckSteps = nBranchStep;
			if (nCheckSteps > allSteps.length) {
				nCheckSteps = allSteps.length;
			}

			for (int nIndex = 0; nIndex < nCheckSteps; ++nIndex) {
				StepInfo si = allSteps[nIndex];
				// If the shared list is shorter than nCheckSteps this throws, and the vary is
				// dropped silently by the catch.
				int nTempCoord = jsonSteps.getInt(nIndex);
				if (si.getM_wCoord() == nTempCoord) {
					continue;
				} else {
					if (cwygo != null)
						showAlert(activity
								.getString(R.string.cannot_view_vary_reason_2));
					return;
				}
			}
            
			directMoveToStep(nBranchStep);

			/*
			 * 跳到分支点后，依次落下变化图中其余的着手
			 */
			for (int i = nBranchStep; i < jsonSteps.length(); ++i) {
				moveFromLocalChessBoard((short) jsonSteps.getInt(i), true);
			}
			sharevarifybutton.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendVaryToChat(){
		try {

			JSONObject strLinkObj = new JSONObject();
			JSONObject dataObj = new JSONObject();
			{
				dataObj.put("stepcount", cwygo.GetCurrentStep());
				StepInfo[] curSteps = cwygo.GetAllStepInfo();
				JSONArray jsonSteps = new JSONArray();
				for (int i = 0; i < curSteps.length; i++) {
					JSONObject obj = new JSONObject();
					try {
						if (obj != null) {
							jsonSteps.put(i, curSteps[i].getM_wCoord());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dataObj.put("steps", jsonSteps);
				// In modes other than 3 and 5 no "resbranchstep" is written, and doVary rejects
				// such a message when it reads that key.
				if(mode == 3){
					dataObj.put("resbranchstep", playResearchStartPos);
					dataObj.put("blackuserid",
							NetworkEngine.instance().getLocalWatchGameInfo().getnBlackUserID());
					dataObj.put("whiteuserid", NetworkEngine.instance()
							.getLocalWatchGameInfo().getnWhiteUserID());
					dataObj.put("gamestarttime", NetworkEngine.instance()
							.getLocalWatchGameInfo().getnGameStartTime());
				}else if(mode == 5){
					// In live mode the branch point is the current step minus the research moves,
					// e.g. step 120 with liveGameResearchIndex 5 gives 115.
					dataObj.put("resbranchstep",cwygo.GetCurrentStep() - liveGameResearchIndex );
					if(theliveQipu != null){
						dataObj.put("blackuserid",	theliveQipu.getBlackUserID());
						dataObj.put("whiteuserid", theliveQipu.getWhiteUserID());
						dataObj.put("gamestarttime", theliveQipu.getGameStartTime());
					}
				}
			}

			// The cmd value and celltype both use 1001 for a vary message.
			strLinkObj.put("cmd", 1001);
			strLinkObj.put("data", dataObj);

			String linkStr = strLinkObj.toString();
			// Without a chat layout the message is built but never sent.
			if (mChatLayout != null ) {

				CustomMessage cmsg = new CustomMessage();
				cmsg.celltype = 1001;
				cmsg.businessID = "telnozo_game_vary";
				cmsg.version = TUIKitConstants.version;

				cmsg.text = activity.getString(R.string.vary_graph_text);
				cmsg.link = linkStr;



				Gson gs = new Gson();
				String jsonmsg = gs.toJson(cmsg);
				MessageInfo minfo = MessageInfoUtil.buildCustomMessage(jsonmsg);
				minfo.setExtra("[变化图]");

				mChatLayout.sendMessage(minfo, false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取界面上的按钮
	 */
	private void initImageButtons(Activity activity) {
		this.movebutton = (Button) activity.findViewById(R.id.move_btn);

		sharevarifybutton = (Button) activity.findViewById(R.id.share_vary_btn);
		if(sharevarifybutton != null){
			sharevarifybutton.setVisibility(View.INVISIBLE);
		}

		// 形势判断按钮
		judgestatusbtn = (BadgeButton) activity
				.findViewById(R.id.judgestatusbtn);
		// 点目按钮
		countbtn = (ImageButton) activity.findViewById(R.id.countbtn);
		// 退回按钮
		returnbtn = (ImageButton) activity.findViewById(R.id.returnbtn);

		// 停着按钮
		passbtn = (ImageButton) activity.findViewById(R.id.passbtn);

		// 再开一盘按钮
		reopenbtn = (ImageButton) activity.findViewById(R.id.reopenbtn);
		// 和棋按钮
		peacebtn = (ImageButton) activity.findViewById(R.id.peacebtn);
		// 认输按钮
		resginbtn = (ImageButton) activity.findViewById(R.id.resginbtn);
		// 快速退一手按钮

		fastMovePrebtn = (ImageButton) activity.findViewById(R.id.fast_moveprevbtn);
		// 前一手按钮
		movePrevbtn = (ImageButton) activity.findViewById(R.id.moveprevbtn);
		// 下一手按钮
		moveNextbtn = (ImageButton) activity.findViewById(R.id.movenextbtn);


		// 快速下一手按钮
		fastMoveNextbtn = (ImageButton) activity.findViewById(R.id.fast_movenextbtn);

		Button t = (Button) activity.findViewById(R.id.video_ad);
		if (t != null) {
			t.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			t.setVisibility(View.GONE);
		}

		// AI辅助分析按钮

		aibtn = (BadgeButton) activity.findViewById(R.id.aiwinratebtn);
		aihelpbtn = (BadgeButton) activity.findViewById(R.id.ainextsbtn);
		
		ailifesolutionbtn = (BadgeButton) activity
				.findViewById(R.id.scan_life_ai);

		if(mode == 3){
			
			if (aibtn != null) {
				aibtn.setVisibility(View.GONE);
			}
		}
		
		reportbtn = (Button)activity.findViewById(R.id.reportbtn);
		
		if(reportbtn != null ){
			reportbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					openQiPuReport();
				}
			});
		}

		aigomap = (BadgeButton)activity.findViewById(R.id.aigomapbtn);


		// AI复盘按钮
		aifupanbtn = (BadgeButton) activity.findViewById(R.id.aifupanbtn);

		// live game footer button
		liveBrnButtonBar = (LinearLayout) activity.findViewById(R.id.live_brn_btn);

		if(textview_game_comment != null){
			textview_game_comment.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clearAIHelperFlags();
					if(mode == 5 || mode == 4) {
						TextView tv = (TextView) view;
						// Only comments of 20 characters or more open in a dialog; shorter ones
						// produce no dialog.
						if(tv.getText().length() >= 20){
							showAlert(tv.getText().toString());
						}
					}
				}
			});
		}
		
		if( sharevarifybutton != null){
			sharevarifybutton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendVaryToChat();
				}
			});
		}

		if(movebutton != null ) {
			movebutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clearAIHelperFlags();
					if(cwygo != null && (mode == 2 || mode == 3)) {
						cwygo.GetCurMoveCoord();
					}
					chessBoard.moveBtnClick();
				}
			});
		}
		if(ChessBoard.moveBtnRightTop(activity)) {
			clearAIHelperFlags();
			movebutton.setVisibility(View.INVISIBLE);
		}

		if(mode == 2){
			aibtn.setVisibility(View.INVISIBLE);
		}
	}

	private static final int THREAD_NUM = 4;
	private static final int FAST_MOVE_STEP_NUM = 15;
	private static final int MAX_SUB_BRANCHES = 16;
	/**
	 * Interval in milliseconds.
	 */
	private static final int PollingInterval = 500; // 轮询等待间隔

	private ExecutorService LIMITED_TASK_EXECUTOR;

	/*
	 * State
	 */
	private int state;
	private int old_state;

	private Activity activity;
	private TextView statusTv;


	public static final String TASK_COUNTDOWN = "TASK_COUNTDOWN";
	public static final String TASK_COUNT = "TASK_COUNT";
	public static final String TASK_TIME_COUNT = "TASK_TIME_COUNT";
	public static final String TASK_AI_MOVE = "TASK_AI_MOVE";
	public static final String TASK_AI_REOPEN = "TASK_AI_REOPEN";

	// 观战心跳
	public static final String TASK_WATCHING_HEARTBEAT = "TASK_WATCHING_HEARTBEAT";
	/**
	 * Four minutes, 240000 ms.
	 */
	private static final int WATCH_HEARTBEAT_INTERVAL = 1000 * 60 * 4;

	// 棋盘视图
	private ChessBoard chessBoard;

	private int mode;
	private int rangziNum;
	private int rule;

	/*
	 * 对局标题栏信息
	 */
	LinearLayout gametitle_view;
	TextView textview_game_comment;
	TextView textview_blackname;
	TextView textview_whitename;
	TextView textview_blackname2;
	TextView textview_whitename2;
	TextView textview_deskinfo;
	TextView textview_blacktizi;
	TextView textview_whitetizi;
	TextView textview_blacktime;
	TextView textview_whitetime;
	TextView textview_blackdumiao;
	TextView textview_whitedumiao;
	TextView textview_stepinfo;
	
	LinearLayout liveBrnButtonBar;

	private LineChart lineChart;

	private ChatLayout mChatLayout;

	private boolean isAutoShowOn;

	public String scan_gamesgf;
	public int scan_firstmoveColor = 2;
	public int scan_lifemode = 1;

	/**
	 * Research state values: none, research while watching, research while playing.
	 */
	public static final int PLAY_RESEARCH = 2;
	public static final int WATCH_RESEARCH = 1;
	public static final int NONE_RESEARCH = 0;
}
