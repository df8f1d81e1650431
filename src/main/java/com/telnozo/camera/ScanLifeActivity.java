/*
 * Shows a go life-and-death problem taken from a scanned image and lets the user play it out
 * against the CWyGo engine. onCreate sizes a square board under a title strip and reads the topic
 * JSON from the "json" extra. startGame then scales the board to the stones' bounding box, creates
 * the engine and replays the SGF's setup stones into it. Finally a dialog asks who moves first and
 * whether the task is to kill or to live, and passes that choice and the SGF to GameEngine. Board
 * taps reach move(), which updates the engine and redraws from its added and deleted stone arrays.
 * Buttons undo, request AI hints, export the SGF link or post the topic, and background AsyncTasks
 * send JSON over HTTP and report the reply on the UI thread.
 */
package com.telnozo.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.demo.beauty.download.DownloadListener;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.ChangedStone;
import com.telnozo.jni.common.Coord;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.life.LifeBoard;
import com.telnozo.life.LifeLetterMark;
import com.telnozo.life.LifeStepMark;
import com.telnozo.network.GameEngine;
import com.telnozo.network.TelnozoNetActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.util.NetUtils;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.util.TelnozoDownloader;
import com.telnozo.util.TelnozoProgressDialog;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.BadgeButton;
import com.telnozo.view.ChessBoard;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.utils.TUIKitFileProvider;
import com.umeng.analytics.MobclickAgent;

import jagoclient.board.Action;
import jagoclient.board.SGFTree;
import jagoclient.board.TreeNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rene.util.list.ListElement;

public class ScanLifeActivity extends TelnozoNetActivity {
	
	
	/**
	 * Board view; startGame sets its scale and visible area, and initWyGo hands it the engine so
	 * it can draw and mark stones.
	 */
	private ScanLifeBoard life_chessBoard;
	private FrameLayout mainFrame;
	private GameEngine gameEngine;
	
	private Button reportbtn;
	private Button backbtn;
	private Button exitbtn;
	/**
	 * Set to 0 only when the strip above the board is under 70 px; on the ad path it keeps its
	 * default.
	 */
	private int guanggaoHightPixels;
	private BadgeButton aibtn;
	private Button exportsgfbtn;
	private Button tocommunitybtn;
	TextView counttime;
	
	private String sTopicTitle;
	
	
	/**
	 * Go engine that holds the position; null until start() runs initWyGo, which is why several
	 * methods check it before use.
	 */
	private CWyGo cwygo ;
	/**
	 * Node whose children are the candidate next moves; confirmLifeMove moves it down one level
	 * and moveIsInSGF can reposition it.
	 */
	private TreeNode pSGFCurrentTrunk;//当前SGF树节点
	
	private Handler handler = null;
	
	// generic map to save the handle and its task.
	private HashMap<String, AsyncTask> asyncTaskList = new HashMap<String, AsyncTask>();
	private static final int THREAD_NUM = 4;//线程池大小
	/**
	 * Fixed pool of THREAD_NUM threads built in initExecutor and interrupted with shutdownNow in
	 * destory.
	 */
	private ExecutorService LIMITED_TASK_EXECUTOR;
	/**
	 * Set from the SGF's first child move in showPlacedStones, then overwritten by the user's
	 * choice in setFirstLifeMoveColor; 2 means black and 1 white, as for scan_firstmoveColor.
	 */
	private int firstLifeMoveColor;//题目的第一步是谁先走
	private int scan_firstmoveColor;//识图扫描题目的第一步是谁走，2代表黑；1代表白
	private int scan_lifemode;//识图扫描题目的类型，1代表杀棋，2代表活棋
	
	/**
	 * Setup stone coordinates from the AB and AW properties, filled from index 0 with
	 * placeBlackStoneCount and placeWhiteStoneCount as the fill counts; showPlacedStones zeroes
	 * both arrays first so unused slots hold 0.
	 */
	private short [] arPlaceBlackStones = new short[MainHelper.MAX_COORD];
	private short[] arPlaceWhiteStones = new short[MainHelper.MAX_COORD];
	private int placeBlackStoneCount;
	private int placeWhiteStoneCount;
	/**
	 * Node that carries the setup stones; getSGFMovePath stops there and SearchMoves starts there,
	 * so move paths are measured from this node.
	 */
	private TreeNode pSGFBeginStepInfo;//SGF开始直接节点
	private static final int MAX_SUB_BRANCHES = 16;//16个分支
	
	private static final String PREFERENCE_MM_SETTINGS = "mmSettings";
	
	//围棋相关数据
	private int minX;
	/**
	 * minX, minY, maxX and maxY bound the stones in cross coordinates; procsssKataAIResult drops
	 * AI suggestions outside this box.
	 */
	private int minY;
	private int maxX;
	private int maxY;
	private JSONObject json_TopicInfo;
	private String sGameSGF;
	private boolean bInResearchMode = true;//默认题目从研究模式开始
	
	private int nFailedMoveCount = 0;//错了几步
	private long nHumanClickToMoveTime = 0;//上次用户点下去的时间
	private boolean bInLoadGameProcess = false;//是否正在load棋谱
	private boolean bWaitComputer = false;//是否在等待电脑走子
	private boolean bSGFHaveComments = false;//当前SGF是否有解释或评论
	private boolean bSGFHaveNodeName = false;//当前SGF是否有节点名称(变例名称)
	private boolean bSGFHaveBranch = false;//当前SGF是否有变例分支
	/**
	 * Text sizes that the mark classes had before startGame changed them; onDestroy writes them
	 * back because the sizes are set through static calls and outlive this screen.
	 */
	private int nOldLifeStepMarkTextSize = 12;
	private int nOldLifeLetterMarkTextSize = 12;
	
	private boolean bShowSolution = false;
	private long nShowSolutionTime = 0;//开始展示答案的时间
	
	private int nFailedMoveFlag = -1;//记录失败了哪一步
	private short wFailedMoveCoord = 0;//记录失败了哪一步
	private long nShowFailedMoveTime=0;//开始展示某个失败步骤的时间
	
	private ProgressDialog progressDialog = null;

	private boolean bInAIStatus = false;
	
	/**
	 * This and the research lists below are recreated empty by each startLifeGame call.
	 */
	private Stack<TreeNode> rootStack ;
	
	private ArrayList<TreeNode> subBranchNodeList;//当前SGF所有分支节点
	
	private ArrayList<Short> LifeGameResearchCoordList;
	private int LifeGameResearchIndex;//课程研究模式下当前节点Index
	
