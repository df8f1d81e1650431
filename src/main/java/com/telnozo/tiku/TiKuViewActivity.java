/*
 * Runs one Go problem described by a JSON record that carries SGF text. Board taps reach
 * playerClickToMove, which checks the move against the SGF variation tree, plays it on the CWyGo
 * engine and then waits for the reply. A TimeCountTask polls every 50 ms and posts handler
 * messages. On the UI thread these messages play the reply, step the automatic solution and blink
 * a rejected move. The tree cursor pSGFCurrentTrunk must stay in step with the engine position.
 * startGame must run before anything else, because it builds the engine, executor, timer, board
 * scale and tree flags that the other methods read. Results are judged from node comments and
 * names, and they are reported to TiKuWebActivity, which also supplies the neighbouring problems.
 */
package com.telnozo.tiku;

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
import com.telnozo.network.TelnozoNetActivity;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;
import com.telnozo.network.MessageType;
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

public class TiKuViewActivity extends TelnozoNetActivity
{
	/**
	 * Problem board view: it forwards taps, draws stones and marks, and shows the blinking
	 * wrong-move marker; initWyGo hands it the engine.
	 */
	private TiKuBoard life_chessBoard;
	/**
	 * Text bar above the board; updateTitleText writes the instructions and node comments into it.
	 */
	TextView counttime;
	/**
	 * Engine for the live position; each start() recreates it and destory() releases it.
	 */
	private CWyGo cwygo;
	
	
	private FrameLayout mainFrame=null;
	/**
	 * Height kept for the advert: 70 when onCreate finds room for it, otherwise 0.
	 */
	private int guanggaoHightPixels;
	
	private Button backbtn, redobtn, researchbtn, solutionbtn, exitbtn;
	private ImageButton prevgamebtn, nextgamebtn;
	private Handler handler = null;
	
	private static final int THREAD_NUM = 4;
	/**
	 * A new pool is created by every start(). The only task this code submits is the timer, and
	 * destory() stops it with shutdownNow.
	 */
	private ExecutorService LIMITED_TASK_EXECUTOR;
	
	private int myChessColor;
	
	private HashMap<String, AsyncTask> asyncTaskList = new HashMap<String,AsyncTask>();
	
	private static final String PREFERENCE_MM_SETTINGS = "mmSettings";
	
    private static final int MAX_SUB_BRANCHES = 16;
   

    /**
     * Decoded problem record. Besides the SGF text, type and complexity flag, it holds the ids
     * (start, current, furthest reached, free limit, end) that drive navigation, unlocking and the
     * solution button.
     */
    private LifeQiPuInfo m_lifeqipuinfo = null;
    /**
     * Set once a problem is passed; onDestroy then reloads the web page so it can show the new
     * progress.
     */
    private boolean m_bPassTimu = false;
    /**
     * Ends up true only when the setup node is the single node with a comment: sgfTravel visits it
     * first, and any later commented node clears the flag.
     */
    private boolean m_bSGFCommentsJustFirst = false;
    
    /**
     * Node holding the setup stones. Move paths, undo and branch choice start from it or stop at
     * it.
     */
    private TreeNode pSGFBeginStepInfo;
    /**
     * Cursor into the SGF tree that matches the engine position. It advances on each accepted
     * player move and each reply, and moves back on undo.
     */
    private TreeNode pSGFCurrentTrunk;
    
    /**
     * Setup stone coordinates read from AB/AW, filled from index 0. Only the first
     * placeBlackStoneCount and placeWhiteStoneCount entries come from the SGF; the rest are zero.
     */
    private short[] arPlaceBlackStones = new short[MainHelper.MAX_COORD];
    private short[] arPlaceWhiteStones = new short[MainHelper.MAX_COORD];
    
    private int placeBlackStoneCount;
    private int placeWhiteStoneCount;
    
    /**
     * Side that moves first, 2 for black and 1 for white, as getFirstMoveColor returns it. The win
     * and failure keyword checks and the branch choice depend on it.
     */
    private int firstLifeMoveColor;
    
    private ArrayList<Short> LifeGameResearchCoordList;
    
    private int LifeGameResearchIndex;
    private ArrayList<TreeNode> subBranchNodeList;
    private boolean isLifeGameInSubBranch;
    private boolean isLifeGameInResearch;
    private Stack<TreeNode> rootStack;
    
    private StringBuffer LifeGameDescription;
    
    /**
     * In research mode taps are played freely for both sides without checking them against the
     * SGF.
     */
    private boolean bInResearchMode = false;
    /**
     * Consecutive wrong taps; the fourth ends the attempt with the failure dialog.
     */
    private int nFailedMoveCount = 0;
    /**
     * Time of the last accepted player move. The timer thread waits 800 ms from it before the
     * reply is played, and it reads the value, hence volatile.
     */
    private volatile long nHumanClickToMoveTime = 0;
    /**
     * True while startGame runs; the buttons and the problem navigation ignore input meanwhile.
     */
    private boolean bInLoadGameProcess = false;
    /**
     * Set after an accepted player move and cleared when the reply is played or a result is
     * decided. The timer thread reads it.
     */
    private volatile boolean bWaitComputer = false;
    
    /**
     * Whole-tree flags set by sgfTravel. judgeCurrStatus uses them to decide whether reaching a
     * leaf counts as solved.
     */
    private boolean bSGFHaveComments = false;
    private boolean bSGFHaveNodeName = false;
    private boolean bSGFHaveBranch = false;
    
    /**
     * Mark font sizes in force before this screen changed them; onDestroy restores them.
     */
    private int nOldLifeStepMarkTextSize = 12;
    private int nOldLifeLetterMarkTextSize = 12;
    
    
    /**
     * Solution playback is running; the timer posts a step once more than a second has passed
     * since the last one.
     */
    private boolean bShowSolution = false;
    private long nShowSolutionTime=0;  // 闪烁正解变化图用的 ms
    
    /**
     * Blink state of a rejected move: -1 means idle, and 0, 1 and 2 are advanced by
     * process_showMoveFailed on successive timer posts before the marker is removed.
     */
    private int nFailedMoveFlag = -1;
    private short wFailedMoveCoord = 0; 
    private long nShowFailedMoveTime=0;  // 闪烁错误着法用的 ms
    
