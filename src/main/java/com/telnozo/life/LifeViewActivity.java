/*
 * Runs one life-and-death Go problem read from an SGF string. The player clicks board points, each
 * click is checked against the problem's move tree, and a correct move is answered by replaying a
 * reply taken from that tree. A native engine (cwygo) holds the real position, while
 * pSGFCurrentTrunk points at the matching tree node, so the two are advanced and rewound together.
 * A background timer task ticks every 50 ms and posts messages to a main-thread Handler; these
 * play the delayed reply, step through the shown solution or animate a wrong-move blink. startGame
 * must run before any click, and static CreateBitmapFromSGF renders a problem thumbnail on its
 * own.
 */
package com.telnozo.life;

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
 * The engine position and pSGFCurrentTrunk move forward together through move plus
 * confirmLifeMove, or through sgfLifeMoveNext_CorrectSelect. They move back together through the
 * back button and resetGame. Research mode is the one path that changes the engine without moving
 * the tree cursor.
 */
public class LifeViewActivity extends TelnozoNetActivity {
	// 局部常量
	private static final int MAX_SUB_BRANCHES = 16;
	private static final String PREFERENCE_MM_SETTINGS = "mmSettings";
	
	// 局部变量
	private Handler handler = null;
	private HashMap<String, AsyncTask> asyncTaskList = new HashMap<String, AsyncTask>();
	private static final int THREAD_NUM = 4;
	
	/**
	 * These hold the sizes that the shared LifeStepMark and LifeLetterMark classes had before this
	 * screen first changed them; onDestroy writes them back.
	 */
	private int nOldLifeStepMarkTextSize = 12;
	private int nOldLifeLetterMarkTextSize = 12;
	/**
	 * This is set after the first startGame, so loading another problem with previous or next does
	 * not overwrite the saved original sizes with this screen's own sizes.
	 */
	private boolean bOldTextSizeSaved = false;

	/**
	 * Static tick counter incremented on every TimeCountTask loop; being static, it keeps counting
	 * across activity instances.
	 */
	private static int nTimes = 0;
	
	/**
	 * Fixed pool that runs the timer task; shutdownNow in start and destory interrupts the timer's
	 * sleep, so its loop returns.
	 */
	private ExecutorService LIMITED_TASK_EXECUTOR;
	
	private FrameLayout mainFrame;
	private LifeBoard life_chessBoard;
	private CWyGo cwygo;
	
/**************** life game **************************/
	private Stack<TreeNode>	rootStack;
	private ArrayList<TreeNode>	subBranchNodeList;
	
	// 下面的三个变量不是持久变量
	private int placeBlackStoneCount;	
	/**
	 * Filled by getPlaceStones from the start node's AB list. Entries past placeBlackStoneCount
	 * stay 0, and showPlacedStones relies on that to pad with virtual passes.
	 */
	private short[] arPlaceBlackStones = new short[MainHelper.MAX_COORD];
	private int placeWhiteStoneCount;	
	private short[] arPlaceWhiteStones = new short[MainHelper.MAX_COORD];
	
	/**
	 * Colour of the tree's first move, as returned by getFirstMoveColor: 2 for black, 1 for white.
	 * It picks the title prefix and decides which win and failure phrases count.
	 */
	private int firstLifeMoveColor;
	private StringBuffer LifeGameDescription;

	/**
	 * Node holding the setup stones; sgfMovePrev never moves the cursor above it, and move paths
	 * are measured from it.
	 */
	private TreeNode pSGFBeginStepInfo;
	/**
	 * Tree node matching the engine's current position; its children are the moves the tree
	 * expects next.
	 */
	private TreeNode pSGFCurrentTrunk;

	private boolean bInResearchMode = false;
	private ArrayList<Short> LifeGameResearchCoordList;
	private int LifeGameResearchIndex;
	/**
	 * Consecutive wrong clicks; a correct move resets it to 0, and resetGame clears it through
	 * initParams.
	 */
	private int nFailedMoveCount = 0;
	
	/**
	 * Time of the last accepted click. The timer thread compares it with the clock to delay the
	 * automatic reply by 800 ms, which is why it is volatile.
	 */
	private volatile long nHumanClickToMoveTime = 0;
	private boolean bInLoadGameProcess = false;		// 是否处于载入题目过程中
    private boolean isLifeGameInResearch=false;		// 研究（摆谱）模式
	private boolean isLifeGameInSubBranch=false;
	/**
	 * True from an accepted player move until computeProcess plays the reply or judgeWinOrFailed
	 * ends the problem. Clicks and undo are refused while it is set.
	 */
	private volatile boolean bWaitComputer = false;			
	private boolean bSGFHaveComments = false;		// 下面的三个变量是题目对应的SGF文件判断结果
	private boolean bSGFHaveNodeName = false;
	/**
	 * Unlike the two flags above, this one covers the whole subtree below the start node rather
	 * than only its direct children; judgeCurrStatus reads all three.
	 */
	private boolean bSGFHaveBranch = false;

	private boolean bShowSolution = false;
	/**
	 * Time of the last solution step; the timer posts message 1 once more than 1000 ms have passed
	 * since it.
	 */
	private long nShowSolutionTime = 0;

	private int nFailedMoveFlag = -1;		// 错误落子闪烁状态(-1 没有错误，0~2 闪烁阶段)
	private short wFailedMoveCoord = 0;
	/**
	 * Nonzero while a wrong-move blink runs. The timer posts message 2 whenever more than 100 ms
	 * have passed since this time, and process_showMoveFailed sets it back to 0 after the last
	 * phase.
	 */
	private long nShowFailedMoveTime = 0;	
	
/************* end *********************************/

	private Button exitbtn;
	private Button backbtn;
	private Button redobtn;
	private Button researchbtn;
	private Button solutionbtn;  // 前 N 手解答
	private ImageButton prevgamebtn;
	private ImageButton nextgamebtn;

	TextView counttime;
	
	private LifeQiPu thelifeqipu ;
	
