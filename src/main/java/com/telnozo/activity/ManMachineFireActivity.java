/*
 * Hosts a single-player Go screen against a local engine, with variants chosen by the integer
 * "type" intent extra: 105 replays a scanned SGF record taken from the "json" extra, 105 and 103
 * inflate their own layouts, and every other type shares one layout. onCreate sizes the page,
 * wires the buttons, creates the GameEngine around the ChessBoard view and then calls startGame.
 * startGame either resumes saved engine data, loads the scanned record, or opens a settings dialog
 * whose choices are saved in shared preferences and passed to GameEngine.start. Most buttons and
 * menu items forward to the engine, while the activity keeps the player's color, the setup stones
 * read from an SGF tree and the camera state. Outside type 105 it also prepares a camera panel and
 * a background task that asks for a preview bitmap every 2 seconds while the camera is open and
 * the engine waits for a scan; onDestroy shuts that task's pool down.
 */
package com.telnozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.telnozo.R;
import com.telnozo.camera.CameraInterface;
import com.telnozo.camera.CameraSurfaceView;
import com.telnozo.camera.DisplayUtil;
import com.telnozo.camera.JFileUtil;
import com.telnozo.common.ImageButtonTouchListener;
import com.telnozo.network.GameEngine;
import com.telnozo.network.TelnozoNetActivity;
import com.telnozo.network.dto.CountResult;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;
import com.umeng.analytics.MobclickAgent;

import jagoclient.board.Action;
import jagoclient.board.SGFTree;
import jagoclient.board.TreeNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kankan.wheel.widget.StrericWheelAdapter;
import kankan.wheel.widget.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

import rene.util.list.ListElement;

public class ManMachineFireActivity  extends TelnozoNetActivity  implements OnChartValueSelectedListener, CameraInterface.CamOpenOverCallback{
	/**
	 * Default edge length in pixels for the square bottom-bar buttons; onCreate replaces it with
	 * the second value returned by the wide or narrow page layout helper before initAllButtons
	 * sizes the buttons with it.
	 */
	private int nButtonWidth = 60;//按钮大小
	//屏幕是否很宽
	private boolean wideChromeLayout= false;
	
	private int nAIFlag = 0;
	private GameEngine gameEngine;
	private ChessBoard chessBoard;
	private LinearLayout gameanniu;//按钮容器
	private LineChart lineChart;// 形势图
	/**
	 * Parsed from the "json" intent extra in onCreate; exportsgf reads its "sgf" string again, and
	 * it stays null when the extra is missing or cannot be parsed.
	 */
	private JSONObject json_GameInfo;
	private int nGameType = 0;
	// 停子信息,初始摆设棋盘的信息和停子
	private short[] arPlaceBlackStones = new short[MainHelper.MAX_COORD];// 设置初始黑子停子的信息
	private short[] arPlaceWhiteStones = new short[MainHelper.MAX_COORD];// 设置初始白子停子的信息
	/**
	 * Each count is also the next free index into its array; showPlacedStones zeroes both arrays
	 * and both counts before getPlaceStones fills them, so each SGF load starts from empty.
	 */
	private int placeBlackStoneCount;// 设置初始黑子停子的数量
	private int placeWhiteStoneCount;// 设置初始白子停子的数量
	private TreeNode pSGFBeginStepInfo;// 初始棋盘定式停子后的，待应的开始信息
	private TreeNode pSGFCurrentTrunk;// 当前SGF棋谱节点
	/**
	 * Color of the first recorded move after the setup node, 2 for black and 1 for white, as
	 * returned by getFirstMoveColor.
	 */
	private int firstLifeMoveColor;
	private int titlebarheight;//标题栏高度
	private int guanggaoHightPixels;
	/**
	 * Uses the engine's color codes, 1 for white and 2 for black; pass() uses it only when the
	 * engine mode is 1.
	 */
	private int myChessColor;//我的执子颜色
	private FrameLayout mainFrame;
	/**
	 * Read from the "isscangame" intent extra; when true, onCreate asks the engine to count
	 * automatically and the return button finishes without the exit confirmation.
	 */
	private boolean bIsScanGame = false;//true->扫描棋谱；
	/**
	 * The "sgf" string from the intent JSON, parsed into a tree only by loadScanSGF.
	 */
	private String sGameSGF;		
	//扫描落子相关
	CameraSurfaceView surfaceView = null;
	/**
	 * Screen ratio from DisplayUtil, set in InitCameraWeightAndHeight and -1 until then; it
	 * derives the panel height and is handed to doStartPreView.
	 */
	float previewRate = -1f;
	/**
	 * Starting camera panel width in pixels; InitCameraWeightAndHeight caps it at half the screen
	 * width and recomputes the height from it, and the panel and surface use only 7/10 of that
	 * height.
	 */
	private int DST_CENTER_RECT_WIDTH = 320;
	private int DST_CENTER_RECT_HEIGHT = 400;
	Point rectPictureSize = null;
	private String thumbPath = null;
	private RelativeLayout cameraLayout;
	/**
	 * Records whether the menu's scan-board item last opened the camera, so the same item toggles
	 * between startCamera and closeCamera and shows the matching label.
	 */
	private boolean more_function_open_scanboard = false;
	/**
	 * Set by cameraHasOpened and cleared by closeCamera; the timer task checks it so preview
	 * bitmaps are requested only while a preview is running.
	 */
	private boolean cameraOpened = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout below, the engine type in startGame, the mode in the settings dialog and
		// which buttons get wired all branch on this value; it is 0 when the extra is absent.
		nGameType = getIntent().getIntExtra("type", 0);

		String jsonstr = null;
		// The JSON arrives as a Serializable extra and is cast to String; a parse failure is
		// printed and leaves json_GameInfo and sGameSGF null.
		Object jsonobj = getIntent().getSerializableExtra("json");
		bIsScanGame = getIntent().getBooleanExtra("isscangame", false);
		if (jsonobj != null) {
			jsonstr = (String) jsonobj;
		}