	private StringBuffer LifeGameDescription;//死活题目默认评语
	private boolean isLifeGameInResearch;//当前是否处于课程研究模式
	private boolean isLifeGameInSubBranch;//当前是否处于题目分支研究
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the screen on while the board is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.scan_life_view);
		findViewById(R.id.mmpage).getBackground().setAlpha(200);
		int bottomBarHeight = MainHelper.gameBottomBarHeight;//bottombar的高度
        int chessboardHeight = MainHelper.screenWidth;
        // Half the height left over after a square board; on a 1080 x 1920 screen this is (1920 -
        // 1080) / 2 = 420 px, used as the title strip height and as the board's top margin.
        int fillScreenExtraHeight =  (MainHelper.screenHight - MainHelper.screenWidth)/2;

        // Below 70 px there is no room for an ad, so none is shown.
        if(fillScreenExtraHeight < 70){
        	guanggaoHightPixels = 0;
        } else { 
			activityHelper.showAD();
        }
        
        mainFrame = (FrameLayout)this.findViewById(R.id.main_frame);
        // Frame height is the square board plus the strip above it.
        mainFrame.setLayoutParams(new LinearLayout.LayoutParams(MainHelper.screenWidth, chessboardHeight + fillScreenExtraHeight));
        
        // The title strip (counttime_bar) fills the extra height at the top of the frame, and the
        // board sits directly below it.
        FrameLayout.LayoutParams bannerlayoutParams = (FrameLayout.LayoutParams)((RelativeLayout)findViewById(R.id.counttime_bar)).getLayoutParams(); 
        bannerlayoutParams.topMargin = 0;
        bannerlayoutParams.width = MainHelper.screenWidth;
        bannerlayoutParams.height = fillScreenExtraHeight;
        
        // The board keeps a reference back to this activity so it can report taps through
        // clickBoardCoord.
        life_chessBoard = (ScanLifeBoard)this.findViewById(R.id.qipan);
        life_chessBoard.setLifeViewActivity(this);
        
        FrameLayout.LayoutParams chessBoard_params = (FrameLayout.LayoutParams)(life_chessBoard.getLayoutParams());
        chessBoard_params.topMargin = fillScreenExtraHeight;
        chessBoard_params.width = MainHelper.screenWidth;
        // The board is a square with the screen width as its side.
        chessBoard_params.height = MainHelper.screenWidth;
        
        life_chessBoard.boardImageView = (ImageView)this.findViewById(R.id.board);
        
        
        ((LinearLayout)this.findViewById(R.id.statusbar)).setLayoutParams(
        		new LinearLayout.LayoutParams(MainHelper.screenWidth, bottomBarHeight));
        
        
        //底部按钮布局
        initAllButtons();
		
		counttime = (TextView)this.findViewById(R.id.counttime);
		// The title text is kept 150 px narrower than the screen and as tall as the strip.
		counttime.getLayoutParams().width = MainHelper.screenWidth-150;
		counttime.getLayoutParams().height = fillScreenExtraHeight;
		
		counttime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onClickTitle();
			}
		});
		
		// Topic JSON: "sgf" is read here, while "sgfpath" (export) and "scanid" (report) are read
		// later. If the extra is absent or fails to parse, sGameSGF stays null.
		String jsonstring = (String)getIntent().getSerializableExtra("json");
        try {
			if (jsonstring == null || jsonstring == "") {
				
			} else {
				json_TopicInfo = new JSONObject(jsonstring);
				sGameSGF = json_TopicInfo.getString("sgf");
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// Runs last because it fills the board view and the buttons found above.
		startGame();
	}
	
	/**
	 * Entry point for taps on the board; playerClickToMove plays the move only in research mode
	 * when it is legal.
	 */
	public void clickBoardCoord(short usCoord)
	{
		playerClickToMove(usCoord);
	}
	
	@Override
	protected void onDestroy(){
		// Restores the shared mark sizes before destory releases the executor, engine and board,
		// then lets the base class finish.
		bShowSolution = false;
		LifeStepMark.setTextSize(nOldLifeStepMarkTextSize);//恢复以前大小
		LifeLetterMark.setTextSize(nOldLifeLetterMarkTextSize);
		destory();
		
		super.onDestroy();
	}
	
/**
 * Builds a thumbnail of a problem: it crops the stone area from a thumbnail board bitmap into a
 * square, draws each setup stone at its cross point and overlays a lock or finished icon. Nothing
 * here touches activity state, so it can be called for any SGF string.
 */
public static Bitmap CreateBitmapFromSGF(Context context, String sgf, boolean bFinished, boolean bLocked)
{
	SGFTree pSGFTree = TelnozoUtil.getSGFTree_Str(sgf);
	// Factor 1 gives the stone area in unscaled thumbnail-board pixels, so crop and stone
	// positions share one coordinate system.
	RectF lifeArea = TelnozoUtil.getWYGoStonesRect(1, TelnozoUtil.getSGFStoneArea(pSGFTree),false);
	
	Bitmap bmp1 = LifeBoard.createBoardBitmap_Thumbnails(context);
	Bitmap bmp2 = null;
	
	
	ArrayList<ChangedStone> boardStatus = TelnozoUtil.getSGFPlaceStones(pSGFTree);
	
	// The output is square with the crop width as its side; the crop itself also uses that width
	// as its height.
	int bwidth = (int)lifeArea.width();
	
	int screenWidth = bwidth;
	// A negative width falls back to a 48 px output image.
	if(bwidth < 0){
		screenWidth = 48;
	}
	
    int screenHeight = screenWidth; 
	Bitmap newb = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);//建一个新
	
	
	if(newb == null)
		return null;
	
	Canvas canvas = new Canvas(newb);
	
	Paint paint = new Paint();
	paint.setColor(Color.BLACK);
	paint.setAntiAlias(false);

	
	Rect src_rect = new Rect();
	RectF dest_rect = new RectF();
	
	src_rect.left = (int)lifeArea.left;
	src_rect.top = (int)lifeArea.top;
	src_rect.right = src_rect.left + bwidth;
	src_rect.bottom = src_rect.top + bwidth;
	dest_rect.left = 0;
	dest_rect.top = 0;
	dest_rect.right = screenWidth;
	dest_rect.bottom = screenHeight;
	canvas.drawBitmap(bmp1, src_rect, dest_rect, paint);// 在 0，0坐标开始画入bmp1
	
	// Ratio of output side to crop side; whenever the crop width is non-negative the two are equal
	// and the factor is 1, so stones keep their thumbnail-board size.
	float wfactor = screenWidth/bwidth;
	
	for(int p = 0; p < boardStatus.size(); ++p){
		
		short wCoord = boardStatus.get(p).getM_wCoord();
		int nColor = boardStatus.get(p).getM_nColor();
		
		// Color 2 is black, anything else white; ChessBoard.stoneType picks the skin, with 0, 1
		// and any other value each selecting a different drawable.
		if (nColor == 2) {
			
			if(ChessBoard.stoneType == 0){
				bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackstone);
			}  else if(ChessBoard.stoneType == 1) {
				bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackstone_hqs);
			} else {
				bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackstone2020);
			}
		}
		else {
			if(ChessBoard.stoneType == 0){
				bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.whitestone);
			} else if(ChessBoard.stoneType == 1) {
				bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.whitestone_hqs);
			} else {
				bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.whitestone2020);
			}
		}
		
		if (bmp2 != null) {

			// Stone square is the cross point plus or minus chessRadius, shifted by the crop
			// origin and scaled; for a cross at (100, 200), radius 15 and area origin (60, 150)
			// with factor 1 this gives left 25, top 35, right 55, bottom 65.
			int crossX = Coord.parseCroosX(wCoord);
			int crossY = Coord.parseCroosY(wCoord);
			float l = TelnozoUtil.crossPoints[crossX][crossY].getX() - MainHelper.chessRadius;
			float t = TelnozoUtil.crossPoints[crossX][crossY].getY() - MainHelper.chessRadius;

			float dl = (l - lifeArea.left)*wfactor;
			float dt = (t - lifeArea.top)*wfactor;
			float dr = dl + 2 * MainHelper.chessRadius*wfactor;
			float db = dt + 2 * MainHelper.chessRadius*wfactor;

			src_rect.left = 0;
			src_rect.top = 0;
			src_rect.right = bmp2.getWidth();
			src_rect.bottom = bmp2.getHeight();

			dest_rect.left = dl;
			dest_rect.top = dt;
			dest_rect.right = dr;
			dest_rect.bottom = db;

			canvas.drawBitmap(bmp2, src_rect, dest_rect, paint);// 画入bmp2

			// Each stone bitmap is decoded anew per stone, so it is recycled right after drawing.
			bmp2.recycle();
		}
		
	}
	
	// A locked problem shows only the lock icon even when it is also finished.
	if(bLocked){//锁定而不能学习的题目
		Bitmap finish = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_lock);
		
		src_rect.left = 0;
		src_rect.top = 0;
		src_rect.right = finish.getWidth();
		src_rect.bottom = finish.getHeight();

		// Icon covers 60% of the side, centred; for a 200 px thumbnail that is 120 px, drawn from
		// 40 to 160 on both axes.
		int d_width = (int)(0.6f*screenWidth);
		int d_height = (int)(0.6f*screenHeight);
		
		
		// The vertical centre uses screenWidth, which equals screenHeight because the output is
		// square.
		dest_rect.left = screenWidth/2 - d_width/2;
		dest_rect.top = screenWidth/2 - d_height/2;
		dest_rect.right = screenWidth/2 + d_width/2;
		dest_rect.bottom = screenWidth/2 + d_height/2;

		canvas.drawBitmap(finish, src_rect, dest_rect, paint);// 画入
		finish.recycle();
	}else if(bFinished){//已经做完不用再做的题目
		Bitmap finish = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_finish);
		
		src_rect.left = 0;
		src_rect.top = 0;
		src_rect.right = finish.getWidth();
		src_rect.bottom = finish.getHeight();

		int d_width = (int)(0.6f*screenWidth);
		int d_height = (int)(0.6f*screenHeight);
		
		
		dest_rect.left = screenWidth/2 - d_width/2;
		dest_rect.top = screenWidth/2 - d_height/2;
		dest_rect.right = screenWidth/2 + d_width/2;
		dest_rect.bottom = screenWidth/2 + d_height/2;

		canvas.drawBitmap(finish, src_rect, dest_rect, paint);// 画入
		finish.recycle();
	}
	
	
	canvas.save();// 保存
	canvas.restore();
	
	return newb;
}
	
	void startGame(){
		MobclickAgent.onEvent(this, "LifeLoadTopic");//用友盟记录加载题目
		// While this flag is set, checkButtons disables exit and the back handler ignores clicks.
		bInLoadGameProcess = true;// 开始加载
		
		// 先分析出范围
		Rect rect = TelnozoUtil.getSGFStoneArea_Str(sGameSGF);
		minX = rect.left;
		minY = rect.top;
		maxX = rect.right;
		maxY = rect.bottom;
		// Zoom factor for that area; it also scales the stone diameter used for mark fonts below.
		float absolute_factor = TelnozoUtil.getSuitAmpRatio(rect);

		// Target glyph height is 55% of the zoomed stone diameter.
		float lifeX = 0.55f * absolute_factor * MainHelper.chessDiameter;
		
		// 找不到合适字号时使用15
		int nStepFontSize = 15;
		// Scans sizes 50 down to 11 and takes the first (largest) whose font height is below
		// lifeX, falling back to 15; the decrement afterwards shrinks it by one more, so a first
		// fit at 24 becomes 23 and the fallback becomes 14.
		for ( int ii = 50; ii > 10; ii--) {
			int font_height = LifeStepMark.getFontHeight(ii);
			if (font_height * 1.0f < lifeX) {
				nStepFontSize = ii;
				break;
			}
		}
		
		nStepFontSize--;
		// setTextSize returns the previous size, which is kept for onDestroy.
		nOldLifeStepMarkTextSize = LifeStepMark.setTextSize(nStepFontSize);
		
		// Same search for letter and symbol marks, which use their own font metrics.
		int nLetterFontSize = 15;
		for (int ii = 50; ii > 10; ii--) {
			int font_height = LifeLetterMark.getFontHeight(ii);
			if (font_height * 1.0f < lifeX) {
				nLetterFontSize = ii;
				break;
			}
		}
		
		nLetterFontSize--;
		nOldLifeLetterMarkTextSize = LifeLetterMark.setTextSize(nLetterFontSize);
		
				
		// 重新计算棋盘边界
		RectF lifeArea = TelnozoUtil.getWYGoStonesRect(absolute_factor, rect, false);

		life_chessBoard.clear();
		life_chessBoard.initChessBoardParameters(absolute_factor, rect, lifeArea);
		
		// Creates the executor and cwygo; this must come before startLifeGame because placing
		// setup stones goes through the engine.
		start(5, 0, 1, 2, 3);
		
		SGFTree pSGFTree = TelnozoUtil.getSGFTree_Str(sGameSGF);
		// Resets state and replays the setup stones from the SGF root; goThroughLifeGameTree then
		// reads flags from the root's children.
		startLifeGame(pSGFTree);
		goThroughLifeGameTree();//有些根节点数据需要调用才能知道
		bInLoadGameProcess = false;
		checkButtons();
		
		// GameEngine is built only after the board is filled, and the dialog that follows calls
		// setFirstLifeMoveColor, which needs it.
		gameEngine = new GameEngine(this, life_chessBoard);
		life_chessBoard.setGameEngine(gameEngine);
		
		askFristMoveColor();
	}
	
	/**
	 * Stores the chosen side and mode (1 kill, 2 live, per the field comments). If the engine
	 * expects the other colour, a pass through place_move flips the turn before GameEngine
	 * receives the engine, SGF, side and mode.
	 */
	public void setFirstLifeMoveColor(int color,int mode){
		firstLifeMoveColor = color;
		scan_firstmoveColor = color;
		scan_lifemode = mode;
		if(scan_firstmoveColor != cwygo.GetNextMoveColor()){
			place_move((short)0);//避免改变了先走的方而没有从SGF中获取子
			updateFirstMoveColorText();
		}
		gameEngine.setScanLifeGameSGF(cwygo, sGameSGF, scan_firstmoveColor,scan_lifemode);//设置好SGF先手和走子现
	}
	
	/**
	 * Four buttons map to (colour, mode): black attack (2,1), black defence (2,2), white attack
	 * (1,1), white defence (1,2); each then closes the dialog.
	 */
	public void askFristMoveColor(){
		String msg = getString(R.string.life_select_msg_text);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View loadView = getLayoutInflater().inflate(
				R.layout.scan_life_select_dialog, null);
		
		builder.setView(loadView);

		TextView title = (TextView) loadView.findViewById(R.id.title);
		TextView message = (TextView) loadView.findViewById(R.id.message);
		title.setText(getString(R.string.life_select_title_text));
		
		message.setText(msg);
		Button cancelBtn = (Button) loadView.findViewById(R.id.cancel);
		Button okBtn1 = (Button) loadView.findViewById(R.id.life_select_black_attack);
		Button okBtn2 = (Button) loadView.findViewById(R.id.life_select_black_defence);
		Button okBtn3 = (Button) loadView.findViewById(R.id.life_select_white_attack);
		Button okBtn4 = (Button) loadView.findViewById(R.id.life_select_white_defence);

		final AlertDialog dialog = builder.create();

		// The dialog is shown before the listeners are attached; clicks are only handled after
		// this method returns, so the order is harmless.
		dialog.show();

		okBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFirstLifeMoveColor(2,1);
				dialog.dismiss();
			}
		});
		okBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFirstLifeMoveColor(2,2);
				dialog.dismiss();
			}
		});
		okBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFirstLifeMoveColor(1,1);
				dialog.dismiss();
			}
		});
		okBtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFirstLifeMoveColor(1,2);
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Takes back moves one at a time until the engine has no real steps, redrawing after each so
	 * the board removes stones step by step.
	 */
	public void ResetGame(){
		while(cwygo.GetRealStepCount()>0){
			cwygo.RependMove();//将现有走子悔掉
			updateChessBoard();
		}
	}
	
	private void initAllButtons(){
		// Buttons are a quarter of the screen wide and 45% as tall as wide; 1080 px gives 270 x
		// 121.
		int btnWidth = (int) (0.25 * MainHelper.screenWidth);
		int btnHight = (int) (0.45 * btnWidth);
		backbtn = (Button)this.findViewById(R.id.scan_life_back);
		backbtn.getLayoutParams().width = btnWidth;
		backbtn.getLayoutParams().height = btnHight;
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bInLoadGameProcess)
					return;
				
				// In research mode one move is taken back. Otherwise two are taken back, the
				// user's move and the reply, but only while no computer move is pending; each undo
				// is guarded by the step count.
				if(bInResearchMode){
					if(cwygo.GetRealStepCount() > 0){
						cwygo.RependMove();//将现有走子悔掉
						updateChessBoard();
						updateFirstMoveColorText();//显示黑先或白先
					}
				}else if(!bWaitComputer){
					if(cwygo.GetRealStepCount() > 0){
						cwygo.RependMove();//将现有走子悔掉
						updateChessBoard();
					}
					if(cwygo.GetRealStepCount() > 0){
						cwygo.RependMove();//将现有走子悔掉
						updateChessBoard();
					}
				}
				
				checkButtons();
			}
		});

		aibtn = (BadgeButton)this.findViewById(R.id.scan_life_ai);
		aibtn.getLayoutParams().width = btnWidth;
		aibtn.getLayoutParams().height = btnHight;
		aibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The AI button goes through gameEngine rather than aiSuggestion, then refreshes
				// the button states.
				gameEngine.click_ailifesolution();
				checkButtons();
			}
		});
		

		exportsgfbtn = (Button)this.findViewById(R.id.scan_life_export_sgf);
		exportsgfbtn.getLayoutParams().width = btnWidth;
		exportsgfbtn.getLayoutParams().height = btnHight;
		exportsgfbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportsgf();
				checkButtons();
			}
		});

		tocommunitybtn = (Button) this.findViewById(R.id.scan_life_tocommunity);
		tocommunitybtn.getLayoutParams().width = btnWidth;
		tocommunitybtn.getLayoutParams().height = btnHight;
		tocommunitybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tocommunity();
				checkButtons();
			}
		});
		// The community button is wired up but hidden.
		tocommunitybtn.setVisibility(View.GONE);

		exitbtn = (Button) this.findViewById(R.id.life_exit);
		exitbtn.getLayoutParams().width = btnWidth;
		exitbtn.getLayoutParams().height = btnHight;
	
		exitbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes at once, unlike the back key, which asks for confirmation first.
				finish();
			}
		});
		
	}
	
	/**
	 * Shows "black first" or "white first" only while the engine has no real steps; after any move
	 * the title is cleared.
	 */
	public void updateFirstMoveColorText(){
		if(null != cwygo && 
				0 == cwygo.GetRealStepCount()){
			String strW = new String();
			strW = "";
			if(firstLifeMoveColor == 2){
				strW +=  (getString(R.string.topic_blackmovefirst_color_text));
			}else{
				strW += (getString(R.string.topic_whitemovefirst_color_text));
			}
			updateTitleText(strW);
		}else{//至少谁也有走了一步
			updateTitleText("");
		}
	}
	
	/**
	 * Toggles hint mode: the first call shows the progress dialog and sends a "view" request, and
	 * the second clears the hint marks and restores the label.
	 */
	private void aiSuggestion() {
		
		if(!bInAIStatus){//开始分析
			bInAIStatus = true;
			showCalcProgressDialog();
			
			Kata_GetNextMove("view");
			aibtn.setText(R.string.btn_aiwinrateend_title);
		} else {
			bInAIStatus = false;
			life_chessBoard.clearAIHelperFlags();
			aibtn.setText(R.string.scan_life_ai_title);
		}
	}
	
	/**
	 * Offers the topic's "sgfpath" link: copy puts it on the clipboard and share downloads and
	 * sends the file. If the key is missing, the JSONException is logged and no dialog appears.
	 */
	private	void exportsgf() {
		String url;
		try {
			url = json_TopicInfo.getString("sgfpath");
			final String strUrl = url;
			final Dialog dialog = new Dialog(this);
			dialog.setTitle(getApplicationContext().getString(R.string.scan_life_export_sgf_title));
			dialog.setContentView(R.layout.export_scan_sgf);
			dialog.setCanceledOnTouchOutside(false);

			Button copyBtn = (Button) dialog.findViewById(R.id.copy_btn);
			copyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
					ClipData clip = ClipData.newPlainText("Label", strUrl);  
					cmb.setPrimaryClip(clip);

					dialog.dismiss();
				}
			});

			Button shareBtn = (Button) dialog
					.findViewById(R.id.share_to_email);
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downLoadSGF(strUrl);
					dialog.dismiss();
				}
			});

			Button cancelBtn = (Button) dialog
					.findViewById(R.id.net_game_exit_cancel_btn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void shareToMail(String filename) {
		try {
			File pictureFile = new File(filename);
			Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? TUIKitFileProvider.getUriForFile(TUIKit.getAppContext(),
							TUIKit.getAppContext().getApplicationInfo().packageName + ".uikit.fileprovider", pictureFile)
					: Uri.fromFile(pictureFile);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// Plain "subject" and "body" extras are added alongside the standard EXTRA_SUBJECT.
			shareIntent.putExtra("subject", pictureFile.getName());
			shareIntent.putExtra(
					android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.share_from_telnozo_scan_text));
			shareIntent.putExtra("body",
					getString(R.string.share_from_telnozo_text));

			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setType("text/plain");
			// Any failure while building or starting the share intent shows an alert.
			startActivity(Intent.createChooser(shareIntent, "Chooser"));
		} catch (Exception e) {
			e.printStackTrace();
			showAlert(getString(R.string.share_failed));
		}
	}
	
	/**
	 * Downloads the SGF to "scan_temp.sgf" and on success passes the saved path to shareToMail;
	 * progress callbacks are ignored and a failure shows an alert.
	 */
	public void downLoadSGF(String url){
		TelnozoDownloader downloader = new TelnozoDownloader(getApplicationContext(), "scan_temp.sgf", url);
		downloader.start(new DownloadListener() {
			private com.telnozo.demo.beauty.view.ProgressDialog mProgressDialog;
			
			@Override
			public void onDownloadSuccess(String path) {
				shareToMail(path);
			}
			
			@Override
			public void onDownloadProgress(int progress) {
	    }
			
			@Override
			public void onDownloadFail(String reason) {
					showAlert(ScanLifeActivity.this.getApplicationContext().getString(R.string.activity_088));
			}
			});
		 
	}
	
	/**
	 * Asks for a title and first-move colour, then posts the topic; an empty title is replaced by
	 * a default that includes the user's nickname.
	 */
	private	void tocommunity() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.tocommunity);
		dialog.setTitle(getApplicationContext().getString(R.string.to_community_title_text));
		dialog.setCanceledOnTouchOutside(false);

		RadioGroup colorgroup = (RadioGroup) dialog.findViewById(R.id.colorgroup);
		Button cancelbtn = (Button) dialog.findViewById(R.id.cancel_btn);
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioGroup colorgroup = (RadioGroup) dialog
						.findViewById(R.id.colorgroup);
				EditText et = (EditText) dialog.findViewById(R.id.to_community_title);
				// Black (2) unless the white radio button is checked.
				int firstmoveColor = 2;
				int id = colorgroup.getCheckedRadioButtonId();
				if (id == R.id.whitecolor) {
					firstmoveColor = 1;
				}
				sTopicTitle = et.getText().toString();
				if (sTopicTitle.length() == 0) {
					sTopicTitle = String.format(getString(R.string.to_community_default_name_info), NetworkEngine.instance().getCurLoginUserInfo().getStrNickName());
				}
				submitToCommunity(firstmoveColor,sTopicTitle);
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Every key is consumed because the method always returns true. Back (first press, not a
	 * repeat) opens the exit confirmation instead of closing, and the volume keys adjust the music
	 * stream with the system volume UI.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			confirmExit();
		}
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		default:
			break;
		}

		return true;
	}
	
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
		builder.setMessage(getApplicationContext().getString(R.string.mm_005));
	
		builder.setNegativeButton(getApplicationContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
	
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ScanLifeActivity.this.finish();
					}
				});
	
		builder.show();
	}
	
	
	/**
	 * Closes this screen and tells MainHelper that another screen is starting the game, before the
	 * base class handles the invite.
	 */
	@Override
	protected void doSthBeforeAcceptInvite() {
		finish();
		MainHelper.setDelegatedToStartGame(true);
	}
	
	/**
	 * Returns a new empty set, so no network message types are declared for this screen.
	 */
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		return new HashSet<Integer>();
	}
	
	@Override
	protected void networkconnected() {
		
	}
	
	@Override
	protected void refresh() {
		
	}
	
	@Override
	protected void networkdisconn() {
		
	}
	
	protected  void submitToCommunity(int firstmoveColor , String sTopicTitle){
		// The colour travels as a string and is parsed back with Integer.parseInt in
		// doInBackground.
		new CommunityAsyncTask().execute(new String[] { String.format("%d", firstmoveColor),sTopicTitle});
	}
	
	public void gotocommunity(){
		// Opens a mini program page through the IWXAPI SDK, passing the user's id as fromuserid.
		IWXAPI api = WXAPIFactory.createWXAPI(ScanLifeActivity.this, "YOUR_WECHAT_APP_ID");
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "YOUR_MINIPROGRAM_ID"; // 填小程序原始id
		req.path = "/pages/community/topiclist?type=0&fromuserid=" + NetworkEngine.instance().getMyUserId();//拉起小程序页面的可带参路径
		req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
		api.sendReq(req);
	}
	
	/**
	 * Shown after a successful post; both buttons close this screen, and OK first opens the
	 * community page.
	 */
	public void confirmGoToCommunity(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
		builder.setMessage(getApplicationContext().getString(R.string.to_community_success_info));
	
		builder.setNegativeButton(getApplicationContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ScanLifeActivity.this.finish();
					}
				});
	
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotocommunity();
						ScanLifeActivity.this.finish();
					}
				});
	
		builder.show();
	}
	
	/**
	 * Posts the current topic to the server: doInBackground returns the body on HTTP 200, "" when
	 * there is no NetworkEngine and "success" otherwise. onPostExecute treats a JSON "code" of 0
	 * or more as success.
	 */
	class CommunityAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty result, or the "success" fallback, is not JSON. Parsing then throws, so
				// the failure alert is shown.
				JSONObject jobject = new JSONObject(result);
				int retCode = jobject.getInt("code");
				if (retCode >= 0) {
					confirmGoToCommunity();
				} else {
					showAlert(getString(R.string.to_community_failed_info));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showAlert(getString(R.string.to_community_failed_info));
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream in = null;
			if (NetworkEngine.instance() == null) {
				return "";
			}
			// params[0] is the first-move colour and params[1] the title, in the order
			// submitToCommunity packs them.
			int firstmoveColor = Integer.parseInt(params[0]);
			String title = params[1];
			
			int myUserId = NetworkEngine.instance().getMyUserId();
			String strSessionKey = NetworkEngine.instance().getSessionKey();
			String userNick = NetworkEngine.instance().getCurLoginUserInfo().getStrNickName();
			// The user id is appended to the path, and urlAddSessionKey adds the session key to
			// the URL before connecting.
			String url = "https://www.goserver.example/flask/v1/telnozo/addtopic/" + myUserId;
			String strURLEncodeSessionKey = strSessionKey;
			try {
				strURLEncodeSessionKey = URLEncoder.encode(strSessionKey,
						"UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			
			JSONObject requestParams = new JSONObject();
			try {
				requestParams.put("fromuserid", NetworkEngine.instance()
						.getMyUserId());
				requestParams.put("userid", NetworkEngine.instance()
						.getMyUserId());
				requestParams.put("sessionkey", strSessionKey);
				requestParams.put("fromusernick", NetworkEngine.instance()
						.getCurLoginUserInfo().strNickName);
				requestParams.put("title", title);
				requestParams.put("sgf", sGameSGF);
				requestParams.put("firstmovecolor", firstmoveColor);
				// The side to move is read from the engine at submission time, so moves played
				// before posting change it.
				requestParams.put("nextmovecolor", cwygo.GetNextMoveColor());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String content = requestParams.toString();
			try {
				String fullUrl = NetworkEngine.urlAddSessionKey(url);
				URL urlObj = new URL(fullUrl);

				HttpURLConnection conn = (HttpURLConnection) urlObj
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);// 允许对外传输
				conn.setRequestMethod("POST"); // 必须是POST方式请求
				conn.setRequestProperty("Accept-Charset", "utf-8");
				// 头
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// setRequestProperty replaces an existing value, so the body goes out as
				// application/json.
				conn.setRequestProperty("Content-Type", "application/json");
				// Length is taken from the same default-charset bytes that are written below.
				conn.setRequestProperty("Content-Length",
						String.valueOf(content.getBytes().length));
				// 对外传输参数数据
				OutputStream ou = conn.getOutputStream();
				ou.write(content.getBytes());
				ou.flush();
				ou.close();
				int code = conn.getResponseCode();
				if (code == 200) {
					in = conn.getInputStream();
					return NetUtils.readString(in);
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "success";
		}
	}
	
	/**
	 * Same request pattern as CommunityAsyncTask, sending the topic's "scanid" and a report title.
	 * Unlike the community task, a reply that fails to parse is only logged, with no alert.
	 */
	class ReportIssueAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jobject = new JSONObject(result);
				int retCode = jobject.getInt("code");
				if (retCode >= 0) {
					showAlert(getString(R.string.to_reportissue_succes_info));
				} else {
					showAlert(getString(R.string.to_reportissue_failed_info));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream in = null;
			if (NetworkEngine.instance() == null) {
				return "";
			}
			String title = params[0];
			
			int myUserId = NetworkEngine.instance().getMyUserId();
			String strSessionKey = NetworkEngine.instance().getSessionKey();
			String userNick = NetworkEngine.instance().getCurLoginUserInfo().getStrNickName();
			String url = "https://www.goserver.example/flask/v1/app/ai/scanreport" + myUserId;
			String strURLEncodeSessionKey = strSessionKey;
			try {
				strURLEncodeSessionKey = URLEncoder.encode(strSessionKey,
						"UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			
			JSONObject requestParams = new JSONObject();
			try {
				// scanid comes from the topic JSON, so json_TopicInfo must have been parsed in
				// onCreate.
				requestParams.put("scanid", json_TopicInfo.getString("scanid"));
				requestParams.put("userid", NetworkEngine.instance()
						.getMyUserId());
				requestParams.put("sessionkey", strSessionKey);
				requestParams.put("reporttitle", title);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String content = requestParams.toString();
			try {
				String fullUrl = NetworkEngine.urlAddSessionKey(url);
				URL urlObj = new URL(fullUrl);

				HttpURLConnection conn = (HttpURLConnection) urlObj
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);// 允许对外传输
				conn.setRequestMethod("POST"); // 必须是POST方式请求
				conn.setRequestProperty("Accept-Charset", "utf-8");
				// 头
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Content-Length",
						String.valueOf(content.getBytes().length));
				// 对外传输参数数据
				OutputStream ou = conn.getOutputStream();
				ou.write(content.getBytes());
				ou.flush();
				ou.close();
				int code = conn.getResponseCode();
				if (code == 200) {
					in = conn.getInputStream();
					return NetUtils.readString(in);
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "success";
		}
	}
	
	public void onSecond() {
	}
	
	private void initExecutor() {
		LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(THREAD_NUM);
		}
	
	//生成引擎
	public void initWyGo(){
		cwygo = new CWyGo();
		cwygo.Start(
					0,
					2, 2, 0, "",true);
		life_chessBoard.setWyGo(cwygo);
		life_chessBoard.setMyColor(2);
	}
	
	
	@Override
	public void initHandler(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					
					default:
						break;
					}
				}
			}
		};
	}
	public void start(int mytype,int lastjjmycolor,int rule,int countrule,int handicount) {
		initExecutor();
		//初始化引擎
		initWyGo();
	}
	
	/**
	 * Interrupts pool threads, frees the engine by its id and clears the board; onDestroy calls it
	 * before super.onDestroy.
	 */
	private void destory() {
		if (LIMITED_TASK_EXECUTOR != null) {
			LIMITED_TASK_EXECUTOR.shutdownNow();
		}
		
		asyncTaskList.clear();
		
		if (cwygo != null) {
			cwygo.destory(cwygo.getId());
		}
		
		life_chessBoard.clear();
		
	}
	
	public void startLifeGame(SGFTree pSGFTree){
		// Resets flags and rebuilds the branch and research collections, so a new problem starts
		// with no leftover state.
		initParams();
		subBranchNodeList = new ArrayList<TreeNode>();
		rootStack = new Stack<TreeNode>();
		LifeGameResearchCoordList = new ArrayList<Short>();
		LifeGameResearchIndex = 0;
		LifeGameDescription = new StringBuffer();
		
		// Reads the root's first action without a null check, so the root must carry at least one
		// property.
		pSGFCurrentTrunk = pSGFTree.top();
		Action anAction = (Action) pSGFCurrentTrunk.node().actions().content();
		// When that first action is a white move, a pass is played first so the turn has already
		// advanced before the setup stones are placed.
		if(anAction.type().equals("W")){
			pass(2);
		}
		showPlacedStones();
	}
	
	/**
	 * Returns the trimmed text of the node's first N property, or null when it has none.
	 */
	protected String getNodeName(TreeNode pSGFNodeInfo){
		for (ListElement pAction = pSGFNodeInfo.node().actions(); pAction != null; pAction = pAction.next()) 
        {
      	  	Action anAction = (Action)pAction.content();
      	  	if(anAction.type().equals("N")){
      	  		return anAction.argument().trim();
      	  	}
        }
		
		return null;
	}
	
	/**
	 * Returns the trimmed text of the node's first C property, or null when it has none.
	 */
	protected String getNodeComment(TreeNode pSGFNodeInfo){
		for (ListElement pAction = pSGFNodeInfo.node().actions(); pAction != null; pAction = pAction
                .next()) {
              Action anAction = (Action) pAction.content();
              if (anAction.type().equals("C")) {
            	  return anAction.argument().trim();
              }
            }
		return null;
	}
	
	/**
	 * Converts the first B or W property to an engine coordinate; a node without one yields 0, the
	 * same value move() treats as a pass.
	 */
	protected short getNodeMoveCoord(TreeNode pSGFNodeInfo){
		for (ListElement pAction = pSGFNodeInfo.node().actions(); pAction != null; pAction = pAction
                .next()) {
              Action anAction = (Action) pAction.content();
              if (anAction.type().equals("B")
                      || anAction.type().equals("W")) {
            	  String sCoord = (String) anAction
                          .arguments().content();
            	  return TelnozoUtil.getCoordFromStr(sCoord);
              }
            }
		return 0;
	}
	//获取该节点处当前走子是哪一方走子
		protected int getNodeMoveColor(TreeNode pSGFNodeInfo){
			for (ListElement pAction = pSGFNodeInfo.node().actions(); pAction != null; pAction = pAction
	                .next()) {
	              Action anAction = (Action) pAction.content();
	              if (anAction.type().equals("B")) {
	            	  return 2;
	              }else if (anAction.type().equals("W")){
	            	  return 1;
	              }
	        }
			return 2;
		}
		
		//获取当前节点的分支个数
		protected int getNodeChildCount(TreeNode pSGFNodeInfo){
			int nChildCount = 0;
			if(pSGFNodeInfo.haschildren()){
				if(pSGFNodeInfo.firstChild() == pSGFNodeInfo.lastChild()){
					nChildCount = 1;
				}else{
					for (ListElement pChild = pSGFNodeInfo.children().first(); pChild != null; pChild = pChild
			                .next()) {
			        	nChildCount++;
			        }
				}
			}
			return nChildCount;
		}
	
	//子节点中是否有该落子
	boolean moveIsInChild(TreeNode pSGFNodeInfo, short wCoord){
		for (ListElement pChild = pSGFNodeInfo.children().first(); pChild != null; pChild = pChild.next()) {
			if(getNodeMoveCoord((TreeNode) pChild.content()) == wCoord){
				return true;
			}
		}
		return false;
	}
	
	//从该节点回溯到开始节点的落子列表
	LinkedList getSGFMovePath(TreeNode pSGFNodeInfo){
		LinkedList moveList = new LinkedList<Short>();
		while(pSGFNodeInfo != null && pSGFNodeInfo != pSGFBeginStepInfo){
			moveList.add(Short.valueOf(getNodeMoveCoord(pSGFNodeInfo)));
			pSGFNodeInfo = pSGFNodeInfo.parentPos();
		}
		return moveList;
	}
	
	/**
	 * Equal only when both lists have the same length and the same coordinates in the same order.
	 */
	boolean isTheSameMoves(LinkedList moves1, LinkedList moves2){
		if(moves1.size() != moves2.size()){
			return false;
		}
		for(int i = 0; i < moves1.size(); i++){
			if(((Short) moves1.get(i)).shortValue() != ((Short) moves2.get(i)).shortValue()){
				return false;
			}
		}
		return true;
	}
	
	//在子树中查找落子路径相同的节点
	TreeNode SearchMoves(TreeNode pSGFNodeInfo, LinkedList moves){
		if(isTheSameMoves(moves, getSGFMovePath(pSGFNodeInfo))){
			return pSGFNodeInfo;
		}
		for (ListElement pChild = pSGFNodeInfo.children().first(); pChild != null; pChild = pChild.next()) {
			TreeNode found = SearchMoves((TreeNode) pChild.content(), moves);
			if(found != null){
				return found;
			}
		}
		return null;
	}
	
	/**
	 * Tries the current node's children first. Otherwise it builds the target path as the new move
	 * followed by the current path, matching getSGFMovePath's newest-first order (current path [c,
	 * a] plus move d gives [d, c, a]). It then searches the whole tree for it, and on a match
	 * makes the found node's parent current so the move is among its children.
	 */
	boolean moveIsInSGF(short wCoord){
		boolean bFound = moveIsInChild(pSGFCurrentTrunk, wCoord);
		if(!bFound){
			LinkedList currentPath = getSGFMovePath(pSGFCurrentTrunk);
			LinkedList moves = new LinkedList<Short>();
			moves.add(Short.valueOf(wCoord));
			for(int i = 0; i < currentPath.size(); i++){
				moves.add(currentPath.get(i));
			}
			TreeNode node = SearchMoves(pSGFBeginStepInfo, moves);
			if(node != null){
				pSGFCurrentTrunk = node.parentPos();
				bFound = true;
			}
		}
		return bFound;
	}
	
	
/**
 * Sets the three flags from the current node's direct children only: any non-empty comment, any
 * non-empty name, or any child with more than one child of its own.
 */
protected void goThroughLifeGameTree()//遍历题目分支
{
	bSGFHaveComments = false;
	bSGFHaveNodeName = false;
	bSGFHaveBranch = false;
	
	for (ListElement pChild = pSGFCurrentTrunk.children().first(); pChild != null; pChild = pChild
            .next()) {
    	final TreeNode sg = (TreeNode) pChild.content();
    	
    	//查看是否有评论点
        String sComment = getNodeComment(sg);
        if (sComment != null && sComment.length() > 0) {
      	  bSGFHaveComments = true;
        }
        
        //查看是否有节点
        String sNodeName = getNodeName(sg);
        if (sNodeName != null && sNodeName.length() > 0) {
        	bSGFHaveNodeName = true;
        }
    	
    	
    	
    	 if(getNodeChildCount(sg) > 1){//有分支
    		 bSGFHaveBranch = true;
         }
      }
}
	
/**
 * Side of the first child's first B or W move, defaulting to black (2) when there is no child or
 * no move property.
 */
protected int getFirstMoveColor(){
	if(pSGFCurrentTrunk.children() != null &&
			pSGFCurrentTrunk.children().first() != null){
		final TreeNode sg = (TreeNode) pSGFCurrentTrunk.children().first().content();
		for (ListElement pAction = sg.node().actions(); pAction != null; pAction = pAction
            .next()) {
          Action anAction = (Action) pAction.content();
          if (anAction.type().equals("B")) {
        	  return 2;
          } else if (anAction.type().equals("W")) {
        	  return 1;
          }
        }
	}
	return 2;//默认黑先走子
}
	
/**
 * Appends AB and AW coordinates without resetting the counts, so callers must zero them first, as
 * showPlacedStones does.
 */
protected void getPlaceStones(){
	String sActionType;
	for (ListElement pAction = pSGFCurrentTrunk.node().actions(); pAction != null; pAction = pAction.next()) 
    {
  	  	Action anAction = (Action)pAction.content();
  	  	sActionType = anAction.type();
  	  	if(sActionType.equals("AB")){//放黑子
  	  		for (ListElement pAction2 = anAction.arguments(); pAction2 != null; pAction2 = pAction2.next()) 
  	        {
  	      		short wCoord = TelnozoUtil.getCoordFromStr((String)pAction2.content());
  	      		arPlaceBlackStones[placeBlackStoneCount++] = wCoord;
  	        }
  	  	} else if(sActionType.equals("AW")){//放白子
	  		for (ListElement pAction2 = anAction.arguments(); pAction2 != null; pAction2 = pAction2.next()) 
	        {
	      		short wCoord = TelnozoUtil.getCoordFromStr((String)pAction2.content());
	      		arPlaceWhiteStones[placeWhiteStoneCount++] = wCoord;
	        }
	  	}
    }
}

protected void showPlacedStones(){
	
	// Zeroing matters: slots beyond a colour's count are read below and must be 0.
	for(int i=0; i< MainHelper.MAX_COORD; i++) {
        arPlaceBlackStones[i] = 0;
        arPlaceWhiteStones[i] = 0;
    }
    placeBlackStoneCount = 0;
    placeWhiteStoneCount = 0;
	
	getPlaceStones();
	
	// The setup node becomes the begin node for all later path searches.
	pSGFBeginStepInfo = pSGFCurrentTrunk;
	
	int nMaxStoneCount = placeBlackStoneCount > placeWhiteStoneCount ? placeBlackStoneCount : placeWhiteStoneCount;//摆放子数
	
    // Places stones alternately black then white. A colour that runs out reads 0, which place_move
    // plays as a pass, so turns keep alternating; 3 black and 1 white stones play B, W, B, pass,
    // B, pass.
    for (int i = 0; i < nMaxStoneCount; i++) {//黑白交替摆放初始子
    	place_move(arPlaceBlackStones[i]);
    	place_move(arPlaceWhiteStones[i]);
    }
    
    

    life_chessBoard.showLifeBoard();
    // First mover is read from the SGF here; the dialog in startGame may overwrite it later.
    firstLifeMoveColor = getFirstMoveColor();
    
    showLifeGameNodeComment(true);
    
    // If setup left the engine on the wrong side, one pass puts the SGF's first mover on turn.
    if(cwygo.GetNextMoveColor() != firstLifeMoveColor){
    	place_move((short)0);//避免改变了先走的方而没有从SGF中获取子
    }
}

/**
 * Plays every B or W property of the current node through move(), in property order.
 */
protected void showLifeGameNodeMove(){//显示SGF其他步骤的落子
	for (ListElement pAction = pSGFCurrentTrunk.node().actions(); pAction != null; pAction = pAction.next()){//放落子步骤
	  	Action anAction = (Action)pAction.content();
	  	if(anAction.type().equals("B") || anAction.type().equals("W")	){
	  		short wCoord_Move = TelnozoUtil.getCoordFromStr((String)anAction.arguments().content());
	  		move(wCoord_Move);
	  	}
	}
}

/**
 * Clears letter marks, then rebuilds them from the current node's LB, SQ, TR, MA and CR
 * properties; with several C properties the last one wins. The title shows that comment, or
 * LifeGameDescription when there is none, optionally prefixed with "black first" or "white first".
 */
protected void showLifeGameNodeComment(boolean withColor){//显示评语
	
	  life_chessBoard.clearLetterMarks();
	  
	  String commentString = null;
	  
	  for (ListElement pAction = pSGFCurrentTrunk.node().actions(); pAction != null; pAction = pAction
              .next()) {
            Action anAction = (Action) pAction.content();
            if (anAction.type().equals("C")) {
          	  commentString = anAction.argument().trim();
            } else if (anAction.type().equals("LB")) {
    			for (ListElement pAction2 = anAction.arguments(); pAction2 != null; pAction2 = pAction2
				.next()) {
			String sDes = (String) pAction2.content();// 字母标记示例：LB[ti:B]
			// Lowercasing and subtracting 96 turn SGF letters into 1-based columns and rows;
			// "ti:B" becomes x 20, y 9 with label 'b', since the label is lowercased too.
			sDes = sDes.toLowerCase();
			if (sDes.length() >= 4) {
				int nXPos = sDes.charAt(0);
				nXPos -= 96;
				int nYPos = sDes.charAt(1);
				nYPos -= 96;
				char cText = sDes.charAt(3);
				LifeLetterMark qdm = new LifeLetterMark(this, nXPos,
						nYPos, cText);
				life_chessBoard.addLetterMark(qdm);
			}
		}
	}else if (anAction.type().equals("SQ") || anAction.type().equals("TR")
			|| anAction.type().equals("MA")|| anAction.type().equals("CR")) {
		for (ListElement pAction2 = anAction.arguments(); pAction2 != null; pAction2 = pAction2
				.next()) {
			String sDes = (String) pAction2.content();
			sDes = sDes.toLowerCase();
			// Shape marks need only the two coordinate letters; each property gets its own symbol
			// character.
			if (sDes.length() >= 2) {
				int nXPos = sDes.charAt(0);
				nXPos -= 96;
				int nYPos = sDes.charAt(1);
				nYPos -= 96;
				char cText = 0;
				if(anAction.type().equals("CR")){
					cText = '●';//实心圆
				} else if(anAction.type().equals("MA")){
					cText = '□';//空心方框
				} else if(anAction.type().equals("SQ")){
					cText = '■';//实心方框
				} else if(anAction.type().equals("TR")){
					cText = '▲';//实心三角形
				}
				
				LifeLetterMark qdm = new LifeLetterMark(this, nXPos,
						nYPos, cText);
				life_chessBoard.addLetterMark(qdm);
			}
		}
	}
          }
	
	if (commentString != null){
		if(withColor){
			String strW = new String();
			strW = "";
			if(firstLifeMoveColor == 2){
				strW +=  (getString(R.string.topic_blackmovefirst_color_text));
			}else{
				strW += (getString(R.string.topic_whitemovefirst_color_text));
			}
			strW += commentString;
			updateTitleText(strW);
		}else{
			updateTitleText(commentString);
		}
	}else{
		if(withColor){
			String strW = new String();
			strW = "";
			if(firstLifeMoveColor == 2){
				strW +=  (getString(R.string.topic_blackmovefirst_color_text));
			}else{
				strW += (getString(R.string.topic_whitemovefirst_color_text));
			}
			strW += LifeGameDescription.toString();
			updateTitleText(strW);
		}else{
			updateTitleText(LifeGameDescription.toString());
		}
	}
}


	/**
	 * Redraws from the engine's added and deleted stones for the current step, so it must run
	 * after each engine move or undo.
	 */
	private void updateChessBoard() {
		ChangedStone[] arrStonesAdded = cwygo.GetCurStepAddStones();
		ChangedStone[] arrStonesDeleted = cwygo.GetCurStepDeleteStones();
		
		updateChessBoard(arrStonesAdded, arrStonesDeleted);
	}

	private void updateChessBoard(ChangedStone[] arrStonesAdded,
			ChangedStone[] arrStonesDeleted) {
		if (arrStonesAdded != null && arrStonesAdded.length > 0) {
			life_chessBoard.addChess(arrStonesAdded);
		}

		// The capture sound plays only when stones were removed.
		if (arrStonesDeleted != null && arrStonesDeleted.length > 0) {
			life_chessBoard.deleteChess(arrStonesDeleted);
			//有提子时播放提子音效
			GameEngineHelper.playKillSoundEffect();
		}

		life_chessBoard.invalidate();
	}
	// 走子
		public void move(short wCoord) {
			//没有落子之前的判断
			int nColor = cwygo.GetNextMoveColor();
			if (cwygo.CanMove(wCoord,nColor)) {
				cwygo.Move(wCoord, 1);
				updateChessBoard();
				GameEngineHelper.playMoveSoundEffect();
				
				
			} else {
				if (wCoord == 0) {
					GameEngineHelper.playPassSoundEffect(cwygo.GetNextMoveColor());
					cwygo.Move(wCoord, 9);
					updateChessBoard();
				} 
			}
			
			//标记新落的子
			life_chessBoard.markStepOnLastResearchPlayedChesses(wCoord, nColor, cwygo.GetRealStepCount());
			
		}

		// 放子
		public void place_move(short wCoord){
			if (wCoord != 0 && cwygo.CanMove(wCoord,cwygo.GetNextMoveColor())) {
				cwygo.Move(wCoord, 65);
			}else if (wCoord == 0) {
				cwygo.Move(wCoord, 73);
			}

			if (Coord.IsValidCoord(wCoord)) {
				updateChessBoard();
			}
		}
		
		
		// 虚着
		public void pass(int color){
			if(cwygo == null)
				return;
			
			GameEngineHelper.playPassSoundEffect(color);
			
			cwygo.Move((short) 0, 9);
			
		}
	
	/**
	 * Line breaks are stripped so the title stays on one line, and two fixed name strings are
	 * removed from the text.
	 */
	public void updateTitleText(String text){
		text = text.replace("\n", "");
		text = text.replace("\r", "");
		text = text.replace("王小明六段", "");
		text = text.replace("王小明", "");
		counttime.setText(text);
		life_chessBoard.invalidate();
	}
	
	/**
	 * Back and exit are first disabled while loading or waiting for the computer. The back button
	 * is then set again from the step count: research mode needs at least one step and play mode
	 * two, matching how many moves a back press takes back.
	 */
	protected void checkButtons(){
		if(bWaitComputer || bInLoadGameProcess){
			backbtn.setEnabled(false);
			exitbtn.setEnabled(false);
		}else{
			backbtn.setEnabled(true);
			exitbtn.setEnabled(true);
		}
		
		if(bInResearchMode){
			if (cwygo != null
					&& cwygo.GetRealStepCount() >= 1 ) {
				backbtn.setEnabled(true);
			} else {
				backbtn.setEnabled(false);
			}
		}else{
			if (cwygo != null
					&& cwygo.GetRealStepCount() >= 2 ) {
				backbtn.setEnabled(true);
			} else {
				backbtn.setEnabled(false);
			}
		}
	}
	
	/**
	 * Moves the current node to the first child whose move matches; if none matches it stays where
	 * it is.
	 */
	protected void confirmLifeMove( short wCoordMove){
		ListElement pChild = pSGFCurrentTrunk.children().first();
		while(pChild != null){
			final TreeNode sg = (TreeNode) pChild.content();
			if(getNodeMoveCoord(sg) == wCoordMove){
				pSGFCurrentTrunk = sg;//当前SGF树节点
				break;
			}
			pChild = pChild.next();
		}
	}
	
	  /**
	   * Moves only in research mode and only when the engine allows the move for the side to play;
	   * the title is cleared after a move, and the button states are refreshed either way.
	   */
	  public void playerClickToMove(short wCoordMove) {
		 if(cwygo.CanMove(wCoordMove, cwygo.GetNextMoveColor()) && bInResearchMode){
			 move(wCoordMove);
			 updateTitleText("");
		 }
		checkButtons();
	}

	private void askToBuyVIP() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.life_show_lock_info));

		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

		builder.setPositiveButton(getString(R.string.life_to_buy_vip),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						toBuyVIP();
					}
				});

		builder.show();
	}
	
	
	
	/**
	 * Records an analytics event and opens the product list.
	 */
	public void toBuyVIP() {
		MobclickAgent.onEvent(ScanLifeActivity.this, "LifeToBuyVIP");		
		Intent intent = new Intent();
		intent.setClass(this, ProductListActivity.class);
		startActivity(intent);
	}

	/**
	 * Subtypes 0 to 4 pick the locked-feature message; any other value shows the dialog without a
	 * message. Here the negative button leads to purchase and the positive one cancels.
	 */
	public void showNeedToBuyVIP(int nSubType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (nSubType == 0) {
			builder.setMessage(getString(R.string.judge_status_show_lock_info));
		} else if (nSubType == 1) {
			builder.setMessage(getString(R.string.aiview_show_lock_info));
		} else if (nSubType == 2) {
			builder.setMessage(getString(R.string.aimove_show_lock_info));
		} else if (nSubType == 3) {
			builder.setMessage(getString(R.string.aifupan_show_lock_info));
		} else if (nSubType == 4) {
			builder.setMessage(getString(R.string.aigomap_show_lock_info));
		}
		builder.setNegativeButton(getString(R.string.life_to_buy_vip),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						toBuyVIP();
					}
				});

		builder.setPositiveButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

		builder.show();
	}

	@Override
	protected void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	
	/**
	 * Cancels any previous dialog first so only one progress dialog is open.
	 */
	protected void showCalcProgressDialog() {
		cancelProgressDialog();
		progressDialog = TelnozoProgressDialog.show(this,
				getString(R.string.judge_status_progress_title),
				getString(R.string.judge_status_progress_msg), true, false,
				getString(R.string.cancel));
	}
	
	/**
	 * Builds the AI request: user id (10001 when there is no NetworkEngine), op "kjoygoailife",
	 * VIP flag, side to move, and data holding the current step and the coordinate of every step
	 * in engine order. strFrom travels with the task and selects how the reply is shown.
	 */
	public void Kata_GetNextMove(String strFrom){
		if(strFrom == "view" || strFrom == "viewnorate"){
			TelnozoUtil.userIsStar(this);
		}
		
		life_chessBoard.clearAIHelperFlags();//简单清理一下以前的
		
		if(cwygo == null)
			return;
		int nUserId = 10001;
		int myUserId = NetworkEngine.instance().getMyUserId();
		if(NetworkEngine.instance() != null){
			nUserId = NetworkEngine.instance().getMyUserId();
		}
		
		try {
			JSONObject requestParams = new JSONObject();
			requestParams.put("userid", nUserId);
			requestParams.put("op", "kjoygoailife");
			requestParams.put("vip", TelnozoUtil.userIsStar(this));
			requestParams.put("nextmovecolor", cwygo.GetNextMoveColor());
			JSONObject data = new JSONObject();
			data.put("stepcount", cwygo.GetCurrentStep());
			StepInfo akStepInfo[] = cwygo.GetAllStepInfo();
			
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < akStepInfo.length; i++) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonArray.put(i, akStepInfo[i].getM_wCoord());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			data.put("steps", jsonArray);
			requestParams.put("data", data);
			String strContent = requestParams.toString();
			new LoadKataAIAsyncTask().execute(
						new String[] {strContent, strFrom});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts the request to the AI proxy and parses the reply on the UI thread; strFrom is set in
	 * doInBackground and read in onPostExecute, which AsyncTask runs after the background step
	 * completes.
	 */
	class LoadKataAIAsyncTask extends AsyncTask<String, String, String> {

		public String strFrom;
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// The progress dialog is closed and the button re-enabled before the reply is
				// checked, so a null reply (no engine) ends silently.
				cancelProgressDialog();
				
				aibtn.setEnabled(true);
				if (result != null && result != "") {
					JSONObject json = new JSONObject(result);
					int retcode = json.getInt("retcode");

					
					if (retcode >= 0) {
						// These two sources carry no "suggestedmove" in the reply, so 0 is passed
						// in its place.
						if(strFrom == "aimovenetwork" || strFrom == "viewnorate"){
							JSONArray jaMoves = json.getJSONArray("moves");
							procsssKataAIResult(0, jaMoves,strFrom, 0, 0, 0);
						} else {
							int suggestedmove = json.getInt("suggestedmove");
 							JSONArray jaMoves = json.getJSONArray("moves");
 							procsssKataAIResult(suggestedmove, jaMoves,strFrom, 0, 0, 0);
						}
					} else {
						// A negative retcode shows the server's own error message.
						String errormsg = json.getString("errormsg");
						showAlert(errormsg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showAlert(getApplicationContext().getString(R.string.aihelpernoresult));
			}
			super.onPostExecute(result);
			
		}

		@Override
		protected String doInBackground(String... params) {
			if (cwygo == null) {
				return null;
			}

			String strContent = params[0];
			strFrom = params[1];
			// Host comes from MainHelper.getaiproxydomain, and the session key is added to the URL
			// before connecting.
			String url = String.format("https://%s/flask/v1/app/kaiapplife", MainHelper.getaiproxydomain( ));

			try {
				String fullUrl = NetworkEngine.urlAddSessionKey(url);
				URL urlObj = new URL(fullUrl);

				HttpURLConnection conn = (HttpURLConnection) urlObj
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);// 允许对外传输
				conn.setRequestMethod("POST"); // 必须是POST方式请求
				conn.setRequestProperty("Accept-Charset", "utf-8");
				// 头
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Content-Length",
						String.valueOf(strContent.getBytes().length));
				// 对外传输参数数据
				OutputStream ou = conn.getOutputStream();
				ou.write(strContent.getBytes());
				ou.flush();
				ou.close();
				int code = conn.getResponseCode();
				InputStream in = null;
				if (code == 200) {
					in = conn.getInputStream();
					return NetUtils.readString(in);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on any non-200 reply or exception. This string is not JSON, so onPostExecute
			// tells the user that no result came back.
			return "success";
		}
	}
	
	// AI返回分析结果后的处理
	protected void procsssKataAIResult( int suggestedmove, JSONArray jaMoves, String strFrom
			 , int color, int visits, float winrate){
		
		
		// Only the "view" source draws anything. Each suggestion with a coordinate above 0 that
		// lies inside the stone bounding box gets a 1-based label in reply order; suggestions
		// inside, outside and inside the box are labelled "1" and "2".
		if(strFrom == "aimovenetwork"){
			
		} else if (strFrom == "view") {
			aibtn.setEnabled(true);
			try {
				life_chessBoard.clearAIHelperFlags();
				int nColor = 0;
				if (jaMoves.length() > 0) {
					int m = 0;
					int counter = 0;
					while(m < jaMoves.length()){
						JSONObject jo = jaMoves.getJSONObject(m);
						short wCoord = (short)jo.getInt("coord");
						
						if(wCoord > 0){
							nColor = jo.getInt("color");
							int nCrossCol = Coord.parseCroosX(wCoord);
							int nCrossRow = Coord.parseCroosY(wCoord);
							
							if(nCrossCol < minX || nCrossCol > maxX || nCrossRow < minY || nCrossRow > maxY){
								
							}else{
								counter++;
								String strIndex = String.format("%d", counter);
								life_chessBoard.addAIHelperFlag(this, wCoord, strIndex);
							}
						}
						
						m++;
					}
					
					String strAlertContent = "";
					if(nColor == 2){
						strAlertContent = getApplicationContext().getString(R.string.aiblack_text);
						}else	if(nColor == 1){
						strAlertContent = getApplicationContext().getString(R.string.aiwhite_text);
						}
			
				} else {
						// An empty move list shows the no-result alert, and the progress dialog is
						// then closed either way.
						showAlert(getApplicationContext().getString(R.string.aihelpernoresult));
				}

					cancelProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void onClickTitle() {
	}
	
	private void reportIssue() {
	}
	
	/**
	 * Returns the play flags, timers and failure markers to their start values; startLifeGame
	 * calls it before rebuilding the tree state.
	 */
	protected void initParams() {
		bShowSolution = false;
		bInResearchMode = true;
		nFailedMoveCount = 0;
		nHumanClickToMoveTime = 0;
		bWaitComputer = false;
		bSGFHaveComments = false;
		bSGFHaveNodeName = false;
		bSGFHaveBranch = false;
		nShowSolutionTime = 0;
		nFailedMoveFlag = -1;
		wFailedMoveCoord = 0;
		nShowFailedMoveTime = 0;
	}

}
