/*
 * Runs one Go life-and-death problem stored as an SGF record, checks each tap on the board against
 * the record's variation tree, and has the computer answer from that tree. startGame sizes the
 * mark fonts, tears down any earlier engine, sets up the board, then calls start, which creates a
 * thread pool, a new engine and an endless TimeCountTask. The task ticks every 50 ms on a
 * background thread and posts message 0 (computer reply), 1 (next solution step) or 2 (failed-move
 * blink) to the UI-thread handler. State shared between the two threads is held in fields such as
 * bWaitComputer, nHumanClickToMoveTime and nShowFailedMoveTime. pSGFCurrentTrunk follows the
 * position through the tree, and judgeCurrStatus turns its place in the tree into win or failure.
 * A static helper also renders a problem thumbnail from SGF text.
 */
package com.telnozo.shoujin;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.ChangedStone;
import com.telnozo.jni.common.Coord;
import com.telnozo.life.LifeBoard;
import com.telnozo.life.LifeLetterMark;
import com.telnozo.life.LifeQiPu;
import com.telnozo.life.LifeStepMark;
import com.telnozo.network.TelnozoNetActivity;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;
import com.umeng.analytics.MobclickAgent;

import jagoclient.board.Action;
import jagoclient.board.SGFTree;
import jagoclient.board.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kankan.wheel.widget.StrericWheelAdapter;
import kankan.wheel.widget.WheelView;

import rene.util.list.ListElement;

/**
 * 首尽吧游戏
 */
public class ShouJinViewActivity extends  TelnozoNetActivity{
	private FrameLayout mainFrame;
	/**
	 * Custom board view; it gets a back-reference in onCreate so that taps come back through
	 * clickBoardCoord.
	 */
	private ShouJinBoard shoujin_chessBoard;

	/**
	 * Their enabled state and labels are recomputed by checkButtons after almost every action, so
	 * direct setEnabled calls elsewhere last only until the next checkButtons.
	 */
	private Button  redobtn,exitbtn,backbtn, researchbtn,solutionbtn;
	private ImageButton prevgamebtn,nextgamebtn;
	TextView counttime;
	/**
	 * Height in pixels reserved for the ad strip: 70 when there is room for it, otherwise 0.
	 */
	private int guanggaoHightPixels;

	// 首尽吧打谱类 <声明
	private LifeQiPu thelifeqipu;

	/**
	 * Static tick counter that TimeCountTask increments every 50 ms; being static, it is shared by
	 * every instance of this screen.
	 */
	private static int nTimes;

	/**
	 * Size of the pool that initExecutor creates; start submits a single TimeCountTask to each new
	 * pool.
	 */
	private static final int THREAD_NUM = 4;

	private final static String PREFERENCE_MM_SETTINGS = "mmSettings";

	private int myChessColor;
	private boolean isLifeGameInResearch;
	private boolean isLifeGameInSubBranch;

	// 修正计时时间
	private ExecutorService LIMITED_TASK_EXECUTOR;

	private HashMap<String, AsyncTask> asyncTaskList = new HashMap<String, AsyncTask>();

	/**
	 * Lays out the screen from MainHelper sizes, loads the problem from the intent and starts it.
	 * Example: screenHight 1280, screenWidth 720, gameBottomBarHeight 100 gives a bar of 80,
	 * timepartheight 1280-720-80=480 and qipanparty 350; since 480-200=280 is at least 70 the ad
	 * is shown and qipanparty becomes 280, so the frame is 720+280=1000 px tall.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Keeps the display awake while a problem is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 首尽吧
		setContentView(R.layout.shoujin_game_view);

		// Alpha 200 out of 255 makes the page background slightly translucent.
		findViewById(R.id.mmpage).getBackground().setAlpha(200);

		int spareheight = MainHelper.gameBottomBarHeight;
		int boardWidth = MainHelper.screenWidth;

		// The bottom bar's share is capped at 80 px, even when the measured bar is taller.
		int gameBottomBarWidth = MainHelper.gameBottomBarHeight > 80 ? 80
				: MainHelper.gameBottomBarHeight;
		// Vertical space left over once the square board (screen width) and the bottom bar are
		// taken away.
		int timepartheight = MainHelper.screenHight - MainHelper.screenWidth - gameBottomBarWidth;

		// 棋盘区域
		int qipanparty = timepartheight - 130;
		guanggaoHightPixels = 70;
		// The ad appears only if at least 70 px remain after the 130 px reserve; otherwise the ad
		// height is set to 0 and the text area keeps all the space.
		if(timepartheight - 130 - 70 < guanggaoHightPixels){
			guanggaoHightPixels = 0;
		}else{
			activityHelper.showAD();
			qipanparty = timepartheight - 130 - 70;
		}

		// The frame is tall enough for the text area above plus the square board.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MainHelper.screenWidth, boardWidth + qipanparty);
		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		mainFrame.setLayoutParams(llp);

		// 计时条
		RelativeLayout countTimeBar = (RelativeLayout) findViewById(R.id.counttime_bar);
		FrameLayout.LayoutParams countTimeBarLayoutParams = (FrameLayout.LayoutParams) countTimeBar.getLayoutParams();
		// The count-time bar fills the top qipanparty pixels of the frame, 5 px from the top.
		countTimeBarLayoutParams.topMargin = 5;
		countTimeBarLayoutParams.width = MainHelper.screenWidth;
		countTimeBarLayoutParams.height = qipanparty;


		// 设置ChessBoard属性
		shoujin_chessBoard = (ShouJinBoard) findViewById(R.id.qipan);
		shoujin_chessBoard.setShouJinViewActivity(this);

		FrameLayout.LayoutParams chessboardImageViewLayoutParams = (FrameLayout.LayoutParams) shoujin_chessBoard.getLayoutParams();
		// Pushes the square board below the text area, so the two do not overlap inside the frame.
		chessboardImageViewLayoutParams.topMargin = qipanparty;
		chessboardImageViewLayoutParams.width = MainHelper.screenWidth;
		chessboardImageViewLayoutParams.height = MainHelper.screenWidth;

		// The board view draws onto this image view.
		shoujin_chessBoard.boardImageView = (ImageView) findViewById(R.id.board);

		LinearLayout statusbar = (LinearLayout) findViewById(R.id.statusbar);
		statusbar.setLayoutParams(new LinearLayout.LayoutParams(MainHelper.screenWidth, spareheight));


		//布局按钮
		initAllButtons();

		counttime = (TextView) findViewById(R.id.counttime);
		// The title text leaves 150 px of the width free and matches the height of the text area.
		counttime.getLayoutParams().width = MainHelper.screenWidth - 150;
		counttime.getLayoutParams().height = qipanparty;

		// startGame and checkButtons dereference this record, so the intent must carry a LifeQiPu
		// under this key.
		thelifeqipu = (LifeQiPu) getIntent().getSerializableExtra("lifeqipu");
		
		// 设置消息接收handler
		initHandler();

		// Must come after initHandler: startGame starts the timer task, and its ticks post through
		// handler.
		startGame();

	}
	
	/**
	 * Built in initHandler; sendMsg depends on it, so the timer must not start before it exists.
	 */
	private Handler handler = null;