		if (jsonstr != null && jsonstr != "") {
			try {
				json_GameInfo = new JSONObject(jsonstr);
				sGameSGF = json_GameInfo.getString("sgf");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The assignment inside the call records whether the screen is wide before the helper
		// sizes the page, so the later wide or narrow layout branch matches what the helper
		// assumed.
		MainHelper.initBoardActivityScreenSize(this, wideChromeLayout = MainHelper.isWideScreen(this));
		ChessBoard.setzoomButtonHeight(MainHelper.boardTitleBarHeight);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Each of the three layouts must supply the ids looked up below (mmpage, main_frame,
		// qipan, menubuttons and the bottom-bar buttons), since every findViewById runs against
		// the layout chosen here.
		if(nGameType==105){//扫描落子
			setContentView(R.layout.scan_game_view);
		} else if(nGameType == 103){//录入对局
			setContentView(R.layout.luru);
		} else{
			setContentView(R.layout.manmachinefire);
		}
		if (wideChromeLayout) {
			MainHelper.centerBoardPageIfNeeded(this);
			MainHelper.applyFoldLetterboxAfterLayout(this);
		}
		//set the activity always on
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		View mmpage = findViewById(R.id.mmpage);
		mmpage.getBackground().setAlpha(200);// 0~255透明度值
		
		int buttonWidth = MainHelper.gameBottomBarHeight;			
		int chessBroadWidth = MainHelper.screenWidth;
		
		// 标题栏的高度
		int nWindowHeight = MainHelper.computeBoardTitleContentHeight(this, wideChromeLayout);
		// The zoom button height is set again from the computed title content height, replacing
		// the value set from boardTitleBarHeight before the layout was inflated.
		ChessBoard.setzoomButtonHeight(nWindowHeight);
		titlebarheight = nWindowHeight;
		guanggaoHightPixels = MainHelper.guanggaoBarHeight;
		
		PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_chat_in_view", true);
		mmpage.getBackground().setAlpha(200);// 0~255透明度值
		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		if (wideChromeLayout) {
			// The helper returns a two-element array: index 0 is the title bar height later used
			// as the board's top offset, index 1 the button size used by initAllButtons.
			int[] boardLayoutInfo = MainHelper.applyWideBoardPageLayout(this, nWindowHeight, 6);
			titlebarheight = boardLayoutInfo[0];
			nButtonWidth = boardLayoutInfo[1];
		} else {
			int[] boardLayoutInfo = MainHelper.applyNarrowBoardPageLayout(this, nWindowHeight, 6);
			titlebarheight = boardLayoutInfo[0];
			nButtonWidth = boardLayoutInfo[1];
		}
		chessBoard = (ChessBoard) findViewById(R.id.qipan);
		gameanniu = (LinearLayout) findViewById(R.id.menubuttons);
		chessBroadWidth =  MainHelper.screenWidth;
		// Chart and buttons are wired before the engine exists; their listeners reach gameEngine
		// only when clicked, after onCreate has assigned it.
		initLineChart();
		initAllButtons();
		// 创建引擎
		gameEngine = new GameEngine(this, chessBoard);
		// Board and engine hold references to each other, and the top offset is set before
		// startGame so the first drawing sits below the title bar.
		chessBoard.setGameEngine(gameEngine);
		chessBoard.setTopOffset(titlebarheight);
		
		// The board's go button is built by ChessBoard and only attached here to the main frame.
		mainFrame.addView(chessBoard.getGoButton());
	
		// startGame needs both the engine and the sized board, so it runs only after they are set
		// up.
		startGame();
		
		//显示落子方式信息
		showMoveModeMsg();
		
		if(bIsScanGame){
			gameEngine.scanGameAutoCount();
		}
		// Type 105 gets neither camera nor timer; initExecutor must run before initTimeCounter
		// because the timer task is submitted to the pool it creates.
		if(nGameType!=105){//非扫描棋谱时初始化摄像头和定时器
			initCameraLayout();
			initExecutor();
			initTimeCounter();//每隔2秒取一次扫描图像
		}
	}

	/**
	 * 显示落子方式信息
	 */
	private void showMoveModeMsg(){
		// Shows a centered long toast only when TelnozoUtil allows it; showAISuggestNextMovesInfo
		// follows the same pattern for the AI next-moves hint.
		if(TelnozoUtil.canShowMoveModeSelectInfo(this)){
			Toast toast = Toast.makeText(this, getApplicationContext().getString(R.string.show_move_mode_msg), Toast.LENGTH_LONG);         
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	private void showAISuggestNextMovesInfo(){
		if(TelnozoUtil.canShowSuggestAINextMovesInfo(this)){
			Toast toast = Toast.makeText(this, getApplicationContext().getString(R.string.show_ai_suggest_next_moves_msg), Toast.LENGTH_LONG);         
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	
	@Override
	public void  onValueSelected(Entry e, Highlight h)
	{
		// Chart value selections are passed straight to the engine; onNothingSelected does
		// nothing.
		gameEngine.onValueSelected(e, h);
	}
	
	
	
	private void initLineChart()
	{	
		// Only the record-entry type 103 has the review chart; it starts hidden with its cancel
		// button, and pressing cancel hides both again and tells the engine to close the AI
		// review.
		if (nGameType == 103){
			lineChart = (LineChart) findViewById(R.id.fupanlineChart);

			lineChart.setOnChartValueSelectedListener(this);
		
			lineChart.setVisibility(View.INVISIBLE);
			ImageButton cancelbtn = (ImageButton) findViewById(R.id.fupanlineChart_cancel_btn);
			if(cancelbtn!=null){
				cancelbtn.setVisibility(View.INVISIBLE);
				cancelbtn.setOnTouchListener(new ImageButtonTouchListener());
				cancelbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lineChart.setVisibility(View.INVISIBLE);
						ImageButton cancelbtn = (ImageButton) findViewById(R.id.fupanlineChart_cancel_btn);
						if(cancelbtn!=null){
							cancelbtn.setVisibility(View.INVISIBLE);
						}

						gameEngine.close_ai_fupan();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Board size lives in MainHelper, so a small-board game would leave 9 or 13 lines for the
		// next screen unless it is reset to 19 here; destory then stops the timer pool.
		MainHelper.restoreFoldScreenPortraitAspect(this);
		if (MainHelper.WYLINES != 19) {
			MainHelper.ResetBoardsize(getApplicationContext(), 19);
		}
		destory();
		super.onDestroy();
	}

	/**
	 * initHandler and refresh override base-class hooks with empty bodies.
	 */
	@Override
	protected void initHandler() {

	}

	@Override
	protected void refresh() {

	}

	// 扫描SGF棋谱
	private void loadScanSGF() {
		// The scanned record is replayed with engine type 12, handicap 0, the user as black (2),
		// rule 2, a 19-line board and 7.5 komi, in the same argument order as the settings
		// dialog's GameEngine.start call; the SGF is parsed only after the engine has started.
		myChessColor = 2;
		gameEngine.start(12, 0, 1, 2, 2,
				19, 7.5f);
	
		startLifeGame(TelnozoUtil.getSGFTree_Str(sGameSGF));
	}
	
	
	
	/**
	 * 从棋谱开始摆子
	 * sSGF_Str SGF棋谱
	 */
	public void startLifeGame(SGFTree sSGF_Str){
		// A null tree returns early, leaving the board as GameEngine.start left it.
		if(sSGF_Str==null){
			return;
		}
		// Only the root node serves as the setup node: showPlacedStones places its AB and AW
		// stones, and its first child decides which color moves next.
		TreeNode trunk = sSGF_Str.top(); 
		pSGFCurrentTrunk = trunk;
		((Action) trunk.node().actions().content()).type();
		showPlacedStones();
	}
	
	/**
	 * Walks every action of the current node: each AB argument is converted to a board coordinate
	 * and appended to the black array, each AW argument to the white array, and other action types
	 * are ignored. The counts must start at 0 and each array holds MAX_COORD entries.
	 */
	protected void getPlaceStones() {
		ListElement actions;
		Action action;
		String strTypeName;
		short coord;
		actions = pSGFCurrentTrunk.node().actions();
		for (; actions != null; actions = actions.next()) {
			action = (Action) actions.content();
			strTypeName = action.type();
			if (strTypeName.equals("AB")) {
				ListElement argument = action.arguments();
				for (; argument != null; argument = argument.next()) {
					strTypeName = (String) argument.content();
					coord = TelnozoUtil.getCoordFromStr(strTypeName);
					arPlaceBlackStones[placeBlackStoneCount++] = coord;
				}
			} else if (action.type().equals("AW")) {
				ListElement argument = action.arguments();
				for (; argument != null; argument = argument.next()) {
					strTypeName = (String) argument.content();
					coord = TelnozoUtil.getCoordFromStr(strTypeName);
					arPlaceWhiteStones[placeWhiteStoneCount++] = coord;
				}
			}
		}
	}

	/**
	 * Places one setup stone; false is passed as the engine's second argument for every setup
	 * placement.
	 */
	public void place_move(short move) {
		gameEngine.place_move(move, false);
	}

	/**
	 * 显示摆子后的棋谱
	 */
	protected void showPlacedStones() {

		// Both arrays and counts are reset so a later load keeps no stones from an earlier one.
		for (int i = 0; i < MainHelper.MAX_COORD; i++) {
			arPlaceBlackStones[i] = 0;
			arPlaceWhiteStones[i] = 0;
		}
		placeBlackStoneCount = 0;
		placeWhiteStoneCount = 0;
		// 初始化设置黑白子停子的信息
		getPlaceStones();
		pSGFBeginStepInfo = pSGFCurrentTrunk;// 初始棋盘定式停子后，下一手信息所在的树节点
		short m = 0;
		// Stones are placed alternately black then white for as many rounds as the larger count.
		// Example: 3 black and 1 white give mcount 3 and the calls B[0], W[0], B[1], W[1], B[2],
		// W[2], where W[1] and W[2] are the 0 left by the reset.
		int mcount = placeBlackStoneCount;
		if (placeBlackStoneCount <= placeWhiteStoneCount) {
			mcount = placeWhiteStoneCount;
		}
		for (int i = 0; i < mcount; i++) {
			place_move(arPlaceBlackStones[i]);
			place_move(arPlaceWhiteStones[i]);
		}
		// 更新Board信息
		gameEngine.updateChessBoard(true);
		firstLifeMoveColor = getFirstMoveColor(); // 棋谱后续第一手的颜色
		// Only when the engine expects a different color than the first recorded move is move
		// value 0 placed once more, the same value used for the empty slots above.
		if (gameEngine.GetNextMoveColor() != firstLifeMoveColor) {
			place_move(m);
		}
	}

	/**
	 * Looks only at the first child of the current node and returns 2 for a B action or 1 for a W
	 * action, whichever comes first; with no children, no first child or neither action it returns
	 * 2, black.
	 */
	protected int getFirstMoveColor() {
		ListElement actions;
		Action action;
		if (pSGFCurrentTrunk.children() != null) {
			if (pSGFCurrentTrunk.children().first() != null) {
				TreeNode mainTrunk = (TreeNode) pSGFCurrentTrunk.children()
						.first().content();
				actions = mainTrunk.node().actions();
				for (; actions != null; actions = actions.next()) {
					action = (Action) actions.content();
					if (action.type().equals("B")) {
						return 2;// 黑
					} else if (action.type().equals("W")) {
						return 1;// 白
					}
				}
			}
		}
		return 2;
	}

	//开始游戏
	private void startGame(){
		// Maps the activity type to the engine type: 100→8, 101→7, 102→6, 103→0, 104→9, 105→12,
		// 106→10, 107→11, 108→13, anything else 1. Engine type 12 loads the scanned record;
		// otherwise saved data for that type is resumed, and only when none exists does the
		// settings dialog open.
		int type = 1;
		if(nGameType == 100){
			type = 8;
		} else if (nGameType == 101){
			type = 7;
		} else if (nGameType == 102){
			type = 6;
		} else if(nGameType == 103){
			type = 0;
		} else if(nGameType == 104){
			type = 9;
		} else if(nGameType == 105){
			type = 12;
		} else if(nGameType == 106){//寒冬腊月
			type = 10;
		} else if(nGameType == 107){//小棋盘
			type = 11;
		} else if(nGameType == 108){
			type = 13;
		}
		if(type == 12){
			loadScanSGF();
		} else if(gameEngine.isGameDataExist(type)){
			confirmResumeBattle();
		} else {
			startNewBattle();
		}
	}
	
	//确认续战
	private void confirmResumeBattle(){
		// Resuming shows no dialog; the engine restores its own saved game.
		gameEngine.resumeLastBattle();
	}
	
	//开始对局
	private void startNewBattle(){
		// Any saved local game is deleted before the settings dialog is even shown.
		gameEngine.deleteLastLocalGame();
		final Dialog dialog = new Dialog(ManMachineFireActivity.this);
		if(nGameType == 107){
			dialog.setContentView(R.layout.smallboardsetting);
		}else{
			dialog.setContentView(R.layout.manmachinesetting);
		}
		dialog.setTitle(getApplicationContext().getString(R.string.mm_004));
		dialog.setCanceledOnTouchOutside(false);
		
		final WheelView rangziNumWV = (WheelView) dialog
				.findViewById(R.id.rangziNum);
		// Handicap choices skip 1, so the value 0 sits at index 0 and values 2 to 9 at indexes 1
		// to 8; loadMMPreferences therefore restores a stored handicap n at index n-1.
		String[] numdatas = {"0", "2", "3", "4", "5", "6", "7", "8", "9"};
		initWheel(rangziNumWV, numdatas);
		
		final RadioGroup colorRG = (RadioGroup) dialog
				.findViewById(R.id.colorgroup);

		final EditText komiEdit = (EditText)dialog.findViewById(R.id.komi_setting_edit);
		
		//加载mm设置
		loadMMPreferences(rangziNumWV, dialog);
		
		// The start button reads the dialog's controls only when clicked, so both the values
		// restored by loadMMPreferences and the user's changes are picked up.
		Button startBtn = (Button) dialog.findViewById(R.id.startbtn);
		
		startBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These defaults serve the 19-line variants; only the small-board type reads board
				// size and AI strength, where strong AI gives rule 3 and weak AI rule 1.
				int boardsize = 19;
				int rule = 2;
				if (nGameType==107) {//小棋盘游戏，取得棋盘大小等额外信息
					RadioGroup boardsizeRG = (RadioGroup) dialog.findViewById(R.id.selectboardsize);
					boardsize = boardsizeRG.getCheckedRadioButtonId() == R.id.thirteenlineradio ? 13 : 9;
					// When the chosen size equals the current one, the cached board bitmaps are
					// cleared before the parameters are recomputed so the board is redrawn fresh.
					if (boardsize == MainHelper.WYLINES) {//当前棋盘大小不变，清除cache重新计算
						ChessBoard.clearBoardBitmapCache();
						chessBoard.initChessBoardParameters(MainHelper.scaleFactor);
					} else {
						MainHelper.ResetBoardsize(getApplicationContext(),boardsize);
						chessBoard.initChessBoardParameters(MainHelper.scaleFactor);
					}
					//取得AI难度
					RadioGroup ailevelRG = (RadioGroup) dialog.findViewById(R.id.ailevelradio);
					int ailevel = ailevelRG.getCheckedRadioButtonId() == R.id.strongai ? 1 : 0;
					rule = ailevel == 0 ? 1:3;
				}
				// Matches the mapping in startGame except that type 105 has no entry here and
				// falls back to 1.
				int mode = 1;
				if (nGameType == 100) { //答题
					mode = 8;
				} else if (nGameType == 108) { //kata答题
					mode = 13;
				} else if (nGameType == 101) {// 幻棋谱
					mode = 7;
				}else if (nGameType == 102) {// 梦幻棋谱
					mode = 6;
				} else if(nGameType == 103){
					mode = 0;
				} else if(nGameType == 104){
					mode = 9;
				}else if(nGameType == 106){//寒冬腊月
					mode = 10;
				}else if(nGameType == 107){//小棋盘
					mode = 11;
				} 

				// The wheel item text is parsed back to the handicap number; the color radio maps
				// white to 1 and anything else to 2.
				int rangzi = Integer.parseInt(rangziNumWV.getCurrentItemValue());
				int color = colorRG.getCheckedRadioButtonId() == R.id.whitecolor ? 1 : 2;//执子颜色，白1，黑2
			
				// A missing or non-numeric komi field falls back to 7.5; for example "abc" throws
				// NumberFormatException and 7.5 is used.
				float komi = 7.5f;
				if (komiEdit != null) {
					try {
						komi = Float.parseFloat(komiEdit.getText().toString());
					} catch (Exception e) {
						komi = 7.5f;
					}
				}
				// On a 9-line board a handicap above 5 is lowered to 5, so 8 is both played and
				// saved as 5.
				if(boardsize == 9 && rangzi > 5){//九路最多让5子
					rangzi = 5;
				}
				// Board size is applied again for every variant, so a 19-line game also replaces a
				// size left over from a small-board game.
				MainHelper.ResetBoardsize(getApplicationContext(),boardsize);//设定不同的小棋盘尺寸
				chessBoard.initChessBoardParameters(MainHelper.scaleFactor);
				
				// Settings are saved before the game starts so the next dialog opens with them;
				// the engine then gets the same values, and komi is set once more explicitly.
				saveMMPreferences(mode,rangzi,1,color,rule,boardsize,komi);
				myChessColor = color;
				gameEngine.start(mode, rangzi, 1,color,rule,boardsize,komi);
							
				gameEngine.setKomi(komi);
				
				dialog.dismiss();
			}
			
			//保存mm设置
			private void saveMMPreferences(int mode,int rangzi,int nextsteprole,int color,int rule,int boardSize,float komi){
				// The rule value is written under the level key and the constant 1 passed as
				// nextsteprole under the rule key; board size and komi use this class's own key
				// constants, and commit writes synchronously.
				SharedPreferences settings= getBaseContext().getSharedPreferences(PREFERENCE_MM_SETTINGS, Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor=settings.edit();
				editor.putInt(getResources().getString(R.string.mm_key_color), color);
				editor.putInt(getResources().getString(R.string.mm_key_mode), mode);
				editor.putInt(getResources().getString(R.string.mm_key_level), rule);
				editor.putInt(getResources().getString(R.string.mm_key_rangzi), rangzi);
				editor.putInt(getResources().getString(R.string.mm_key_rule), nextsteprole);
				editor.putInt(PREFERENCE_MM_BOARDSIZE, boardSize);
				editor.putFloat(PREFERENCE_MM_KOMI, komi);
				editor.commit();
			}
		});
		dialog.show();
	}
	
	private static final String PREFERENCE_MM_SETTINGS="mmSettings";
	private static final String PREFERENCE_MM_BOARDSIZE="mm_key_boardsize";
	private static final String PREFERENCE_MM_KOMI = "mm_key_komi";
	//加载mm设置
	private void loadMMPreferences(WheelView rangziNumWV, Dialog dialog){
		// Each stored value is applied only if its control exists in the inflated dialog layout,
		// since the small-board and standard setting layouts hold different controls.
		SharedPreferences settings= getBaseContext().getSharedPreferences(PREFERENCE_MM_SETTINGS, Context.MODE_PRIVATE); 
		// A stored 1 selects white; anything else, including the default 2, selects black.
		int color = settings.getInt(getResources().getString(R.string.mm_key_color), 2);
		RadioGroup colorRG = (RadioGroup) dialog
				.findViewById(R.id.colorgroup);
		if(colorRG!=null){
			if(color!=1){
				colorRG.check(R.id.blackcolor);
			} else {
				colorRG.check(R.id.whitecolor);
			}
		}
		
		int aiLevel = settings.getInt(getResources().getString(R.string.mm_key_level), 0);
		RadioGroup ailevelRG = (RadioGroup) dialog
				.findViewById(R.id.ailevelradio);
		if(ailevelRG!=null){
			if (aiLevel == 1) {
				ailevelRG.check(R.id.weakai);
			} else {
				ailevelRG.check(R.id.strongai);
			}
		}
		
		// With the default 0 or a stored 1 the wheel stays at index 0, the value 0 chosen by
		// initWheel.
		int rangzi = settings.getInt(getResources().getString(R.string.mm_key_rangzi), 0);
		if(rangziNumWV!=null){
			if(rangzi>1){
				rangziNumWV.setCurrentItem(rangzi-1);
			}
		}
		
		// Any stored size other than 13, including the default 0, selects the 9-line option.
		int boardSize = settings.getInt(PREFERENCE_MM_BOARDSIZE, 0);
		RadioGroup selectBoardSizeRG = (RadioGroup) dialog
				.findViewById(R.id.selectboardsize);
		if(selectBoardSizeRG!=null){
			if (boardSize == 13) {
				selectBoardSizeRG.check(R.id.thirteenlineradio);
			} else {
				selectBoardSizeRG.check(R.id.ninelineradio);
			}
		}
		
		// Komi is shown with one decimal, so 7.5f appears as 7.5 in the field.
		float komi = settings.getFloat(PREFERENCE_MM_KOMI, 7.5f);
		final EditText komiEdit = (EditText)dialog.findViewById(R.id.komi_setting_edit);
		if (komiEdit != null) {
			komiEdit.setText(String.format("%.1f", komi));
		}
	}  
	

	private void exitInTheMiddleOfBattle() {
		gameEngine.exitInTheMiddleOfBattle();
	}

	/**
	 * The wheel starts at its first item, wraps around at both ends and animates with an
	 * anticipate-overshoot curve.
	 */
	private void initWheel(WheelView wheel, String[] data) {
		StrericWheelAdapter adapter = new StrericWheelAdapter(data);
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(0);
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}
	
	/**
	 * AI helper flags are cleared before the menu opens, as the judge, reopen, pass and resign
	 * buttons also do before acting.
	 */
	private void doGameViewMenu(){
		gameEngine.clearAIHelperFlags();
		final Dialog dialog = new Dialog(ManMachineFireActivity.this);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_menu_renji_dialog);
		dialog.setCanceledOnTouchOutside(false);
		Button switchColorBtn = (Button)dialog.findViewById(R.id.switch_color);
		// Color switching is hidden for the scanned-record and record-entry types, and the two
		// engine-play buttons below are shown only for those types; both engine-play choices
		// finish this activity after asking the engine to start.
		if(nGameType == 105 || nGameType == 103){
			switchColorBtn.setVisibility(View.GONE);
		}
		switchColorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.switchColor();
			}
		});

		Button playWithKatagoBtn = (Button)dialog.findViewById(R.id.playwith_katago);
		if(nGameType != 105 && nGameType != 103){
			playWithKatagoBtn.setVisibility(View.GONE);
		}
		playWithKatagoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.startPlayWithKata(false);
				finish();
			}
		});