	private int myChessColor;
	/**
	 * Makes sure only one reply message is posted per waiting period, even though the timer checks
	 * every 50 ms. It is cleared when bWaitComputer goes false or a new player move is accepted.
	 */
	private volatile boolean bSentMsg = false;
	/**
	 * Height reserved for the ad: 70 when it is shown, or 0 when onCreate finds too little space.
	 */
	private int guanggaoHightPixels = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.life_game_view);
		
		findViewById(R.id.mmpage).getBackground().setAlpha(200);
		
		int nGameBottomBarHeight = MainHelper.gameBottomBarHeight;
		
		// 底部标签高度，最多 80
		int nGameBottomBarLableHeight = 0;
		// The label height is the bottom bar height capped at 80 px; for example, a 100 px bar
		// gives 80 and a 60 px bar gives 60.
		if(MainHelper.gameBottomBarHeight <= 80){
			nGameBottomBarLableHeight = MainHelper.gameBottomBarHeight;
		}else{
			nGameBottomBarLableHeight = 80;
		}
		
		// Vertical space left after the square board, which is one screen width tall, and the
		// bottom labels. For example, a 1080×1920 screen with a 100 px bar leaves 1920 − 1080 − 80
		// = 760 px.
		int nRemainHight = MainHelper.screenHight - MainHelper.screenWidth - nGameBottomBarLableHeight;
		int nRemainHightEx = nRemainHight - 130;
		
		// 剩余空间足够时显示广告
		guanggaoHightPixels = 70;
		// The ad is shown only when at least 270 px remain (200 px plus the 70 px ad). The title
		// area above the board is then nRemainHight − 200; otherwise it is nRemainHight − 130. In
		// the 760 px example the ad is shown and the title area gets 560 px.
		if(nRemainHight - 200 < guanggaoHightPixels){
			guanggaoHightPixels = 0;
		} else {
			activityHelper.showAD();
			nRemainHightEx = nRemainHight - 200;
		}
		
		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		// The frame stacks the title area above the square board, so its height is the screen
		// width plus that area.
		LinearLayout.LayoutParams mainFrameParams = new LinearLayout.LayoutParams(
				MainHelper.screenWidth, MainHelper.screenWidth + nRemainHightEx); 
		mainFrame.setLayoutParams(mainFrameParams);
		
		RelativeLayout boardbox=(RelativeLayout) findViewById(R.id.counttime_bar);
		FrameLayout.LayoutParams boardboxParams =(FrameLayout.LayoutParams)boardbox.getLayoutParams();
		boardboxParams.topMargin= 5;
		boardboxParams.width=MainHelper.screenWidth;
		boardboxParams.height=nRemainHightEx;

		life_chessBoard =(LifeBoard) findViewById(R.id.qipan);
		life_chessBoard.setLifeViewActivity(this);
		FrameLayout.LayoutParams boardParams=
				(FrameLayout.LayoutParams)life_chessBoard.getLayoutParams();
		// The board sits directly under the title area and is square at full screen width.
		boardParams.topMargin= nRemainHightEx;
		boardParams.width=MainHelper.screenWidth;
		boardParams.height=MainHelper.screenWidth;
		life_chessBoard.boardImageView =(ImageView)findViewById(R.id.board);

		//底部导航区：
		LinearLayout GameBottomBar = (LinearLayout)findViewById(R.id.statusbar);
		LinearLayout.LayoutParams GameBottomBarP = new LinearLayout.LayoutParams
				(MainHelper.screenWidth, nGameBottomBarHeight);
		GameBottomBar.setLayoutParams(GameBottomBarP);

		initAllButtons(); 

		counttime =(TextView) findViewById(R.id.counttime);
		// The title text is 150 px narrower than the screen and as tall as the title area.
		counttime.getLayoutParams().width=MainHelper.screenWidth-150;
		counttime.getLayoutParams().height=nRemainHightEx;
		
		// The problem to show arrives in the launching Intent as a serialized LifeQiPu; startGame
		// reads it directly, so the Intent must carry it.
		thelifeqipu = (LifeQiPu) this.getIntent().getSerializableExtra("lifeqipu");
		
		// The handler must exist before startGame, because startGame starts the timer task that
		// posts messages to it.
		initHandler();
		
		startGame();
	}
	
	@Override
	public void initHandler() {
		// Built in onCreate, so it runs on the main thread, where views may be touched. Message 0
		// plays the delayed reply, 1 plays the next solution move, and 2 advances the wrong-move
		// blink.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}

				switch (msg.what) {
					case 0: { // computeProcess()
						computeProcess(); 
						break;
					}
					case 1: { // 前 N 手解答
						process_Solution(); // 前 N 手解答
						break;
					}
					case 2: { // 错误落子、淡入显示
						process_showMoveFailed();
						break;
					}
				}
			}
		};	
	}
	
	/**
	 * Called from the timer's background thread; posting through the handler moves the work onto
	 * the main thread.
	 */
	private void sendMsg(int nTag) {
		Message message = new Message();
		message.what = nTag;
		handler.sendMessage(message);
	}
	
	public void clickBoardCoord(short wClickedCoord)
	{
		playerClickToMove(wClickedCoord);
	}
	
	// 页面销毁时调用
	@Override
	protected void onDestroy()
	{
		// 前 N 手解答
		bShowSolution = false;
		// Restores the sizes saved by the first startGame, because setTextSize is called on the
		// classes and so affects every mark of those types.
		LifeStepMark.setTextSize(nOldLifeStepMarkTextSize); 			// 恢复文字尺寸
		LifeLetterMark.setTextSize(nOldLifeLetterMarkTextSize);
		
		// Shutting down the executor interrupts the timer. Removing pending messages afterwards
		// drops any it had already queued, so none of them reaches the handler after destruction.
		destory();
		handler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}
	
	/**
	 * Fetches getLifeQiPu(1, i) for i from 3200 to 4999 and skips empty results. For each record
	 * it parses the SGF and, if parsing succeeds, renders a thumbnail. Progress is only printed to
	 * standard output; nothing is returned or stored.
	 */
	public void Test_AllSGF() {
		LifeQiPu lifeqipu_singleQiPu = null;
    	
    	String strLog = "";
    	int i = 3200;
    	for(i = 3200; i < 5000; i++){
    		strLog = "Test_AllSGF:" + i;
    		System.out.println(strLog);
    		
    		LifeDBAccessDAO lifedbAccess_singleQiPu = new LifeDBAccessDAO(this); 
			lifeqipu_singleQiPu = lifedbAccess_singleQiPu.getLifeQiPu(1, i);
			if(lifeqipu_singleQiPu == null){
				continue;
			}

			strLog = "Test_AllSGF vvvv2222:" + i;
			System.out.println(strLog);
			
			// 读取 sgf ，检查合法性
			SGFTree sgfTree = TelnozoUtil.getSGFTree_Str(lifeqipu_singleQiPu.sGameSGF);
			if(sgfTree == null){
				strLog = "Test_AllSGF error: " + i;
				System.out.println(strLog);
				
				strLog = "Test_AllSGF error sgf: " + lifeqipu_singleQiPu.sGameSGF;
				System.out.println(strLog);
				
				String sgferror = lifeqipu_singleQiPu.sGameSGF;
			}else{
				Bitmap bmp = CreateBitmapFromSGF(LifeViewActivity.this, 
						lifeqipu_singleQiPu.sGameSGF, false, false);
				strLog = "Test_AllSGF pass:" + i;
				System.out.println(strLog);
			}
    	}
	}
	
	/**
	 * Crops the stone area out of a thumbnail board image, draws each setup stone into it, then
	 * may overlay a badge. An exception while parsing or drawing makes it return null, as does a
	 * failed bitmap allocation. bShowFinished has no effect when bLock is true.
	 */
	public static Bitmap CreateBitmapFromSGF(Context context, String strSGF, boolean bShowFinished, boolean bLock) {
		try {
			// 读取 sgf ，检查合法性
			SGFTree sgfTree = TelnozoUtil.getSGFTree_Str(strSGF);
			
			// 实际有效取子区
			Rect SGFStoneArea = TelnozoUtil.getSGFStoneArea(sgfTree);
			float ampratio = 1;
			boolean bIgnoreTwo = false; // “外两路”是否不计入到有效区域
			// Crop rectangle, in board pixels at scale 1, that covers the stone area found by
			// getSGFStoneArea.
			RectF WYGoChessBoardRect = TelnozoUtil.getWYGoStonesRect(ampratio, SGFStoneArea, bIgnoreTwo);
	
			// 获取给定 的 背景图，从中截取 所需 部分棋盘图像
			Bitmap bmpSourceImage = LifeBoard.createBoardBitmap_Thumbnails(context);
	
			// 获取落子信息
			ArrayList<ChangedStone> alChangedStones = TelnozoUtil.getSGFPlaceStones(sgfTree);
			
			// 计算所需要的画布尺寸 
			int nStonesSize = (int)WYGoChessBoardRect.width();
			// The output is square and as wide as the crop; 48 px is used only when the computed
			// width is negative.
			int nBitmapSize = nStonesSize;
			if(nBitmapSize < 0){
				nBitmapSize = 48;
			}
			
			Bitmap bmpTarget = Bitmap.createBitmap(nBitmapSize, nBitmapSize, Bitmap.Config.ARGB_8888);

			if(bmpTarget == null){
				return null;
			}
			
			Canvas cvsTarget = new Canvas(bmpTarget); 
			Paint paint = new Paint(); 
	        paint.setColor(Color.BLACK);  
	        paint.setAntiAlias(false);
	        
	        Rect rectSource = new Rect();
	        RectF rectTarget = new RectF();
	        
	        // 首先绘制背景棋盘
	        rectSource.left = (int)WYGoChessBoardRect.left;    	// 子
			rectSource.top = (int)WYGoChessBoardRect.top;
			rectSource.right = rectSource.left + nStonesSize;
			rectSource.bottom = rectSource.top + nStonesSize; 
			rectTarget.left = 0;    							// 父
			rectTarget.top = 0;
			rectTarget.right = nBitmapSize;
			rectTarget.bottom = nBitmapSize;
			cvsTarget.drawBitmap(bmpSourceImage, rectSource, rectTarget, paint);
			
			// 需要放大到目标区域的倍率
			float ratio = nBitmapSize / nStonesSize;
			
	        // 然后绘制落子
	        Bitmap bmpStone;
	        // Each stone image is decoded for that stone and recycled after drawing, so an
	        // iteration holds at most one stone bitmap.
	        for(int i = 0; i < alChangedStones.size(); i++){
	        	short chesscoord = alChangedStones.get(i).getM_wCoord();
	        	
	        	// Colour 2 is drawn black and any other colour white. ChessBoard.stoneType chooses
	        	// among three image sets, and every value other than 0 and 1 uses the third.
	        	if (alChangedStones.get(i).getM_nColor() == 2) { // 黑子
	        		if(ChessBoard.stoneType == 0){
	        			bmpStone = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackstone);
	        		}else if(ChessBoard.stoneType == 1)
	        			bmpStone = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackstone_hqs);
				    else
				    	bmpStone = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackstone2020);	
				} else {
					if(ChessBoard.stoneType == 0){
						bmpStone = BitmapFactory.decodeResource(context.getResources(), R.drawable.whitestone);
					}else if(ChessBoard.stoneType == 1)
					   bmpStone = BitmapFactory.decodeResource(context.getResources(), R.drawable.whitestone_hqs);
					else
						bmpStone = BitmapFactory.decodeResource(context.getResources(), R.drawable.whitestone2020);	
				}
	
				if(bmpStone == null ){
					continue;
				}
				
				int xcross = Coord.parseCroosX(chesscoord);  	// 水平方向
				int ycross = Coord.parseCroosY(chesscoord);		// 垂直方向
				
				// Subtracting the stone radius from the crossing position gives the stone's
				// top-left corner on the full board. Subtracting the crop origin then moves it
				// into the thumbnail. When the output is as wide as the crop, ratio is 1 and
				// stones keep their board size.
				float xpos = TelnozoUtil.crossPoints[xcross][ycross].getX() - MainHelper.chessRadius - WYGoChessBoardRect.left;  	// 水平方向
				float ypos = TelnozoUtil.crossPoints[xcross][ycross].getY() - MainHelper.chessRadius - WYGoChessBoardRect.top;		// 垂直方向
				xpos = xpos * ratio;
				ypos = ypos * ratio;
				float nRtRight = xpos + MainHelper.chessRadius * 2.0f * ratio;
				float nRtBottom = ypos + MainHelper.chessRadius * 2.0f * ratio;
				
				rectTarget.left = xpos;    						// 父
				rectTarget.top = ypos;
				rectTarget.right = nRtRight;
				rectTarget.bottom = nRtBottom;
				rectSource.left = 0;							// 子
				rectSource.top = 0;
				rectSource.right = bmpStone.getWidth();
				rectSource.bottom = bmpStone.getHeight() ;
				
				cvsTarget.drawBitmap(bmpStone, rectSource, rectTarget, paint);
				
				bmpStone.recycle();
			}
				
	        // The badge is a centred square 60% of the bitmap width; for a 100 px thumbnail it
	        // spans 20 to 80 on both axes.
	        if(bLock){
				// 锁状态
				Bitmap bmpLock = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_lock);
				
		        rectSource.left = 0;    							// 子
				rectSource.top = 0;
				rectSource.right = bmpLock.getWidth();
				rectSource.bottom = bmpLock.getHeight();
				
				int xOffsetOfLockImage = (int)(nBitmapSize * 0.6f);
				
				rectTarget.left = nBitmapSize/2 - xOffsetOfLockImage/2;
				rectTarget.top = nBitmapSize/2 - xOffsetOfLockImage/2;
				rectTarget.right = nBitmapSize/2 + xOffsetOfLockImage/2;
				rectTarget.bottom = nBitmapSize/2 + xOffsetOfLockImage/2;
				
				cvsTarget.drawBitmap(bmpLock, rectSource, rectTarget, paint);
				
				bmpLock.recycle();
			} else
			if(bShowFinished){
				// 完成状态
				Bitmap bmpFinish = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_finish);
				
	            rectSource.left = 0;    							// 子
				rectSource.top = 0;
				rectSource.right = bmpFinish.getWidth();
				rectSource.bottom = bmpFinish.getHeight();
				
				int xOffsetOfFinishImage = (int)(nBitmapSize * 0.6f);
				
				rectTarget.left = nBitmapSize/2 - xOffsetOfFinishImage/2;
				rectTarget.top = nBitmapSize/2 - xOffsetOfFinishImage/2;
				rectTarget.right = nBitmapSize/2 + xOffsetOfFinishImage/2;
				rectTarget.bottom = nBitmapSize/2 + xOffsetOfFinishImage/2;
				
				cvsTarget.drawBitmap(bmpFinish, rectSource, rectTarget, paint);
				
				bmpFinish.recycle();
			}
			
			// 保存所有图层信息
			cvsTarget.save();
						
			// 恢复图层
			cvsTarget.restore();
			
			return bmpTarget;
			
		} catch (Exception e) {
		}
		
		return null;
	}

	/**
	 * Loads thelifeqipu into the screen. loadPrevGame and loadNextGame reuse it, so it rebuilds
	 * the marks, board, engine, timer and tree state each time. The button handlers ignore presses
	 * while bInLoadGameProcess is true.
	 */
	void startGame() {
		MobclickAgent.onEvent(this, "LifeLoadTopic");
		  
		// 设置上次访问
		LifeDBAccessDAO.setCurLifeGame(this, thelifeqipu);
		
		bInLoadGameProcess = true;
		
		float ampratio = 1.0f;
		Rect SGFStoneArea = TelnozoUtil.getSGFStoneArea_Str(thelifeqipu.sGameSGF);;
		// Scale factor suited to the problem's stone area; it drives both the board zoom and the
		// mark text size.
		ampratio = TelnozoUtil.getSuitAmpRatio(SGFStoneArea);
		
		// The target mark text height is 55% of the scaled stone diameter.
		float fTxtH = 0.55f * ampratio * MainHelper.chessDiameter;
		
		// 设置文字尺寸 (50 ~ 11，找不到合适尺寸时用 15)
		int nDefTxtSize = 15;
		// Takes the largest size, counting down from 50, whose font height is below the target,
		// then subtracts 1. For example, if 20 is the first size that fits, 19 is used; if none
		// fits, the fallback 15 becomes 14.
		for(int nTxtSize = 50; nTxtSize > 10; nTxtSize--){
			float txth = LifeStepMark.getFontHeight(nTxtSize) * 1.0f;
			if(txth < fTxtH){
				nDefTxtSize = nTxtSize;
				break;
			}
		}

		nDefTxtSize -= 1;
		// setTextSize returns the previous size; the size before the first load is kept so
		// onDestroy can restore the class-wide size.
		int nPrevTextSize = LifeStepMark.setTextSize(nDefTxtSize); 			// 最后显示文字尺寸
		if(!bOldTextSizeSaved){
			nOldLifeStepMarkTextSize = nPrevTextSize;
		}
		
		nDefTxtSize = 15;
		// The same search runs again for letter marks, since their font heights are measured
		// separately.
		for(int nTxtSize = 50; nTxtSize > 10; nTxtSize--){
			float txth = LifeLetterMark.getFontHeight(nTxtSize) * 1.0f;
			if(txth < fTxtH){
				nDefTxtSize = nTxtSize;
				break;
			}
		}
		nDefTxtSize -= 1;
		nPrevTextSize = LifeLetterMark.setTextSize(nDefTxtSize);
		if(!bOldTextSizeSaved){
			nOldLifeLetterMarkTextSize = nPrevTextSize;
			bOldTextSizeSaved = true;
		}
		
		
		// 更新
		boolean bIgnore = false; // “外两路”是否不计入到有效区域
		RectF WYGoChessBoardRect = TelnozoUtil.getWYGoStonesRect(ampratio, SGFStoneArea, bIgnore);
		
		// Clears the previous problem's stones and marks before scaling the board to this
		// problem's area.
		life_chessBoard.clear();
		life_chessBoard.initChessBoardParameters(ampratio, SGFStoneArea, WYGoChessBoardRect);

        // start does not read its arguments. It replaces the executor, engine and timer, and it
        // must come before startLifeGame, which places stones on the new engine.
        start(5, 0, 1, 2, 3);
 		
        startLifeGame(TelnozoUtil.getSGFTree_Str(thelifeqipu.sGameSGF));
		
        // Scans the tree while the cursor is still on the start node, which is where startLifeGame
        // leaves it.
        goThroughLifeGameTree(); 
        bInLoadGameProcess = false;
        checkButtons(); 
	}

	/**
	 * Sets a wheel to cycle through the given strings, starting at the first one, with an
	 * anticipate-overshoot animation.
	 */
	private void initWheel(WheelView wv, String[] tempTrueMarkArray ) {
		wv.setAdapter(new StrericWheelAdapter(tempTrueMarkArray));
		wv.setCurrentItem(0);
		wv.setCyclic(true);
		wv.setInterpolator(new AnticipateOvershootInterpolator());
	}
	
	private void initAllButtons() {
		prevgamebtn = (ImageButton) findViewById(R.id.prev_life_game);
		prevgamebtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				loadPrevGame();
			}
		});
		
		nextgamebtn = (ImageButton) findViewById(R.id.next_life_game);
		nextgamebtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { 
				loadNextGame();
			}
		});
		
		int nBottomBarButtonHeight = 0;
		
		{
			// 计算底部按钮尺寸
			int nBottomButtonWidth = (int)((MainHelper.screenWidth-70)/5.5);
			// The buttons share the screen width minus 70 px, divided by 5.5, and are 45% as tall
			// as they are wide. On a 1080 px screen that gives 183 px wide and 82 px high.
			nBottomBarButtonHeight = (int)(nBottomButtonWidth * 0.45);
	
			redobtn = (Button) findViewById(R.id.life_redo);
			redobtn.getLayoutParams().width=nBottomButtonWidth;
			redobtn.getLayoutParams().height=nBottomBarButtonHeight;
			redobtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resetGame();
				}
			});
			
			backbtn = (Button) findViewById(R.id.life_back);
			backbtn.getLayoutParams().width=nBottomButtonWidth;
			backbtn.getLayoutParams().height=nBottomBarButtonHeight;
			backbtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Presses are ignored while a problem is loading.
					if(bInLoadGameProcess){
						return;
					}else if(bInResearchMode){
						if(cwygo.GetRealStepCount() > 0){
							cwygo.RependMove();
							updateChessBoard();  
						}
					} else {
						// While a reply is pending nothing is undone, because the timer is about
						// to answer from the current tree cursor.
						if (bWaitComputer) {
							checkButtons();
							return;
						}
						// Outside research mode each press rewinds two moves, the automatic reply
						// and the player's move before it. The tree cursor steps back with each
						// one so it keeps matching the engine.
						if(cwygo.GetRealStepCount() > 0){
							sgfMovePrev();
							cwygo.RependMove();
							updateChessBoard();
						}
						if(cwygo.GetRealStepCount() > 0){
							sgfMovePrev();
							cwygo.RependMove();
							updateChessBoard();
						}
					}
					
					checkButtons();
				}
			});

			// 研究摆谱按钮
			researchbtn = (Button) findViewById(R.id.life_research);
			researchbtn.getLayoutParams().width=nBottomButtonWidth;
			researchbtn.getLayoutParams().height=nBottomBarButtonHeight;
			researchbtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if(bInLoadGameProcess){
						return; 
					}else if(bInResearchMode){
						// resetGame already clears bInResearchMode through initParams; the buttons
						// that research mode had disabled are then enabled again.
						resetGame();
						bInResearchMode = false;
						redobtn.setEnabled(true); // 重新开始
						solutionbtn.setEnabled(true);
						researchbtn.setText(R.string.life_research_title);
					} else {
						// 进入摆谱
						resetGame();
						updateTitleText(getApplicationContext().getString(R.string.life_research_in_title));
						// The flag is set after resetGame, because resetGame clears it.
						bInResearchMode = true;
						redobtn.setEnabled(false); // 重新开始
						solutionbtn.setEnabled(false);
						researchbtn.setText(R.string.life_research_end_title);
					}
					
					checkButtons();
				}
			});
			
			// 前 N 手解答
			solutionbtn = (Button) findViewById(R.id.life_solution);
			solutionbtn.getLayoutParams().width=nBottomButtonWidth;
			solutionbtn.getLayoutParams().height=nBottomBarButtonHeight;
			solutionbtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if(bInLoadGameProcess){
						return; 
					}else if(!bShowSolution){
						// resetGame clears bShowSolution, so the flag must be set after the reset.
						resetGame();
						bShowSolution = true;
						nShowSolutionTime = System.currentTimeMillis();
						solutionbtn.setEnabled(false);
						
						// 获取下一步 ( 从正解分支获取 )
						boolean bIsGetSolution = sgfLifeMoveNext_CorrectSelect(false);
						
						// The first solution move is played at once; the timer plays each further
						// move about a second apart through process_Solution. If there is no first
						// move, the mode ends immediately.
						if(bIsGetSolution){
							nShowSolutionTime = System.currentTimeMillis();
						}else{
							bShowSolution = false; 
							solutionbtn.setEnabled(true);
						}

						// checkButtons below rewrites this label from bShowSolution, so the end
						// label stays only when the solution actually started.
						solutionbtn.setText(R.string.life_research_end_title);
					} else {
						// 结束解答
						resetGame();
						bShowSolution = false;
						solutionbtn.setText(R.string.life_solution_title);
					}
					
					checkButtons();
				}
			});
			
			exitbtn = (Button) findViewById(R.id.life_exit);
			exitbtn.getLayoutParams().width=nBottomButtonWidth;
			exitbtn.getLayoutParams().height=nBottomBarButtonHeight;
			exitbtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					confirmExit(); // 询问是否真的退出
				}
			});
		}
	}
	
	// 定时器调用
	private void process_Solution() {
		// 获取下一步 ( 从正解分支获取 )
		boolean bIsGetSolution = sgfLifeMoveNext_CorrectSelect(false);
		
		// When no further move exists, playback stops and the buttons return to their normal
		// state.
		if(bIsGetSolution){
			nShowSolutionTime = System.currentTimeMillis();
		}else{
			bShowSolution = false; 
			solutionbtn.setEnabled(true);
			checkButtons();
		}
	}
	
	/**
	 * Advances the wrong-move blink each time message 2 arrives, a little over 100 ms apart. Phase
	 * 0 becomes 1 and phase 1 becomes 2, each redrawn. Phase 2 removes the mark and zeroes
	 * nShowFailedMoveTime, so the timer stops posting.
	 */
	private void process_showMoveFailed() {
		if((nFailedMoveFlag == 0) ||
			(nFailedMoveFlag == 1)){
			nShowFailedMoveTime = System.currentTimeMillis();
			life_chessBoard.addLifeFailedMove(wFailedMoveCoord, ++nFailedMoveFlag);
		}else if(nFailedMoveFlag == 2){
			nFailedMoveFlag = -1;
			nShowFailedMoveTime = 0;
			life_chessBoard.deleteLifeFailedMove(wFailedMoveCoord);
		}
	}
	
	// 跳转到同组前一页
	private void loadPrevGame(){

		// Stays on the current problem when there is no current problem or nothing comes before
		// it.
		if(thelifeqipu == null){
			return;
		}
		
		LifeDBAccessDAO lifedbAccess_singleQiPu = new LifeDBAccessDAO(this); 
		LifeQiPu lifeqipu_singleQiPu = lifedbAccess_singleQiPu.getPrevLifeQiPu(thelifeqipu);
		
		if(lifeqipu_singleQiPu == null){
			return;
		}
		
		// 判断是否锁定
		boolean bIsLock = LifeDeskListActivity.isLocked( 
				this.getApplicationContext(), lifeqipu_singleQiPu, 
				lifeqipu_singleQiPu.nGroupIndex);
		
		// A locked neighbour is not opened; the player is offered the VIP purchase instead, and
		// thelifeqipu stays unchanged.
		if(bIsLock){
			askToBuyVIP();
		}else{
			thelifeqipu = lifeqipu_singleQiPu;
			startGame();
		}
	}

	// 跳转到同组后一页
	private void loadNextGame(){

		if(thelifeqipu == null){
			return;
		}
		
		LifeDBAccessDAO lifedbAccess_singleQiPu = new LifeDBAccessDAO(this); 
		// Works like loadPrevGame but with the following problem; the win dialog's next button
		// also calls it.
		LifeQiPu lifeqipu_singleQiPu = lifedbAccess_singleQiPu.getNextLifeQiPu(thelifeqipu);
		
		if(lifeqipu_singleQiPu == null){
			return;
		}
		
		// 判断是否锁定
		boolean bIsLock = LifeDeskListActivity.isLocked( 
				this.getApplicationContext(), lifeqipu_singleQiPu, 
				lifeqipu_singleQiPu.nGroupIndex);
		
		if(bIsLock){
			askToBuyVIP();
		}else{
			thelifeqipu = lifeqipu_singleQiPu; 
			startGame();
		}
	}
	
	/**
	 * Returns the problem to its start without reparsing the SGF: flags are reset, the engine is
	 * rewound and the cursor goes back to the start node.
	 */
	private void resetGame(){
		bShowSolution = false;
		initParams();
 
		life_chessBoard.clearResearchPlayedChessesMarks();
		// The count is read once before the loop, because each undo lowers GetRealStepCount. The
		// board is redrawn after every undo so each step's stone changes are applied in turn.
		int cnt = cwygo.GetRealStepCount();
		for(int i = 0; i < cnt; i++){
			cwygo.RependMove();
			updateChessBoard();
			checkButtons();
		}
		
		pSGFCurrentTrunk = pSGFBeginStepInfo;
		// initParams cleared the tree flags, so the scan is repeated from the start node.
		goThroughLifeGameTree();
		
		// The title again shows the start node's comment with the side-to-move prefix.
		showLifeGameNodeComment(true);
	}
	
	/**
	 * Moves the cursor to its parent, but never above the start node or a node without a parent; a
	 * null cursor is left alone.
	 */
	private void sgfMovePrev() {
		if(pSGFCurrentTrunk == null){
			return;
		}else
		if(pSGFCurrentTrunk.parentPos() != null){
			if(pSGFCurrentTrunk == pSGFBeginStepInfo){
				
			}else{
				pSGFCurrentTrunk = pSGFCurrentTrunk.parentPos();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a confirmation dialog instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			confirmExit(); // 询问是否真的退出
		}
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Every key returns true, so no key reaches the default handling, including Back. Volume
		// keys adjust the music stream and show the system volume UI.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		default:
			return true;
		}
	}
	
	/**
	 * The screen closes only through the positive button; cancel just dismisses the dialog.
	 */
	private void confirmExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 		//创建AlertDialog对话框
		builder.setMessage(this.getApplicationContext().getString(R.string.mm_005));
		builder.setNegativeButton(this.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int i) { 
			}
		});
		
		builder.setPositiveButton(this.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int i) { 					
				finish();
			}
		});   
		
		builder.show();
	} 
	
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		return new HashSet<Integer>();
	}

	/**
	 * Closes this screen and sets MainHelper's delegated-start flag.
	 */
	@Override
	protected void doSthBeforeAcceptInvite() { // 即将返回对弈中
		finish();
		MainHelper.setDelegatedToStartGame(true);
	}
	
	@Override
	protected void refresh() {
	}

	@Override
	protected void networkdisconn() {
	}

	@Override
	protected void networkconnected() {
	}
	