	/**
	 * Sizes the layout from the screen metrics, wires the buttons, decodes the "qipujson" extra
	 * and starts the problem. The space above the square board is the screen height minus the
	 * board and the bottom bar, with the bar counted as at most 80. Example: a 1280×720 screen
	 * with a 100 px bar gives gg_h = 480 and tuijianbarHeight = 280 ≥ 70, so the ad shows and the
	 * text bar gets 280. When gg_h < 270 there is no ad and the bar gets gg_h-130.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(com.telnozo.R.layout.tiku_game_view);
		findViewById(R.id.mmpage).getBackground().setAlpha(200);
		//将广告放在主界面下方，预留70像素
		int bottombarHeightPixels  =MainHelper.gameBottomBarHeight;
		int boardHieghtPixels = MainHelper.screenWidth;
		
		//计算广告高度
		int temph=bottombarHeightPixels;
        if (temph>80) temph=80;
		int gg_h=MainHelper.screenHight-boardHieghtPixels-temph;
		int counttimeHeightPixels = gg_h-130;
		guanggaoHightPixels = 70;
		int tuijianbarHeight = gg_h-200;
		
		if (tuijianbarHeight<70){
			guanggaoHightPixels=0;
		}else{
			activityHelper.showAD();
			counttimeHeightPixels = tuijianbarHeight;
		}
	
		mainFrame=(FrameLayout)findViewById(R.id.main_frame);
		// The frame stacks the text bar over the board, so its height is the board side plus the
		// bar height.
		mainFrame.setLayoutParams(new LinearLayout.LayoutParams(MainHelper.screenWidth, boardHieghtPixels + counttimeHeightPixels));
		
		RelativeLayout counttimeBar = (RelativeLayout)findViewById(R.id.counttime_bar);
		FrameLayout.LayoutParams timeRL =(FrameLayout.LayoutParams) counttimeBar.getLayoutParams();
		timeRL.topMargin = 5;
		timeRL.width = MainHelper.screenWidth;
		timeRL.height = counttimeHeightPixels;
		
		life_chessBoard = (TiKuBoard) findViewById(com.telnozo.R.id.qipan);
		life_chessBoard.setTiKuViewActivity(this);
		FrameLayout.LayoutParams boardRL = (FrameLayout.LayoutParams) life_chessBoard.getLayoutParams();
		// The board sits below the text bar, so its top margin equals the bar height, and it is a
		// square as wide as the screen.
		boardRL.topMargin = counttimeHeightPixels;
		boardRL.width = MainHelper.screenWidth;
		boardRL.height = MainHelper.screenWidth;
		life_chessBoard.boardImageView = (ImageView) findViewById(R.id.board);
		
		LinearLayout statusBtns = (LinearLayout)findViewById(R.id.statusbar);
		statusBtns.setLayoutParams(new LinearLayout.LayoutParams(MainHelper.screenWidth, bottombarHeightPixels));
		
		//设置底部按钮
		initAllButtons();

        counttime=(TextView)findViewById(R.id.counttime);

        counttime.getLayoutParams().width=MainHelper.screenWidth-150;
        counttime.getLayoutParams().height=counttimeHeightPixels;

		// initTheHandler must run before startGame, because startGame starts the timer task, which
		// posts through that handler.
		String tiku_json_str = getIntent().getStringExtra("qipujson");
        m_lifeqipuinfo = new LifeQiPuInfo();
        m_lifeqipuinfo.decode(tiku_json_str);
		initTheHandler();
        startGame();
	}
	 
	/**
	 * Network handler. A MSG_NOTIFY_OPEN_TIMU message carries the JSON of another problem, which
	 * replaces the current record and restarts play. Messages that arrive while the activity is
	 * not active are dropped.
	 */
	@Override
	protected void initHandler() {
		mHandler = new Handler()
		{
			
			@Override
			public void handleMessage(Message msg)
			{
				if (!isActive()) return;
				
				if (msg.what == MessageType.MSG_NOTIFY_OPEN_TIMU) 
				{
					if (! isActive()) return;
					String qiputext = (String) msg.obj;
                    m_lifeqipuinfo.decode(qiputext);
					startGame();
                }
            }

		};
	}
	
	
	/**
	 * UI-thread target of the timer task. What 0 plays the pending reply, 1 steps the solution
	 * playback and 2 advances the wrong-move blink, so all engine and board work stays on the main
	 * thread.
	 */
	public void initTheHandler() {
		// 定义消息处理器，实现接收其他线程传来的消息
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						// 电脑下子
						computeProcess();			
						//判断输赢
						break;
					case 1:
						// 自动闪烁正解变化图
						process_Solution();
						break;
		
					case 2:
						// 自动显示错误落子
						process_showMoveFailed();
						break;
					default:
						break;
					}
				}
			}
		};
	}
	
	/**
	 * Posts a message that carries only a what code; the timer thread calls it.
	 */
	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	//响应棋盘上的点击事件
	public void clickBoardCoord(short index){
		playerClickToMove(index);
	}
	
	/**
	 * Tells the web side the view has closed, restores the shared mark font sizes, and reloads the
	 * page if a problem was passed. It then stops the timer and engine and drops queued handler
	 * messages, so no late message reaches the destroyed views.
	 */
	protected void onDestroy() {
		//通知web端，已退出
		TiKuWebActivity.tikuViewClose();
		bShowSolution = false;
		TiKuStepMark.setTextSize(nOldLifeStepMarkTextSize);
        TiKuLetterMark.setTextSize(nOldLifeLetterMarkTextSize);
        
        //结束时刷新页面
		if (m_bPassTimu)
            TiKuWebActivity.webview_reload();
		
		destory();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

    /**
     * Builds a problem thumbnail without touching activity state. It crops the stone area out of
     * the board thumbnail, draws each setup stone image at its cross point, and overlays a lock or
     * a finished badge. Color 2 gets the black image and anything else the white one;
     * ChessBoard.stoneType picks the image set. It returns null only if the bitmap cannot be
     * created.
     */
    public static Bitmap CreateBitmapFromSGF(Context context, String strSGF, boolean bIsFinished, boolean bIsLock) {
        SGFTree sgf = TelnozoUtil.getSGFTree_Str(strSGF);
        Rect rcStoneArea = TelnozoUtil.getSGFStoneArea(sgf);
        RectF rfStoneArea = TelnozoUtil.getWYGoStonesRect(1.0f, rcStoneArea, false);

        Bitmap backBitmap = LifeBoard.createBoardBitmap_Thumbnails(context);

        ArrayList<ChangedStone> sgfStones = TelnozoUtil.getSGFPlaceStones(sgf);

        // 算显示尺寸
        int scale = (int)rfStoneArea.width();
        int dstBoardWidth;
        if (scale < 0) {
            dstBoardWidth = 48;
        } else {
            dstBoardWidth = scale;
        }

        Bitmap trueBitmap;
        trueBitmap = Bitmap.createBitmap(dstBoardWidth, dstBoardWidth, Bitmap.Config.ARGB_8888);
        if (trueBitmap == null) return null;

        Canvas canvas = new Canvas(trueBitmap);
        //画底图
        Paint painter = new Paint();
        painter.setColor(Color.BLACK);
        painter.setAntiAlias(false);

        Rect rcFrom = new Rect();
        RectF rfTo = new RectF();
        rcFrom.left = (int)rfStoneArea.left;
        rcFrom.top = (int)rfStoneArea.top;
        rcFrom.right = rcFrom.left + scale;
        rcFrom.bottom = rcFrom.top + scale;
        rfTo.left = 0;
        rfTo.top = 0;
        rfTo.right = dstBoardWidth;
        rfTo.bottom = dstBoardWidth;

        canvas.drawBitmap(backBitmap, rcFrom, rfTo, painter);

        // Ratio of the output side to the source width. It scales stone offsets and the stone
        // radius from board coordinates into the thumbnail.
        float ampRatio = dstBoardWidth / scale;
        float fwidth, fheight, fRadius;
        int nCrossX, nCrossY;

        fRadius = ampRatio*MainHelper.chessRadius;
        Bitmap newBitmap;
        for (int i=0; i< sgfStones.size(); i++){

            short sCoordIndex = sgfStones.get(i).getM_wCoord();

            if (sgfStones.get(i).getM_nColor() == 2) {
                if (ChessBoard.stoneType == 0 ) {
                    newBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackstone);
                } else if ( ChessBoard.stoneType == 1 ){
                    newBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackstone_hqs);
                } else{
                    newBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackstone2020);
                }
            } else{
                if (ChessBoard.stoneType == 0 ) {
                    newBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.whitestone);
                } else if ( ChessBoard.stoneType == 1 ){
                    newBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.whitestone_hqs);
                } else{
                    newBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.whitestone2020);
                }
            }

            if (newBitmap != null) {
                nCrossX = Coord.parseCroosX(sCoordIndex);
                nCrossY = Coord.parseCroosY(sCoordIndex);
                // The cross point minus the radius gives the stone's top-left on the full board;
                // subtracting the area origin then moves it into the cropped frame.
                fwidth = TelnozoUtil.crossPoints[nCrossX][nCrossY].getX() - MainHelper.chessRadius;
                fheight = TelnozoUtil.crossPoints[nCrossX][nCrossY].getY() - MainHelper.chessRadius;
                fwidth -= rfStoneArea.left;
                fheight -= rfStoneArea.top;
                fwidth *= ampRatio;
                fheight *= ampRatio;
                rcFrom.left = 0;
                rcFrom.top = 0;
                rcFrom.right = newBitmap.getWidth();
                rcFrom.bottom = newBitmap.getHeight();

                rfTo.left = fwidth;
                rfTo.top = fheight;
                rfTo.right = fwidth + fRadius*2;
                rfTo.bottom = fheight + fRadius*2;
                canvas.drawBitmap(newBitmap, rcFrom, rfTo, painter);
                newBitmap.recycle();
            }
        }

        //显示锁的图像
        if (bIsLock) {
            Bitmap lockBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_lock);
            rcFrom.left = 0;
            rcFrom.top = 0;
            rcFrom.right = lockBitmap.getWidth();
            rcFrom.bottom = lockBitmap.getHeight();

            // The badge spans 60% of the side and is centered: a 200 px side gives midSize 120,
            // covering 40..160 on both axes. A locked problem shows only the lock, even when it is
            // also finished.
            int midSize = (int)(dstBoardWidth*0.6f);
            int distPointLeft = dstBoardWidth/2 - midSize/2;
            int distPointTop = dstBoardWidth/2 - midSize/2;
            rfTo.left = distPointLeft;
            rfTo.top = distPointTop;
            rfTo.right = dstBoardWidth/2 + midSize/2;
            rfTo.bottom = dstBoardWidth/2 + midSize/2;
            canvas.drawBitmap(lockBitmap, rcFrom, rfTo, painter);
            lockBitmap.recycle();
        }

        //显示完成的图像
        else if (bIsFinished) {
            Bitmap lockBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_finish);
            rcFrom.left = 0;
            rcFrom.top = 0;
            rcFrom.right = lockBitmap.getWidth();
            rcFrom.bottom = lockBitmap.getHeight();

            int midSize_Suit = (int)(dstBoardWidth*0.6f);
            int distPointLeft_Suit = dstBoardWidth/2 - midSize_Suit/2;
            int distPointTop_Suit = dstBoardWidth/2 - midSize_Suit/2;
            rfTo.left = distPointLeft_Suit;
            rfTo.top = distPointTop_Suit;
            rfTo.right = dstBoardWidth/2 + midSize_Suit/2;
            rfTo.bottom = dstBoardWidth/2 + midSize_Suit/2;
            canvas.drawBitmap(lockBitmap, rcFrom, rfTo, painter);
            lockBitmap.recycle();
        }

        canvas.save();
        canvas.restore();

        return trueBitmap;
    }

	// 开始一个新游戏
	void startGame(){
		//通知web端，已打开
		TiKuWebActivity.tikuViewOpen();
		//统计进入题目
		MobclickAgent.onEvent(this, "LifeLoadTopic");		
		
		//设置初始数据
		bInLoadGameProcess = true;
		//计算新开始棋局所占范围
        Rect rcSGFStoneArea = TelnozoUtil.getSGFStoneArea_Str(m_lifeqipuinfo.strSGF);
        // startGame loads m_lifeqipuinfo's problem from scratch. It fixes the zoom for the stone
        // area, sizes the mark fonts, replaces the engine and timer, lays out the setup stones and
        // scans the tree. Redo, research, solution, the failure dialog and the network handler all
        // restart through it. SGF text whose stone area cannot be computed stops here with an
        // alert.
        if (rcSGFStoneArea == null) {
            showAlert(getApplicationContext().getString(R.string.tiku_sgf_error));
            return;
        }
        float ampRatio = TelnozoUtil.getSuitAmpRatio(rcSGFStoneArea);
		// 动态设置棋盘上的显示文字大小
        float newFontHeight = 0.55f * ampRatio * MainHelper.chessDiameter;
        // The target glyph height, newFontHeight, is 0.55 of the zoomed stone diameter.
        int upperFontSize = 14;
        int downFontSize = 14;
		// Scans sizes from 50 down to 11 for the first whose glyph is shorter than the target,
		// then uses one size smaller. If size 24 is the first to fit, 23 is used; if none fits, 14
		// stays.
		for (int i = 50; i > 10; --i){
			float nFontHeight = TiKuStepMark.getFontHeight(i);
			if (nFontHeight * 1.0f < newFontHeight) {
                upperFontSize = i-1;
				break;
			}
		}
        // setTextSize returns the earlier size; the one before the first load (no engine yet) is
        // kept for onDestroy to restore because these sizes are set on the mark classes, not per
        // board.
        int nPrevTextSize = TiKuStepMark.setTextSize(upperFontSize);
        if (cwygo == null) nOldLifeStepMarkTextSize = nPrevTextSize;

        for (int i = 50; i > 10; --i){
            float nFontHeight = TiKuLetterMark.getFontHeight(i);
            if (nFontHeight * 1.0f < newFontHeight) {
                downFontSize = i-1;
                break;
            }
        }
        nPrevTextSize = TiKuLetterMark.setTextSize(downFontSize);
        if (cwygo == null) nOldLifeLetterMarkTextSize = nPrevTextSize;
        // 算显示区域
        RectF winRect = TelnozoUtil.getWYGoStonesRect(ampRatio, rcSGFStoneArea, false);
		//重置棋盘
		destory();
		// The earlier destory() stops the old timer and releases the old engine before start()
		// builds new ones, so the previous task cannot keep posting messages against a stale
		// engine.
		life_chessBoard.clear();
        life_chessBoard.initChessBoardParameters(ampRatio, rcSGFStoneArea, winRect);
		// The body of start() reads none of these arguments.
		start(5, 0, 1, 2, 3);
		// 载入sgf,并进行预处理
        SGFTree sgfTree = TelnozoUtil.getSGFTree_Str(m_lifeqipuinfo.strSGF);
        // startLifeGame needs the engine that start() just built. goThroughLifeGameTree needs the
        // pSGFBeginStepInfo that startLifeGame sets.
        startLifeGame(sgfTree);
        //遍历棋谱树，收集评判所需信息
        goThroughLifeGameTree();
        //结束设置初始数据

        // 各个参数界面的初始化
		bInLoadGameProcess = false;
		nFailedMoveCount = 0;
		checkButtons();

	}

    /**
     * Fills the wheel with the given items, starts at the first one and makes it cyclic with an
     * overshoot animation.
     */
    private void initWheel(WheelView wheel, String[] items)
    {
        wheel.setAdapter(new StrericWheelAdapter(items));

        // set current item
        wheel.setCurrentItem(0);
        wheel.setCyclic(true);
        wheel.setInterpolator( new AnticipateOvershootInterpolator() );
    }

    /**
     * The arrows request the neighbouring problems. The five bottom buttons share one size: width
     * (screenWidth-70)/5.5 and height 45% of that, so a 720 px screen gives 118 by 53.
     */
    private void initAllButtons() {

        prevgamebtn = (ImageButton) findViewById(R.id.prev_life_game);
        prevgamebtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPrevGame();
                    }
                }
        );

        nextgamebtn = (ImageButton) findViewById(R.id.next_life_game);
        nextgamebtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadNextGame();
                    }
                }
        );

        //计算按钮高宽
        int btnWidth = (int)((MainHelper.screenWidth - 70)/5.5);
        int btnHeight= (int)(btnWidth * 0.45);
        redobtn = (Button) findViewById(R.id.life_redo);
        redobtn.getLayoutParams().width = btnWidth;
        redobtn.getLayoutParams().height = btnHeight;
        redobtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startGame();
                    }
                }
        );
        backbtn = (Button) findViewById(R.id.life_back);
        backbtn.getLayoutParams().width = btnWidth;
        backbtn.getLayoutParams().height = btnHeight;
        backbtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored during loading. In research mode it undoes one engine move.
                        // Otherwise, unless a reply is pending, it undoes up to two moves, the
                        // reply and the player's move, stepping the tree cursor back with each so
                        // tree and engine stay aligned.
                        if (bInLoadGameProcess)
                            return;
                        if (bInResearchMode) {
                            if (cwygo.GetRealStepCount() > 0) {
                                cwygo.RependMove();
                                updateChessBoard();
                            }
                        } else if (!bWaitComputer) {
                            if (cwygo.GetRealStepCount() > 0) {
                                sgfMovePrev();
                                cwygo.RependMove();
                                updateChessBoard();
                            }
                            if (cwygo.GetRealStepCount() > 0) {
                                sgfMovePrev();
                                cwygo.RependMove();
                                updateChessBoard();
                            }
                        }
                        checkButtons();
                    }
                }
        );
        researchbtn = (Button) findViewById(R.id.life_research);
        researchbtn.getLayoutParams().width = btnWidth;
        researchbtn.getLayoutParams().height = btnHeight;
        researchbtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // resetGame comes first because startGame clears bInResearchMode through
                        // initParams; a flag set before the reset would be lost. Entering research
                        // disables redo and solution.
                        if (bInLoadGameProcess)
                            return;
                        if (bInResearchMode) {
                            resetGame();
                            bInResearchMode = false;
                            redobtn.setEnabled(true);
                            solutionbtn.setEnabled(true);
                            researchbtn.setText(R.string.life_research_title);
                        } else {
                            resetGame();
                            updateTitleText(getApplicationContext().getString(R.string.life_research_in_title));
                            bInResearchMode = true;
                            redobtn.setEnabled(false);
                            solutionbtn.setEnabled(false);
                            researchbtn.setText(R.string.life_research_end_title);
                        }
                        checkButtons();
                    }
                }
        );
        solutionbtn = (Button) findViewById(R.id.life_solution);
        solutionbtn.getLayoutParams().width = btnWidth;
        solutionbtn.getLayoutParams().height = btnHeight;
        solutionbtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starting playback resets the board first, since the reset clears the
                        // flag, and then plays the first solution move at once. If there is no
                        // move, playback ends straight away. Pressing again resets the board and
                        // ends playback.
                        if (bInLoadGameProcess)
                            return;
                        if (!bShowSolution) {
                            resetGame();
                            bShowSolution = true;
                            nShowSolutionTime = System.currentTimeMillis();
                            solutionbtn.setEnabled(false);
                            boolean bSuccess = sgfLifeMoveNext_CorrectSelect(false);
                            if (bSuccess)
                                nShowSolutionTime = System.currentTimeMillis();
                            else {
                                bShowSolution = false;
                                solutionbtn.setEnabled(true);
                            }
                            solutionbtn.setText(R.string.life_research_end_title);
                        } else {
                            resetGame();
                            bShowSolution = false;
                            solutionbtn.setText(R.string.life_solution_title);
                        }
                        checkButtons();
                    }
                }
        );
        exitbtn = (Button) findViewById(R.id.life_exit);
        exitbtn.getLayoutParams().width = btnWidth;
        exitbtn.getLayoutParams().height = btnHeight;
        exitbtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmExit();
                    }

                }
        );
    }

    /**
     * When the tree has no further move, the solution run stops and the buttons are refreshed.
     */
    private void process_Solution() {
        //自动闪烁正解变化图
        boolean bSuccess = sgfLifeMoveNext_CorrectSelect(false);
        // A successful step restarts the one-second wait that the timer measures.
        if (bSuccess)
            nShowSolutionTime = System.currentTimeMillis();
        else {
            bShowSolution = false;
            checkButtons();
        }
    }

    /**
     * States 0 and 1 each advance one step and redraw the marker with the new state. State 2
     * removes the marker and zeroes the time, so the timer stops posting. From showFailedNotMove
     * the marker goes 0 → 1 → 2 → removed over three timer posts, each just over 100 ms apart.
     */
    private void process_showMoveFailed() {
        if (nFailedMoveFlag == 0 || nFailedMoveFlag == 1) {
            nShowFailedMoveTime = System.currentTimeMillis();
            nFailedMoveFlag++;
            life_chessBoard.addLifeFailedMove(wFailedMoveCoord, nFailedMoveFlag);
        } else if (nFailedMoveFlag == 2) {
            nFailedMoveFlag = -1;
            nShowFailedMoveTime = 0;
            life_chessBoard.deleteLifeFailedMove(wFailedMoveCoord);
        }
    }

    /**
     * Does nothing at the first problem of the set; otherwise it asks TiKuWebActivity for the
     * problem whose id is one lower.
     */
    private void loadPrevGame(){
		if (bInLoadGameProcess)
			return;
		if (m_lifeqipuinfo.nStartQipuID == m_lifeqipuinfo.nQipuID) {
			return;
		}
		//加载上一局
        TiKuWebActivity.getTimu(m_lifeqipuinfo, m_lifeqipuinfo.nQipuID-1);
	}

	private void showCompleteAll(){
		showAlert(getApplicationContext().getString(R.string.showCompleteAll));
	}
	private void showNeedCompleteThisOne(){
		showAlert(getApplicationContext().getString(R.string.showNeedCompleteThisOne));
	}
	
	/**
	 * The checks run in order: past the end shows "all complete", not yet reached asks the player
	 * to finish this one, and beyond the free range offers VIP. Only when all of them pass is the
	 * next id requested. Example: current 5 and furthest 5 are stopped by the second check.
	 */
	private void loadNextGame(){
		if (bInLoadGameProcess)
			return;
		//加载下一局
		if (m_lifeqipuinfo.nQipuID >= m_lifeqipuinfo.nEndQipuID) {
			showCompleteAll();
			return;
		}
		if (m_lifeqipuinfo.nQipuID >= m_lifeqipuinfo.nMovedQipuID) {
			showNeedCompleteThisOne();
			return;
		}
		if (m_lifeqipuinfo.nQipuID >= m_lifeqipuinfo.nFreeToQipuID) {
			askToBuyVIP();
			return;
		}
		TiKuWebActivity.getTimu(m_lifeqipuinfo, m_lifeqipuinfo.nQipuID+1);
	}
	
	//重新开始本题
	private void resetGame() {
		startGame();
	}
	
	// 棋谱向上走
	private void sgfMovePrev(){
		// Moves the cursor to its parent, but never above the setup node or the tree root; it does
		// nothing without a cursor.
		if (pSGFCurrentTrunk == null) return;
		if (pSGFCurrentTrunk.parentPos() == null) return;
		
		if (pSGFCurrentTrunk == pSGFBeginStepInfo) return;
		else pSGFCurrentTrunk = pSGFCurrentTrunk.parentPos();
	}
	
	/**
	 * Back without repeat opens the exit dialog, and the volume keys change the music stream.
	 * Every key returns true, so the system never handles back on its own.
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        		confirmExit();
	        }
	        
	        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        switch(keyCode){
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	        	return true;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	        	return true;
	        default:
	        	return true;
	        }
	 }

	/**
	 * The activity only finishes through the positive button; cancel leaves everything as it was.
	 */
	private void confirmExit() {			
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getApplicationContext().getString(com.telnozo.R.string.mm_005));
		dialog.setNegativeButton(getApplicationContext().getString(com.telnozo.R.string.cancel),new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int i) {
	        	//取消
	        	 
	         }
		});
		dialog.setPositiveButton(getApplicationContext().getString(com.telnozo.R.string.ok),new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int i) {
	        	//退出
	        	 finish();
	         }
		});
		dialog.show();
	}
	
	//开始定时器
	class TimeCountTask extends AsyncTask<Integer,String,Integer> {	

        /**
         * Timer loop on the pool. Every 50 ms it checks three deadlines and posts a message for
         * each one that has passed. It ends when interrupted, which shutdownNow in destory causes.
         */
        @Override
        protected Integer doInBackground(Integer... t) {	
        	while (true) {
                try {
                    Thread.sleep(50);
                }catch(InterruptedException e) {
                        Log.e(TimeCountTask.class.getCanonicalName(), "Interrupted.");
                    break;
                }
                nTimes++;
                //闪烁错误着法
                if (nShowFailedMoveTime > 0 && System.currentTimeMillis() - nShowFailedMoveTime > 100) { 	 
                	nShowFailedMoveTime = System.currentTimeMillis();
        			sendMsg(2);
        		}
                // 延时800ms走电脑棋
                if (bWaitComputer) {
                    // bSentMsg stops the reply message from being posted again on every tick
                    // before the UI thread has handled it. It clears once waiting ends or a new
                    // player move is accepted.
                    if (System.currentTimeMillis() - nHumanClickToMoveTime > 800 && !bSentMsg) {
                        bSentMsg = true;
                        sendMsg(0);
                    }
                } else
                    bSentMsg = false;

                //闪烁正解变化图
                if (bShowSolution && System.currentTimeMillis() - nShowSolutionTime > 1000) {
                    // Solution steps fire once more than a second has passed since the last step.
                    nShowSolutionTime = System.currentTimeMillis();
                    sendMsg(1);
                }
            }
            return 0;
        }
	}
  
	
	private static int nTimes = 0;
	private volatile boolean bSentMsg=false;
	
	/**
	 * The single network message type this screen subscribes to; initHandler handles it.
	 */
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		HashSet<Integer> types = new HashSet<Integer>();
		types.add(MessageType.MSG_NOTIFY_OPEN_TIMU);
		return types;
	}

	@Override
	protected void doSthBeforeAcceptInvite() {
		finish();	//关闭主界面
		MainHelper.setDelegatedToStartGame(true); //防止当前activity触发finish事件
	}
	
	@Override
	protected void networkconnected() {}

	@Override
	protected void networkdisconn() {}
	
	public void onSecond() {}

	@Override
	protected void refresh() {}

	private void initExecutor() {
		LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(THREAD_NUM);
	}

	/**
	 * Creates and starts a fresh engine with fixed settings, gives it to the board and sets the
	 * board's color to 2.
	 */
	public void initWyGo() {
		this.cwygo = new CWyGo();
		this.cwygo.Start(0, 2, 2, 0, "",true);
		life_chessBoard.setWyGo(cwygo);
		life_chessBoard.setMyColor(2);
	}

	/**
	 * Runs on the pool rather than AsyncTask's default serial executor, where an endless loop
	 * would hold up other tasks.
	 */
	private void initTimeCounter() {
		TimeCountTask timecount = new TimeCountTask();
		timecount.executeOnExecutor(LIMITED_TASK_EXECUTOR,0);
	}

	/**
	 * 启动游戏
	 */
	public void start(int gameClass, int gameID, int roomLevel, int role,
					  int taskLevel) {
		// The executor must exist before the timer is submitted, and the engine before any timer
		// message can reach it.
		initExecutor();

		initWyGo();
		initTimeCounter();
	}

	/**
	 * Works even before anything was created, since both the executor and the engine are
	 * null-checked.
	 */
	private void destory() {
		if (LIMITED_TASK_EXECUTOR != null)
			LIMITED_TASK_EXECUTOR.shutdownNow();
		asyncTaskList.clear();

		if (cwygo != null) {
			cwygo.destory(cwygo.getId());
		}
		life_chessBoard.clear();
	}
	
	
	//电脑完成下法
	protected void computeProcess() {
		// Runs on the UI thread once the 800 ms delay has passed. The flag check drops a stale
		// message when a reset or a decided result has already ended the wait. It plays the reply
		// chosen from the tree, ends the wait, refreshes the buttons and judges the new node.
		if (bWaitComputer) {
            sgfLifeMoveNext_CorrectSelect(true);
			bWaitComputer = false;
			checkButtons();
			//判断电脑走完这步棋后双方局面，输赢或不败
			judgeWinOrFailed();			
		}
	}
	
	//手筋：判断双方局面,输:-1, 赢:1, 没有出结果:0
	protected int judgeCurrStatus_ShouJin() {
		// Rule for nSGFType 2: a node with children is undecided. At a leaf it walks back to the
		// setup node, requiring every node to be its parent's first child. Example: begin → A
		// (first child) → B (second child) → leaf fails at B and gives -1, while a path of first
		// children only gives 1.
		int status = 0;
		if (pSGFCurrentTrunk.haschildren()) return status;
		else {
			TreeNode nextNode = pSGFCurrentTrunk;
			TreeNode currentNode = nextNode.parentPos();
			
			status = 1;
			//倒着检查是否一直沿第一分支
			while (true) {
				if (nextNode == pSGFBeginStepInfo) {
					status = 1;
					break;
				} else {
					if (currentNode.firstchild() == nextNode) {
						nextNode = currentNode;
						currentNode = nextNode.parentPos();
					} else {
						//不是手筋变化图，判为失败
						status = -1;
						break; 
					}
				}
			}
		}
		
		return status;
	}
	
	//判断当前节点是否结束，以及是对方赢还是自己赢
	//输:-1, 赢:1, 没有出结果:0
	protected int judgeCurrStatus() {		
		// Returns 0 while the node has children, so play continues. At a leaf, failure words in
		// the comment take precedence over win words, and a tree with no branches counts every
		// leaf as solved. Simple trees also accept a correct node name anywhere up to the root, a
		// tree with no comments or names, or a comment only on the setup node. Complex trees treat
		// any other leaf as failed. A simple-tree leaf matching none of these stays at 0.
		if (m_lifeqipuinfo.nSGFType == 2) 
			return judgeCurrStatus_ShouJin();
		
		if (pSGFCurrentTrunk.haschildren())
			return 0;
		else {
			//判当前节点的comments是否含有输赢标志
			TreeNode chessStatus_Result = pSGFCurrentTrunk;
			String node_comments = getNodeComment(chessStatus_Result);			
			if (hasFailedFlag(node_comments)) return -1;
			if (hasWinFlag(node_comments)) return 1;
			if (!bSGFHaveBranch) return 1; //没有分支，走到底即正确


			if (m_lifeqipuinfo.bIsComplexSgf == false) {
				//向上遍历所有节点，如果有一个节点的NodeName包含输赢标志，则赢
				TreeNode chessStatus_Traveling = pSGFCurrentTrunk;
				while (chessStatus_Traveling != null) {
					String node_Name = getNodeName(chessStatus_Traveling);
					if (hasNodeNameWin(node_Name)) return 1;
					chessStatus_Traveling = chessStatus_Traveling.parentPos();
				}
				
				chessStatus_Traveling = pSGFBeginStepInfo;
				int nChildrenCount = getNodeChildCount(chessStatus_Traveling);
				if (nChildrenCount == 1 && bSGFHaveComments == false && bSGFHaveNodeName == false) {
					return 1; //如果根节点只有一个子节点，且整盘棋没有注释和NodeName
				}
				
				//如果整盘棋都没有注释和NodeName
				if (bSGFHaveComments == false && bSGFHaveNodeName == false) 
					return 1;
				
				//如果只有第一手comment
				if (bSGFHaveComments && m_bSGFCommentsJustFirst && bSGFHaveNodeName == false) 
					return 1;
				
			} else {
				
				if (pSGFCurrentTrunk.haschildren() == false) {
					//复杂结构：走到叶子仍未判出输赢，判为失败
					return -1;
				}
				
			}
			
		}
		return 0;
	}
	
	//判断游戏是否结束
	protected void judgeWinOrFailed() {

		//判结果
		int winStatus= judgeCurrStatus();
			
		// -1 shows the failure dialog. 1 reports a pass for any problem up to the furthest
		// reached; passing exactly the furthest one before the end moves it on by one (current 7,
		// furthest 7, end 10 → furthest 8) before the win dialog shows. Both results clear the
		// wait so no reply is played, and 0 changes nothing.
		if (winStatus == -1) {
			//错了
			addFailureView(0);
			bWaitComputer = false;
		} else if (winStatus == 1) {
			//对了
			if (m_lifeqipuinfo.nQipuID <= m_lifeqipuinfo.nMovedQipuID) {
                TiKuWebActivity.passTimu(m_lifeqipuinfo, m_lifeqipuinfo.nQipuID);
                m_bPassTimu = true;
			    if (m_lifeqipuinfo.nQipuID == m_lifeqipuinfo.nMovedQipuID && m_lifeqipuinfo.nMovedQipuID < m_lifeqipuinfo.nEndQipuID) {
                    //解锁下一题
                    m_lifeqipuinfo.nMovedQipuID += 1;
                    checkButtons();
                }
			}
			addWinView();
			bWaitComputer = false;
		}
	}
	
	
	//取当前节点的NodeName
	protected String getNodeName(TreeNode node) {
		//遍历节点的动作列表，如 B AB C LB 等
		for (ListElement e = node.node().actions(); e != null; e = e.next()) {
			// Returns the first N property of the node, trimmed, or null when it has none.
			Action a = (Action)e.content();
			if (a.type().equals("N")) {
				return a.argument().trim();
			}
		}
		return null;
	}
	
	//取当前节点的comment			
	protected String getNodeComment(TreeNode node) {
		//遍历节点的动作列表，如 B AB C LB 等
		for (ListElement e = node.node().actions(); e != null; e = e.next()) {
			// Returns the first C property of the node, trimmed, or null when it has none.
			Action a = (Action)e.content();
			if (a.type().equals("C")) {
				return a.argument().trim();
			}
		}
		return null;
	}
	
	//取本节点走着
	protected short getNodeMoveCoord(TreeNode node) {
		// Coordinate of the node's first B or W move. It is 0 when the node has no move, and
		// callers read 0 as "no move".
		for (ListElement e = node.node().actions(); e != null; e = e.next()) {
			Action a = (Action)e.content();
			if (a.type().equals("B") || a.type().equals("W")) {
				short coord = TelnozoUtil.getCoordFromStr((String) a.arguments().content());
				return coord;
			}
		}
		return 0;
	}
	
	//取本节点走着颜色
	protected int getNodeMoveColor(TreeNode node) {
		// B gives 2 and W gives 1; a node without a move defaults to 2.
		for (ListElement e = node.node().actions(); e != null; e = e.next()) {
			Action a = (Action)e.content();
			if (a.type().equals("B")) {
				return 2;
			} else if (a.type().equals("W")) {
				return 1;
			}
		}
		return 2;
	}

	//取本节点有几个树枝
	protected int getNodeChildCount(TreeNode node) {
		// Number of variations below the node: 0 for a leaf, and 1 at once when the first and last
		// child are the same node.
		int count = 0;
		if (node.haschildren()) {
			if (node.firstChild() == node.lastChild()) 
				return 1;
			else {
				for (ListElement e = node.children().first();e != null; e = e.next()) {
					count++;
				}
			}
		}
		return count;
	}
	
	//判断着法是否在当前节点的树枝内
	boolean moveIsInChild(TreeNode node, short coord) {
		//遍历所有树枝
		for (ListElement e = node.children().first();e != null; e = e.next()) {
			// True when any direct child plays coord.
			TreeNode childNode = (TreeNode)e.content();
			short move = getNodeMoveCoord(childNode);
			if (move == coord) return true;
		}
		return false;
	}
	
	//取从开始到特定节点的着法序列，逆顺的
	LinkedList getSGFMovePath(TreeNode startnode) {
		// Moves from startnode up to the setup node, which is excluded, nearest first. Example:
		// begin → a → b gives [b, a], and the setup node gives an empty list. The elements are
		// Short objects, as isTheSameMoves casts them.
		LinkedList moveList = new LinkedList();
		TreeNode currentnode = startnode;
		while (currentnode != null) {
			if (currentnode == pSGFBeginStepInfo) break;
			short move = getNodeMoveCoord(currentnode);
			moveList.add(move);
			currentnode = currentnode.parentPos();
		}
		return moveList;
	}

	//看两个着法链表是不是一样的
	boolean isTheSameMoves(LinkedList moveList1, LinkedList moveList2) {
		// Equal only when the lengths match and every position holds the same coordinate.
		if (moveList1.size() == moveList2.size()){
			for (int ii = 0; ii< moveList1.size(); ii++) {
				short move1 = (Short) moveList1.get(ii);
				short move2 = (Short) moveList2.get(ii);
				if (move1 != move2) {
					return false;
				}
			}
			return true;
		}	
		return false;
	}
	
	//遍历树，找到一个含moveList目标的trunk, 并返回该trunk
	TreeNode SearchMoves(TreeNode trunk, LinkedList moveList) {
		// Depth-first, pre-order search under trunk for the first node whose path equals moveList,
		// or null. Each visited node rebuilds its own path, so the cost grows with tree size times
		// depth.
		LinkedList trunkMovePath = getSGFMovePath(trunk);
		boolean bSame = isTheSameMoves(moveList, trunkMovePath);
		//判断是否完全匹配
		if (bSame) return trunk;
		
		for (ListElement e = trunk.children().first();e != null; e = e.next()) {
			TreeNode childNode = (TreeNode)e.content();
			TreeNode resultNode = SearchMoves(childNode, moveList);
			if (resultNode != null) {
				return resultNode;
			}
		}
		
		return null;
	}
	
	//判断着法是否在树内
	boolean moveIsInSGF(short coord) {
		//首先在当前节点的子节点里面去找，如果没有从根节点再去找一遍
		if (moveIsInChild(pSGFCurrentTrunk, coord) == false) {
			//在SGF的所有变化图内找着，找到则位置向前走
			LinkedList moveList = getSGFMovePath(pSGFCurrentTrunk);
			// coord is not a child of the cursor, so the same sequence is sought in other
			// variations. The target path is coord followed by the current path, nearest first;
			// with current path [b, a] and a tap c, the search looks for [c, b, a]. The cursor
			// jumps to the found node's parent so that confirmLifeMove can step into it.
			LinkedList findList= new LinkedList();
			findList.add(coord);
			for (int i = 0; i < moveList.size(); i++) {
				findList.add(moveList.get(i));
			}
			TreeNode foundnode = SearchMoves(pSGFBeginStepInfo, findList);
			if (foundnode != null) {
				pSGFCurrentTrunk = foundnode.parentPos(); 
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	//只要在这个分支的内部，发现有一个节点有 win的字样,就返回正确
	protected boolean childTreeHasWinFlag(TreeNode startNode) {
		
		// Searches the whole subtree for a win keyword in any comment and stops at the first hit;
		// node names are not checked.
		if (startNode == null) return false;
		
		if (hasWinFlag(getNodeComment(startNode))) return true;
		
		TreeNode childNode;
		for (ListElement e = startNode.children().first();e != null; e = e.next()) {
			childNode = (TreeNode)e.content();
			if (childTreeHasWinFlag(childNode))
				return true;
		}
		return false;
	}
	

	// 获取下一个着法位置的信息, 着特定的sgf, 选取正解支
	protected TreeNode getSpecNextStepInfo(boolean bComputer) {
		// Picks the next node in complex trees. At the setup node, or after a move by the first
		// mover, it takes the first child whose name marks it correct or whose subtree holds a win
		// comment, else the first child. After the opponent's move it tries the same, then a child
		// whose comment has no bad-move word, then the first child. A single child is taken
		// directly, and a leaf yields null.
		TreeNode spec_nextStep_Info = null;
		
		if (pSGFCurrentTrunk == pSGFBeginStepInfo) {
			int childCount = getNodeChildCount(pSGFCurrentTrunk);
			if (childCount != 1) {
				//有多个正解可能的时候，优先选择NodeName是正解的走到下一节点
				boolean bSetOKNode = false;
				for (ListElement e = pSGFCurrentTrunk.children().first();e != null; e = e.next()) {
					TreeNode childNode = (TreeNode)e.content();
					
					//NodeName比较合理，或则子树有含 win字样的comments
					String node_Name = getNodeName(childNode);
					if (specSGFNodeNameIsCorrect(node_Name) || childTreeHasWinFlag(childNode)) {
						spec_nextStep_Info = childNode;
						bSetOKNode = true;
						break;
					}
				}
				if (bSetOKNode == false && pSGFCurrentTrunk.haschildren()) {
					//什么都没找到，就走个firstChild
					spec_nextStep_Info = pSGFCurrentTrunk.firstChild();
				}	
				
			} else {
				//只有一条路，自然可以走着
				if (pSGFCurrentTrunk.haschildren() == true) {
					spec_nextStep_Info = pSGFCurrentTrunk.firstChild();
				}
			}
		} else {			
			int currentColor = getNodeMoveColor(pSGFCurrentTrunk);
			int childCount = getNodeChildCount(pSGFCurrentTrunk);
			if (childCount != 1) {
				//找到有正解可能的走法
				if (firstLifeMoveColor == currentColor) {

					boolean bSetOKNode = false;
					for (ListElement e = pSGFCurrentTrunk.children().first();e != null; e = e.next()) {
						TreeNode childNode = (TreeNode)e.content();
						
						//NodeName比较合理，或则子树有含 win字样的comments
						String node_Name = getNodeName(childNode);
						if (specSGFNodeNameIsCorrect(node_Name) || childTreeHasWinFlag(childNode)) {
							spec_nextStep_Info = childNode;
							bSetOKNode = true;
							break;
						}
					}
					
					if (bSetOKNode == false && pSGFCurrentTrunk.haschildren()) {
						//什么都没找到，就走个firstChild
						spec_nextStep_Info = pSGFCurrentTrunk.firstChild();
					}
				} else { 
					//优先NodeName正解的，其次是comment不是坏棋的
					boolean bSetOKNode = false;
					for (ListElement e = pSGFCurrentTrunk.children().first();e != null; e = e.next()) {
						TreeNode childNode = (TreeNode)e.content();
						
						//NodeName比较合理，或则子树有含 win字样的comments
						String node_Name = getNodeName(childNode);
						if (specSGFNodeNameIsCorrect(node_Name) || childTreeHasWinFlag(childNode)) {
							spec_nextStep_Info = childNode;
							bSetOKNode = true;
							break;
						}
					}
						
					if (bSetOKNode == false) {
						for (ListElement e = pSGFCurrentTrunk.children().first();e != null; e = e.next()) {
							TreeNode childNode = (TreeNode)e.content();
							
							//comment里没有“恶手”“不好”“错误”“无理”等字样
							String node_Comment = getNodeComment(childNode);
							if (specSGFCommentIsBad(node_Comment) == false) {
								spec_nextStep_Info = childNode;
								bSetOKNode = true;
								break;
							}
						}
					}
					
					if (bSetOKNode == false && pSGFCurrentTrunk.haschildren()) {
						//什么都没找到，就走个firstChild
						spec_nextStep_Info = pSGFCurrentTrunk.firstChild();
					}
				}
			} else {
				//只有一条路，自然可以走着
				if (pSGFCurrentTrunk.haschildren() == true) {
					spec_nextStep_Info = pSGFCurrentTrunk.firstChild();
				}
			}
		}
		return spec_nextStep_Info;
	}
	
	/**
	 * Follows only first children from node downward and returns true at the first name or comment
	 * with a win word; other variations are not examined.
	 */
	boolean IsWinBranch(TreeNode node) {		
		TreeNode currentNode = node;
		//每个节点名字和comment都要看
		while (currentNode != null) {
			String node_Name = getNodeName(currentNode);
			if (hasWinFlag(node_Name)) {
				return true;
			}
			String node_Comment = getNodeComment(currentNode);
			if (hasWinFlag(node_Comment)) {
				return true;
			}

			currentNode = currentNode.firstChild();
		}
		return false;
	}

	// 获取下一个着法位置的信息, 不着特定的sgf
	protected TreeNode getCommonNextStepInfo() {
		
		// Simple trees choose a branch only at the setup node when it has several children: the
		// first whose main line is winning, else the first child. Anywhere else the first child is
		// taken, and a leaf gives null.
		TreeNode common_nextStep_Info = null;

		if (pSGFCurrentTrunk == pSGFBeginStepInfo) {
			
			int childCount = getNodeChildCount(pSGFCurrentTrunk);
			if (childCount != 1) {
				//有多个正解可能的时候，优先选择含win标志的分支
				boolean bSetOKNode = false;
				for (ListElement e = pSGFCurrentTrunk.children().first();e != null; e = e.next()) {
					TreeNode childNode = (TreeNode)e.content();
					
					//沿该分支第一条路径查找含 win 标志的名字或注释
					String node_Name = getNodeName(childNode);
					if (IsWinBranch(childNode)) {
						common_nextStep_Info = childNode;
						bSetOKNode = true;
						break;
					}
				}
				if (bSetOKNode == false && pSGFCurrentTrunk.haschildren()) {
					//什么都没找到，就走个firstChild
					common_nextStep_Info = pSGFCurrentTrunk.firstChild();
				}	
				
			} else {
				//只有一条路，自然可以走着
				if (pSGFCurrentTrunk.haschildren() == true) {
					common_nextStep_Info = pSGFCurrentTrunk.firstChild();
				}
			}
		} else {			

			if (pSGFCurrentTrunk.haschildren() == true) {
				common_nextStep_Info = pSGFCurrentTrunk.firstChild();
			}
			
		}
		return common_nextStep_Info;
	}

	// 判断到下一步出题者正解的着法
	// 方法为选取正解分支走下去，有着法时返回true
	protected boolean sgfLifeMoveNext_CorrectSelect(boolean bComputer) {
		// Moves the cursor onto the chosen child and plays its move. No choice, or a node without
		// a move, leaves coord at 0: nothing is played and false is returned, which ends solution
		// playback, though the cursor may already sit on the moveless node. The node's comment and
		// marks are shown either way.
		short coord = 0;
		if (m_lifeqipuinfo.bIsComplexSgf == false) {
			//简单的结构
			TreeNode specNextStepInfo = getCommonNextStepInfo();
			if (specNextStepInfo != null) {
				pSGFCurrentTrunk = specNextStepInfo;
				coord = getNodeMoveCoord(specNextStepInfo);
			}
		} else {
			//复杂的结构
			TreeNode specNextStepInfo = getSpecNextStepInfo(bComputer);	
			if (specNextStepInfo != null) {
				pSGFCurrentTrunk = specNextStepInfo;
				coord = getNodeMoveCoord(specNextStepInfo);
			}
		}
		if (coord > 0) {
			move(coord);
		}
		showLifeGameNodeComment(false);
		return coord > 0;
	}	
		

	//胜利界面显示
	protected void addWinView(){
		// Plays the win sound and shows a translucent dialog that touches outside cannot dismiss.
		// "Next" goes through loadNextGame's checks.
		GameEngineHelper.playLifeWin();
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getApplicationContext().getString(R.string.life_win_title));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		lp.alpha = 0.7f; // 透明度
		dialog.getWindow().setAttributes(lp);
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

	//失败界面显示
	protected void addFailureView(int nType){
		// judgeWinOrFailed passes type 0 and playerClickToMove passes type 1 after too many wrong
		// taps. The dialog's back button restarts the problem.
		GameEngineHelper.playLifeFailedAou();
		final Dialog dialog = new Dialog(this);
		if (nType == 0) 
			dialog.setTitle(getApplicationContext().getString(R.string.life_failed_title_0));
		else if (nType == 1) 
			dialog.setTitle(getApplicationContext().getString(R.string.life_failed_title_1));
		dialog.setContentView(R.layout.life_failed_view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		lp.alpha = 0.6f; // 透明度
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		Button backbtn = (Button) dialog.findViewById(R.id.life_back_button);
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				dialog.dismiss();
				resetGame();
			} 
		});
		dialog.show();
	}

	//显示错着的信息
	//红色闪烁该位置
	protected void showFailedNotMove(short coord) {
		// The tapped stone is not played, so the engine and cursor stay where they are. This only
		// starts the blink at state 0; the timer and process_showMoveFailed carry it on.
		GameEngineHelper.playLifeFailedAou();
		nFailedMoveFlag = 0;
		wFailedMoveCoord = coord;
		nShowFailedMoveTime=System.currentTimeMillis();
		life_chessBoard.addLifeFailedMove(coord, nFailedMoveFlag);
	}
	
	/**
	 * Later blocks override earlier ones, so each button ends with the state from the last block
	 * that sets it. The solution button, for instance, ends up enabled only when the current id is
	 * below the furthest reached.
	 */
	protected void checkButtons(){

		if (bWaitComputer == true || bInLoadGameProcess == true) {
			backbtn.setEnabled(false);
			researchbtn.setEnabled(false);
			redobtn.setEnabled(false);
			solutionbtn.setEnabled(false);

			//此处不能允许退出
			exitbtn.setEnabled(false);
		} else {
			backbtn.setEnabled(true);
			researchbtn.setEnabled(true);
			redobtn.setEnabled(true);
			solutionbtn.setEnabled(true);

			exitbtn.setEnabled(true);
		}

		if (bShowSolution) {
			researchbtn.setEnabled(false);
			redobtn.setEnabled(false);
			solutionbtn.setText(R.string.life_research_end_title);
		} else {
			researchbtn.setEnabled(true);
			redobtn.setEnabled(true);
			solutionbtn.setText(R.string.life_solution_title);
		}

		if (bInResearchMode) {
			redobtn.setEnabled(false);
			solutionbtn.setEnabled(false);
			if (cwygo == null||cwygo.GetRealStepCount()<1) {
				backbtn.setEnabled(false);
			} else {
				backbtn.setEnabled(true);
			}

			researchbtn.setText(R.string.life_research_end_title);
		} else {
			redobtn.setEnabled(true);
			solutionbtn.setEnabled(true);
			
			// Outside research mode undo removes two moves, so it needs at least two.
			if (cwygo==null||cwygo.GetRealStepCount() < 2) {
				backbtn.setEnabled(false);
			} else {
				backbtn.setEnabled(true);
			}

			researchbtn.setText(R.string.life_research_title);
		}
		prevgamebtn.setEnabled(true);
		nextgamebtn.setEnabled(true);
		
		//本题尚未完成，不让下一题执行
		if (m_lifeqipuinfo.nQipuID == m_lifeqipuinfo.nMovedQipuID)
			nextgamebtn.setEnabled(false);
		//第一题，不让上一题执行
		if (m_lifeqipuinfo.nQipuID == m_lifeqipuinfo.nStartQipuID)
			prevgamebtn.setEnabled(false);

		//可以执行正解
		if (m_lifeqipuinfo.nQipuID < m_lifeqipuinfo.nMovedQipuID) {
			solutionbtn.setEnabled(true);
		} else {
			solutionbtn.setEnabled(false);
		}
	}
	
	//棋谱跟随着法
	protected void confirmLifeMove(short move) {
		// Steps the cursor into the first child that plays move. If none matches, the cursor
		// stays, so moveIsInSGF must have positioned it beforehand.
		for (ListElement e = pSGFCurrentTrunk.children().first();e != null; e = e.next()) {
			TreeNode childNode = (TreeNode)e.content();
			short coord = getNodeMoveCoord(childNode);
			if (coord == move) {
				pSGFCurrentTrunk = childNode;
				break;

			}
		}

	}
	
	//点盘-生活
	protected void playerClickToMove(short coord) {
		// Illegal taps are ignored, and research mode just plays the move. Otherwise, unless a
		// reply is pending, a move missing from the tree counts as wrong: taps 1-3 blink and the
		// fourth opens the failure dialog. A tree move is played, timestamped for the 800 ms reply
		// delay, followed in the tree, shown and judged at once. Reaching a winning or losing leaf
		// therefore ends play before any reply.
		if (cwygo.CanMove(coord, cwygo.GetNextMoveColor())) {
			if (bInResearchMode) {
				move(coord);
			} else if (!bWaitComputer) {
				//判断是否在着法中
				if (moveIsInSGF(coord) == false) {
					++nFailedMoveCount;
					if (nFailedMoveCount > 3) {
						//错误
						addFailureView(1);
					} else {
						//闪烁提示错误着法
						showFailedNotMove(coord);
					}
				} else {
					nFailedMoveCount = 0;
					move(coord);
					nHumanClickToMoveTime = System.currentTimeMillis();
					confirmLifeMove(coord);
					bSentMsg = false;
					bWaitComputer = true;
					showLifeGameNodeComment(false);
					judgeWinOrFailed();
					
				}
			}
		}
		checkButtons();
	}

	/**
	 * The positive button logs the analytics event and opens the product list.
	 */
	private void askToBuyVIP() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.life_show_lock_info));
		
		
		dialog.setNegativeButton(getString(com.telnozo.R.string.cancel), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int i) {
	        	//取消
	         }
		});
		dialog.setPositiveButton(getString(com.telnozo.R.string.life_to_buy_vip), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int i) {
	        	//去购买VIP
	        	 toBuyVIP();
	         }
		});
		dialog.show();
	}

	public void toBuyVIP() {
        MobclickAgent.onEvent(this, "LifeToBuyVIP");
        startActivity(new Intent(this,ProductListActivity.class));
    }
	
