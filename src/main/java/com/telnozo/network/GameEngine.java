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
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.Coord;
import com.telnozo.util.TelnozoProgressDialog;
import com.telnozo.util.TelnozoUtil;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.dao.GameHistoryDAO;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.util.DateUtil;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.activity.ManMachineFireActivity;
import com.telnozo.common.ChessColor;
import com.telnozo.jni.common.ChangedStone;
import android.graphics.Color;
import com.telnozo.camera.ScanLifeActivity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableRow;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import android.graphics.Typeface;
import android.os.Looper;
import com.telnozo.network.dto.GameSimpleInfo;
import com.telnozo.network.dto.NetworkPartnerAskAgreeCountResultInfo;
import com.telnozo.network.dto.NetworkPartnerMoveInfo;
import com.telnozo.network.dto.ViewGoMoveInfo;
import android.text.TextUtils;
import android.view.ViewGroup;
import com.telnozo.network.dto.NetworkServerGameEndInfo;
import com.telnozo.view.LetterMark;
import jagoclient.board.Action;
import jagoclient.board.SGFTree;
import rene.util.list.ListElement;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.telnozo.common.MyAxisValueFormatter;
import com.telnozo.contact.PlayerProfileActivity;
import com.telnozo.jni.common.BoardDetect;
import com.telnozo.jni.common.BoardDetectResult;
import com.telnozo.util.SoundEffectPlayer;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.utils.TUIKitFileProvider;
import java.io.File;
import java.util.List;
import java.util.Locale;
import com.telnozo.TelnoZoApplication;
import com.telnozo.jni.common.WYUCTNode;
import com.telnozo.network.util.NetUtils;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import android.util.SparseArray;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.telnozo.activity.GifViewActivity;
import com.telnozo.jni.common.KTelnoZoAI;
import com.telnozo.jni.common.NextMoveItem;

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

		//倒计时是否已取消
	/**
	 * 最近一次的结算记录
	 */
	private CountResult localCountResult;

	private int m_nTheGameEndResult;
	private int m_nTheSaveGameEndResult;

		// 规则
	// <= cwygo.GetRealStepCount()
	// AI 围地次数计数器
	private int requestLevel;

		//context.
	/////////////////////////////// 通用 //////////////////////////////////////////
	// 封装算法引擎
	private CWyGo cwygo;

		// 当前棋谱界面引用
	/**
	 * Defaults match initResumeParams: player 2, machine 1.
	 */
	/**
	 * The machine passes using machineChessColor, so these two colours must stay different.
	 */
	// 我方执子颜色
	// 自己执子的颜色与机器执子的颜色
	private int myChessColor = 2;
		// 我的子颜色默认是黑
	// 1:white, 2:black
	// 自己的棋色
	private int machineChessColor = 1;
		// 机器人的棋色
	/**
	 * Counts aigomap results in the current chain and is checked against 5 and 10.
	 */
	private int aigomapcalltimes = 0;

		// 判断盘面信息结果
	private JudgeCurStatus m_judgestatusresult = null;
	private float fCurrPercent;
	
	private View judgestatusresult_text = null;
	private int judgestatus_remainTime = 0;
		// 底层中控代理类
	// 1:white, 2:black
	// 我方在本局里面的时间
	private int m_myKilledCostTime = 0;
		// 机器在本局的用时
	private int m_machineKilledcostTime = 0;

		//整个标题区域的实例，包括对局信息栏的
	// 上手走步时间
	private int m_lastStepMoveTime = 0;

	/**
	 * count mode
	 */
	private boolean inForceCountState;

	/**
	 * AI复盘、形势判断、数子用的CWyGo对象
	 */
	private CWyGo cwygo_aifupan = null;
		// 盘面判断线程,这个时候需要复制一个局势给这个线程用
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
		// 记录数子次数
	// shuzi health array
	ShuZiSetHealth[] pShuZiSetHealth;
		// 游戏状态
	//核心算法类
	// 虚点棋盘中当前的虚点数
	// 当前给出的数子信息
	private int shuziTimes;

		// 1 is low, otherwise high
	/**
	 * gomap submitted
	 */
	boolean bcalcgomap = false;


		/**
	 * Shared by click_aisuggest and click_ailifesolution. Whichever sets it, the next click on
	 * either button takes that button's "turn off" branch.
	 */
	/////////////////// AI相关 /////////////////////////
	private int nAIFlag = 0;

		/**
	 * Only click_aihelpbtn toggles this, so it is independent of nAIFlag.
	 */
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
		///////// 消费购买流程 //////////////
	//是否要不断的进行围地计算
	/**
	 * AI胜率按钮
	 */
	BadgeButton aibtn;

	/**
	 * 点目按钮
	 */
	ImageButton countbtn;


		// AI 调用标志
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

		// 记录下棋步数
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


		// 黑白双方剩余读秒次数，-1表示主时间未用完
	// 上一次提交手时间
	// 黑方剩余读秒
	private int g_nBlackRemainTimeoutTimes = -1;
		// 白方剩余读秒
	private int g_nWhiteRemainTimeoutTimes = -1;	

		// 启动AI围地图前保存的步数
	private int nSaved_Vary_Step = -1;
	// set while a variation is played: the partner (the computer) is asked to move only at its end
	private boolean bShowingVary = false;

	private boolean bOldNetWorkConnect = true;

	private Stack<TreeNode> rootStack;

		//////// AI 胜率计算复盘////////////////////////////////////////////
	/**
	 * Number of research steps applied, also the index of the next one in stepListOfResearchPlay.
	 */
	private int curStepOfResearchPlay;
	private ArrayList<StepInfo> stepListOfResearchPlay;
	private int playResearchStartPos;

		//直播是否处于岔路、分支
	/**
	 * 直播对局的研究状态
	 */
	private boolean isLiveGameInResearch;

		//是否是静默观察
	private boolean isLiveGameInSubBranch;

	private ArrayList<Short> liveGameResearchCoordList;
		/**
	 * Index of the next coordinate to play in liveGameResearchCoordList.
	 */
	private int liveGameResearchIndex;
	private StringBuffer liveGameDescription;
	private TreeNode pLiveNode;
		// 记录上一个状态，方便恢复。
	//导出计算得到数据, 可供其它对象引用
	private int stepCount;

	private boolean isInWatching;
		//直播是否处于研究模式
	private int watchMode = 0;

		//自动显示
	private boolean lastStepIsPass;

	private boolean bStaticLiveGame; 

		/**
	 * Number of watched steps applied, also the index of the next one in stepListOfWatchedNetGame.
	 */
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

		// 显示AI变化图前保存的步数->curStep
	/////////////////// 连线模式 /////////////////////////
	/**
	 * 进度对话框
	 */
	private ProgressDialog progressDialog = null;

	private HashMap<String, AsyncTask> asyncTaskList = new HashMap<String,AsyncTask>();

	/**
	 * 直播对局的总步数
	 */
	private int livegameallSteps = 0;


		/////////////// 直播living相关/////////////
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
		//观察模式
	// 复盘状态
	private boolean infupanstatus = false;
		/**
	 * Last byo-yomi number drawn on the board. -1 means no mark is shown, so the next positive
	 * number always adds a mark.
	 */
	private int olddumiaonumber = -1;

	private int my_network_move_submit_time = 0;

		// 游戏模式
	/**
	 * Sent as "komi" in every AI request.
	 */
	// 贴目
	/**
	 * Komi passed to the local network evaluation. For example, with 7.5 a game Black wins by 7
	 * points on the board is still a loss.
	 */
	private float fsettedkomi = 7.5f;

		//consume purchase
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
				gameEngineHandler.obtainMessage(MessageType.MSG_GAME_HIST_AUTO_SHOW_MOVE_NEXT).sendToTarget();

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
			if (msg.what == MessageType.MSG_GAME_HIST_AUTO_SHOW_MOVE_NEXT) {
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

		/**
	 * Board coordinate to scanned color, with 0 for empty, for each point where the scan differs
	 * from the game.
	 */
	public ConcurrentHashMap<Integer, Integer> scanboardmindiff = new ConcurrentHashMap<Integer,Integer>();
	public int scanboardRotationAngle = 0;
		/**
	 * Starts true, so a new engine waits for a board scan until this is cleared.
	 */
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

		// 请求的引擎等级
	//对局模式，2-网络对战，3-网络观看对局
	// 当前状态
	/*
	 * State
	 */
	private int state;
		// 设置死子
	private int old_state;

		////////////////////// 游戏流程相关
	//本方棋子颜色
	// 棋盘界面
	// ui界面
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

		// 对弈引擎类对象，是引擎本身
	// 棋盘视图
	private ChessBoard chessBoard;

		// 机器的子颜色默认是白
	// 游戏人机模式，打谱模式
	private int mode;
		// Game Mode.
	/*级别*/
	private int rangziNum;
		// 让子数
	/*让子*/
	private int rule;

		//对局信息栏，比如是第几对局等信息
	/*
	 * 对局标题栏信息
	 */
	LinearLayout gametitle_view;
		//UI界面上的一些元素
	TextView textview_game_comment;
		// 显示当前下子者或单步回退信息
	TextView textview_blackname;
		//黑方棋手名称
	TextView textview_whitename;
		//白方提子数
	TextView textview_blackname2;
		//黑方棋手名称
	TextView textview_whitename2;
		//白方棋手名称
	TextView textview_deskinfo;
		//白方棋手名称
	TextView textview_blacktizi;
		//黑方提子数
	TextView textview_whitetizi;
	TextView textview_blacktime;
	TextView textview_whitetime;
	TextView textview_blackdumiao;
	TextView textview_whitedumiao;
	TextView textview_stepinfo;
	
	LinearLayout liveBrnButtonBar;

	private LineChart lineChart;

	private ChatLayout mChatLayout;

		//强制统计模式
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


	// 有剩余视频广告次数时播放视频广告，否则尝试原生广告
	public void showVedioAd() {
		// The video count is checked first, so native ads are used only when no video plays
		// remain. The alert appears only when both counts are zero.
		if (TelnozoUtil.getVedioADRemainedCount(activity) > 0) {
			MobclickAgent.onEvent(activity, "2021_loadVedioAD");
			loadVedioAD();
		} else if (TelnozoUtil.getNativeADRemainedCount(activity) > 0) {
			MobclickAgent.onEvent(activity, "2021_loadNativeAD");
			loadNativeAD();
		} else {
			showAlert(activity.getString(R.string.vedio_ad_useup_title));
		}
	}

	public void rewardMoney(String type, int count) {
		// The count is passed as a decimal string next to the type.
		new RewardMoney().execute(type, String.format("%d", count));
	}

	protected void showProgressDialog() {
		// Any earlier dialog is cancelled first, because overwriting progressDialog would leave it
		// on screen with no reference to cancel it.
		cancelProgressDialog();
		progressDialog = TelnozoProgressDialog.show(activity);
	}

	private void hideBoardCursor() {
		chessBoard.hideCursor();
	}

	public void setMoveBtnVisible(boolean vis) {
		// The button may never be assigned, and then this call does nothing.
		if (null == movebutton) {
			return;
		}
		// INVISIBLE keeps the button's layout space, so hiding it does not shift other views.
		if (vis) {
			movebutton.setVisibility(View.VISIBLE);
		} else {
			movebutton.setVisibility(View.INVISIBLE);
		}
	}

	public void gotoReportList() {
		Intent intent = new Intent(activity, TelnozoWebActivity.class);
		intent.putExtra("type", 255);
		intent.putExtra("url",
				NetworkEngine
						.urlAddSessionKey(String.format("https://www.goreport.example/analysis/reportlist?userid=%d",
								NetworkEngine.instance().getMyUserId())));
		activity.startActivity(intent);
	}

	public void gotoReport() {
		// The source code is 0 for a static live record, 2 for a non-static one and 1 for history.
		// Other modes send id 0 and from 0.
		int id = 0;
		int from = 0;
		if (mode == 5) {
			id = theliveQipu.getID();
			from = theliveQipu.getStaticSGF() ? 0 : 2;
		} else if (mode == 4) {
			id = gameHistoryInfo.getId();
			from = 1;
		}
		Intent intent = new Intent(activity, TelnozoWebActivity.class);
		intent.putExtra("type", 255);
		String sUrl = String
				.format("https://www.goreport.example/analysis/?userid=%d&from=%d&id=%d&deepreport=1",
						NetworkEngine.instance().getMyUserId(), from, id);
		// A static live record with id 0 has nothing to look up by id, so the start time and both
		// player ids are added to the URL.
		if (mode == 5 && theliveQipu.getStaticSGF()
				&& theliveQipu.getID() == 0) {
			// 传入实时棋谱需要的参数
			sUrl = String
					.format("https://www.goreport.example/analysis/?userid=%d&from=%d&id=%d&deepreport=1&gamestarttime=%d&blackuserid=%d&whiteuserid=%d",
							NetworkEngine.instance().getMyUserId(), from, id,
							theliveQipu.getGameStartTime(),
							theliveQipu.getBlackUserID(),
							theliveQipu.getWhiteUserID());
		}
		intent.putExtra("url",
				NetworkEngine.urlAddSessionKey(sUrl));
		activity.startActivity(intent);
	}

	// 查看报告
	public void openQiPuReport() {
		int id = 0;
		int from = 0;
		boolean shouldGotoReport = false;
		if (mode == 5) {
			if (theliveQipu == null) {
				showAlert("theliveQipu is null");
				return;
			}

			id = theliveQipu.getID();
			from = theliveQipu.getStaticSGF() ? 0 : 2;
			// Non-static live records skip both the id check and the deep-report check.
			if (from == 2) {
				// 非静态棋谱直接打开报告
				shouldGotoReport = true;
			}
		} else if (mode == 4) {
			if (gameHistoryInfo == null) {
				showAlert("gameHistoryInfo is null");
				return;
			}

			id = gameHistoryInfo.getId();
			from = 1;
		}

		if (shouldGotoReport) {
			gotoReport();
		} else {
			// An id of 0 stops here with an alert before any request is made.
			if (id == 0) {
				showAlert(activity
						.getString(R.string.go_to_report_0_id_err_msg));
				return;
			}
			new HasDeepReportProcess().execute(from, id);
		}
	}

	public void purchaseDeepReport() {
		int id = 0;
		int from = 0;
		String title = "";
		if (mode == 5) {
			id = theliveQipu.getID();
			title = theliveQipu.getTitle();
			from = theliveQipu.getStaticSGF() ? 0 : 2;
		} else if (mode == 4) {
			id = gameHistoryInfo.getId();
			// The title reads as date, black player, "VS", white player.
			title = gameHistoryInfo.getStrDate() + " "
					+ gameHistoryInfo.getBlackPlayer() + " VS "
					+ gameHistoryInfo.getWhitePlayer();
			from = 1;
		}

		new BuyDeepReportProcess().execute(from, id, title);
	}

	public void purchaseDeepReportMsg() {

		// The format arguments are the star price, the regular price, and the price that applies
		// to this user.
		String purchaseMsg = String.format(
				activity.getString(R.string.deep_eys_report_purchase_info),
				MainHelper.getDeepReportPrice(true),
				MainHelper.getDeepReportPrice(false),
				(TelnozoUtil.userIsStar(activity) ? MainHelper
						.getDeepReportPrice(true) : MainHelper
						.getDeepReportPrice(false)));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// 使用自定义布局
		View purchaseDialogView = activity.getLayoutInflater().inflate(
				R.layout.purchase_dialog, null);
		builder.setView(purchaseDialogView);

		TextView title = (TextView) purchaseDialogView.findViewById(R.id.title);
		TextView message = (TextView) purchaseDialogView
				.findViewById(R.id.message);
		title.setText(activity.getString(R.string.consume_purchase_title));
		message.setText(purchaseMsg);
		Button btn_purchase_buy_vip_cancel = (Button) purchaseDialogView
				.findViewById(R.id.purchase_cancel);
		Button btn_purchase_buy_vip = (Button) purchaseDialogView
				.findViewById(R.id.purchase_buy_vip);
		Button btn_purchase_buy_view_price = (Button) purchaseDialogView
				.findViewById(R.id.purchase_view_price);
		Button btn_purchase_buy_no_notice = (Button) purchaseDialogView
				.findViewById(R.id.purchase_view_no_notice);
		Button btn_purchase_continue = (Button) purchaseDialogView
				.findViewById(R.id.purchase_continue);

		final AlertDialog dialog = builder.create();
		dialog.show();

		if (!TelnozoUtil.userIsStar(activity)) {
			builder.setNegativeButton(
					activity.getString(R.string.life_to_buy_vip),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							toBuyVIP();
						}
					});
		} else {
			// Star users do not see the buy-VIP button.
			btn_purchase_buy_vip.setVisibility(View.GONE);
		}

		btn_purchase_buy_vip_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_purchase_buy_vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toBuyVIP();
				dialog.dismiss();
			}
		});
		btn_purchase_buy_view_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showAICallPrice();
				dialog.dismiss();
			}
		});

		// The no-notice button is always hidden in this dialog.
		btn_purchase_buy_no_notice.setVisibility(View.GONE);
		btn_purchase_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				purchaseDeepReport();
				dialog.dismiss();
			}
		});

	}

	/*
	 * 初始化AI,计时器,显示信息等
	 */
	public void start(int m, int rangziNum, int rule, int myChessColor,
			int level, int asJornalGame, float fsettedkomi) {
		// The executor must exist before askPartnerToMove, because AI modes post AIMoveTask onto
		// LIMITED_TASK_EXECUTOR.
		initExecutor();
		// 记录游戏参数
		this.initParams(m, rangziNum, rule, myChessColor, level);
		// 初始化计算引擎
		this.initJNI(null, null, asJornalGame);
		// 初始化计时器
		initTimeCounter();
		// 设置走棋执子方

		if (myChessColor == 2) {
			if (m == 8) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_rumen_title);
			} else if (m == 7) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_normal_title);
			} else if (m == 6) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_high_title);
			} else if (m == 13) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_local_title);
			} else if (m == 9) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_title);
			} else if (m == 10) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_super_title);
			} else if (m == 11) {
				strBlackPlayer = "Me";
				// For mode 11, requestLevel 1 shows the rumen title and any other level shows the
				// high title.
				if (requestLevel == 1) {
					strWhitePlayer = activity.getResources().getString(
							R.string.ai_rumen_title);
				} else {
					strWhitePlayer = activity.getResources().getString(
							R.string.ai_high_title);
				}
			} else {
				// For the black side of non-AI modes the step lists are always recreated, which
				// discards earlier steps. The white side below only creates them when null.
				stepListOfWatchedNetGame = new ArrayList<StepInfo>();
				curStepOfWatchedNetGame = 0;
				stepListOfResearchPlay = new ArrayList<StepInfo>();
				curStepOfResearchPlay = 0;
				// The default import names apply only when both names are empty, so names already
				// set by an earlier game or load are kept.
				if (strBlackPlayer.length() == 0 && strWhitePlayer.length() == 0) {
					strBlackPlayer = activity.getResources().getString(
							R.string.import_sgf_black);
					strWhitePlayer = activity.getResources().getString(
							R.string.import_sgf_white);
				}
			}

		} else {
			// 不是黑方
			if (m == 8) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_rumen_title);
				strWhitePlayer = "Me";
			} else if (m == 7) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_normal_title);
				strWhitePlayer = "Me";
			} else if (m == 6) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_high_title);
				strWhitePlayer = "Me";
			} else if (m == 13) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_local_title);
				strWhitePlayer = "Me";
			} else if (m == 9) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_title);
				strWhitePlayer = "Me";
			} else if (m == 10) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_super_title);
				strWhitePlayer = "Me";
			} else if (m == 11) {
				if (requestLevel == 1) {
					strBlackPlayer = activity.getResources().getString(
							R.string.ai_rumen_title);
					strWhitePlayer = "Me";
				} else {
					strBlackPlayer = activity.getResources().getString(
							R.string.ai_high_title);
					strWhitePlayer = "Me";
				}
			} else {
				if (stepListOfWatchedNetGame == null) {
					stepListOfWatchedNetGame = new ArrayList<StepInfo>();
					curStepOfWatchedNetGame = 0;
				}
				if (stepListOfResearchPlay == null) {
					stepListOfResearchPlay = new ArrayList<StepInfo>();
					curStepOfResearchPlay = 0;
				}
				// no sgf
				if (strBlackPlayer.length() == 0 && strWhitePlayer.length() == 0) {
					strBlackPlayer = activity.getResources().getString(
							R.string.import_sgf_black);
					strWhitePlayer = activity.getResources().getString(
							R.string.import_sgf_white);
				}
			}
		}
		hideTitleCommentView();
		// 界面控制函数
		updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer,
				strBlackPlayer2, strWhitePlayer2, "");
		startNewGame();
		setKomi(fsettedkomi);
		// With handicap stones, color 1 moves first. Without handicap, color 2 moves first.
		if (rangziNum > 0) {
			// 让子
			updateChessBoard(true);
			if (myChessColor == 1) {
				askMeToMove();
			} else {
				askPartnerToMove();
			}

		} else if (myChessColor == 2) {
			askMeToMove();
		} else {
			askPartnerToMove();
		}

	}

	public int GetNextMoveColor() {
		if (cwygo != null) {
			return cwygo.GetNextMoveColor();
		} else {
			// With no engine this returns 2, the value start() treats as the black side.
			return 2;
		}
	}

	public void place_move(short step, boolean bShouldCalcWR) {

		if (cwygo == null) {
			return;
		}
		// Step 0 is a pass. A nonzero step is played only if CanMove accepts it for the side to
		// move; an illegal step is dropped without any message.
		if (step != 0
				&& cwygo.CanMove(step,
						cwygo.GetNextMoveColor())) {
			cwygo.Move(step, 65);
		} else if (step == 0) {
			pass(cwygo.GetNextMoveColor(), bShouldCalcWR);
		}
		// The board redraw depends on Coord.IsValidCoord alone, so a rejected but valid-looking
		// step still triggers a redraw.
		if (Coord.IsValidCoord(step)) {
			updateChessBoard(bShouldCalcWR);
		}

	}

	protected void askMeToMove() {
		// Outside mode 2 four-player games, being asked to move always means state 2, whatever the
		// step count.
		if (mode == 2
				&& NetworkEngine.instance().getCurGameInfo().nFourPlayGameFlag > 0) {
			// 四人对局按步数轮流判断是否轮到自己
			switch (cwygo.GetCurrentStep() % 4) {
			// In a four-player game the seat to move rotates with the step count: 0 is black, 1
			// white, 2 second black, 3 second white. For example step 6 gives 6 % 4 = 2, so only
			// the player in nBlackUserID2 gets state 2 and everyone else gets state 8.
			case 0:
				if (NetworkEngine.instance().getCurGameInfo().nBlackUserID == NetworkEngine
						.instance().getMyUserId()) {
					updateState(2);
				} else {
					updateState(8);
				}
				break;
			case 1:
				if (NetworkEngine.instance().getCurGameInfo().nWhiteUserID == NetworkEngine
						.instance().getMyUserId()) {
					updateState(2);
				} else {
					updateState(8);
				}
				break;
			case 2:
				if (NetworkEngine.instance().getCurGameInfo().nBlackUserID2 == NetworkEngine
						.instance().getMyUserId()) {
					updateState(2);
				} else {
					updateState(8);
				}
				break;
			case 3:
				if (NetworkEngine.instance().getCurGameInfo().nWhiteUserID2 == NetworkEngine
						.instance().getMyUserId()) {
					updateState(2);
				} else {
					updateState(8);
				}

				break;
			default:
				updateState(8);
				break;
			}
			// The title is refreshed after each state change so the four-player display follows
			// the rotation.
			updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer,
					strBlackPlayer2, strWhitePlayer2, "");
		} else {
			updateState(2);
		}
	}

	// *********************以下为进入复盘模式状态控制**********************
	public void resume(int m, int rangziNum, int rule, int myChessColor, int level,
			String filePath, StepInfo[] stepInfoArray, int myKilledCostTime,
			int machineKilledcostTime, int asJornalGame, float fsettedkomi) {
		// Falls back to a fresh start only when there are no steps and also no file path. Either
		// one alone is enough to resume.
		if (stepInfoArray == null || stepInfoArray.length <= 0) {
			if (filePath == null || filePath.length() <= 0) {
				// 就当成新开始的一局
				start(m, rangziNum, rule, myChessColor, level, asJornalGame,
						fsettedkomi);
				return;
			}
		}
		long t1 = System.currentTimeMillis();

		deleteLastLocalGame();

		initExecutor();

		long t2 = System.currentTimeMillis();
		// 记录游戏参数
		initResumeParams(m, rangziNum, rule, myChessColor, level, myKilledCostTime,
				machineKilledcostTime);

		long t3 = System.currentTimeMillis();
		// 启动计算引擎
		this.importSgfFilePath = filePath;
		// The path is stored before initJNI loads from it.
		initJNI(filePath, stepInfoArray, asJornalGame);

		long t4 = System.currentTimeMillis();
		// 初始化计时器
		initTimeCounter();
		long t5 = System.currentTimeMillis();

		if (myChessColor == 2) {
			strBlackPlayer = "Me";
			if (m == 8) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_rumen_title);
			} else if (m == 7) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_normal_title);
			} else if (m == 6) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_high_title);
			} else if (m == 13) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_local_title);
			} else if (m == 9) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_title);
			} else if (m == 10) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_super_title);
			} else if (m == 11) {
				if (requestLevel == 1) {
					strWhitePlayer = activity.getResources().getString(
							R.string.ai_rumen_title);
				} else {
					strWhitePlayer = activity.getResources().getString(
							R.string.ai_high_title);
				}
			} else {
				// In resume the import names are reset only when a step list was still null, so
				// names set earlier survive a later resume.
				if (stepListOfWatchedNetGame == null) {
					stepListOfWatchedNetGame = new ArrayList<StepInfo>();
					curStepOfWatchedNetGame = 0;
					strBlackPlayer = activity.getResources().getString(
							R.string.import_sgf_black);
					strWhitePlayer = activity.getResources().getString(
							R.string.import_sgf_white);
				}
				if (stepListOfResearchPlay == null) {
					stepListOfResearchPlay = new ArrayList<StepInfo>();
					curStepOfResearchPlay = 0;
					strBlackPlayer = activity.getResources().getString(
							R.string.import_sgf_black);
					strWhitePlayer = activity.getResources().getString(
							R.string.import_sgf_white);
				}
			}

		} else {
			strWhitePlayer = "Me";
			if (m == 8) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_rumen_title);
			} else if (m == 7) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_normal_title);
			} else if (m == 6) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_high_title);
			} else if (m == 13) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_local_title);
			} else if (m == 9) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_title);
			} else if (m == 10) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_super_title);
			} else if (m == 11) {
				if (requestLevel == 1) {
					strBlackPlayer = activity.getResources().getString(
							R.string.ai_rumen_title);
				} else {
					strBlackPlayer = activity.getResources().getString(
							R.string.ai_high_title);
				}
			} else {
				// On this side the step lists are always recreated and the import names always
				// overwrite both player names.
				stepListOfWatchedNetGame = new ArrayList<StepInfo>();
				curStepOfWatchedNetGame = 0;
				stepListOfResearchPlay = new ArrayList<StepInfo>();
				curStepOfResearchPlay = 0;
				strBlackPlayer = activity.getResources().getString(
						R.string.import_sgf_black);
				strWhitePlayer = activity.getResources().getString(
						R.string.import_sgf_white);
			}

		}
		// 界面控制函数
		updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer, strBlackPlayer2,
				strWhitePlayer2, "");

		// When only a file was given, the steps are read back from the engine after initJNI has
		// loaded it, so this must come after initJNI.
		if (stepInfoArray == null) {
			stepInfoArray = cwygo.GetAllStepInfo();
		}

		// A current move coord of 0 means the last move was a pass. The flag is set before the
		// redraw so the board can show it.
		if (cwygo.GetCurMoveCoord() == 0) {
			setLastStepIsPass(true);
		}
		// The last-move marker goes on the last real stone, not on a trailing pass.
		updateChessBoard(cwygo.GetCurrAllStones(),
				getLastNonPassStep(stepInfoArray)); // 参数：当前全部棋子，最后一步下子的位置

		long t6 = System.currentTimeMillis();
		// 更新步数
		stepCount = cwygo.GetRealStepCount();
		// 更新计时器
		initTimeCounter();
		long t7 = System.currentTimeMillis();
		// 搞定游戏状态
		if (cwygo != null
				&& myChessColor == cwygo.GetNextMoveColor()) {
			askMeToMove();
		} else {
			askPartnerToMove();
		}

		String strDebug = String.format(
				"resume CostTime is %d,%d,%d,%d,%d,%d", t2 - t1, t3 - t2, t4
						- t3, t5 - t4, t6 - t5, t7 - t6);

	}

	/**
	 * Scans backwards past passes (coord 0) and returns the most recent real move. For example [a,
	 * b, pass, pass] gives b. An empty or all-pass array gives null.
	 */
	private StepInfo getLastNonPassStep(StepInfo[] stepInfoArray) {
		StepInfo tmpStep = null;
		boolean findOneNonPass = false;
		for (int i = stepInfoArray.length - 1; i >= 0; i--) {
			if (stepInfoArray[i].getM_wCoord() != 0) {
				tmpStep = stepInfoArray[i];
				findOneNonPass = true;
				break;
			}
		}
		if (findOneNonPass) {
			return tmpStep;
		} else {
			return null;
		}
	}

	protected void cancelProgressDialog() {
		if (progressDialog != null)
			progressDialog.cancel();
	}

	protected void showCalcProgressDialog() {
		cancelProgressDialog();
		progressDialog = TelnozoProgressDialog
				.show(activity,
						activity.getString(R.string.judge_status_progress_title),
						activity.getString(R.string.judge_status_progress_msg),
						true, false, activity.getString(R.string.cancel));
	}

	// 按对弈模式让对方（AI或网络对手）走棋
	private void askPartnerToMove() {
		// The delay goes to AIMoveTask along with a second argument: 0 for mode 8 and 1 for mode
		// 7.
		Integer delay = 500;
		// Mode 13 matches no branch, so the state is left unchanged and no move is requested.
		if (mode == 8) {
			updateState(3);
			new AIMoveTask().executeOnExecutor(LIMITED_TASK_EXECUTOR, delay, 0);
		} else if (mode == 7) {
			updateState(3);
			new AIMoveTask().executeOnExecutor(LIMITED_TASK_EXECUTOR, delay, 1);
		} else if (mode == 6) {
			updateState(3);
			MobclickAgent.onEvent(activity, "callaimovenetwork");
			// Mode 6 uses the on-device model once it is loaded and otherwise requests the move
			// from the network.
			if (TelnozoUtil.bKataGoModelLoaded) {
				Kata_GetNextMove_Local_Network();
			} else {
				Kata_GetNextMove("aimovenetwork");
			}
		} else if (mode != 13) {
			if (mode == 9) {
				updateState(3);
				MobclickAgent.onEvent(activity, "callaimove");
				Kata_GetNextMove("aimove");
			} else if (mode == 10) {
				updateState(3);
				MobclickAgent.onEvent(activity, "callaimove");
				Kata_GetNextMove("aimove_super");
			} else if (mode == 11) {
				updateState(3);
				Small_GetNextMove();
			} else {
				// Modes with no AI partner wait in state 8.
				updateState(8);
			}
		}
	}


	public void saveLocalGame(String filename, JSONObject obj) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		// apply() writes to disk asynchronously. The in-memory preferences are updated at once, so
		// a read right after this call sees the new value.
		editor.putString(filename, obj.toString());
		editor.apply();
	}

	/**
	 * 删除本地保存的棋谱。
	 */
	public void deleteLocalGame(String strFileName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		// The key is kept with an empty value rather than removed. readLocalGame treats this as no
		// saved game.
		editor.putString(strFileName, "");
		editor.apply();
	}


	/**
	 * 读取本地保存的棋谱
	 */
	public JSONObject readLocalGame(String filename) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String value = prefs.getString(filename, "");

		// An entry cleared by deleteLocalGame holds an empty string. It ends up as null, just as a
		// value that fails to parse as JSON does.
		if (value == "")
			return null;

		JSONObject obj = null;
		try {
			obj = new JSONObject(value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}



	/**
	 * 删除最后一次本地保存的棋谱。
	 */
	public void deleteLastLocalGame() {
		// Only these modes have a save file. In any other mode this does nothing.
		if (mode == 1
				|| mode == 0
				|| mode == 6
				|| mode == 13
				|| mode == 9
				|| mode == 10
				|| mode == 11
				|| mode == 7
				|| mode == 8) {
			deleteLocalGame(getSaveFileName(mode));
		}
	}

	/**
	 * 初始化计时器。
	 */
	private void initTimeCounter() {

		if (mode == 0
				|| mode == 1
				|| mode == 6
				|| mode == 13
				|| mode == 9
				|| mode == 10
				|| mode == 11
				|| mode == 7
				|| mode == 8 || 
				mode == 2 || mode == 3 ) {
			// Every listed mode runs the time-count task. Mode 2 additionally starts the
			// countdown.
			new TimeCountTask().executeOnExecutor(LIMITED_TASK_EXECUTOR,0);
		}

		if (mode == 2) {// 网络对战
			startCountdown();
		}
	}

	public void updateState(int newState) {

		// State 7 is terminal for this method: once reached, every later call returns at once and
		// neither the buttons nor the status text change again.
		if (state == 7) {
			return;
		}
		// Returns before the state is assigned, so a call made while no engine exists leaves the
		// state as it was.
		if(cwygo==null){
			return;
		}
		// Both values are read from the engine before the new state is stored. The move count
		// decides whose turn it is in a four-player game.
		int nextColor = cwygo.GetNextMoveColor();
		int nTotalMoveNum = cwygo.GetCurrentStep();

		state = newState;

		if ( mode == 3 && getWatchMode() == 0 ){
			String nextPlayer = "";
			if (NetworkEngine.instance()
					.getCurGameInfo().nFourPlayGameFlag > 0) {
				// In a four-player game the seat cycles every four moves: 0 is the first black, 1
				// the first white, 2 the second black and 3 the second white. For example, after 6
				// moves, 6 % 4 = 2 selects the second black player.
				int mov = nTotalMoveNum % 4;
				if (mov == 0) {
					nextPlayer = NetworkEngine
							.instance()
							.getCurGameInfo()
							.getStrBlackNick()
							+ " "
							+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
									 NetworkEngine.instance()
											.getCurGameInfo().getnBlackUserScore());
				} else if (mov == 1) {
					nextPlayer = NetworkEngine
							.instance()
							.getCurGameInfo()
							.getStrWhiteNick()
							+ " "
							+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
									 NetworkEngine.instance()
											.getCurGameInfo().getnWhiteUserScore());
				} else if (mov == 2) {
					nextPlayer = NetworkEngine
							.instance()
							.getCurGameInfo()
							.getStrBlackNick2()
							+ " "
							+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
									 NetworkEngine.instance()
											.getCurGameInfo().getnBlackUserScore2());
				} else if (mov == 3) {
					nextPlayer = NetworkEngine
							.instance()
							.getCurGameInfo()
							.getStrWhiteNick2()
							+ " "
							+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
									 NetworkEngine.instance()
											.getCurGameInfo().getnWhiteUserScore2());
				}
			} else {
				String myLevel = UserProfileHelper.calculateLevel(activity.getApplicationContext(),
						NetworkEngine.instance().getCurGameInfo()
								.getnBlackUserScore());
				String oppoLevel = UserProfileHelper.calculateLevel(activity.getApplicationContext(),
						NetworkEngine.instance().getCurGameInfo()
								.getnWhiteUserScore());
				if (nextColor == 2) {
					nextPlayer = NetworkEngine.instance().getCurGameInfo()
							.getStrBlackNick() + " " + myLevel + " ";
				} else {
					nextPlayer = NetworkEngine.instance().getCurGameInfo()
							.getStrWhiteNick() + " " + oppoLevel + " ";
				}

			}

			String strState = activity.getString(R.string.waiting_text_watch)+" "+nextPlayer + " "
					+ activity.getString(R.string.move_text);
			if (isInForceCountState()) {
				strState += activity.getString(R.string.activity_073);
			}
			
			updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer, strBlackPlayer2,
    				strWhitePlayer2,"");// 设置标题上的信息
			updateStatusText(strState);
			setButtonsEnabled(true);
		}
		
		// The count button shows the count icon in every state except 6, which swaps it to the
		// finish icon below.
		if(state!=6){
			countbtn.setImageResource(R.drawable.count);
		}
		if(isInForceCountState()){
			setImageButtonEnabled(countbtn,false);
		}
		// 设置符合条件的按钮的可用状态。
		if (newState == 2) {
            // 轮到你执棋

            if (mode == 1
					|| mode == 6
					|| mode == 13
					|| mode == 9
					|| mode == 10
					|| mode == 11
					|| mode == 8
					|| mode == 7
					|| mode == 2) {
				
            
				if(isInForceCountState()){
					updateStatusText(activity.getString(R.string.activity_067));
				}else{
					updateStatusText(activity.getString(R.string.activity_066));
				}

			} else {
			
				updateStatusText("");
			}
			setButtonsEnabled(true);
		} else if (newState == 3) {
            if (TelnozoUtil.bKataGoModelLoaded) {
				if (mode == 13
					|| mode == 8
					|| mode == 7
					|| mode == 6) {
                    updateStatusText(activity.getString(R.string.local_ai_isthinking));
				} else {
					updateStatusText(activity.getString(R.string.activity_090));
				}
            } else {
				updateStatusText(activity.getString(R.string.activity_090));
            }
			setButtonsEnabled(false);

		} else if (newState == 4) {
			updateStatusText(activity.getString(R.string.activity_068));
			setButtonsEnabled(false);

		} else if (newState == 9) {
			updateStatusText(activity.getString(R.string.activity_069));
			setButtonsEnabled(false);

		} else if (newState == 5) {
			updateStatusText(activity.getString(R.string.activity_070));
			setButtonsEnabled(false);

		} else if (newState == 6) {// 数子
			
			updateStatusText(activity.getString(R.string.activity_071));
			countbtn.setImageResource(R.drawable.finish);
			setImageButtonEnabled(countbtn,true);

		} else if (newState == 8) {
			if (this.mode == 2) {// 对方执棋

				String otherName = "";
				if (NetworkEngine.instance()
						.getCurGameInfo().nFourPlayGameFlag > 0) {

					// Same four-seat rotation as the watch branch above, here used to name the
					// opponent being waited on.
					int mov = nTotalMoveNum % 4;
					if (mov == 0) {
						otherName = NetworkEngine
								.instance()
								.getCurGameInfo()
								.getStrBlackNick()
								+ " "
								+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
										 NetworkEngine.instance()
												.getCurGameInfo().getnBlackUserScore());
					} else if (mov == 1) {
						otherName = NetworkEngine
								.instance()
								.getCurGameInfo()
								.getStrWhiteNick()
								+ " "
								+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
										 NetworkEngine.instance()
												.getCurGameInfo().getnWhiteUserScore());
					} else if (mov == 2) {
						otherName = NetworkEngine
								.instance()
								.getCurGameInfo()
								.getStrBlackNick2()
								+ " "
								+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
										NetworkEngine.instance()
												.getCurGameInfo().getnBlackUserScore2());
					} else if (mov == 3) {
						otherName = NetworkEngine
								.instance()
								.getCurGameInfo()
								.getStrWhiteNick2()
								+ " "
								+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
										NetworkEngine.instance()
												.getCurGameInfo().getnWhiteUserScore2());
					}
					updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer, strBlackPlayer2,
		    				strWhitePlayer2,"");// 设置标题上的信息
				} else {
					String myLevel = UserProfileHelper.calculateLevel(activity.getApplicationContext(),
							NetworkEngine.instance().getCurGameInfo()
									.getnBlackUserScore());
					String oppoLevel = UserProfileHelper.calculateLevel(activity.getApplicationContext(),
							NetworkEngine.instance().getCurGameInfo()
									.getnWhiteUserScore());
					// In a two-player game the opponent is whichever side does not carry my user
					// id.
					if (NetworkEngine.instance().getCurGameInfo()
							.getnBlackUserID() == NetworkEngine.instance()
							.getMyUserId()) {
						otherName = NetworkEngine.instance().getCurGameInfo()
								.getStrWhiteNick()
								+ " " + oppoLevel + " ";
					} else {
						otherName = NetworkEngine.instance().getCurGameInfo()
								.getStrBlackNick()
								+ " " + myLevel + " ";
					}
				}

				String strState = activity.getString(R.string.waiting_text)+ " "+ otherName + " "+activity.getString(R.string.move_text);
				if(isInForceCountState()){
					strState += activity.getString(R.string.activity_073);
				}

                updateStatusText(strState);
				setButtonsEnabled(false);
			} else {

				updateStatusText("");
				setButtonsEnabled(true);
			}

		} else {
            updateStatusText("");
			setButtonsEnabled(false);

		}
		// States 10 and 11 disable every button, including count, after the branches above have
		// run. The judge button remains enabled but is relabelled so that it can end judging.
		if (newState == 10 || newState == 11) {
			setButtonsEnabled(false);

			setImageButtonEnabled(countbtn,false);

            judgestatusbtn.setText(R.string.btn_judgestatusend_title);
            judgestatusbtn.setEnabled(true);
        } else {
            judgestatusbtn.setEnabled(true);
            judgestatusbtn.setText(R.string.btn_judgestatus_title);
		}
		updateBtnBadges();

	}

	public void updateBtnBadges(){
		if (mode == 3 || 
				mode == 2 ) {
			if (judgestatusbtn != null && NetworkEngine.instance().getCurGameInfo() != null){
				int count = MainHelper.getRemainJudgeStatusTimesInNetGame(activity, NetworkEngine
						.instance().getCurGameInfo().nGameID);
				// A negative remaining count leaves the badge unchanged.
				if(count>=0)
					judgestatusbtn.setBadgeCount(count);
			}
			if (aihelpbtn != null && NetworkEngine.instance().getCurGameInfo() != null){
				int count = MainHelper.getRemainAIHelpTimesInNetGame(activity, NetworkEngine
						.instance().getCurGameInfo().nGameID);
				if(count>=0)
					aihelpbtn.setBadgeCount(count);
			}
		}
		if(aibtn!=null){
			String buttonName = "aisuggest";
			// Mode 12 reads its remaining uses from separate quota keys.
			if(mode==12){
				buttonName = "aisuggest_scan";
			}
			int count=MainHelper.getFunctionRemainTimes(activity, buttonName);
			aibtn.setBadgeCount(count);
		}
		if(aigomap!=null){
			String buttonName = "aigomap";
			if(mode==12){
				buttonName = "aigomap_scan";
			}
			int count=MainHelper.getFunctionRemainTimes(activity, buttonName);
			aigomap.setBadgeCount(count);
		}
		if(aifupanbtn!=null){
			int count=MainHelper.getFunctionRemainTimes(activity, "aiwinrateseries");
			aifupanbtn.setBadgeCount(count);
		}
		if(ailifesolutionbtn!=null){
			int count=MainHelper.getFunctionRemainTimes(activity, "ailifesolution");
			ailifesolutionbtn.setBadgeCount(count);
		}
	}
	public void setImageButtonEnabled(ImageButton btn,boolean bEnabled){
		if(btn==null)
			return;
		
		int alpha = 255;
		if(!bEnabled){
			alpha = 100;
		}
		
		btn.setEnabled(bEnabled);
		// Disabled buttons are dimmed to alpha 100 out of 255. The button must have a drawable
		// set.
		btn.getDrawable().setAlpha(alpha);
	}
	private void setButtonsEnabled(boolean enabled) {
		
		if (mode == 3
				|| mode == 4
				|| mode == 5) {

			setImageButtonEnabled(movePrevbtn,enabled);
			setImageButtonEnabled(fastMovePrebtn,enabled);
			// In these modes the forward buttons are only touched in state 5. In any other state
			// they keep their previous enabled look.
			if (state == 5) {
				setImageButtonEnabled(moveNextbtn,enabled);
				setImageButtonEnabled(fastMoveNextbtn,enabled);
			}

		} else {
			if (passbtn != null)
				setImageButtonEnabled(passbtn,enabled);

			if (reopenbtn != null) {
				if (NetworkFireHelper.isReopenCountOver(activity.getBaseContext())) {
					setImageButtonEnabled(reopenbtn,false);
				} else {
					setImageButtonEnabled(reopenbtn,enabled);
				}
			}
            if (resginbtn != null) {
				// In mode 2, resigning stays available even while waiting for the opponent.
				if (mode == 2) {
					setImageButtonEnabled(resginbtn,true);
				} else {
					setImageButtonEnabled(resginbtn,enabled);
				}
			}

		}

		// Once the peace request limit is used up, the peace button stays disabled even when the
		// other buttons are enabled.
		if (mode == 2) {
			if (NetworkFireHelper.isAskPeaceCountOver(activity.getBaseContext())) {
				setImageButtonEnabled(peacebtn,false);
			} else {
				setImageButtonEnabled(peacebtn,enabled);
			}
		}

		if (mode == 2) {//网络对弈
			if (state == 6
					|| state == 5 ) {
				setImageButtonEnabled(returnbtn,false);
			} else {
				setImageButtonEnabled(returnbtn,true);
			}
		} else {
			setImageButtonEnabled(returnbtn,true);
		}
		if (mode == 6
				|| mode == 7
				|| mode == 8
				|| mode == 6
				|| mode == 13
				|| mode == 9
				|| mode == 10
				|| mode == 11
				|| mode == 1) {
			setImageButtonEnabled(returnbtn,true);
		}
		// The count button turns on when more than 30 steps have been played (31 qualifies, 30
		// does not), the game is not in forced count and buttons are being enabled. Otherwise it
		// stays on only in the listed modes.
		if(!isInForceCountState() && enabled && stepCount > 30){
			setImageButtonEnabled(countbtn,true);
		}else{
			if (mode == 0
					|| mode == 7
					|| mode == 8
					|| mode == 6
					|| mode == 13
					|| mode == 9
					|| mode == 10
					|| mode == 11
					|| mode == 1
					) {
				setImageButtonEnabled(countbtn,true);
			}
			else{
				setImageButtonEnabled(countbtn,false);
			}
		}


		// Review status keeps the return button usable whatever the mode-based rules above
		// decided.
		if(infupanstatus == true)
		{
			setImageButtonEnabled(returnbtn,true);
		}

		// This runs last, so it overrides any earlier setting of the back buttons. At step 0 they
		// are always disabled. Otherwise they are always enabled, even when enabled is false.
		if(cwygo != null && cwygo.GetCurrentStep() == 0 )
		{
			//当前第0手，回退不可用
			setImageButtonEnabled(movePrevbtn,false);
			setImageButtonEnabled(fastMovePrebtn,false);
		}
		else
		{
			setImageButtonEnabled(movePrevbtn,true);
			setImageButtonEnabled(fastMovePrebtn,true);
		}
	}

	public void updateStatusText(String text) {
		String prefix;
		if (mode == 2) {
			prefix = "";
			// When disconnected, only the disconnect notice is shown and the given text is
			// discarded.
			if (!NetworkEngine.instance().isConnected()) {
				// 网络断开时只显示断线提示
				prefix = activity.getApplicationContext().getString(R.string.net_game_disconn_info);
				text = "";
			} else if (NetworkEngine.instance().getLocalFireGameInfo() == null) {
				// The three-space prefix indents the status text whenever no disconnect notice
				// replaces it.
				prefix = "   ";
			}
		} else {
			prefix = "   ";
		}
		statusTv.setText(prefix + text);
	}

	// 根据棋谱文件或着法序列初始化JNI棋局
	private void initJNI(String gamefilename,StepInfo[] stepInfo, int boardSize) {
		// Init mode 1 is used only for a handicap start with no game file and no step list. A
		// given file resets the handicap to 0, and a step list forces mode 2 again.
		int initmod = 2;
		if (rangziNum > 0) {
			if (gamefilename == null || gamefilename == "") {
				if(stepInfo==null)
					initmod = 1;
			}
		}
		initGameEngine(activity);
		cwygo = new CWyGo(boardSize);
		if (gamefilename != null) {// 指定棋谱
			rangziNum = 0;
			cwygo.Start(0, machineChessColor, initmod, 0, gamefilename, true);
		} else if ((stepInfo != null && stepInfo.length >0) ) { 
			if(rangziNum>0){
					initmod = 2;
			}
			cwygo.Start(0, machineChessColor, initmod, 0, stepInfo, stepInfo.length);
		} 
		else {
			cwygo.Start(0, machineChessColor, initmod, rangziNum, "", true);
		}
	}

	private void initParams(int mode, int rangziNum, int RuleType, int userChessColor, int requestLevel) {
		shuziTimes = 0;
		localCountResult = null;
		stepCount = 0;
		// Sixteen slots used as a ring. judgestatus writes at (shuziTimes - 1) % 16, so when
		// shuziTimes is 17 slot 0 is overwritten.
		pShuZiSetHealth = new ShuZiSetHealth[16];
		
		m_myKilledCostTime = 0;
		m_machineKilledcostTime = 0;
		// This runs before the new mode, handicap and colours are stored, so it acts on the mode
		// left from the previous game.
		updateState(1);
		this.mode = mode;
		this.rangziNum = rangziNum;
		this.rule = RuleType;
		this.myChessColor = userChessColor;
		this.requestLevel = requestLevel;
		// The machine always takes the opposite colour: 2 (black by default) against 1 (white).
		if (userChessColor == 2) {
			machineChessColor = 1;
		} else {
			machineChessColor = 2;
		}

	}

	/**
	 * Returns 0 for a stone listed as dead for its own colour in the last judge result. Returns
	 * 100 otherwise, including when there is no result yet or the point is empty.
	 */
	public int getJudgeStatusStoneHealth(short i){
		if(m_judgestatusresult!=null){
           int color = cwygo.GetColor(i);
           if(color == 2){
        	   for(int t = 0;t < m_judgestatusresult.BlackDeadStones.length ;t++ ){
        		   if(i == m_judgestatusresult.BlackDeadStones[t]){
        			   return 0;
        		   }
        	   }
           }else if(color == 1){
        	   for(int t = 0;t < m_judgestatusresult.WhiteDeadStones.length ;t++ ){
        		   if(i == m_judgestatusresult.WhiteDeadStones[t]){
        			   return 0;
        		   }
        	   }
           }
		}
		return 100;
	}

	public void toBuyVIP(){
		MobclickAgent.onEvent(activity, "LifeToBuyVIP");
		Intent  intent = new Intent(activity,ProductListActivity.class);
		activity.startActivity(intent);
	}
	public void showNeedToBuyVIP(int type){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		if(type ==0){
			builder.setMessage(activity.getString(R.string.judge_status_show_lock_info));
		}else if(type == 1){
			builder.setMessage(activity.getString(R.string.aiview_show_lock_info));
		}else if(type == 2){
			builder.setMessage(activity.getString(R.string.aimove_show_lock_info));
		}else if(type == 3){
			builder.setMessage(activity.getString(R.string.aifupan_show_lock_info));
		}else if(type == 4){
			builder.setMessage(activity.getString(R.string.aigomap_show_lock_info));
		}else if(type ==5){
			builder.setMessage(activity.getString(R.string.kata_super_ai_limit_text));
		}
		else if(type ==6){
			builder.setMessage(activity.getString(R.string.kata_normal_ai_limit_text));
		}else{
			builder.setMessage(activity.getString(R.string.will_be_vip_text));
		}
		builder.setPositiveButton(activity.getString(R.string.life_to_buy_vip),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						toBuyVIP();
                    }
                });
		builder.setNegativeButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		
		builder.show();
	}
	
	/**
	 * In modes 2 and 3, running out of remaining judge uses returns before the state changes or
	 * any analytics event is sent.
	 */
	public void judgestatus(ShuZiSetHealth shuzi) {
		
			if(mode == 2 && MainHelper.nojudgestatusover3d()){
				return ;
			}
			if(mode == 2 || mode == 3){
				if(judgestatusbtn != null && NetworkEngine.instance().getCurGameInfo() != null ){
		        	int count = MainHelper.getRemainJudgeStatusTimesInNetGame(activity, NetworkEngine
							.instance().getCurGameInfo().nGameID);
		    		if(count <= 0){
		    			showAlert(activity.getString(R.string.judge_status_times_usedup_title));
		    			return;
		    		}
				}
			}
		MobclickAgent.onEvent(activity, "ClickJudgeStatus");

		// Repeated multi-select count calls keep the state saved on the first entry, so the game
		// can later return to the state it was in before judging began.
		if (shuzi == null)//如果本次不是多选数子进来的，则记录旧状态。
			old_state = state;

		updateState(10);
		
		// A selection is stored only once shuziTimes has been counted up. At 0 the shuzi argument
		// is dropped.
		if (shuzi != null && shuziTimes > 0)
			pShuZiSetHealth[(shuziTimes - 1) % 16] = shuzi;


		showCalcProgressDialog();

		MobclickAgent.onEvent(activity, "calljudgestatus");
		// The whole 16-slot array is passed to the task, including empty slots.
		if (MainHelper.judgestatususenetwork(activity)) {
			new JudgeStatusTaskNetWork().execute(pShuZiSetHealth);
		} else {
			new JudgeStatusTask().execute(pShuZiSetHealth);
		}
	}
	
	public String composeCountResultMessage(int nBlackKilledStoneCount,int nWhiteKilledStoneCount,int nUnused,int nGameResult ){
		float fgameResult=0;
		String ret="";
		// Scores are in hundredths of a stone, so komi is scaled by 100 before adding. For
		// example, nGameResult 50 with komi 3.75 gives 425, which shows as black winning by 4.25.
		fgameResult=nGameResult+getKomiVal_Stone()*100;
		// Both counts are also in hundredths, so 750 is shown as 7.5.
		ret+=activity.getApplicationContext().getString(R.string.black)+":"+(nBlackKilledStoneCount/100.0F);ret=ret+activity.getApplicationContext().getString(R.string.white)+":"+(nWhiteKilledStoneCount/100.0F);
		if(fgameResult>0){ret=ret+" "+activity.getApplicationContext().getString(R.string.black);}else{ret=ret+" "+activity.getApplicationContext().getString(R.string.white);}
		ret=ret+activity.getApplicationContext().getString(R.string.activity_020)+Math.abs(fgameResult/100);
		return ret;
	}
	
	public void count(ShuZiSetHealth shuziie){
		updateState(5);
		if(shuziie!=null&&shuziTimes>0){
			// Keeps the last 16 entries as a ring. shuziTimes 17 writes slot 0 again. A null
			// argument or shuziTimes of 0 leaves the array unchanged.
			pShuZiSetHealth[(shuziTimes-1)%16]=shuziie;
		}
		this.showCalcProgressDialog();
		
	if(MainHelper.countusenetwork())
		{
			CountTaskNetwork ct = new CountTaskNetwork();
			ct.execute(pShuZiSetHealth);
		}else{
			CountTask ct = new CountTask();
			ct.execute(pShuZiSetHealth);
		}
		
	}
	
	public void handleCountResultFromNetworkPartner(CountResult result){
		setLocalCountResult(result);
		updateCountResultToChessBoard(result);
		updateState(6);
	}
	
	public void updateCountResultToChessBoard(CountResult result){
		calculateCountResult(result);
		chessBoard.showCountResult(result.getArAllCoordStatus());
	}
	
	private void calculateCountResult(CountResult result){
		short[] arAllCoordStatus = result.getArAllCoordStatus();
		float fGameResult = result.getnGameResult()+getKomiVal_Stone()*100;
		int nG,nH;
		String sTitle;
		//重算总目
		float blackGoodCount=0,whiteGoodCount=0;
		// Skips the outer row and column on each side, so only points 1 to COORDDIVISOR-2 are
		// counted. Status 2 counts for black and 1 for white. Any other status adds 0.5 to each
		// side.
		for (nG=1;nG<MainHelper.COORDDIVISOR-1;nG++)
		{
			for (nH=1;nH<MainHelper.COORDDIVISOR-1;nH++)
			{
				short ss = arAllCoordStatus[Coord.parseWCoord(nG, nH)];
				if (ss == 2)
					blackGoodCount += 1;									///黑方目数
				else if (ss == 1)
					whiteGoodCount += 1;									///白方目数
				else										///争地,平分
				{
					blackGoodCount =(float)(blackGoodCount+0.5);
					whiteGoodCount =(float)(whiteGoodCount+0.5);
				}
			
			}
		}
		
		
		// A positive result after komi means black wins, a negative one means white wins, and zero
		// is a draw.
		if(fGameResult > 0)		///黑胜
			sTitle = activity.getString(R.string.black_area_text)+":"+blackGoodCount+ " "+activity.getString(R.string.white_area_text)+":"+whiteGoodCount+ " "+activity.getString(R.string.black)+activity.getString(R.string.activity_020) + ":" + Math.abs(fGameResult/100) +activity.getString(R.string.stone_name_text);
		else if(fGameResult < 0)
			sTitle = activity.getString(R.string.black_area_text)+":"+blackGoodCount+ " "+activity.getString(R.string.white_area_text)+":"+whiteGoodCount+ " "+activity.getString(R.string.white)+activity.getString(R.string.activity_020) + ":" + Math.abs(fGameResult/100) +activity.getString(R.string.stone_name_text);
		else
			sTitle = activity.getString(R.string.black_area_text)+":"+blackGoodCount+ " "+activity.getString(R.string.white_area_text)+":"+whiteGoodCount+ " " + activity.getString(R.string.activity_074);
		
		updateTitleText(sTitle);
	}
	
	
	
	
	public void resgin(){
		// Records the machine's colour as the winner.
		endMMGame(machineChessColor,-99999999);/*人机入库*/

		updateStatusText(activity.getString(R.string.activity_075));
	}

	public void startNetworkGame(GameInfo gameInfo){
		NetworkEngine.instance().setLocalFireGameInfo(gameInfo);
		

		setInForceCountState(gameInfo.isbInForceCountProcess());
		int nMyID = NetworkEngine.instance().getMyUserId();
        int nMyCostTime,nRivalCostTime;
        // Either of the two black user IDs makes this client black (2). Any other ID plays white
        // (1).
        if(nMyID==gameInfo.getnBlackUserID()||nMyID==gameInfo.nBlackUserID2){
        	myChessColor=2;
        	nMyCostTime=gameInfo.getnBlackCostTime();
        	
        	nRivalCostTime=gameInfo.getnWhiteCostTime();
        }else{
        	myChessColor=1;
        	nMyCostTime=gameInfo.getnWhiteCostTime();
        	
        	nRivalCostTime=gameInfo.getnBlackCostTime();
        }
		
		StepInfo[] arAllStepInfo=getAllStepFromGameInfo(gameInfo);
			resume(2, gameInfo.getnRangZiNumber(), 1,myChessColor,1,null,arAllStepInfo,nMyCostTime,nRivalCostTime, 19, fsettedkomi);
		
	}
	
	public void startWatchNetworkGame(GameInfo watchGameInfo){
		NetworkEngine.instance().setLocalWatchGameInfo(watchGameInfo);
        
        int nMyCostTime,nRivalCostTime;
        // A watcher always sees the game from black's side.
        myChessColor=2;
    	nMyCostTime=watchGameInfo.getnBlackCostTime();
    	nRivalCostTime=watchGameInfo.getnWhiteCostTime();
		
		StepInfo[] arAllStepInfo=getAllStepFromGameInfo(watchGameInfo);
		stepListOfWatchedNetGame=new ArrayList<StepInfo>();
		for(StepInfo stepInfo:arAllStepInfo){
			stepListOfWatchedNetGame.add(stepInfo);
		}
		// The cursor starts past the last watched step, so the next buttons are disabled below.
		curStepOfWatchedNetGame=stepListOfWatchedNetGame.size();
		
		stepListOfResearchPlay=new ArrayList<StepInfo>();
		curStepOfResearchPlay=0;
		setWatchMode(0);
		setImageButtonEnabled(this.moveNextbtn, false);
		setImageButtonEnabled(this.fastMoveNextbtn, false);

		
			resume(3,watchGameInfo.getnRangZiNumber(),1, myChessColor, 1, null, arAllStepInfo, nMyCostTime,nRivalCostTime, 19,fsettedkomi);
			initWatchingHearteatTimer(watchGameInfo.getnGameRoomID(), watchGameInfo.getnGameDeskID());
		setInWatching(true);
	}
	
	public void refreshWatchedNetworkGame(GameInfo watchGameInfo){
		this.destory();
		startWatchNetworkGame(watchGameInfo);
	}

	public void endWatchNetworkGame(){
		setInWatching(false);
		setWatchMode(0);
		complete();
		NetworkEngine.instance().setLocalWatchGameInfo(null);
	}
	
	
	private void initWatchingHearteatTimer(int roomId, int deskId){
		WatchingHearteatTimer watchingHearteatTimer=new WatchingHearteatTimer();
		watchingHearteatTimer.executeOnExecutor(LIMITED_TASK_EXECUTOR,roomId,deskId);
	}
	
	private StepInfo[] getAllStepFromGameInfo(GameInfo gameInfo){
		short[] arAllStep = gameInfo.getArAllStepInfo();
		StepInfo[] arAllStepInfo=new StepInfo[arAllStep.length];
		for(int i=0;i<arAllStep.length;i++){
			// even steps are black (2), odd steps white (1); coordinate 0 is a pass
			int nColor=(i%2==0)?2:1;
			// Coordinate 0 is stored as move type 9 (pass). Every other coordinate is type 1.
			int nType=(arAllStep[i]==0)?9:1;
			
			StepInfo stepInfo=new StepInfo();
			stepInfo.setM_wCoord(arAllStep[i]);
			stepInfo.setM_nColor(nColor);
			stepInfo.setM_nStep(i);
			stepInfo.setM_nType(nType);
			arAllStepInfo[i]=stepInfo;
		}
		return arAllStepInfo;
	}

	public void refreshNetworkGame(GameInfo gameInfo){
		this.destory();
		startNetworkGame(gameInfo);
	}
	
	public void endNetworkGame(boolean bIsValid){

		if(NetworkEngine.instance()==null){
			return ;
		}

		if(NetworkEngine.instance().getLocalFireGameInfo()==null){
			return ;
		}

		if(bIsValid&&cwygo!=null){
			// Only games of at least 20 real steps are saved and get a result sound. State 7 is
			// set either way.
			if(cwygo.GetRealStepCount()>=20){

				MobclickAgent.onEvent(activity, "NetGameEndValid");

				saveNetGameHistoryRecord();

				// A positive result with the machine on white, or a negative one with it on black,
				// plays the win sound.
				if(m_nTheSaveGameEndResult==0)
					GameEngineHelper.playDrawGame();
				else if((m_nTheSaveGameEndResult>0&&machineChessColor==1)||(m_nTheSaveGameEndResult<0&&machineChessColor==2))
					GameEngineHelper.playWinGame();
				else
					GameEngineHelper.playLoseGame();

			}
		}
		updateState(7);
	
	}
	
	public void startFuPan(){
		infupanstatus=true;
		updateState(7);
	}
	
	public  void  endFuPan(){
		infupanstatus=false;
		realEndNetworkGame();
	}
	
	
	
	public void realEndNetworkGame(){
		setInForceCountState(false);
		setLastStepIsPass(false);
		complete();
		NetworkEngine.instance().setLocalFireGameInfo(null);

	}
	
	

	public void saveGameHistoryRecordNew(GameHistory gameHistory) {
		GameHistoryDAO gameHistoryDAO = new GameHistoryDAO(activity);
		gameHistoryDAO.insert(gameHistory);
	}

	public void endMMGame(int winColor, int nisinverse){ /*人机对弈结束，入库*/
		
		if(cwygo==null){
			return ;
		}
		updateState(7);
	
		// Shorter games are not saved, and the last local game is kept in that case.
		if(cwygo.GetRealStepCount()>=30 )
		{
			saveMMGameHistoryRecord(winColor, nisinverse); 
			deleteLastLocalGame();
		}
		complete();
	}
	

	/**
	 * Returns the number of the latest move played at a coordinate. It returns 0 if the coordinate
	 * was never played, if the number would be negative, or if there is no engine.
	 */
	public int GetCoordStep(short nWcooord)
	{
		int k = 0;
		int nTemp =0;
		int nStep = 0 ;
		if(cwygo!=null){
			nStep = cwygo.GetCurrentStep();
			
			nTemp = nStep - cwygo.GetRealStepCount();
			StepInfo [] pStepInfo = cwygo.GetAllStepInfo();
			// Searching backwards makes the most recent move at a reused point win.
			for ( k = pStepInfo.length-1; k >= 0; k-- )
			{
				if ( pStepInfo[k].getM_wCoord() == nWcooord )
				{
					break;
				}
			}
			
			if (k == -1)
			{
				return 0;
			}
			
			k = pStepInfo[k].getM_nStep();
			// Shifts by the gap between current and real step counts and makes the result 1-based.
			// For example, current 50 and real 48 give an offset of 2, so stored step 10 becomes
			// 9.
			k = k - nTemp+1;
			if (k < 0)
			{
				return 0;
			}
		}
		
		
		return k;
	}
	
	protected void updateLocalGameToSvr(int winColor, int nisinverse,GameHistory gameHistory2save){
		new UpdateLocalGameToSvrTask(gameHistory2save).execute(winColor,nisinverse);
	}


	protected void saveMMGameHistoryRecord(int winColor, int nisinverse){

		String myName = activity.getString(R.string.me);
		String rivalName = activity.getString(R.string.machine);
		if(myChessColor==1){
			myName = activity.getString(R.string.machine);
			rivalName = activity.getString(R.string.me);
		}
		
		CountResult countResult = getLocalCountResult();
		// The count after komi, as the count dialog shows it; without a count, 99999999 for a black
		// win and -99999999 for a white one.
		int nGameResult= countResult!=null?countResult.getnGameResult()+Math.round(getKomiVal_Stone()*100):(winColor==2?99999999:-99999999);
		
		String gameDate=DateUtil.getCurSysTime();		
				
		String gameFileName=FileHelper.generateGameFileName(activity.getBaseContext(), "sgf");
		cwygo.Save(gameFileName);

		updateLocalGameToSvr(winColor, nisinverse,new GameHistory(gameDate, myName, rivalName, nGameResult, gameFileName, "", mode, myChessColor,requestLevel,rangziNum,rule));
	
		try {
			// Blocks the calling thread for 200 ms. An interrupt is swallowed.
			Thread.sleep(200);
		} catch (Exception e) {
		}
		
		if(nGameResult==0)
			GameEngineHelper.playDrawGame();
		else if((nGameResult>0&&machineChessColor==1)||(nGameResult<0&&machineChessColor==2))
			GameEngineHelper.playWinGame();
		else 
			GameEngineHelper.playLoseGame();

		
	}
	
	public void complete() {
		updateState(7);
		this.destory();
	}
	
	/**
	 * Shutting the executor down stops its running tasks before the native engine is freed. cwygo
	 * is nulled so later calls return early.
	 */
	private void destory(){
		if(LIMITED_TASK_EXECUTOR!=null){
			LIMITED_TASK_EXECUTOR.shutdownNow();
		}
		asyncTaskList.clear();
		if(cwygo!=null){
			cwygo.destory(cwygo.getId());
			cwygo = null;
		}
		chessBoard.clear();
	}
	
	public void reopen(boolean isAnimation){
		// There is nothing to take back when no engine exists or no move has been made.
		if(this.cwygo==null||cwygo.GetCurrentStep()==0){
			return ;
		}
		int nMyStatus=state;
		switch(mode)
		{
		case 1:
			ReopenTask reopenTask=new ReopenTask();
			reopenTask.executeOnExecutor(LIMITED_TASK_EXECUTOR,new Integer[]{nMyStatus});
			break;
		// Takes back one move, then a second if needed, so the position always ends on this side's
		// turn.
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			cwygo.RependMove();
			updateChessBoard(isAnimation);
			if(cwygo.GetNextMoveColor()!=myChessColor){
				cwygo.RependMove();
				updateChessBoard(isAnimation);
			}
			
			updateState(2);
			break;
		// Network undo removes both sides' last moves.
		case 2:
			cwygo.RependMove();
			updateChessBoard(isAnimation);
			cwygo.RependMove();
			updateChessBoard(isAnimation);
			if(nMyStatus==2){
				askMeToMove();
			}else{
				askPartnerToMove();
			}
			break;
		default:
			cwygo.RependMove();
			updateChessBoard(isAnimation);
			if(nMyStatus==2){
				askPartnerToMove();
			}else{
				askMeToMove();
			}
		}
	}
	
	public void showMoveNo(){
		chessBoard.showStepMarks();
	}
	
	public void closeShowMoveNo() {
		chessBoard.clearStepMarks();
	}

	public void pass(int nColor,boolean bPlaySound) {
		if(cwygo == null) return;
		if(cwygo.GetNextMoveColor()!= nColor){
			return ;
		}
		if(bPlaySound)GameEngineHelper.playPassSoundEffect(nColor);
		updateRemaingTime();
		int nMoveType = 9;
		// In mode 1, a machine pass is type 10 and every other pass is type 9.
		if(mode==1&&nColor==machineChessColor){ 
			nMoveType = 10;
		}
		// Sent before the local Move, so the server receives the step number from before the pass.
		if(mode==2&&state==2&&NetworkEngine.instance()!=null){
			NetworkEngine.instance().move(0, cwygo.GetNextMoveColor(),cwygo.GetCurrentStep());
			my_network_move_submit_time=TelnozoUtil.GetTimeNow();
		}		
		cwygo.Move((short)0, nMoveType);

		chessBoard.addPassView(activity, cwygo.GetCurrentMoveColor());
		
		
		
		updateStepCount();
		// In force-count state, two passes in a row start the count, but only on the black
		// player's client. Otherwise the pass is remembered for the next check.
		if(mode==2&&this.isInForceCountState()&&isLastStepIsPass()&&myChessColor==2)
		{
			count(null);
		}else{
			if(mode==2&&this.isInForceCountState()){
				setLastStepIsPass(true);
			}
			nextStep();
		}
		
	}

	private void nextStep(){
		// With no engine, control falls to the local player.
		if(cwygo==null||cwygo.GetNextMoveColor()==myChessColor){
			askMeToMove();
		}else if(!bShowingVary){
			askPartnerToMove();
		}
	}
	
	public void singlePass(int nColor){
		int nMoveType = nColor==machineChessColor?10:9;
		cwygo.Move((short)0, nMoveType);
	}
	
	public void move(int x,int y) {
		move(Coord.parseWCoord(x, y),true);
	}

	public void singleMove(short wcoord) {
		if(cwygo==null){
			return ;
		}
		// Legality is checked only for the local colour. Other moves go straight to Move, and a -1
		// result leaves the board untouched.
		if(cwygo.GetNextMoveColor()==myChessColor&&!cwygo.CanMove(wcoord,cwygo.GetNextMoveColor())){
			updateStatusText(activity.getString(R.string.activity_078));
			return;
		}

		
		if(cwygo.Move(wcoord, 1)!=-1){
			updateChessBoard(true);
		}
	}
	
	public void moveFromLocalChessBoard(short wcoord,boolean bPlaySound){
		clearAIHelperFlags();	
		if(mode==2&&!NetworkEngine.instance().isConnected()){
			showAlert(activity.getString(R.string.network_failed_connot_move_text));
			return;
		}

		// Non-star users cannot move past step 20 in mode 10 or step 40 in mode 9.
		if(mode==10&&!TelnozoUtil.userIsStar(activity)){
			if(cwygo!=null&&cwygo.GetCurrentStep()>20){
				showNeedToBuyVIP(5);
				return ;
			}
		}
		if(mode==9&&!TelnozoUtil.userIsStar(activity)){
			if(cwygo!=null&&cwygo.GetCurrentStep()>40){
				showNeedToBuyVIP(6);
				return ;
			}
		}
		

		// watch mode 2: research moves are played on top of the watched game
		if(mode==3
		||mode==4
		||(mode==0&&getWatchMode()==2)
		||mode==12)
		{
			int type = wcoord==0?9:1;
			
			if(cwygo==null){
				return ;
			}
			
			StepInfo stepInfo=new StepInfo();
			stepInfo.setM_wCoord(wcoord);
			stepInfo.setM_nColor(cwygo.GetNextMoveColor());
			stepInfo.setM_nStep(stepCount+1);
			stepInfo.setM_nType(type);
			
			// The first research move switches to watch mode 2. It records the watched step where
			// the branch begins.
			if(getWatchMode()!=2){
				
				if(sharevarifybutton!=null&&(mode==3||mode==5)){
				sharevarifybutton.setVisibility(View.VISIBLE);
				}
				setWatchMode(2);
				playResearchStartPos=curStepOfWatchedNetGame;
			}

			if(stepListOfResearchPlay!=null){
				stepListOfResearchPlay.add(stepInfo);
				curStepOfResearchPlay++;
			}
			
			if(mode==4){
				setAutoShowOn(false);
			}
		}
		else if(mode==5)
		{
			
			setAutoShowOn(false);
			
			
			if(liveGameResearchCoordList!=null){
				// Inserts at the cursor, shifting any later entries right.
				liveGameResearchCoordList.add(liveGameResearchIndex,wcoord);
				liveGameResearchIndex++;

			}
			isLiveGameInResearch=true;
			
			if(sharevarifybutton!=null&&(mode==3||mode==5))
			{	
				sharevarifybutton.setVisibility(View.VISIBLE);
			}
			
		}

		move(wcoord,bPlaySound);
		// These modes autosave once the game passes step 10.
		if(mode==1||(mode==0&&getWatchMode()!=2)||mode==6
				||mode==9||mode==10||mode==11||mode==7||mode==8){
					if(cwygo!=null&&cwygo.GetCurrentStep()>10){
						saveGameData(mode);
					}
		}
	
	}
	
	public void move(short wcoord,boolean bPlaySound) {
		
		if(cwygo==null||!cwygo.CanMove(wcoord, cwygo.GetNextMoveColor())){
			return ;
		}
		int nMyStatus=state;
		int moveType=1;
		
		if(mode==2){
			if(isInForceCountState()){
				setLastStepIsPass(false);
			}
			// The move is sent before it is applied locally, and only on this client's turn (state
			// 2). That way the server receives the step number from before the move.
			if(nMyStatus==2){
				NetworkEngine.instance().move(wcoord, cwygo.GetNextMoveColor(),cwygo.GetCurrentStep());
				my_network_move_submit_time=TelnozoUtil.GetTimeNow();
			}
		}
		cwygo.Move(wcoord, moveType);
		chessBoard.deleteDuMiaoMark();
		updateChessBoard(bPlaySound);
		if(bPlaySound)GameEngineHelper.playMoveSoundEffect();
		updateRemaingTime();
		
		nextStep();
	}
	
	public boolean canMove(short wcoord) {
		if(cwygo!=null){
			return cwygo.CanMove(wcoord,cwygo.GetNextMoveColor());

		}
		return false;
	}
	
	protected void updateRemaingTime(){
		// Network modes take both clocks from the server totals. Other modes add the time since
		// the last move to the side whose turn it was: state 2 is the player, and states 3 and 8
		// are the machine.
		if(mode==2||mode==3){
			if(NetworkEngine.instance()!=null){
				if(myChessColor==2){
					m_myKilledCostTime=NetworkEngine.instance().getM_nBlackCostTime();
					m_machineKilledcostTime=NetworkEngine.instance().getM_nWhiteCostTime();
				}else{
					m_machineKilledcostTime=NetworkEngine.instance().getM_nBlackCostTime();
					m_myKilledCostTime=NetworkEngine.instance().getM_nWhiteCostTime();
				}
				m_lastStepMoveTime= TelnozoUtil.GetTimeNow();
			}
		}else{
			int  diff=TelnozoUtil.GetTimeNow()-m_lastStepMoveTime;
			if(state==2){
				m_myKilledCostTime=m_myKilledCostTime+diff;
				
			}else if(state==3){
				m_machineKilledcostTime=m_machineKilledcostTime+diff;
				
			}else if(state==8){
				m_machineKilledcostTime=m_machineKilledcostTime+diff;
			}
			m_lastStepMoveTime= TelnozoUtil.GetTimeNow();
		}
	}
	
	public void updateChessBoard(boolean isAnimatin){
		// cwygo must be non-null here.
		updateChessBoard(cwygo.GetCurStepAddStones(),cwygo.GetCurStepDeleteStones(),isAnimatin);
		if(mode==4||mode==5){
			updateKillStoneCountViews();
		}
	}
    
    private void updateChessBoard(ChangedStone[] addedCells, ChangedStone[] deletedCells, boolean playSound) {
        if (addedCells != null && addedCells.length > 0) {
            chessBoard.addChess(addedCells);
        }

        if (deletedCells != null && deletedCells.length > 0) {
            chessBoard.deleteChess(deletedCells);
            // The kill sound plays only when stones were actually removed.
            if (playSound) {
                GameEngineHelper.playKillSoundEffect();
            }
        }

        // Modes 4 and 5 mark step numbers on the last stone, other modes mark a cross
        if (mode != 4 && mode != 5) {
            if (getWatchMode() == 2) {
                markStepOnLastResearchPlayedChesses();
            } else {
                markCrossOnLastChess();
            }
        } else if (mode == 5) {
            if (isLiveGameInResearch) {
                markStepOnLastResearchPlayedChesses();
            } else {
                markStepOnLastChess();
            }
        } else {
            if (getWatchMode() == 2) {
                markStepOnLastResearchPlayedChesses();
            } else {
                markStepOnLastChess();
            }
        }

       
        // This runs after the marks are placed and before the redraw, so one invalidate shows
        // every change.
        recoverChessBoard();

        chessBoard.invalidate();
        
        updateStepCount();
    }

    private void updateChessBoard(ChangedStone[] addedCells, StepInfo stepInfo) {
        if (addedCells != null && addedCells.length > 0) {
            chessBoard.addChess(addedCells);

            if (mode != 4 && mode != 5) {
                markCrossOnLastChess(stepInfo.getM_wCoord(), stepInfo.getM_nColor());
            } else {
                // The number comes from the engine's current step. The StepInfo[] overload uses
                // the step stored in the StepInfo instead.
                markStepOnLastChess(stepInfo.getM_wCoord(), stepInfo.getM_nColor(), cwygo.GetCurrentStep());
            }           
        }
        updateStepCount();
    }

    private void updateChessBoard(StepInfo[] stepInfos, StepInfo stepInfo) {
        // With null stepInfos nothing is drawn and stepCount is not refreshed.
        if (stepInfos != null) {
            chessBoard.addChess(stepInfos);

            if (stepInfo != null) {
                if (mode != 4 && mode != 5) {
                    markCrossOnLastChess(stepInfo.getM_wCoord(), stepInfo.getM_nColor());
                } else {
                    markStepOnLastChess(stepInfo.getM_wCoord(), stepInfo.getM_nColor(), stepInfo.getM_nStep());
                }
            }
            updateStepCount();
        }
    }
    
    private void updateStepCount() {
        stepCount = cwygo.GetRealStepCount();
       
    }

    public void markStepOnLastChess() {
        markStepOnLastChess(cwygo.GetCurMoveCoord(), cwygo.GetCurrentMoveColor(), cwygo.GetCurrentStep());
    }
    
    public void markStepOnLastResearchPlayedChesses(){
        short lastMoveCoord = cwygo.GetCurMoveCoord();
        int lastMoveColor = cwygo.GetCurrentMoveColor();

        // In state 4 the research numbers are cleared instead of drawn.
        if (state == 4) {
            chessBoard.unmarkStepOnLastResearchPlayedChesses();
        } else {
            // Mode 5 numbers from liveGameResearchIndex, and the other modes from
            // curStepOfResearchPlay.
            if (mode == 5) {
                chessBoard.markStepOnLastResearchPlayedChesses(lastMoveCoord, lastMoveColor, liveGameResearchIndex);
            } else {
                chessBoard.markStepOnLastResearchPlayedChesses(lastMoveCoord, lastMoveColor, curStepOfResearchPlay);
            }
        }
    }
    private void markStepOnLastChess(short lastMoveCoord, int lastMoveColor, int curStep) {
        chessBoard.markStepOnLastChess(lastMoveCoord, lastMoveColor, curStep);
    }
    
    public void markCrossOnLastChess(){
        short lastMoveCoord = cwygo.GetCurMoveCoord();
        int lastMoveColor = cwygo.GetCurrentMoveColor();

        // No cross is drawn when the engine's current move coordinate is not a valid board point.
        if (Coord.IsValidCoord(lastMoveCoord)) {
            markCrossOnLastChess(lastMoveCoord, lastMoveColor);
        }    
       
    }

    private void markCrossOnLastChess(short lastMoveCoord, int lastMoveColor) {
        chessBoard.markCrossOnLastChess(lastMoveCoord, lastMoveColor);
    }

    /**
     * 对换颜色
     */
    public void switchColor() {
        // Swapping is allowed only while it is this side's turn. Otherwise the user gets an alert
        // and nothing changes.
        if (cwygo == null || cwygo.GetNextMoveColor() != myChessColor) {
            showAlert(activity.getString(R.string.switch_color_err_msg));
            return;
        }
        myChessColor = ChessColor.GetRivalColor(myChessColor);
        machineChessColor = ChessColor.GetRivalColor(machineChessColor);

        // The two names are swapped so the labels follow the swapped colours.
        String tmp = strBlackPlayer;
        strBlackPlayer = strWhitePlayer;
        strWhitePlayer = tmp;

        textview_blackname.setText(strBlackPlayer);
        textview_whitename.setText(strWhitePlayer);

        nextStep();
    }
    
    /**
     * Kata自战
     * @param weaker
     */
    public void startPlayWithKata(boolean weaker){       
        // The save slot (10 or 9) and the type passed to the new activity (106 or 104) are chosen
        // together from the same flag.
        int mytype =  weaker ? 10 : 9;
        int type =  weaker ? 106 : 104;
        saveGameData(mytype);
        Intent intent = new Intent(activity, ManMachineFireActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);   
    }
   
    /**
     * 保存当前battle信息到文件里，下回开局时恢复
     * @param mode1
     */    
    public void saveGameData(int mode1){
        if (cwygo != null) {
            StepInfo[] allStepInfo = cwygo.GetAllStepInfo();
            // Nothing is written when the engine holds no steps, so an earlier save for this mode
            // stays in place.
            if( allStepInfo != null && allStepInfo.length > 0 ){
	            JSONObject jsonObj = new JSONObject();

                if( m_myKilledCostTime < 0) 
                {
                    m_myKilledCostTime = 0;
                }
                if( m_machineKilledcostTime < 0)
                {
                    m_machineKilledcostTime = 0;
                }
                try {
                    jsonObj.put("mode", mode1);
                    jsonObj.put("myChessColor", myChessColor);// 自己颜色
                    jsonObj.put("requestLevel", requestLevel);// 机器水平
                    jsonObj.put("rangziNum", rangziNum);// 让子数
                    jsonObj.put("rule", rule);// 规则
                    jsonObj.put("komi", fsettedkomi);// 贴目
                    jsonObj.put("boardsize",MainHelper.WYLINES); //棋盘大小
                    // Both times are stored as 0, whatever the fields hold.
                    jsonObj.put("myKilledTime",0);
                    jsonObj.put("machineKilledTime",0);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < allStepInfo.length; i++) {
                    JSONObject jsonStep = new JSONObject();
                    try {
                        jsonStep.put("coord", allStepInfo[i].getM_wCoord());
                        jsonStep.put("color", allStepInfo[i].getM_nColor());
                        jsonStep.put("type", allStepInfo[i].getM_nType());
                        jsonStep.put("kopos", allStepInfo[i].getM_wKoPos());
                        jsonStep.put("step", allStepInfo[i].getM_nStep());
                        jsonArray.put(i, jsonStep);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    jsonObj.put("allStepInfo", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
           	    
                // Each mode has its own save file.
                String fileName = getSaveFileName(mode1);
            	saveLocalGame(fileName , jsonObj);
            }
        }
   
    }
    
    /**
     * load本地存储的battle
     * @return
     */
    public JSONObject  loadGameData(){    	  
    	// This reads the file for the current mode field, while saveGameData writes the file named
    	// by its argument. The two agree only when they are given the same mode.
    	String fileName = getSaveFileName(mode);
    	return readLocalGame(fileName);
    }
    /**
     * 是否存在存储的信息
     * @param mode1
     * @return
     */
    public boolean isGameDataExist(int mode1){
        // This sets the mode field as a side effect, so a later loadGameData or resumeLastBattle
        // reads this mode's file.
        mode = mode1;
    	return loadGameData()!= null;    
    }
    
    public void resumeLastBattle() {
    	JSONObject jsonobj =  loadGameData();
    	if( jsonobj == null )
    		return;

        int mode1 = 0;
        int fmyChessColor = 0;// 自己颜色
        int frequestLevel = 0;// 机器水平
        int frangziNum = 0;// 让子数
        int frule = 0; // 规则
        int fmyKilledTime = 0; 
        int fmachineKilledTime = 0; 
        StepInfo[] fallStepsInfo = null;
        int  str_boardsize= 19 ; //棋盘大小
        float komi = 7.5f;
        try{
        	mode1 = jsonobj.getInt("mode");
        	fmyChessColor = jsonobj.getInt("myChessColor");// 自己颜色
        	frequestLevel = jsonobj.getInt("requestLevel");// 机器水平
        	frangziNum = jsonobj.getInt("rangziNum");// 让子数
        	frule = jsonobj.getInt("rule");
            // A save without "boardsize" or "komi" keeps 19 and 7.5.
            if(jsonobj.has("boardsize")){
        	   str_boardsize = jsonobj.getInt("boardsize"); //棋盘大小
               // The saved board size reaches the board only for mode 11. In the other modes it is
               // only passed on to resume.
               if( mode1 == 11){
                   MainHelper.ResetBoardsize(activity , str_boardsize);
                   chessBoard.initChessBoardParameters(MainHelper.scaleFactor);              
               }
            }
            if(jsonobj.has("komi")){
                komi = (float)jsonobj.getDouble("komi"); //贴目
            }              
            fmyKilledTime = (int)jsonobj.getLong("myKilledTime"); 
            fmachineKilledTime = (int)jsonobj.getLong("machineKilledTime");
            
            JSONArray array = jsonobj.getJSONArray("allStepInfo");
            fallStepsInfo = new StepInfo[array.length()];
            for (int i = 0; i < array.length(); i++) {
                fallStepsInfo[i] = new StepInfo();
                JSONObject jo = array.getJSONObject(i);
                fallStepsInfo[i].setM_wCoord((short) jo.getInt("coord"));
                fallStepsInfo[i].setM_nColor(jo.getInt("color"));
                fallStepsInfo[i].setM_nType(jo.getInt("type"));
                fallStepsInfo[i].setM_wKoPos((short) jo.getInt("kopos"));
                fallStepsInfo[i].setM_nStep(jo.getInt("step"));
            }
        	
        }catch (JSONException e1 ) {
        	e1.printStackTrace();   
        }   	
       	// The komi handed to resume is the current field value, not the saved one. The value read
       	// from the file is applied only afterwards by setKomi below.
       	resume(mode1, frangziNum, frule,fmyChessColor,frequestLevel,null,fallStepsInfo,
       			fmyKilledTime,fmachineKilledTime,str_boardsize,fsettedkomi); 

        // 恢复上次保存的贴目
        setKomi(komi);
    }
    
    /**
     * 取得下一步棋的颜色
     * @return
     */
    public int getNextStepColor(){
    	// Without an engine this falls back to 2, the same value as the default myChessColor.
    	if(cwygo!=null){
    		return  cwygo.GetNextMoveColor();
    	}else {
    		return 2;
    	}
    }
   
    /**
     * 将KataGoJNI返回的目数结果，在棋盘上标识出来
     * @param judgestatus
     */
    public void updateJudgeStatusResultToChessBoard(JudgeCurStatus judgestatus ){
    	chessBoard.showJudgeStatusResult(judgestatus);
    }
    
       
    /**
     * 重置判断死活状态
     */
    public void StopJudgeStatus(){
        // old_state is restored before play resumes, so continuePlayGame runs in the state from
        // before judging.
        updateState(old_state);
        // continue play game
        continuePlayGame();
        // stop show judge status result
        if(judgestatusresult_text != null)
            deleteJudgeStatusResult(judgestatusresult_text);
        // hide judge status notify
        hideTitleCommentView();
    }
   
    /**
     * on network battle room,show judgestatus result
     * @param judgestatus
     */
   
    public void showJudgeStatusReuslt_Network(JudgeCurStatus judgestatus){
       
        // In network modes 2 and 3 each judgement uses up one of the game's allowed judge-status
        // requests, so the badges are refreshed.
        if ( (mode == 2 || mode == 3) && NetworkEngine.instance().getCurGameInfo()!=null) {
            MainHelper.decreaseJudgeStatusTimesInNetGame(activity,NetworkEngine.instance().getCurGameInfo().nGameID);
            updateBtnBadges();
        }
        updateStatusText(activity.getString(R.string.judge_status_notify));     
            
        int blackarea_Normal = judgestatus.BlackMu.length;
        int blackarea_kill = judgestatus.nWhiteKilledStoneCount;
        int blackarea_dead = judgestatus.WhiteDeadStones.length;
        // A dead stone counts twice, as the point it stands on and as a prisoner. For example, 40
        // points, 3 kills and 2 dead White stones give 40 + 3 + 2*2 = 47.
        int blackarea_total = blackarea_Normal + blackarea_kill + blackarea_dead*2; // 死子2个目
       
        int whitearea_Normal =  judgestatus.WhiteMu.length;
        int whitearea_kill = judgestatus.nBlackKilledStoneCount;
        int whitearea_dead =judgestatus.BlackDeadStones.length;
        int whitearea_total = whitearea_Normal + whitearea_kill + whitearea_dead*2;// 死子2个目
       
        String szresult = new String(""); 
     
        // The (int) cast drops komi's fraction and the extra 1 makes up for it, so a komi of 7.5
        // takes 8 off Black. For example, areas of 185 and 176 give 185 - 176 - 7 - 1 = 1 in
        // Black's favour.
        int blackjustarea = blackarea_total - whitearea_total - (int)getKomi() - 1;
        int bjustarea = (judgestatus.nBlackTotalValue - judgestatus.nWhiteTotalValue)/100;
        int nextcolor2 = ChessColor.GetRivalColor(judgestatus.curmovecolor);
       
        if( MainHelper.language == 0 )
        {    
        	szresult += "黑方实地"+ blackarea_total+"目,白方实地"+ whitearea_total +"目,";
        	if( blackjustarea >= 0 )
        		szresult +="黑方实地优势 "+ blackjustarea +" 目,";
        	else
        		szresult +="白方实地领先 "+ -blackjustarea +" 目,";
        
        	// "But" is added when the area leader and the winrate disagree. This happens when the
        	// side to move has a winrate under 0.4 while ahead on area, or over 0.6 while behind.
        	if( blackjustarea > 0  && nextcolor2 ==  2 && judgestatus.curwinrate < 0.4  
        		||	blackjustarea > 0  && nextcolor2 ==  1 && judgestatus.curwinrate > 0.6
        		||	blackjustarea < 0  && nextcolor2 ==  1 && judgestatus.curwinrate < 0.4 
        		||	blackjustarea < 0  && nextcolor2 ==  2 && judgestatus.curwinrate > 0.6
        		)    		
        		szresult +="但是,";
        	
        	// The winrate belongs to the side to move. Where nextcolor2 == 2 it is labelled
        	// Black's, and otherwise White's.
        	if( nextcolor2 ==  2 ){       		
        		szresult += String.format("黑棋胜率 %.2f %%", judgestatus.curwinrate * 100.0);
        		
        		
        		// A positive curwhiteLead means White is ahead, so for Black it reads as behind.
        		if( judgestatus.curwhiteLead > 0 )        			
        			szresult += String.format(",综评黑方落后 %.2f 目",judgestatus.curwhiteLead);
        		else
        			szresult += String.format(",综评黑方领先 %.2f 目",-judgestatus.curwhiteLead);
        		
            
        		// The bands are >0.9, >0.8, >0.6, <0.1, <0.2 and <0.4. A winrate from 0.4 to 0.6
        		// inclusive counts as even.
        		if( judgestatus.curwinrate > 0.9 )
        		{
        			// Past move 80 the extreme bands say the game is nearly won rather than a
        			// clear lead.
        			if(cwygo!=null && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="黑棋胜势";
        			}
        			else
        			{// 前半场
        				szresult +="黑棋明显优势";
        			}
        		
        		}
        		else if( judgestatus.curwinrate > 0.8 )        		
        			szresult +="黑棋有较大优势";        			
        		else if( judgestatus.curwinrate > 0.6 )        		
        			szresult +="黑棋有优势";
        		
        		else if( judgestatus.curwinrate < 0.1 )
        		{
        			
        			if(cwygo!=null && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="白棋胜势";
        			}
        			else
        			{// 前半场
        				szresult +="白棋明显优势";
        			}
            }
        		else if( judgestatus.curwinrate < 0.2 )        		
        			szresult +="白棋有较大优势";        			
        		else if( judgestatus.curwinrate < 0.4 )        		
        			szresult +="白棋有优势";        		
        		else        		
        			szresult +="双方形势接近";
        	}
        	else
        	{//白走
        		szresult += String.format("白棋胜率 %.2f %%", judgestatus.curwinrate * 100.0);

        		
        		if( judgestatus.curwhiteLead > 0 )        			
        			szresult += String.format(",综评白方领先 %.2f 目",judgestatus.curwhiteLead);
        		else
        			szresult += String.format(",综评白方落后 %.2f 目",-judgestatus.curwhiteLead);
        		
            
        		if( judgestatus.curwinrate > 0.9 )
        		{
        			if(cwygo!=null && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="白棋胜势";
        			}
        			else
        			{// 前半场
        				szresult +="白棋明显优势";
        			}
        		
        		}
        		else if( judgestatus.curwinrate > 0.8 )        		
        			szresult +="白棋有较大优势";
        		else if( judgestatus.curwinrate > 0.6 )        		
        			szresult +="白棋有优势";        		
        		else if( judgestatus.curwinrate < 0.1 )
        		{
        			
        			if(cwygo!=null && cwygo!=null&& cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="黑棋胜势";
        			}
        			else
        			{// 前半场
        				szresult +="黑棋明显优势";
        			}
            	
            }
        		else if( judgestatus.curwinrate < 0.2 )        		
        			szresult +="黑棋有较大优势";
        		else if( judgestatus.curwinrate < 0.4 )        		
        			szresult +="黑棋有优势";        		
        		else        		
        			szresult +="双方形势接近";
        		
        	}
        	// At exactly move 80 the labels above use the early wording, but this hint is not
        	// added.
        	if(cwygo!=null &&  cwygo.GetCurrentStep() < 80 ) 
        		szresult += ",棋盘还大,还有机会";
        }
        else
        {// English
        	szresult += "Black Area having"+ blackarea_total+"Points,White Area having"+ whitearea_total +"Points,";
        	if( blackjustarea >= 0 )
        		szresult +="Black advantage"+ blackjustarea +" Points,";
        	else
        		szresult +="White advantage  "+ -blackjustarea +" Points,";
        
        	// This is the same disagreement test as the Chinese branch, and both must be changed
        	// together.
        	if( blackjustarea > 0  && nextcolor2 ==  2 && judgestatus.curwinrate < 0.4  
        		||	blackjustarea > 0  && nextcolor2 ==  1 && judgestatus.curwinrate > 0.6
        		||	blackjustarea < 0  && nextcolor2 ==  1 && judgestatus.curwinrate < 0.4 
        		||	blackjustarea < 0  && nextcolor2 ==  2 && judgestatus.curwinrate > 0.6
        		)    		
        		szresult +="However,";
        	
        	if( nextcolor2 ==  2 )
        	{        		
        		szresult += String.format("Black Winrate %.2f %%", judgestatus.curwinrate * 100.0);
            
        		if( judgestatus.curwinrate > 0.9 )
        		{
        			if(cwygo!=null  && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="Black close to win";
        			}
        			else
        			{// 前半场
        				szresult +="Black has huge advantage";
        			}
        		
        		}
        		else if( judgestatus.curwinrate > 0.8 )        		
        			szresult +="Black has much advantage";
        		else if( judgestatus.curwinrate > 0.6 )        		
        			szresult +="Black has advantage";
        		
        		else if( judgestatus.curwinrate < 0.1 )
        		{
        			
        			if(cwygo!=null && cwygo!=null && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="White close to win";
        			}
        			else
        			{// 前半场
        				szresult +="White has huge advantage";
        			}
            }
        		else if( judgestatus.curwinrate < 0.2 )        		
        			szresult +="White has much advantage";
        		else if( judgestatus.curwinrate < 0.4 )        		
        			szresult +="White has advantage";        		
        		else        		
        			szresult +="Both sides are same";
        	}
        	else
        	{//白走
        		szresult += String.format("White winrate %.2f %%", judgestatus.curwinrate * 100.0);
            
        		if( judgestatus.curwinrate > 0.9 )
        		{
        			if(cwygo!=null  && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="White close to win";
        			}
        			else
        			{// 前半场
        				szresult +="White has huge advantage";
        			}
        		
        		}
        		else if( judgestatus.curwinrate > 0.8 )        		
        			szresult +="White has much advantage";
        		else if( judgestatus.curwinrate > 0.6 )        		
        			szresult +="White has advantage";        		
        		else if( judgestatus.curwinrate < 0.1 )
        		{
        			
        			if(cwygo!=null && cwygo!=null && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="Black close to win";
        			}
        			else
        			{// 前半场
        				szresult +="Black has huge advantage";
        			}
            	
            }
        		else if( judgestatus.curwinrate < 0.2 )        		
        			szresult +="Black has much advantage";
        		else if( judgestatus.curwinrate < 0.4 )        		
        			szresult +="Black has advantage";        		
        		else        		
        			szresult +="Both sides are same";
        		
        	}
        	if(cwygo!=null &&  cwygo.GetCurrentStep() < 80 ) 
        		szresult += " ,game just beginning, both sides have chance";
        }
        updateTitleText(szresult);    
    }
	
	/**
	 * Builds the judge summary and shows it in the title. MainHelper.language == 0 selects the
	 * escaped-text version and any other value selects English; both branches must stay in step.
	 */
	public void showJudgeStatusReuslt(JudgeCurStatus jcs){
		updateStatusText(activity.getString(R.string.judge_status_notify));
		// Stones counted for Black are Black's area, plus White stones Black captured, plus White
		// dead stones counted twice. For example, 60 area, 3 captured and 2 dead give 60 + 3 + 4 =
		// 67.
		int nBlackCount = jcs.BlackMu.length 
				+ jcs.nWhiteKilledStoneCount
    				+ jcs.WhiteDeadStones.length*2;
		int nWhiteCount = jcs.WhiteMu.length
				+ jcs.nBlackKilledStoneCount
    				+ jcs.BlackDeadStones.length*2;
		String cResult = new String();
		// Komi is truncated before subtracting, then 1 more is taken off. With komi 7.5, 67 vs 50
		// gives 67 - 50 - 7 - 1 = 9. A result of exactly 0 takes the Black-ahead branch.
		int nCountResult = nBlackCount - nWhiteCount - (int) getKomi() - 1;
		// Integer division truncates toward zero, so differences of 250 and -250 give 2 and -2.
		// Any gap under 100 gives 0, which lands in the else branch on both sides.
		int nValueResult = (jcs.nBlackTotalValue - jcs.nWhiteTotalValue)/100;
		if(MainHelper.language == 0){
			cResult += "\u9ed1\u65b9\u5b9e\u5730" + nBlackCount + "\u76ee,\u767d\u65b9\u5b9e\u5730" + nWhiteCount + "\u76ee,";
	    	if(nCountResult >= 0){
	    		cResult += "\u9ed1\u65b9\u5b9e\u5730\u4f18\u52bf " + nCountResult + " \u76ee,";
	    		cResult += "\u9ed1\u65b9\u7efc\u8bc4" + jcs.nBlackTotalValue/100 
	    				+ "\u767d\u65b9\u7efc\u8bc4" + jcs.nWhiteTotalValue/100;
				if (nValueResult > 0) {
					cResult += ",\u9ed1\u65b9\u7efc\u8bc4\u4f18\u52bf " + nValueResult + "\u3002";
				} else {
					cResult += ",\u4f46\u662f,\u767d\u65b9\u7efc\u8bc4\u4f18\u52bf" + ( -nValueResult )+ "\u3002";
				}
	    	}else{
	    		cResult += "\u767d\u65b9\u5b9e\u5730\u9886\u5148 " + ( -nCountResult )+ " \u76ee,";
	    		cResult += "\u9ed1\u65b9\u7efc\u8bc4" + jcs.nBlackTotalValue/100 
	    				+ "\u767d\u65b9\u7efc\u8bc4" + jcs.nWhiteTotalValue/100;
				if (nValueResult < 0) {
					cResult += ",\u767d\u65b9\u65b9\u7efc\u8bc4\u4f18\u52bf " + ( -nValueResult)+ "\u3002";
				} else {
					cResult += ",\u4f46\u662f,\u9ed1\u65b9\u7efc\u8bc4\u4f18\u52bf" + nValueResult + "\u3002";
				}
	    	}
		}else{
			cResult += "Black points is " + nBlackCount + ", White points is " + nWhiteCount + ", ";
	    	if(nCountResult >= 0){
	    		cResult += "Black points more " + nCountResult + "than White";
	    		cResult += "Black total value " + jcs.nBlackTotalValue/100 
	    				+ "White total value " + jcs.nWhiteTotalValue/100;
				if (nValueResult > 0) {
					cResult += ", Black total value more than " + nValueResult + ".";
				} else {
					cResult += ", but, White total value more than " + ( -nValueResult )+ ".";
				}
	    	}else{
	    		cResult += "White points more " + ( -nCountResult )+ "than Black";
	    		cResult += "Black total value " + jcs.nBlackTotalValue/100 
	    				+ "White total value " + jcs.nWhiteTotalValue/100;
				if (nValueResult < 0) {
					cResult += ", White total value more than " + ( -nValueResult)+ "\u3002";
				} else {
					cResult += ", but, Black total value more than " + nValueResult + "\u3002";
				}
	    	}
		}
		updateTitleText(cResult);
	}
	
	/**
	 * The returned view is not attached to anything; the caller must add it. Tapping it ends
	 * judging.
	 */
	public View showJudgeStatusResult(String notify){
		TextView btnJudgeStop = new TextView(activity);
		btnJudgeStop.setBackgroundColor(Color.argb(255, 205, 152, 88));
		btnJudgeStop.setTextColor(Color.BLACK);
		btnJudgeStop.setTextSize(12);
		btnJudgeStop.setText(notify);
		btnJudgeStop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StopJudgeStatus();
			}
		});
		return btnJudgeStop;
	}
    
    /**
     * Builds a second engine by replaying the source's step list into a fresh CWyGo of the current
     * board size. An empty history passes a length of 0.
     */
    public static CWyGo CloneWyGo(CWyGo cwygo){
    	CWyGo cwygo2 = new CWyGo(MainHelper.WYLINES);    	
    	StepInfo [] si = cwygo.GetStepInfo();
    	cwygo2.Start(0, 2, 2, 0, si, si.length);
 	
    	return cwygo2;
    }
	
	public void start_purchase_aifunpan(){
		if(in_purchase_process) return;
		int funprice;
		// The value handed to ConsumeDiamondProcess depends only on whether the user is a star
		// user.
		if (TelnozoUtil.userIsStar(activity)) {
			funprice = 28;
		} else {
			funprice = 29;
		}
		if(funprice > 0){
			in_purchase_process = true;
			new ConsumeDiamondProcess().execute(funprice);
		}
	}
	
	/**
	 * Remaining free uses start the feature directly. Otherwise the no-notice preference decides
	 * between buying at once and showing the purchase dialog.
	 */
	public void click_aifunpan(){
		if(MainHelper.getFunctionRemainTimes(activity, "aiwinrateseries") > 0)
			start_ai_fupan();
		else{
			// Per-feature key. Once stored as true, later clicks skip the dialog and go straight
			// to purchase.
			String strNoNoticeKey = "aiwinrateseries" + "_no_notice";
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			boolean noNotice = sp.getBoolean(strNoNoticeKey, false);
			if(noNotice){
				start_purchase_aifunpan();
				return;
			}
			// Format arguments are the star price, the non-star price, then the price that applies
			// to this user.
			String cNotice = String.format(activity.getString(R.string.winrate_serise_purchase_info),
					MainHelper.getWinrateSeriesPrice(true),
					MainHelper.getWinrateSeriesPrice(false),
					(TelnozoUtil.userIsStar(activity)?
							MainHelper.getWinrateSeriesPrice(true) : 
								MainHelper.getWinrateSeriesPrice(false)));
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);	  
			View layout = activity.getLayoutInflater().inflate(R.layout.purchase_dialog, null);			
			builder.setView(layout);
			TextView title = (TextView)layout.findViewById(R.id.title);
			TextView message = (TextView)layout.findViewById(R.id.message);
			title.setText(activity.getString(R.string.consume_purchase_title));
			message.setText(cNotice);
			Button cancel = (Button)layout.findViewById(R.id.purchase_cancel);		
			Button btnbuyvip = (Button)layout.findViewById(R.id.purchase_buy_vip);		
			Button btnviewprice = (Button)layout.findViewById(R.id.purchase_view_price);		
			Button nonotice = (Button)layout.findViewById(R.id.purchase_view_no_notice);		
			Button continuebtn = (Button)layout.findViewById(R.id.purchase_continue);		
			final AlertDialog dialog = builder.create();
			// Listeners are attached after show(); they are set on the inflated views themselves,
			// so taps still reach them.
			dialog.show();
			if(!TelnozoUtil.userIsStar(activity))
				builder.setNegativeButton(activity.getString(R.string.life_to_buy_vip), 
						new android.content.DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {									
								toBuyVIP();							
							}
				});
			else
				btnbuyvip.setVisibility(layout.GONE);
			cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}				
			});
			btnbuyvip.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					toBuyVIP();
					dialog.dismiss();
				}				
			});
			btnviewprice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showAICallPrice();
					dialog.dismiss();
				}				
			});
			nonotice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean(strNoNoticeKey, true);
					// commit() writes synchronously, so the choice is stored before the purchase
					// starts.
					e.commit();
					start_purchase_aifunpan();
					dialog.dismiss();
				}				
			});
			continuebtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					start_purchase_aifunpan();
					dialog.dismiss();
				}				
			});
		}
	}
	
	public void click_aigomap(){
		if(cwygo == null) return;
		// A second click turns the map off. It resets the call counter and resyncs the game, and
		// mode 0 also goes back to watch mode 0.
		if(bcalcgomap){
			aigomapcalltimes = 0;
			bcalcgomap = false;
			aigomap.setText(R.string.btn_aigomap_title);
			syncGame();
			if(mode == 0){
				setWatchMode(0);
			}
		}
		else{
			String strMode = "aigomap";
			if(mode == 12)
				strMode = "aigomap_scan";
			String strNoNoticeKey = strMode + "_no_notice";
			if(MainHelper.getFunctionRemainTimes(activity, strMode) > 0)
				startGoMapAction();
			else{
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				boolean noNotice = sp.getBoolean(strNoNoticeKey, false);
				if(noNotice){
					start_purchase_ai_aigomap();
					return;
				}
				String cNotice = String.format(activity.getString(R.string.gomap_purchase_info),
						MainHelper.getGoMapPrice(true),
						MainHelper.getGoMapPrice(false),
						(TelnozoUtil.userIsStar(activity)?
								MainHelper.getGoMapPrice(true) : 
									MainHelper.getGoMapPrice(false)));
				// Mode 12 replaces the notice with the scan price set. The key was already
				// switched above.
				if(mode == 12){
					cNotice = String.format(activity.getString(R.string.scan_gomap_purchase_info),
							MainHelper.getGoMapForScanPrice(true),
							MainHelper.getGoMapForScanPrice(false),
							(TelnozoUtil.userIsStar(activity)?
									MainHelper.getGoMapForScanPrice(true) : 
										MainHelper.getGoMapForScanPrice(false)));						
				}
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);	  
				View layout = activity.getLayoutInflater().inflate(R.layout.purchase_dialog, null);			
				builder.setView(layout);
				TextView title = (TextView)layout.findViewById(R.id.title);
				TextView message = (TextView)layout.findViewById(R.id.message);
				title.setText(activity.getString(R.string.consume_purchase_title));
				message.setText(cNotice);
				Button cancel = (Button)layout.findViewById(R.id.purchase_cancel);		
				Button btnbuyvip = (Button)layout.findViewById(R.id.purchase_buy_vip);		
				Button btnviewprice = (Button)layout.findViewById(R.id.purchase_view_price);		
				Button nonotice = (Button)layout.findViewById(R.id.purchase_view_no_notice);		
				Button continuebtn = (Button)layout.findViewById(R.id.purchase_view_no_notice);		
				continuebtn = (Button)layout.findViewById(R.id.purchase_continue);		
				final AlertDialog dialog = builder.create();
				dialog.show();
				if(!TelnozoUtil.userIsStar(activity))
					builder.setNegativeButton(activity.getString(R.string.life_to_buy_vip), 
							new android.content.DialogInterface.OnClickListener(){
								public void onClick(DialogInterface arg0, int arg1) {									
									toBuyVIP();							
								}
					});
				else
					btnbuyvip.setVisibility(layout.GONE);
				cancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}				
				});
				btnbuyvip.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						toBuyVIP();
						dialog.dismiss();
					}				
				});
				btnviewprice.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showAICallPrice();
						dialog.dismiss();
					}				
				});
				nonotice.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
						SharedPreferences.Editor e = sp.edit();
						e.putBoolean(strNoNoticeKey, true);
						e.commit();
						start_purchase_ai_aigomap();
						dialog.dismiss();
					}				
				});
				continuebtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						start_purchase_ai_aigomap();
						dialog.dismiss();
					}				
				});
			}
		}
	}
	
	/**
	 * Opens the price page in the in-app web activity, with type 255.
	 */
	public void showAICallPrice(){
		Intent intent = new Intent(activity, TelnozoWebActivity.class);
		intent.putExtra("type", 255);
		intent.putExtra("url", "https://www.go-analysis.example/analysis/product");
		activity.startActivity(intent);
	}
	
	
	public void click_aihelpbtn(){
		// In mode 2 the helper can be blocked outright by MainHelper.noaihelperover3d().
		if(mode == 2 && MainHelper.noaihelperover3d()) return;
		
		if(nAIFlag2 == 0){
			nAIFlag2 = 1;
			MobclickAgent.onEvent(activity, "callaiview");
			// Network-game modes spend one helper use for the current game ID and refresh the
			// badges before requesting a move. Other modes only toggle the flag and the button
			// text.
			if(mode == 2 || mode == 6
					|| mode == 9 || mode == 10
					|| mode == 7 || mode == 8)
			{
				//网络对局次数限制
				MainHelper.decreaseAIHelpTimesInNetGame(activity,
						NetworkEngine.instance().getCurGameInfo().nGameID);
				updateBtnBadges();
				Kata_GetNextMove("viewnorate");
			}
			
			// The buttons may not be bound on every screen, hence the null checks.
			if(aihelpbtn != null){
				aihelpbtn.setText(R.string.btn_aiwinrateend_title);
			}				
		}
		else{
			nAIFlag2 = 0;
			clearAIHelperFlags();
			if(aihelpbtn != null){
				aihelpbtn.setText(R.string.btn_ai_select_title);
			}
		}
	}

	
	public void click_aisuggest(){
		// In mode 3 the suggestion can be disabled, and then only an alert is shown.
		if(mode == 3 && !MainHelper.viewnetgamecanuseaisuggest()){
			showAlert(activity.getString(R.string.not_available_function_title));
			return;
		}
    	// The flag is checked here but not set; check_aisuggest leads to either the action or the
    	// purchase path.
    	if(nAIFlag == 0){
    		check_aisuggest();
    	}
    	else{
    		nAIFlag = 0;
    		closeAIMoveDetail();
    		clearAIHelperFlags();

    		if(aibtn != null){
    			aibtn.setText(R.string.btn_aiwinrate_title);
    		}     	
    	}		
	}
	
	/**
	 * Same gate as click_aifunpan: free uses first, then the no-notice shortcut, then the dialog.
	 * Mode 12 uses the scan key and prices.
	 */
	public void check_aisuggest(){
		String cNoticeKey = "aisuggest";
		if(mode == 12)
			cNoticeKey = "aisuggest_scan";
		String strNoNoticeKey = cNoticeKey + "_no_notice";
		if(MainHelper.getFunctionRemainTimes(activity, cNoticeKey) > 0)
			startAISuggestAction();
		else{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			boolean noNotice = sp.getBoolean(strNoNoticeKey, false);
			if(noNotice){
				start_purchase_ai_aisuggest();
				return;
			}
			String cNotice = String.format(activity.getString(R.string.aisuggest_purchase_info),
					MainHelper.getAISuggestPrice(true),
					MainHelper.getAISuggestPrice(false),
					(TelnozoUtil.userIsStar(activity)?
							MainHelper.getAISuggestPrice(true) : 
								MainHelper.getAISuggestPrice(false)));
			if(mode == 12){
				cNotice = String.format(activity.getString(R.string.aisuggest_scan_purchase_info),
							MainHelper.getAISuggestForScanPrice(true),
							MainHelper.getAISuggestForScanPrice(false),
							(TelnozoUtil.userIsStar(activity)?
									MainHelper.getAISuggestForScanPrice(true) : 
										MainHelper.getAISuggestForScanPrice(false)));
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);	  
			View layout = activity.getLayoutInflater().inflate(R.layout.purchase_dialog, null);			
			builder.setView(layout);
			TextView title = (TextView)layout.findViewById(R.id.title);
			TextView message = (TextView)layout.findViewById(R.id.message);
			title.setText(activity.getString(R.string.consume_purchase_title));
			message.setText(cNotice);
			Button cancel = (Button)layout.findViewById(R.id.purchase_cancel);		
			Button btnbuyvip = (Button)layout.findViewById(R.id.purchase_buy_vip);		
			Button btnviewprice = (Button)layout.findViewById(R.id.purchase_view_price);		
			Button nonotice = (Button)layout.findViewById(R.id.purchase_view_no_notice);		
			Button continuebtn = (Button)layout.findViewById(R.id.purchase_continue);		
			final AlertDialog dialog = builder.create();
			dialog.show();
			if(!TelnozoUtil.userIsStar(activity))
				builder.setNegativeButton(activity.getString(R.string.life_to_buy_vip), 
						new android.content.DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {									
								toBuyVIP();							
							}
				});
			else
				btnbuyvip.setVisibility(layout.GONE);
			cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}				
			});
			btnbuyvip.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					toBuyVIP();
					dialog.dismiss();
				}				
			});
			btnviewprice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showAICallPrice();
					dialog.dismiss();
				}				
			});
			nonotice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean(strNoNoticeKey, true);
					e.commit();
					start_purchase_ai_aisuggest();
					dialog.dismiss();
				}				
			});
			continuebtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					start_purchase_ai_aisuggest();
					dialog.dismiss();
				}				
			});
		}
	}
	
	public void start_purchase_ai_lifesolution(){
		if(in_purchase_process) return;
		int funprice;
		if (TelnozoUtil.userIsStar(activity)) {
			funprice = 30;
		} else {
			funprice = 31;
		}
		if(funprice > 0){
			in_purchase_process = true;
			new ConsumeDiamondProcess().execute(funprice);
		}
	}
	
	public void startAILifeSolutionAPICall(){
    	// The progress dialog is shown before the async task starts so that it covers the whole
    	// call.
    	showProgressDialog();
		new AILifeSolutionProcess().execute();    		
	}
	
	/**
	 * Replaces the engine and the scan parameters, then refreshes the badges from the new state.
	 */
	public void setScanLifeGameSGF(CWyGo cwygo, String gamesgf, int firstmoveColor, int lifemode){
		this.cwygo = cwygo;
		this.scan_gamesgf = gamesgf;
		this.scan_firstmoveColor = firstmoveColor;
		this.scan_lifemode = lifemode;
		
		updateBtnBadges();
	}
	
	public void startAILifeSolutionAction() {
		startAILifeSolutionAPICall();
		if (ailifesolutionbtn != null) {
			ailifesolutionbtn.setText(R.string.btn_aiwinrateend_title);
			ailifesolutionbtn.setEnabled(true);
		}
	}

	/**
	 * The flag is set before the check so that the next click turns the feature off. The off
	 * branch also resets the scan game.
	 */
	public void click_ailifesolution(){
    	if(nAIFlag == 0){
    		nAIFlag = 1;
    		check_ailifesolution();
    	}
    	else{
    		nAIFlag = 0;
    		closeAIMoveDetail();
    		clearAIHelperFlags();

    		if(ailifesolutionbtn != null){
    			ailifesolutionbtn.setText(R.string.scan_life_ai_title);
    		}     	
    		((ScanLifeActivity)activity).ResetGame();
    	}		
	}
	////////////////////////////////////////////////////////////////////


	public void check_ailifesolution() {

		final String KEY_NO_NOTINCE = String.format("%s_no_notice", "ailifesolution");
		int remaintimes = MainHelper.getFunctionRemainTimes(activity, "ailifesolution");

		// While free or prepaid uses remain, the analysis starts with no purchase step.
		if (remaintimes > 0) {
			startAILifeSolutionAction();
		} else {

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
			boolean bexist = settings.getBoolean(KEY_NO_NOTINCE, false);
			// Once the user has picked "no notice", later calls go straight to purchase without
			// this dialog.
			if (bexist)
				start_purchase_ai_lifesolution();
			else {
				// The format arguments are the star price, the non-star price, and then the price
				// that applies to the current user.
				String info = String.format(activity.getString(R.string.ailifesolution_purchase_info),
						MainHelper.getAILifeSolutionPrice(true),
						MainHelper.getAILifeSolutionPrice(false),
						TelnozoUtil.userIsStar(activity) ?
								MainHelper.getAILifeSolutionPrice(true) :
								MainHelper.getAILifeSolutionPrice(false));

				AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
				View view = activity.getLayoutInflater().inflate(R.layout.purchase_dialog, null);
				dlg.setView(view);
				TextView textview_title = (TextView) view.findViewById(R.id.title);
				TextView textview_msg = (TextView) view.findViewById(R.id.message);
				textview_title.setText(activity.getString(R.string.consume_purchase_title));
				textview_msg.setText(info);
				Button btn_cancel = (Button) view.findViewById(R.id.purchase_cancel);
				Button btn_buyvip = (Button) view.findViewById(R.id.purchase_buy_vip);
				Button btn_pricelist = (Button) view.findViewById(R.id.purchase_view_price);
				Button btn_no_notice = (Button) view.findViewById(R.id.purchase_view_no_notice);
				Button btn_continue = (Button) view.findViewById(R.id.purchase_continue);

				final AlertDialog dialog = dlg.create();
				dialog.show();


				if (!TelnozoUtil.userIsStar(activity)) {
					dlg.setNegativeButton(activity.getString(R.string.life_to_buy_vip), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							toBuyVIP();
						}
					});
				} else {
					// Star users do not get the buy VIP button.
					btn_buyvip.setVisibility(View.GONE);
				}

				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				btn_buyvip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toBuyVIP();
						dialog.dismiss();
					}
				});

				btn_pricelist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAICallPrice();
						dialog.dismiss();
					}
				});

				btn_no_notice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(KEY_NO_NOTINCE, true);
						editor.commit();
						start_purchase_ai_lifesolution();
						dialog.dismiss();
					}
				});

				btn_continue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						start_purchase_ai_lifesolution();
						dialog.dismiss();
					}
				});
			}
		}
	}

	public void click_share() {
		
		if ( !wxapi.isWXAppInstalled()) 
		{
			showAlert(activity.getString(R.string.need_install_wx_text_2));
        	return;
        }
		
		String path = "";
		String title = "";
		String desc = "";
		
		// Mode 2 shares your own net game, mode 3 a game being watched, and mode 5 a live record.
		// Any other mode sends an empty path and titles.
		if (mode == 2) {
			path = String.format("/pages/netgame/netmain?type=3&roomid=%d&gamedeskid=%d&blackuserid=%d&whiteuserid=%d", 
								NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID(),
								NetworkEngine.instance().getLocalFireGameInfo().getnGameDeskID(),
								NetworkEngine.instance().getLocalFireGameInfo().getnBlackUserID(),
								NetworkEngine.instance().getLocalFireGameInfo().getnWhiteUserID()
								);
			title = activity.getString(R.string.mygame_share_title);
			desc = String.format(activity.getString(R.string.mygame_share_desc), NetworkEngine.instance().getLocalFireGameInfo().getStrBlackNick(), 
												NetworkEngine.instance().getLocalFireGameInfo().getStrWhiteNick());
		}
		else if ( mode == 3) {
			path = String.format("/pages/netgame/netmain?type=3&roomid=%d&gamedeskid=%d&blackuserid=%d&whiteuserid=%d", 
					NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID(),
					NetworkEngine.instance().getLocalWatchGameInfo().getnGameDeskID(),
					NetworkEngine.instance().getLocalWatchGameInfo().getnBlackUserID(),
					NetworkEngine.instance().getLocalWatchGameInfo().getnWhiteUserID()
					);
			title = activity.getString(R.string.viewgame_share_title);
			desc = String.format(activity.getString(R.string.viewgame_share_desc), NetworkEngine.instance().getLocalWatchGameInfo().getStrBlackNick(), 
												NetworkEngine.instance().getLocalWatchGameInfo().getStrWhiteNick());
		}
		else if ( mode == 5) {
			// A static SGF is shared by start time and history id (type=1). Otherwise the record's
			// URL and names go into the path (type=2).
			if ( theliveQipu.getStaticSGF() ) {
				path = String.format("/pages/netgame/netmain?type=1&gamestarttime=%d&blackuserid=%d&whiteuserid=%d&history=%d", 
						theliveQipu.getGameStartTime(),
						theliveQipu.getBlackUserID(),
						theliveQipu.getWhiteUserID(),
						theliveQipu.getHistory()
						);
				title = activity.getString(R.string.view_history_share_title);
				desc = String.format(activity.getString(R.string.view_history_share_desc), theliveQipu.getBlackUserName(), theliveQipu.getWhiteUserName());
			}
			else {
				path = String.format("/pages/netgame/netmain?type=2&url=%s&date=%s&title=%s&blackplayer=%s&whiteplayer=%s&blackuserid=%d&whiteuserid=%d", 
						theliveQipu.getSgfUrl(),
						theliveQipu.getGameDate(),
						theliveQipu.getTitle(),
						theliveQipu.getBlackUserName(),
						theliveQipu.getWhiteUserName(),
						theliveQipu.getBlackUserID(),
						theliveQipu.getWhiteUserID()
						);
				title = activity.getString(R.string.live_share_title);
				desc = String.format(activity.getString(R.string.live_share_desc), theliveQipu.getBlackUserName(), theliveQipu.getWhiteUserName());
			}
		}
	
		WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
		miniProgramObj.webpageUrl = "https://www.app.example";
		miniProgramObj.userName = "MINI_PROGRAM_ID_PLACEHOLDER";     // 小程序原始id
		miniProgramObj.path =  path; //小程序页面路径；            
			
		WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
		msg.title = desc;                     // 小程序消息title
		msg.description = "";
		// The drawing cache is turned on only long enough to copy the board. The cropped bitmap is
		// a separate copy, so it can be recycled once the 200x200 thumbnail has been made.
		chessBoard.setDrawingCacheEnabled(true);
		// Only the top-left quarter of the board, half the width and half the height, is used as
		// the share thumbnail.
		Bitmap sourceBmap = Bitmap.createBitmap(chessBoard.getDrawingCache(),
								0,
								0,
								chessBoard.getMeasuredWidth()/2,
								chessBoard.getMeasuredHeight()/2);
		chessBoard.setDrawingCacheEnabled(false);
		Bitmap bmp = Bitmap.createScaledBitmap(sourceBmap, 200, 200, true);
		sourceBmap.recycle();
		msg.thumbData = TelnozoUtil.bmpToByteArray(bmp, true);                      // 小程序消息封面图片
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "";
		req.scene = SendMessageToWX.Req.WXSceneSession;  
		req.message = msg;
		wxapi.sendReq(req);
	}
	
	public void syncGame() {

		// Returns to the step saved when the go map started, and restarts the research playback
		// counter.
		directMoveToStep(aigomap_savedStep);
		curStepOfResearchPlay = 0;
	}

	protected void showAIGoMapProgressDialog() {

		// Any dialog already open is closed first, so only one progress dialog is shown at a time.
		cancelProgressDialog();
		String message = String.format(activity.getString(R.string.ai_gomap_progress_msg_format),
				30.0f);
		progressDialog = TelnozoProgressDialog.show(activity, activity.getString(R.string.ai_gomap_progress_title),
				message, true, false, activity.getString(R.string.cancel));

	}

	public void scanGameAutoCount() {
		scanViewSelectNextMoveColor();
	}

	// 扫描进来，主动数子
	public void scanViewSelectNextMoveColor() {
		if (cwygo == null)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.select_next_color_dialog_msg));
		builder.setNeutralButton(activity.getString(R.string.select_next_color_black),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

				
						// Black is colour 1 and white is colour 2 here. When the engine's next
						// mover matches the chosen colour, a pass is played for it.
						if (cwygo.GetNextMoveColor() == 1) {
							pass(cwygo.GetNextMoveColor(), true);

							// The pass can change cwygo, so it is checked again. Scoring runs only
							// after the step count is past the judge step.
							if ( cwygo != null ) {
								if (cwygo.GetCurrentStep() > MainHelper.getCallJudgeStep())
									count(null);
							}
						}
					}
				});

		builder.setPositiveButton(activity.getString(R.string.select_next_color_white),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cwygo.GetNextMoveColor() == 2) {
							pass(cwygo.GetNextMoveColor(), true);

							if ( cwygo != null ) {
								if (cwygo.GetCurrentStep() > MainHelper.getCallJudgeStep())
									count(null);
							}
						}
					}
				});

		builder.show();
	}

	public void start_purchase_ai_aigomap() {

		// While one diamond purchase is running, further requests are ignored.
		if (in_purchase_process)
			return;
	
		// The purchase item depends on mode 12 versus every other mode, and on star status. For
		// example mode 12 with a star user buys item 22.
		int sn = 0;
		if (mode == 12) {
			if (TelnozoUtil.userIsStar(activity)) {
				sn = 22;
			} else {
				sn = 23;
			}
		} else {
			if (TelnozoUtil.userIsStar(activity)) {
				sn = 20;
			} else {
				sn = 21;
			}
		}

		if (sn > 0) {
			// The flag is set before the task starts so that a repeated tap returns early.
			in_purchase_process = true;
			ConsumeDiamondProcess process = new ConsumeDiamondProcess();
			process.execute(sn);
		}
	}

	
	public void start_purchase_ai_aisuggest() {

		if (in_purchase_process)
			return;
	
		int sn = 0;
		if (mode == 12) {
			if (TelnozoUtil.userIsStar(activity)) {
				sn = 24;
			} else {
				sn = 25;
			}
		} else {
			if (TelnozoUtil.userIsStar(activity)) {
				sn = 26;
			} else {
				sn = 27;
			}
		}

		if (sn > 0) {
			in_purchase_process = true;
			ConsumeDiamondProcess process = new ConsumeDiamondProcess();
			process.execute(sn);
		}
	}
	
	public void toAddDiamond() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.need_add_diamond_msg));
		builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				toBuyVIP();

			}
		});
		builder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.show();
	}
	
	public void startScanAISuggestAction() {

		startAISuggestAction();
	}		

	public void startAISuggestAction() {

		nAIFlag = 1;

		MobclickAgent.onEvent(activity, "callaiview");

		// In mode 2 the flag is set and the event is logged, but no analysis is requested.
		if (mode == 2) // 对战
			return;

		Kata_GetNextMove("analyse");
	
		if (aibtn != null) {
			aibtn.setText(R.string.btn_aiwinrateend_title);	
			aibtn.setEnabled(false);
		}
	}

	public void startWinrateSeriesAction() {
		start_ai_fupan();
	}

	
	public void startGoMapAction() {
		
		if ( cwygo == null ) {
			return;
		}
		
		// Saved so that syncGame can bring the board back to this position afterwards.
		aigomap_savedStep = cwygo.GetCurrentStep();

		bcalcgomap = true;

		aigomap.setText(R.string.btn_aigomapend_title);
		
		chessBoard.clearAIHelperFlags();
		aigomapcalltimes = 0;
		MobclickAgent.onEvent(activity, "callaigomap");
		
		// In mode 0 the board switches to watch mode 2, and the current step becomes the start of
		// research playback.
		if (mode == 0) {
			setWatchMode(2);
			playResearchStartPos = cwygo.GetCurrentStep();
		}

		Kata_GetNextMove("aigomap");
	
	}

	// ///////////////////////////////////////// AI /////////////////////////////////////////////////////////
	public void showAILifeSolution(JSONObject movepv) {

		try {
			JSONArray movearray = movepv.getJSONArray("movearray");
			if (movearray != null) {
				for (int i = 0; i < movearray.length(); i++) {
					// This only works while activity is a ScanLifeActivity. Any other activity
					// makes the cast throw, and the generic catch below swallows it.
					short coord = (short)movearray.getInt(i);
					((ScanLifeActivity) activity).playerClickToMove(coord);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showAIMoveVary(final int position, final JSONObject movepv) {

		try {

			// A negative saved step means the detail table is closed, so there is nothing to
			// replay a variation from.
			if (nSaved_Vary_Step < 0)
				return;
			// Return to the position where the table was opened before playing the line. Otherwise
			// a second click would stack its variation on top of the first.
			directMoveToStep(nSaved_Vary_Step);
			int coord = movepv.getInt("coord");
			String s_coord = movepv.getString("pv");
			bShowingVary = true;
			showPV(coord, s_coord);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		bShowingVary = false;
		nextStep();
	}

	public void showPV(int coord, String setcoords) {
		String[] array = setcoords.split("\\s+");
		// The candidate move is played first, then each whitespace-separated coordinate of its
		// principal variation in order.
		moveFromLocalChessBoard((short) coord, false);
		for (int i = 0; i < array.length; i++) {
			moveFromLocalChessBoard(TelnozoUtil.getCoordFromBoardCoord(array[i]), false);
		}
	}

	public void closeAIMoveDetail() {

		ai_tableLayout = (TableLayout) activity.findViewById(R.id.ai_tableLayout);
		if (ai_tableLayout == null)
			return;
		// -1 stops later row clicks from replaying variations after the table is hidden.
		nSaved_Vary_Step = -1;
		ai_tableLayout.setVisibility(View.INVISIBLE);
	}

	public void showAIMoveDetail(final JSONArray candidates) {

		ai_tableLayout = (TableLayout) activity.findViewById(R.id.ai_tableLayout);
		if (ai_tableLayout == null)
			return;
		// The current step is kept so that every variation clicked in this table starts from the
		// same position.
		nSaved_Vary_Step = cwygo.GetCurrentStep();
		if (ai_tableLayout == null)
			return;
		ai_tableLayout.setVisibility(View.VISIBLE);

		
		String table[][] = {{
			activity.getString(R.string.ai_recommend_title),
			activity.getString(R.string.ai_comment_title),
			activity.getString(R.string.ai_winrate_title),
			activity.getString(R.string.ai_recommenddegree_title),
			activity.getString(R.string.ai_lead_title),			
			activity.getString(R.string.ai_vary_title)			
		}};
					
		try {

			// The first pass sums all visit counts for the share column and takes the first
			// candidate's win rate as the reference for every row.
			float max_winrate = 0;
			int total_cnt = 0;
			for(int i = 0; i < candidates.length(); i++) {
				JSONObject cand = candidates.getJSONObject(i);
				total_cnt += cand.getInt("visitcount");			
				if ( i == 0 ) {
					max_winrate = (float) cand.getDouble("winrate");
				}		
			}

			for(int i = 0; i < candidates.length(); i++) {
				
				JSONObject cand = candidates.getJSONObject(i);
				float winrate = (float) cand.getDouble("winrate");
				int coord = cand.getInt("coord");
				int visitcnt = cand.getInt("visitcount");
				float lead = (float) cand.getDouble("scoreLead");
				String boardcoord = TelnozoUtil.getBoardCoord((short) coord).toUpperCase();
			
				// Rating is relative to the first candidate's win rate, not the highest. For
				// example 0.62 against 0.55 gives a gap of 0.07, so "可选点". A gap under 0.05 on the
				// second row gives "次选点"; on later rows it keeps the default "可选点".
				float sub_pacent = max_winrate - winrate;
				String suggestion = "可选点";
				if (i == 0) 
					suggestion = "最佳选点";
				else  if ( sub_pacent < 0.05 ) {
					if (i == 1)
						suggestion = "次选点";
				}
				else if ( sub_pacent < 0.1 )
					suggestion = "可选点";
				else if ( sub_pacent < 0.25 )
					suggestion = "问题手";
				else if ( sub_pacent < 0.35 )
					suggestion = "恶手";
				else {
					suggestion = "大恶手";
				}

				if (MainHelper.language != 0) {
					suggestion = "Optional";
					if (i == 0) 
						suggestion = "Best";
					else  if ( sub_pacent < 0.05 ) {
						if (i == 1)
							suggestion = "Secondary";
					}
					else if ( sub_pacent < 0.1 )
						suggestion = "Optional";
					else if ( sub_pacent < 0.25 )
						suggestion = "issue";
					else if ( sub_pacent < 0.35 )
						suggestion = "problem";
					else {
						suggestion = "fatal";
					}
				}	
			
				// The share column is this move's fraction of all visits. For example 60 of 200
				// visits prints "0.3/60". If every visit count is 0, the float division gives NaN.
				final String[] entry = {
						boardcoord,
						suggestion,
						String.format("%.1f%%", winrate*100.0),
						String.format("%.1f/%d", visitcnt / (float)total_cnt, visitcnt),
						String.format("%.1f", lead),					
						activity.getString(R.string.ai_vary_title)
				};
	
				// Row 0 stays the header, so candidate i ends up at row i + 1. Each candidate
				// grows the table by one row and copies the earlier rows across.
				String newtable[][] = new String[table.length+1][table[0].length];
			
				for(int j = 0; j < table.length; j++) {
					System.arraycopy(table[j], 0, newtable[j], 0, table[j].length);
				}
			
				System.arraycopy(entry, 0, newtable[table.length], 0, 6);
			
				table = newtable;
			}
		
			if ( ai_tableLayout == null ) 
				return;	
			ai_tableLayout.removeAllViews();
		
	
			float dpi = activity.getResources().getDisplayMetrics().density;
		
			int curItem = 0;
			for (String[] eachRow : table) {
				TableRow row = new TableRow(activity);
				row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
	
				int curColumunItem = 0;
				for (String eachColumn : eachRow) {
					TextView tv = new TextView(activity);
					tv.setText(eachColumn);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					tv.setTextColor(Color.BLACK);
					tv.setGravity(Gravity.CENTER);
					// 2dp converted to pixels with rounding. At density 3.0 this is 6.5, truncated
					// to 6 px.
					int horizontalPadding = (int) (2 * dpi + 0.5f);
					tv.setPadding(horizontalPadding, 0, horizontalPadding, 0);
					tv.setIncludeFontPadding(false);
					// The last column of every data row is blue so it reads as the clickable
					// variation link. The header row stays black.
					if (curColumunItem == eachRow.length - 1 && curItem > 0)
						tv.setTextColor(Color.BLUE);
					// Zero width with weight 1 gives all six columns equal width. The 28dp height
					// is 84 px at density 3.0.
					TableRow.LayoutParams lp = new TableRow.LayoutParams(0, (int) (28 * dpi + 0.5f), 1.0f);
					tv.setLayoutParams(lp);
					row.addView(tv);
					++curColumunItem;
				}
	
				final int currentRowIndex = curItem;
				row.setClickable(true);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	
						try {
							// 第一行是表头
							if (currentRowIndex > 0) {
								JSONObject movepv = candidates.getJSONObject(currentRowIndex - 1);
								showAIMoveVary(currentRowIndex - 1, movepv);
	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	
				});
	
				if (ai_tableLayout == null) 
					return;
				ai_tableLayout.addView(row);
	
				++curItem;
			}

		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}		

	}



	public int getRoomSetTimeOut() {

		int roomId = 0;
		if (mode == 2) {
			if (NetworkEngine.instance().getLocalFireGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();
		} else if (mode == 3) {
			if (NetworkEngine.instance().getLocalWatchGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID();
		}

		int timeoutvalue = 0;
		int curRoomType = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomType();

		if (curRoomType == 6 || curRoomType == 7 || curRoomType == 8 || curRoomType == 9) { // 快棋
			if (curRoomType == 6)            // 走步限时30秒
			{
				timeoutvalue = 30;
			} else if (curRoomType == 7) {    // 走步限时60秒
				timeoutvalue = 60;
			} else if (curRoomType == 8 || curRoomType == 9) { // 走步限时15秒
				timeoutvalue = 15;
			}
		}

		return timeoutvalue;
	}

	//房间类型10、11、13按读秒次数计算当前读秒剩余秒数，读秒用完且本方走棋时认输
	public int calculateRemainingSeconds_2020() {
		NetworkEngine engine = NetworkEngine.instance();
		if (engine == null) {
			return 0;
		}

		if (cwygo == null) {
			return 0;
		}
		int roomId = 0;
		int blackduMiaoRemainTimes = 0, whiteduMiaoRemainTimes = 0;
		if (mode == 2) {
			if (NetworkEngine.instance().getLocalFireGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();

			blackduMiaoRemainTimes = NetworkEngine.instance().getLocalFireGameInfo().getnBlackDuMiaoRemainTimes();
			whiteduMiaoRemainTimes = NetworkEngine.instance().getLocalFireGameInfo().getnWhiteDuMiaoRemainTimes();
		} else if (mode == 3) {
			if (NetworkEngine.instance().getLocalWatchGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID();

			blackduMiaoRemainTimes = NetworkEngine.instance().getLocalWatchGameInfo().getnBlackDuMiaoRemainTimes();
			whiteduMiaoRemainTimes = NetworkEngine.instance().getLocalWatchGameInfo().getnWhiteDuMiaoRemainTimes();
		}

		int remainingSeconds = 0;
		int curRoomType = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomType();
		int curMoveSvrTime = NetworkEngine.instance().getM_nCurMoveSvrTime();         // 当前走步时间
		int nRoomMaxTime = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomMaxGameCostTime();
		if (curMoveSvrTime > 0) // 未收到服务器走步时间时不计算
		{
			// 每次读秒的秒数
			int DuMiaoSeconds = 0;
			if (curRoomType == 10) {
				DuMiaoSeconds = 60;
			} else if (curRoomType == 11) {
				DuMiaoSeconds = 30;
			} else if (curRoomType == 13) {
				DuMiaoSeconds = 15;
			}

			int nLastStepTime = m_lastStepMoveTime;   // 上手走步时间
			int nNowTime = TelnozoUtil.GetTimeNow();

			int offvalue = nNowTime - nLastStepTime;

			//对轮到走棋的一方按上手以来的用时计算读秒，另一方只记录剩余读秒次数
			if (cwygo != null && (cwygo.GetNextMoveColor() == 1)) {
				// Colour 1 is paired with the white clock and colour 2 with the black clock, as in
				// checkGameTimeout. Only the side to move is advanced by offvalue; the other side
				// just gets its count from the game info.
				if (NetworkEngine.instance().getM_nBlackCostTime() < nRoomMaxTime) {
					g_nBlackRemainTimeoutTimes = -1;            //主时间没用完就用-1来表示
				} else {
					g_nBlackRemainTimeoutTimes = blackduMiaoRemainTimes;
				}

				// Example: room max 600, white has used 590, 25 seconds since the last move.
				// 590+25-600 = 15 > 0, so white is in byo-yomi. useTimeVal = 25-(600-590) = 15;
				// with 30-second periods offset2 = 0 and 30-15 = 15 seconds remain.
				if ((NetworkEngine.instance().getM_nWhiteCostTime() + offvalue - nRoomMaxTime) <= 0) {                //主时间没用完
					g_nWhiteRemainTimeoutTimes = -1;
				} else {
					//已进入读秒的时间
					int useTimeVal = 0;
					if (NetworkEngine.instance().getM_nWhiteCostTime() < nRoomMaxTime) {
						useTimeVal = offvalue - (nRoomMaxTime - NetworkEngine.instance().getM_nWhiteCostTime());
					} else {
						useTimeVal = offvalue;
					}
					// DuMiaoSeconds is non-zero only for room types 10, 11 and 13, so this method
					// must only be reached for those types; any other type divides by zero here.
					int offset2 = useTimeVal / DuMiaoSeconds;
					remainingSeconds = DuMiaoSeconds - useTimeVal % DuMiaoSeconds;

					// A negative count means more whole periods have elapsed than were left, so
					// the overrun is certain.
					if (whiteduMiaoRemainTimes - offset2 < 0) { // 确认超时
						g_nWhiteRemainTimeoutTimes = whiteduMiaoRemainTimes - offset2;
						// States 5, 6, 10 and 11 never trigger a resign, whatever the clock says.
						if (state != 5 && state != 6 &&
								state != 11 && state != 10) {
							// A resign is only sent when the overrun side is the local player in
							// mode 2, so watchers never resign.
							if (cwygo.GetNextMoveColor() == myChessColor && mode == 2) {
								NetworkEngine.instance().resign(1);            //走步超时判本方负
							}
						}
					} else if (whiteduMiaoRemainTimes - offset2 == 0) { //读秒次数用完了，但读秒时间还没用完
						g_nWhiteRemainTimeoutTimes = 0;
						// With no periods left, a 5-second grace is allowed on the last period
						// before resigning. The check uses the full time since the last move, not
						// only the byo-yomi part.
						if (offvalue > (DuMiaoSeconds + 5)) { // 过了规定时间5秒以上
							if (state != 5 && state != 6 &&
									state != 11 && state != 10) {
								if (cwygo != null && cwygo.GetNextMoveColor() == myChessColor && mode == 2) {
									NetworkEngine.instance().resign(1); // 走步超时判断自己对局负
								}
							}
						}
					} else {
						g_nWhiteRemainTimeoutTimes = whiteduMiaoRemainTimes - offset2;
					}
				}

			} else {
				if (NetworkEngine.instance().getM_nWhiteCostTime() < nRoomMaxTime) {
					g_nWhiteRemainTimeoutTimes = -1;            //主时间没用完就用-1来表示
				} else {
					g_nWhiteRemainTimeoutTimes = whiteduMiaoRemainTimes;
				}

				if ((NetworkEngine.instance().getM_nBlackCostTime() + offvalue - nRoomMaxTime) <= 0) {                //主时间没用完
					g_nBlackRemainTimeoutTimes = -1;
				} else {
					//已进入读秒的时间
					int useTimeVal = 0;
					if (NetworkEngine.instance().getM_nBlackCostTime() < nRoomMaxTime) {
						useTimeVal = offvalue - (nRoomMaxTime - NetworkEngine.instance().getM_nBlackCostTime());
					} else {
						useTimeVal = offvalue;
					}
					int offset2 = useTimeVal / DuMiaoSeconds;
					remainingSeconds = DuMiaoSeconds - useTimeVal % DuMiaoSeconds;

					if (blackduMiaoRemainTimes - offset2 < 0) { // 确认超时
						g_nBlackRemainTimeoutTimes = blackduMiaoRemainTimes - offset2;
						if (state != 5 && state != 6 &&
								state != 11 && state != 10) {
							if (cwygo != null && cwygo.GetNextMoveColor() == myChessColor && mode == 2) {
								NetworkEngine.instance().resign(1);            //走步超时判本方负
							}
						}
					} else if (blackduMiaoRemainTimes - offset2 == 0) { //读秒次数用完了，但读秒时间还没用完
						g_nBlackRemainTimeoutTimes = 0;
						if (offvalue > (DuMiaoSeconds + 5)) { // 过了规定时间5秒以上
							if (state != 5 && state != 6 &&
									state != 11 && state != 10) {
								if (cwygo != null && cwygo.GetNextMoveColor() == myChessColor && mode == 2) {
									NetworkEngine.instance().resign(1); // 走步超时判断自己对局负
								}
							}
						}
					} else {
						g_nBlackRemainTimeoutTimes = blackduMiaoRemainTimes - offset2;
					}
				}
			}
		}

		return remainingSeconds;
	}

	//快棋房间中，轮到本方走且超过走步时限5秒以上时，向服务器认输
	public void checkGameTimeout(int remainingSeconds) {
		if (NetworkEngine.instance() == null) {
			return;
		}

		if (mode != 2) {
			return;
		}

		int roomId = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();
		int curRoomType = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomType();
		int nRoomMaxTime = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomMaxGameCostTime();

		if (curRoomType != 6 && curRoomType != 7 && curRoomType != 8 && curRoomType != 9) { // 快棋
			return;
		}

		//该本方走并且没有剩余时间的时候
		if (remainingSeconds <= 0 && (cwygo != null && cwygo.GetNextMoveColor() == myChessColor)) {

			int DuMiaoSeconds = 0;

			if (curRoomType == 6) // 走步限时30秒
			{
				DuMiaoSeconds = 30;
			} else if (curRoomType == 7) { // 走步限时60秒
				DuMiaoSeconds = 60;
			} else if (curRoomType == 8 || curRoomType == 9) { // 走步限时15秒
				DuMiaoSeconds = 15;
			}

			// A value of 0 means no move time has been recorded yet, so nothing is judged.
			if (m_lastStepMoveTime > 0) {
				int nNowTime = TelnozoUtil.GetTimeNow();

				int ofVal = nNowTime - m_lastStepMoveTime;

				//上次走步时间比当前时间还大时不处理
				if (ofVal >= 0) {
					//本方剩余主时间
					int remainRoomMaxTime = nRoomMaxTime - ((myChessColor == 2) ?
							NetworkEngine.instance().getCurGameInfo().getnBlackCostTime() : NetworkEngine.instance().getCurGameInfo().getnWhiteCostTime());

					if (cwygo != null && mode == 2 &&
							cwygo != null && (cwygo.GetNextMoveColor() == myChessColor)) {
						//超过主时间和走步时限之和5秒以上
						if (((remainRoomMaxTime - ofVal + DuMiaoSeconds) < -5) && (NetworkEngine.instance() != null)) {
							NetworkEngine.instance().resign(1);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the seconds left for the current move, never negative. Types 10, 11 and 13 go to the
	 * byo-yomi count and skip checkGameTimeout; every other type reaches it, and it returns early
	 * for rooms that are not quick games.
	 */
	public int calculateRemainingSeconds() {
		NetworkEngine engine = NetworkEngine.instance();
		if (engine == null) {
			return 0;
		}

		int roomId = 0;
		if (mode == 2) {
			if (NetworkEngine.instance().getLocalFireGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();
		} else if (mode == 3) {
			if (NetworkEngine.instance().getLocalWatchGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID();
		}

		int remainingSeconds = 0;

		int curRoomType = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomType();
		int curMoveSvrTime = NetworkEngine.instance().getM_nCurMoveSvrTime();         // 当前走步时间
		int nRoomMaxTime = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomMaxGameCostTime();

		if (curRoomType == 10 || curRoomType == 11 || curRoomType == 13) { // 按读秒次数计时的房间
			return calculateRemainingSeconds_2020();
		}

		if (curRoomType == 6 || curRoomType == 7 || curRoomType == 8 || curRoomType == 9) { // 快棋
			int DuMiaoSeconds = 0;

			if (curRoomType == 6)// 走步限时30秒
			{
				DuMiaoSeconds = 30;
			} else if (curRoomType == 7) { // 走步限时60秒
				DuMiaoSeconds = 60;
			} else if (curRoomType == 8 || curRoomType == 9) { // 走步限时15秒
				DuMiaoSeconds = 15;
			}

			int nowTime = TelnozoUtil.GetTimeNow();
			NetworkEngine.instance().localTimeToServerTime(nowTime);

			if (curMoveSvrTime > 0 && (DuMiaoSeconds > 0)) // 未收到服务器走步时间时不计算
			{
				int startTime = m_lastStepMoveTime;
				int ofVal = nowTime - startTime;

				if (ofVal >= 0) {
					// Example: 30-second limit and 12 seconds elapsed gives 18. After 35 seconds
					// the result stays 0, not -5.
					int remainTime = DuMiaoSeconds - ofVal;
					if (remainTime >= 0) {
						remainingSeconds = remainTime;
					}
				}
			}
		}

		checkGameTimeout(remainingSeconds);

		return remainingSeconds;
	}

	/**
	 * Only 0 to 10 seconds left can give a warning. Byo-yomi rooms always warn in that window.
	 * Quick rooms warn only when the side to move has under 60 seconds of main time left. Game
	 * info for modes 2 and 3 is read without null checks.
	 */
	boolean showDuMiaoStepMarkAndPlaySound(int remainTime) {
		if (remainTime < 0 || remainTime > 10) // 只在剩余0到10秒时提示
		{
			return false;
		}

		int roomId = 0;
		if (mode == 2)
		{
			roomId = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();
		} else if (mode == 3) {
			roomId = NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID();
		}

		int curRoomType = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomType();
		int nRoomMaxTime = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomMaxGameCostTime();
		if (curRoomType == 6 || curRoomType == 7 || curRoomType == 8 || curRoomType == 9) { // 快棋
			if (cwygo == null) {
				return false;
			}

			// Despite its name, this holds the cost of whichever side is to move.
			int nBlackCostTime = cwygo != null && (cwygo.GetNextMoveColor() == 2) ?
					NetworkEngine.instance().getCurGameInfo().getnBlackCostTime() : NetworkEngine.instance().getCurGameInfo().getnWhiteCostTime();
			if (nRoomMaxTime - nBlackCostTime < 60) // 剩余主时间小于60秒时提示
			{
				return true;
			}
		}
		else if (curRoomType == 10 || curRoomType == 11 || curRoomType == 13) { // 一分钟，30秒，15秒
			return true;
		}

		return false;
	}

	private void publishNetworkDisconn() {
		//网络断线提示
		if (bOldNetWorkConnect == true) {
			MobclickAgent.onEvent(activity, "2021_publishNetworkDisconn");

			bOldNetWorkConnect = false;
			if (mode == 2 || mode == 3) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						textview_deskinfo.setText(activity.getString(R.string.network_disconn_text));
						textview_deskinfo.setTextColor(Color.RED);
					}
				});
			}
		}
	}

	private void publishNetworkConnected() {
		// 网络恢复后显示桌号
		if (bOldNetWorkConnect == false) {
			MobclickAgent.onEvent(activity, "2021_publishNetworkConnected");

			bOldNetWorkConnect = true;

			if (mode == 2 || mode == 3) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The room id is shown one higher and the desk id as is, e.g. room 0 desk
						// 5 shows "1-5".
						String strDeskInfo = String.format("%d-%d", NetworkEngine.instance().getCurGameInfo().getnGameRoomID() + 1,
								NetworkEngine.instance().getCurGameInfo().getnGameDeskID());
						textview_deskinfo.setText(strDeskInfo);
						textview_deskinfo.setTextColor(Color.BLACK);
					}
				});
			}
		}
	}

	private void publishCurMoveTimeout() {
		// 弹框提示当前走步超时
		activity.runOnUiThread(new Runnable() {
			public void run() {
				MobclickAgent.onEvent(activity, "2021_publishCurMoveTimeout");

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(activity.getString(R.string.cur_move_timeout_text));
				builder.setNeutralButton(activity.getString(R.string.cur_move_timeout_exit_btn_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						});
				builder.setPositiveButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.show();
			}
		});
	}

	/**
	 * Judge and count results are cleared before the turn prompt is issued. In modes 1, 6, 7 and 8
	 * only the local turn is prompted; mode 3 prompts nobody.
	 */
	public void continuePlayGame() {
		clearShuziSetHealth();
		localCountResult = null;
		chessBoard.clearJudgeStatusResult();
		chessBoard.clearCountResult();

		if (mode == 1 || mode == 6 || mode == 8 || mode == 7) {
			if (cwygo != null && (cwygo.GetNextMoveColor() == myChessColor)) { // 当前轮到我走
				askMeToMove();
			}
		} else if (mode != 3) {// 网络观战时不处理
			if (cwygo != null && (cwygo.GetNextMoveColor() == myChessColor)) { // 当前轮到我走
				askMeToMove();
			} else {
				askPartnerToMove();
			}
		}
	}

	/**
	 * The array keeps its length; only its entries are dropped, and the counter starts again at 0.
	 */
	private void clearShuziSetHealth() {
		if (pShuZiSetHealth != null) {
			for (int i = 0; i < pShuZiSetHealth.length; i++) {
				pShuZiSetHealth[i] = null;
			}
		}

		shuziTimes = 0;
	}

	/**
	 * The comment bar and the title area are never both visible: showing one hides the other.
	 */
	public void showTitleCommentView(String title) {
		if (textview_game_comment != null) {
			// 显示注释栏
			View view = (View) textview_game_comment.getParent();
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				view.bringToFront();
			}
			textview_game_comment.setText(title);
			textview_game_comment.setVisibility(View.VISIBLE);
		}

		if (gametitle_view != null) {
			gametitle_view.setVisibility(View.INVISIBLE);
		}
	}

	public void hideTitleCommentView() {
		if (gametitle_view != null) {
			gametitle_view.setVisibility(View.VISIBLE);
			gametitle_view.bringToFront();
		}

		if (textview_game_comment != null) {
			textview_game_comment.setVisibility(View.INVISIBLE);
		}
	}

	public void updateTitleTextGameInfo(String strBlackname, String strWhiteName, String strBlackName2, String strWhiteName2, String strDeskInfo) {
		//有第二组名称控件时分别显示
		if (textview_blackname2 != null && textview_whitename2 != null) {
			textview_blackname.setText(strBlackname);
			textview_whitename.setText(strWhiteName);

			textview_blackname2.setText(strBlackName2);
			textview_whitename2.setText(strWhiteName2);
		} else {
			textview_blackname.setText(activity.getString(R.string.activity_016) + strBlackname);
			textview_whitename.setText(activity.getString(R.string.activity_017) + strWhiteName);
		}

		// An empty string keeps the previous desk text; a null one would throw here.
		if (strDeskInfo.length() > 0) // 桌号有的就更新，没有就还用原来的桌号
		{
			textview_deskinfo.setText(strDeskInfo);
		}

		if (cwygo == null) {
			return;
		}

		// 四人对局时标出当前走棋的棋手
		if ((mode == 2 && NetworkEngine.instance().getCurGameInfo().nFourPlayGameFlag > 0) ||
				(mode == 3 && NetworkEngine.instance().getCurGameInfo().nFourPlayGameFlag > 0)) {
			// This branch also needs the second name views, which it uses without null checks.
			// Turns rotate black, white, black 2, white 2: step 6 gives 6 % 4 = 2, so black 2 is
			// highlighted.
			int curStep = cwygo.GetCurrentStep();

			// All four names are reset first so only one stays highlighted.
			textview_blackname.setTextColor(Color.BLACK);
			textview_blackname.setTypeface(null, Typeface.NORMAL);
			textview_whitename.setTextColor(Color.BLACK);
			textview_whitename.setTypeface(null, Typeface.NORMAL);
			textview_blackname2.setTextColor(Color.BLACK);
			textview_blackname2.setTypeface(null, Typeface.NORMAL);
			textview_whitename2.setTextColor(Color.BLACK);
			textview_whitename2.setTypeface(null, Typeface.NORMAL);

			if ((curStep % 4) == 0) {
				textview_blackname.setTextColor(Color.RED);
				textview_blackname.setTypeface(null, Typeface.BOLD);
			} else if (((curStep) % 4) == 1) {
				textview_whitename.setTextColor(Color.RED);
				textview_whitename.setTypeface(null, Typeface.BOLD);
			} else if (((curStep) % 4) == 2) {
				textview_blackname2.setTextColor(Color.RED);
				textview_blackname2.setTypeface(null, Typeface.BOLD);
			} else if (((curStep) % 4) == 3) {
				textview_whitename2.setTextColor(Color.RED);
				textview_whitename2.setTypeface(null, Typeface.BOLD);
			}
		}
	}

	/**
	 * 刷新提子数显示
	 */
	public void updateTitleTimeInfo() {
		updateKillStoneCountViews();
	}

	public void updateKillStoneCountViews() {
		if (activity == null) {
			return;
		}
		if (cwygo == null || textview_blacktizi == null || textview_whitetizi == null) {
			return;
		}

		String text = activity.getString(R.string.kill_stone_count_title);
		final String strBlackKill = text + cwygo.GetBeKilledStoneCount(1);
		final String strWhiteKill = text + cwygo.GetBeKilledStoneCount(2);

		// 可能从非主线程调用，界面更新需在主线程执行
		Runnable runnable1 = new Runnable() {
			public void run() {
				if (textview_blacktizi != null) {
					textview_blacktizi.setText(strBlackKill);
				}

				if (textview_whitetizi != null) {
					textview_whitetizi.setText(strWhiteKill);
				}
			}
		};

		// Called on the main thread, this updates at once; otherwise the update is posted, so the
		// text may change after return.
		if (Looper.myLooper() == Looper.getMainLooper()) { // 如果是主线程直接运行
			runnable1.run();
		} else { // 非主线程则交给主线程运行
			activity.runOnUiThread(runnable1);
		}
	}

	public void updateTitleText(String text) {
		showTitleCommentView(text);
		chessBoard.invalidate();
	}

	//当前这一步扣除房间读秒值后已用的时间，不小于0
	int getCurrentStepCostTime(int remainingDuMiaoTime) {
		NetworkEngine engine = NetworkEngine.instance();
		if (engine == null) {
			return 0;
		}

		if (mode == 2 && NetworkEngine.instance().getLocalFireGameInfo() == null) {
			return 0;
		}

		if (mode == 3 && NetworkEngine.instance().getLocalWatchGameInfo() == null) {
			return 0;
		}

		int nLastStepTime = m_lastStepMoveTime;   // 上手走步时间
		int nNowTime = TelnozoUtil.GetTimeNow();

		int useCostTime = nNowTime - nLastStepTime;    // 上手以来花费的时间
		int duMiaoSeconds = useCostTime;
		if (mode == 2) {
			// With integer seconds this matches at 21, 41, 61 and so on, and only while playing,
			// not watching.
			if (useCostTime >= 20 && useCostTime % 20 == 1) {   // 每隔20秒向服务器请求一次对局信息
				NetworkEngine.instance().getGameSimpleInfo(NetworkEngine.instance().getLocalFireGameInfo().getnGameDeskID());
			}

			int nRoomID = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();
			int nDumiaoValue = NetworkEngine.instance().getRoomDumiaoValue(nRoomID);
			duMiaoSeconds = useCostTime - nDumiaoValue;
		} else if (mode == 3) {
			int nRoomID = NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID();
			int nDumiaoValue = NetworkEngine.instance().getRoomDumiaoValue(nRoomID);
			duMiaoSeconds = useCostTime - nDumiaoValue;
		}

		if (duMiaoSeconds < 0) {
			duMiaoSeconds = 0;
		}

		return duMiaoSeconds;
	}


    /**
     * Negative input is clamped to 0. Hours appear only when non-zero, e.g. 3725 gives "01:02:05"
     * and 125 gives "02:05".
     */
    public String long2Time(int deltaSeconds) {
        if (deltaSeconds < 0)
            deltaSeconds = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        hour = deltaSeconds / 3600;
        minute = deltaSeconds % 3600 / 60;
        second = deltaSeconds % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }


    public void exitInTheMiddleOfBattle() {
        saveGameData(this.mode);
        complete();
    }


    public void handleGameSimpleInfoFromNetworkServer(GameSimpleInfo gsi) {

        // now reload the board
        if (cwygo != null && gsi != null) {

            // step changed, reload the board
            if (cwygo.GetCurrentStep() != gsi.getnCurrentStep()) {
                my_network_move_submit_time = 0;

                // Mode 3 follows the watched game, every other mode the game being played. A full
                // reload is requested only when the start time matches, so notices about another
                // game are ignored.
                if (mode == 3) {
                    if (NetworkEngine.instance() != null
                            && NetworkEngine.instance()
                            .getLocalWatchGameInfo() != null) {
                        if (gsi.getnGameStartTime() == (NetworkEngine
                                .instance().getLocalWatchGameInfo()
                                .getnGameStartTime())) {
                            NetworkEngine
                                    .instance()
                                    .getGameInfo(
                                            NetworkEngine.instance()
                                                    .getLocalWatchGameInfo()
                                                    .getnGameRoomID(),
                                            NetworkEngine.instance()
                                                    .getLocalWatchGameInfo()
                                                    .getnGameDeskID(), 0);
                        }
                    }
                } else {
                    if (NetworkEngine.instance() != null
                            && NetworkEngine.instance()
                            .getLocalFireGameInfo() != null) {
                        if (gsi.getnGameStartTime() == (NetworkEngine
                                .instance().getLocalFireGameInfo()
                                .getnGameStartTime())) {
                            NetworkEngine
                                    .instance()
                                    .getGameInfo(
                                            NetworkEngine.instance()
                                                    .getLocalFireGameInfo()
                                                    .getnGameRoomID(),
                                            NetworkEngine.instance()
                                                    .getLocalFireGameInfo()
                                                    .getnGameDeskID(), 0);
                        }
                    }
                }

            }
        }
    }


    public void handleMoveRetFromNetworkServer(GameInfo game) {
        // A server ack for our move carries authoritative clocks, which replace the local ones.
        syncCostTImeFromNetworkServer(game.getnBlackCostTime(),
                game.getnWhiteCostTime(), game.getnCurStepBeginTime());
        my_network_move_submit_time = 0;
    }


    public void syncCostTImeFromNetworkServer(final int blackCostTime,
                                              final int whiteCostTime, final int curStepBeignTime) {

        // Color 2 maps the black clock to "my" side and the white clock to the opponent; color 1
        // swaps them.
        if (myChessColor == 2) {
            m_myKilledCostTime = blackCostTime;
            m_machineKilledcostTime = whiteCostTime;
        } else {
            m_machineKilledcostTime = blackCostTime;
            m_myKilledCostTime = whiteCostTime;
        }

        // The server's step begin time is converted to local time before being stored.
        m_lastStepMoveTime = NetworkEngine.instance().serverTimeToLocalTime(
                curStepBeignTime);
    }


    public void handleMoveFromNetworkPartner(
            final NetworkPartnerMoveInfo hGoMove) {

        if (cwygo == null || NetworkEngine.instance() == null)
            return;

        // reset
        my_network_move_submit_time = 0;

        setInForceCountState(hGoMove.isbInForceCountProcess());
        final short x = hGoMove.getwNextMoveCoord();
        final int c = hGoMove.getnNextMoveColor();

        // Coordinate 0 is a pass. It is applied only when it is that colour's turn; otherwise it
        // is dropped without a reload.
        if (x == 0) {
            if (c == cwygo.GetNextMoveColor()) {
                pass(c, true);
            }
        } else if (cwygo.CanMove(x, c) == true) {
            if (NetworkEngine.instance() != null) {
                // Clocks are synced from the cached fire game before the move is played.
                syncCostTImeFromNetworkServer(NetworkEngine.instance()
                        .getLocalFireGameInfo().getnBlackCostTime(),
                        NetworkEngine.instance().getLocalFireGameInfo()
                                .getnWhiteCostTime(), NetworkEngine.instance()
                                .getLocalFireGameInfo().getnCurStepBeginTime());
            }
            move(x, true);

        } else {
            // a repeat of one of the last two steps is reloaded without logging
            boolean repeat = false;
            int nCurstep = 0;
            nCurstep = cwygo.GetCurrentStep();
            StepInfo vt[] = cwygo.GetStepInfo();
            if (nCurstep >= 1) {
                if (vt[nCurstep - 1].getM_wCoord() == x
                        && c == vt[nCurstep - 1].getM_nColor()) {
                    repeat = true;
                }
            }
            if (!repeat && nCurstep >= 2) {
                if (vt[nCurstep - 2].getM_wCoord() == x
                        && c == vt[nCurstep - 2].getM_nColor()) {
                    repeat = true;
                }
            }
            // Whether or not it is a repeat, the game is fetched again from the server.
            if (!repeat) {
                Log.d(GameEngine.class.getCanonicalName(), "NetworkFireGameEngine");
            }
            if (NetworkEngine.instance() != null
                    && NetworkEngine.instance().getLocalFireGameInfo() != null) {
                NetworkEngine
                        .instance()
                        .getGameInfo(
                                NetworkEngine.instance().getLocalFireGameInfo()
                                        .getnGameRoomID(),
                                NetworkEngine.instance().getLocalFireGameInfo()
                                        .getnGameDeskID(), 0);
            }
        }

    }


    public void askReopenToNetworkPartner() {
        if (cwygo != null) {
            NetworkEngine.instance().askReopen(cwygo.GetCurrentStep());
            // State 9 is entered right after the reopen request is sent.
            updateState(9);
        }
    }


    public void allowReopenToNetworkPartner(boolean success) {
        if (success) {
            if (cwygo != null)
                NetworkEngine.instance().allowReopen(true,
                        cwygo.GetCurrentStep() - 2);
        } else {
            if (cwygo != null)
                NetworkEngine.instance().allowReopen(false,
                        cwygo.GetCurrentStep());
        }
    }


    public void askPeaceToNetworkPartner() {
        // Disabling the button first keeps a second tap from sending another request.
        setImageButtonEnabled(peacebtn, false);
        NetworkEngine.instance().askPeace();
    }


    public void allowPeaceToNetworkPartner(boolean peace) {
        NetworkEngine.instance().agreePeace(peace);
    }


    public void resignToNetworkPartner() {
        NetworkEngine.instance().resign(0);
    }


    public void askStartCountToNetworkPartner() {
        // Disabling the button first keeps a second tap from sending another request.
        setImageButtonEnabled(countbtn, false);
        NetworkEngine.instance().askStartCount();
    }


    public void agreeStartCountToNetworkPartner(boolean success) {
        NetworkEngine.instance().agreeStartCount(success);
    }


    public void notifyForceCountToNetworkPartner() {
        MobclickAgent.onEvent(activity, "NetGame_LaunchForceCount2");

        NetworkEngine.instance().notifyForceCount();
    }


    public void askAgreeCountResultToNetworkPartner(final CountResult result) {
        NetworkEngine.instance().askAgreeCountResult(result.getnGameResult(),
                result.getnWinColor(), result.getnBlackValueCount(),
                result.getnWhiteValueCount());
    }


    public void agreeCountResultToNetworkPartner(
            final NetworkPartnerAskAgreeCountResultInfo ainfo) {
        NetworkEngine.instance().agreeCountResult(ainfo.getnAgreeResult(),
                ainfo.getnGameResult(), ainfo.getnWinColor(),
                ainfo.getnBlackValueCount(), ainfo.getnWhiteValueCount());
    }


    public void countWithResult(final CountResult result) {
        NetworkEngine.instance().countWithResult(result.getnGameResult(),
                result.getnWinColor(), result.getArAllCoordStatus());
    }


    public void handleGameInfoForNetworkFire(GameInfo game) {

        // With no local game yet the info starts a new one. Otherwise it is taken only if the
        // start time matches and the board size equals MainHelper.WYLINES.
        if (NetworkEngine.instance().getLocalFireGameInfo() == null) {
            startNetworkGame(game);
            recoverChessBoard();
        } else {
            if ((NetworkEngine.instance().getLocalFireGameInfo()
                    .getnGameStartTime() == game.getnGameStartTime())
                    && game.getnBoardSize() == MainHelper.WYLINES) {
                refreshNetworkGame(game);
                recoverChessBoard();
            } else {
                Log.d(GameEngine.class.getCanonicalName(),
                        "ignore the GameInfo, since timestamp is different.");
            }
        }

        // NetworkFireHelper is reset while the game is still under 10 steps.
        if (game.getnCurrentStep() < 10) {
            NetworkFireHelper.reset(activity.getBaseContext());
        }

        my_network_move_submit_time = 0;

        syncCostTImeFromNetworkServer(game.getnBlackCostTime(),
                game.getnWhiteCostTime(), game.getnCurStepBeginTime());

        // set player nick strings
        strBlackPlayer = game.getStrBlackNick();
        strWhitePlayer = game.getStrWhiteNick();
        // Second nicks change only in four-player games; otherwise the previous values are shown.
        if (game.nFourPlayGameFlag > 0) {
            this.strBlackPlayer2 = game.getStrBlackNick2();
            this.strWhitePlayer2 = game.getStrWhiteNick2();
        }

        // The room is shown 1-based and the desk as is, e.g. room 0, desk 5 gives "1-5".
        String strRoomAndDesk = String.format("%d-%d",
                game.getnGameRoomID() + 1, game.getnGameDeskID());

        // Status 1 replaces the room and desk text with a string resource.
        if (game.getnGameStatus() == 1) {
            strRoomAndDesk = activity.getString(R.string.game_infupan_text);
        }

        updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer,
                strBlackPlayer2, strWhitePlayer2, strRoomAndDesk);

    }


    public void handleGameInfoForNetworkWatch(GameInfo game) {

        if (NetworkEngine.instance().getLocalWatchGameInfo() == null) {
            startWatchNetworkGame(game);
            recoverChessBoard();
        } else {
            if ((NetworkEngine.instance().getLocalWatchGameInfo()
                    .getnGameStartTime() == game.getnGameStartTime())
                    && game.getnBoardSize() == MainHelper.WYLINES) {
                refreshWatchedNetworkGame(game);
                recoverChessBoard();
            } else {
                Log.d(GameEngine.class.getCanonicalName(),
                        "ignore the GameInfo, since timestamp is different.");
            }
        }

        // A watcher has no side, so black is always put in the "my" clock slot.
        myChessColor = 2;
        machineChessColor = 1;

        syncCostTImeFromNetworkServer(game.getnBlackCostTime(),
                game.getnWhiteCostTime(), game.getnCurStepBeginTime());

        // set player nick strings
        strBlackPlayer = game.getStrBlackNick();
        strWhitePlayer = game.getStrWhiteNick();
        if (game.nFourPlayGameFlag > 0) {
            this.strBlackPlayer2 = game.getStrBlackNick2();
            this.strWhitePlayer2 = game.getStrWhiteNick2();
        }

        String strRoomAndDesk = String.format("%d-%d",
                game.getnGameRoomID() + 1, game.getnGameDeskID());

        if (game.getnGameStatus() == 1) {
            strRoomAndDesk = activity.getString(R.string.game_infupan_text);
        }

        updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer,
                strBlackPlayer2, strWhitePlayer2, strRoomAndDesk);

    }


    public void exitMatch(boolean bNotifyServer) {
        if (bNotifyServer) {
            // Code 8 is sent when playing black, 9 when playing white.
            int nRetCode = 8;
            if (myChessColor == 1) {
                nRetCode = 9;
            }

            NetworkEngine.instance().exitMatch(nRetCode);
        }

        // The game is ended locally before the state changes to 7, whether or not the server was
        // told.
        endNetworkGame(false);
        realEndNetworkGame();
        updateState(7);
    }


    public void endVaryStatus() {

        if (mode == 3) {
            while (curStepOfResearchPlay > 0) {
                movePrev(false);
            }
        }

        if (mode == 5) {
            // This loop ends only once movePrevInLiveGame clears isLiveGameInResearch.
            while (isLiveGameInResearch == true) {
                movePrevInLiveGame(false);
            }
        }
    }


    public void movePrev(boolean playsound) {
        if (curStepOfWatchedNetGame > 0 || curStepOfResearchPlay > 0) {

            if (mode != 0) {
                // enable the forward buttons
                setImageButtonEnabled(moveNextbtn, true);
                setImageButtonEnabled(fastMoveNextbtn, true);
            }

            // Stepping back from live following (mode 0) switches to browsing the watched steps
            // (mode 1).
            if (getWatchMode() == 0) {
                setWatchMode(1);
                if (curStepOfWatchedNetGame > 0) {
                    curStepOfWatchedNetGame--;
                    reopen(playsound);
                }
            } else if (getWatchMode() == 1) {
                if (curStepOfWatchedNetGame > 0) {
                    curStepOfWatchedNetGame--;
                    reopen(playsound);
                }
            } else if (getWatchMode() == 2) {
                if (curStepOfResearchPlay > 0) {
                    curStepOfResearchPlay--;

                    reopen(playsound);
                }

                // Once the research branch is back at step 0 it is discarded and browsing returns
                // to the watched game.
                if (curStepOfResearchPlay <= 0) {
                    if (sharevarifybutton != null
                            && (mode == 3 || mode == 5)) {
                        sharevarifybutton.setVisibility(View.INVISIBLE);
                    }
                    setWatchMode(1);
                    stepListOfResearchPlay.clear();
                    curStepOfResearchPlay = 0;
                }
            }
        }
    }


    public void fastMovePrev() {
        int nSteps = FAST_MOVE_STEP_NUM;
        if (getWatchMode() == 2) {
            // In research mode the cap counts both research and watched steps. With 4 research and
            // 20 watched steps, 15 calls are made; after the 4th, movePrev falls back to watched
            // steps.
            int nAvailableSteps = curStepOfResearchPlay
                    + curStepOfWatchedNetGame;
            nSteps = nAvailableSteps < nSteps ? nAvailableSteps : nSteps;
        } else {
            nSteps = curStepOfWatchedNetGame < nSteps ? curStepOfWatchedNetGame
                    : nSteps;
        }

        // Each step is silent; one sound plays after the batch.
        for (int i = 0; i < nSteps; i++) {
            movePrev(false);
        }
        GameEngineHelper.playKillSoundEffect();

    }


    public void recoverWatchedGame() {
        // We must ask the network for the current board again.
        if (NetworkEngine.instance() != null
                && NetworkEngine.instance().getLocalWatchGameInfo() != null) {
            NetworkEngine
                    .instance()
                    .getGameInfo(
                            NetworkEngine.instance().getLocalWatchGameInfo()
                                    .getnGameRoomID(),
                            NetworkEngine.instance().getLocalWatchGameInfo()
                                    .getnGameDeskID(), 0);
        }

    }


    /**
     * Synchronized because fastMoveNext and the button handlers may advance the same counters.
     */
    public synchronized void moveNext(boolean playsound) {

        if (getWatchMode() == 1) {

            if (curStepOfWatchedNetGame < stepListOfWatchedNetGame.size()) {
                StepInfo osi = stepListOfWatchedNetGame
                        .get(curStepOfWatchedNetGame);
                curStepOfWatchedNetGame++;

                if (osi.getM_wCoord() == 0) {
                    pass(osi.getM_nColor(), playsound);
                } else {
                    move(osi.getM_wCoord(), playsound);
                }
            } else if (curStepOfWatchedNetGame >= stepListOfWatchedNetGame
                    .size()) {
                // At the end of the watched list, mode 3 asks the server for newer moves. Mode 4
                // has no more to get, so the forward buttons are disabled.
                if (mode == 3) {
                    recoverWatchedGame();
                } else if (mode == 4) {
                    setImageButtonEnabled(moveNextbtn, false);
                    setImageButtonEnabled(fastMoveNextbtn, false);
                }
            } else {
                setImageButtonEnabled(moveNextbtn, false);
                setImageButtonEnabled(fastMoveNextbtn, false);
            }
        } else if (getWatchMode() == 2) {
            if (curStepOfResearchPlay < stepListOfResearchPlay.size()) {
                StepInfo osi = stepListOfResearchPlay.get(curStepOfResearchPlay);
                curStepOfResearchPlay++;
                if (osi.getM_wCoord() == 0) {
                    pass(osi.getM_nColor(), playsound);
                } else {
                    move(osi.getM_wCoord(), playsound);
                }

                // Reaching the last research step disables forward navigation.
                if (curStepOfResearchPlay >= stepListOfResearchPlay.size()) {
                    setImageButtonEnabled(moveNextbtn, false);
                    setImageButtonEnabled(fastMoveNextbtn, false);
                }
            } else {
                setImageButtonEnabled(moveNextbtn, false);
                setImageButtonEnabled(fastMoveNextbtn, false);
            }
        } else {
            setImageButtonEnabled(moveNextbtn, false);
            setImageButtonEnabled(fastMoveNextbtn, false);
        }
    }


    public void fastMoveNext() {
        int nSteps = FAST_MOVE_STEP_NUM;

        if (getWatchMode() == 1) {
            // The batch is capped at the steps left, e.g. 30 stored with 20 applied gives 10.
            int nAvailableSteps = stepListOfWatchedNetGame.size()
                    - curStepOfWatchedNetGame;
            nSteps = nAvailableSteps < nSteps ? nAvailableSteps : nSteps;

            for (int i = 0; i < nSteps; i++) {
                moveNext(false);
            }
        } else if (getWatchMode() == 2) {
            int nAvailableSteps = stepListOfResearchPlay.size()
                    - curStepOfResearchPlay;
            nSteps = nAvailableSteps < nSteps ? nAvailableSteps : nSteps;

            for (int i = 0; i < nSteps; i++) {
                moveNext(false);
            }
        } else {
            setImageButtonEnabled(moveNextbtn, false);
            setImageButtonEnabled(fastMoveNextbtn, false);
        }

        GameEngineHelper.playMoveSoundEffect();
    }


    public void handleViewGoMoveInfo(ViewGoMoveInfo hgi) {

        short x = hgi.getwNextMoveCoord();
        int c = hgi.getnNextMoveColor();
        int curStep = hgi.getnCurrentStep();

        // coordinate 0 is a pass
        int type = (x == 0) ? 9 : 1;

        StepInfo osi = new StepInfo();
        osi.setM_wCoord(x);
        osi.setM_nColor(c);
        // Step numbers are 1-based, e.g. with 12 watched steps stored this one becomes step 13.
        osi.setM_nStep(stepListOfWatchedNetGame.size() + 1);
        osi.setM_nType(type);

        // Live moves are applied only while following the game (watch mode 0), outside states 5,
        // 6, 10 and 11, and only when the board sits exactly on the last watched step.
        if (getWatchMode() == 0) {
            if (this.state != 5
                    && this.state != 6
                    && this.state != 11
                    && this.state != 10) {
                int nSteps = cwygo.GetCurrentStep();
                if (nSteps == curStepOfWatchedNetGame) {

                    // The server's step count is ahead of ours, so at least one move was missed
                    // and the whole game is fetched again.
                    if (curStep > curStepOfWatchedNetGame) {
                        recoverWatchedGame();
                    } else {
                        if (!cwygo.CanMove(x, c)) {
                            StepInfo vt[] = cwygo.GetAllStepInfo();

                            int curstep = this.cwygo.GetCurrentStep();
                            // An illegal move that repeats the last step is a duplicate already on
                            // the board, so only the state is refreshed. A repeat of the step
                            // before it is ignored. Anything else means the board has drifted and
                            // is reloaded from the server.
                            if (curstep > 1 && vt[curstep - 1].getM_wCoord() == x
                                    && vt[curstep - 1].getM_nColor() == c) {
                                updateState(2);
                                return;
                            } else {
                                if (curstep > 2
                                        && vt[curstep - 2].getM_wCoord() == x
                                        && vt[curstep - 2].getM_nColor() == c) {
                                } else {
                                    recoverWatchedGame();
                                }
                            }
                        } else {
                            // Append first, then advance the counter, so it keeps equalling the
                            // number of watched steps applied.
                            stepListOfWatchedNetGame.add(osi);
                            curStepOfWatchedNetGame++;
                            // Times here use the move's server time, not the step begin time from
                            // a full GameInfo.
                            syncCostTImeFromNetworkServer(
                                    hgi.getnBlackCostTime(),
                                    hgi.getnWhiteCostTime(),
                                    hgi.getnGoMoveSvrTime());
                            if (x == 0) {
                                pass(c, true);
                            } else {
                                move(x, true);
                            }
                        }
                    }
                }
            }
        }
        updateState(2);
    }
    
    /**
     * Maps a server game-end notice to an end code and returns its text. Codes: 0 for reason 0,
     * the raw server result for reason 1, ±99999999 for reason 2, ±100000000 for reasons 3/4,
     * ±100000001 for reasons 5/6 and ±100000002 for reasons 8/9. An unknown reason is logged and
     * the code stays 0.
     */
    public String handleNetGameEndMessage(NetworkServerGameEndInfo info) {
    	int nGotScoreForMe = 0;
    	m_nTheGameEndResult = 0;
    	
		// This adjusted copy lives only in m_nTheSaveGameEndResult. The returned message is built
		// from m_nTheGameEndResult.
		m_nTheSaveGameEndResult = info.getnGameEndResult();
		
		// Only when the magnitude exceeds 360000 is the saved sign forced, positive for winner 2
		// and negative for winner 1. For example, winner 2 with -400000 becomes 400000. Smaller
		// values keep their sign.
		if (info.getnWinColor() == 2) {
			if (m_nTheSaveGameEndResult < 0
					&& Math.abs(m_nTheSaveGameEndResult) > 360000) {
				m_nTheSaveGameEndResult = -m_nTheSaveGameEndResult;
			}
		} else if (info.getnWinColor() == 1) {
			if (m_nTheSaveGameEndResult > 0
					&& Math.abs(m_nTheSaveGameEndResult) > 360000) {
				m_nTheSaveGameEndResult = -m_nTheSaveGameEndResult;
			}
		}
		
		int nGameEndReason = info.getnGameEndReason();
		if ( nGameEndReason == 0) {
			m_nTheGameEndResult = 0;
		} else {
			if ( nGameEndReason == 8) {
				// Reasons 8 and 9 take their sign from machineChessColor, while reasons 2 to 6 use
				// myChessColor.
				if ( machineChessColor == 2) {
					m_nTheGameEndResult = 100000002;
				}else{
					m_nTheGameEndResult = -100000002;
				}
			} else if ( nGameEndReason == 9) {
				if ( machineChessColor == 2) {
					m_nTheGameEndResult = -100000002;
				}else{
					m_nTheGameEndResult = 100000002;
				}
			} else if ( nGameEndReason == 1) {
				// Reason 1 uses the server result as received, not the sign-adjusted copy above.
				m_nTheGameEndResult = info.getnGameEndResult();
			} else if ( nGameEndReason == 2) {
				if (info.getnWinColor() == myChessColor) {
					m_nTheGameEndResult = 99999999;
				} else {
					m_nTheGameEndResult = -99999999;
				}
			} else if ( nGameEndReason == 3) {
				// Reasons 3 to 6 overwrite the winner color on info itself, so the score pick
				// below and any later reader of info see that color.
				if (info.getnWinColor() != 1) {
					info.setnWinColor(1);
				}
				
				if (myChessColor == 2) {
					m_nTheGameEndResult = -100000000;
				} else {
					m_nTheGameEndResult = 100000000;
				}
			} else if ( nGameEndReason == 4) {
				if (info.getnWinColor() != 2) {
					info.setnWinColor(2);
				}
				
				if (myChessColor == 2) {
					m_nTheGameEndResult = 100000000;
				} else {
					m_nTheGameEndResult = -100000000;
				}
			} else if ( nGameEndReason == 5) {
				if (info.getnWinColor() != 1) {
					info.setnWinColor(1);
				}
				
				if (myChessColor == 2) {
					m_nTheGameEndResult = -100000001;
				} else {
					m_nTheGameEndResult = 100000001;
				}
			} else if ( nGameEndReason == 6) {
				if (info.getnWinColor() != 2) {
					info.setnWinColor(2);
				}
				
				if (myChessColor == 2) {
					m_nTheGameEndResult = 100000001;
				} else {
					m_nTheGameEndResult = -100000001;
				}
			} else {
				Log.d(GameEngine.class.getCanonicalName(), "OnSvrNotifyGameEnd Error PARAMETER error");
			}
			
			if ( info.getnWinColor() == myChessColor) {
				if ( info.getnWinColor() == 2) {
					nGotScoreForMe = info.getnBlackGotScore();
				}else{
					nGotScoreForMe = info.getnWhiteGotScore();
				}
			}else{
				if ( info.getnWinColor() == 2) {
					nGotScoreForMe = info.getnWhiteGotScore();
				}else{
					nGotScoreForMe = info.getnBlackGotScore();
				}
			}
		}
		
		return generateNetGameEndMessage( m_nTheGameEndResult, nGotScoreForMe );
    }
    
    /**
     * Codes strictly between the ±99999999 sentinels are a margin in hundredths: 750 formats as
     * 7.5, and -750 formats as 7.5 with the losing text. A code beyond ±100000002 falls through
     * and returns null, so callers must handle null.
     */
    private String generateNetGameEndMessage(int nGameEndresult, int nGotScoreForMe) {
        if ( nGameEndresult == 0) 
        {
        	return String.format(activity.getString(R.string.game_result001), nGotScoreForMe);
        } 
        else if ( nGameEndresult == 100000000) 
        {
        	return String.format(activity.getString(R.string.game_result002), nGotScoreForMe);
        }  
        else if ( nGameEndresult == -100000002 || nGameEndresult == -100000001) 
        {
        	return String.format(activity.getString(R.string.game_result003), nGotScoreForMe);
        }
        else if ( nGameEndresult == -100000000 ) 
        {
        	return String.format(activity.getString(R.string.game_result004), nGotScoreForMe);
        }    
        else if ( nGameEndresult == 100000001 )
        {
        	return String.format(activity.getString(R.string.game_result005), nGotScoreForMe);
        }
        else if ( nGameEndresult == 100000002 )
        {
        	return String.format(activity.getString(R.string.game_result006), nGotScoreForMe);
        }
        else if ( nGameEndresult == 99999999)
        {
        	if (machineChessColor == 2)
        		return String.format(activity.getString(R.string.game_result007), nGotScoreForMe);
        	else
        		return String.format(activity.getString(R.string.game_result008), nGotScoreForMe);
        }
        else if ( nGameEndresult == -99999999)
        {
        	if (machineChessColor == 2)
        		return String.format(activity.getString(R.string.game_result009), nGotScoreForMe);
        	else
        		return String.format(activity.getString(R.string.game_result010), nGotScoreForMe);
        }
        else if ( nGameEndresult > 0 && nGameEndresult < 99999999)
        {
        	if (machineChessColor == 2)
        		return String.format(activity.getString(R.string.game_result011), nGameEndresult/100.0, nGotScoreForMe);
        	else
        		return String.format(activity.getString(R.string.game_result012), nGameEndresult/100.0, nGotScoreForMe);
        } 
        else if ( nGameEndresult < 0 && nGameEndresult > -99999999 )
        {
        	if (machineChessColor == 2)
        		return String.format(activity.getString(R.string.game_result013), -nGameEndresult/100.0, nGotScoreForMe);
        	else
        		return String.format(activity.getString(R.string.game_result014), -nGameEndresult/100.0, nGotScoreForMe);
        } else {
        	return null;
        }
    }

   
    /**
     * Returns 0 while no engine is loaded.
     */
    public int GetCurrentStep() {
    	if (cwygo != null)
    		return cwygo.GetCurrentStep();
    	else
    		return 0;
    } 

	/**
	 * The SGF is loaded with resume only to read every step. The steps must be read before
	 * destory() and start(), which begin an empty board. Moves are then replayed from
	 * stepListOfWatchedNetGame starting at step 0. A null history is ignored.
	 */
	public void startGameHistoryReview(GameHistory ghGameHistory, int showMode) {
		if (ghGameHistory == null) {
			return;
		}

		gameHistoryInfo = ghGameHistory;
		long time0 = System.currentTimeMillis();
		strBlackPlayer = ghGameHistory.getBlackPlayer();
		strWhitePlayer = ghGameHistory.getWhitePlayer();

		// History review always puts the viewer on color 2.
		myChessColor = 2;
		resume(4,
				ghGameHistory.getRangziNumber(),
				1, myChessColor,
				3, ghGameHistory.getSgf(),
				null, 0, 0, 19,
				fsettedkomi);

		long time1 = System.currentTimeMillis();
		StepInfo[] pStepInfos = cwygo.GetAllStepInfo();

		cwygo.GetCurrAllStones();

		cwygo.GetCurrentStep();

		destory();

		long time2 = System.currentTimeMillis();

		start(4,
				ghGameHistory.getRangziNumber(),
				1, myChessColor,
				3,
				19, fsettedkomi);

		long time3 = System.currentTimeMillis();
		
		stepListOfWatchedNetGame = new ArrayList<StepInfo>();
		if (pStepInfos != null) {
			for (StepInfo pStepInfo : pStepInfos) {
				stepListOfWatchedNetGame.add(pStepInfo);
			}
		}

		long time4 = System.currentTimeMillis();
		curStepOfWatchedNetGame = 0;
		
		stepListOfResearchPlay = new ArrayList<StepInfo>();
		curStepOfResearchPlay = 0;

		setWatchMode(1);
		setAutoShowOn(false);
		

		strBlackPlayer = ghGameHistory.getBlackPlayer();
		strWhitePlayer = ghGameHistory.getWhitePlayer();
		String strDate = ghGameHistory.getStrDate();
		if (strDate == null) {
			strDate = "";
		}
		strDate = strDate.trim();
		showPlayerTitleBar(strDate);

		clearHistoryTitleTimeViews();

		long time5 = System.currentTimeMillis();
		
		if (showMode == 1) {
			// showMode 1 jumps straight to the last step, so it relies on GetAllStepInfo having
			// returned a non-null array.
			directMoveToStep(pStepInfos.length);
			setButtonsEnabled(true);
			
			ghGameHistory.getGameResult();
		} else {
			// Any other mode shows the first move and leaves the rest to the auto-show task.
			moveNext(true);
			setButtonsEnabled(true);
			startAutoShowThread();
		}
		
		
		long time6 = System.currentTimeMillis();
		String.format(
				"startGameHistoryReview is %d,%d,%d,%d,%d,%d",
				time1 - time0, 
				time2-time1,
				time3 - time2,
				time4 - time3,
				time5 - time4,
				time6 - time5);
		
		updateKillStoneCountViews() ;
 
	}

	/**
	 * Without an executor nothing is scheduled and auto-show does not run.
	 */
	public void startAutoShowThread() {
		if ( LIMITED_TASK_EXECUTOR != null) {
			LIMITED_TASK_EXECUTOR.execute(gameHistoryAutoshowThread);
		}
	}
	
	public void endGameHistoryReview() {
		complete();
	}

	/**
	 * Watch mode 2 undoes research moves, and research inside a live game is recovered. Otherwise
	 * only isAutoShowOn() is called.
	 */
	public void switchAutoshowOrRecover() {
		if (getWatchMode() == 2) {
			recoverGameHistory();
		} else if ( isLiveGameInResearch) {
			recoverInLiveGame();
		} else {
            isAutoShowOn();
		}
	}

	private void recoverGameHistory() {
        // One movePrev per recorded research move.
        for(int i = 0; i < stepListOfResearchPlay.size(); i++) {
        	movePrev(false);
        }
		
        GameEngineHelper.playKillSoundEffect();
	}

    public void startCountdown() {
    	setCountdownCanceled(false);
 
    	// stopCountdown only sets the canceled flag; it does not cancel this task.
    	new CountdownTask().executeOnExecutor(LIMITED_TASK_EXECUTOR, 0);
    }
    
    public void stopCountdown() {
    	setCountdownCanceled(true);
    	
    }
    
	public void judgeWatchedGame( int nWinColor) {
		// Relies on NetworkEngine holding watched-game info; a null result throws on the next
		// line.
		GameInfo netGameInfo = NetworkEngine.instance().getLocalWatchGameInfo();
		NetworkEngine.instance().judgeTerminateGame(netGameInfo.getnGameRoomID(), netGameInfo.getnGameDeskID(), netGameInfo.getnGameStartTime(), nWinColor);
	}

	public void recoverChessBoard() {
		clearAIHelperFlags();

				if (chessBoard.isZooming()) {
					chessBoard.recover();
				}
	}


	
	/**
	 * Branch and research state is reset before start(). Non-static games replay the main line to
	 * its end. Static games show the first node and hand the rest to auto-show.
	 */
	public void startLiveGame( SGFTree tree, boolean bStaticLiveGame ) {
		this.bStaticLiveGame = bStaticLiveGame;
		
		subBranchNodeList = new ArrayList<TreeNode>();
		rootStack = new Stack<TreeNode>();
		
		liveGameResearchCoordList = new ArrayList<Short>();
		liveGameResearchIndex = 0;
		
		liveGameDescription = new StringBuffer();
		
		pLiveNode = tree.top();
		
		showLiveGameDescription();
		
		start(5, 0, 1, 
				2, 3,
				19, fsettedkomi);
		
		// Only the first action of the top node is checked. If White moves first, color 2 passes
		// so White plays on its own turn.
		if (((Action) pLiveNode.node().actions().content()).type().equals("W")) {
			pass(2, false);
		}
		
		if( !bStaticLiveGame) {
			goThroughLiveGameTree();
		} else {
			moveNextInLiveGame(true);
			
			startAutoShowThread();
		}

		// Read after the replay, so it counts the moves shown at this point.
		livegameallSteps=cwygo.GetRealStepCount();
		updateKillStoneCountViews() ;
	}
		
	/**
	 * Follows first children only, playing each node. Sound, comment and branch buttons are
	 * produced once, at the leaf.
	 */
	protected void goThroughLiveGameTree() {
		while ( true ) {
			showLiveGameNodeMove(false);

			if (!pLiveNode.haschildren()) {
				GameEngineHelper.playMoveSoundEffect();
				
				showLiveGameNodeComment();

				showLiveGameSubBranches();
				
				return;
			} else {
				pLiveNode = pLiveNode.firstChild();
				continue;
			}
			
		} 
	}

	protected void showLiveGameDescription() {
		// Static live games show no description.
		if (bStaticLiveGame) {
			return;
		}
		
		// Cleared so repeated calls do not pile up text.
		liveGameDescription.delete(0, liveGameDescription.length());
		
		liveGameDescription.append(activity.getString(R.string.date) + ":").append(theliveQipu != null ? theliveQipu.getGameDate() : strLiveGameDate).append(" ");
		
		liveGameDescription.append(activity.getString(R.string.activity_016)).append(strBlackPlayer).append(" ");
		
		liveGameDescription.append(activity.getString(R.string.activity_017)).append(strWhitePlayer).append(" ");
		
		String strDate = "";
		if(theliveQipu != null && theliveQipu.getGameDate() != null) {
			strDate = theliveQipu.getGameDate();
		} else {
			strDate = strLiveGameDate;
		}
        if ( strDate == null ) {
        	strDate = "";
        }
		showPlayerTitleBar(strDate);
	}

	public void showPlayerTitleBar(String strDate) {
		hideTitleCommentView();

		if ( strDate == null ) {
			strDate = "";
		}

		if ( textview_blackname != null) {
			textview_blackname.setSingleLine(true);
			textview_blackname.setMaxLines(1);
			textview_blackname
					.setEllipsize(TextUtils.TruncateAt.END);
			textview_blackname.setText(strBlackPlayer == null ? "" : strBlackPlayer);
		}

		if ( textview_whitename != null) {
			textview_whitename.setSingleLine(true);
			textview_whitename.setMaxLines(1);
			textview_whitename
					.setEllipsize(TextUtils.TruncateAt.END);
			textview_whitename.setText(strWhitePlayer == null ? "" : strWhitePlayer);
		}

		if ( textview_deskinfo != null) {
			textview_deskinfo.setSingleLine(true);
			textview_deskinfo.setMaxLines(1);
			textview_deskinfo
					.setEllipsize(TextUtils.TruncateAt.END);
			textview_deskinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.f);
			textview_deskinfo.setText(strDate);
		}
		
		if ( mode == 4) {
			clearHistoryTitleTimeViews();
		}
	
		updateKillStoneCountViews();
	}

	private void clearHistoryTitleTimeViews() {
		if ( textview_blacktime != null) {
			textview_blacktime.setText("");
		}
		if ( textview_whitetime != null) {
			textview_whitetime.setText("");
		}
		if ( textview_blackdumiao != null) {
			textview_blackdumiao.setText("");
		}

		if ( textview_whitedumiao != null) {
			textview_whitedumiao.setText("");
		}
	}
	
	/**
	 * Plays every B or W action of the current node and ignores other properties.
	 */
	protected void showLiveGameNodeMove(boolean quiet) {
		ListElement actionList = pLiveNode.node().actions();

		while ( actionList != null) {
			Action action = (Action)actionList.content();
			
			if (action.type().equals("B") || action.type().equals("W")) {
				@SuppressWarnings("unchecked")
				String strPos = (String)action.arguments().content();
				short nPos = TelnozoUtil.getCoordFromStr(strPos);
				
				// coordinate 0 means a pass
				if ( nPos == 0) {
					if ( cwygo != null ) {
						// The pass uses the engine's next color, not the color named by the
						// property.
						pass( cwygo.GetNextMoveColor(), quiet);
					}
				} else {
					move( nPos, quiet);
				}
			}
			
			actionList = actionList.next();
		}
	}
	
	protected void showLiveGameNodeComment() {
		if (bStaticLiveGame) {
			return;
		}
		
		// Cleared first so marks from the previous node do not linger.
		chessBoard.clearLetterMarks();
		
		String strCommentText = null;
		ListElement actionList = pLiveNode.node().actions();
		
		while ( actionList != null) {
			Action action = (Action)actionList.content();
			
			if (action.type().equals("C")) {
				// If a node has several C actions, the last one wins.
				strCommentText = action.argument().trim();
			} else if (action.type().equals("LB")) {
                String strPosition = null;
                int nColumn = 0; 
                int nRow = 0;
                char cTitle = 'A';
				
				@SuppressWarnings("unchecked")
				ListElement positionList = action.arguments();
				
				while ( positionList != null) {
					strPosition = (String)positionList.content();
					strPosition = strPosition.toLowerCase();
					
					// label format is "<col><row>:<letter>"
					if (strPosition.length() >= 4) {
						// The string is lowercased first, so 'a' maps to 1. For example, "CD:A"
						// gives column 3, row 4 and the letter 'a'. Labels shorter than four
						// characters are skipped.
						nColumn = strPosition.charAt(0) - 96;
						nRow = strPosition.charAt(1) - 96;
						cTitle = strPosition.charAt(3);
						
	                    LetterMark supuLetterMark = new LetterMark(activity,  nColumn,  nRow,  cTitle);
	                    chessBoard.addLetterMark( supuLetterMark);
					}
					
					positionList = positionList.next();
				}
			}
			
			actionList = actionList.next();
		}
		
		if (strCommentText != null) {
			updateTitleText(strCommentText);
		} else {
			String strDate = "";
			if(theliveQipu != null && theliveQipu.getGameDate() != null) {
				strDate = theliveQipu.getGameDate();
			} else {
				strDate = strLiveGameDate;
			}
	        if ( strDate == null ) {
	        	strDate = "";
	        }
			showPlayerTitleBar(strDate);
		}
	}
	
	public void endLiveGame() {	
		complete();
	}

	/**
	 * During research this steps back through research moves first. Reaching index 0 leaves
	 * research and, in modes 3 and 5, hides the share button. Outside research it moves to the
	 * parent position. If that node is where a branch was entered, it is popped, and an empty
	 * stack ends sub-branch state. At the root nothing happens.
	 */
	public void movePrevInLiveGame( boolean quiet) {
		if (isLiveGameInResearch)
		{
			liveGameResearchIndex--;
			reopen(quiet);
			
			if ( liveGameResearchIndex <= 0)
			{
				isLiveGameInResearch = false;
				
				liveGameResearchCoordList.clear();
				
				if ( mode == 3 || mode == 5) {
					if ( sharevarifybutton != null ) {
						sharevarifybutton.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			setImageButtonEnabled( moveNextbtn, true );
			setImageButtonEnabled( fastMoveNextbtn, true );
		
			return;
		}
		else if (pLiveNode != null && pLiveNode.parent() != null )
		{	
		    pLiveNode = pLiveNode.parentPos();
		    reopen(quiet);
		    
		    if (rootStack.size() > 0 && rootStack.peek() == pLiveNode) {
		    	rootStack.pop();
		    	
		    	if (rootStack.size() <= 0) {
		    		isLiveGameInSubBranch = false;
		    	}
		    }
		
		    // The root node shows the game description instead of a node comment.
		    if (pLiveNode!= null && pLiveNode.parent() != null)
		    {
		        showLiveGameNodeComment();
		    }
		    else
		    {
		    	showLiveGameDescription();
		    }
		
		    showLiveGameSubBranches();
		
		    setImageButtonEnabled( moveNextbtn, true );
		    setImageButtonEnabled( fastMoveNextbtn, true );
		}
	}
	
	protected void showLiveGameSubBranches() {
		// Buttons are made only for children after the first, because the first child is the main
		// line followed by goThroughLiveGameTree. They are numbered from 1.
		if ( pLiveNode.haschildren() && pLiveNode.firstChild() != pLiveNode.lastChild()) {
			ListElement nextChildrenList = pLiveNode.children().first().next();
			
			subBranchNodeList.clear();
			liveBrnButtonBar.removeAllViews();			
			
			while ( nextChildrenList != null) {
				
				TreeNode node = (TreeNode)nextChildrenList.content();
				subBranchNodeList.add(node);
				
				nextChildrenList = nextChildrenList.next();
			}
			
			for (int n = 0; n < subBranchNodeList.size(); n++) {
				final TreeNode branchRootNode = subBranchNodeList.get(n);
				Button branButton = new Button(activity);
				// Raw pixels, not scaled for screen density.
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(120, 55);
				branButton.setLayoutParams(param);
				branButton.setText(activity.getString(R.string.activity_087)+ (n + 1));

				branButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The branch point is pushed so movePrevInLiveGame can pop it when the
						// user steps back onto it.
						rootStack.push(pLiveNode);
						
						pLiveNode = branchRootNode;
						
						goThroughLiveGameTree();

						isLiveGameInSubBranch = true;	
					}});
				liveBrnButtonBar.addView(branButton);	
			}
		} else if ( subBranchNodeList.size() > 0) {
		    subBranchNodeList.clear();
		    liveBrnButtonBar.removeAllViews();
		    liveBrnButtonBar.setLayoutParams(new LinearLayout.LayoutParams(MainHelper.screenWidth, 0));
		}
	}

    public void moveNextInLiveGame(boolean bplay) {
        if(cwygo == null)
            return;

        if (isLiveGameInResearch) {
            if (liveGameResearchIndex < liveGameResearchCoordList.size()) {
                short wCoord = liveGameResearchCoordList.get(liveGameResearchIndex);
                // A stored coordinate of 0 means a pass, made for whichever colour the engine says
                // moves next.
                if (wCoord == 0) {
                    if(cwygo != null)
                        pass(cwygo.GetNextMoveColor(), bplay);
                } else
                    move(wCoord, bplay);

                // After this increment the index always points at the next unplayed coordinate,
                // and reaching the list size turns off both forward buttons.
                liveGameResearchIndex++;

                // 到底了，不能再在下
                if (liveGameResearchIndex >= liveGameResearchCoordList.size()) {
                    setImageButtonEnabled(moveNextbtn, false);
                    setImageButtonEnabled(fastMoveNextbtn, false);
                }

            } else {
                setImageButtonEnabled(moveNextbtn, false);
                setImageButtonEnabled(fastMoveNextbtn, false);
            }

        } else {
            // At step 0, a root node that carries a "B" action holds the first move itself. It is
            // shown in place without advancing pLiveNode, and the method returns.
            if(cwygo != null && cwygo.GetCurrentStep() == 0) {
                Action root = (Action) pLiveNode.node().actions().content();
                if (root.type().equals("B")) {
                    showLiveGameNodeMove(bplay);
                    showLiveGameNodeComment();
                    // 按钮状态更新
                    if (!pLiveNode.haschildren()) {
                        setImageButtonEnabled(moveNextbtn, false);
                        setImageButtonEnabled(fastMoveNextbtn, false);

                    } else {
                        showLiveGameSubBranches();
                    }
                    return;
                }
            }
            if (pLiveNode == null || !pLiveNode.haschildren()) {
                setImageButtonEnabled(moveNextbtn, false);
                setImageButtonEnabled(fastMoveNextbtn, false);
            } else {
                // Only the first child is followed. Any other variations are offered through
                // showLiveGameSubBranches.
                pLiveNode = pLiveNode.firstChild();
                showLiveGameNodeMove(bplay);
                showLiveGameNodeComment();
                // 按钮状态更新
                if (!pLiveNode.haschildren()) {
                    setImageButtonEnabled(moveNextbtn, false);
                    setImageButtonEnabled(fastMoveNextbtn, false);

                } else {
                    showLiveGameSubBranches();
                }
            }
        }
    }

    //快退移动，每次最多退15步
    public void fastMovePrevInLiveGame() {
        if (!isLiveGameInResearch) {
            for (int i = 0; i < FAST_MOVE_STEP_NUM; i++) {
                // Tree mode stops at the root, where there is no parent, and research mode stops
                // at index 0. Both go back at most 15 steps and play one sound at the end.
                if (pLiveNode == null || pLiveNode.parent() == null)
                    break;
                movePrevInLiveGame(false);
            }

        } else {
            for (int i = 0; (i < FAST_MOVE_STEP_NUM) && (liveGameResearchIndex > 0); i++) {
                movePrevInLiveGame(false);
            }
        }
        GameEngineHelper.playKillSoundEffect();
    }

    //快进移动，每次最多进15步
    public boolean fastMoveNextInLiveGame() {
        if (liveGameResearchCoordList == null)
            return false;

        // Forward moves are made without sound, and one sound plays after the loop. A call with no
        // research list returns false before moving anything, even when browsing the tree.
        if (!isLiveGameInResearch || liveGameResearchCoordList == null) {
            for (int i = 0; i < FAST_MOVE_STEP_NUM; i++) {
                if (pLiveNode == null || !pLiveNode.haschildren())
                    break;
                moveNextInLiveGame(false);
            }
        } else {
            for (int i = 0; i < FAST_MOVE_STEP_NUM; i++) {
                if (liveGameResearchCoordList == null)
                    break;

                if (liveGameResearchIndex >= liveGameResearchCoordList.size())
                    break;
                moveNextInLiveGame(false);
            }
        }

        GameEngineHelper.playMoveSoundEffect();

        if (liveGameResearchCoordList != null) {
            // The result is true only when the research index has reached the end of the list. For
            // example, with 30 entries and an index of 30 it returns true.
            if (liveGameResearchIndex > liveGameResearchCoordList.size() - 1)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    public void recoverInLiveGame() {
        if (isLiveGameInResearch) {
            while (liveGameResearchIndex > 0) {
                movePrevInLiveGame(false);
            }
        } else if (isLiveGameInSubBranch) {
            // Steps back until rootStack's size differs from its starting size, which means the
            // current sub-branch has been left.
            int m_iIniSize = rootStack.size(); // 初始长度
            while (m_iIniSize == rootStack.size()) {
                movePrevInLiveGame(false);
            }
        }
        GameEngineHelper.playMoveSoundEffect();
    }

    // 判断是否需要在点击退出时，弹出是否保存对话框
    public boolean needToAskSaveGame() {
        if(cwygo == null)
            return false;

        // The save prompt appears only once the game has 20 or more steps.
        return cwygo.GetCurrentStep() >= 20;
    }

    public void clearAIHelperFlags() {
        chessBoard.clearAIHelperFlags();
    }

    //显示AI助手提供的计算结果
    protected void showAIHelper(JSONArray aimove_json) {
        try {
            chessBoard.clearAIHelperFlags();

            // Old flags are cleared first, and entries with a coordinate of 0 or less are never
            // drawn. If a malformed entry throws, the flags added before it stay on the board.
            if (aimove_json.length() > 0) {
                for(int j=0; j<aimove_json.length(); j++){
                    JSONObject move_item = aimove_json.getJSONObject(j);
                    short sCoord = (short)move_item.getInt("coord");
                    if(sCoord > 0)
                        chessBoard.addAIHelperFlag(activity, sCoord,"");
                }
            } else {
                showAlert(activity.getApplicationContext().getString(R.string.aihelpernoresult));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Small_GetNextMove() {
        // requestLevel 1 picks the low small-board request, and any other value picks the high
        // one.
        if (requestLevel == 1) {
            Kata_GetNextMove("smallboardlow");
        } else {
            Kata_GetNextMove("smallboardhigh");
        }
    }

    public void Kata_GetNextMove(String cmd) {
        if(cmd == "analyse") {
            showCalcProgressDialog();
        }
        chessBoard.clearAIHelperFlags();

        if(cwygo==null)
            return;

        int userid = 10001;
        int nUser_ID = NetworkEngine.instance().getMyUserId();
        if(NetworkEngine.instance()!=null)
            userid = NetworkEngine.instance().getMyUserId();
        try {

            JSONObject root = new JSONObject();
            root.put("userid", userid);
            // Both network-move commands share one op. The small-board commands also send the
            // board size, and every other command uses the default op.
            if(cmd=="aimovenetwork" || cmd=="viewnorate") { // 联网打
                root.put("op", "kjoygoainnnextmove");
            } else {
                if(cmd.equals("smallboardhigh")) {// 联网打
                    root.put("boardsize", MainHelper.WYLINES);
                    root.put("op", "kjoygoai_board");
                } else if(cmd.equals("smallboardlow")) {
                    root.put("boardsize", MainHelper.WYLINES);
                    root.put("op","joygoai9"); // 联网打
                } else {
                    root.put("op", "kjoygoai");
                }
            }

            root.put("vip", TelnozoUtil.userIsStar(activity)); //用户级别

            root.put("komi", fsettedkomi);
            // Tags the request as android_<cmd>_<mode> with a trailing comma. For example, cmd
            // "aimove" in mode 3 gives "android_aimove_3,".
            root.put("from", String.format("android_%s_%d,", cmd, mode));
            root.put("nextmovecolor", cwygo.GetNextMoveColor());

            JSONObject gamedata_json = new JSONObject();

            gamedata_json.put("stepcount", cwygo.GetCurrentStep());

            StepInfo[] aStepInfo = cwygo.GetAllStepInfo();
            JSONArray arr=new JSONArray();
            // Every step coordinate is sent in order, as an int at index i, next to the current
            // step count.
            for(int i=0; i<aStepInfo.length; i++){
                JSONObject object = new JSONObject();
                try {
                    arr.put(i, (int)aStepInfo[i].getM_wCoord());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            gamedata_json.put("steps", arr);

            root.put("data", gamedata_json);

            // The command travels with the payload so the result handler can choose the matching
            // branch.
            String param[] = {root.toString(), cmd};
            LoadKataAIAsyncTask loadTask = new LoadKataAIAsyncTask();
            loadTask.execute(param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //kata各种新功能的处理总入口
    protected void procsssKataAIResult(int nMovePos, JSONArray aimove_json,
                    String strCommand, int comment_code, int nowScore, float rate) {
        int nextMoveColor;
        String scorestr = "";

        if (strCommand == "analyse") {
            if(aibtn!=null)
                aibtn.setEnabled(true);

            try {
                chessBoard.clearAIHelperFlags();

                // Usage is charged only when the analysis returned at least one suggestion.
                if (aimove_json.length() > 0) {
                    showAIMoveDetail(aimove_json);

                    // 减次数
                    String op;
                    // Mode 12 is charged against the separate "_scan" usage counter.
                    if(mode == 12) {
                        op = "aisuggest_scan";
                    } else {
                        op = "aisuggest";
                    }

                    MainHelper.decreaseFunctionRemainTimes(activity, op);
                    updateBtnBadges();

                    nextMoveColor = 0;
                    String replylue = "";
                    for(int j=0; j<aimove_json.length(); j++){
                        JSONObject move_item = aimove_json.getJSONObject(j);
                        short sCoord = (short)move_item.getInt("coord");
                        if(sCoord > 0) {
                            nextMoveColor =  move_item.getInt("color");

                            String visitcountstr = String.format("%d", move_item.getInt("visitcount"));

                            // The win rate arrives as a fraction and is shown as a percentage. For
                            // example, 0.523 becomes "52.3", and anything at or above 100 is shown
                            // as "100".
                            float dwinrate = (float) move_item.getDouble("winrate") * 100.0f;
                            String winratestr = (dwinrate>=100)?"100":String.format("%.1f", dwinrate);
                            // Only the first entry with a real coordinate supplies the win rate
                            // shown in the status text. The colour comes from the last such entry.
                            if(replylue == "") { // 取第一个好点
                                replylue = String.format(" %.1f%%", dwinrate);
                            }

                            chessBoard.addAISuggestFlag(activity, sCoord,winratestr,visitcountstr, j);
                        }
                    }

                    // In this code, colour 2 selects the black status text and colour 1 the white
                    // one.
                    if (nextMoveColor == 2) {
                        String strAIStatus = activity.getApplicationContext().getString(R.string.aiblack_text);
                        strAIStatus += replylue;
                        if(comment_code>0) {
                            String _temp = String.format(activity.getString(R.string.ai_runstatus_msg), comment_code);
                            strAIStatus += " ," + _temp;
                        }
                        updateStatusText(strAIStatus);
                    }
                    else if (nextMoveColor == 1) {
                        String strAIStatus = activity.getApplicationContext().getString(R.string.aiwhite_text);
                        strAIStatus += replylue;
                        if(comment_code>0) {
                            String _temp = String.format(activity.getString(R.string.ai_runstatus_msg), comment_code);
                            strAIStatus += "," + _temp;
                        }
                        updateStatusText(strAIStatus);
                    }
                } else {
                    showAlert(activity.getApplicationContext().getString(R.string.aihelpernoresult));
                }
                cancelProgressDialog();

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else if (strCommand == "viewnorate") {
            try {
                if (aimove_json.length() > 0) {
                    for (int j = 0; j < aimove_json.length(); j++) {
                        JSONObject v11move_item = aimove_json.getJSONObject(j);
                        short v11sCoord = (short) v11move_item.getInt("coord");
                        if (v11sCoord > 0) {
                            chessBoard.addAIHelperFlag(activity, v11sCoord, "");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (strCommand == "aimove" || strCommand == "aimove_super" || strCommand == "smallboardhigh" || strCommand == "smallboardlow") {
            try {

                // The side to move is read before the AI's move is played, so the status line
                // describes the colour the AI just played for, not the colour that moves next.
                int ncurrentcolor=cwygo.GetNextMoveColor();

                // -2 means the AI resigned. The game ends with the user's colour as winner, using
                // the 99999999 value, and 0 means the machine passes.
                if(nMovePos==-2)//认输
                {
                    endMMGame(myChessColor, 99999999);
                    showAlert(activity.getApplicationContext().getString(R.string.airesignmsg));
                }else if (nMovePos == 0) {
                    // 虚手
                    pass(machineChessColor, true);
                } else {
                    move((short) nMovePos, true);
                }

                float dwinpercent =0;
                for(int j=0; j<aimove_json.length(); j++) {
                    JSONObject move_item = aimove_json.getJSONObject(j);
                    short sCoord = (short)move_item.getInt("coord");
                    if (sCoord > 0) {
                        dwinpercent =  (float) move_item.getDouble("winrate");
                        scorestr = String.format(" %.1f%%", dwinpercent*100.0f);
                        break;
                    }
                }

                if(ncurrentcolor==2) {
                    String strAIStatus = activity.getApplicationContext().getString(R.string.aiblack_text);
                    strAIStatus += scorestr;
                    if(comment_code>0) {
                        String _temp = String.format(activity.getString(R.string.ai_runstatus_msg), comment_code);
                        strAIStatus += "," +_temp;
                    }
                    updateStatusText(strAIStatus);
                } else if (ncurrentcolor==1) {
                    String strAIStatus = activity.getApplicationContext().getString(R.string.aiwhite_text);
                    strAIStatus += scorestr;
                    if(comment_code>0) {
                        String _temp = String.format(activity.getString(R.string.ai_runstatus_msg), comment_code);
                        strAIStatus += "," +_temp;
                    }
                    updateStatusText(strAIStatus);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(strCommand == "aimovenetwork"){
            try {
                if(nMovePos==-2)//认输
                {
                    endMMGame(myChessColor, 99999999);
                    showAlert(activity.getApplicationContext().getString(R.string.airesignmsg));
                }

                if (aimove_json.length() > 0) {
                    JSONObject move_item = aimove_json.getJSONObject(0);
                    short sCoord = (short) move_item.getInt("coord");
                    // A coordinate of 0 or -1, or an empty list, makes the machine pass.
                    if (sCoord != 0 && sCoord != -1) {
                        move(sCoord, true);
                    } else {
                        pass(machineChessColor,true);
                    }
                } else {
                    pass(machineChessColor,true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if(strCommand == "aigomap"){
            // Each aigomap result plays one move on the local board and asks for the next one. The
            // counter is raised first, so new requests go out after results 1 to 9, and the tenth
            // result ends the chain and closes the progress dialog. The counter is not reset here.
            if(bcalcgomap) {
                aigomapcalltimes++;

                if (nMovePos <= 0) {
                    moveFromLocalChessBoard((short) 0, true); // 虚手
                } else {
                    moveFromLocalChessBoard((short) nMovePos, true);
                }

                if(aigomapcalltimes<10) {

                    // 第5次时减次数
                    if(aigomapcalltimes==5) {
                        String op;
                        if(mode == 12) {
                            op = "aigomap_scan";
                        } else {
                            op = "aigomap";
                        }

                        MainHelper.decreaseFunctionRemainTimes(activity, op);
                        updateBtnBadges();
                    }

                    MobclickAgent.onEvent(activity, "callaigomap");
                    Kata_GetNextMove("aigomap");
                } else {
                    cancelProgressDialog();
                }
            }
        }
    }

    // 用本地加载的KataGo模型计算下一步
    public void Kata_GetNextMove_Local_Network() {
        // Local analysis needs the KataGo model to be loaded already; otherwise the user only gets
        // a notice.
        if(!TelnozoUtil.bKataGoModelLoaded) {
            showAlert(activity.getResources().getString(R.string.show_kata_model_info));
            return;
        }
        String param[] = { "aimovenetwork"};
        LoadKataLocalAINetworkAsyncTask loadTask = new LoadKataLocalAINetworkAsyncTask();
        loadTask.execute(param);
    }

    public void Kata_Get_NN_Result(String cmd) {
        chessBoard.clearAIHelperFlags();

        if(cwygo==null)
            return;

        int userid = 10001;
        int nUser_ID = NetworkEngine.instance().getMyUserId();
        if(NetworkEngine.instance()!=null)
            userid = NetworkEngine.instance().getMyUserId();
        try {

            JSONObject root = new JSONObject();
            root.put("userid", userid);
            if(cmd=="aimovenetwork" || cmd=="viewnorate") { // 联网打
                root.put("op", "kjoygoainnnextmove");
            } else {
                // Same payload as Kata_GetNextMove, but non-network commands ask for the
                // "kjoygoainn" result.
                root.put("op", "kjoygoainn");
            }

            root.put("vip", TelnozoUtil.userIsStar(activity)); //用户级别

            root.put("komi", fsettedkomi);
            root.put("from", String.format("android_%s_%d,", cmd, mode));
            root.put("nextmovecolor", cwygo.GetNextMoveColor());

            JSONObject gamedata_json = new JSONObject();

            gamedata_json.put("stepcount", cwygo.GetCurrentStep());

            StepInfo[] aStepInfo = cwygo.GetAllStepInfo();
            JSONArray arr=new JSONArray();
            for(int i=0; i<aStepInfo.length; i++){
                JSONObject object = new JSONObject();
                try {
                    arr.put(i, (int)aStepInfo[i].getM_wCoord());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            gamedata_json.put("steps", arr);

            root.put("data", gamedata_json);

            String param[] = {root.toString(), cmd};
            LoadKataNNResultTask loadTask = new LoadKataNNResultTask();
            loadTask.execute(param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void procsssKataNNResult(String strCommand, JSONObject jrtn) {
        try {
            int nextmovecolor = jrtn.getInt("nextmovecolor");
            int boardsize = jrtn.getInt("boardsize");
            int symmetry = jrtn.getInt("symmetry");
            // Win and loss values are turned into percentages here. whiteLead is used as it
            // arrives.
            float whiteWin = (float)jrtn.getDouble("whiteWin")*100.0f;
            float whiteLoss = (float)jrtn.getDouble("whiteLoss")*100.0f;
            double noResult = jrtn.getDouble("noResult");
            float whiteLead = (float)jrtn.getDouble("whiteLead");

            // This is indexed directly by the packed coordinate from Coord.parseWCoord, so every
            // inner point's packed value must be below 512.
            short[] aInfluence = new short[512];
            int nWhiteCount = 0;
            int nBlackCount = 0;

            // 统计盘上黑白双方的归属点数：归属值大于0.5算白，小于-0.5算黑
            int wx1,wy1;
            for(wx1=1;wx1< MainHelper.COORDDIVISOR-1;wx1++)
                for(wy1=1;wy1< MainHelper.COORDDIVISOR-1;wy1++){
                    short wCoord=Coord.parseWCoord(wx1,wy1);
                    aInfluence[wCoord]=0;
                    if(cwygo!=null && cwygo.GetColor(wCoord)>=0)
                    {
                        JSONArray boardtotal_jsona = jrtn.getJSONArray("whiteOwnership");
                        float winrate = (float)boardtotal_jsona.getDouble(wCoord);
                        if(winrate > 0.5) {
                            // 白棋
                            nWhiteCount++;
                            aInfluence[wCoord] = 1;
                        } else if(winrate < -0.5) {
                            // 黑棋
                            nBlackCount++;
                            aInfluence[wCoord] = 2;
                        }

                    }
                }

            chessBoard.showCountResult(aInfluence);

            String text = new String();

            // The lead is shown relative to komi. For example, a whiteLead of 10.5 with komi 7.5
            // gives 3.0, and a negative value is printed as its absolute value in the other
            // message.
            float fmm = whiteLead - getKomiVal();

            // With black to move the text uses whiteLoss, and with white to move it uses whiteWin.
            if(nextmovecolor==2) {
                if(fmm>=0)
                    text = String.format(activity.getResources().getString(R.string.nn_result_black_1), nBlackCount, nWhiteCount, whiteLoss, fmm);
                else
                    text = String.format(activity.getResources().getString(R.string.nn_result_black_2), nBlackCount, nWhiteCount, whiteLoss, (-fmm));

            } else {
                if(fmm >= 0) {
                    text = String.format(activity.getResources().getString(R.string.nn_result_white_1), nBlackCount, nWhiteCount, whiteWin, fmm);
                } else {
                    text = String.format(activity.getResources().getString(R.string.nn_result_white_2), nBlackCount, nWhiteCount, whiteWin, (-fmm));
                }
            }

            // 只有一项
            updateTitleText(text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLiveQiPu(SvrQipu livegame) {
        theliveQipu = livegame;
        strLiveGameDate = livegame.getGameDate();
        strBlackPlayer = livegame.getBlackUserName();
        strWhitePlayer = livegame.getWhiteUserName();
    }

	/**
	 * Clears any SvrQipu held from setLiveQiPu, so only the plain strings describe the game.
	 */
	public void setQiPuInfo(JSONObject obj) {
		try {
            theliveQipu = null;
            // A missing GameDate becomes "0". A missing player name throws, after the earlier
            // fields have already been changed.
            strLiveGameDate = String.format("%d", obj.optInt("GameDate") );
			strBlackPlayer = (String) obj.get("BlackPlayer");
			strWhitePlayer = (String) obj.get("WhitePlayer");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    // AI复盘
    public void start_ai_fupan() {
        try {
            if (cwygo == null)
                return;

            JSONObject root = new JSONObject();
            root.put("userid", NetworkEngine.instance().getMyUserId());
            root.put("op", "aifupan");
            root.put("vip", TelnozoUtil.userIsStar(activity)); //用户级别

            root.put("komi", fsettedkomi);
            root.put("from", String.format("android_%s_%d,", "aifupan", mode));
            root.put("nextmovecolor", cwygo.GetNextMoveColor());

            JSONObject gamedata_json = new JSONObject();

            gamedata_json.put("stepcount", cwygo.GetCurrentStep());

            StepInfo[] aStepInfo = cwygo.GetAllStepInfo();
            JSONArray arr = new JSONArray();
            for (int i = 0; i < aStepInfo.length; i++) {
                JSONObject object = new JSONObject();
                try {
                    arr.put(i, (int) aStepInfo[i].getM_wCoord());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            gamedata_json.put("steps", arr);

            root.put("data", gamedata_json);

            // No command string is passed, because this task has only one kind of result. The
            // progress dialog opens before the request is sent.
            String param[] = {root.toString()};
            showCalcProgressDialog();
            AIFuPanAsyncTask loadTask = new AIFuPanAsyncTask();
            loadTask.execute(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves the board to the given step one move at a time. Steps forward run through the live
     * game or the watched or research list, and steps back through the matching undo.
     */
    public void directMoveToStep(int step) {
        int curStep = cwygo.GetCurrentStep();
        int cnt = 0;
        if (step > curStep) {
            int total = step - curStep;
            if (mode == 5) {
                while(cnt<total){
                    cnt++;
                    moveNextInLiveGame(false);
                }
            }
            else if(getWatchMode() == 1){
                int checkcnt = stepListOfWatchedNetGame.size() - curStepOfWatchedNetGame;
                if(checkcnt<15){
                    total = checkcnt;
                }
                while(cnt<total){
                    cnt++;
                    moveNext(false);
                }
            }
            else if (getWatchMode() == 2)
            {
                int checkcnt = stepListOfResearchPlay.size() - curStepOfResearchPlay;
                if(checkcnt<15){
                    total = checkcnt;
                }
                while(cnt<total){
                    cnt++;
                    moveNext(false);
                }
            }else
            {
                setImageButtonEnabled(moveNextbtn, false);
                setImageButtonEnabled(fastMoveNextbtn, false);
            }
            GameEngineHelper.playMoveSoundEffect();
        } else if (step < curStep) {
            int total = curStep - step;
            for (int i = 0; i < total && cwygo.GetCurrentStep() > step; ++i) {
                if(mode == 5){
                    movePrevInLiveGame(false);
                }
                else if(mode == 0 || mode >= 6 && mode <= 11){
                    reopen(false);
                }else {
                    movePrev(false);
                }
            }
            GameEngineHelper.playMoveSoundEffect();
        }
    }

    /**
     * Chart x values are step indices. Values of 1 or less are ignored, and a tap at x=10 moves to
     * step 9.
     */
    public void onValueSelected(Entry e, Highlight h) {
        int step = (int) e.getX();
        if(step <=1){
            return;
        }
        directMoveToStep(step-1);
    }

    private void setLineChart(int num) {
        lineChart.setVisibility(View.VISIBLE);

        ImageButton lineChart_cancel_btn = (ImageButton) activity.findViewById(R.id.fupanlineChart_cancel_btn);

        if (lineChart_cancel_btn != null) {
            lineChart_cancel_btn.setVisibility(View.VISIBLE);
            lineChart_cancel_btn.bringToFront();
        }

        lineChart.getDescription().setEnabled(false);

        lineChart.setBackgroundColor(Color.WHITE);

        lineChart.setScaleEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(Typeface.DEFAULT);
        xAxis.setGranularity(1f);


        MyAxisValueFormatter custom = new MyAxisValueFormatter();
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTypeface(Typeface.DEFAULT);
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMaximum(100);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        setLineChartData();


    }

    /**
     * Entries alternate by index, with even indices for black and odd for white. Five values give
     * black x=0,2,4 and white x=1,3.
     */
    private void setLineChartData() {
        Integer count = aifupan_winrate.size();
        if (count == 0) {
            return;
        }

        List<Entry> balck_entries = new ArrayList<Entry>();
        List<Entry> white_entries = new ArrayList<Entry>();

        for (int i = 0; i < count; ++i) {
            if (i % 2 == 0) {
                balck_entries.add(new Entry(i, aifupan_winrate.get(i)));
            } else {
                white_entries.add(new Entry(i, aifupan_winrate.get(i)));
            }
        }

        // The list is read once and then released, so aifupan_winrate must be set again before
        // each call.
        aifupan_winrate = null;
        LineDataSet balckDataSet = new LineDataSet(balck_entries, activity.getResources().getString(R.string.black_chess)); // add entries to dataset

        balckDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        balckDataSet.setColor(activity.getResources().getColor(R.color.blue));
        balckDataSet.setDrawCircles(true);
        balckDataSet.setCircleRadius(1.5f);
        balckDataSet.setDrawCircleHole(false);
        balckDataSet.setCircleColor(activity.getResources().getColor(R.color.blue));


        balckDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        LineDataSet whiteDataSet = new LineDataSet(white_entries, activity.getResources().getString(R.string.white_chess)); // add entries to dataset

        whiteDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        whiteDataSet.setDrawCircles(true);
        whiteDataSet.setCircleRadius(1.5f);
        whiteDataSet.setDrawCircleHole(false);
        whiteDataSet.setCircleColor(activity.getResources().getColor(R.color.red));
        whiteDataSet.setColor(activity.getResources().getColor(R.color.red));
        whiteDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        List<ILineDataSet> dataSet = new ArrayList<ILineDataSet>();
        dataSet.add(balckDataSet);
        dataSet.add(whiteDataSet);

        LineData data = new LineData(dataSet);

        lineChart.setData(data);
        lineChart.invalidate();
    }

    public int getLiveGameAllSteps() {
        return livegameallSteps;
    }

    public CountResult getLocalCountResult() {
        return localCountResult;
    }

    public float getKomi() {
        return fsettedkomi;
    }

    /**
     * Offset from the standard 7.5. A set komi of 6.5 gives 1.0, and the default gives 0.
     */
    public float getKomiVal() {
        return 7.5f - fsettedkomi;
    }

    void showUserProfile(int playerid) {
        Intent intent = new Intent(activity, PlayerProfileActivity.class);
        intent.putExtra("userid", String.format("%d", playerid));
        activity.startActivity(intent);
    }

    public void shareToMail(String sgfpath) {
        try {
            File qpfile = new File(sgfpath);

            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = TUIKitFileProvider.getUriForFile(TUIKit.getAppContext(), TUIKit.getAppContext().getApplicationInfo().packageName + ".uikit.fileprovider", qpfile);
            } else {
                uri = Uri.fromFile(qpfile);
            }

            Intent i = new Intent(Intent.ACTION_SEND);

            String fileinfo = String.format("%s vs %s", strBlackPlayer, strWhitePlayer);
            String shareTitle = String.format(activity.getString(R.string.share_from_telnozo_title_text), fileinfo);

            String emailcontent = activity.getString(R.string.share_from_telnozo_text);

            i.putExtra("subject", fileinfo); // subject
            i.putExtra(Intent.EXTRA_SUBJECT, shareTitle); // real subject

            i.putExtra("body", emailcontent); // body
            i.putExtra(Intent.EXTRA_STREAM, uri); // attachment
            i.setType("text/plain"); // plain text
            Intent chooser = Intent.createChooser(i, "Chooser");
            activity.startActivity(chooser);
        } catch (Exception ex) {
            ex.printStackTrace();
            showAlert(activity.getString(R.string.share_failed));
        }
    }

    /**
     * A previously imported SGF file is shared unchanged. Otherwise the current game is written to
     * a new SGF file first.
     */
    public void start_sgf_export() {
        if (importSgfFilePath != null && importSgfFilePath.length() > 0) {
            shareToMail(importSgfFilePath);
        } else {

            if (cwygo != null) {
                String sgfstr = TelnozoUtil.getSGFStr(cwygo);
                shareToMail(FileHelper.SGFSaveToFile(activity, sgfstr));
            }


        }
    }

    public void start_GifCreate_Process() {
        create_game_gif();
    }

    public void create_game_gif() {

        String sgfstring = TelnozoUtil.getSGFStr(cwygo);
        GifCreator gifCreator = new GifCreator();
        String strInfo = String.format("%s VS %s", strBlackPlayer, strWhitePlayer);
        String desc = String.format(activity.getApplicationContext().getString(R.string.gif_qipu_desc_title), strInfo);
        gifCreator.execute(sgfstring, "500", strInfo, desc);
    }


    public void RegisterScanBoardReceiever() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cameraservice");
        activity.registerReceiver(scanboardreciever, intentFilter);
    }

    public void ScanBoardImage(String path) {

        isInWaitingScanBoard = false;
        BoardDetect detect = new BoardDetect();
        long start = System.currentTimeMillis();
        BoardDetectResult result = detect.Process(path);
        long end = System.currentTimeMillis();

        // A detection is used only when nResult is non-negative and nAllBoxSize exceeds 350;
        // bTopic results are skipped. isInWaitingScanBoard stays false while this runs.
        if (result.nResult >= 0 && result.nAllBoxSize > 350) {
            if (!result.bTopic) {
                int pBoardColor[][] = new int[result.nBoardSize][result.nBoardSize];
                BoardDetectResult.scanBoardStrToArray(result.boardcolor, result.nBoardSize, pBoardColor);
                scanboardRotationAngle = judgeGameDiff(pBoardColor, result.nBoardSize);
                processScanDiff();
            }

        }

        isInWaitingScanBoard = true;
    }

    /**
     * Tries all four board rotations and returns the one whose scanned colors differ least from
     * the game position. Strict "greater than" means a tie keeps the earlier angle, so 0 wins over
     * 90 when both give the same count. As a side effect, scanboardmindiff is replaced with the
     * difference map of the winning rotation.
     */
    public int judgeGameDiff(int pBoardColor[][], int nBoardSize) {
        scanboardmindiff.clear();
        // 1000 is above the 361 points of a 19x19 board, so the first rotation always sets the
        // initial minimum.
        int nmindiff = 1000;
        int rotationAngle = 0;
        int[] rotations = {0, 90, 180, 270};
        for (int index = 0; index < rotations.length; index++) {
            int rotation = rotations[index];
            ConcurrentHashMap<Integer, Integer> vtempdiff = new ConcurrentHashMap<Integer, Integer>();
            for (int i = 0; i < nBoardSize; ++i) {
                for (int j = 0; j < nBoardSize; ++j) {
                    int color = pBoardColor[i][j];
                    // Negative scanned values are counted as empty, so they only differ where the
                    // game has a stone.
                    if (color < 0) {
                        color = 0;
                    }
                    short coord = Coord.parseWCoord(i + 1, j + 1);
                    coord = Coord.coordRotate(coord, rotation);
                    int tempcolor = cwygo.GetColor(coord);
                    if (tempcolor != color) {
                        // Keys are the unrotated board coordinates and values the scanned color,
                        // so later lookups must convert back with BoardCoordToGameCoord.
                        vtempdiff.put((int) Coord.parseWCoord(i+1, j+1), color);
                    }
                }
            }

            if (nmindiff > vtempdiff.size()) {
                nmindiff = vtempdiff.size();
                scanboardmindiff = vtempdiff;
                rotationAngle = rotation;
            }
        }

        return rotationAngle;
    }

    /**
     * Inverse of BoardCoordToGameCoord. For example, with a detected angle of 90, game to board
     * rotates by 270.
     */
    public short GameCoordToBoardCoord(short gameCoord) {
        return Coord.base_CirClockwise(gameCoord, 360 - scanboardRotationAngle, MainHelper.COORDDIVISOR);
    }

    public short BoardCoordToGameCoord(short boardCoord) {
        return Coord.base_CirClockwise(boardCoord, scanboardRotationAngle, MainHelper.COORDDIVISOR);
    }

    public void initSpeak() {
        if (tts_read == null) {
            tts_read = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // Language 0 selects Chinese speech, anything else US English.
                        if (MainHelper.language == 0) {
                            tts_read.setLanguage(Locale.CHINESE);
                        } else {
                            tts_read.setLanguage(Locale.US);
                        }

                    }

                }
            });
        }

    }

    /**
     * initSpeak must have been called first, since tts_read is created there. QUEUE_FLUSH drops
     * any speech still pending.
     */
    public void speakTheText(String content) {
        tts_read.speak(content, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void playAou() {
        SoundEffectPlayer.playSound(R.raw.aou);
    }

    public void playSoundNotify(int times) {
        for (int i = 0; i < times; ++i) {
            SoundEffectPlayer.playSound(R.raw.notify);
        }
    }

    /**
     * Reduces the scan differences to a single move when possible, then reacts by how many
     * differences remain. More than two speaks the count, exactly two plays a warning sound, one
     * plays the move, and none plays a notify sound.
     */
    public void processScanDiff() {
        if (scanboardmindiff.size() < 2) {

        } else {
            // When the machine moves next, points whose stones the engine removed in the current
            // step are dropped from the differences. They then count neither way, whether or not
            // those stones are still on the physical board.
            if (cwygo.GetNextMoveColor() == machineChessColor) {
                cwygo.GetCurStepAddStones();
                ChangedStone[] vtempdeletestones = cwygo.GetCurStepDeleteStones();
                for (int i = 0; i < vtempdeletestones.length; ++i) {
                    short boardcoord = GameCoordToBoardCoord(vtempdeletestones[i].m_wCoord);
                    scanboardmindiff.remove((int) boardcoord);
                }
            }
            if (scanboardmindiff.size() >= 2) {
                int nMyStoneCnt = 0;
                int nMachineStoneCnt = 0;
                int nblankcnt = 0;
                short scanmove = 0;
                for (Integer key : scanboardmindiff.keySet()) {
                    // Keys are stored as ints, so they are narrowed back to short coordinates
                    // here.
                    Short boardcoord = (short) Integer.parseInt(String.valueOf(key));
                    int color = scanboardmindiff.get(key);
                    if (color > 0) {
                        // Mode 0 has no machine side, so any scanned stone counts as the new move.
                        if ((mode == 0)) {
                            nMyStoneCnt++;
                            scanmove = boardcoord;
                        } else {
                            if (color == machineChessColor) {
                                nMachineStoneCnt++;
                            } else if (color == myChessColor) {
                                nMyStoneCnt++;
                                scanmove = boardcoord;
                            }
                        }


                    } else {
                        nblankcnt++;
                    }
                }

                int nStoneCnt = nMyStoneCnt + nMachineStoneCnt;
                // Only tried when exactly one new stone appeared and every other difference is an
                // emptied point.
                if (nStoneCnt == 1 && nblankcnt == (scanboardmindiff.size() - 1)) {
                    // guess the move only if every emptied point held a stone that could have been captured
                    boolean bFind = true;
                    for (Integer key : scanboardmindiff.keySet()) {
                        short coord = (short) Integer.parseInt(String.valueOf(key));
                        int color = scanboardmindiff.get(key);
                        if (color == 0) {//这个点是空的
                            short gamecoord = BoardCoordToGameCoord(coord);

                            if (mode == 0) {
                                if (cwygo.GetColor(gamecoord) > 0 && cwygo.GetLiberty(gamecoord) > 1) {
                                    bFind = false;
                                    break;
                                }
                            } else {
                                if (cwygo.GetColor(gamecoord) != machineChessColor || cwygo.GetLiberty(gamecoord) > 1) {
                                    bFind = false;
                                    break;
                                }
                            }

                        }
                    }
                    if (bFind) {
                        //进行猜点处理
                        scanboardmindiff.clear();
                        // The diff collapses to the one new stone, recorded in the color opposite
                        // the machine.
                        scanboardmindiff.put((int) scanmove, ChessColor.GetRivalColor(machineChessColor));
                    }

                }
            }

        }


        // Each branch clears the other counters, so the "fewer than 5" limits cap the alert at
        // four repeats of the same outcome in a row. The counters are static and shared by all
        // instances.
        if (scanboardmindiff.size() > 2) {
            nSameNotifyTimes = 0;
            nNotSameNotifyLevel2Times = 0;
            ++nNotSameNotifyLevel1Times;
            String strmsg = null;
            if (nNotSameNotifyLevel1Times < 5) {
                strmsg = String.format(activity.getApplicationContext().getString(R.string.scan_board_diff_text), scanboardmindiff.size());
                speakTheText(strmsg);
            }

        } else if (scanboardmindiff.size() == 2) {
            nSameNotifyTimes = 0;
            nNotSameNotifyLevel1Times = 0;
            ++nNotSameNotifyLevel2Times;
            if (nNotSameNotifyLevel2Times < 5) {
                playAou();
            }
        } else if (scanboardmindiff.size() == 1) {
            nNotSameNotifyLevel1Times = 0;
            nNotSameNotifyLevel2Times = 0;
            nSameNotifyTimes = 0;
            processScanMove();
        } else {
            nNotSameNotifyLevel1Times = 0;
            nNotSameNotifyLevel2Times = 0;
            ++nSameNotifyTimes;
            String strmsg = null;
            if (nSameNotifyTimes < 5) {
                strmsg = activity.getApplicationContext().getString(R.string.scan_board_same_text);
                playSoundNotify(1);
            }

        }

    }

    /**
     * Acts only in mode 0, mode 2 or AI play, and expects scanboardmindiff to hold one entry. With
     * more entries, only the last one iterated would be used.
     */
    public void processScanMove() {

        if ((mode == 2) || isPlayWithAI() || (mode == 0)) {
            short gamecoord = 0;
            int color = 0;
            short boardcoord = 0;
            for (Integer key : scanboardmindiff.keySet()) {
                boardcoord = (short) Integer.parseInt(String.valueOf(key));
                color = scanboardmindiff.get(key);

            }
            gamecoord = BoardCoordToGameCoord(boardcoord);
            if ((mode == 0)) {
                moveFromLocalChessBoard(gamecoord, true);
            } else if (cwygo.GetColor(gamecoord) == machineChessColor) {
                playSacnComputerMove(gamecoord, color);
            } else if (cwygo.GetColor(gamecoord) == 0 && color == ChessColor.GetRivalColor(machineChessColor)) {
                playSacnMyMove(gamecoord, color);
                moveFromLocalChessBoard(gamecoord, true);
            }
        }

    }

    /**
     * For Chinese, the point is described by board region plus its distance from the nearer edges.
     * Values up to 10 count from left or top, larger ones as 20 minus the value. For example, x=16
     * reads as 4 from the right.
     */
    public String getCoordDesc(short coord) {
        if (MainHelper.language == 0) {
            int i = Coord.parseCroosX(coord);
            int j = Coord.parseCroosY(coord);
            String renstr = "";
            if (i <= 5 && j <= 5) {
                renstr = "左上角";
            } else if (i <= 5 && j >= 15) {
                renstr = "左下角";
            } else if (i >= 15 && j >= 15) {
                renstr = "右下角";
            } else if (i >= 15 && j <= 5) {
                renstr = "右上角";
            } else if (i <= 5) {
                renstr = "左边路";
            } else if (i >= 15) {
                renstr = "右边路";
            } else if (j <= 5) {
                renstr = "上边路";
            } else if (j >= 15) {
                renstr = "下边路";
            } else {
                renstr = "中央";
            }

            if (i <= 10) {
                renstr = String.format("%s 左%d 路", renstr, i);
            } else {
                renstr = String.format("%s右%d 路", renstr, (20 - i));
            }

            if (j <= 10) {
                renstr = String.format("%s 上%d 路", renstr, j);
            } else {
                renstr = String.format("%s 下%d 路", renstr, (20 - j));
            }

            return renstr;
        } else {
            // Other languages get the plain board coordinate.
            String strcoord = TelnozoUtil.getBoardCoord(coord);
            return strcoord;
        }
    }

    public void playSacnComputerMove(short gamecoord, int color) {
        // Color 2 selects the black-move messages, and any other color the white ones. AI play and
        // network play use different strings.
        if (color == 2) {
            String strmsg = String
                    .format(activity.getApplicationContext().getString(isPlayWithAI() ? R.string.scan_board_move_text_ai_black : R.string.scan_board_move_text_net_black), getCoordDesc(gamecoord));
            speakTheText(strmsg);
        } else {
            String strmsg = String
                    .format(activity.getApplicationContext().getString(isPlayWithAI() ? R.string.scan_board_move_text_ai_white : R.string.scan_board_move_text_net_white), getCoordDesc(gamecoord));
            speakTheText(strmsg);
        }
    }


    public void showTwoPlayerArchieve() {
        GetPlayersAchiveProcess getPlayersAchiveProcess = new GetPlayersAchiveProcess();
        getPlayersAchiveProcess.execute();
    }


    /**
     * Shop types come in pairs from 20 to 31, and each pair adds 30 uses to one feature key. Any
     * other type only refreshes the badges.
     */
    void reCharageFunctionRemainTimes(int shoptype) {
        if (shoptype == 20 || shoptype == 21) {
            MainHelper.reCharageFunctionRemainTimes(activity, "aigomap", 30);
        } else if (shoptype == 22 || shoptype == 23) {
            MainHelper.reCharageFunctionRemainTimes(activity, "aigomap_scan", 30);
        } else if (shoptype == 24 || shoptype == 25) {
            MainHelper.reCharageFunctionRemainTimes(activity, "aisuggest_scan", 30);
        } else if (shoptype == 26 || shoptype == 27) {
            MainHelper.reCharageFunctionRemainTimes(activity, "aisuggest", 30);
        } else if (shoptype == 28 || shoptype == 29) {
            MainHelper.reCharageFunctionRemainTimes(activity, "aiwinrateseries", 30);
        } else if (shoptype == 30 || shoptype == 31) {
            MainHelper.reCharageFunctionRemainTimes(activity, "ailifesolution", 30);
        }


        updateBtnBadges();
    }


    public static void initGameEngine(Context _activity) {

    }

    private void initResumeParams(int _mode, int _rangziNum, int _rule, int _myChessColor, int _aiSetLevel, int _myKilledCostTime, int _machineKilledcostTime) {
        shuziTimes = 0;
        pShuZiSetHealth = new ShuZiSetHealth[16];
        m_myKilledCostTime = _myKilledCostTime;
        m_machineKilledcostTime = _machineKilledcostTime;

        mode = _mode;
        rangziNum = _rangziNum;
        rule = _rule;
        myChessColor = _myChessColor;
        requestLevel = _aiSetLevel;
        // The machine always takes the other color. Any value other than 2 for the player makes
        // the machine 2.
        if (_myChessColor == 2) {
            machineChessColor = 1;
        } else {
            machineChessColor = 2;
        }
    }

    private void loadNativeAD() {

    }

    public void click_katannbtn() {

    }


    public void confirmCount() {

    }

    public void click_sendmsg() {

    }

    public void close_ai_fupan() {

    }


    public void deleteJudgeStatusResult(View currentview) {

    }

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
                        final String errormsg = recvobj.getString("errormsg");
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                showAlert(errormsg);
                            }
                        });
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

	/**
	 * Background ticker that refreshes both clocks, the countdown, the step number and the
	 * connection state about once a second until the game ends.
	 */
	class TimeCountTask extends AsyncTask<Integer, String, Integer> {

		private String text1, text2;

		@Override
		protected Integer doInBackground(Integer... cost) {
			m_lastStepMoveTime = TelnozoUtil.GetTimeNow();
			// Stops once state reaches 7, except while in review (infupanstatus), when it keeps
			// ticking to redraw the frozen totals.
			while (state != 7 || infupanstatus) {
				try {
					Thread.sleep(1000); // 每秒刷新一次

				} catch (InterruptedException e) {
					Log.e(TimeCountTask.class.getCanonicalName(),
							"Interrupted.");
					// An interrupted sleep ends the ticker, as happens when the executor is shut
					// down.
					break;
				}

				int nRemianDumiao = 0;
				if (mode == 2
						|| mode == 3) {
					// Countdown seconds exist only in modes 2 and 3; elsewhere this stays 0, and 0
					// is never displayed.
					nRemianDumiao = calculateRemainingSeconds();
				}
				// The time spent on the current move is added only to the side thinking: state 2
				// adds it to my total, states 3 and 8 to the machine's.
				int nCurCost = getCurrentStepCostTime(nRemianDumiao);
				if (state == 2)
				{
					broadcastStepsAndTime(m_myKilledCostTime + nCurCost,
							m_machineKilledcostTime, nRemianDumiao,
							g_nBlackRemainTimeoutTimes,
							g_nWhiteRemainTimeoutTimes);

				} else if (state == 3) {
					broadcastStepsAndTime(m_myKilledCostTime,
							m_machineKilledcostTime + nCurCost,
							nRemianDumiao, g_nBlackRemainTimeoutTimes,
							g_nWhiteRemainTimeoutTimes);
				} else if (state == 8) {
					broadcastStepsAndTime(m_myKilledCostTime,
							m_machineKilledcostTime + nCurCost,
							nRemianDumiao, g_nBlackRemainTimeoutTimes,
							g_nWhiteRemainTimeoutTimes);

				} else if (state == 7
						&& infupanstatus) {
					// In review the totals are shown as they stand, with no running move and no
					// countdown.
					broadcastStepsAndTime(m_myKilledCostTime,
							m_machineKilledcostTime, 0,
							g_nBlackRemainTimeoutTimes,
							g_nWhiteRemainTimeoutTimes);

				}

				if (!NetworkEngine.instance().isConnected()) {
					publishNetworkDisconn();
				} else {
					publishNetworkConnected();

				}

				if (mode == 2
						&& my_network_move_submit_time > 0) {
					// In mode 2 a submitted move still pending after more than 30 GetTimeNow units
					// raises a timeout. Resetting to 0 first makes it fire once per submission.
					if (TelnozoUtil.GetTimeNow() - my_network_move_submit_time > 30) {
						my_network_move_submit_time = 0;
						publishCurMoveTimeout();
					}
				}

			}
			return 0;
		}

		/**
		 * Network modes turn used time into remaining time. Callers pass costs already summed for
		 * this tick.
		 */
		private void broadcastStepsAndTime(int cost1, int cost2,
				int dumiao, int nBTimeoutTimes, int nWTimeoutTimes) {
			/**
			 * 网络对弈，则需要减去房间设定的用时
			 */
			if (mode == 2
					|| mode == 3) {
				int nRoomMaxGameCostTime = 0;
				if (mode == 2) {
					if (NetworkEngine.instance() != null
							&& NetworkEngine.instance().getLocalFireGameInfo() != null) {
						nRoomMaxGameCostTime = NetworkEngine
								.instance()
								.getGameRoomInfo(
										NetworkEngine.instance()
												.getLocalFireGameInfo().getnGameRoomID())
								.getnRoomMaxGameCostTime();
					}
				} else if (mode == 3) {
					if (NetworkEngine.instance() != null
							&& NetworkEngine.instance().getLocalWatchGameInfo() != null) {
						nRoomMaxGameCostTime = NetworkEngine
								.instance()
								.getGameRoomInfo(
										NetworkEngine.instance()
												.getLocalWatchGameInfo()
												.getnGameRoomID())
								.getnRoomMaxGameCostTime();
					}
				}

				// Example: a room limit of 1800 with 600 used shows 1200. The result goes negative
				// once a side passes the limit.
				cost1 = nRoomMaxGameCostTime - cost1;
				cost2 = nRoomMaxGameCostTime - cost2;
			}

			if (cwygo != null) {
				// The Runnable runs later on the UI thread and cannot capture cost1 and cost2,
				// because they are reassigned above. The values are handed over through these
				// fields instead.
				myCostTime_forthread = cost1;
				machineCostTime_forthread = cost2;
				nRemianDumiao_forthread = dumiao;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateKillStoneCountViews();
						String s1;
						String s2;
						// With myChessColor 2, my time fills the black field and the machine's
						// time the white field; otherwise they are swapped.
						if (myChessColor == 2) {
							// 读秒不显示计时
							if (nBTimeoutTimes >= 0) {
								s1 = String
										.format(activity
												.getString(R.string.dumiao_timeout_times_text),
												nBTimeoutTimes);
							} else {
								s1 = long2Time(myCostTime_forthread);
							}
							if (nWTimeoutTimes >= 0) {
								s2 = String
										.format(activity
												.getString(R.string.dumiao_timeout_times_text),
												nWTimeoutTimes);
							} else {
								s2 = long2Time(machineCostTime_forthread);
							}
						} else {
							// 读秒不显示计时
							if (nBTimeoutTimes >= 0) {
								s1 = String
										.format(activity
												.getString(R.string.dumiao_timeout_times_text),
												nBTimeoutTimes);
							} else {
								s1 = long2Time(machineCostTime_forthread);
							}
							if (nWTimeoutTimes >= 0) {
								s2 = String
										.format(activity
												.getString(R.string.dumiao_timeout_times_text),
												nWTimeoutTimes);
							} else {
								s2 = long2Time(myCostTime_forthread);
							}
						}
						String stepinfo = "";
						String m_dumiao1 = "";
						String m_dumiao2 = "";
						if (mode == 2
								|| mode == 3) {
							// The countdown goes under black when the next move colour is 2, under
							// white otherwise. "%02d" pads 5 to "05".
							if (cwygo != null
									&& cwygo.GetNextMoveColor() == 2) {
								if (nRemianDumiao_forthread > 0) {
									m_dumiao1 = String.format("%02d",
											nRemianDumiao_forthread);
								}
							} else {
								if (nRemianDumiao_forthread > 0) {
									m_dumiao2 = String.format("%02d",
											nRemianDumiao_forthread);
								}
							}
						}

						if (cwygo != null) {
							stepinfo = String
									.format("\u7b2c%d\u624b",
											cwygo.GetCurrentStep());
							// Any language other than 0 gets the English step text.
							if ( MainHelper.language!=0)
							{
								stepinfo = String
										.format("Step %d", cwygo.GetCurrentStep());
							}
						}
						
						textview_blacktime.setText(s1);
						textview_whitetime.setText(s2);
						textview_blackdumiao.setText(m_dumiao1);
						textview_whitedumiao.setText(m_dumiao2);
						textview_stepinfo.setText(stepinfo);

					}
				});
			}

			if (mode == 3) {

				if (cwygo != null) {
					if (mode == 3) {
						// 有一方超时就提示
						if (cost1 < -60000
								|| cost2 < -60000) {
							publishProgress(activity
									.getString(R.string.time_is_out));
						}
					}

				}
			}

		}

		@Override
		protected void onPostExecute(Integer cost) {

		}

		@Override
		protected void onProgressUpdate(String... processinfo) {
			// Runs on the UI thread, so the title can be changed here.
			updateTitleText(processinfo[0]);

		}

	}

	/**
	 * Sends the move list and up to 16 virtual-point entries to the server for judgement. A
	 * non-200 reply or any exception starts the local JudgeStatusTask and returns null.
	 */
	public class JudgeStatusTaskNetWork extends
			AsyncTask<ShuZiSetHealth[], Integer, JudgeCurStatus> {
		@Override
		protected JudgeCurStatus doInBackground(
				ShuZiSetHealth[]... params) {

			try {
				ShuZiSetHealth[] pShuZiSetHealth = params[0];
				// 分配给算法引擎的虚点数组
				short wSetCoord[] = new short[MainHelper.MAX_WORDCOORD];

				int nSetStoneTimes = shuziTimes;

				// Never sends more than 16 virtual-point entries, even when shuziTimes is higher.
				if (shuziTimes > 16)
					nSetStoneTimes = 16;
				JSONObject post = new JSONObject();
				post.put("userid",
						NetworkEngine.instance().getMyUserId());

				post.put("op", String.format("judgestatus2021"));
				post.put("vip", TelnozoUtil.userIsStar(activity));
				post.put("komi", fsettedkomi);
				post.put("from", String.format("android_%s_%d,","judgestatus2021",
						mode));

				post.put("boardsize", MainHelper.WYLINES);
				post.put("nextmovecolor", cwygo.GetNextMoveColor());
				JSONObject ksdata = new JSONObject();
				ksdata.put("stepcount",
						cwygo.GetCurrentStep());
				StepInfo[] pAllStepInfo = cwygo
						.GetAllStepInfo();
				JSONArray steps = new JSONArray();
				// Step i is stored at index i as its coordinate only.
				for (int i = 0; i < pAllStepInfo.length; i++) {
					JSONObject choice = new JSONObject();
					try {
						steps.put(i, pAllStepInfo[i].getM_wCoord());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ksdata.put("steps", steps);

				JSONArray shuziall = new JSONArray();
				for (int i = 0; i < nSetStoneTimes; i++) {
					JSONObject choice = new JSONObject();
					choice.put("SetCoord",
							pShuZiSetHealth[i].getwSetCoord());
					choice.put("SetHealth",
							pShuZiSetHealth[i].getnSetHealth());
					shuziall.put(i, choice);
				}

				ksdata.put("stepInfoArray", shuziall);
				post.put("data", ksdata);

				String ksAll = post.toString();
				String url_string = String.format(
						"https://%s/flask/v1/app/judgestatus2",
						MainHelper.getaiproxydomain());
				InputStream iStream = null;
				try {
					//增加session有效性
					url_string = NetworkEngine.urlAddSessionKey(url_string);
					
					URL url = new URL(url_string);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Connect timeout is 5000 ms.
					conn.setConnectTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.setRequestProperty("Content-Type",
							"application/json");
					// Length and body both come from getBytes() with the same default charset, so
					// they agree.
					conn.setRequestProperty("Content-Length",
							String.valueOf(ksAll.getBytes().length));
					OutputStream outStream = conn.getOutputStream();
					outStream.write(ksAll.getBytes());
					outStream.flush();
					outStream.close();

					// Only 200 is parsed; any other code falls through to the local fallback.
					if (conn.getResponseCode() == 200) {
						iStream = conn.getInputStream();
						// 把InputStream转换成字符串
						String result = NetUtils.readString(iStream);
						JSONObject jObject = new JSONObject(result);
						JudgeCurStatus judgestatusresult = new JudgeCurStatus();


						// A missing key makes getDouble/getInt throw, which also ends in the local
						// fallback.
						judgestatusresult.curwinrate =
								(float) jObject.getDouble("Winrate");
						judgestatusresult.curwhiteLead =
								(float) jObject.getDouble("WhiteLead");

						judgestatusresult.curmovecolor =
								jObject.getInt("CurMoveColor");

						judgestatusresult.nBlackTotalValue =
								jObject.getInt("BlackTotalValue");

						judgestatusresult.nWhiteTotalValue =
								jObject.getInt("WhiteTotalValue");

						judgestatusresult.nBlackKilledStoneCount =
								jObject.getInt("BlackKilledCount");
						judgestatusresult.nWhiteKilledStoneCount =
								jObject.getInt("WhiteKilledCount");
						// Each board array is copied entry by entry into a short array of the same
						// length.
						JSONArray jsday7725 = jObject
								.getJSONArray("BlackMu");
						judgestatusresult.BlackMu = new
								short[jsday7725.length()];
						for (int i = 0; i < jsday7725
								.length(); i++) {
							judgestatusresult.BlackMu[i] =
									(short) jsday7725.getInt(i);
						}
						JSONArray jsday77251 = jObject
								.getJSONArray("BlackHalfMu");
						judgestatusresult.BlackHalfMu =
								new short[jsday77251.length()];
						for (int i = 0; i < jsday77251.length(); i++) {
							judgestatusresult.BlackHalfMu[i] =
									(short) jsday77251.getInt(i);
						}
						JSONArray jsday77252 = jObject
								.getJSONArray("BlackThickMu");
						judgestatusresult.BlackThickMu =
								new short[jsday77252.length()];
						for (int i = 0; i < jsday77252.length(); i++) {
							judgestatusresult.BlackThickMu[i] =
									(short) jsday77252.getInt(i);
						}
						JSONArray jsday77253 = jObject
								.getJSONArray("BlackControlArea");
						judgestatusresult.BlackControlArea =
								new short[jsday77253.length()];
						for (int i = 0; i < jsday77253.length(); i++) {
							judgestatusresult.BlackControlArea[i] =
									(short) jsday77253.getInt(i);
						}
						JSONArray jsday77254 = jObject
								.getJSONArray("BlackDeadStones");
						judgestatusresult.BlackDeadStones =
								new short[jsday77254.length()];
						for (int i = 0; i < jsday77254.length(); i++) {
							judgestatusresult.BlackDeadStones[i] =
									(short) jsday77254.getInt(i);
						}

						JSONArray jsday77255 = jObject
								.getJSONArray("BlackHalfDeadStones");
						judgestatusresult.BlackHalfDeadStones =
								new short[jsday77255.length()];
						for (int i = 0; i < jsday77255.length(); i++) {
							judgestatusresult.BlackHalfDeadStones[i] =
									(short) jsday77255.getInt(i);
						}
						JSONArray jsday7726 = jObject
								.getJSONArray("WhiteMu");
						judgestatusresult.WhiteMu = new
								short[jsday7726.length()];
						for (int i = 0; i < jsday7726
								.length(); i++) {
							judgestatusresult.WhiteMu[i] =
									(short) jsday7726.getInt(i);
						}

						JSONArray jsday77261 = jObject
								.getJSONArray("WhiteHalfMu");
						judgestatusresult.WhiteHalfMu =
								new short[jsday77261.length()];
						for (int i = 0; i < jsday77261.length(); i++) {
							judgestatusresult.WhiteHalfMu[i] =
									(short) jsday77261.getInt(i);
						}

						JSONArray jsday77262 = jObject
								.getJSONArray("WhiteThickMu");
						judgestatusresult.WhiteThickMu =
								new short[jsday77262.length()];
						for (int i = 0; i < jsday77262.length(); i++) {
							judgestatusresult.WhiteThickMu[i] =
									(short) jsday77262.getInt(i);
						}

						JSONArray jsday77263 = jObject
								.getJSONArray("WhiteControlArea");
						judgestatusresult.WhiteControlArea =
								new short[jsday77263.length()];
						for (int i = 0; i < jsday77263.length(); i++) {
							judgestatusresult.WhiteControlArea[i] =
									(short) jsday77263.getInt(i);
						}

						JSONArray jsday77264 = jObject
								.getJSONArray("WhiteDeadStones");
						judgestatusresult.WhiteDeadStones =
								new short[jsday77264.length()];
						for (int i = 0; i < jsday77264.length(); i++) {
							judgestatusresult.WhiteDeadStones[i] =
									(short) jsday77264.getInt(i);
						}
						JSONArray jsday77265 = jObject
								.getJSONArray("WhiteHalfDeadStones");
						judgestatusresult.WhiteHalfDeadStones =
								new short[jsday77265.length()];
						for (int i = 0; i < jsday77265.length(); i++) {
							judgestatusresult.WhiteHalfDeadStones[i] =
									(short) jsday77265.getInt(i);
						}
						return judgestatusresult;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				JudgeStatusTask m_judgestatustask = new JudgeStatusTask();
				m_judgestatustask.execute(pShuZiSetHealth);
				return null;
			} catch (Exception e) {
				JudgeStatusTask m_judgestatustask = new JudgeStatusTask();
				m_judgestatustask.execute(pShuZiSetHealth);
				return null;
			}

		}

		@Override
		protected void onPostExecute(JudgeCurStatus judgestatusresult) {
			// A null result leaves the progress dialog and state untouched, because the fallback
			// task reports on its own. The button is re-enabled either way.
			if (judgestatusresult != null) {
				m_judgestatusresult = judgestatusresult;
				updateJudgeStatusResultToChessBoard(m_judgestatusresult);
				showJudgeStatusReuslt_Network(m_judgestatusresult
						);
				// UI操作，比如提示框什么的
				cancelProgressDialog();
				updateState(11);

			}

			judgestatusbtn.setEnabled(true);
		}
	}

	/**
	 * 盘面判断task
	 */
	public class JudgeStatusTask extends
			AsyncTask<ShuZiSetHealth[], Integer, JudgeCurStatus> {

		@Override
		protected JudgeCurStatus doInBackground(
				ShuZiSetHealth[]... params) {
			try {
				// Judging works on the clone, so the board in play is not changed by the
				// background thread.
				cwygo_judgestatus = CloneWyGo(cwygo);
				ShuZiSetHealth[] pShuZiSetHealth = params[0];
				// 分配给算法引擎的虚点数组
				short wSetCoord[] = new short[MainHelper.MAX_WORDCOORD];

				int nSetStoneTimes = shuziTimes;

				if (shuziTimes > 16)
					nSetStoneTimes = 16;
				if (cwygo_judgestatus != null) {
					JudgeCurStatus judgestatusresult = cwygo_judgestatus
							.JudgeCurStatus(pShuZiSetHealth,
									nSetStoneTimes);
					// Each local judgement raises shuziTimes; the next call still passes at most
					// 16.
					shuziTimes++;
					// 判断命子之后轮到谁下棋了
					int ncurmovecolor = cwygo_judgestatus
							.GetNextMoveColor();
					StepInfo[] pAllStepInfo = cwygo_judgestatus
							.GetAllStepInfo();
					short wAllCoord[] = new short[pAllStepInfo.length];
					for (int i = 0; i < pAllStepInfo.length; i++) {
						wAllCoord[i] = pAllStepInfo[i].m_wCoord;
					}
					// 当前行棋方取下一手颜色的对方
					judgestatusresult.curmovecolor = ChessColor
							.GetRivalColor(ncurmovecolor);

					// Drops the clone so the next judgement starts from a fresh copy.
					cwygo_judgestatus = null;
					return judgestatusresult;

				}
			} catch (Exception e) {

			}

			// Any exception or a failed clone ends here. onPostExecute then closes the dialog
			// and restores the state from before judging.
			return null;
		}

		@Override
		protected void onPostExecute(JudgeCurStatus judgestatusresult) {
			if (judgestatusresult != null) {
				m_judgestatusresult = judgestatusresult;
				updateJudgeStatusResultToChessBoard(m_judgestatusresult);
				showJudgeStatusReuslt_Network(m_judgestatusresult
						);
				// UI操作，比如提示框什么的
				cancelProgressDialog();
				updateState(11);
			} else {
				cancelProgressDialog();
				updateState(old_state);
			}
		}
	}

	class AILifeSolutionProcess extends AsyncTask<String, String, String> {

		public String strFrom;

		@Override
		protected String doInBackground(String... param) {
			// A null engine returns null, so onPostExecute only resets the dialog and the button.
			if (cwygo == null){
				return null;
			}
			try {
				JSONObject joBody = new JSONObject();
				// The scan fields and the komi are read at request time, so changes made after
				// execute() but before the background run are sent.
				joBody.put("sgf", scan_gamesgf);
				joBody.put("firstmovecolor", scan_firstmoveColor);
				joBody.put("lifemode", scan_lifemode);
				joBody.put("komi", fsettedkomi);
				String strBody = joBody.toString();

				String strUrl = String.format("https://%s/flask/v1/telnozo/ai/lifesolution/%d", MainHelper.getaiproxydomain(),
						NetworkEngine.instance().getMyUserId());

				strUrl = NetworkEngine.urlAddSessionKey(strUrl);

				URL reqUrl = new URL(strUrl);

				HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Content-Length", String.valueOf(strBody.getBytes().length));

				OutputStream outStream = conn.getOutputStream();
				outStream.write(strBody.getBytes());
				outStream.flush();
				outStream.close();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn.getInputStream();
					String strResult = NetUtils.readString(inputStream);
					return strResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				// The dialog is dismissed and the button re-enabled before parsing, so both are
				// reset even on a null or unparsable response.
				cancelProgressDialog();
				if (aibtn != null)
					aibtn.setEnabled(true);
				if (response != null && response != "") {
					JSONObject joResponse = new JSONObject(response);
					int retcode = joResponse.getInt("code");
					// Remaining uses are decreased only after a successful solution is shown. A
					// code of -400 leads to the top-up flow instead.
					if (retcode >= 0) {
						showAILifeSolution(joResponse);
						MainHelper.decreaseFunctionRemainTimes(activity, "ailifesolution");	//减少剩余次数
						updateBtnBadges();
					} else if (retcode == -400) {
						toAddDiamond();
					} else {
						String errormsg = joResponse.getString("msg");
						showAlert(errormsg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(response);
		}
	}

	class ConsumeDiamondProcess extends AsyncTask<Integer, Integer, String> {

		public int productid;

		@Override
		protected String doInBackground(Integer... param) {
			// The flag is set on the worker thread and cleared in onPostExecute on both the
			// success path and the JSON error path.
			in_purchase_process = true;
			try {
				productid = param[0];
				NetworkEngine.instance().getCurGameInfo().getnBlackUserID();
				NetworkEngine.instance().getCurGameInfo().getnWhiteUserID();

				JSONObject joBody = new JSONObject();
				String strBody = joBody.toString();

				String strUrl = String.format("https://www.goserver.example/flask/v1/telnozo/order/consumediamond/%d/%d", NetworkEngine.instance().getMyUserId(),
						productid);

				String strSessionKey = "";
				try {
					strSessionKey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				strUrl = NetworkEngine.urlAddSessionKey(strUrl + "?sessionkey=" + strSessionKey);

				URL reqUrl = new URL(strUrl);

				HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Content-Length", String.valueOf(strBody.getBytes().length));

				OutputStream outStream = conn.getOutputStream();
				outStream.write(strBody.getBytes());
				outStream.flush();
				outStream.close();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn.getInputStream();
					String strResult = NetUtils.readString(inputStream);
					return strResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the request fails, the literal "success" reaches onPostExecute. It is not JSON,
			// so parsing throws and only the purchase flag is cleared.
			return "success";
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				JSONObject joResponse = new JSONObject(response);
				int retcode = joResponse.getInt("code");
				if (retcode >= 0) {
					// Each product id range starts its own paid feature. Ids outside 20 to 31 only
					// recharge their remaining times.
					if (productid >= 20 && productid <= 23) {
						startGoMapAction();
					} else if (productid >= 24 && productid <= 25) {
						startScanAISuggestAction();
					} else if (productid >= 26 && productid <= 27) {
						startAISuggestAction();
					} else if (productid >= 28 && productid <= 29) {
						startWinrateSeriesAction();
					} else if (productid >= 30 && productid <= 31) {
						startAILifeSolutionAction();
					}
					// Remaining times are recharged after the action has been started, for every
					// id with a non-negative code.
					reCharageFunctionRemainTimes(productid);
				} else if (retcode == -400) {
					toAddDiamond();
				} else {
					String errormsg = joResponse.getString("msg");
					showAlert(errormsg);
				}
				in_purchase_process = false;
			} catch (JSONException e) {
				e.printStackTrace();
				in_purchase_process = false;
			}
			super.onPostExecute(response);
		}
	}

	// 计子线程
	class CountTask extends AsyncTask<ShuZiSetHealth[], Integer, CountResult> {
		@Override
		protected CountResult doInBackground(ShuZiSetHealth[]... params) {
			try {
				// Counting runs on a clone so that ShuZi_Chinese cannot change the engine of the
				// live game. If the clone is null, the result stays 0 and the board stays all
				// zero, yet a CountResult is still returned.
				CWyGo tempcwygo = CloneWyGo(cwygo);

				ShuZiSetHealth[] pShuZiSetHealth = params[0];
				// The native count fills this board. It holds 512 entries, while the network path
				// uses MAX_WORDCOORD.
				short[] GBoard = new short[512];
				// Only the first min(shuziTimes, 16) entries are passed. Since shuziTimes is read
				// before the increment, the first count passes 0 entries, the second passes 1, and
				// from the seventeenth count on the cap of 16 holds.
				int count = (shuziTimes <= 16) ? shuziTimes : 16;

				int gameresult = 0;
				if (tempcwygo != null)
					gameresult = tempcwygo.ShuZi_Chinese(false, GBoard, pShuZiSetHealth, count);
				shuziTimes++;
				CountResult mCountResult = new CountResult(gameresult, GBoard);
				return mCountResult;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(CountResult mCountResult) {
			if (mCountResult != null) {
				setLocalCountResult(mCountResult);
				if (mode == 2) { // 网络对局，发送数子结果给网络
					// In force-count state the result is sent as agreement. Otherwise it is sent
					// as a count result.
					if (isInForceCountState()) {
						NetworkPartnerAskAgreeCountResultInfo mNetworkPartnerAskAgreeCountResultInfo = new NetworkPartnerAskAgreeCountResultInfo(
								mCountResult.getnGameResult(), mCountResult.getnWinColor(), mCountResult.getnBlackValueCount(), mCountResult
										.getnWhiteValueCount());
						agreeCountResultToNetworkPartner(mNetworkPartnerAskAgreeCountResultInfo);
					} else {
						countWithResult(mCountResult);
					}
				}
				// The board and state 6 are updated only for a non-null result, so a failed count
				// leaves the dialog open.
				updateCountResultToChessBoard(mCountResult);
				updateState(6);
				cancelProgressDialog();
			}
		}
	}

	class CountTaskNetwork extends AsyncTask<ShuZiSetHealth[], Integer, CountResult> {
		@Override
		protected CountResult doInBackground(ShuZiSetHealth[]... params) {
			try {
				ShuZiSetHealth[] pShuZiSetHealth = params[0];
				short[] GBoard = new short[MainHelper.MAX_WORDCOORD];
				// The same cap of 16 applies as in the local count, and shuziTimes is not
				// incremented on this path.
				int count = (shuziTimes <= 16) ? shuziTimes : 16;

				JSONObject joBody = new JSONObject();
				joBody.put("userid", NetworkEngine.instance().getMyUserId());
				joBody.put("op", "shuzicount2021");
				joBody.put("vip", TelnozoUtil.userIsStar(activity));
				joBody.put("komi", fsettedkomi);
				joBody.put("from", String.format("android_%s_%d,", "shuzicount2021", mode));
				joBody.put("boardsize", MainHelper.WYLINES);
				joBody.put("nextmovecolor", cwygo.GetNextMoveColor());
				// 1 走棋信息
				JSONObject joStepsObj = new JSONObject();
				joStepsObj.put("stepcount", cwygo.GetCurrentStep());
				// 走棋结果
				StepInfo[] sptstepinfo = cwygo.GetAllStepInfo();
				JSONArray jarray = new JSONArray();
				for (int i = 0; i < sptstepinfo.length; i++) {
					JSONObject joMove = new JSONObject();
					try {
						// Only the coordinate of each step is sent, indexed in move order.
						jarray.put(i, sptstepinfo[i].getM_wCoord());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				joStepsObj.put("steps", jarray);

				// 数子参数
				JSONArray jArrayItems = new JSONArray();
				for (int i = 0; i < count; i++) {
					JSONObject joTemp = new JSONObject();
					joTemp.put("SetCoord", pShuZiSetHealth[i].getwSetCoord());
					joTemp.put("SetHealth", pShuZiSetHealth[i].getnSetHealth());
					jArrayItems.put(i, joTemp);
				}
				joStepsObj.put("stepInfoArray", jArrayItems);
				joBody.put("data", joStepsObj);

				String strBody = joBody.toString();
				String sRequstUrl = String.format("https://%s/flask/v1/app/count", MainHelper.getaiproxydomain());

				try {
					String strUrl = NetworkEngine.urlAddSessionKey(sRequstUrl);
					URL url = new URL(strUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestProperty("Content-Length", String.valueOf(strBody.getBytes().length));

					OutputStream outStream = conn.getOutputStream();
					outStream.write(strBody.getBytes());
					outStream.flush();
					outStream.close();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = conn.getInputStream();
						String strResponse = NetUtils.readString(inputStream);

						JSONObject joResponse = new JSONObject(strResponse);
						if (joResponse.getInt("retcode") >= 0) {
							int gameresult = joResponse.getInt("GameResult");
							String strControls = joResponse.getString("Controls");
							if (strControls != null && strControls.length() > 0) {
								// Controls must hold at least MAX_WORDCOORD characters, one digit
								// per point, with '2' stored as 2. A shorter string throws inside
								// the try, and the code falls back to the local count.
								for (int i = 0; i < MainHelper.MAX_WORDCOORD; i++) {
									GBoard[i] = (short) (strControls.charAt(i) - '0');
								}
								return new CountResult(gameresult, GBoard);

							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 联网数子失败时改为本地数子
				new CountTask().execute(pShuZiSetHealth);
				return null;
			} catch (Exception e) {
				// The outer field is used because the local array may not have been assigned when
				// the exception was thrown.
				new CountTask().execute(GameEngine.this.pShuZiSetHealth);
				return null;
			}

		}

		@Override
		protected void onPostExecute(CountResult mCountResult) {
			if (mCountResult != null) {
				setLocalCountResult(mCountResult);
				if (mode == 2) {
					if (isInForceCountState()) {
						NetworkPartnerAskAgreeCountResultInfo mNetworkPartnerAskAgreeCountResultInfo = new NetworkPartnerAskAgreeCountResultInfo(
								mCountResult.getnGameResult(), mCountResult.getnWinColor(), mCountResult.getnBlackValueCount(), mCountResult
										.getnWhiteValueCount());
						agreeCountResultToNetworkPartner(mNetworkPartnerAskAgreeCountResultInfo);
					} else {
						countWithResult(mCountResult);
					}

				}
				updateCountResultToChessBoard(mCountResult);
				updateState(6);
				cancelProgressDialog();
			}
		}
	}

	class WatchingHearteatTimer extends AsyncTask<Integer, Integer, Integer> {// 围观心跳线程

		@Override
		protected Integer doInBackground(Integer... settings) {
			final int roomid = settings[0];
			final int deskid = settings[1];
			// The loop wakes every 4 minutes and checks state again after each sleep, so a change
			// to 7 during the sleep sends no more requests. An interrupt ends the loop.
			while (state != 7) {
				try {
					Thread.sleep(WATCH_HEARTBEAT_INTERVAL);
				} catch (InterruptedException e) {
					Log.e(WatchingHearteatTimer.class.getCanonicalName(), "Interrupted");
					break;
				}
				if (state != 7 && isInWatching()) {
					// The heartbeat stops once the watched room or desk differs from the pair this
					// task was started with, so an old timer never polls a new game.
					if (NetworkEngine.instance() != null && NetworkEngine.instance().getLocalWatchGameInfo() != null
							&& NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID() == roomid
							&& NetworkEngine.instance().getLocalWatchGameInfo().getnGameDeskID() == deskid) {
						NetworkEngine.instance().getGameInfo(roomid, deskid, 0);
					} else {
						break;
					}
				}
			}
			return 0;
		}
	}

	class ReopenTask extends
			AsyncTask<Integer, Integer, SparseArray<ArrayList<ChangedStone>>> {
		private int lastState;

		@Override
		protected SparseArray<ArrayList<ChangedStone>> doInBackground(
				Integer... params) {
			lastState = params[0];
			// 悔两步棋
			SparseArray<ArrayList<ChangedStone>> array = new SparseArray<ArrayList<ChangedStone>>(
					2);
			ArrayList<ChangedStone> list1 = new ArrayList<ChangedStone>();
			// Both undone steps add their stones to list1 and their removed stones to list2, so
			// the UI applies the two undos as one change. RependMove mutates the live engine from
			// the background thread.
			ArrayList<ChangedStone> list2 = new ArrayList<ChangedStone>();
			reopen(list1, list2);
			reopen(list1, list2);
			array.put(0, list1);
			array.put(1, list2);
			return array;
		}

		private void reopen(ArrayList<ChangedStone> list1,
				ArrayList<ChangedStone> list2) {
			cwygo.RependMove();

			ChangedStone[] changedStones2 = cwygo.GetCurStepAddStones();
			ChangedStone[] changedStones = cwygo.GetCurStepDeleteStones();

			for (ChangedStone stone : changedStones2) {
				list1.add(stone);
			}
			for (ChangedStone stone : changedStones) {
				list2.add(stone);
			}
		}

		@Override
		protected void onPostExecute(SparseArray<ArrayList<ChangedStone>> result) {
			ArrayList<ChangedStone> list1 = result.get(0);
			ArrayList<ChangedStone> list2 = result.get(1);
			ChangedStone[] changedStones = null;
			ChangedStone[] changedStones2 = null;
			// If a list is empty, its array stays null, and that null is what updateChessBoard
			// receives.
			if (list1.size() > 0) {
				changedStones = new ChangedStone[list1.size()];
				for (int j = 0; j < list1.size(); j++) {
					changedStones[j] = list1.get(j);
				}
				chessBoard.addChess(changedStones);
			}
			if (list2.size() > 0) {
				changedStones2 = new ChangedStone[list2.size()];
				for (int j = 0; j < list2.size(); j++) {
					changedStones2[j] = list2.get(j);
				}
				chessBoard.deleteChess(changedStones2);
			}
			updateChessBoard(changedStones, changedStones2, true);
			// The state saved before the undo is restored only after the board has been redrawn.
			updateState(lastState);
		}

	}

	class UpdateLocalGameToSvrTask extends
			AsyncTask<Integer, Integer, Short> {
		/**
		 * The history passed in is kept so that it can be saved locally if the upload fails.
		 */
		UpdateLocalGameToSvrTask(GameHistory gameHistory) {
			this.savedGameHistory = gameHistory;
		}

		public GameHistory savedGameHistory;

		/** The server's refusal message, shown on the main thread once the upload ends. */
		private String errmsg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Short doInBackground(Integer... nEventType) {
			final short ACK_NOT_AUTHORIED_ERROR = -1;
			final short ACK_JASON_ERROR = -2;
			final short ACK_EXCEPTION_ERROR = -3;
			short nResult = 0;
			int nWinColor = nEventType[0];
			int nCondition = nEventType[1];
			int nUserID = 10001;
			if (NetworkEngine.instance() != null) {
				nUserID = NetworkEngine.instance().getMyUserId();
			}

			try {
				int blackuserid = 0;
				int whiteuserid = 0;

				// In modes 6 to 10 a fixed id stands for the machine side. In any other mode both
				// ids start as the user's own.
				if (mode == 8) {
					blackuserid = 1297763;
				} else if (mode == 7) {
					blackuserid = 1297765;
				} else if (mode == 6) {
					blackuserid = 1297767;
				} else if (mode == 9) {
					blackuserid = 1297768;
				} else if (mode == 10) {
					blackuserid = 1297770;
				} else {
					blackuserid = NetworkEngine.instance().getMyUserId();
				}
				// In mode 0 the user is both players. Otherwise machineChessColor 2 keeps the
				// fixed id as black and makes the user white, and any other value makes the user
				// black and the fixed id white.
				if (mode == 0) {
					blackuserid = NetworkEngine.instance().getMyUserId();
					whiteuserid = blackuserid;
				} else {
					if (machineChessColor == 2) {
						whiteuserid = NetworkEngine.instance().getMyUserId();
					} else {
						whiteuserid = blackuserid;
						blackuserid = NetworkEngine.instance().getMyUserId();
					}
				}

				JSONObject jo = new JSONObject();
				jo.put("userid", nUserID);
				jo.put("wincolor", nWinColor);
				jo.put("gameendresult", nCondition);
				jo.put("rangzimunber",rangziNum);// 记录让子数
				jo.put("blackuserid", blackuserid);
				jo.put("whiteuserid", whiteuserid);
				// 2游戏信息
				JSONObject joStepsObj = new JSONObject();
				joStepsObj.put("stepcount", cwygo.GetCurrentStep());
				// 走棋结果
				StepInfo[] sptstepinfo = cwygo.GetAllStepInfo();
				JSONArray jarray = new JSONArray();
				for (int i = 0; i < sptstepinfo.length; i++) {
					JSONObject joMove = new JSONObject();
					try {
						jarray.put(i, sptstepinfo[i].getM_wCoord());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				joStepsObj.put("steps", jarray);

				jo.put("data", joStepsObj);

				String strBody = jo.toString();

				String strUrl = "https://www.goserver.example/cgi-bin/listgamerecord?op=savegame&userid=" + nUserID;
				String strSessionKey = "";
				try {
					strSessionKey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				strUrl = strUrl + "&sessionkey=" + strSessionKey;
				strUrl = NetworkEngine.urlAddSessionKey(strUrl);
				URL reqUrl = new URL(strUrl);

				HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Content-Length", String.valueOf(strBody.getBytes().length));

				OutputStream outStream = conn.getOutputStream();
				outStream.write(strBody.getBytes());
				outStream.flush();
				outStream.close();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn.getInputStream();

					String response = NetUtils.readString(inputStream);
					JSONObject joResponse = new JSONObject(response);

					if (joResponse.getInt("retcode") >= 0) {
						nResult = 0;
					} else {
						errmsg = joResponse.getString("errormsg");
						nResult = ACK_NOT_AUTHORIED_ERROR;
					}
				} else {
					// A non-200 status still yields 0, so it does not trigger the local save in
					// onPostExecute.
					nResult = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				nResult = ACK_JASON_ERROR;
			} catch (Exception e) {
				e.printStackTrace();
				nResult = ACK_EXCEPTION_ERROR;
			}
			return nResult;
		}

		@Override
		protected void onProgressUpdate(Integer... progressParams) {
		}

		@Override
		protected void onPostExecute(Short result) {
			// Not showAlert: the game's engine is freed at its end, and showAlert then shows nothing.
			if (errmsg != null && !activity.isFinishing()) {
				new AlertDialog.Builder(activity).setMessage(errmsg).setPositiveButton(R.string.ok, null).show();
			}
			// Only negative codes (not authorised, JSON error or exception) lead to saving the
			// record locally.
			if (result < 0) { // 没保存成功
				saveGameHistoryRecordNew(savedGameHistory);
			}
		}
	}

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
            while (state != 7 && !Thread.currentThread().isInterrupted())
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
                // The loop ends when state becomes 7 or the thread is interrupted.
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
                Thread.currentThread().interrupt();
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