	/**
	 * All three message codes come from TimeCountTask and are handled here on the main thread, so
	 * engine and view calls stay on the UI thread.
	 */
	@Override
	public void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				// Drops the message if the current thread has been interrupted.
				if(Thread.currentThread().isInterrupted()) return;
				switch (message.what) {
				case 0:
					computeProcess();
					break;
				case 1:
					process_Solution();
					break;
				case 2:
					process_showMoveFailed();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Called from the background timer thread; the handler delivers the message on the thread that
	 * created it.
	 */
	private void sendMsg(final int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	/**
	 * Entry point the board view calls with the tapped coordinate.
	 */
	public void clickBoardCoord(short wCoord){
		playerClickToMove(wCoord);
	}
	
	/**
	 * Stops solution playback, puts back the mark font sizes saved on the first load, shuts down
	 * the pool and engine, then removes queued messages so no handler work runs after teardown.
	 */
	@Override
	protected void onDestroy(){
		
		bShowSolution = false;

		//恢复原来的文字显示尺寸
		LifeStepMark.setTextSize(nOldLifeStepMarkTextSize);
		LifeLetterMark.setTextSize(nOldLifeLetterMarkTextSize);

		destory();
		handler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}


	/**
	 * Walks problem ids 3000 to 3999, stops at the first id the database does not return, prints
	 * the ids whose SGF fails to parse, and renders thumbnails for the rest.
	 */
	public void Test_AllSGF() {

		for (int i = 3000; i < 4000; i++) {
			System.out.println("Test_AllSGF:" + i);
			ShouJinDBAccessDAO sjDB = new ShouJinDBAccessDAO(this);
			LifeQiPu lifeQiPu = sjDB.getShouJinQiPu(i);
			if(lifeQiPu == null){
				break;
			}
			
			SGFTree sgfTree = TelnozoUtil.getSGFTree_Str(lifeQiPu.sGameSGF);
			if(sgfTree == null){
				System.out.println("Test_AllSGF error: " + i);
				System.out.println("Test_AllSGF error sgf: " + lifeQiPu.sGameSGF);
				String sgf = lifeQiPu.sGameSGF;
			}else{	
				CreateBitmapFromSGF(this, lifeQiPu.sGameSGF, false, false);
				System.out.println("Test_AllSGF pass:" + i);
			}
		}




	}

	/**
	 * 生成图块
	 */
	public static Bitmap CreateBitmapFromSGF(Context context,String sgfContent, boolean bHighLightStone, boolean locked ) {

		// Crops the part of the thumbnail board image that holds the problem's stones (at zoom
		// 1.0), draws every setup stone on it, and then overlays a lock icon or, when not locked,
		// an optional finish icon.
		SGFTree sgfTree = TelnozoUtil.getSGFTree_Str(sgfContent);
		Rect sgfArea = TelnozoUtil.getSGFStoneArea(sgfTree);

		boolean bShowAllBoard = false;
		RectF wygoPoses = TelnozoUtil.getWYGoStonesRect(1.0f, sgfArea, bShowAllBoard);
		Bitmap boardImage = LifeBoard.createBoardBitmap_Thumbnails(context);

		// 创建bitmap
		ArrayList<ChangedStone>  placeStones = TelnozoUtil.getSGFPlaceStones(sgfTree);

		// The output is a square whose side equals the width of the stone area; 48 is used only
		// when that width comes out negative.
		int stonesWidth = (int) wygoPoses.width();
		int legnth = stonesWidth;
		if (legnth < 0) {
			legnth = 48;
		}

		Bitmap resultBoard = Bitmap.createBitmap(legnth, legnth, Bitmap.Config.ARGB_8888);// 创建一张空白图片
		if (resultBoard == null) {
			return null;
		}
		Canvas canvas = new Canvas(resultBoard);
		Paint paint	= new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(false); 
		// 在 0，0坐标开始画入背景
		Rect  srcRect = new Rect();
		RectF dstRect = new RectF();
		// The source rectangle is a square of the stone area's width, starting at the area's
		// top-left corner on the board image.
		srcRect.left = (int)wygoPoses.left;
		srcRect.top = (int)wygoPoses.top;


		srcRect.right = srcRect.left + stonesWidth; 
		srcRect.bottom = srcRect.top + stonesWidth;

		dstRect.left = 0;
		dstRect.top = 0;
		dstRect.right = legnth;
		dstRect.bottom = legnth;

		// 画入底图
		canvas.drawBitmap(boardImage, srcRect, dstRect, paint);

		// 整数相除
		float factor = legnth / stonesWidth;

		// 绘制棋子
		for( int i = 0; i < placeStones.size(); i++) {
			int stoneColor;
			short movCoord = placeStones.get(i).getM_wCoord();
			// Colour 2 is black; every other value is drawn as white.
			if(placeStones.get(i).getM_nColor() == 2) {

				stoneColor= 2;

			}
			else {

				stoneColor= 1;
			}

			Bitmap  originStone = null;
			if (stoneColor==2){
				// ChessBoard.stoneType picks one of three stone image sets: 0, 1, or any other
				// value.
				if(ChessBoard.stoneType == 0){
					originStone = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.blackstone);
				}else if(ChessBoard.stoneType == 1){
					originStone = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.blackstone_hqs);
				}else{
					originStone = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.blackstone2020);
				}
			} else {
				if(ChessBoard.stoneType == 0){
					originStone = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.whitestone);
				}else if(ChessBoard.stoneType == 1){
					originStone = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.whitestone_hqs);
				}else{
					originStone = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.whitestone2020);
				}
			}

			// A stone whose image fails to decode is skipped, and the remaining stones are still
			// drawn.
			if (originStone == null) {

				continue;
			}


			// 坐标

			int x = Coord.parseCroosX(movCoord);
			int y = Coord.parseCroosY(movCoord);

			// crossPoints gives the intersection centre in full-board pixels; taking away the
			// radius gives the stone's top-left corner.
			float left =  TelnozoUtil.crossPoints[x][y].getX() - MainHelper.chessRadius;
			float top = TelnozoUtil.crossPoints[x][y].getY() - MainHelper.chessRadius;


			// 在对应位置绘制棋子
			left -= wygoPoses.left;
			top  -= wygoPoses.top;

			// When legnth equals stonesWidth the factor is 1.0, so stones keep their full-board
			// size and position.
			left = left * factor;
			top = top * factor;

			float right = left + MainHelper.chessRadius * factor * 2.0f;
			float bottom = top + MainHelper.chessRadius * factor * 2.0f;

			srcRect.left = 0;
			srcRect.top  = 0;
			srcRect.right = originStone.getWidth();
			srcRect.bottom = originStone.getHeight();

			dstRect.left = left;
			dstRect.top = top;
			dstRect.right = right;
			dstRect.bottom = bottom;

			canvas.drawBitmap(originStone, srcRect, dstRect, paint);
			// Each stone image is decoded fresh for every stone, so it is recycled as soon as it
			// has been drawn.
			originStone.recycle();

		}


		// The lock icon takes precedence; the finish icon is drawn only on unlocked problems.
		if (locked) {
			Bitmap gameLockBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_lock);
			srcRect.left = 0;
			srcRect.top = 0;
			srcRect.right = gameLockBitmap.getWidth();
			srcRect.bottom = gameLockBitmap.getHeight();

			int centerX = legnth /2;
			// The icon is a centred square 60% of the side. Example: side 200 gives centre 100,
			// size 120 and the rectangle 40..160 on both axes, which is why top copies left and
			// bottom copies right.
			int wsize = (int) (legnth * 0.6f);

			dstRect.left = centerX - wsize /2;
			dstRect.top = dstRect.left;
			dstRect.right = centerX + wsize /2;
			dstRect.bottom = dstRect.right;

			canvas.drawBitmap(gameLockBitmap, srcRect, dstRect, paint);
			gameLockBitmap.recycle();
		}
		else {
			if (bHighLightStone) {

				Bitmap gameLightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_finish);
				srcRect.left = 0;
				srcRect.top = 0;
				srcRect.right = gameLightBitmap.getWidth();
				srcRect.bottom = gameLightBitmap.getHeight();

				int centerX = legnth /2;
				int wsize = (int) (legnth * 0.6f);

				dstRect.left = centerX - wsize /2;
				dstRect.top = dstRect.left;
				dstRect.right = centerX + wsize /2;
				dstRect.bottom = dstRect.right;


				canvas.drawBitmap(gameLightBitmap, srcRect, dstRect, paint);
				gameLightBitmap.recycle();
			}
		}
		canvas.save();
		canvas.restore();

		return resultBoard;
	}

	/**
	 * Loads thelifeqipu from scratch: sizes the step and letter mark fonts for the zoom, destroys
	 * the previous engine and timer, starts new ones, places the setup stones and refreshes the
	 * buttons. Also called when moving to the previous or next problem.
	 */
	void startGame() {

		MobclickAgent.onEvent(this,"LifeLoadTopic");

		// Stores this problem as the current one in the database helper.
		ShouJinDBAccessDAO.setCurShouJinGame(this,thelifeqipu);

		// While this flag is set, the back, research and solution handlers return early and
		// checkButtons disables every action button.
		bInLoadGameProcess = true;

		//放置起始棋子
		{
			// The zoom ratio comes from the bounding box of the stones, so small problems are
			// drawn larger.
			Rect sgfArea = TelnozoUtil.getSGFStoneArea_Str(thelifeqipu.sGameSGF);

			float suitAmp = TelnozoUtil.getSuitAmpRatio(sgfArea);

			// Target glyph height is 55% of the zoomed stone diameter. Example: zoom 1.5 and
			// diameter 40 give 33.
			float suitFontHeight = 1.0f * 0.55f * suitAmp * MainHelper.chessDiameter;// 避免序号数字太大
			int suitTextSize = 15;

			// Scans sizes from 50 down to 11 and keeps the first whose font height is below the
			// target; if none fits, the size stays 15. One is then taken off.
			for( int i = 50; i > 10; i--)
			{
				float fontHeight = LifeStepMark.getFontHeight(i) * 1.0f;
				if( fontHeight < suitFontHeight )
				{
					suitTextSize = i;
					break;
				}
			}

			suitTextSize -= 1;//再减1
			// setTextSize returns the previous size, kept on the first load (before the engine
			// exists) so onDestroy can restore it.
			int nPrevTextSize = LifeStepMark.setTextSize(suitTextSize);
			if (cwygo == null) nOldLifeStepMarkTextSize = nPrevTextSize;

			// Resets the default before scanning again for the letter-mark font, which is sized
			// against the same target height.
			suitTextSize = 15;
			for( int i = 50; i > 10; i--)
			{
				float fontHeight = LifeLetterMark.getFontHeight(i) * 1.0f;
				if( fontHeight < suitFontHeight )
				{
					suitTextSize = i;
					break;
				}
			}

			suitTextSize -= 1;//再减1
			nPrevTextSize = LifeLetterMark.setTextSize(suitTextSize);
			if (cwygo == null) nOldLifeLetterMarkTextSize = nPrevTextSize;

			boolean bShowAllBoard = false;
			RectF wygoPoses = TelnozoUtil.getWYGoStonesRect(suitAmp, sgfArea, bShowAllBoard);

			//*****************
			//初始化棋盘参数
			destory();
			shoujin_chessBoard.clear();
			// Board geometry must be set before stones are placed, because placement redraws the
			// board through it.
			shoujin_chessBoard.initChessBoardParameters(suitAmp, sgfArea, wygoPoses);

			//*****************
			//初始化首尽吧

			//开局对弈.
			start(5, 0, 1, 2, 3);
		}

		// Parses the SGF again as a tree and places the setup stones; the engine created by start
		// must already exist.
		startLifeGame(TelnozoUtil.getSGFTree_Str(thelifeqipu.sGameSGF));

		// Sets the comment, name and branch flags from the children of the setup node.
		goThroughLifeGameTree();

		// Clears the load flag before checkButtons, so the buttons come back enabled.
		bInLoadGameProcess = false;

		checkButtons();

	}




	/**
	 * Gives the wheel a string adapter starting at item 0 that wraps around and animates with an
	 * overshoot.
	 */
	private void initWheel(WheelView wv, String[] items) {
		wv.setAdapter(new StrericWheelAdapter(items));

		wv.setCurrentItem(0);
		wv.setCyclic(true);

		wv.setInterpolator(new AnticipateOvershootInterpolator());
	}


	/**
	 * 添加按钮功能
	 */
	private void initAllButtons() {
		
		// Previous and next buttons load the neighbouring problem in the database, or ask for VIP
		// when it is locked.
		prevgamebtn = (ImageButton) findViewById(R.id.prev_life_game);
		prevgamebtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				loadPrevGame();
			}
		});
		nextgamebtn = (ImageButton) findViewById(R.id.next_life_game);
		nextgamebtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				loadNextGame();
			}
		});
		
		// Five buttons share the width. Example: width 720 gives (650/5.5) = 118 px wide and
		// (118*0.45) = 53 px high after truncation.
		int realbtnwidth = (int) ((MainHelper.screenWidth - 70)/5.5);
		int realbtnheight = (int) (realbtnwidth*0.45);
		// 重想一盘
		redobtn = (Button) findViewById(R.id.life_redo);
		
		redobtn.getLayoutParams().width = realbtnwidth;
		redobtn.getLayoutParams().height = realbtnheight;
		redobtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				resetGame();
			}
		});

		// 回退
		backbtn = (Button) findViewById(R.id.life_back);
		backbtn.getLayoutParams().width = realbtnwidth;
		backbtn.getLayoutParams().height = realbtnheight;
		
		backbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Ignores taps while a problem is loading.
				if(bInLoadGameProcess) return;
				
				// In research mode, free moves do not move the SGF pointer, so undoing one engine
				// move is enough.
				if(bInResearchMode){
					if (cwygo.GetRealStepCount() > 0) {
						cwygo.RependMove();
						updateChessBoard();
					}
				}else if(!bWaitComputer){
					if (cwygo.GetRealStepCount() > 0) {
						//退两步,返回自己走棋状态
						sgfMovePrev();
						cwygo.RependMove();
						updateChessBoard();
					}
					// The second undo has its own guard, so only one move is undone when just one
					// exists.
					if (cwygo.GetRealStepCount() > 0) {
						sgfMovePrev();
						cwygo.RependMove();
						updateChessBoard();
					}
					
				}
				checkButtons();
			}
		});

		// 研究一步
		researchbtn = (Button) findViewById(R.id.life_research);
		researchbtn.getLayoutParams().width = realbtnwidth;
		researchbtn.getLayoutParams().height = realbtnheight;
		researchbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(bInLoadGameProcess) return;
				
				// Both branches reset to the setup position first; bInResearchMode is set after
				// resetGame because initParams inside it clears the flag.
				if(bInResearchMode){
					resetGame();
					bInResearchMode = false;
					
					redobtn.setEnabled(true);
					solutionbtn.setEnabled(true);
					
					researchbtn.setText(R.string.life_research_title);
				}else{
					resetGame();

					updateTitleText(getApplicationContext().getString( R.string.life_research_in_title));
					bInResearchMode = true;
					
					redobtn.setEnabled(false);
					solutionbtn.setEnabled(false);
					
					researchbtn.setText(R.string.life_research_end_title);
				}

				// Applies the final enabled state and labels, which may override the setEnabled
				// calls above.
				checkButtons();

			}
		});

		// 显示正解
		solutionbtn = (Button) findViewById(R.id.life_solution);
		solutionbtn.getLayoutParams().width = realbtnwidth;
		solutionbtn.getLayoutParams().height = realbtnheight;
		solutionbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(bInLoadGameProcess) return;
				
				// Starting playback resets the board and plays the first step at once; the timer
				// then sends message 1 after each further second. If no step exists, playback is
				// cancelled right away.
				if(!bShowSolution){
					resetGame();

					bShowSolution = true;
					// Stamped before the first step so the timer cannot fire a second step before
					// this one is shown.
					nShowSolutionTime = System.currentTimeMillis();

					solutionbtn.setEnabled(false);

					if(sgfLifeMoveNext_CorrectSelect(false)){
						nShowSolutionTime = System.currentTimeMillis();
					}else{
						bShowSolution = false;
						solutionbtn.setEnabled(true);
					}

					solutionbtn.setText(R.string.life_research_end_title);
				}else{
					//停止步数显示
					resetGame();
					
					// Stopping playback resets the board and puts back the solution label.
					bShowSolution = false;
					solutionbtn.setText(R.string.life_solution_title);
				}
				
				checkButtons();
			}
		});

		// 离开
		exitbtn = (Button) findViewById(R.id.life_exit);
		exitbtn.getLayoutParams().width = realbtnwidth;
		exitbtn.getLayoutParams().height = realbtnheight;
		exitbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//退出确认.
				confirmExit();
			}
		});
	}

	/**
	 * Runs on each timer message 1 and plays one more step of the chosen line; when none is left,
	 * playback ends and the buttons are refreshed.
	 */
	private void process_Solution(){

		if(sgfLifeMoveNext_CorrectSelect(false)){
			nShowSolutionTime = System.currentTimeMillis();
		}else{
			bShowSolution = false;
			checkButtons();
		}

	}

	//闪烁显示
	private void process_showMoveFailed(){

		// Steps the blink: flags 0 and 1 each redraw the mark with the next stage and restamp the
		// time; at stage 2 the mark is removed, the flag goes back to -1 and the time to 0, so the
		// timer stops sending message 2. The full blink takes about three 100 ms steps.
		if(nFailedMoveFlag == 0 
				|| nFailedMoveFlag == 1){
			nShowFailedMoveTime = System.currentTimeMillis();
			shoujin_chessBoard.addLifeFailedMove(wFailedMoveCoord,++nFailedMoveFlag);
		}else if(nFailedMoveFlag == 2){
			nFailedMoveFlag = -1;
			nShowFailedMoveTime = 0;

			shoujin_chessBoard.deleteLifeFailedMove(wFailedMoveCoord);
		}

	}


	/**
	 * Does nothing if there is no current problem or no previous one in the database; a locked
	 * problem shows the VIP prompt instead of loading.
	 */
	private void loadPrevGame() {
		if (thelifeqipu == null) {
			return;
		}

		ShouJinDBAccessDAO sjDB = new ShouJinDBAccessDAO(this);

		LifeQiPu prevGame = sjDB.getPrevShouJinQiPu(thelifeqipu);

		if(prevGame == null) return;
		
		boolean lock = ShouJinDeskListActivity.isLocked(getApplicationContext(), prevGame, prevGame.nGroupIndex);
		if(lock){
			askToBuyVIP();
		}else{
			thelifeqipu = prevGame;

			startGame();
		}

	}

	public void onSecond() {

	}



	/**
	 * Mirror of loadPrevGame for the next problem; also called from the win dialog.
	 */
	private void loadNextGame() {
		if (thelifeqipu == null) {
			return;
		}
		
		ShouJinDBAccessDAO sjDB = new ShouJinDBAccessDAO(this);

		LifeQiPu nextGame = sjDB.getNextShouJinQiPu(thelifeqipu);

		if(nextGame == null) return;
		
		boolean lock = ShouJinDeskListActivity.isLocked(getApplicationContext(), nextGame, nextGame.nGroupIndex);
		if(lock){
			askToBuyVIP();
		}else{
			thelifeqipu = nextGame;

			startGame();
		}

	}

	/**
	 * Returns to the setup position: clears per-attempt flags and research marks, undoes every
	 * engine move one by one so each step's captures are put back on the board, and then points
	 * the SGF pointer at the setup node.
	 */
	private void resetGame() {
		bShowSolution = false;
		initParams();

		shoujin_chessBoard.clearResearchPlayedChessesMarks();

		//退到开始时
		int nTotalMoveCnt = cwygo.GetRealStepCount();
		for(int i = 0; i < nTotalMoveCnt; i ++){
			cwygo.RependMove();
			updateChessBoard();
			checkButtons();
		}

		pSGFCurrentTrunk = pSGFBeginStepInfo;
		showLifeGameNodeComment(true);
	}


	/**
	 * The node holding the AB/AW setup; set in showPlacedStones and used as the stop point for
	 * every upward walk.
	 */
	private TreeNode pSGFBeginStepInfo;// 刚进入打谱时的第一手之前

	/**
	 * Tree node matching the current position; moved forward by confirmLifeMove, moveIsInSGF and
	 * solution steps, and back by sgfMovePrev.
	 */
	private TreeNode pSGFCurrentTrunk;
	/**
	 * Colour of the first move in the record, 2 for black and 1 for white; it decides the title
	 * prefix and the win and failure phrases.
	 */
	private int firstLifeMoveColor;


	private static final int MAX_SUB_BRANCHES = 16;
	private Stack<TreeNode> rootStack;// 从顶向下的一个分支位置堆栈
	private ArrayList<TreeNode> subBranchNodeList;// 所有答案的root结点


	/**
	 * The research list and index are reset to empty and 0 in startLifeGame.
	 */
	private ArrayList<Short> LifeGameResearchCoordList;
	private int				LifeGameResearchIndex;

	/**
	 * Title text used when the current node has no C comment; startLifeGame sets it to empty.
	 */
	private StringBuffer LifeGameDescription;

	/**
	 * Moves the pointer to its parent, but never above the setup node and never when the node has
	 * no parent.
	 */
	private void sgfMovePrev() {
		if(pSGFCurrentTrunk==null) return;

		if(pSGFCurrentTrunk.parentPos()==null) return;

		if(pSGFCurrentTrunk != pSGFBeginStepInfo)
			pSGFCurrentTrunk = pSGFCurrentTrunk.parentPos();

	}


	/**
	 * The first back press (repeat count 0) asks for confirmation; volume keys adjust the music
	 * stream. It returns true for every key, so the system's default key handling never runs here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (event.getRepeatCount() == 0) {
				confirmExit();
			}
		}

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		}
		return true;
	}


	/**
	 * OK finishes the activity; cancel does nothing.
	 */
	private void confirmExit(){

		AlertDialog.Builder ab=new AlertDialog.Builder(this);
		ab.setMessage(getApplicationContext().getString(R.string.mm_005));
		ab.setNegativeButton(getApplicationContext().getString(R.string.cancel), new
				DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		ab.setPositiveButton(getApplicationContext().getString(R.string.ok), new
				DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				finish();

			}
		});
		ab.show();
	}
	/**
	 * Counts of setup stones read from AB and AW; they also act as the write index into the arrays
	 * below.
	 */
	private int placeBlackStoneCount, placeWhiteStoneCount;// 初始布局的黑、白子个数
	/**
	 * Sized MAX_COORD and zeroed before each load, so entries past a count read as 0, the pass
	 * coordinate.
	 */
	private short[]  arPlaceBlackStones = new short[MainHelper.MAX_COORD];
	private short[]  arPlaceWhiteStones = new short[MainHelper.MAX_COORD];

	private boolean bInResearchMode = false;// 是否处于研究模式


	/**
	 * Consecutive wrong taps; reset by a correct tap and by initParams.
	 */
	private int nFailedMoveCount = 0;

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
	 * Returns a new empty set on each call.
	 */
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		HashSet<Integer>msgTypes=new HashSet<Integer>();

		return msgTypes;
	}

	/**
	 * Closes this screen and then flags MainHelper to start the game being switched to.
	 */
	@Override
	protected void doSthBeforeAcceptInvite() {
		finish();

		//进行程序切换
		MainHelper.setDelegatedToStartGame(true);
	}	


	/**
	 * Background loop that ticks every 50 ms until its thread is interrupted (shutdownNow in
	 * destory does this). On each tick it checks three timers and posts the matching handler
	 * message.
	 */
	class TimeCountTask extends AsyncTask<Integer, String, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			do {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					Log.e(TimeCountTask.class.getCanonicalName(), "Interrupted.");
					break;
				}

				// Next, a failed-move blink message is sent when the last stamp is more than 100
				// ms old; the stamp is reset before sending, so the next message waits another 100
				// ms. Blinking stops once the stamp is 0.
				nTimes++;

				// 失败后闪烁显示
				if (nShowFailedMoveTime > 0
						&& System.currentTimeMillis() - nShowFailedMoveTime > 100) {

					nShowFailedMoveTime = System.currentTimeMillis();
					sendMsg(2);
				}

				// The computer reply fires once the player's move is more than 800 ms old;
				// bSentMsg allows a single message per wait and is cleared as soon as no reply is
				// pending.
				if(bWaitComputer){
					long currTime = System.currentTimeMillis();
					if(currTime - nHumanClickToMoveTime > 800 && !bSentMsg){
						bSentMsg = true;
						sendMsg(0);
					}
				}else{
					bSentMsg = false;
				}

				// During solution playback a step is requested more than once a second at most;
				// the stamp is reset before sending.
				if(bShowSolution){
					long currTime = System.currentTimeMillis();
					if(currTime - nShowSolutionTime > 1000 ){
						nShowSolutionTime = System.currentTimeMillis();
						sendMsg(1);
					}
				}

			}while(true);
			// Reached only through the break taken when sleep is interrupted.
			return 0;
		}
	}

	private boolean bInLoadGameProcess = false;// 读谱过程标志，以阻止各种操作键

	/**
	 * Volatile because the timer thread reads these while the UI thread writes them.
	 */
	private volatile boolean bWaitComputer = false;
	private volatile long	nHumanClickToMoveTime;
	private volatile boolean bSentMsg = false;

	/**
	 * Set by goThroughLifeGameTree from the children of the current node.
	 */
	private boolean bSGFHaveComments = false,bSGFHaveNodeName = false,bSGFHaveBranch = false;

	/**
	 * Font sizes saved on the first load and put back in onDestroy; 12 if no load happened.
	 */
	private int nOldLifeStepMarkTextSize = 12;
	private int nOldLifeLetterMarkTextSize = 12;

	/**
	 * 遍历tree
	 */
	protected void goThroughLifeGameTree() {

		// Looks only at the direct children of the current node: a flag is set if any child has a
		// non-empty comment or name, or itself has more than one child.
		bSGFHaveComments = false;
		bSGFHaveNodeName = false;
		bSGFHaveBranch = false;

		// 扫描children的注释
		ListElement element = pSGFCurrentTrunk.children().first();

		while (element != null) {
			TreeNode pSGF = (TreeNode) element.content();

			String comment = getNodeComment(pSGF);
			if (comment != null && comment.length() > 0) {
				bSGFHaveComments = true;
			}

			comment = getNodeName(pSGF);
			if (comment != null && comment.length() > 0) {
				bSGFHaveNodeName = true;
			}

			int nChild = getNodeChildCount(pSGF);
			if (nChild > 1) {
				bSGFHaveBranch = true;
			}
			element = element.next();
		}

	}

	// 2 为黑，1 为白
	protected int getFirstMoveColor() {

		// Defaults to black when there are no children; otherwise it uses the first B or W action
		// of the first child, and black again if that child has neither.
		if(pSGFCurrentTrunk.children() == null)return 2;

		if(pSGFCurrentTrunk.children().first() == null)return 2;

		ListElement element = ((TreeNode) pSGFCurrentTrunk.children().first().content()).node().actions();

		while (element != null) {
			Action action = (Action) element.content();
			if (action.type().equals("B")) {
				return 2;
			} else if (action.type().equals("W")) {
				return 1;
			}
			element = element.next();
		}

		return 2;
	}

	/**
	 * 获取首尽吧文件中的初始摆子
	 */
	protected void getPlaceStones() {
		// Appends every coordinate of the AB and AW actions on the current node; the counts must
		// be 0 beforehand, which showPlacedStones makes sure of.
		ListElement element = pSGFCurrentTrunk.node().actions();

		while (element != null) {
			Action action = (Action) element.content();

			if (action.type().equals("AB")) {// 添加黑子串

				ListElement sub = action.arguments();
				while (sub != null) {

					String coordStr = (String) sub.content();
					short coord = TelnozoUtil.getCoordFromStr(coordStr);
					arPlaceBlackStones[placeBlackStoneCount++] = coord;

					sub = sub.next();
				}
			} else if (action.type().equals("AW")) {// 添加白子串

				ListElement sub = action.arguments();
				while (sub != null) {

					String coordStr = (String) sub.content();
					short coord = TelnozoUtil.getCoordFromStr(coordStr);
					arPlaceWhiteStones[placeWhiteStoneCount++] = coord;

					sub = sub.next();
				}
			}
			element = element.next();
		}
	}

	/**
	 * 显示默认棋子
	 */
	protected void showPlacedStones() {

		// Clears earlier setup data, since the counts also serve as write positions.
		for( int i = 0; i < MainHelper.MAX_COORD; i++) {

			arPlaceBlackStones[i] = 0;

			arPlaceWhiteStones[i] = 0;
		}

		placeBlackStoneCount = 0;
		placeWhiteStoneCount = 0;
		getPlaceStones();

		// Marks the node as the setup node before any move is made from it.
		pSGFBeginStepInfo = pSGFCurrentTrunk;

		// Alternates black and white so each placement matches the engine's turn. Entries past a
		// list's count are 0, which place_move sends as a setup pass. Example: 3 black and 1 white
		// place B, W, B, pass, B, pass.
		int maxStoneCount = placeBlackStoneCount > placeWhiteStoneCount ? placeBlackStoneCount : placeWhiteStoneCount;

		for(int i = 0; i < maxStoneCount;  i++ ) {
			// 放置棋子
			place_move(arPlaceBlackStones[i]);
			place_move(arPlaceWhiteStones[i]);
		}

		shoujin_chessBoard.showShouJinBoard();

		// Taken from the tree before the comment is shown, because the title prefix depends on it.
		firstLifeMoveColor = getFirstMoveColor();

		// 更新文字显示
		showLifeGameNodeComment(true);

		// If the engine expects the other colour to move first, a pass makes its turn match the
		// record.
		if(cwygo.GetNextMoveColor() != firstLifeMoveColor) {

			place_move((short) 0);// 放一个虚手，即pass
		}

	}

	/**
	 * Resets per-attempt state and the search collections, points at the root, places the setup
	 * and shows the root comment. The root must have at least one action, since its first action
	 * is read.
	 */
	public void startLifeGame(SGFTree tree) {
		initParams();
		subBranchNodeList = new ArrayList<TreeNode>();
		rootStack = new Stack<TreeNode>();
		LifeGameResearchCoordList = new ArrayList<Short>();
		LifeGameResearchIndex = 0;
		LifeGameDescription = new StringBuffer();

		pSGFCurrentTrunk = tree.top();
		// 根节点第一个属性为白时先虚手
		if (((Action) pSGFCurrentTrunk.node().actions().content()).type().equals("W")) {
			// When the root's first action is W, black passes first.
			pass(2);
		}
		showPlacedStones();
	}

	/**
	 * Plays every B and W action stored on the current node, in order.
	 */
	protected void showLifeGameNodeMove() {

		ListElement element = pSGFCurrentTrunk.node().actions();

		while (element != null) {
			Action action = (Action) element.content();
			if (action.type().equals("B") || action.type().equals("W")) {

				String stepStr = (String) action.arguments().content();
				short coord = TelnozoUtil.getCoordFromStr(stepStr);
				move(coord);
			}

			element = element.next();
		}
	}


	/**
	 * 显示注释信息
	 *
	 * @param bSetDescriptComment 是否在注释前加上先行方提示
	 */
	protected void showLifeGameNodeComment(boolean bSetDescriptComment) {

		// Redraws the marks from scratch for each node: C sets the title text (the last C found
		// wins); LB, SQ, TR, MA and CR add letter marks.
		shoujin_chessBoard.clearLetterMarks();

		ListElement element = pSGFCurrentTrunk.node().actions();
		String commentStr = null;
		while (element != null) {
			Action action = (Action) element.content();

			if (action.type().equals("C")) {// 注释

				commentStr = action.argument().trim();
			} else if (action.type().equals("LB")) {

				ListElement sub = action.arguments();
				while (sub != null) {

					String tag = (String) sub.content();
					tag = tag.toLowerCase();

					// LB values look like "cd:A": the first two letters are the column and row,
					// and the fourth character is the label. Subtracting 96 maps 'a' to 1, so
					// "cd:A" becomes 3,4 with label 'A'.
					if (tag.length() >= 4) {
						int i = tag.charAt(0) - 96;
						int j = tag.charAt(1) - 96;
						char letter = tag.charAt(3);

						LifeLetterMark numberMark = new LifeLetterMark(this,i,j,letter);
						shoujin_chessBoard.addLetterMark(numberMark);
					}

					sub = sub.next();
				}
			}else if(action.type().equals("SQ") 
					|| action.type().equals("TR")
					|| action.type().equals("MA") 
					|| action.type().equals("CR") ) {
				ListElement sub = action.arguments();

				while( sub != null )
				{
					String tag = (String) sub.content();
					tag = tag.toLowerCase();

					if( tag.length() >= 2 )
					{
						int xSpace = tag.charAt(0) - 96;
						int ySpace = tag.charAt(1) - 96;

						int letter = 0;

						// Each markup type is drawn as its own fixed symbol character, using the
						// same letter-mark class as LB labels.
						if(action.type().equals("CR")){
							letter = 0x25cf;
						}else if(action.type().equals("MA")){
							letter = 0x25a1;
						}else if(action.type().equals("SQ")){
							letter = 0x25a0;
						}else if(action.type().equals("TR")){
							letter = 0x25b2;
						}else{
							letter = 0;
						}

						LifeLetterMark numberMark = new LifeLetterMark(this,xSpace,ySpace,(char)letter);
						shoujin_chessBoard.addLetterMark(numberMark);
					}

					sub = sub.next();
				}
			}

			element = element.next();
		}

		StringBuffer strParam = new StringBuffer();
		// The prefix names the side to move first; it is added only when bSetDescriptComment is
		// true.
		if (firstLifeMoveColor != 2) {
			strParam.append("(白先行)");
		} else {
			strParam.append("(黑先行)");
		}
		if (commentStr != null) {
			if (bSetDescriptComment) {
				strParam.append(commentStr);
				updateTitleText(strParam.toString());
			} else {
				updateTitleText(commentStr);
			}
		} else {
			if (bSetDescriptComment) {
				strParam.append(LifeGameDescription.toString());
				updateTitleText(strParam.toString());
			} else {
				updateTitleText(LifeGameDescription.toString());
			}
		}

	}

	/**
	 * 刷新当前一步的棋盘变化
	 */
	private void updateChessBoard(){
		// Shows the stones the engine added and removed on its latest step.
		updateChessBoard(cwygo.GetCurStepAddStones(), cwygo.GetCurStepDeleteStones());
	}

	/**
	 * Skips null or empty arrays; the capture sound plays only when stones are actually removed.
	 */
	private void updateChessBoard(ChangedStone[] plusChesses,ChangedStone[] deletedDeadChesses){

		if(plusChesses != null){
			if(plusChesses.length>0)
				shoujin_chessBoard.addChess(plusChesses);
		}
		if(deletedDeadChesses != null){
			if(deletedDeadChesses.length>0){
				shoujin_chessBoard.deleteChess(deletedDeadChesses);
				GameEngineHelper.playKillSoundEffect();
			}
		}

		shoujin_chessBoard.invalidate();
	}

	/**
	 * Plays a legal move with flag 1 and a pass (coordinate 0) with flag 9. The colour is read
	 * before moving, so the research mark records the mover's colour and the new step count.
	 */
	public void move(short wCoord) {

		int nFlag;
		int color = cwygo.GetNextMoveColor();

		if (cwygo.CanMove(wCoord,color)) {
			nFlag = 1;// 正常落子
			cwygo.Move(wCoord, nFlag);
			updateChessBoard();
			GameEngineHelper.playMoveSoundEffect();
		} else if (wCoord == 0) {
			GameEngineHelper.playPassSoundEffect(cwygo.GetNextMoveColor());
			nFlag = 9;// 虚手
			cwygo.Move(wCoord, nFlag);
			updateChessBoard();
		}

		//记录研究落子
		shoujin_chessBoard.markStepOnLastResearchPlayedChesses(wCoord, color, cwygo.GetRealStepCount());
		
	}

	/**
	 * Setup placement: a legal stone uses flag 65 and coordinate 0 uses flag 73, with no sound
	 * effects.
	 */
	public void place_move(short wCoord) {// 只摆子，用于摆型

		int nFlag = 73;

		if (wCoord != 0 && cwygo.CanMove(wCoord, cwygo.GetNextMoveColor())) {
			nFlag = 65;// 摆子
			cwygo.Move(wCoord, nFlag);

		} else if (wCoord == 0) {
			nFlag = 73;// 摆型时的虚手
			cwygo.Move(wCoord, nFlag);
		}
		// Board refresh runs only when Coord.IsValidCoord accepts the coordinate.
		if (Coord.IsValidCoord(wCoord)) {
			updateChessBoard();
		}

	}

	/**
	 * Sends coordinate 0 with the same pass flag move uses; the colour argument only chooses the
	 * sound. It does nothing before the engine exists.
	 */
	public void pass(int color) {

		if (cwygo == null)
			return;

		GameEngineHelper.playPassSoundEffect(color);

		cwygo.Move((short) 0, 9);

	}


	/**
	 * Strips line breaks so the comment fits on one line, and removes two fixed name strings
	 * before showing it.
	 */
	public void updateTitleText(String title) {


		String tempStr = title.replace("\n", "").replace("\r", "");
		tempStr = tempStr.replace("杨以伦六段", "");
		tempStr = tempStr.replace("杨以伦", "");
		counttime.setText(tempStr);

		shoujin_chessBoard.invalidate();
	}

	/**
	 * A new pool is made on each start; destory shuts the previous one down first.
	 */
	private void initExecutor(){
		LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(THREAD_NUM);
	}

	private CWyGo cwygo;

	/**
	 * A fresh engine for every problem; the board gets the same instance, and the player's colour
	 * is set to 2.
	 */
	public void initWyGo(){

		cwygo = new CWyGo();
		cwygo.Start(0, 2, 2, 0, "", true);

		shoujin_chessBoard.setWyGo(cwygo);
		shoujin_chessBoard.setMyColor(2);
	}

	/**
	 * Runs the endless task on the private pool, so shutdownNow in destory can interrupt it.
	 */
	private void initTimeCounter(){
		TimeCountTask task = new TimeCountTask();
		task.executeOnExecutor(LIMITED_TASK_EXECUTOR, 0);
	}

	/**
	 * Order matters: the pool must exist before the timer is submitted, and the engine before any
	 * tick can lead to engine calls.
	 */
	public void start( int nGameType,
			int blackUserLevel, int whiteUserLevel, int nHandicap, int nRuleType) {

		initExecutor();

		initWyGo();

		initTimeCounter();
	}


	/**
	 * Called before every restart and from onDestroy: interrupts the timer, releases the engine
	 * and clears the board.
	 */
	private void destory(){
		
		if (LIMITED_TASK_EXECUTOR != null) {
			LIMITED_TASK_EXECUTOR.shutdownNow();
		}

		asyncTaskList.clear();


		if (cwygo != null) {
			cwygo.destory(cwygo.getId());
		}


		shoujin_chessBoard.clear();
	}

	/**
	 * True while solution playback runs; cleared by resetGame, initParams, onDestroy and
	 * process_Solution.
	 */
	private boolean bShowSolution = false;

	/**
	 * Time of the last solution step; the timer compares it against one second.
	 */
	private long nShowSolutionTime = 0 ;

	/**
	 * Blink stage: -1 idle, and 0 to 2 the stages of the failed-move mark.
	 */
	private int nFailedMoveFlag = -1;
	private short wFailedMoveCoord = 0;
	/**
	 * Time of the last blink step; 0 stops the timer from sending blink messages.
	 */
	private long nShowFailedMoveTime = 0;


	/**
	 * 计算回调
	 */
	protected void computeProcess(){

		// Checked again on the UI thread, because the wait may have been cleared (for example by
		// resetGame) after the message was sent. It plays the reply chosen from the tree and then
		// judges the result.
		if(bWaitComputer){
			//电脑应着
			sgfLifeMoveNext_CorrectSelect(true);

			bWaitComputer = false;

			checkButtons();

			judgeWinOrFailed();
		}
	}

	/**
	 * 通过节点名，判断该节点是否是正解
	 */
	protected boolean hasNodeNameWin(String flag){

		// Returns true when a node name contains 正解 or 解答, and false for null or empty names;
		// getCommonNextStepInfo uses it.
		if(flag == null) return false;

		if(flag.length() == 0) return false;

		if(flag.indexOf("正解") >= 0){
			return true;
		}
		if(flag.indexOf("解答") >= 0){
			return true;
		}

		return false;
	}

	/**
	 * Returns true when the name contains the character '0' or 正解.
	 */
	protected boolean specSGFNodeNameIsCorrect(String flag ){
		if(flag == null) return false;

		if(flag.length() == 0) return false;

		if(flag.indexOf("0") >= 0){
			return true;
		}
		if(flag.indexOf("正解") >= 0){
			return true;
		}

		return false;
	}


	/**
	 * Returns true when a comment contains any of four phrases that mark a poor move; such
	 * children are skipped in the second search round.
	 */
	protected boolean specSGFCommentIsBad(String flag ){
		if(flag == null) return false;

		if(flag.length() == 0) return false;

		if(flag.indexOf("恶手") >= 0){
			return true;
		}
		if(flag.indexOf("不好") >= 0){
			return true;
		}
		if(flag.indexOf("错误") >= 0){
			return true;
		}
		if(flag.indexOf("无理") >= 0){
			return true;
		}

		return false;
	}


	/**
	 * Returns true if the comment has the first mover's colour character together with 活 anywhere,
	 * or 正解 or 变化图, or, for nSGFType 1, a success phrase for that side. Example: black first with
	 * the comment 白死 fails the first three tests but matches under type 1.
	 */
	protected boolean hasWinFlag(String comment){
		if(comment == null) return false;

		if(comment.length() == 0) return false;

		//放宽正解的判定条件.
		if(firstLifeMoveColor == 1){
			int whiteTypeIndex = comment.indexOf("白");
			int winTypeIndex = comment.indexOf("活");

			if(whiteTypeIndex >= 0 && winTypeIndex >= 0){
				return true;
			}
		}else if(firstLifeMoveColor == 2){
			int blackTypeIndex = comment.indexOf("黑");
			int winTypeIndex = comment.indexOf("活");

			if(blackTypeIndex >= 0 && winTypeIndex >= 0){
				return true;
			}
		}

		//正解
		if(comment.indexOf("正解") >= 0){
			return true;
		}
		//变化
		if(comment.indexOf("变化图") >= 0){
			return true;
		}

		if(thelifeqipu.nSGFType == 1){

			if(firstLifeMoveColor == 2){
				//黑先行
				if(comment.indexOf("黑活") >= 0){
					return true;
				}
				if(comment.indexOf("白死") >= 0){
					return true;
				}
				if(comment.indexOf("黑杀白") >= 0){
					return true;
				}
			}else{
				//白先行
				if(comment.indexOf("白活") >= 0){
					return true;
				}
				if(comment.indexOf("黑死") >= 0){
					return true;
				}
				if(comment.indexOf("白杀黑") >= 0){
					return true;
				}
			}


		}



		return false;
	}


	/**
	 * Returns true on 失败图, or, for nSGFType 1, on the phrases that mean the first mover lost,
	 * mirrored by colour.
	 */
	protected boolean hasFailedFlag(String comment){
		if(comment == null) return false;

		if(comment.length() == 0) return false;

		//失败图
		if(comment.indexOf("失败图") >= 0){
			return true;
		}

		if(thelifeqipu.nSGFType == 1){

			if(firstLifeMoveColor == 2){
				//黑先行
				if(comment.indexOf("白活") >= 0){
					return true;
				}
				if(comment.indexOf("黑死") >= 0){
					return true;
				}
				if(comment.indexOf("白杀黑") >= 0){
					return true;
				}
			}else{
				//白先行
				if(comment.indexOf("黑活") >= 0){
					return true;
				}
				if(comment.indexOf("白死") >= 0){
					return true;
				}
				if(comment.indexOf("黑杀白") >= 0){
					return true;
				}
			}
		}


		return false;
	}



	// 判断目前的局面是否是全图的结结点
	protected int judgeCurrStatus() {
		// Returns 0 while the node has children. Otherwise it walks up to the setup node: 1 if
		// every step is its parent's first child (the main line), -1 if any step is a later child.
		// The current node must lie below pSGFBeginStepInfo.
		if(pSGFCurrentTrunk.haschildren()) return 0;// 本分支有后继节点，不是结局
		TreeNode lastFocusNode = pSGFCurrentTrunk;
		TreeNode prevNode = pSGFCurrentTrunk.parentPos();

		while ( lastFocusNode != pSGFBeginStepInfo) {// back to the start node
			if(prevNode.firstChild() != lastFocusNode) return -1;// 本分支是一个较差的变化图，应该提示返回或继续下棋
			lastFocusNode = prevNode;
			prevNode = prevNode.parentPos();
		}

		return 1;
	}

	/**
	 * 检查是否为完成或失败
	 */
	protected void judgeWinOrFailed() {

		// Shows a type-0 failure dialog for -1 and the win dialog for 1, clearing bWaitComputer so
		// no computer reply follows; 0 changes nothing.
		int nStatus = judgeCurrStatus();

		if(nStatus == -1) {
			//提示失败
			addFailureView(0);
			bWaitComputer = false;
			return;
		}
		if(nStatus == 1) {
			//全图闯关成功
			addWinView();
			bWaitComputer = false;
			return;
		}

	}

	/**
	 * Returns the trimmed value of the node's first N action, or null if it has none.
	 */
	protected String getNodeName(TreeNode pSGFNode) {
		String RetCoord = null;

		ListElement element = pSGFNode.node().actions();

		while (element != null) {
			Action action = (Action) element.content();
			if (action.type().equals("N")) {// 节点名
				RetCoord = action.argument().trim();
				break;
			}
			element = element.next();
		}

		return RetCoord;

	}

	/**
	 * Returns the trimmed value of the node's first C action, or null if it has none.
	 */
	protected String getNodeComment(TreeNode pSGFNode) {
		String RetCoord = null;

		ListElement element = pSGFNode.node().actions();

		while (element != null) {
			Action action = (Action) element.content();
			if (action.type().equals("C")) {// 注释
				RetCoord = action.argument().trim();
				break;
			}
			element = element.next();
		}

		return RetCoord;

	}

	/**
	 * Returns the coordinate of the node's first B or W action, or 0 when the node has neither.
	 */
	protected short getNodeMoveCoord(TreeNode pSGFNode) {
		short wRetCoord = 0;

		ListElement element = pSGFNode.node().actions();

		while (element != null) {
			Action action = (Action) element.content();
			if (action.type().equals("B") || action.type().equals("W")) {// 下一手
				String tempStr = (String) action.arguments().content();
				wRetCoord = TelnozoUtil.getCoordFromStr(tempStr);
				break;
			}
			element = element.next();
		}

		return wRetCoord;
	}

	/**
	 * Returns 2 for B and 1 for W, based on the first move action; a node with no move counts as
	 * black.
	 */
	protected int getNodeMoveColor(TreeNode pSGFNode) {
		int moveColor = 2;

		ListElement element = pSGFNode.node().actions();

		while (element != null) {
			Action action = (Action) element.content();
			if (action.type().equals("B")) {// 下一手
				moveColor = 2;
				break;
			} else if (action.type().equals("W")) {// 下一手
				moveColor = 1;
				break;
			}
			element = element.next();
		}

		return moveColor;

	}

	// 返回该子目的下属branch的个数
	protected int getNodeChildCount(TreeNode pSGFNode) {
		// 0 with no children, 1 when the first and last child are the same node, otherwise the
		// length of the child list.
		int ChildCount = 0;

		if (pSGFNode.haschildren()) {
			if (pSGFNode.firstChild() != pSGFNode.lastChild()) {
				ListElement firstChild = pSGFNode.children().first();
				while (firstChild != null) {
					ChildCount++;
					firstChild = firstChild.next();
				}
			} else
				ChildCount = 1;// 只有one child
		}

		return ChildCount;
	}

	// 确认该着法是否是当前pSGFCurrentTrunk的children

	boolean moveIsInChild(TreeNode pSGFNode, short wCoord) {

		// Compares the tap with each child's move coordinate; nodes without a move give 0.
		ListElement firstChild = pSGFNode.children().first();
		while (firstChild != null) {
			TreeNode pSonNode = (TreeNode) firstChild.content();
			if (getNodeMoveCoord(pSonNode) == wCoord)
				return true;
			firstChild = firstChild.next();
		}

		return false;

	}

	/**
	 * 获取路径
	 * @param pSonNode 路径末端节点
	 * @return 从该节点回溯到起始节点的着法坐标
	 */
	LinkedList getSGFMovePath(TreeNode pSonNode) {

		// Collects move coordinates walking up from the node and stops before the setup node, so
		// the list is newest first. Example: setup→A→B→C gives [C, B, A].
		LinkedList ret = new LinkedList();

		TreeNode pSGFNode = pSonNode;

		while (pSGFNode != null) {

			if (pSGFNode != pSGFBeginStepInfo) {
				ret.add(getNodeMoveCoord(pSGFNode));
			} else
				break;

			pSGFNode = pSGFNode.parentPos();
		}
		return ret;
	}

	boolean isTheSameMoves(LinkedList move1, LinkedList move2) {

		// Equal only when both lists have the same length and the same coordinates in the same
		// order; elements are unboxed from Short.
		int s1 = move1.size();
		int s2 = move2.size();
		if (s1 == s2) {

			boolean bEqual = true;
			for (int i = 0; i < move1.size(); i++) {
				short a = (Short) move1.get(i);
				short b = (Short) move2.get(i);

				if (a != b) {
					bEqual = false;
					break;
				}

			}
			if (bEqual) {// 已经找到在SGF中已存在的路径
				return true;
			}
		}

		return false;

	}

	/**
	 * Depth-first preorder search that rebuilds each node's path and returns the first node whose
	 * path matches the target list, or null.
	 */
	TreeNode SearchMoves(TreeNode pSonNode, LinkedList moveCoordList) {
		LinkedList l = getSGFMovePath(pSonNode);
		if (isTheSameMoves(moveCoordList, l))
			return pSonNode;

		ListElement firstChild = pSonNode.children().first();
		while (firstChild != null) {
			TreeNode pSonNode2 = (TreeNode) firstChild.content();
			pSonNode2 = SearchMoves(pSonNode2, moveCoordList);
			if (pSonNode2 != null)
				return pSonNode2;

			firstChild = firstChild.next();
		}
		return null;
	}

	// 确认该着法是否是当前sgf中的某一节点
	boolean moveIsInSGF(short wCoord) {

		// 先在直接children中搜索这路棋
		if (moveIsInChild(pSGFCurrentTrunk, wCoord)) {
			return true;// 已找到！这手棋在children中
		} else {
			// 集合搜索
			LinkedList pathList1 = getSGFMovePath(pSGFCurrentTrunk);
			// If the tap is not a direct child, this builds the newest-first sequence (the tap,
			// then the current path) and finds the first node in preorder reached by exactly those
			// moves. That node may sit in another branch with the same moves.
			LinkedList pathList2 = new LinkedList();
			pathList2.add(wCoord);
			for (int i = 0; i < pathList1.size(); i++) {
				pathList2.add(pathList1.get(i));
			}

			TreeNode pTemp = SearchMoves(pSGFBeginStepInfo, pathList2);
			if (pTemp != null) {
				pSGFCurrentTrunk = pTemp.parentPos();// 已找到！直接将Trunk节点腾挪到找到位置。
				return true;
			}

		}

		return false;
	}

	// 找出下一手的TreeNode
	protected TreeNode getSpecNextStepInfo(boolean bComputerMove) {
		// Used for nSGFType 1. A single child is always taken. At the setup node or when the
		// current move's colour matches the first mover, it prefers a child whose name passes
		// specSGFNodeNameIsCorrect, else the first child. Otherwise it tries such a name first,
		// then the first child whose comment is not bad, then the first child. It returns null
		// when there are no children.
		TreeNode nextStepNode = null;
		if (pSGFCurrentTrunk == pSGFBeginStepInfo) {// 刚进入打谱界面，尚未点第一手
			int nChildren = getNodeChildCount(pSGFCurrentTrunk);
			if(nChildren == 1){
				if(pSGFCurrentTrunk.haschildren()){
					nextStepNode = pSGFCurrentTrunk.firstChild();
					return nextStepNode;
				}else{
					return null;
				}
			}
			ListElement firstChild = pSGFCurrentTrunk.children().first();
			while (firstChild != null) {
				TreeNode pSonNode = (TreeNode) firstChild.content();
				String nodeName = getNodeName(pSonNode);
				if (specSGFNodeNameIsCorrect(nodeName)) {
					nextStepNode = pSonNode;

					return nextStepNode;
				}
				firstChild = firstChild.next();
			}
			// 遍历一圈，未找到正解枝，取第一个分枝
			if (pSGFCurrentTrunk.haschildren()) {
				nextStepNode = pSGFCurrentTrunk.firstChild();
				return nextStepNode;
			}

		} else {

			// 找当前节点的子节点列表
			int nCurrentStepColor = getNodeMoveColor(pSGFCurrentTrunk);
			int nChildren = getNodeChildCount(pSGFCurrentTrunk);
			if(nChildren == 1){
				if(pSGFCurrentTrunk.haschildren()){
					nextStepNode = pSGFCurrentTrunk.firstChild();
					return nextStepNode;
				}else{
					return null;
				}
			}

			if (firstLifeMoveColor == nCurrentStepColor) {// 手数与预定顺序相同，即选中的着法应该是正解
				ListElement firstChild = pSGFCurrentTrunk.children().first();
				while (firstChild != null) {
					TreeNode pSonNode = (TreeNode) firstChild.content();
					String nodeName = getNodeName(pSonNode);
					if (specSGFNodeNameIsCorrect(nodeName)) {
						nextStepNode = pSonNode;
						return nextStepNode;
					}
					firstChild = firstChild.next();
				}
				// 遍历一圈，未找到正解枝，显示第一个分枝
				if (pSGFCurrentTrunk.haschildren()) {
					nextStepNode = pSGFCurrentTrunk.firstChild();
					return nextStepNode;
				}
			} else {// 手数与预定顺序不同
				boolean bSearched = false;

				// 先找正确的回答
				ListElement firstChild = pSGFCurrentTrunk.children().first();
				while (firstChild != null) {
					TreeNode pSonNode = (TreeNode) firstChild.content();
					String nodeName = getNodeName(pSonNode);
					if (specSGFNodeNameIsCorrect(nodeName)) {
						nextStepNode = pSonNode;
						bSearched = true;
						break;
					}
					firstChild = firstChild.next();
				}

				if (!bSearched) {// 第一轮搜索失败，再找一个注释不是恶手的
					firstChild = pSGFCurrentTrunk.children().first();
					while (firstChild != null) {
						TreeNode pSonNode = (TreeNode) firstChild.content();
						String nodeComment = getNodeComment(pSonNode);
						if (!specSGFCommentIsBad(nodeComment)) {
							nextStepNode = pSonNode;
							bSearched = true;
							break;
						}
						firstChild = firstChild.next();
					}
				}

				if (!bSearched) {// 第二轮搜索失败，选第一个

					if (pSGFCurrentTrunk.haschildren()) {
						nextStepNode = pSGFCurrentTrunk.firstChild();
						return nextStepNode;
					}
				}

			}

		}
		return nextStepNode;
	}

	/**
	 * For nSGFType 0: at the setup node it prefers a child whose name passes hasNodeNameWin;
	 * elsewhere it always takes the first child, or null at a leaf.
	 */
	protected TreeNode getCommonNextStepInfo() {
		TreeNode nextStepNode = null;

		if (pSGFCurrentTrunk == pSGFBeginStepInfo) {// 刚进入打谱界面，尚未点第一手
			int nChildren = getNodeChildCount(pSGFCurrentTrunk);
			if(nChildren == 1){
				if(pSGFCurrentTrunk.haschildren()){
					nextStepNode = pSGFCurrentTrunk.firstChild();
					return nextStepNode;
				}else{
					return null;
				}
			}
			ListElement firstChild = pSGFCurrentTrunk.children().first();
			while (firstChild != null) {
				TreeNode pSonNode = (TreeNode) firstChild.content();
				String nodeName = getNodeName(pSonNode);
				if (hasNodeNameWin(nodeName)) {
					nextStepNode = pSonNode;
					return nextStepNode;
				}
				firstChild = firstChild.next();
			}
			// 遍历一圈，未找到正解枝，显示第一个分枝
			if (pSGFCurrentTrunk.haschildren()) {
				nextStepNode = pSGFCurrentTrunk.firstChild();
				return nextStepNode;
			}

		} else {
			if (pSGFCurrentTrunk.haschildren()) {
				nextStepNode = pSGFCurrentTrunk.firstChild();
				return nextStepNode;
			}
		}
		return nextStepNode;
	}

	// 走下一着,并显示描述性文字,即注释

	protected boolean sgfLifeMoveNext_CorrectSelect(boolean bComputerMove) {
		// Chooses the next node by nSGFType (0 or 1; other types never advance), moves the pointer
		// there and plays its move.
		short nodeMoveCoord = 0;

		if(thelifeqipu.nSGFType == 0){
			TreeNode nextNode = getCommonNextStepInfo();
			if (nextNode != null) {
				pSGFCurrentTrunk = nextNode;
				nodeMoveCoord = getNodeMoveCoord(pSGFCurrentTrunk);
			}
		}else if(thelifeqipu.nSGFType == 1){
			//从首尽吧文件中获取下一个节点路线
			TreeNode nextNode = getSpecNextStepInfo(bComputerMove);
			if (nextNode != null) {
				pSGFCurrentTrunk = nextNode;
				nodeMoveCoord = getNodeMoveCoord(pSGFCurrentTrunk);
			}
		}

		// A node without a B or W move yields 0: the pointer has still advanced, but no move is
		// played and false is returned, which ends solution playback.
		if (nodeMoveCoord > 0) {
			// 走棋并维护注释
			move(nodeMoveCoord);
		}

		// Shows the new node's comment without the side-to-move prefix.
		showLifeGameNodeComment(false);

		// 没有可走的下一手时返回false
		if (nodeMoveCoord <= 0)
			return false;
		else
			return true;
	}

	/**
	 * 首尽吧 完成
	 */
	protected void addWinView(){

		// Records completion of this problem in the database before the dialog appears.
		ShouJinDBAccessDAO.setCompleteFlag(this,thelifeqipu.nClassID,thelifeqipu.nGroupID,thelifeqipu.nGroupIndex);

		GameEngineHelper.playLifeWin();

		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getApplicationContext().getString( R.string.life_win_title));
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Dialog at 70% opacity that cannot be closed by touching outside; Next dismisses it and
		// loads the following problem.
		params.alpha = 0.7f;
		dialog.getWindow().setAttributes(params);
		dialog.setContentView(R.layout.life_win_view);

		dialog.setCanceledOnTouchOutside(false);

		Button backbtn = (Button) dialog.findViewById(R.id.life_back_button);

		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button nextbtn = (Button) dialog.findViewById(R.id.life_next_button);

		nextbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				loadNextGame();
			}
		});

		dialog.show();

	}

	protected void addFailureView(int nType) {

		GameEngineHelper.playLifeFailedAou();

		final Dialog dialog = new Dialog(ShouJinViewActivity.this);
		// Type 0 follows a wrong branch and type 1 follows too many wrong taps; any other type
		// leaves the dialog without a title.
		if(nType == 0 )
			dialog.setTitle(getApplicationContext().getString( R.string.life_failed_title_0));
		else if(nType == 1)
			dialog.setTitle(getApplicationContext().getString( R.string.life_failed_title_1));
		dialog.setContentView(R.layout.life_failed_view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.alpha = 0.6f;
		dialog.getWindow().setAttributes(params);
		dialog.setCanceledOnTouchOutside(false);

		Button backbtn = (Button) dialog.findViewById(R.id.life_back_button);

		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Closing the failure dialog always puts the problem back to its setup.
				resetGame();
			}
		});
		dialog.show();

	}

	//显示错误落子.
	protected void showFailedNotMove(short wCoord){

		// Starts the blink at stage 0 and stamps the time, so the timer sends the first blink
		// message after about 100 ms.
		GameEngineHelper.playLifeFailedAou();

		nFailedMoveFlag = 0;
		wFailedMoveCoord = wCoord;
		nShowFailedMoveTime = System.currentTimeMillis();

		shoujin_chessBoard.addLifeFailedMove(wCoord,nFailedMoveFlag);

	}

	/**
	 * Each block below overrides the earlier ones for the buttons it touches, so the last matching
	 * rule wins.
	 */
	protected void checkButtons() {

		//读谱时通用
		if(bWaitComputer || bInLoadGameProcess){
			backbtn.setEnabled(false);
			researchbtn.setEnabled(false);
			redobtn.setEnabled(false);
			solutionbtn.setEnabled(false);
			exitbtn.setEnabled(false);
		}else{
			backbtn.setEnabled(true);
			researchbtn.setEnabled(true);
			redobtn.setEnabled(true);
			solutionbtn.setEnabled(true);
			exitbtn.setEnabled(true);
		}

		if(bShowSolution){
			researchbtn.setEnabled(false);
			redobtn.setEnabled(false);
			solutionbtn.setText(R.string.life_research_end_title);
		}else{
			researchbtn.setEnabled(true);
			redobtn.setEnabled(true);
			solutionbtn.setText(R.string.life_solution_title);
		}


		if(bInResearchMode){

			redobtn.setEnabled(false);
			solutionbtn.setEnabled(false);

			// Research undoes one move, so one real step is enough to enable back.
			if ( cwygo == null || cwygo.GetRealStepCount() < 1) {
				backbtn.setEnabled(false);
			} else {
				backbtn.setEnabled(true);
			}

			researchbtn.setText(R.string.life_research_end_title);
		} else {
			redobtn.setEnabled(true);
			solutionbtn.setEnabled(true);

			// Normal back undoes the player's move and the reply, so it needs at least two real
			// steps.
			if ( cwygo == null || cwygo.GetRealStepCount() < 2) {
				backbtn.setEnabled(false);
			} else {
				backbtn.setEnabled(true);
			}
			researchbtn.setText(R.string.life_research_title);
		}


		// Previous is hidden for problem id 0.
		if (thelifeqipu.nQiPuID == 0) {
			prevgamebtn.setEnabled(false);
			prevgamebtn.setVisibility(View.INVISIBLE);
		} else {
			prevgamebtn.setEnabled(true);
			prevgamebtn.setVisibility(View.VISIBLE);
		}

		// Next is hidden once the id reaches a fixed limit, which is 3255 when nFromTable is 0 and
		// 4156 otherwise.
		if(thelifeqipu.nFromTable == 0){
			if (thelifeqipu.nQiPuID >= 3255) {
				nextgamebtn.setEnabled(false);
				nextgamebtn.setVisibility(View.INVISIBLE);
			} else {
				nextgamebtn.setEnabled(true);
				nextgamebtn.setVisibility(View.VISIBLE);
			}
		}else{
			if (thelifeqipu.nQiPuID >= 4156) {
				nextgamebtn.setEnabled(false);
				nextgamebtn.setVisibility(View.INVISIBLE);
			} else {
				nextgamebtn.setEnabled(true);
				nextgamebtn.setVisibility(View.VISIBLE);
			}
		}


	}

	//移动Trunk到着棋点位置
	protected void confirmLifeMove(short wCurrMoveCoord) {
		// Moves the pointer to the first child whose move equals the tap; if none matches, the
		// pointer stays where it is.
		ListElement firstChild = pSGFCurrentTrunk.children().first();
		while (firstChild != null) {
			TreeNode pSonNode = (TreeNode) firstChild.content();
			short nodeCoord = getNodeMoveCoord(pSonNode);
			if (nodeCoord == wCurrMoveCoord) {
				pSGFCurrentTrunk = pSonNode;
				break;
			}
			firstChild = firstChild.next();
		}
	}

	/**
	 * Illegal taps are ignored. In research mode any legal move is played. Otherwise, a move
	 * missing from the record counts as a miss: the fourth miss in a row opens the type-1 failure
	 * dialog, and earlier ones blink the point.
	 */
	protected void playerClickToMove(short wCoord) {

		if (cwygo.CanMove(wCoord,cwygo.GetNextMoveColor())) {

			if(bInResearchMode){
				move(wCoord);
			}else if(!bWaitComputer){
				boolean inSGF = moveIsInSGF(wCoord);
				if(!inSGF){
					nFailedMoveCount++;
					if(nFailedMoveCount > 3){
						addFailureView(1);//提示再看一次题
					}else{
						showFailedNotMove(wCoord);
					}
				}else{
					// A correct move plays it, advances the pointer and arms the computer reply.
					// The timestamp and bSentMsg are set before bWaitComputer, so the timer never
					// sees the wait with a stale time or flag.
					nFailedMoveCount = 0;
					move(wCoord);
					nHumanClickToMoveTime = System.currentTimeMillis();
					confirmLifeMove(wCoord);
					bSentMsg = false;
					bWaitComputer = true;

					showLifeGameNodeComment(false);

					// Judged right away, since the player's own move may already end the line; a
					// result also clears the pending reply.
					judgeWinOrFailed();
				}
			}
		}

		checkButtons();
	}

	private void askToBuyVIP() {

		// Cancel does nothing; the other button opens the purchase screen.
		AlertDialog.Builder ab=new AlertDialog.Builder(this);
		ab.setMessage(getString(R.string.shoujin_show_lock_info));
		ab.setNegativeButton(getString(R.string.cancel), new
				DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		ab.setPositiveButton(getString(R.string.life_to_buy_vip), new
				DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				toBuyVIP();
			}
		});
		ab.show();
	}

	public void toBuyVIP() {

		// Logs an analytics event and then opens the product list.
		MobclickAgent.onEvent(this,"LifeToBuyVIP");

		Intent shangdian = new Intent(this, ProductListActivity.class);
		startActivity(shangdian);
	}

	protected void initParams() {

		// Resets per-attempt flags and blink and solution timers; it does not touch the engine or
		// the SGF pointer.
		bShowSolution = false;

		bInResearchMode = false;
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