// *********************************  棋类AI代码开始  ***************************************


	// 根据引擎当前步的变化更新棋盘
	private void updateChessBoard() {
		// Draws the changes from the engine's last step. Removed stones also trigger the capture
		// sound.
		updateChessBoard(cwygo.GetCurStepAddStones(), cwygo.GetCurStepDeleteStones());
	}
	
	private void updateChessBoard(ChangedStone[] add_stones, ChangedStone[] delete_stones) {
		if (add_stones != null && add_stones.length > 0) {
			life_chessBoard.addChess(add_stones);
		}
		
		if (delete_stones != null && delete_stones.length > 0) {
			life_chessBoard.deleteChess(delete_stones);
			GameEngineHelper.playKillSoundEffect();
		}
		life_chessBoard.invalidate();
	}
	
	/**
	 * A legal move goes to the engine with mode 1 and redraws the board. Coordinate 0 that CanMove
	 * rejects becomes a pass with mode 9. The step number is marked in either case, using the
	 * color read before the move.
	 */
	public void move(short coord) {
		int nMoveColor=cwygo.GetNextMoveColor();
		if (cwygo.CanMove(coord, nMoveColor)) {
			cwygo.Move(coord, 1);
			updateChessBoard();
			GameEngineHelper.playMoveSoundEffect();
		} else if (coord == 0) {
			GameEngineHelper.playPassSoundEffect(cwygo.GetNextMoveColor());
			cwygo.Move(coord, 9);
			updateChessBoard();
		}
		//标记手数
		life_chessBoard.markStepOnLastResearchPlayedChesses(coord, nMoveColor, cwygo.GetRealStepCount());
	}
	
	// 摆子
	public void place_move(short coord) {
		// Legal nonzero setup stones go to the engine with mode 65, and coordinate 0 with mode 73.
		// The board redraws only for a valid coordinate.
		if (coord!=0) {
			if (cwygo.CanMove(coord, cwygo.GetNextMoveColor())) {
				cwygo.Move(coord, 65);
			}
		} else {
			cwygo.Move(coord, 73);
		}
		if (Coord.IsValidCoord(coord)) {
			updateChessBoard();
		}
	}
	
	// 虚手
	public void pass(int chessColor) {
		// Plays the pass sound for the given color, then passes on the engine; the board is not
		// redrawn.
		if (cwygo == null) return;
		
		// 声音
		GameEngineHelper.playPassSoundEffect(chessColor);
		cwygo.Move((short) 0, 9);
	}


    //载入棋谱并摆出初始局面
	public void startLifeGame(SGFTree sgfTree) {
		//重置状态
		initParams();

        this.subBranchNodeList = new ArrayList<TreeNode>();
		

    	this.rootStack = new Stack<TreeNode>();
        this.LifeGameResearchCoordList = new ArrayList<Short>();
		this.LifeGameResearchIndex=0;

		this.LifeGameDescription=new StringBuffer();

		
		// initParams has already reset per-attempt state. The cursor starts at the tree root. If
		// the root's first property is a W move, the engine passes first, so white is to move.
		pSGFCurrentTrunk = sgfTree.top();
		Action f = (Action) pSGFCurrentTrunk.node().actions().content();

		if (f.type().equals("W")) {
			pass(2);
		}

		//判断先走方
		showPlacedStones();

	}

	//读取考题摆子
	protected void getPlaceStones() {
		
		// Appends every AB and AW coordinate of the cursor node to the black or white array. The
		// counts must be zeroed beforehand, as showPlacedStones does.
		for (ListElement e = pSGFCurrentTrunk.node().actions(); e != null; e = e.next()) {
			Action a = (Action) e.content();
			if (a.type().equals("AB")) {
				for (ListElement i = a.arguments(); i != null; i = i.next()) {
					String nextstone = (String) i.content();
					short coord = TelnozoUtil.getCoordFromStr(nextstone);

					arPlaceBlackStones[placeBlackStoneCount++] = coord;
				}
			} else if (a.type().equals("AW")) {
				for (ListElement i = a.arguments(); i != null; i = i.next()) {
					String nextstone = (String) i.content();
					short coord = TelnozoUtil.getCoordFromStr(nextstone);

					arPlaceWhiteStones[placeWhiteStoneCount++] = coord;
				}
			}
		}
	}

	/**
	 * Makes the cursor node the setup node, clears both arrays, reads the stones and places them
	 * alternately, black then white.
	 */
	protected void showPlacedStones() {
        for (int i=0; i<MainHelper.MAX_COORD; i++) {
            arPlaceBlackStones[i] = 0;
            arPlaceWhiteStones[i] = 0;
        }
		placeBlackStoneCount=0;
		placeWhiteStoneCount=0;
		getPlaceStones();
		
		pSGFBeginStepInfo = pSGFCurrentTrunk;

		// Once the shorter list runs out, its zeroed slots yield coordinate 0, and place_move
		// sends those as coordinate-0 moves.
		int nPlaceCount = placeBlackStoneCount>placeWhiteStoneCount?placeBlackStoneCount:placeWhiteStoneCount;
		for (int i = 0; i < nPlaceCount; i++) {
			place_move(arPlaceBlackStones[i]);
			place_move(arPlaceWhiteStones[i]);
		}
		life_chessBoard.showBoard();
		firstLifeMoveColor = getFirstMoveColor();
        showLifeGameNodeComment(true);
        
        //保证轮到先走方
        if (cwygo.GetNextMoveColor() != firstLifeMoveColor) {
        	// If the engine expects the other side after setup, a coordinate-0 placement is sent
        	// to give the turn to the first mover.
        	place_move((short) 0);
        }
	}
	
	//遍历所有节点，记录是否有comment、nodeName，以及是否有分支
	protected void sgfTravel(TreeNode ancestorTrunk) {		
		
		// Pre-order recursion over every node below the given one, setting the have-comment,
		// have-name and have-branch flags. The recursion depth equals the longest variation.
		TreeNode currentTrunk;
		
		currentTrunk = ancestorTrunk;
		String node_comments= getNodeComment(currentTrunk);
		if (node_comments != null && node_comments.length() > 0) {
			bSGFHaveComments = true;
			if (currentTrunk == pSGFBeginStepInfo) {
				m_bSGFCommentsJustFirst = true;
			} else {
				m_bSGFCommentsJustFirst = false;
			}
		}
				
		String node_name = getNodeName(currentTrunk);
		if (node_name != null && node_name.length() > 0) {
			bSGFHaveNodeName = true;
		}
		
		int nChildCount = getNodeChildCount(currentTrunk);
		if (nChildCount > 1) {
			bSGFHaveBranch = true;
		}

		//递归遍历子节点
		for (ListElement e = currentTrunk.children().first();e != null; e = e.next()) {
			TreeNode childNode = (TreeNode)e.content();
			sgfTravel(childNode);
		}

	}
	
	//遍历棋谱树，收集评判所需信息
	protected void goThroughLifeGameTree() {
		//初始化标志
		bSGFHaveComments = false;
		bSGFHaveNodeName = false;
		bSGFHaveBranch = false;
		// The flags are cleared first because the traversal only ever sets them to true.
		sgfTravel(pSGFBeginStepInfo);
	}
	
		
	//判断sgf的先走方
	protected int getFirstMoveColor(){
		// Color of the first B or W move in the cursor's first child; black (2) when there is no
		// child or no move.
		if (pSGFCurrentTrunk.children() == null || pSGFCurrentTrunk.children().first() == null) {
			return 2;
		}

		TreeNode firstChild = (TreeNode) pSGFCurrentTrunk.children().first().content();

		for (ListElement e = firstChild.node().actions(); e != null; e = e.next()) {
			Action a = (Action) e.content();
			if (a.type().equals("B")) {
				return 2;
			} else if (a.type().equals("W")) {
				return 1;
			}
		}
		return 2;
	}

	//显示所有走着
	protected void showLifeGameNodeMove(){
		// Plays every B and W property of the cursor node on the engine.
		for (ListElement e = pSGFCurrentTrunk.node().actions(); e != null; e = e.next()) {
			Action a = (Action) e.content();
			
			if (a.type().equals("B") || a.type().equals("W")) {
				short nxt_coord = TelnozoUtil.getCoordFromStr((String) a.arguments().content());
				move(nxt_coord);
			}
		}
	}

	//显示当前节点的说明
	protected void showLifeGameNodeComment(boolean bRunFirst) {
		// Clears the old marks, then adds the cursor node's label and shape marks and puts its
		// comment in the title, or the description buffer when it has none. With bRunFirst the
		// first mover is prefixed.
		String strComments = null;
		life_chessBoard.clearLetterMarks();
		for (ListElement e = pSGFCurrentTrunk.node().actions(); e != null; e = e.next()) {
			Action a = (Action) e.content();
			if (a.type().equals("C")) {
				// C,0,"添 1子打劫 活"
				strComments = a.argument().trim();
			} else if (a.type().equals("LB")) {
				// LB,0,"LB[fc:A][cf:B][cd:C][cc:D][hg:E][hf:F][be:G][ff:H][ch:J]++
				for (ListElement i = a.arguments(); i != null; i = i.next()) {
					String nextLB = (String) i.content();
					nextLB = nextLB.toLowerCase();
					if (nextLB.length() >= 4) {
						// SGF letters become 1-based indices: "fc:A" gives col 6, row 3 and letter
						// A, with charAt(3) skipping the colon.
						int col = nextLB.charAt(0) - 96;
						int row = nextLB.charAt(1) - 96;
						char letter = nextLB.charAt(3);
						TiKuLetterMark letterMark = new TiKuLetterMark(this, col, row, letter);
						life_chessBoard.addLetterMark(letterMark);
					}
				}
			} else if (a.type().equals("SQ") || a.type().equals("TR") || a.type().equals("MA")|| a.type().equals("CR")) {
				for (ListElement i = a.arguments(); i != null; i = i
						.next()) {
					String nextLB = (String) i.content();
					nextLB = nextLB.toLowerCase();
					if (nextLB.length() >= 2) {
						int col = nextLB.charAt(0) - 96;
						int row = nextLB.charAt(1) - 96;
						int nmark = 0;
						// Each shape property maps to one character code that is drawn like a
						// label letter.
						if (a.type().equals("CR")) 
							nmark = 9679;// 圆实心	
						else if (a.type().equals("MA")) 
							nmark = 9633;// 空心方框	
						else if (a.type().equals("SQ"))
							nmark = 9632;// 实心方框
						else if (a.type().equals("TR")) 
							nmark = 9650;// 三角形	
						TiKuLetterMark letterMark = new TiKuLetterMark(this, col, row, (char)nmark);
						life_chessBoard.addLetterMark(letterMark);
					}
				}
			}
		}

		if (strComments != null) {
			if (bRunFirst) {
				String strorder = new String();				
				updateTitleText(((firstLifeMoveColor == 2) ? "(黑先行)" : "(白先行)") + strComments);
			} else {
				updateTitleText(strComments);
			}
		} else {
			if (bRunFirst) {
				String strorder = new String();
				updateTitleText(((firstLifeMoveColor == 2) ? "(黑先行)" : "(白先行)") + LifeGameDescription.toString());
			} else {
				updateTitleText(LifeGameDescription.toString());
			}
		}
	}
	
	//显示考题的文字说明
	public void updateTitleText(String text) {
		// Line breaks and two fixed substrings are removed before display.
		text = text.replace("\n","").replace("\r","").replace("杨以伦六段","").replace("杨以伦","");
		counttime.setText(text);
		life_chessBoard.invalidate();
	}
	
	protected void initParams() {
		// startLifeGame calls this, so any restart ends research mode, solution playback, a
		// pending reply and a blink.
		bShowSolution = false;
		bInResearchMode = false;
		nFailedMoveCount = 0;
		nHumanClickToMoveTime = 0;
		bWaitComputer = false;
		bSGFHaveComments = false;
		m_bSGFCommentsJustFirst = false;
		bSGFHaveNodeName = false;
		bSGFHaveBranch = false;
		
        nShowSolutionTime=0;
        
        nFailedMoveFlag = -1;
        wFailedMoveCoord = 0;
        nShowFailedMoveTime=0;
		
	}