		// 超神对局
		Button playWithKatagoSuperBtn = (Button)dialog.findViewById(R.id.playwith_katago_super);
		if(nGameType != 105 && nGameType != 103){
			playWithKatagoSuperBtn.setVisibility(View.GONE);
		}
		playWithKatagoSuperBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.startPlayWithKata(true);
				finish();
			}
		});
		
		Button showMoveNoBtn = (Button)dialog.findViewById(R.id.game_menu_showmoveno);
		// Label and action both follow the static ChessBoard.showmoveno flag, so the one button
		// toggles move numbers on and off.
		if(ChessBoard.showmoveno){
			showMoveNoBtn.setText(getApplicationContext().getString(R.string.menu_close_showmoveno_title));
		} else{
			showMoveNoBtn.setText(getApplicationContext().getString(R.string.menu_showmoveno_title));
		}
		showMoveNoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(ChessBoard.showmoveno){
					gameEngine.closeShowMoveNo();
				} else{
					gameEngine.showMoveNo();
				}
			}
		});
		//扫描落子
		Button scanboard_btn = (Button)dialog.findViewById(R.id.more_function_scanboard);
		// The scan-board item is hidden, while its label and click handler still follow
		// more_function_open_scanboard.
		if(scanboard_btn!=null){
			scanboard_btn.setVisibility(View.GONE);
		}
		if(!more_function_open_scanboard){
			scanboard_btn.setText(getApplicationContext().getString(R.string.menu_help_scanboard_open));
		}else{
			scanboard_btn.setText(getApplicationContext().getString(R.string.menu_help_scanboard_close));
		}
		
		scanboard_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(!more_function_open_scanboard){
					startCamera();
					more_function_open_scanboard = true;
				}else{
					closeCamera();
					more_function_open_scanboard = false;
				}
			}
		});

		Button exportSgfBtn = (Button)dialog.findViewById(R.id.game_menu_output_sgf);
		exportSgfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.start_sgf_export();
			}
		});
		
		Button sgftogifBtn = (Button)dialog.findViewById(R.id.game_menu_output_gif);
		sgftogifBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.start_GifCreate_Process();
			}
		});

		Button aboutBtn = (Button)dialog.findViewById(R.id.more_function_help);
		aboutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the help page in the in-app web activity with type 255; this handler
				// leaves the menu dialog open behind it.
				Intent intent3 = new Intent(ManMachineFireActivity.this, TelnozoWebActivity.class);
				intent3.putExtra("type", 255);
				intent3.putExtra("url", "https://www.boardhelp.example/app/intro.html");
				startActivity(intent3);
			}
		});

		Button cancelBtn = (Button)dialog.findViewById(R.id.more_function_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void initAllButtons() {
		// In state 11 the tap turns judging off, in state 10 it is ignored, and in any other state
		// judging starts with a null argument.
		Button judgeStatusBtn = (Button) findViewById(R.id.judgestatusbtn);
		judgeStatusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				if (gameEngine.getState() == 11) {
					gameEngine.StopJudgeStatus();
				} else if (gameEngine.getState() == 10) {
					// 全局判断中
					return;
				} else {
					gameEngine.judgestatus(null);
				}
			}
		});

		Button aiwinratebtn = (Button) findViewById(R.id.aiwinratebtn);
		aiwinratebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The small-board type rejects AI suggestions with an alert; other types forward
				// the tap to the engine.
				if(nGameType==107){
					showAlert(getString(R.string.smallboard_not_support));
				}else{
					gameEngine.click_aisuggest();
				}
			}
		});

		// Review and AI map buttons are wired only for type 103, whose layout provides them; the
		// type 105 branch below wires the AI map and SGF export buttons instead.
		if(nGameType == 103){//内部录谱
			Button aifupanbtn = (Button) findViewById(R.id.aifupanbtn);
			aifupanbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gameEngine.click_aifunpan();
				}
			});
			//AI形势判断功能
			Button aigomapbtn = (Button) findViewById(R.id.aigomapbtn);
			aigomapbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gameEngine.click_aigomap();
				}
			});
		}

		Button aijiezhibtn = (Button) findViewById(R.id.ainextsbtn);
		// The next-moves button is not present in every layout, hence the null check.
		if(aijiezhibtn != null){
			aijiezhibtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(nGameType==107){
						showAlert(getString(R.string.smallboard_not_support));
					}else{
						showAISuggestNextMovesInfo();
						gameEngine.check_aisuggest();
					}
				}
			});
		}
		
		
		//扫描棋谱
		if(nGameType == 105){//扫描棋谱对谱
			Button scan_exportsgf = (Button) findViewById(R.id.scan_export_sgf);
			scan_exportsgf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exportsgf();
				}
			});
			
			
			//AI形势判断功能
			Button aigomapbtn = (Button) findViewById(R.id.aigomapbtn);
			aigomapbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gameEngine.click_aigomap();
				}
			});
		}
		
		
		ImageButton morefunctionbtn = (ImageButton) findViewById(R.id.morefunctionbtn);
		// Each bottom-bar image button is forced to a square of nButtonWidth pixels as computed in
		// onCreate.
		morefunctionbtn.getLayoutParams().height = nButtonWidth;
		morefunctionbtn.getLayoutParams().width = nButtonWidth;

		morefunctionbtn.setOnTouchListener(new ImageButtonTouchListener());
		morefunctionbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGameViewMenu();
			}
		});
		
		ImageButton reopenbtn = (ImageButton) findViewById(R.id.reopenbtn);
		reopenbtn.getLayoutParams().height = nButtonWidth;
		reopenbtn.getLayoutParams().width = nButtonWidth;

		reopenbtn.setOnTouchListener(new ImageButtonTouchListener());
		reopenbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				reopen();
			}
		});

		ImageButton passbtn = (ImageButton) findViewById(R.id.passbtn);
		passbtn.getLayoutParams().height = nButtonWidth;
		passbtn.getLayoutParams().width = nButtonWidth;

		passbtn.setOnTouchListener(new ImageButtonTouchListener());
		passbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				pass();
			}
		});
		
		// Resign is wired only outside type 105.
		if(nGameType!=105){
			ImageButton resginBtn = (ImageButton) findViewById(R.id.resginbtn);
			resginBtn.getLayoutParams().height = nButtonWidth;
			resginBtn.getLayoutParams().width = nButtonWidth;

			resginBtn.setOnTouchListener(new ImageButtonTouchListener());
			resginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gameEngine.clearAIHelperFlags();
					resign();
				}
			});
		}

		final ImageButton countbtn = (ImageButton) findViewById(R.id.countbtn);
		countbtn.getLayoutParams().height = nButtonWidth;
		countbtn.getLayoutParams().width = nButtonWidth;

		countbtn.setOnTouchListener(new ImageButtonTouchListener());
		countbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In engine state 6 a tap shows the computed count with three choices: keep
				// counting, return to play, or end the game; type 105 skips the dialog and returns
				// to play at once. In any other state the tap starts counting.
				if (gameEngine.getState() == 6) {
					//非扫描对谱数子界面可以再下子后继续
					if(nGameType!=105){

						CountResult countResult = gameEngine.getLocalCountResult();
						int nBlackCount = countResult.getnBlackValueCount();
						int nWhiteCount = countResult.getnWhiteValueCount();
						int nWinColor = countResult.getnWinColor();
						int nGameResult = countResult.getnGameResult();
						String sCountResult = gameEngine
								.composeCountResultMessage(nBlackCount, nWhiteCount,
										nWinColor, nGameResult);
						final Dialog dialog = new Dialog(ManMachineFireActivity.this);
						dialog.setTitle(getApplicationContext().getString(R.string.renjishuzititle));//显示人机对弈的数子按钮提示
						dialog.setContentView(R.layout.count_confirm_dialog);
						dialog.setCanceledOnTouchOutside(false);
						TextView jieguo = (TextView) dialog//取得结果的文本信息
								.findViewById(R.id.tv_game_result);
						jieguo.setText(sCountResult);
						Button contshuzicancel = (Button) dialog
								.findViewById(R.id.cont_shuzi_btn);
						contshuzicancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								gameEngine.clearAIHelperFlags();
								dialog.dismiss();
							}
						});
						Button xiaqibtn = (Button) dialog
								.findViewById(R.id.cont_xiaqi_btn);
						xiaqibtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								gameEngine.clearAIHelperFlags();
								countbtn.setImageResource(R.drawable.count);
								gameEngine.continuePlayGame();
								dialog.dismiss();
							}
						});
						Button shuzibtn = (Button) dialog
								.findViewById(R.id.confirm_shuzi_btn);
						shuzibtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								gameEngine.clearAIHelperFlags();
								MobclickAgent.onEvent(ManMachineFireActivity.this,"PlayEndGameByCount");
								dialog.dismiss();
								countbtn.setImageResource(R.drawable.count);
								CountResult countResult = gameEngine.getLocalCountResult();
								int nGameResult = 0;
								if(countResult!=null){
									// The stored result is shifted by komi stones times 100,
									// rounded; a positive sum passes 2 as the first endMMGame
									// argument, otherwise 1. Example: result -250 with 3.75 komi
									// stones gives -250 + 375 = 125, so 2 is passed; with no count
									// result the sum stays 0 and 1 is passed.
									nGameResult = countResult.getnGameResult() + Math.round(gameEngine.getKomiVal_Stone()*100);
								}
								
								int myColor = 1;
								if(nGameResult>0){
									myColor = 2;
								}
								// After the game is ended the settings dialog opens for a new one.
								gameEngine.endMMGame(myColor, nGameResult);
								
								startNewBattle();
							}
						});
						dialog.show();
					}else{//扫描对谱时直接继续对局
						gameEngine.clearAIHelperFlags();
						countbtn.setImageResource(R.drawable.count);
						gameEngine.continuePlayGame();
					}
				} else {
					count();
				}
			}
		});

		countbtn.setEnabled(false);

		ImageButton returnbtn = (ImageButton) findViewById(R.id.returnbtn);
		returnbtn.getLayoutParams().height = nButtonWidth;
		returnbtn.getLayoutParams().width = nButtonWidth;

		returnbtn.setOnTouchListener(new ImageButtonTouchListener());
		returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A scanned-record session finishes without confirmation; other sessions ask first
				// and then tell the engine the game was left in the middle.
				if (!bIsScanGame) {
					confirmExit();
				} else {
					finish();
				}
			}
		});

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// For types other than 103 and 105 the AI win-rate button is visible only when the
		// renji_open_ai_suggestion preference is on, which defaults to off.
		if((nGameType != 103) && (nGameType != 105)){
		  	if (!mPrefs.getBoolean("renji_open_ai_suggestion", false)) {
		  		aiwinratebtn.setVisibility(View.INVISIBLE);
		  	} else {
		  		aiwinratebtn.setVisibility(View.VISIBLE);
		  	}
		}
		
		// Runs last so every button in the menu container is already sized and wired.
		distributeMenuButtonsEvenly();
	}

	/**
	 * 平分显示按钮
	 */
	private void distributeMenuButtonsEvenly() {
		// Only the wide layout is redistributed; the narrow layout keeps the sizes set earlier.
		if (!wideChromeLayout || gameanniu == null) {
			return;
		}
		int childCount = gameanniu.getChildCount();
		if (childCount <= 0) {
			return;
		}

		// 设置LinearLayout为平均权重
		gameanniu.setWeightSum(childCount);

		// 确保LinearLayout本身的高度固定
		ViewGroup.LayoutParams gameAnniuLp = gameanniu.getLayoutParams();
		// The row itself is fixed at one button height so the weighted children cannot stretch it.
		if (gameAnniuLp != null) {
			gameAnniuLp.height = nButtonWidth;
			gameanniu.setLayoutParams(gameAnniuLp);
		}

		// Every child gets width 0 and weight 1 against a weight sum equal to the child count, so
		// space splits equally; six children in a 1200-pixel row get 200 pixels each. Image
		// buttons also fit their picture centered without padding, capped at nButtonWidth.
		for (int i = 0; i < childCount; i++) {
			View buttonContainer = gameanniu.getChildAt(i);

			// 设置每个容器的布局参数
			LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(0, // 宽度设为0，权重为1
					nButtonWidth, 1.0f  // 权重为1，确保平均分配
			);
			containerLp.gravity = Gravity.CENTER;
			buttonContainer.setLayoutParams(containerLp);

			// 如果是ImageButton，设置合适的缩放类型
			if (buttonContainer instanceof ImageButton) {
				ImageButton imageButton = (ImageButton) buttonContainer;
				imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageButton.setAdjustViewBounds(true);
				imageButton.setPadding(0, 0, 0, 0);
				// 限制图片最大尺寸
				imageButton.setMaxHeight(nButtonWidth);
				imageButton.setMaxWidth(nButtonWidth);
			}
		}
	}


	/**
	 * Starts counting through the engine with a null argument, as the judge button does for
	 * judgestatus.
	 */
	private void count() {
		gameEngine.count(null);
	}

	private void resign() {

		// Resigning asks for confirmation; OK makes the engine resign and opens the settings
		// dialog for a new game, while Cancel does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getApplicationContext().getString(
				R.string.activity_025));
		builder.setMessage(getApplicationContext().getString(
				R.string.activity_026));
		builder.setNegativeButton(
				getApplicationContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton(
				getApplicationContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						gameEngine.resgin();
						startNewBattle();// 开始新一盘对局
					}
				});
		builder.show();
	}
	
	
	
	
	private void exportsgf()//导出sgf到系统粘贴板
	{
		try {
			// Reads the record from the intent JSON rather than the engine's game, shows it as the
			// dialog message and copies it as plain text when the copy button is pressed. A
			// missing "sgf" key or null JSON object stops before any dialog; the JSONException
			// case is printed.
			final String strUrl = json_GameInfo.getString("sgf");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(strUrl);
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setPositiveButton(getString(R.string.copy_btn_text), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Label", strUrl);
					clipboard.setPrimaryClip(clip);
				}
			});
			builder.show();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void reopen() {
		gameEngine.reopen(true);
	}

	private void pass() {
		// In mode 1 the pass is made for the player's own color; in every other mode, 0 included,
		// for whichever color moves next.
		if (gameEngine.getMode() == 1) {
			gameEngine.pass(myChessColor, true);
		} else if(gameEngine.getMode() == 0){
			gameEngine.pass(gameEngine.getNextStepColor(), true);//强制让下一手颜色落子
		} else {
			gameEngine.pass(gameEngine.getNextStepColor(), true);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back with no repeat opens the exit confirmation, and the volume keys change the music
		// stream with the system volume UI. Returning true for every key consumes them all, so
		// Back never reaches the default handler and the activity closes only through the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0) ) {
			confirmExit();
		}

		AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
				break;
			default:
				break;
		}

		return true;
	}
	
	private void confirmExit(){
		// Confirming tells the engine the game was abandoned mid-battle before finishing; Cancel
		// leaves everything as is.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String str = getApplicationContext().getString(R.string.renji_exit_info) ;
		builder.setMessage(str);
		builder.setNegativeButton(
				getApplicationContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton(
				getApplicationContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitInTheMiddleOfBattle();
						finish();
					}
				});
		builder.show();
		
	}

	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		// This screen registers for no network message types.
		return new HashSet<Integer>();
	}

	@Override
	protected void networkconnected() {

	}

	@Override
	protected void networkdisconn() {

	}

	@Override
	protected void doSthBeforeAcceptInvite() {
		// Before an invitation is accepted the current game is abandoned and the screen finished,
		// then MainHelper's delegated-to-start-game flag is set.
		exitInTheMiddleOfBattle();
		finish();
		MainHelper.setDelegatedToStartGame(true);
	}

	public void toBuyVIP(){
		// Logs an analytics event, then opens the product list.
		MobclickAgent.onEvent(this,"LifeToBuyVIP");
		Intent intentProducts = new Intent(this, ProductListActivity.class); 
		startActivity(intentProducts); 
	}
	
	public void showNeedToBuyVIP(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The buy choice sits on the negative button and cancel on the positive one; only the buy
		// choice has an action.
		builder.setMessage( getString(R.string.vip_feature_title));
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
						
					}
				});
		builder.show();
	}

	@Override
	public void onNothingSelected() {
		
	}

	/**
	 * 相机相关
	 */
	@Override
	public void cameraHasOpened() {
		// Callback passed to doOpenCamera: the renderer is bound to this activity, the preview
		// starts on the sized surface at previewRate, and only then is cameraOpened set so the
		// timer begins requesting frames.
		SurfaceHolder surfaceHolder = surfaceView.getSurfaceHolder();
		CameraInterface.getInstance(this).initRender(this);
		CameraInterface.getInstance(this).doStartPreView(surfaceHolder, previewRate);
		cameraOpened = true;
	}

	/**
	 * Old saved images are deleted and the panel size computed; if the layout has a camera area it
	 * is sized, positioned and hidden until the menu opens it, and the scan result receiver is
	 * registered through the engine.
	 */
	private void initCameraLayout() {
		JFileUtil.deleteAllFiles(ManMachineFireActivity.this);// 删除原来保存的图片
		InitCameraWeightAndHeight();//计算显示的camera的长、宽，使得宽高比等于摄像头的实际画面的宽高比
	 	cameraLayout = (RelativeLayout) findViewById(R.id.camera_area);
		if (cameraLayout != null) {
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(DST_CENTER_RECT_WIDTH, DST_CENTER_RECT_HEIGHT*7/10);
			// The top margin is screen height minus screen width, title bar height and panel
			// height. Example: 1920 high, 1080 wide, a 150 title bar and a 280 panel give 1920 -
			// 1080 - 150 - 280 = 410.
			para.topMargin = MainHelper.screenHight-MainHelper.screenWidth-titlebarheight-DST_CENTER_RECT_HEIGHT*7/10;
			cameraLayout.setLayoutParams(para);
			cameraLayout.setVisibility(View.INVISIBLE);
			initCameraViewParams();
			RegisterReceiever();
			gameEngine.RegisterScanBoardReceiever();//注册扫描落子结果的广播接受
		}
	}

	void InitCameraWeightAndHeight() {//计算扫盘落子相机窗口的宽高
		previewRate = DisplayUtil.getScreenRate(ManMachineFireActivity.this); // 默认全屏的比例预览
		// Width is capped at half the screen and height follows the preview ratio. Example: a
		// 540-pixel-wide screen caps 320 to 270, and a rate of 1.5 gives height 405, of which the
		// panel uses 405 * 7 / 10 = 283.
		if(DST_CENTER_RECT_WIDTH>MainHelper.screenWidth/2){
			DST_CENTER_RECT_WIDTH = MainHelper.screenWidth/2;
		}
		DST_CENTER_RECT_HEIGHT = (int) (DST_CENTER_RECT_WIDTH*previewRate);
	}

	private void initCameraViewParams() {
		// The surface takes the same width and 7/10 height as the panel and starts hidden.
		surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.width = DST_CENTER_RECT_WIDTH;
		params.height = DST_CENTER_RECT_HEIGHT*7/10;
		surfaceView.setLayoutParams(params);
		surfaceView.setVisibility(View.INVISIBLE);
	}

	private void startCamera() {
		// Small-board and scanned-record types get an alert instead; otherwise the views are shown
		// and the camera opens on a new thread, after which cameraHasOpened starts the preview.
		if(nGameType==107||nGameType==105){
			showAlert(getApplicationContext().getString(
					R.string.can_not_support_the_function));
		}else{
			cameraLayout.setVisibility(View.VISIBLE);
			surfaceView.setVisibility(View.VISIBLE);

			new Thread() {
				@Override
				public void run() {
					CameraInterface.getInstance(ManMachineFireActivity.this).doOpenCamera(ManMachineFireActivity.this);
				}
			}.start();
		}
	}

	private void closeCamera() {
		// Hides both views, stops the camera and clears cameraOpened so the timer stops requesting
		// frames.
		cameraLayout.setVisibility(View.INVISIBLE);
		surfaceView.setVisibility(View.INVISIBLE);
		CameraInterface.getInstance(this).doStopCamera();
		cameraOpened = false;
	}

	/**
	 * Forwards to the engine's scan-board receiver registration.
	 */
	private void RegisterReceiever() {//注册扫描落子结果的广播接受者
		gameEngine.RegisterScanBoardReceiever();
	}
	
	/**
	 * Returns a width by height rectangle centered on the screen. Example: a 1080x1920 screen and
	 * a 320x280 rectangle give left 380, top 820, right 700, bottom 1100.
	 */
	private Rect createCenterScreenRect(int width, int height) {

		int halfScreenWidth, halfScreenHeight, halfRectWidth, halfRectHeigth;
		halfScreenWidth = DisplayUtil.getScreenMetrics(this).x / 2;
		halfScreenHeight = DisplayUtil.getScreenMetrics(this).y / 2;

		halfRectWidth = width / 2;
		halfRectHeigth = height / 2;

		Rect rect = new Rect(halfScreenWidth - halfRectWidth, halfScreenHeight
				- halfRectHeigth, halfScreenWidth - halfRectWidth + width,
				halfScreenHeight - halfRectHeigth + height);

		return rect;
	}

	/**
	 * Scales a screen-space width and height to the camera picture: width by picture height over
	 * screen width, height by picture width over screen height. Example: a 1920x1080 picture on a
	 * 1080x1920 screen gives both rates 1.0, so 320x280 stays 320x280.
	 */
	private Point createCenterPictureRect(int width, int height) {

		int screenWidth, screenHeight, inclineWidth, inclineHeight;
		screenWidth = DisplayUtil.getScreenMetrics(this).x;
		screenHeight = DisplayUtil.getScreenMetrics(this).y;

		inclineHeight = CameraInterface.getInstance(this).doGetPrictureSize().y;
		inclineWidth = CameraInterface.getInstance(this).doGetPrictureSize().x;

		float wRate = (float) inclineHeight / (float) screenWidth;
		float hRate = (float) inclineWidth / (float) screenHeight;

		Point point = new Point((int) (width * wRate), (int) (height * hRate));
		return point;
	}
    
    
    
    
    
    
    /**
     * 每2秒取一次扫描落子的预览图像
     */

    private static final int THREAD_NUM = 4;
    /**
     * Fixed pool of four threads created by initExecutor; the timer task is submitted to it, and
     * destory shuts it down with shutdownNow, which interrupts the task's sleep.
     */
    private ExecutorService LIMITED_TASK_EXECUTOR;
    private HashMap<String, AsyncTask> asyncTaskList = new HashMap<String, AsyncTask>();
    
    private void initExecutor() {
        LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(THREAD_NUM);
    }
    
    private void initTimeCounter(){
        TimeCountTask timeCountTask = new TimeCountTask();
        timeCountTask.executeOnExecutor(LIMITED_TASK_EXECUTOR, 0);
    }
    
    /**
     * The null check covers type 105, for which onCreate never creates the pool.
     */
    private void destory() {
        if (LIMITED_TASK_EXECUTOR != null) {
            LIMITED_TASK_EXECUTOR.shutdownNow();
        }
        asyncTaskList.clear();
    }
    
    /**
     * Static tick counter shared by every TimeCountTask and never reset; only its remainder modulo
     * 40 matters.
     */
    private static int nTimes;

    /**
     * Loops for the life of the pool, ticking every 50 ms and on every 40th tick (about 2 seconds)
     * asking for a preview bitmap when the camera is open and the engine is waiting for a scan; it
     * publishes nothing to the UI thread.
     */
    class TimeCountTask extends AsyncTask<Integer, String, Integer> {
        public TimeCountTask() {
        }
        @Override
        protected Integer doInBackground(Integer... integers) {
            // 每隔50毫秒计数一次，每40次（2秒）取一次预览图像
            while (true) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // Interruption, as caused by shutdownNow in destory, is the only way out of
                    // the loop.
                    return 0;
                }
                nTimes++;
                // Ticks 40, 80 and 120 trigger a check, while ticks 41 to 79 only count.
                if(nTimes%40 ==0){
	                if(cameraOpened){
	                	if(gameEngine.isWaitingScanBoard()){
		                    CameraInterface.getInstance(ManMachineFireActivity.this).getPreviewBitmap();
	                	}
	               }
                }
            }
        }

    }

}