/**************** life game **************************/

	public void startLifeGame(SGFTree theSGFTree) 
	  {
		// initialization;
 		initParams();

		subBranchNodeList = new ArrayList<TreeNode>();
		rootStack = new Stack<TreeNode>();
		
		LifeGameResearchCoordList = new ArrayList<Short>();
		LifeGameResearchIndex = 0;
		
		LifeGameDescription = new StringBuffer();

		// 重新获取根节点
		pSGFCurrentTrunk = theSGFTree.top();
		
		// Only the root node's first property is checked; if it is a white move, a pass is sent to
		// the engine before the setup stones are placed.
		if (((Action)((pSGFCurrentTrunk).node().actions().content())).type().equals("W"))
		{
			pass(2);
		}
		
		// 显示初始摆子
		showPlacedStones();
	  }
	
	// 获取初始摆子
	protected void getPlaceStones() 
	{
		// Reads the cursor node's AB and AW properties into the two arrays. The counts must be
		// zeroed beforehand, because this method only increments them.
		ListElement actionElement = pSGFCurrentTrunk.node().actions();
	    while(actionElement != null){
	    	Action action = (Action)actionElement.content();
	    	
	    	// 处理摆放黑子:
	    	if(action.type().equals("AB")){ 
	    		// 下一个语句参数链表
	    	    ListElement argumentElement;
	    		argumentElement = action.arguments();  //储存的是SGF文件的原始坐标
	    		while(argumentElement != null){
	    			String sMove = (String)argumentElement.content();
	    			short wChessCoord = TelnozoUtil.getCoordFromStr(sMove);
	    			arPlaceBlackStones[placeBlackStoneCount++] = wChessCoord;
	    			
	    			argumentElement = argumentElement.next();
	    		}
	    	} else
	    	// 处理摆放白子
	    	if(action.type().equals("AW")){ 
	    		// 下一个语句参数链表
	    	    ListElement argumentElement;
	    		argumentElement = action.arguments();  //储存的是SGF文件的原始坐标
	    		while(argumentElement !=null ){
	    			String sMove = (String)argumentElement.content();
	    			short wChessCoord = TelnozoUtil.getCoordFromStr(sMove);
	    			arPlaceWhiteStones[placeWhiteStoneCount++] = wChessCoord;
	    			
	    			argumentElement = argumentElement.next();
	    		}
	    	} 
	    	
	    	actionElement = actionElement.next();
	    }
	}

	protected  void showPlacedStones() 
	{
		// 初始化
		for(int i = 0; i < MainHelper.MAX_COORD; i++){
			arPlaceBlackStones[i] = 0;
			arPlaceWhiteStones[i] = 0;
		}
		// The counts must be cleared before getPlaceStones runs, and the zeroed arrays make the
		// unused slots 0, which is treated as a pass.
		placeBlackStoneCount = 0; // 必须在调用之前初始化
		placeWhiteStoneCount = 0;	

	    //将初始落子存入数组
		getPlaceStones();
	    
	    // 保存起始初始节点
	    pSGFBeginStepInfo = pSGFCurrentTrunk;
	    // Places black and white stones alternately, up to the length of the longer list; the
	    // shorter list pads with 0, placed as virtual passes. For example, 3 black and 1 white
	    // stone are placed as B1, W1, B2, pass, B3, pass.
	    int nMaxLoopTimes = placeBlackStoneCount>placeWhiteStoneCount ? placeBlackStoneCount : placeWhiteStoneCount;
	    for(int i = 0; i < nMaxLoopTimes; i++){
	    	place_move(arPlaceBlackStones[i]);
	    	place_move(arPlaceWhiteStones[i]);
		}
	     
		// firstLifeMoveColor is read after the setup stones are drawn. It must be set before the
		// title is built, since the title uses it for its prefix.
		life_chessBoard.showLifeBoard();
	    //判断初始哪个颜色落的子
	    firstLifeMoveColor = getFirstMoveColor();             // 从这个初始点开始
	    // 更新字符描述
		showLifeGameNodeComment(true);
		
		if(cwygo.GetNextMoveColor() != firstLifeMoveColor){ // 补充
			place_move((short)0); // 补一手虚着，使先行方与题目一致
		}
	  }
	
	// 检查起始节点的子节点是否有注释、名称或分支
	protected void goThroughLifeGameTree() 
	{		
		// 初始化
		bSGFHaveComments = false;
		// Only the cursor's direct children are checked for comments and names, while the branch
		// flag covers the whole subtree. Callers run this with the cursor on the start node.
		bSGFHaveNodeName = false;
		
		//	遍历初始子结点 
		ListElement pLoopPosition = pSGFCurrentTrunk.children().first();  //得到子结点链表的头
	     while(pLoopPosition != null){	    	 
	    	 //初始子结点信息;
	    	 TreeNode Subtree = (TreeNode)pLoopPosition.content();
	    	 String strComment = "";

	    	 // 返回下步访问 Loop Stack Element
	    	 pLoopPosition = pLoopPosition.next();
	    	 
	    	 strComment = getNodeComment(Subtree);
	    	 if((strComment != null) && (strComment.length() > 0)){
	    		 bSGFHaveComments = true;
	    	 }
	    	 
	    	 strComment = getNodeName(Subtree);
	    	 if((strComment != null) && (strComment.length() > 0)){
	    		 bSGFHaveNodeName = true;
	    	 }
	     }
	     bSGFHaveBranch = subtreeHasBranch(pSGFCurrentTrunk);
	}

	// A branch anywhere from this node down: a node with more than one child.
	private boolean subtreeHasBranch(TreeNode node) {
		// Recurses one level per tree depth and stops at the first node with two or more children.
		if (getNodeChildCount(node) > 1) return true;
		ListElement ltn = node.children().first();
		while (ltn != null) {
			if (subtreeHasBranch((TreeNode) ltn.content())) return true;
			ltn = ltn.next();
		}
		return false;
	}

	//得到有棋子的第一个节点颜色 (2 黑，1 白)
     protected int getFirstMoveColor()
      {		     
    	// A start node without children counts as black first, and so does a first child with no B
    	// or W property.
    	if((pSGFCurrentTrunk.children() == null) ||
    			(pSGFCurrentTrunk.children().first() == null)){
    		return 2;
    	}
		TreeNode SGFTrunk = (TreeNode)pSGFCurrentTrunk.children().first().content();

    	ListElement actionElement = SGFTrunk.node().actions();
	    while(actionElement != null){
	    	Action pAction = (Action)actionElement.content();         //转向下一个语句
	    
			if(pAction.type().equals("B")){
				//获取第一个子落的是黑色
				return 2; 
			}
			else if(pAction.type().equals("W")){
				return 1; 
			}

	    	actionElement = actionElement.next();
	    }
  	    	    
		return 2; // 默认黑先
	  }
	
	// 显示本页落子
	protected  void showLifeGameNodeMove() 
	{      
		// Plays every B or W property on the cursor node through move, using only each property's
		// first argument.
		ListElement actionElement = pSGFCurrentTrunk.node().actions();
	    while(actionElement != null){
	    	Action pAction = (Action)actionElement.content();         //转向下一个语句
	    
	    	// 只用获取落子
			if(pAction.type().equals("B") || pAction.type().equals("W")){
				ListElement argumentElement = pAction.arguments();
				String sMove = (String)argumentElement.content();

				{
					short xyState = TelnozoUtil.getCoordFromStr(sMove);
					move(xyState);
				}
			}
			
	    	actionElement = actionElement.next();
		}
	}
	
	/**
	 * <pre>
	 * 显示当前节点的标记及注释
	 * </pre>
	 */
	protected  void showLifeGameNodeComment(boolean bIsShowPreMt)
	{
		// Marks from the previous node are cleared first, so only the cursor node's labels and
		// shapes are shown.
		life_chessBoard.clearLetterMarks(); 				// 清除所有字母
	    
	    String strComment = null;
	    
		ListElement actionElement = pSGFCurrentTrunk.node().actions();
	    while(actionElement != null){
		      Action pAction = (Action)actionElement.content();         //转向下一个语句

		      // A later C property overwrites an earlier one, so the node's last comment is the
		      // one shown.
		      if(pAction.type().equals("C")){
		        strComment = pAction.argument().trim();
		      } else
		      // 显示字母
		      if(pAction.type().equals("LB")){
		    	    ListElement argumentElement;
		    		argumentElement = pAction.arguments();  //储存的是SGF文件的原始坐标
		    		
		    		while(argumentElement != null){
		    			String sLetter = (String)argumentElement.content();
		    			sLetter = sLetter.toLowerCase();
		    			// A label needs at least four characters: two coordinate letters, a
		    			// separator and the text. Letters map a→1, b→2 and so on, so "cd:A"
		    			// becomes column 3, row 4, with text 'a', lowercased along with the rest
		    			// of the string.
		    			if(sLetter.length() >= 4){
			    			char chr1 = sLetter.charAt(0);
			    			char chr2 = sLetter.charAt(1);
			    			char chrTxt = sLetter.charAt(3);
			    			int col = chr1 - 0x60;
			    			int row = chr2 - 0x60;
			    			
			    			// 添加
			    			LifeLetterMark lt_LifeLetterMark = new LifeLetterMark(this, col, row, chrTxt);
			    			life_chessBoard.addLetterMark(lt_LifeLetterMark);
		    			}
		    			
		    			argumentElement = argumentElement.next();
		    		}
		      }  else
		      // 显示 CR/MA/SQ/TR 标记
		      if(pAction.type().equals("SQ") ||
		    		  pAction.type().equals("TR") ||
		    		  pAction.type().equals("MA") ||
		    		  pAction.type().equals("CR")){
		    	    ListElement argumentElement;
		    		argumentElement = pAction.arguments();  //储存的是SGF文件的原始坐标
		    		while(argumentElement != null){
		    			String sLetter = (String)argumentElement.content();
		    			sLetter = sLetter.toLowerCase();
		    			// Shape properties need only the two coordinate letters, mapped the same
		    			// way. Each shape is drawn as a fixed symbol character through the
		    			// letter-mark class.
		    			if(sLetter.length() >= 2){
			    			char chr1 = sLetter.charAt(0);
			    			char chr2 = sLetter.charAt(1);
			    			char chrTxt = 0;
			    			if(pAction.type().equals("CR")){
			    				chrTxt = 0x25cf; // ● 
			    			} else if(pAction.type().equals("MA")){
			    				chrTxt = 0x25a1; // □
			    			} else if(pAction.type().equals("SQ")){
			    				chrTxt = 0x25a0; // ■
			    			} else if(pAction.type().equals("TR")){
			    				chrTxt = 0x25b2; // ▲
			    			} 
			    					
			    			int col = chr1 - 0x60;
			    			int row = chr2 - 0x60;
			    			
			    			// 添加
			    			LifeLetterMark lt_LifeLetterMark = new LifeLetterMark(this, col, row, chrTxt);
			    			life_chessBoard.addLetterMark(lt_LifeLetterMark);
		    			}
		    			
		    			argumentElement = argumentElement.next();
		    		}
		      }
		      
		      actionElement = actionElement.next();
		}
	    
	    String sxFirst = ""; 
	    
	    if(firstLifeMoveColor == 2){
	    	sxFirst = "(黑先行)";
	    } else {
	    	sxFirst = "(白先行)";
	    }
	    
	    // With bIsShowPreMt, the first-mover prefix goes before the text. When the node has no
	    // comment, LifeGameDescription is shown instead.
	    if(strComment != null){
	    	if(bIsShowPreMt){
		    	updateTitleText(sxFirst + strComment);
	    	}else{
	    		updateTitleText(strComment);
	    	}
	    } else {
	    	if(bIsShowPreMt){
		    	updateTitleText(sxFirst + LifeGameDescription.toString());
	    	}else{
	    		updateTitleText(LifeGameDescription.toString());
	    	}
	    }
	}
	
	/**
	 * Applies to the board view the stones that the engine added and removed in its latest step.
	 * It must follow each engine move or undo, or the view falls behind the engine.
	 */
	private void updateChessBoard() {
		ChangedStone[]  addedStones, deletedStones;
		addedStones   = cwygo.GetCurStepAddStones();
		deletedStones = cwygo.GetCurStepDeleteStones();
		
		updateChessBoard(addedStones, deletedStones);
	}
	
	// 关键函数
	private void updateChessBoard(ChangedStone[] addedStones, ChangedStone[] deletedStones) {
		if(addedStones != null && addedStones.length > 0)
			life_chessBoard.addChess(addedStones);
		
		// Any removal plays the capture sound.
		if(deletedStones != null && deletedStones.length > 0){
			life_chessBoard.deleteChess(deletedStones);
			GameEngineHelper.playKillSoundEffect();
		}
		
		life_chessBoard.invalidate();
	}
	
	/**
	 * Plays a regular move (mode 1) when the engine allows it. Otherwise it plays a pass (mode 9),
	 * but only for coordinate 0, and any other rejected point leaves the engine unchanged. The
	 * research step mark is updated in every case, with the colour that was to move before the
	 * call.
	 */
	public void move(short wChessCoord) {
		int cColor = cwygo.GetNextMoveColor();
		if ( cwygo.CanMove(wChessCoord, cColor)) {
			cwygo.Move(wChessCoord, 1); // 落子
			updateChessBoard();
			
			GameEngineHelper.playMoveSoundEffect();
		} else if(wChessCoord == 0){
			// The pass sound uses the colour read before Move is called.
			GameEngineHelper.playPassSoundEffect(cwygo.GetNextMoveColor());
			
			cwygo.Move(wChessCoord, 9); // 虚着
			updateChessBoard();
		}
		
		life_chessBoard.markStepOnLastResearchPlayedChesses(wChessCoord, cColor, cwygo.GetRealStepCount());
	}

	// 摆放初始棋子
	public void place_move(short wChessCoord) {
		// 考虑 pass 状况
		if((wChessCoord != 0) && (cwygo.CanMove(wChessCoord, cwygo.GetNextMoveColor()))){ 
			// Setup stones use mode 65 and setup passes mode 73, distinct from the play modes 1
			// and 9 used by move. The board is redrawn only for coordinates that
			// Coord.IsValidCoord accepts.
			cwygo.Move(wChessCoord, 65); // 摆子
		} else if ( wChessCoord==0) {
			cwygo.Move(wChessCoord, 73); // 摆放虚着
		}
			
		if(Coord.IsValidCoord(wChessCoord)){
			updateChessBoard();
		}
	}
	
    /**
     * m_Color only selects the pass sound; nothing happens if the engine does not exist yet.
     */
    public void pass(int m_Color)
      { 
    	if(cwygo==null){
    		return;
    	}
    	GameEngineHelper.playPassSoundEffect(m_Color); 
        
        cwygo.Move((short)0, 9); // 虚着
      }
	
	public void updateTitleText(String str) {
		// 首先去换行
		str = str.replace("\n", "");
		// Line breaks are removed. The longer fixed string is removed before the shorter one it
		// starts with; the other order would leave the longer string's tail in the title.
		str = str.replace("\r", "");
		
		// 在题目上清除这两个文字
		String strLeft = "李明远六段";
		str = str.replace(strLeft, "");
		strLeft = "李明远";
		str = str.replace(strLeft, "");
		
		counttime.setText(str);
		life_chessBoard.invalidate();
    }

	private void initExecutor() {
		LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(THREAD_NUM);
	}
	
	public void initWyGo() {
		cwygo = new CWyGo();
		// The engine is started fresh and handed to the board, and the board is given colour 2
		// (black) through setMyColor.
		cwygo.Start(0, 2, 2, 0, "", true);
		life_chessBoard.setWyGo(cwygo);
		life_chessBoard.setMyColor(2);
	}
	
	private void initTimeCounter() {
		TimeCountTask TimeCountAsyncTask = new TimeCountTask() ;
		TimeCountAsyncTask.executeOnExecutor(LIMITED_TASK_EXECUTOR, 0);
	}
	
	/**
	 * Each call interrupts the old timer by shutting down its pool, and frees the old engine by
	 * its id, before building new ones.
	 */
	public void start(int fontsize, int monthcolor, int myColor, int computerLevel, int color){
		if (LIMITED_TASK_EXECUTOR != null) {
			LIMITED_TASK_EXECUTOR.shutdownNow();
		}
		if(cwygo != null) {
			cwygo.destory(cwygo.getId());
		}
		initExecutor();
		initWyGo();
		initTimeCounter();
	}
	
	/**
	 * Same teardown as start without rebuilding anything; it also clears the board and is called
	 * from onDestroy.
	 */
	private void destory(){
		if (LIMITED_TASK_EXECUTOR != null) {
			LIMITED_TASK_EXECUTOR.shutdownNow();
		}
		asyncTaskList.clear();
		if(cwygo != null) {
			cwygo.destory(cwygo.getId());
		}
		life_chessBoard.clear();
	}
	
	/**
	 * Runs until interrupted. Every 50 ms it checks three timed states and posts at most one
	 * message for each to the handler, so all board changes happen on the main thread.
	 */
	class TimeCountTask extends AsyncTask<Integer, String, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			while(true) {
				try {
					// shutdownNow interrupts this sleep, and the task then ends by returning.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Log.e(TimeCountTask.class.getCanonicalName(), "Interrupted.");
					return 0;
				}
				
				nTimes++;
	    		
				// 错误落子闪烁
				if(nShowFailedMoveTime > 0){
					// While a blink runs, message 2 is posted once more than 100 ms have passed
					// since the last phase, and the time is reset so the next post waits again.
					if((System.currentTimeMillis() - nShowFailedMoveTime) > 100){
						nShowFailedMoveTime = System.currentTimeMillis();
						
						sendMsg(2);
					}
				}
				
				if (bWaitComputer) {
					// The reply is posted once, on the first tick after 800 ms, so it comes
					// between 800 and 850 ms after the click.
					if((System.currentTimeMillis() - nHumanClickToMoveTime) > 800){ // <-- 800 ms
						if(!bSentMsg){
							bSentMsg = true;
							sendMsg(0); // computeProcess()
						}
					} 
				} else {
					// Clearing the flag while idle lets the next waiting period post its own
					// message.
					bSentMsg = false;
				}
				
				if(bShowSolution){
					// During solution playback, one step is posted a little over once per second.
					if((System.currentTimeMillis() - nShowSolutionTime) > 1000){ // <-- 1000 ms
						nShowSolutionTime = System.currentTimeMillis();
						sendMsg(1);
					}
				}
				
			}
		}
	}
	
	public void onSecond() {
	}

	/**
	 * <pre>
	 * 得到某个节点的名称
	 * </pre>
	 */
	protected String getNodeName(TreeNode pChildNode)
    {      
     // Returns the trimmed value of the node's first N property, or null when there is none.
     String strName = null;
     
	 ListElement pLoopPosition;
	 Action pAction;//定义SGF node
	
	 pLoopPosition = pChildNode.node().actions(); //判断N	 
	 while(pLoopPosition != null)
	    { 
	     pAction = (Action)pLoopPosition.content();
	     if(pAction.type().equals("N"))
	        {
	        	String propvalue = pAction.argument();
	        	strName = propvalue.trim();
	         break;
	        }
	     pLoopPosition = pLoopPosition.next();
	    }
	 
     return strName;
    }
	
	/**
	 * <pre>
	 * 得到某个节点的评论
	 * </pre>
	 */
	protected String getNodeComment(TreeNode pChildNode)
    {      
     // Returns the trimmed value of the first C property, or null; showLifeGameNodeComment shows
     // the last one instead.
     String strComment = null;
     
	 ListElement pLoopPosition;
	 Action pAction;//定义SGF node
	
	 pLoopPosition = pChildNode.node().actions(); //得到此子结点的注释
	 while(pLoopPosition != null)
	    {  
	     pAction = (Action)pLoopPosition.content();
	     if(pAction.type().equals("C"))
	        {
	        	String propvalue = pAction.argument();
	        	strComment = propvalue.trim();
	         break;
	        }
	     pLoopPosition = pLoopPosition.next();
	    }

     return strComment;
    }
	
	protected short getNodeMoveCoord(TreeNode pChildNode)
    {      
	 // Returns the first argument of the first B or W property as a coordinate, or 0 when the node
	 // has no move, which is the same value as a pass.
	 ListElement pLoopPosition;
	 Action pAction;//定义SGF node
	
	 pLoopPosition = pChildNode.node().actions(); //得到此子结点的落子
	 while(pLoopPosition != null)
	    {  
	     pAction = (Action)pLoopPosition.content();
	     if(pAction.type().equals("B") || pAction.type().equals("W"))
	        {
	         ListElement argumentElement = pAction.arguments();
	         String sMv = (String)argumentElement.content();
	         short chessCoord = TelnozoUtil.getCoordFromStr(sMv);
	         return chessCoord;
	        }
	     pLoopPosition = pLoopPosition.next();
	    }

     return (short) 0;
    }
	
	// 节点落子颜色 (2 黑，1 白)
	protected int getNodeMoveColor(TreeNode pChildNode)
    {      
	 // Returns 2 for B or 1 for W, whichever property comes first; a node without a move counts as
	 // black.
	 ListElement pLoopPosition;
	 Action pAction;//定义SGF node
	
	 pLoopPosition = pChildNode.node().actions(); //得到此子结点的落子
	 while(pLoopPosition != null)
	    {  
	     pAction = (Action)pLoopPosition.content();
	     if(pAction.type().equals("B"))
	        {
	         return 2;
	        } else
	         if(pAction.type().equals("W")){
	        	 return 1;
	         }
	     pLoopPosition = pLoopPosition.next();
	    }

     return 2;
    }
	
	protected int getNodeChildCount(TreeNode pTrunk)
    {      
     int nChildCount = 0;
     
	 // Returns 0 without children and 1 when the first and last child are the same node; otherwise
	 // it walks the list to count.
	 if(pTrunk.haschildren())
	   { 
	    if(pTrunk.firstChild() != pTrunk.lastChild())
	      {
	       ListElement pLoopPosition;
	       pLoopPosition = pTrunk.children().first();
	       while(pLoopPosition != null)
	           {   
	            nChildCount++;
	            pLoopPosition = pLoopPosition.next();
	            }  //求解子结点个数
	         }
	      else
	      {
	       nChildCount = 1;
	      }
	   }
	 return nChildCount;
    }
	
	// 落子是否在直接子节点中
	boolean moveIsInChild(TreeNode pTrunk, short compCoord) 
    {      
     // True when any direct child's move coordinate equals compCoord; a child without a move has
     // coordinate 0.
     short nChildCoord = 0;

	 ListElement pLoopPosition;
     pLoopPosition = pTrunk.children().first();
     while(pLoopPosition != null)
         { 
  	  // 得到子结点
  	  TreeNode pSGFTrunk = (TreeNode)pLoopPosition.content();
  	  // 返回下步访问 Loop Stack Element
  	  pLoopPosition = pLoopPosition.next();
  	  
  	  nChildCoord = getNodeMoveCoord(pSGFTrunk);
  	  if(nChildCoord == compCoord){
  		  return true;
  	  }
       } 
        
     return false;
    }
	
	// 从当前节点倒序到起始节点的落子路径
	LinkedList getSGFMovePath(TreeNode Trunk) 
    {    
	  // Collects move coordinates from the node upward, newest first, stopping before the start
	  // node. For start → a → b, the path of b is [b, a], and the start node's path is empty. A
	  // node outside the start's subtree collects all the way to the root.
	  LinkedList moveQueue = new LinkedList();
	  
		while((Trunk != null) && (Trunk != pSGFBeginStepInfo)){
			moveQueue.add(getNodeMoveCoord(Trunk));
			Trunk = Trunk.parentPos();
		}
					
     return moveQueue;
    }
	
	//判断两手是否相同
	boolean isTheSameMoves(LinkedList mv1, LinkedList mv2) 
    {    
		// Lists of different lengths never match; otherwise the elements are compared as short
		// values, in order.
		if(mv1.size() != mv2.size()){
			return false;
		}
		
		for(int i = 0; i < mv1.size(); i++){
			if(((Short)mv1.get(i)).shortValue() != ((Short)mv2.get(i)).shortValue()){
				return false;
			}
		}
		
		return true;
    }
	
	TreeNode SearchMoves(TreeNode Subtree, LinkedList mvs) 
    {    
		// Searches depth-first, parents before children, and returns the first node whose path
		// from the start equals mvs. Each visited node rebuilds its full path, so the cost grows
		// with node count times depth.
		LinkedList mvs_browse = getSGFMovePath(Subtree);
		if(isTheSameMoves(mvs, mvs_browse)){
			return Subtree;
		}
		
		TreeNode ChildTree = null;
	     ListElement pLoopPosition;
	     pLoopPosition = Subtree.children().first();
	     while(pLoopPosition != null)
	         { 
	  	  // 得到子结点
	  	  TreeNode pSGFTrunk = (TreeNode)pLoopPosition.content();
	  	  // 返回下步访问 Loop Stack Element
	  	  pLoopPosition = pLoopPosition.next();
	  	  
	  	ChildTree = SearchMoves(pSGFTrunk, mvs);
	  	if(ChildTree != null)
	  	{
	  		return ChildTree;
	  	}
	       } 
		
		return null;
    }
	
	/**
	 * 判断落子是否在 SGF 树中：
	 * 先匹配当前节点的子节点，
	 * 否则在整棵树中搜索相同的落子路径
	 */
	boolean moveIsInSGF(short compCoord){
		// A click that matches a direct child is accepted at once.
		boolean bInTree = moveIsInChild(pSGFCurrentTrunk, compCoord); 
		
		if(!bInTree){
			// Otherwise the wanted path is the click placed before the current path, newest first;
			// for example, current path [b, a] and click c give [c, b, a]. A node with that path
			// anywhere under the start node also accepts the click. The cursor then moves to that
			// node's parent, so confirmLifeMove can step onto the matching child.
			LinkedList curr_mvs = getSGFMovePath(pSGFCurrentTrunk);
			LinkedList mvs = new LinkedList();
			mvs.add(compCoord); // 倒置
			
			for(int i = 0; i < curr_mvs.size(); i++){
				mvs.add(curr_mvs.get(i));
			}
			
			TreeNode treenode = SearchMoves(pSGFBeginStepInfo, mvs);
			
			if(treenode != null){
				bInTree = true;
				pSGFCurrentTrunk = treenode.parentPos();
			} 
		}
		
		return bInTree;
	}

	/**
	 * 计算下一步
	 * @return null 失败，非 null 下一个落子点
	 */
	protected TreeNode getSpecNextStepInfo(boolean fromComputer)
    {      
	 // Used for nSGFType 1; fromComputer is not read. At the start node with several children, it
	 // takes the first child whose name passes specSGFNodeNameIsCorrect, or else the first child.
	 boolean gotIt = false;
	 TreeNode SubNode = null;
	 
		if(pSGFCurrentTrunk == pSGFBeginStepInfo){
			int nChildCount = getNodeChildCount(pSGFCurrentTrunk);
			if(nChildCount != 1){
				// 从正解分支获取 
			     ListElement pLoopPosition;
			     pLoopPosition = pSGFCurrentTrunk.children().first();
			     while(pLoopPosition != null)
			         { 
			  	  // 得到子结点
			  	  TreeNode pSGFTrunk = (TreeNode)pLoopPosition.content();
			  	  
			  	  // 返回下步访问 Loop Stack Element
			  	  pLoopPosition = pLoopPosition.next();
			  	  
			  	  String strNodeName = getNodeName(pSGFTrunk);
			  	  if(!specSGFNodeNameIsCorrect(strNodeName)){
			  		  continue;
			  	  }
			  	  
			  	  gotIt = true;
			  	  SubNode = pSGFTrunk;
			  	  break;
			       } 
			     
			     if(!gotIt){
			    	 // 错误分支，应该无所谓
			    	 if(pSGFCurrentTrunk.haschildren()){
			    		 SubNode = pSGFCurrentTrunk.firstChild();	
			    	 }
			     }
			} else {		
				if(pSGFCurrentTrunk.haschildren()){
					SubNode = pSGFCurrentTrunk.firstChild();
				} else {
					SubNode = null;
				}
			}
		} else {
			// Colour of the move on the cursor node, compared with the first mover below to decide
			// how to pick among several children.
			int nodeFirstMoveColor = getNodeMoveColor(pSGFCurrentTrunk);
			int nChildCount = getNodeChildCount(pSGFCurrentTrunk);
			
			// With one child or none, the first child or null is returned. With several children,
			// a child named as correct is preferred in both colour cases.
			if(nChildCount != 1){
				// 如果颜色与先行方相同，就从正解分支获取
				if(firstLifeMoveColor == nodeFirstMoveColor){
					// 从正解分支获取 
				     ListElement pLoopPosition;
				     pLoopPosition = pSGFCurrentTrunk.children().first();
				     while(pLoopPosition != null)
				         { 
				  	  // 得到子结点
				  	  TreeNode pSGFTrunk = (TreeNode)pLoopPosition.content();
				  	  
				  	  // 返回下步访问 Loop Stack Element
				  	  pLoopPosition = pLoopPosition.next();
				  	  
				  	  String strNodeName = getNodeName(pSGFTrunk);
				  	  if(!specSGFNodeNameIsCorrect(strNodeName)){
				  		  continue;
				  	  }
				  	  
				  	  gotIt = true;
				  	  SubNode = pSGFTrunk;
				  	  break;
				       } 
				     
				     if(!gotIt){
				    	 // 错误分支，应该无所谓
				    	 if(pSGFCurrentTrunk.haschildren()){
				    		 SubNode = pSGFCurrentTrunk.firstChild();	
				    	 }
				     }
				} else {
					// 智能计算下一步 
				     ListElement pLoopPosition;
				     pLoopPosition = pSGFCurrentTrunk.children().first();
				     while(pLoopPosition != null)
				         { 
				  	  // 得到子结点
				  	  TreeNode pSGFTrunk = (TreeNode)pLoopPosition.content();
				  	  
				  	  // 返回下步访问 Loop Stack Element
				  	  pLoopPosition = pLoopPosition.next();
				  	  
				  	  String strNodeName = getNodeName(pSGFTrunk);
				  	  if(!specSGFNodeNameIsCorrect(strNodeName)){
				  		  continue;
				  	  }
				  	  
				  	  gotIt = true;
				  	  SubNode = pSGFTrunk;
				  	  break;
				       } 
				     
				     // When no child is named as correct and the cursor's move was not the first
				     // mover's, the first child whose comment is not marked bad is taken, or
				     // failing that the first child.
				     if(!gotIt){
				    	  // 选择第一个不是坏手的分支
				    	  ListElement pLoopPosition1;
					      pLoopPosition1 = pSGFCurrentTrunk.children().first();
					      while(pLoopPosition1 != null)
			    	      {
			    	   	 TreeNode pSGFTrunk1 = (TreeNode)pLoopPosition1.content();
			    	   	  
			    	   	  // 获取下步 Stack Element
			    	   	  pLoopPosition1 = pLoopPosition1.next();

	    	  				  	  String strComentInfo = getNodeComment(pSGFTrunk1);
	    	  				  	  if(specSGFCommentIsBad(strComentInfo)){
	    	  				  		  continue;
	    	  				  	  }
	    	  				  	  
							  	  gotIt = true;
							  	  SubNode = pSGFTrunk1;
	    	  				  	  break;
			    	       }
				    	 
				    	 if(!gotIt){ 
							    if(pSGFCurrentTrunk.haschildren()){
					    	 		SubNode = pSGFCurrentTrunk.firstChild();	
							}
				     }
				     }
				}
			} else 
			{		 
				if(pSGFCurrentTrunk.haschildren()){
					SubNode = pSGFCurrentTrunk.firstChild();
				} else {
					SubNode = null;
				}
			}
		}
		
		return SubNode;
    }
	
	/**
	 * 计算下一步
	 * @return null 失败，非 null 下一个落子点
	 */
	protected TreeNode getCommonNextStepInfo()
    {      
	 // Used for nSGFType 0. Only at the start node with several children does it look for a child
	 // named with "正解" or "解答". Everywhere else it follows the first child, or returns null at a
	 // leaf.
	 boolean gotIt = false;
	 TreeNode SubNode = null;
	 
		if(pSGFCurrentTrunk == pSGFBeginStepInfo){
			int nChildCount = getNodeChildCount(pSGFCurrentTrunk);
			if(nChildCount != 1){
				// 搜索任意一个正解分支
			     ListElement pLoopPosition;
			     pLoopPosition = pSGFCurrentTrunk.children().first();
			     while(pLoopPosition != null)
			         { 
			  	  // 得到子结点
			  	  TreeNode pSGFTrunk = (TreeNode)pLoopPosition.content();
			  	  
			  	  // 返回下步访问 Loop Stack Element
			  	  pLoopPosition = pLoopPosition.next();
			  	  
			  	  String strNodeName = getNodeName(pSGFTrunk);
			  	  if(!hasNodeNameWin(strNodeName)){
			  		  continue;
			  	  }
			  	  
			  	  gotIt = true;
			  	  SubNode = pSGFTrunk;
			  	  break;
			       } 
			     
			     if(!gotIt){
			    	 // 错误分支，应该无所谓
			    	 if(pSGFCurrentTrunk.haschildren()){
			    		 SubNode = pSGFCurrentTrunk.firstChild();	
			    	 }
			     }
			} else {		
				if(pSGFCurrentTrunk.haschildren()){
					SubNode = pSGFCurrentTrunk.firstChild();
				} else {
					SubNode = null;
				}
			}
		} else {
			if(pSGFCurrentTrunk.haschildren()){
				SubNode = pSGFCurrentTrunk.firstChild();
			} else {
				SubNode = null;
			}
		}
		
		return SubNode;
    }
	
	//根据情况来落子
	protected boolean sgfLifeMoveNext_CorrectSelect(boolean fromComputer)
    {      
		// Moves the cursor to the chosen child and plays its move, and returns true only when a
		// coordinate above 0 was played. A chosen child without a move still moves the cursor but
		// returns false. Any other nSGFType changes nothing but the title, which is shown without
		// the first-mover prefix.
		short nodeMoveCoord = 0;
		
		if(thelifeqipu.nSGFType == 0){ 				// tianyuan mode
			TreeNode SubNode = getCommonNextStepInfo();
			if(SubNode != null){
				pSGFCurrentTrunk = SubNode;
				nodeMoveCoord = getNodeMoveCoord(SubNode);
			}
		} else 
		if(thelifeqipu.nSGFType == 1){ 				// 从正解树中获取
			TreeNode SubNode = getSpecNextStepInfo(fromComputer);
			if(SubNode != null){
				pSGFCurrentTrunk = SubNode;
				nodeMoveCoord = getNodeMoveCoord(SubNode);
			}
		} 
		
		if(nodeMoveCoord > 0)
			move(nodeMoveCoord);
		
		showLifeGameNodeComment(false);
		return (nodeMoveCoord <= 0) ? false : true;
    }
	
	//显示胜利
	protected void addWinView()
    {	
		// Marks the problem complete in the database before showing the translucent win dialog;
		// its next button loads the following problem.
		int nLastIndex = thelifeqipu.nGroupIndex;
		LifeDBAccessDAO.setCompleteFlag(this, thelifeqipu.nFromTable, thelifeqipu.nClassID, thelifeqipu.nGroupID, nLastIndex);

		GameEngineHelper.playLifeWin();
		
		final Dialog dialog = new Dialog(this); 						           //创建Dialog对话框   
		dialog.setTitle(this.getApplicationContext().getString(R.string.life_win_title));   
		// 设置透明度
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.alpha = 0.7f;
		dialog.getWindow().setAttributes(lp);
		
		dialog.setContentView(R.layout.life_win_view); 							              //将自己定义的布局加载到Dialog对话框
		dialog.setCanceledOnTouchOutside(false);
		Button backbtn = (Button) dialog.findViewById(R.id.life_back_button);       //自定义的返回按钮
		backbtn.setOnClickListener(new View.OnClickListener() { 			     
		   public void onClick(View v) {         
			   dialog.dismiss();   
			}
		});
		
		Button nextbtn = (Button) dialog.findViewById(R.id.life_next_button);       //自定义的下一题
		nextbtn.setOnClickListener(new View.OnClickListener() { 			     
			public void onClick(View v) {         
				dialog.dismiss();   
				
				// 同时载入下一个题！
				loadNextGame();
			}
		});
		
		dialog.show();     
    }
	  
	//显示失败 
	protected void addFailureView(int nMsgIndex)
    {
		GameEngineHelper.playLifeFailedAou();
		
		final Dialog dialog = new Dialog(this); 						           //创建Dialog对话框   
		
		// Index 0 is used when a failure leaf is reached, and 1 after too many wrong clicks; any
		// other index leaves the dialog without a title.
		if(nMsgIndex == 0){
			dialog.setTitle(this.getApplicationContext().getString(R.string.life_failed_title_0));   
		}else if(nMsgIndex == 1){
			dialog.setTitle(this.getApplicationContext().getString(R.string.life_failed_title_1));   
		}
		dialog.setContentView(R.layout.life_failed_view); 							              //将自己定义的布局加载到Dialog对话框
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.alpha = 0.6f;
		dialog.getWindow().setAttributes(lp);
		
		// Touching outside does not close the dialog, so the player has to use its button, which
		// resets the problem.
		dialog.setCanceledOnTouchOutside(false);
		Button backbtn = (Button) dialog.findViewById(R.id.life_back_button);       //自定义的返回按钮
		backbtn.setOnClickListener(new View.OnClickListener() { 			     
		public void onClick(View v) {    
			
		 dialog.dismiss();   
		 resetGame();
		}
		});
		
		
		dialog.show();     
    }
	
	//错误尝试落子
	protected void showFailedNotMove(short compCoord)
    {
		GameEngineHelper.playLifeFailedAou();
		
		// Starting at phase 0 with the current time lets the timer drive phases 1 and 2 and then
		// remove the mark.
		nFailedMoveFlag = 0;  // reset to show and hide starting
		wFailedMoveCoord = compCoord;		
		nShowFailedMoveTime = System.currentTimeMillis();
		
		life_chessBoard.addLifeFailedMove(compCoord, nFailedMoveFlag);
    }
	
	protected void checkButtons() {
		// 根据状态判断 
		if(bWaitComputer || bInLoadGameProcess){
			// Each block below overwrites settings made by the earlier ones, so the last block
			// that sets a button decides its state.
			backbtn.setEnabled(false); 						// 悔棋
			researchbtn.setEnabled(false);
			redobtn.setEnabled(false); // 重新开始 
			solutionbtn.setEnabled(false);
			exitbtn.setEnabled(false);
		} else {
			backbtn.setEnabled(true); 						// 悔棋
			researchbtn.setEnabled(true);
			redobtn.setEnabled(true); // 重新开始 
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

		// 研究模式悔 1 步，否则悔 2 步
		if(bInResearchMode){
			redobtn.setEnabled(false); // 重新开始 
			solutionbtn.setEnabled(false);
			
			// 悔棋
			if(cwygo != null && cwygo.GetRealStepCount() >= 1){
				// Back is enabled after one move in research mode and after two moves otherwise,
				// matching how many moves a press undoes.
				backbtn.setEnabled(true); 						// 悔棋
			}else{
				backbtn.setEnabled(false); 
			}
			
			researchbtn.setText(R.string.life_research_end_title);
		} else {
			redobtn.setEnabled(true); // 重新开始 
			solutionbtn.setEnabled(true);
			
			// 悔棋
			if(cwygo != null && cwygo.GetRealStepCount() >= 2){
				backbtn.setEnabled(true); 						// 悔棋
			}else{
				backbtn.setEnabled(false); 
			}

			researchbtn.setText(R.string.life_research_title);
		}

		// 判断 分别在第一题和最后一题
		if(thelifeqipu.nQiPuID == 0){
			// The previous button is hidden for ID 0, and the next button at or above a fixed ID
			// limit that depends on nFromTable.
			prevgamebtn.setEnabled(false); // 前一题
			prevgamebtn.setVisibility(View.INVISIBLE); // 前一题
		} else {
			prevgamebtn.setEnabled(true); // 前一题
			prevgamebtn.setVisibility(View.VISIBLE); // 前一题
		}
		if(thelifeqipu.nFromTable == 0){
			if(thelifeqipu.nQiPuID >= 3255){
				nextgamebtn.setEnabled(false); // 后一题
				nextgamebtn.setVisibility(View.INVISIBLE); // 后一题
			} else {
				nextgamebtn.setEnabled(true); // 后一题
				nextgamebtn.setVisibility(View.VISIBLE); // 后一题
			}
		} else {
			if(thelifeqipu.nQiPuID >= 4156){
				nextgamebtn.setEnabled(false); // 后一题
				nextgamebtn.setVisibility(View.INVISIBLE); // 后一题
			} else {
				nextgamebtn.setEnabled(true); // 后一题
				nextgamebtn.setVisibility(View.VISIBLE); // 后一题
			}
		}
	}
	
	// 将当前节点移到与落子相同的子节点
	protected void confirmLifeMove(short compCoord)
    {
					     // Steps onto the first child with the clicked coordinate; if no child
					     // matches, the cursor stays where it is.
					     ListElement pLoopPosition;
					     pLoopPosition = pSGFCurrentTrunk.children().first();
					     while(pLoopPosition != null)
					         { 
					    	 TreeNode pSGFTrunk = (TreeNode)pLoopPosition.content();
					    	 
					  	  // 返回下步访问 Loop Stack Element
					    	 pLoopPosition = pLoopPosition.next();
					  	  
							short nNodeCoord = getNodeMoveCoord(pSGFTrunk);
							if(nNodeCoord == compCoord){
								pSGFCurrentTrunk = pSGFTrunk;
								break;
							}
					       } 
    }
	
	protected void playerClickToMove(short compCoord)
    {
		// Points the engine rejects are ignored and do not count as wrong.
		if(!cwygo.CanMove(compCoord, cwygo.GetNextMoveColor())){
			checkButtons();
			return;
		}
		
		if(bInResearchMode){
			move(compCoord);
		} else {
			if(bWaitComputer){
				checkButtons();
				return;
			}
			
			// 判断落子是正确的
			boolean bIsCorrectMove = moveIsInSGF(compCoord); 
			
			// The first three wrong clicks in a row blink; the fourth (count above 3) opens the
			// failure dialog, whose back button clears the count through resetGame.
			if(!bIsCorrectMove){ // 错误却不能落子
				nFailedMoveCount++;
				if(nFailedMoveCount > 3){
					addFailureView(1);
				}else{
					showFailedNotMove(compCoord);
				}
			}else{ 
				nFailedMoveCount = 0;
				
				// 落子正确了
				move(compCoord);
				
				// The click time is set before bWaitComputer, so the timer never measures the 800
				// ms from an older time. bSentMsg is cleared so this waiting period posts a fresh
				// message.
				nHumanClickToMoveTime = System.currentTimeMillis();
				confirmLifeMove(compCoord); // 迭代当前落子
				bSentMsg = false;
				bWaitComputer = true;
				showLifeGameNodeComment(false);
				
				// A leaf reached by the player's own move ends the problem here; ending clears
				// bWaitComputer, so no reply is played.
				judgeWinOrFailed();
			}
		}
		
		// 更新按钮状态
		checkButtons();
		
    }

	// 电脑应手
	protected void computeProcess()
    {
		// The flag is checked again because the problem may have ended or been reset after the
		// message was posted.
		if(bWaitComputer){
			// 获取下一步 ( 从正解分支获取 )
			boolean bIsGetSolution = sgfLifeMoveNext_CorrectSelect(true);
			// 取消等待电脑状态
			bWaitComputer = false;
			
			checkButtons();
			
			// The reply itself may reach a leaf, which is then judged.
			judgeWinOrFailed();
		}
    }

	// 判断状态
	protected boolean hasNodeNameWin(String strNodeName)
    {   
		// True when the name contains "正解" or "解答"; null or empty names are false.
		if(strNodeName == null){
  		  return false;
  	  	}
		
		if(strNodeName.length() == 0){
	  		  return false;
	  	  	}
		
		int nIndex = strNodeName.indexOf("正解");
		if(nIndex >= 0){
			return true;
		} else {
			nIndex = strNodeName.indexOf("解答");
			if(nIndex >= 0){
				return true;
			}
		}
		
  	 return false;
    }
	
	// 判断状态
	protected boolean specSGFNodeNameIsCorrect(String strNodeName)
    {   
		// Accepts names that contain the digit 0 or "正解".
		if(strNodeName == null){
  		  return false;
  	  	}
		
		if(strNodeName.length() == 0){
	  		  return false;
	  	  	}
		
		int nIndex = strNodeName.indexOf("0");
		if(nIndex >= 0){
			return true;
		} else {
			nIndex = strNodeName.indexOf("正解");
			if(nIndex >= 0){
				return true;
			}
		}
		
  	 return false;
    }
	
	// 不能是坏手
	protected boolean specSGFCommentIsBad(String strComentInfo)
    {   
		// Null or empty comments are never bad. Any of the four fixed words, anywhere in the
		// comment, marks the branch as one to avoid when picking a reply.
		if(strComentInfo == null){
  		  return false;
  	  	}
		
		if(strComentInfo.length() == 0){
	  		  return false;
	  	  	}
		
		int nIndex = strComentInfo.indexOf("恶手");
		if(nIndex >= 0){
			return true;
		} 
		
		nIndex = strComentInfo.indexOf("不好");
		if(nIndex >= 0){
			return true;
		}
		
		nIndex = strComentInfo.indexOf("错误");
		if(nIndex >= 0){
			return true;
		}
		
		nIndex = strComentInfo.indexOf("无理");
		if(nIndex >= 0){
			return true;
		}
		
  	 return false;
    }
	
	protected boolean hasWinFlag(String strNodeComent)
	{
		// The first mover's colour character and "活" count as a win even when far apart in the
		// comment. "正解" and "变化图" win for any type.
		if(strNodeComent == null){
	  		  return false;
	  	  	}
			
		if(strNodeComent.length() == 0){
		  		  return false;
		  	  	}
		
		if(firstLifeMoveColor == 1){ // 白先
			int nIndex1 = strNodeComent.indexOf("白"); 
			int nIndex2 = strNodeComent.indexOf("活"); 
			
			if((nIndex1 >= 0) && (nIndex2 >= 0)){
				return true;
			}	
		} else
		if(firstLifeMoveColor == 2){ // 黑先
			int nIndex1 = strNodeComent.indexOf("黑"); 
			int nIndex2 = strNodeComent.indexOf("活"); 
			
			if((nIndex1 >= 0) && (nIndex2 >= 0)){
				return true;
			}
		}
		
		int nIndex = strNodeComent.indexOf("正解");
		if(nIndex >= 0){
			return true;
		}
		
		nIndex = strNodeComent.indexOf("变化图");
		if(nIndex >= 0){
			return true;
		}
		
		// Type 1 also accepts three phrases tied to the first mover's colour; hasFailedFlag checks
		// the same phrases with the colours swapped.
		if(thelifeqipu.nSGFType == 1){
			if(firstLifeMoveColor == 2){
				nIndex = strNodeComent.indexOf("黑活");
				if(nIndex >= 0){
					return true;
				}
				nIndex = strNodeComent.indexOf("白死");
				if(nIndex >= 0){
					return true;
				}
				nIndex = strNodeComent.indexOf("黑杀白");
				if(nIndex >= 0){
					return true;
				}
			} else {
				nIndex = strNodeComent.indexOf("白活");
				if(nIndex >= 0){
					return true;
				}
				nIndex = strNodeComent.indexOf("黑死");
				if(nIndex >= 0){
					return true;
				}
				nIndex = strNodeComent.indexOf("白杀黑");
				if(nIndex >= 0){
					return true;
				}
			}
		}
		
		return false;
	}
	
	protected boolean hasFailedFlag(String strNodeComent)
	{
		// "失败图" means failure for any type; type 1 also checks the phrases for the opposite side.
		if(strNodeComent == null){
	  		  return false;
	  	  	}
			
		if(strNodeComent.length() == 0){
		  		  return false;
		  	  	}
		
		int nIndex = strNodeComent.indexOf("失败图");
		if(nIndex >= 0){
			return true;
		}
		
		if(thelifeqipu.nSGFType == 1){
			if(firstLifeMoveColor == 2){
				nIndex = strNodeComent.indexOf("白活");
				if(nIndex >= 0){
					return true;
				}
				nIndex = strNodeComent.indexOf("黑死");
				if(nIndex >= 0){
					return true;
				}
				nIndex = strNodeComent.indexOf("白杀黑");
				if(nIndex >= 0){
					return true;
				}
			} else {
				nIndex = strNodeComent.indexOf("黑活");
				if(nIndex >= 0){
					return true;
				}
				nIndex = strNodeComent.indexOf("白死");
				if(nIndex >= 0){
					return true;
				}
				nIndex = strNodeComent.indexOf("黑杀白");
				if(nIndex >= 0){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Only a leaf ends the problem. Failure words are checked before win words, so a comment with
	 * both counts as failure. If no node from the start down has more than one child, any leaf wins. For type
	 * 0, a "正解" or "解答" name on the leaf or any ancestor wins, and so does any leaf when no start
	 * child has a comment or name. Other leaves return 0.
	 */
	protected int judgeCurrStatus(){
		 int nCurrStatus = 0; // 0 未触发  -1 失败  1 获胜
		
		if(pSGFCurrentTrunk.haschildren()){ 				// 还有后续节点
			 nCurrStatus = 0;
		}else{
			String strNodeComent = getNodeComment(pSGFCurrentTrunk);
			if(hasFailedFlag(strNodeComent)){
				nCurrStatus = -1;
				return nCurrStatus;
			}
			
			if(hasWinFlag(strNodeComent)){
				nCurrStatus = 1;
				return nCurrStatus;
			}
			
			if(!bSGFHaveBranch){
				nCurrStatus = 1;
				return nCurrStatus;
			} else {
				// 其他情况
				if(thelifeqipu.nSGFType == 0){ 				// 天元题型
					TreeNode SgfStartTrunk = pSGFCurrentTrunk;
					// The walk goes up to the tree root, so names on nodes above the start node
					// count too.
					while(SgfStartTrunk != null){						
						String strNodeName = getNodeName(SgfStartTrunk);
				  	  	if(hasNodeNameWin(strNodeName)){
				  	  		nCurrStatus = 1;
							return nCurrStatus;
				  	  	}	 
				  	  	
				  	  	SgfStartTrunk = SgfStartTrunk.parentPos();
					}
					
					if((getNodeChildCount(pSGFBeginStepInfo) == 1) && !bSGFHaveComments && !bSGFHaveNodeName){
						nCurrStatus = 1;
						return nCurrStatus;
					}
					
					if(!bSGFHaveComments && !bSGFHaveNodeName){
						nCurrStatus = 1;
						return nCurrStatus;
					}
				}
				
				nCurrStatus = 0;
			}
		}
		
		return nCurrStatus;
	}
	
	//显示胜利或失败
	protected void judgeWinOrFailed()
    {
		// Clearing bWaitComputer after either result stops the timer from posting a reply to a
		// finished problem.
		int nCurrStatus = judgeCurrStatus(); // 0 未触发  -1 失败  1 获胜
		
		if(nCurrStatus == -1){
			addFailureView(0);
			bWaitComputer = false;
		} else if(nCurrStatus == 1){
			addWinView();
			bWaitComputer = false;
		}
    }
	
	// 提示购买 VIP 以解锁题目
	private void askToBuyVIP() {
		// Offered instead of opening a locked problem; the positive button leads to the product
		// list.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.life_show_lock_info));
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int i) {
			}
		});
		
		builder.setPositiveButton(getString(R.string.life_to_buy_vip), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int i) {
				toBuyVIP();
			}
		});
		
		builder.show();
	}
	
	public void toBuyVIP() {
		// Logs an analytics event before opening the product list.
		MobclickAgent.onEvent(this, "LifeToBuyVIP");
		startActivity(new Intent(this, ProductListActivity.class));
	}
	
	// 重置题目状态
	protected void initParams() {
		// Resets only the per-attempt flags; the caller must rewind or rebuild the engine and tree
		// cursor. bInResearchMode and bShowSolution are cleared too, so a caller that wants one of
		// those modes sets it afterwards.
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