//*********************************** 关键字检索 ***********************************//
    //comment中是否含有正确标志
    private boolean hasWinFlag(String strComment) {

        // Checks keywords in layers. Generic success words apply to every type. Types 101 and 103
        // add more words, including the first mover's win or success. Next, a comment containing
        // both the first mover's color character and 活 counts as a win, so with black first "黑先活"
        // is true. For complex trees the first mover living, winning or killing also counts. Null
        // returns false.
        int nQipuID = m_lifeqipuinfo.nQipuID;
        int nTiKuID = m_lifeqipuinfo.nTiKuID;
        int nSgfType = m_lifeqipuinfo.nSGFType;

        int nFirstColor = firstLifeMoveColor;
        if (strComment == null || strComment == "")
            return false;

        //所有
        if (strComment.indexOf("正解") >= 0) {
            return true;
        } else if (strComment.indexOf("变化图") >= 0) {
            return true;
        } else if (strComment.indexOf("RIGHT") >= 0) {
            return true;
        } else if (strComment.indexOf("恭喜答对") >= 0) {
            return true;
        }

        //死活
        if (nSgfType == 101 || nSgfType == 103) {
            String arrFlag[] = {"成功", "答对", "正确", "佩服", "恭喜", "高手", "您的实力好强", "厉害", "答对了", "回答正确", "好棋啊", "有水平", "绝妙手筋", "实力很强", "大功告成"};
            for (int i = 0; i < arrFlag.length; i++) {
                if (strComment.indexOf(arrFlag[i]) >= 0)
                    return true;
            }

            if (nFirstColor == 1) {
                if (strComment.indexOf("白胜") >= 0 || strComment.indexOf("白成功") >= 0)
                    return true;
            } else if (nFirstColor == 2) {
                if (strComment.indexOf("黑胜") >= 0 || strComment.indexOf("黑成功") >= 0)
                    return true;
            }
        }

        if (nFirstColor == 1) {
            if (strComment.indexOf("白") >= 0 && strComment.indexOf("活") >= 0)
                return true;
        } else if (nFirstColor == 2) {
            if (strComment.indexOf("黑") >= 0 && strComment.indexOf("活") >= 0)
                return true;
        }

        //组合
        if (m_lifeqipuinfo.bIsComplexSgf) {
            if (nFirstColor == 2) {
                if (strComment.indexOf("黑活") >= 0)
                    return true;
                else if (strComment.indexOf("黑胜") >= 0)
                    return true;
                else if (strComment.indexOf("白死") >= 0)
                    return true;
                else if (strComment.indexOf("黑杀白") >= 0)
                    return true;
            } else {
                if (strComment.indexOf("白活") >= 0)
                    return true;
                else if (strComment.indexOf("白胜") >= 0)
                    return true;
                else if (strComment.indexOf("黑死") >= 0)
                    return true;
                else if (strComment.indexOf("白杀黑") >= 0)
                    return true;
            }
        }
        return false;
    }

    //comment中是否含有失败标志
    private boolean hasFailedFlag(String strComment) {

        // Generic failure words, plus for complex trees the opponent living or killing, the first
        // mover dying, or the first mover's "failed" phrase. judgeCurrStatus tests this before
        // hasWinFlag, so a comment with both kinds of word counts as failure.
        int nQipuID = m_lifeqipuinfo.nQipuID;
        int nTiKuID = m_lifeqipuinfo.nTiKuID;
        int nSgfType = m_lifeqipuinfo.nSGFType;

        int nFirstColor = firstLifeMoveColor;

        if (strComment == null || strComment == "")
            return false;

        if (strComment.indexOf("失败图") >= 0) {
            return true;
        } else if (strComment.indexOf("失败，重来吧") >= 0) {
            return true;
        } else if (strComment.indexOf("不成功") >= 0) {
            return true;
        } else if (strComment.indexOf("不算成功") >= 0) {
            return true;
        }

        //组合
        if (m_lifeqipuinfo.bIsComplexSgf) {
            if (nFirstColor == 2) {
                if (strComment.indexOf("白活") >= 0)
                    return true;
                else if (strComment.indexOf("黑死") >= 0)
                    return true;
                else if (strComment.indexOf("白杀黑") >= 0)
                    return true;
                else if (strComment.indexOf("黑棋失败") >= 0)
                    return true;
            } else {
                if (strComment.indexOf("黑活") >= 0)
                    return true;
                else if (strComment.indexOf("白死") >= 0)
                    return true;
                else if (strComment.indexOf("黑杀白") >= 0)
                    return true;
                else if (strComment.indexOf("白棋失败") >= 0)
                    return true;
            }
        }

        return false;

    }

    //NodeName中是否含有正确标志
    private boolean hasNodeNameWin(String strNodeName) {

        // Used while walking up from a leaf in simple trees. Unlike specSGFNodeNameIsCorrect it
        // also accepts 解答, and it does not accept "0".
        int nQipuID = m_lifeqipuinfo.nQipuID;
        int nTiKuID = m_lifeqipuinfo.nTiKuID;
        int nSgfType = m_lifeqipuinfo.nSGFType;

        if (strNodeName == null || strNodeName == "")
            return false;

        if (strNodeName.indexOf("正解") >= 0) {
            return true;
        } else if (strNodeName.indexOf("解答") >= 0) {
            return true;
        } else if (strNodeName.indexOf("RIGHT") >= 0) {
            return true;
        }

        return false;

    }

    //对特定一些题，正解NodeName会写作0
    private boolean specSGFNodeNameIsCorrect(String strNodeName) {

        int nQipuID = m_lifeqipuinfo.nQipuID;
        int nTiKuID = m_lifeqipuinfo.nTiKuID;
        int nSgfType = m_lifeqipuinfo.nSGFType;

        if (strNodeName == null || strNodeName == "")
            return false;

        if (strNodeName.indexOf("正解") >= 0) {
            return true;
        } else if (strNodeName.indexOf("RIGHT") >= 0) {
            return true;
        } else if (strNodeName.indexOf("0") >= 0) {
            return true;
        }

        return false;
    }

    //comment中是否含有坏棋标志
    private boolean specSGFCommentIsBad(String strComment) {

        // Used by getSpecNextStepInfo to skip replies marked as bad moves when no child is marked
        // correct; a null comment never counts as bad.
        int nQipuID = m_lifeqipuinfo.nQipuID;
        int nTiKuID = m_lifeqipuinfo.nTiKuID;
        int nSgfType = m_lifeqipuinfo.nSGFType;

        if (strComment == null || strComment == "")
            return false;

        if (strComment.indexOf("恶手") >= 0) {
            return true;
        } else if (strComment.indexOf("不好") >= 0) {
            return true;
        } else if (strComment.indexOf("错误") >= 0) {
            return true;
        } else if (strComment.indexOf("无理") >= 0) {
            return true;
        }

        return false;
    }

    public void Test_AllSGF() {
    }
}
