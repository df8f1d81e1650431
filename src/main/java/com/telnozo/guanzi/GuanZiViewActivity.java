/*
 * Runs one problem screen: it takes a problem record from the launching intent, parses its SGF,
 * places the setup stones in a native Go engine and on a GuanZiBoard view, and then lets the user
 * play against the SGF tree. A tap reaches playerClickToMove, which checks the move against the
 * children of the current tree node (or against an identical path elsewhere in the tree), plays it
 * and arms a wait flag. A background TimeCountTask polls every 50 ms and posts Handler messages,
 * which run the computer reply, the step-by-step solution playback or the staged wrong-move marker
 * on the UI thread. The tree position pSGFCurrentTrunk, which never goes above pSGFBeginStepInfo,
 * has to move in step with the engine's move stack, so undo, reset and replay update both. Win or
 * failure is judged from node names and comments, and a static helper renders problem thumbnails
 * from SGF text.
 */
package com.telnozo.guanzi;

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
 * Extends the networked base activity, but most of its network hooks are left empty, so the
 * behaviour here is the local problem session. Methods that touch views or the engine run on the
 * UI thread. The timer task only reads flags and posts messages.
 */
public class GuanZiViewActivity extends TelnozoNetActivity{

    /**
     * Created in initHandler before the timer task starts. It is constructed on the UI thread, so
     * it is bound to that thread's looper, and messages posted from the timer thread do their work
     * on the UI thread.
     */
    private Handler handler = null;

    private static final String PREFERENCE_MM_SETTINGS = "mmSettings";

    private HashMap<String, AsyncTask> asyncTaskList = new HashMap<String, AsyncTask>();
    /**
     * Fixed pool of THREAD_NUM threads that runs the TimeCountTask. It is replaced on every start
     * call and stopped with shutdownNow, which interrupts the timer's sleep and so ends its loop.
     */
    private ExecutorService LIMITED_TASK_EXECUTOR;

    /**
     * Board view: updateChessBoard sends stones to it, and it reports user taps back through
     * clickBoardCoord.
     */
    private GuanZiBoard shoujin_chessBoard;

    /**
     * Native engine that holds the real move stack. start recreates it for every loaded problem.
     * It is null only before the first load, which is how startGame recognises that load.
     */
    private CWyGo cwygo;

    private int myChessColor;

    private static final int THREAD_NUM = 4;

    /**
     * Text view above the board that shows the title and node comments; updateTitleText writes
     * into it.
     */
    TextView counttime;

    private FrameLayout mainFrame;

    /**
     * Starts at 70 and is set to 0 in onCreate when the free space is too small to show an ad.
     */
    private int guanggaoHightPixels;


    // ** begin life game **
/////////////////////////////////////////////////////////////////////////////////
    private Stack<TreeNode> rootStack;

    /**
     * Must stay in step with the engine: each move played from the tree advances this pointer to
     * the matching child, and each undo steps it back through sgfMovePrev.
     */
    private TreeNode pSGFCurrentTrunk; // 当前棋谱树干，用于使用sgf动态摆放棋盘
    /**
     * Node that carries the setup stones. sgfMovePrev never moves above it, getSGFMovePath stops
     * at it, and resetGame returns to it.
     */
    private TreeNode pSGFBeginStepInfo; // 开始摆放的时机

    /**
     * Reset to empty by startLifeGame; used as the title when a node has no C comment.
     */
    private StringBuffer LifeGameDescription; // 当前棋谱描述
    /**
     * 2 when the first answer move is an SGF B move or when no move is found, 1 when it is a W
     * move, as getFirstMoveColor maps them.
     */
    private int firstLifeMoveColor;//关子的第一手颜色


    private static final int MAX_SUB_BRANCHES = 16;

    private ArrayList<TreeNode> subBranchNodeList;
    private boolean isLifeGameInSubBranch;

    private boolean isLifeGameInResearch;
    private ArrayList<Short> LifeGameResearchCoordList;
    private int LifeGameResearchIndex;

    // 本局初始摆放的黑白棋子
    private short[] arPlaceBlackStones = new short[MainHelper.MAX_COORD];
    /**
     * Setup stone coordinates from the AB and AW properties of the start node, filled from index 0
     * by getPlaceStones. Entries past the counts stay 0, and showPlacedStones replays them as zero
     * moves.
     */
    private short[] arPlaceWhiteStones = new short[MainHelper.MAX_COORD];
    private int placeBlackStoneCount;
    private int placeWhiteStoneCount;

    private boolean bInResearchMode = false; // 研究模式
    /**
     * Reset to 0 whenever a clicked move is found in the tree; the fourth miss in a row opens the
     * failure dialog.
     */
    private int nFailedMoveCount = 0; // 连错几手
    /**
     * Volatile because the timer thread compares it with the clock to delay the computer reply by
     * 800 ms.
     */
    private volatile long nHumanClickToMoveTime = 0; // 用户下棋时间
    private boolean bInLoadGameProcess = false; // 在加载一盘棋
    /**
     * Set after an accepted user move and cleared by computeProcess, by a decided result or by
     * initParams. While it is set, clicks in problem mode are ignored and the first block of
     * checkButtons locks the buttons.
     */
    private volatile boolean bWaitComputer = false; // 等待电脑走棋

    /**
     * All three flags are recomputed by goThroughLifeGameTree and cleared by initParams, which is
     * why resetGame runs goThroughLifeGameTree again after initParams.
     */
    private boolean bSGFHaveComments = false;//sgf中存在局部评论
    private boolean bSGFHaveNodeName = false;//sgf中存在局部名字
    private boolean bSGFHaveBranch = false;//sgf中存在分支

    /**
     * Font sizes of the shared LifeStepMark and LifeLetterMark settings before this screen changed
     * them; onDestroy restores them.
     */
    private int nOldLifeStepMarkTextSize = 12;
    private int nOldLifeLetterMarkTextSize = 12;

    private Button researchbtn;
    private Button solutionbtn;
    private Button exitbtn;
    private Button backbtn;

    private ImageButton prevgamebtn, nextgamebtn; // 前一盘，后一盘

    private boolean bShowSolution = false; // 正在逐步显示正解
    /**
     * Time of the last solution step; the timer posts the next step once more than 1000 ms have
     * passed since then.
     */
    private long nShowSolutionTime = 0;

    /**
     * Moves through 0, 1 and 2 in process_showMoveFailed, one stage per timer message, and returns
     * to -1 when the marker is removed.
     */
    private int nFailedMoveFlag = -1; // 错误着点标记的显示阶段，-1不显示
    private short wFailedMoveCoord = 0;
    private long nShowFailedMoveTime = 0; // 显示错误走法的时间

    /**
     * Keeps the timer from posting the reply message more than once per wait. It is cleared
     * whenever bWaitComputer is false and again on each accepted move.
     */
    private volatile boolean bSentMsg = false; // 已发送电脑走棋的消息
/////////////////////////////////////////////////////////////////////////////////

    private LifeQiPu thelifeqipu = null;

    private Button redobtn;


    /**
     * Static tick counter that the timer task increments every 50 ms.
     */
    private static int nTimes; // 定时器计数

    /**
     * Walks problem ids 0 to 1999. For each id it loads the record through a new DAO, parses the
     * SGF and, if parsing succeeds, renders a thumbnail, printing pass or error to standard
     * output. Ids without a record are skipped without output.
     */
    public void Test_AllSGF()
    {
        int i;//global id， 所有棋局排列起来的id。
        for (i = 0; i < 2000; i++)
        {
            System.out.println("Test_AllSGF:" + i);
            GuanZiDBAccessDAO mu = new GuanZiDBAccessDAO(this);
            LifeQiPu lifeQiPu = mu.getGuanZiQiPu(i);
            if (lifeQiPu != null)
            {
                SGFTree stree = TelnozoUtil.getSGFTree_Str(lifeQiPu.sGameSGF);
                if (stree == null)
                {
                    System.out.println("Test_AllSGF error: " + i);
                    System.out.println("Test_AllSGF error sgf: " + lifeQiPu.sGameSGF);
                    String errorsgf = lifeQiPu.sGameSGF;
                }
                else
                {
                    CreateBitmapFromSGF(this, lifeQiPu.sGameSGF, false, false);
                    System.out.println("Test_AllSGF pass:" + i);
                }
            }
        }
    }

    /**
     * Renders a square thumbnail of a problem's setup stones. The stone area at scale 1 is cropped
     * from a thumbnail board bitmap, each placed stone is drawn over it, and a lock icon, or
     * otherwise a finish icon, is centred on top. Returns null if bitmap creation yields null.
     */
    public static Bitmap CreateBitmapFromSGF(Context context, String stree, boolean bIsFinished, boolean isLock)
    {
        SGFTree sgftree = TelnozoUtil.getSGFTree_Str(stree);
        RectF stoneRect = TelnozoUtil.getWYGoStonesRect(1.0f,
                TelnozoUtil.getSGFStoneArea(sgftree), false);
        Bitmap boardBmp = LifeBoard
                .createBoardBitmap_Thumbnails(context);
        Bitmap sharedBmp;

        // Setup stones parsed from the SGF: colour 2 is drawn with a black stone image and any
        // other colour with a white one.
        ArrayList<ChangedStone> ars = TelnozoUtil.getSGFPlaceStones(sgftree);

        // 缩略图为正方形，边长取棋子区域的宽度
        int stoneWidth = (int) stoneRect.width();
        int bitmapWidth = stoneWidth;
        // Falls back to a 48-pixel thumbnail when the area width comes out negative.
        if (bitmapWidth < 0)
        {
            bitmapWidth = 48;
        }
        sharedBmp = Bitmap.createBitmap(bitmapWidth, bitmapWidth,
                Bitmap.Config.ARGB_8888);
        if (sharedBmp == null) return null;

        Canvas canvas = new Canvas(sharedBmp);
        Paint boardPaint = new Paint();
        boardPaint.setColor(Color.BLACK);
        boardPaint.setAntiAlias(false);
        Rect srcRect = new Rect();
        RectF dstRect = new RectF();

        // The crop starts at the top-left of the stone area and uses its width for both sides, so
        // the result is square and the area's height is not used.
        srcRect.left = (int) stoneRect.left;
        srcRect.top = (int) stoneRect.top;
        srcRect.right = srcRect.left + stoneWidth;
        srcRect.bottom = srcRect.top + stoneWidth;

        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = bitmapWidth;
        dstRect.bottom = bitmapWidth;
        canvas.drawBitmap(boardBmp, srcRect, dstRect, boardPaint);

        int i;
        Bitmap stoneBmp;
        // Integer division. For a positive width bitmapWidth equals stoneWidth, so rate is 1 and
        // stones keep their board-pixel size.
        float rate = bitmapWidth / stoneWidth;
        for (i = 0; i < ars.size(); i++)
        {
            short wCoord = ars.get(i).getM_wCoord();
            if (ars.get(i).getM_nColor() == 2)
            {
                // ChessBoard.stoneType selects the image set: 0, 1, or any other value for the
                // third set.
                if (ChessBoard.stoneType == 0)
                {
                    stoneBmp = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.blackstone);
                }
                else if (ChessBoard.stoneType == 1)
                {
                    stoneBmp = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.blackstone_hqs);
                }
                else
                {
                    stoneBmp = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.blackstone2020);
                }
            }
            else
            {
                if (ChessBoard.stoneType == 0)
                {
                    stoneBmp = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.whitestone);
                }
                else if (ChessBoard.stoneType == 1)
                {
                    stoneBmp = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.whitestone_hqs);
                }
                else
                {
                    stoneBmp = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.whitestone2020);
                }
            }
            if (stoneBmp != null)
            {
                // A stone's top-left corner is the intersection centre minus the radius, shifted
                // by the crop origin. Example: centre (130, 90), radius 20 and crop at (100, 60)
                // give (10, 10), so the stone fills the square from (10, 10) to (50, 50).
                int x = Coord.parseCroosX(wCoord);
                int y = Coord.parseCroosY(wCoord);
                float px = TelnozoUtil.crossPoints[x][y].getX()
                        - MainHelper.chessRadius;
                float py = TelnozoUtil.crossPoints[x][y].getY()
                        - MainHelper.chessRadius;

                px -= stoneRect.left; // px起点为0
                py -= stoneRect.top; // py起点为0

                float point_x = px * rate;
                float point_y = py * rate;
                float point_x2 = px * rate + 2 * MainHelper.chessRadius * rate;
                float point_y2 = py * rate + 2 * MainHelper.chessRadius * rate;

                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = stoneBmp.getWidth();
                srcRect.bottom = stoneBmp.getHeight();
                dstRect.left = point_x;
                dstRect.top = point_y;
                dstRect.right = point_x2;
                dstRect.bottom = point_y2;
                canvas.drawBitmap(stoneBmp, srcRect, dstRect, boardPaint);
                // Each decoded stone image is recycled straight after drawing, so a fresh image is
                // decoded for every stone.
                stoneBmp.recycle();
            }
        }
        // The lock icon takes precedence: a locked problem shows no finish icon even when
        // bIsFinished is true.
        if(isLock)
        {
            stoneBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_lock);
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = stoneBmp.getWidth();
            srcRect.bottom = stoneBmp.getHeight();

            // The icon covers 60% of the side and is centred. For a 200-pixel thumbnail c is 100
            // and r is 60, so the icon spans 40 to 160 on both axes.
            int c=bitmapWidth /2;
            int r= (int)(bitmapWidth *0.6f)/2;

            dstRect.top = dstRect.left = c - r;
            dstRect.bottom = dstRect.right = c + r;

            canvas.drawBitmap(stoneBmp, srcRect, dstRect, boardPaint);

            stoneBmp.recycle();
        }
        else
        if(bIsFinished)//已经成功下了
        {
            stoneBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_finish);
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = stoneBmp.getWidth();
            srcRect.bottom = stoneBmp.getHeight();

            int c=bitmapWidth /2;
            int r= (int)(bitmapWidth *0.6f)/2;

            dstRect.top = dstRect.left = c - r;
            dstRect.bottom = dstRect.right = c + r;

            canvas.drawBitmap(stoneBmp, srcRect, dstRect, boardPaint);

            stoneBmp.recycle();
        }

        canvas.save();
        canvas.restore();

        return sharedBmp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the problem view is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.guanzi_game_view);
        // Sets the page background to alpha 200 out of 255.
        findViewById(R.id.mmpage).getBackground().setAlpha(200);
////////////////////////////////////////////////////////////////////////////////////
        //初始化目前屏幕状态，根据像素尺寸调整
        int toolbarheight = MainHelper.gameBottomBarHeight;//工具栏大小
        int mAnimHeight = MainHelper.screenWidth;//棋盘
        int statusHeight = MainHelper.gameBottomBarHeight;//状态栏大小

        // Example for a 1080 by 1920 screen with a 100-pixel bar: statusHeight is capped at 80,
        // the space left is 1920 - 1080 - 80 = 760, countHeight starts at 630 and ContentHeight is
        // 560.
        if (statusHeight > 80) statusHeight = 80;//状态栏最大80像素
        int aviodheight = MainHelper.screenHight - MainHelper.screenWidth
                - statusHeight;//棋盘以外空出来的空间大小

        int countHeight = aviodheight - 130;//counttime显示大小

        int guanggaoWidth = MainHelper.screenWidth;
        guanggaoHightPixels = 70;

        int ContentHeight;

        ContentHeight = aviodheight - 200;
        // If at least 70 pixels remain after the 200-pixel reserve, the ad is shown and the text
        // area takes ContentHeight; in the example that is 560, so the frame is 1080 + 560 = 1640
        // tall. Otherwise no ad is shown and the text area keeps aviodheight - 130.
        if (ContentHeight < guanggaoHightPixels)
            guanggaoHightPixels = 0;
        else
        {
            // 空间足够时显示广告
            activityHelper.showAD();
            countHeight = ContentHeight;
        }
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        mainFrame.setLayoutParams(new LinearLayout.LayoutParams(
                MainHelper.screenWidth, mAnimHeight + countHeight));//设置mainframe大小
////////////////////////////////////////////////////////////////////////////////////

        RelativeLayout counttimehead = (RelativeLayout) findViewById(R.id.counttime_bar);
        FrameLayout.LayoutParams thlp = ((FrameLayout.LayoutParams) counttimehead
                .getLayoutParams());
        thlp.topMargin = 5;
        thlp.width = MainHelper.screenWidth;
        thlp.height = countHeight;

        shoujin_chessBoard = (GuanZiBoard) findViewById(R.id.qipan);
        shoujin_chessBoard.setGuanZiViewActivity(this);
        // The board sits directly under the text area, with a top margin of countHeight, and is a
        // square as wide as the screen.
        FrameLayout.LayoutParams clp = ((FrameLayout.LayoutParams) shoujin_chessBoard
                .getLayoutParams());
        clp.topMargin = countHeight;
        clp.width = MainHelper.screenWidth;
        clp.height = MainHelper.screenWidth;
        shoujin_chessBoard.boardImageView = (ImageView) findViewById(R.id.board);

        LinearLayout statusbarhead = (LinearLayout) findViewById(R.id.statusbar);//前后盘管理
        statusbarhead.setLayoutParams(new LinearLayout.LayoutParams(
                MainHelper.screenWidth, toolbarheight));

        initAllButtons();//初始化前一盘、下一盘以及关子的功能按钮


        counttime = (TextView) findViewById(R.id.counttime);
        // Leaves 150 pixels of the width free next to the text.
        counttime.getLayoutParams().width = MainHelper.screenWidth - 150;
        counttime.getLayoutParams().height = countHeight;

        // The problem record must arrive as a serializable extra named lifeqipu, because startGame
        // and checkButtons read its fields directly.
        thelifeqipu = (LifeQiPu) getIntent().getSerializableExtra(
                "lifeqipu");
///////////////////////////////////////////////////////
        // handler的初始化一定要在线程start之前
        initHandler();

        startGame();
    }
///////////////////////////////////////////////////////
    // handler的初始化在start各线程之前
    @Override
    public void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case 0:
                            computeProcess();//电脑应手
                            break;
                        case 1: {
                            // LifeShowSolution
                            process_Solution();
                        }
                        break;
                        case 2: {
                            // LifeShowFailedMove
                            process_showMoveFailed();
                        }
                        break;
                    }
                }
            }

        };
    }

    // handler发送消息
    private void sendMsg(int what) {
        // Called from the timer's background thread; the handler passes the work on to the UI
        // thread.
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Entry point the board view calls when the user taps an intersection.
     */
    public void clickBoardCoord(short coord) {
        playerClickToMove(coord);
    }

    @Override
    protected  void onDestroy()
    {
        // Stopping playback and removing queued messages keep a pending timer message from
        // touching the board after teardown. The static mark font sizes are restored because they
        // are class-level settings that outlive this screen.
        bShowSolution = false;
        LifeStepMark.setTextSize(nOldLifeStepMarkTextSize);
        LifeLetterMark.setTextSize(nOldLifeLetterMarkTextSize);
        handler.removeCallbacksAndMessages(null);
        destory();

        super.onDestroy();
    }

    /**
     * Loads thelifeqipu into the view. It records the game as current in the database, sizes the
     * step and letter mark fonts to the stone area, resets the board, restarts the engine and
     * timer, places the setup stones and scans the tree. bInLoadGameProcess stays true throughout
     * so button handlers ignore clicks. loadPrevGame and loadNextGame call it again with a new
     * record.
     */
    void startGame()
    {
        // Logs an analytics event for each problem load.
        MobclickAgent.onEvent(this, "LifeLoadTopic");

        GuanZiDBAccessDAO.setCurGuanZiGame(this, thelifeqipu);//告诉数据库当前装载的棋局
        bInLoadGameProcess = true;
        //棋谱SGF
        Rect rect = TelnozoUtil.getSGFStoneArea_Str(thelifeqipu.sGameSGF);
//////////////////////////////////////////////////////////
        // 动态调整棋谱步数显示字体大小以适应显示
        float asize = TelnozoUtil.getSuitAmpRatio(rect);//自动计算显示效果最好的放大系数
        // Target mark height in pixels: for example, a ratio of 1.5 and a diameter of 40 give 33.
        // Each loop picks the largest size from 50 down to 11 whose font height is below the
        // target, or 15 if none is, and then sets one size smaller.
        float askedSize = asize * 0.55f * MainHelper.chessDiameter;
        int stepMarkSize = 15;
        for (int i = 50; i > 10; i--)
        {
            float rSize = LifeStepMark.getFontHeight(i) * 1.0f;
            if (rSize < askedSize)
            {
                stepMarkSize = i;
                break;
            }
        }
        // setTextSize returns the previous size, which is stored on the first load (before the
        // engine exists) so onDestroy can restore this class-level setting.
        int nPrevStepMarkSize = LifeStepMark.setTextSize(stepMarkSize - 1);
        if (cwygo == null) nOldLifeStepMarkTextSize = nPrevStepMarkSize;
        // 动态调整棋谱字母标记显示字体大小以适应显示
        int letterMarkSize = 15;
        for (int i = 50; i > 10; i--)
        {
            float rSize = LifeLetterMark.getFontHeight(i) * 1.0f;
            if (rSize < askedSize)
            {
                letterMarkSize = i;
                break;
            }
        }
        int nPrevLetterMarkSize = LifeLetterMark.setTextSize(letterMarkSize - 1);
        if (cwygo == null) nOldLifeLetterMarkTextSize = nPrevLetterMarkSize;

        RectF rectf = TelnozoUtil.getWYGoStonesRect(asize, rect, false);//棋子区域的大小

        //初始化棋盘
        shoujin_chessBoard.clear();
        shoujin_chessBoard.initChessBoardParameters(asize, rect, rectf);

        // Shuts down the previous timer and engine and creates new ones. It has to run before
        // startLifeGame, which places stones into the new engine.
        start(5, 0, 1, 2, 3);  //初始化wygo和定时器
        startLifeGame(TelnozoUtil.getSGFTree_Str(thelifeqipu.sGameSGF));//解析SGF并摆放初始棋子
        // Runs after startLifeGame, when pSGFCurrentTrunk is the start node, so the flags describe
        // the whole problem.
        goThroughLifeGameTree();//检查sgf中是否有评论、节点名和分支
        bInLoadGameProcess = false;
        checkButtons();
    }

    /**
     * Gives the wheel a cyclic adapter over items, starting at item 0, with an overshoot
     * animation.
     */
    private void initWheel(WheelView mWheelView, String[] items)
    {
        mWheelView.setAdapter(new StrericWheelAdapter(items));
        mWheelView.setCurrentItem(0);
        mWheelView.setCyclic(true);
        mWheelView.setInterpolator(new AnticipateOvershootInterpolator());
    }

    /**
     * Wires the previous and next problem buttons and the five action buttons. The action buttons
     * are sized from the screen width: 1080 pixels gives (1080 - 70) / 5.5 = 183 pixels wide and
     * 82 high.
     */
    private void initAllButtons()
    {
        prevgamebtn = (ImageButton) findViewById(R.id.prev_life_game);
        prevgamebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPrevGame();
            }
        });
        nextgamebtn = (ImageButton) findViewById(R.id.next_life_game);
        nextgamebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextGame();
            }
        });


        int mBackX = (int) ((MainHelper.screenWidth - 70) / 5.5);
        int mBackY = (int) (mBackX * 0.45);

        //重下
        redobtn = (Button) findViewById(R.id.life_redo);
        redobtn.getLayoutParams().width = mBackX;
        redobtn.getLayoutParams().height = mBackY;
        redobtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                resetGame();
            }
        });

        //悔棋
        backbtn = (Button) findViewById(R.id.life_back);
        backbtn.getLayoutParams().width = mBackX;
        backbtn.getLayoutParams().height = mBackY;
        backbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (bInLoadGameProcess) return;//加载过程中不处理
                // Research mode undoes one move. Problem mode undoes up to two (the computer's
                // reply and the user's move) and steps the tree back with each undo so both stay
                // aligned; it does nothing while a reply is pending.
                if(bInResearchMode)//研究模式
                {
                    if (cwygo.GetRealStepCount() > 0) {
                        cwygo.RependMove();//无函数返回值
                        updateChessBoard();//悔棋后更新棋盘的显示
                    }
                }
                else if (!bWaitComputer)//不是研究模式，且不在等待电脑走棋
                {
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
        });

        //研究
        researchbtn = (Button) findViewById(R.id.life_research);
        researchbtn.getLayoutParams().width = mBackX;
        researchbtn.getLayoutParams().height = mBackY;
        researchbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (bInLoadGameProcess)
                    return;
                // resetGame clears bInResearchMode through initParams, so the new mode has to be
                // set after the reset, not before.
                if (bInResearchMode)//目前在研究模式
                {
                    resetGame();
                    bInResearchMode = false;
                    redobtn.setEnabled(true);
                    solutionbtn.setEnabled(true);
                    researchbtn.setText(R.string.life_research_title);
                }
                else//不是研究模式
                {
                    resetGame();
                    updateTitleText(getApplicationContext().getString(R.string.life_research_in_title));
                    bInResearchMode = true;
                    redobtn.setEnabled(false);
                    solutionbtn.setEnabled(false);
                    researchbtn.setText(R.string.life_research_end_title);
                }
                checkButtons();
            }
        });

        //解答
        solutionbtn = (Button) findViewById(R.id.life_solution);
        solutionbtn.getLayoutParams().width = mBackX;
        solutionbtn.getLayoutParams().height = mBackY;
        solutionbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (bInLoadGameProcess)
                    return;
                // Starting playback resets the board and plays the first solution move at once;
                // the timer supplies later moves about once a second. If no move can be chosen,
                // playback is cancelled immediately and the button is re-enabled.
                if (!bShowSolution)
                {
                    resetGame();
                    bShowSolution = true;
                    nShowSolutionTime = System.currentTimeMillis();
                    solutionbtn.setEnabled(false);
                    boolean bsuc = sgfLifeMoveNext_CorrectSelect(false);//电脑下棋也是用的这个代码
                    if (bsuc == true)
                    {
                        nShowSolutionTime = System.currentTimeMillis();
                    }
                    else
                    {
                        bShowSolution = false;
                        solutionbtn.setEnabled(true);
                    }
                    solutionbtn.setText(R.string.life_research_end_title);
                }
                else
                {
                    // A second click stops playback and restores the start position.
                    resetGame();
                    bShowSolution = false;
                    solutionbtn.setText(R.string.life_solution_title);
                }
                checkButtons();
            }
        });

        //exit
        exitbtn = (Button) findViewById(R.id.life_exit);
        exitbtn.getLayoutParams().width = mBackX;
        exitbtn.getLayoutParams().height = mBackY;
        exitbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                confirmExit();
            }
        });
    }


    //逐步显示正解的下一手
    private void process_Solution()
    {
        boolean bsuc = sgfLifeMoveNext_CorrectSelect(false);
        if (bsuc == true)
        {
            nShowSolutionTime = System.currentTimeMillis();
        }
        else
        {
            // Playback stops when no further move is chosen, and the buttons are refreshed.
            bShowSolution = false;
            checkButtons();
        }
    }

    /**
     * Advances the wrong-move marker each time message 2 arrives. Stages 0 and 1 become 1 and 2
     * and redraw the marker at its new stage. Stage 2 removes the marker and zeroes
     * nShowFailedMoveTime so the timer stops posting. On the 50 ms tick each stage lasts about 150
     * ms, so the marker disappears after roughly half a second.
     */
    private void process_showMoveFailed()
    {
        switch (nFailedMoveFlag)
        {
            case 0:
            case 1:
            {
                nShowFailedMoveTime = System.currentTimeMillis();
                nFailedMoveFlag++;
                shoujin_chessBoard.addLifeFailedMove(wFailedMoveCoord,
                        nFailedMoveFlag); // 更新错误着点标记
            }
            break;
            case 2:
            {
                nFailedMoveFlag = -1;
                nShowFailedMoveTime = 0;
                shoujin_chessBoard.deleteLifeFailedMove(wFailedMoveCoord); // 清除错误着点标记
            }
            break;
        }

    }

    /**
     * Asks the DAO for the record before the current one and does nothing if there is none. A
     * locked record opens the purchase prompt instead of loading.
     */
    private void loadPrevGame()
    {
        if (null == thelifeqipu)
        {
            return;
        }
        GuanZiDBAccessDAO ul = new GuanZiDBAccessDAO(this);
        LifeQiPu aPrev = ul.getPrevGuanZiQiPu(thelifeqipu);
        if (null == aPrev)
        {
            return;
        }
        if (GuanZiDeskListActivity.isLocked(this.getApplicationContext(), aPrev, aPrev.nGroupIndex))
        {
            askToBuyVIP();
        }
        else
        {
            thelifeqipu = aPrev;
            startGame();
        }
    }

    //加载下一盘棋
    private void loadNextGame()
    {
        if (null == thelifeqipu)
        {
            return;
        }
        GuanZiDBAccessDAO ul = new GuanZiDBAccessDAO(this);
        LifeQiPu aNext = ul.getNextGuanZiQiPu(thelifeqipu);
        if (null == aNext)
        {
            return;
        }
        if (GuanZiDeskListActivity.isLocked(this.getApplicationContext(), aNext, aNext.nGroupIndex))
        {
            askToBuyVIP();
        }
        else
        {
            thelifeqipu = aNext;
            startGame();
        }
    }

    // 恢复原棋盘
    private void resetGame()
    {
        bShowSolution = false;
        initParams();
        //清空研究模式模式放置的棋子
        shoujin_chessBoard.clearResearchPlayedChessesMarks();

        //直接回退到最前方即可
        int i = 0;
        int mSteps = cwygo.GetRealStepCount();
        for (i = 0; i < mSteps; i++)
        {
            cwygo.RependMove();//悔棋模式
            // Board and buttons are refreshed after each undo so that each removed stone also
            // leaves the view.
            updateChessBoard();
            checkButtons();
        }

        pSGFCurrentTrunk = pSGFBeginStepInfo;
        goThroughLifeGameTree();
        showLifeGameNodeComment(true);
    }

    // LifeGame的棋谱后退一步
    private void sgfMovePrev()
    {
        if (pSGFCurrentTrunk == null) return;
        if (pSGFCurrentTrunk.parentPos() == null) return;
        if (pSGFCurrentTrunk == pSGFBeginStepInfo) return;
        pSGFCurrentTrunk = pSGFCurrentTrunk.parentPos();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK//当按下返回键，提示退出
                && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        }

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            }
        }
        return true;
    }

    /**
     * 确认退出
     */
    private void confirmExit() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getApplicationContext().getString(R.string.mm_005));
        alert.setNegativeButton(
                getApplicationContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alert.setPositiveButton(
                getApplicationContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GuanZiViewActivity.this.finish();
                    }
                });
        alert.show();
    }

    @Override
    protected void networkconnected() {
    }

    @Override
    protected void networkdisconn() {
    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        HashSet<Integer> netTypes = new HashSet<Integer>();
        return netTypes;
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void doSthBeforeAcceptInvite() {
        finish();
        MainHelper.setDelegatedToStartGame(true);
    }

/////////////////////////////////////////////////////////////////////

    public void startLifeGame(SGFTree mSGFTree) {
        initParams();
        subBranchNodeList = new ArrayList<TreeNode>();
        rootStack = new Stack<TreeNode>();
        LifeGameResearchCoordList = new ArrayList<Short>();

        LifeGameResearchIndex = 0;
        LifeGameDescription = new StringBuffer();

        pSGFCurrentTrunk = mSGFTree.top();//初始化成sgf问题树的第一个节点
        Action theAction = (Action) pSGFCurrentTrunk.node().actions().content();
        if (theAction.type().equals("W"))
        {
            pass(2);
        }

        showPlacedStones();//放初始摆下的黑白棋子
    }

    //关子的初始化
    protected void getPlaceStones() {
        // Appends each AB coordinate to the black array and each AW coordinate to the white array,
        // in property order. The counts must be zeroed beforehand, which showPlacedStones does.
        ListElement aciton = pSGFCurrentTrunk.node().actions();
        while (aciton != null)
        {
            Action theAction = (Action) aciton.content();
            if (theAction.type().equals("AB"))
            {
                ListElement me = theAction.arguments();
                while (me != null)
                {
                    String markto = (String) me.content();
                    short c = TelnozoUtil.getCoordFromStr(markto);
                    arPlaceBlackStones[placeBlackStoneCount++] = c;
                    me = me.next();
                }
            }
            else if (theAction.type().equals("AW"))
            {
                ListElement me = theAction.arguments();
                while (me != null)
                {
                    String markto = (String) me.content();
                    short c = TelnozoUtil.getCoordFromStr(markto);
                    arPlaceWhiteStones[placeWhiteStoneCount++] = c;
                    me = me.next();
                }
            }
            aciton = aciton.next();
        }
    }

    protected void showPlacedStones() {
        // 清空LifeGame当前棋盘
        int i;
        // Clears both arrays completely so that stones from the previous problem are not replayed.
        for (i = 0; i < MainHelper.MAX_COORD; i++) {
            arPlaceBlackStones[i] = 0;
            arPlaceWhiteStones[i] = 0;
        }
        placeBlackStoneCount = 0;
        placeWhiteStoneCount = 0;

        getPlaceStones();
        // The start node is fixed here, before any answer move is played.
        pSGFBeginStepInfo = pSGFCurrentTrunk;//记住初始的摆棋位置

        int nStones;
        if (placeBlackStoneCount > placeWhiteStoneCount)
            nStones = placeBlackStoneCount;
        else
            nStones = placeWhiteStoneCount;

        // Example: 3 black and 1 white stone are placed as B, W, B, 0, B, 0. A 0 entry goes to
        // place_move(0), which records a move with flag 73 instead of a stone, so black and white
        // calls keep alternating.
        for (i = 0; i < nStones; i++)
        {
            place_move(arPlaceBlackStones[i]);//黑棋先于白棋摆放
            place_move(arPlaceWhiteStones[i]);
        }

        shoujin_chessBoard.showGuanZiBoard();

        // Computed after placement and before the comment is shown, because the title prefix
        // depends on it.
        firstLifeMoveColor = getFirstMoveColor();

        showLifeGameNodeComment(true);

        // 如果轮走方不是第一个行动方，则加上一个虚手
        if (cwygo.GetNextMoveColor() != firstLifeMoveColor)
        {
            place_move((short) 0);
        }
    }

    /**
     * Recomputes the three tree flags that judgeCurrStatus reads.
     */
    protected void goThroughLifeGameTree() {
        bSGFHaveComments = false;
        bSGFHaveNodeName = false;

        //sgf中是不是存在评论内容，名字，分支
        ListElement nodeList = pSGFCurrentTrunk.children().first();
        // Comments and names are looked for only in the direct children of the current node, which
        // is the start node when called from startGame. bSGFHaveBranch is set when any node from
        // the current node down has more than one child.
        while (nodeList != null)
        {
            TreeNode node = (TreeNode) nodeList.content();

            String comment = getNodeComment(node);
            if (comment != null && comment.length() > 0)
                bSGFHaveComments = true;
            String nodename = getNodeName(node);
            if (nodename != null && nodename.length() > 0)
                bSGFHaveNodeName = true;
            nodeList = nodeList.next();
        }
        bSGFHaveBranch = subtreeHasBranch(pSGFCurrentTrunk);
    }

    /**
     * Depth-first search that stops at the first node with two or more children. A tree that is a
     * single chain, such as start → A → B, returns false.
     */
    private boolean subtreeHasBranch(TreeNode node) {
        if (getNodeChildCount(node) > 1) return true;
        ListElement ltn = node.children().first();
        while (ltn != null) {
            if (subtreeHasBranch((TreeNode) ltn.content())) return true;
            ltn = ltn.next();
        }
        return false;
    }

    // LifeGame第一个走棋的是黑还是白,以此确定何方为自己.
    protected int getFirstMoveColor() {
        if (pSGFCurrentTrunk.children() == null)
        {
            return 2;
        }
        if (pSGFCurrentTrunk.children().first() == null)
        {
            return 2;
        }

        //找到关子第一个走棋的方向，确定自己的颜色
        ListElement aciton = ((TreeNode) pSGFCurrentTrunk.children().first()
                .content()).node().actions();
        while (aciton != null)
        {
            Action theAction = (Action) aciton.content();
            if (theAction.type().equals("B"))
            {
                return 2;
            }
            else if (theAction.type().equals("W"))
            {
                return 1;
            }
            aciton = aciton.next();
        }
        return 2;
    }

    // LifeGame走一步
    protected void showLifeGameNodeMove() {
        ListElement aciton = pSGFCurrentTrunk.node().actions();
        while (aciton != null)
        {
            Action theAction = (Action) aciton.content();
            if (theAction.type().equals("B")
                    || theAction.type().equals("W"))
            {
                ListElement me = theAction.arguments();
                String markto = (String) me.content();
                short c = TelnozoUtil.getCoordFromStr(markto);
                move(c);//走一步
            }
            aciton = aciton.next();
        }
    }

    // 显示棋局介绍(可以有字母标记)
    protected void showLifeGameNodeComment(boolean bShowFirstColor) {
        shoujin_chessBoard.clearLetterMarks();

        String aComment = null;
        ListElement aciton = pSGFCurrentTrunk.node().actions();
        while (aciton != null)
        {
            Action theAction = (Action) aciton.content();
            if (theAction.type().equals("C"))//sgf 本局的注释
            {
                aComment = theAction.argument().trim();
            }
            else if (theAction.type().equals("LB"))//sgf 标注信息 LB[au:a]
            {
                ListElement me = theAction.arguments();
                while (me != null)
                {
                    String markto = (String) me.content();
                    markto = markto.toLowerCase();
                    char letterV = 0;
                    // LB values take the form of two coordinate letters, a colon and the label:
                    // "cd:a" gives x = 3, y = 4 and label 'a'. Shorter values are skipped. The
                    // whole value is lowercased, so the label is lowercase too.
                    if (markto.length() < 4)
                    {
                    }
                    else
                    {
                        int x = markto.charAt(0) - 'a' + 1;
                        int y = markto.charAt(1) - 'a' + 1;
                        letterV = markto.charAt(3);
                        LifeLetterMark aLifeLetterMark = new LifeLetterMark(
                                this, x, y, letterV);
                        shoujin_chessBoard.addLetterMark(aLifeLetterMark);
                    }

                    me = me.next();
                }
            }
            else if (theAction.type().equals("SQ")//方块
                    || theAction.type().equals("TR")//三角
                    || theAction.type().equals("MA")//叉
                    || theAction.type().equals("CR"))//圆
            {
                ListElement me = theAction.arguments();
                while (me != null)
                {
                    String markto = (String) me.content();
                    markto = markto.toLowerCase();
                    char letterV = 0;
                    // Shape marks need only the two coordinate letters; each of the four property
                    // types is drawn as one fixed symbol character.
                    if (markto.length() < 2)
                    {
                    }
                    else
                    {
                        int x = markto.charAt(0) - 'a' + 1;
                        int y = markto.charAt(1) - 'a' + 1;
                        if (theAction.type().equals("CR"))
                            letterV = '\u25cf';//●
                        else if (theAction.type().equals("MA"))
                            letterV = '\u25a1';//□
                        else if (theAction.type().equals("SQ"))
                            letterV = '\u25a0';//■
                        else if (theAction.type().equals("TR"))
                            letterV = '\u25b2';//▲
                        LifeLetterMark aLifeLetterMark = new LifeLetterMark(
                                this, x, y, letterV);
                        shoujin_chessBoard.addLetterMark(aLifeLetterMark);
                    }

                    me = me.next();
                }
            }
            aciton = aciton.next();
        }//end of while(aciton != null)

        String strcolor="(黑先行)";
        // myColor is fixed at 2, so the black-first label is used exactly when the first answer
        // move has colour 2.
        int myColor = 2;
        if (myColor == firstLifeMoveColor)
            strcolor="(黑先行)";
        else
            strcolor="(白先行)";

        if (aComment != null)
        {
            if (bShowFirstColor)
            {
                String curTitle = new String();
                curTitle = strcolor;
                curTitle = curTitle + aComment;
                updateTitleText(curTitle);
            }
            else
                updateTitleText(aComment);
        }
        else
        {
            if (bShowFirstColor)
            {
                String curTitle = new String();
                curTitle = strcolor;
                curTitle = curTitle + LifeGameDescription.toString();
                updateTitleText(curTitle);
            }
            else
                updateTitleText(LifeGameDescription.toString());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    private void updateChessBoard() {
        updateChessBoard(cwygo.GetCurStepAddStones(), cwygo.GetCurStepDeleteStones());
    }

    // 更新添加和删除的棋子
    private void updateChessBoard(ChangedStone[] arAddStones, ChangedStone[] arDeleteStones)
    {
        if (arAddStones != null && arAddStones.length > 0)//有添加的棋子
        {
            shoujin_chessBoard.addChess(arAddStones);
        }
        if (arDeleteStones != null && arDeleteStones.length > 0)//有删除的棋子
        {
            shoujin_chessBoard.deleteChess(arDeleteStones);
            GameEngineHelper.playKillSoundEffect();
        }
        shoujin_chessBoard.invalidate();//重画
    }
    ////////////////////////////////////////////////////////////////////////////

    public void move(short wCoord) {
        int ncolor = cwygo.GetNextMoveColor();
        boolean bcanmove = cwygo.CanMove(wCoord, ncolor);
        if (bcanmove)//本地wygo棋盘上能下。
        {
            cwygo.Move(wCoord, 1);
            updateChessBoard();
            GameEngineHelper.playMoveSoundEffect();
        }
        else if (wCoord == 0)//不能下且是虚手，就pass，然后刷新棋盘。
        {
            GameEngineHelper.playPassSoundEffect(cwygo.GetNextMoveColor());
            cwygo.Move(wCoord, 9);
            updateChessBoard();
        }
        shoujin_chessBoard.markStepOnLastResearchPlayedChesses(wCoord,
                ncolor, cwygo.GetRealStepCount());
    }

    /**
     * Setup counterpart of move(). A nonzero legal point is recorded with flag 65 and no sound,
     * and coordinate 0 with flag 73. The board is refreshed only when Coord.IsValidCoord accepts
     * the coordinate.
     */
    public void place_move(short wCoord)
    {
        boolean bcanplace = false;
        if (wCoord != 0)
            bcanplace = cwygo.CanMove(wCoord, cwygo.GetNextMoveColor());

        if (bcanplace)//能下就摆放
            cwygo.Move(wCoord, 65);
        else if (wCoord == 0)
            cwygo.Move(wCoord, 73);

        if (Coord.IsValidCoord(wCoord))
        {
            updateChessBoard();
        }
    }

    /**
     * Records a pass with flag 9 for the engine's side and plays the pass sound for the given
     * colour. The board is not refreshed, and nothing happens before the engine exists.
     */
    public void pass(int color)
    {
        if (cwygo == null) return;
        GameEngineHelper.playPassSoundEffect(color);
        cwygo.Move((short) 0, 9);
    }

    /**
     * Removes carriage returns and line feeds so the title displays as one run, and drops two
     * fixed substrings before showing it.
     */
    public void updateTitleText(String title)
    {
        title = title.replace("\n", "").replace("\r", "")
                .replace("李明远六段", "").replace("李明远", "");
        counttime.setText(title);
        shoujin_chessBoard.invalidate();
    }

    ////////////////////////////////////////////////////////////////////////////


    private void initExecutor() {
        LIMITED_TASK_EXECUTOR = Executors
                .newFixedThreadPool(THREAD_NUM);
    }

    /**
     * Creates and starts a fresh engine, hands it to the board view and fixes the board's player
     * colour at 2.
     */
    public void initWyGo() {
        cwygo = new CWyGo();
        cwygo.Start(0, 2, 2, 0, "", true);
        shoujin_chessBoard.setWyGo(cwygo);
        shoujin_chessBoard.setMyColor(2);
    }

    private void initTimeCounter()//后台任务，定时器，每50毫秒检查一次。
    {
        Integer[] init = new Integer[1];
        init[0] = 0;
        TimeCountTask tct = new TimeCountTask();
        // Runs on the fixed pool rather than the default AsyncTask executor, so shutdownNow on
        // that pool can stop it.
        tct.executeOnExecutor(LIMITED_TASK_EXECUTOR, init);
    }

    /**
     * Order matters: the old pool is shut down, which interrupts the old timer, and the old engine
     * is destroyed before the new ones are created, so the previous timer stops posting messages.
     */
    public void start(int nBlackTimeAvailable, int nBlackFreeStep,
                      int nWhiteTimeAvailable, int nWhiteFreeStep, int nResign) {
        if (null != LIMITED_TASK_EXECUTOR) LIMITED_TASK_EXECUTOR.shutdownNow();
        if (null != cwygo) cwygo.destory(cwygo.getId());
        initExecutor();
        initWyGo();
        initTimeCounter();
    }

    /**
     * Final teardown called from onDestroy: stops the timer pool, destroys the engine and clears
     * the board.
     */
    private void destory() {
        if (null != LIMITED_TASK_EXECUTOR) {
            LIMITED_TASK_EXECUTOR.shutdownNow();
        }
        asyncTaskList.clear();
        if (null != cwygo) {
            cwygo.destory(cwygo.getId());
        }
        shoujin_chessBoard.clear();
    }

    //关子的定时器处理
    class TimeCountTask extends AsyncTask<Integer, String, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            while (true) {
                try {
                    Thread.sleep(50);//每50毫秒
                    nTimes++;
                } catch (InterruptedException e) {
                    Log.e(TimeCountTask.class.getCanonicalName(), "Interrupted.");
                    return 0;
                }

                // 显示错误着点的标志
                if (nShowFailedMoveTime > 0) {
                    if (System.currentTimeMillis() - nShowFailedMoveTime > 100) {
                        nShowFailedMoveTime = System.currentTimeMillis();
                        sendMsg(2);
                    }
                }

                if (bWaitComputer)//等待电脑下棋
                {
                    // Example: for a click at t = 0, the reply is posted at the first tick after
                    // 800 ms, about 850 ms. bSentMsg blocks repeats until the wait ends.
                    if (System.currentTimeMillis() - nHumanClickToMoveTime > 800) { // 超过0.8秒就让电脑开始走
                        if (!bSentMsg) {
                            bSentMsg = true;
                            // 等待开始走了
                            sendMsg(0);
                        }
                    }
                } else {
                    bSentMsg = false;
                }

                if (bShowSolution)//显示正解打开
                {
                    if (System.currentTimeMillis() - nShowSolutionTime > 1000) { // 以秒为间隔显示正确答案的每一手
                        nShowSolutionTime = System.currentTimeMillis();
                        sendMsg(1);
                    }
                }
            }
        }
    }

    /**
     * 检查并启用、禁用相应的按钮。
     */
    protected void checkButtons() {
        // 是否锁住按钮
        if (!bWaitComputer && !bInLoadGameProcess) {
            backbtn.setEnabled(true);
            researchbtn.setEnabled(true);
            redobtn.setEnabled(true);
            solutionbtn.setEnabled(true);
            exitbtn.setEnabled(true);
        } else {
            backbtn.setEnabled(false);
            researchbtn.setEnabled(false);
            redobtn.setEnabled(false);
            solutionbtn.setEnabled(false);
            exitbtn.setEnabled(false);
        }

        // 设置研究、答案按钮的状态和显示文字
        if (bShowSolution) {
            researchbtn.setEnabled(false);
            redobtn.setEnabled(false);
            solutionbtn.setText(R.string.life_research_end_title);
        } else {
            researchbtn.setEnabled(true);
            redobtn.setEnabled(true);
            solutionbtn.setText(R.string.life_solution_title);
        }

        // 设置悔棋，研究按钮的显示文字
        if (bInResearchMode) {
            redobtn.setEnabled(false);
            solutionbtn.setEnabled(false);
            if (cwygo != null && cwygo.GetRealStepCount() >= 1) {
                backbtn.setEnabled(true);
            } else {
                backbtn.setEnabled(false);
            }
            researchbtn.setText(R.string.life_research_end_title);
        } else {
            redobtn.setEnabled(true);
            solutionbtn.setEnabled(true);
            if (cwygo != null && cwygo.GetRealStepCount() >= 2) {
                backbtn.setEnabled(true);
            } else {
                backbtn.setEnabled(false);
            }
            researchbtn.setText(R.string.life_research_title);
        }

        // 前一盘按钮的启用／禁止以及隐藏
        if (thelifeqipu.nQiPuID
                == 0) {
            prevgamebtn.setEnabled(false);
            prevgamebtn.setVisibility(ImageButton.INVISIBLE);
        } else {
            prevgamebtn.setEnabled(true);
            prevgamebtn.setVisibility(ImageButton.VISIBLE);
        }

        // 后一盘按钮的启用／禁止以及隐藏，最后一盘时禁用。
        if (thelifeqipu.nFromTable == 0) {
            if (thelifeqipu.nQiPuID
                    >= 3255) {
                nextgamebtn.setEnabled(false);
                nextgamebtn.setVisibility(ImageButton.INVISIBLE);
            } else {
                nextgamebtn.setEnabled(true);
                nextgamebtn.setVisibility(ImageButton.VISIBLE);
            }
        } else {
            if (thelifeqipu.nQiPuID
                    >= 4156) {
                nextgamebtn.setEnabled(false);
                nextgamebtn.setVisibility(ImageButton.INVISIBLE);
            } else {
                nextgamebtn.setEnabled(true);
                nextgamebtn.setVisibility(ImageButton.VISIBLE);
            }
        }
    }

    /**
     * Returns the trimmed value of the node's first N property, or null when there is none.
     */
    protected String getNodeName(TreeNode node) {
        ListElement elem = node.node().actions();
        String name = null;
        while (elem != null) {
            Action act = (Action) elem.content();
            if (act.type().equals("N")) {
                name = act.argument().trim();
                break;
            }
            elem = elem.next();
        }
        return name;
    }

    /**
     * Returns the trimmed value of the node's first C property, or null when there is none.
     */
    protected String getNodeComment(TreeNode node)
    {
        ListElement elem = node.node().actions();
        String comment = null;
        while (elem != null)
        {
            Action act = (Action) elem.content();
            if (act.type().equals("C"))
            {
                comment = act.argument().trim();
                break;
            }
            elem = elem.next();
        }
        return comment;
    }

    /**
     * Coordinate of the node's first B or W property, or 0 when the node has no move; callers
     * treat 0 as no move selected.
     */
    protected short getNodeMoveCoord(TreeNode node) {

        ListElement elem = node.node().actions();
        short ret = 0;
        while (elem != null) {
            Action act = (Action) elem.content();
            if (act.type().equals("B") || act.type().equals("W")) {
                String coord = (String) act.arguments().content();
                ret = TelnozoUtil.getCoordFromStr(coord);
                break;
            }
            elem = elem.next();
        }
        return ret;
    }

    /**
     * Returns 2 for B, 1 for W, and 2 when the node has no move.
     */
    protected int getNodeMoveColor(TreeNode node) {
        ListElement elem = node.node().actions();
        int color = 2;
        while (elem != null) {
            Action act = (Action) elem.content();
            if (act.type().equals("B")) {
                color = 2;
                break;
            } else if (act.type().equals("W")) {
                color = 1;
                break;
            }
            elem = elem.next();
        }
        return color;
    }

    /**
     * Only first children are followed, so a flag that sits only below a later sibling is not
     * seen. Both comments and node names are checked.
     */
    boolean IsWinBranch(TreeNode node) {
        // 沿第一个子节点推送到底，途中出现胜利标志即为胜利分支
        while (node != null) {
            String comment = getNodeComment(node);
            String nodeName = getNodeName(node);
            if ((comment != null && hasWinFlag(comment))
                    || (nodeName != null && hasWinFlag(nodeName)))
                return true;
            if (node.haschildren())
                node = node.firstChild();
            else
                break; // 推送到底
        }

        return false;
    }

    //sgf中当前节点的 儿子数目
    protected int getNodeChildCount(TreeNode node) {
        int n = 0;
        if (node.haschildren()) {
            if (node.firstChild() == node.lastChild()) // 单生节点只有一个子节点
            {
                n = 1;
            } else {
                ListElement ltn = node.children().first();
                while (ltn != null) {
                    n += 1;
                    ltn = ltn.next();
                }
            }
        }
        return n;
    }

    // 检查指定坐标是否在 pSGFCurrentTrunk 的各子节点中
    boolean moveIsInChild(TreeNode ptnCurrent, short wCoord) {
        boolean result = false;
        ListElement ltn = ptnCurrent.children().first();
        while (ltn != null) {
            TreeNode ptn = (TreeNode) ltn.content();
            if (getNodeMoveCoord(ptn) == wCoord) {
                result = true;
                break;
            }
            ltn = ltn.next();
        }
        return result;
    }

    // 取当前树干的路径，返回一个路径上各节点走子坐标组成的数组（不包括根节点处的摆子）
    LinkedList getSGFMovePath(TreeNode pt) {
        LinkedList ret = new LinkedList();

        while (pt != null) {
            if (pt != pSGFBeginStepInfo) {
                ret.add(getNodeMoveCoord(pt));
            } else {
                break;
            }
            pt = pt.parentPos();
        }
        return ret;
    }

    //两组坐标list是否相同
    boolean isTheSameMoves(LinkedList move1, LinkedList move2) {
        if (move1.size() != move2.size()) return false;
        for (int i = 0; i < move1.size(); i++) {
            if (((Short) move1.get(i)).shortValue() != ((Short) move2.get(i)).shortValue())
                return false;
        }
        return true;
    }

    // 从根节点开始寻找对应的路径，返回路径的那个最底部的节点地址
    TreeNode SearchMoves(TreeNode ptnRoot, LinkedList moves) {
        LinkedList movesRoot = getSGFMovePath(ptnRoot);

        if (isTheSameMoves(moves, movesRoot)) {
            return ptnRoot;
        }

        ListElement ltn = ptnRoot.children().first();
        while (ltn != null) {
            TreeNode ptn = (TreeNode) ltn.content();
            TreeNode ptnRet = SearchMoves(ptn, moves);
            if (ptnRet != null) {
                return ptnRet;
            }
            ltn = ltn.next();
        }
        return null;
    }

    // 比较指定坐标是否在 pSGFCurrentTrunk 的各子节点中，或在棋谱树的其他位置上有相同的走法路径
    boolean moveIsInSGF(short wCoord) {
        // 如果点击的走法在当前树干的子节点中
        if (moveIsInChild(pSGFCurrentTrunk, wCoord) == true) {
            return true;
        }

        // 如果点击的走法已在其他树干中
        LinkedList paths = getSGFMovePath(pSGFCurrentTrunk); // 当前走的路径

        // 再加上当前点击的走法
        LinkedList paths2 = new LinkedList();
        paths2.add(wCoord);
        for (int i = 0; i < paths.size(); i++) {
            paths2.add(paths.get(i));
        }

        TreeNode ptnRet = SearchMoves(pSGFBeginStepInfo, paths2);
        if (ptnRet != null) {
            // The pointer moves to the parent of the match so that confirmLifeMove then steps into
            // the child that plays wCoord.
            pSGFCurrentTrunk = ptnRet.parentPos();
            return true;
        }
        return false;
    }

    // 返回下一步的节点，根据节点名和注释寻找正确的下一步。
    protected TreeNode getSpecNextStepInfo(boolean wait) {
        TreeNode ptn = null;
        boolean bMustFound = false;
        if (pSGFCurrentTrunk == pSGFBeginStepInfo) {
            // 寻找树干上第一个子节点
            if (getNodeChildCount(pSGFCurrentTrunk) != 1) // 并子
            {
                ListElement ltn = pSGFCurrentTrunk.children().first();
                while (ltn != null) {
                    ptn = (TreeNode) ltn.content();
                    String strNodeName = getNodeName(ptn);
                    if (specSGFNodeNameIsCorrect(strNodeName)) {
                        bMustFound = true;
                        break;
                    }
                    ltn = ltn.next();
                }

                if (!bMustFound && pSGFCurrentTrunk.haschildren()) {
                    ptn = pSGFCurrentTrunk.firstChild();
                }
            } else if (pSGFCurrentTrunk.haschildren()) { // 单生
                ptn = pSGFCurrentTrunk.firstChild();
            }
        } else {
            int nMoveColor = getNodeMoveColor(pSGFCurrentTrunk);

            if (getNodeChildCount(pSGFCurrentTrunk) != 1) // 并子
            {
                if (firstLifeMoveColor == nMoveColor) {
                    // 如果当前一手是先行方走的，寻找含有“正解”节点
                    ListElement ltn = pSGFCurrentTrunk.children().first();
                    while (ltn != null) {
                        ptn = (TreeNode) ltn.content();

                        String strNodeName = getNodeName(ptn);
                        if (specSGFNodeNameIsCorrect(strNodeName)) {
                            bMustFound = true;
                            break;
                        }
                        ltn = ltn.next();
                    }

                    if (!bMustFound && pSGFCurrentTrunk.haschildren()) {
                        ptn = pSGFCurrentTrunk.firstChild();
                    }
                } else {
                    // 否则先寻找含有“正解”的节点
                    ListElement ltn = pSGFCurrentTrunk.children().first();
                    while (ltn != null) {
                        ptn = (TreeNode) ltn.content();

                        String strNodeName = getNodeName(ptn);
                        if (specSGFNodeNameIsCorrect(strNodeName)) {
                            bMustFound = true;
                            break;
                        }
                        ltn = ltn.next();
                    }

                    // 如果没找到“正解”节点，则寻找注释中不含“恶手”“不好”等字样的节点
                    if (!bMustFound) {
                        ltn = pSGFCurrentTrunk.children().first();
                        while (ltn != null) {
                            ptn = (TreeNode) ltn.content();

                            String strComment = getNodeComment(ptn);
                            if (!specSGFCommentIsBad(strComment)) {
                                bMustFound = true;
                                break;
                            }
                            ltn = ltn.next();
                        }
                    }

                    if (!bMustFound && pSGFCurrentTrunk.haschildren()) {
                        ptn = pSGFCurrentTrunk.firstChild();
                    }
                }
            } else if (pSGFCurrentTrunk.haschildren()) // 单生
            {
                ptn = pSGFCurrentTrunk.firstChild();
            }
        }

        return ptn;
    }

    //一般的电脑走下一步的情况
    protected TreeNode getCommonNextStepInfo() {
        TreeNode ptn = null;
        boolean bMustFound = false;

        if (getNodeChildCount(pSGFCurrentTrunk) != 1) // 并子
        {
            ListElement ltn = pSGFCurrentTrunk.children().first();
            while (ltn != null) {
                ptn = (TreeNode) ltn.content();

                if (ptn == pSGFCurrentTrunk.firstChild()) // 按节点名做对号选择
                {
                    String nodename = getNodeName(ptn);
                    if (hasNodeNameWin(nodename)) {
                        bMustFound = true;
                        break;
                    }
                } else // 其余分支按推送到底有无胜利标志做对号选择
                {
                    if (IsWinBranch(ptn)) {
                        bMustFound = true;
                        break;
                    }
                }
                ltn = ltn.next();
            }

            if (!bMustFound && pSGFCurrentTrunk.haschildren()) {
                ptn = pSGFCurrentTrunk.firstChild();
            }
        } else if (pSGFCurrentTrunk.haschildren()) // 单生
        {
            ptn = pSGFCurrentTrunk.firstChild();
        }

        return ptn;
    }

    // 按正解选择并走下一步，电脑应手和显示正解都用它
    protected boolean sgfLifeMoveNext_CorrectSelect(boolean autoChoice)
    {
        TreeNode ptn = null;
        boolean bRet = false;

        int nLifeSGFType = thelifeqipu.nSGFType;//棋谱的正解判定规则类型
        short wMoveCoord = 0;
        if (nLifeSGFType == 0)//按节点名和胜利分支选择
        {
            ptn = getCommonNextStepInfo();
            if (ptn != null) {
                pSGFCurrentTrunk = ptn;
                wMoveCoord = getNodeMoveCoord(pSGFCurrentTrunk);
            }
        } else if (nLifeSGFType == 1)//按正解节点名和注释选择
        {
            ptn = getSpecNextStepInfo(autoChoice);
            if (ptn != null) {
                pSGFCurrentTrunk = ptn;
                wMoveCoord = getNodeMoveCoord(ptn);
            }
        }

        if (wMoveCoord > 0) //selected a move
        {
            move(wMoveCoord);
        }
        // Shown without the side-to-move prefix because the position is already past the start.
        showLifeGameNodeComment(false);

        if (wMoveCoord > 0) {
            bRet = true;
        } else {
            bRet = false;
        }

        return bRet;
    }

    // 节点名是否标为正解
    protected boolean specSGFNodeNameIsCorrect(String nodename) {
        boolean bRet = false;
        if (nodename == null) return false;
        if (nodename.length() == 0) return false;
        if (nodename.indexOf("0") >= 0) return true;
        if (nodename.indexOf("正解") >= 0) return true;

        return bRet;
    }

    // 根据节点的评注判断是否为坏棋（恶手、不好、错误或无理）
    protected boolean specSGFCommentIsBad(String nodename) {
        boolean bRet = false;
        if (nodename == null)
            return false;
        if (nodename.length() == 0) return false;
        if (nodename.indexOf("恶手") >= 0)
            return true;
        if (nodename.indexOf("不好") >= 0)
            return true;
        if (nodename.indexOf("错误") >= 0)
            return true;
        if (nodename.indexOf("无理") >= 0)
            return true;
        return bRet;
    }

    // 是否胜利图
    protected boolean hasWinFlag(String nodename) {
        boolean bRet = false;
        if (nodename == null) return false;
        if (nodename.length() == 0)
            return false;
        if (nodename.indexOf("正解") >= 0)
            return true;
        if (nodename.indexOf("变化图") >= 0)
            return true;
        return bRet;
    }

    // 是否失败图
    protected boolean hasFailedFlag(String nodename) {
        boolean bRet = false;
        if (nodename == null)
            return false;
        if (nodename.length() == 0)
            return false;
        if (nodename.indexOf("失败图") >= 0)
            return true;
        if (nodename.indexOf("失败") >= 0)
            return true;

        return bRet;
    }

    // 是否胜利节点
    protected boolean hasNodeNameWin(String nodename) {
        boolean bRet = false;
        if (nodename == null)
            return false;
        if (nodename.length() == 0)
            return false;
        if (nodename.indexOf("正解") >= 0)
            return true;
        if (nodename.indexOf("解答") >= 0)
            return true;

        return bRet;
    }

    /////////////////////
    // 判断当前所处的状态：失败-1、进行中0、胜利1
    protected int judgeCurrStatus() {
        int ret = 0;

        // 有子节点则可以继续
        if (pSGFCurrentTrunk.haschildren()) {
            return 0;
        }

        String strComment = getNodeComment(pSGFCurrentTrunk);

        // 含有胜利或失败标志直接返回相应值
        if (hasFailedFlag(strComment)) {
            return -1;
        } else if (hasWinFlag(strComment)) {
            return 1;
        }

        // 如果棋谱中没有分支，走到底即为胜利
        if (!bSGFHaveBranch) {
            // bSGFHaveBranch, bSGFHaveComments and bSGFHaveNodeName come from
            // goThroughLifeGameTree: the branch flag from the start node and every node below it, the
            // other two from its direct children only. initParams sets them back to false.
            return 1;
        }

        // 注释不含有标志但确定有分支
        if (thelifeqipu.nSGFType == 0) {
            // 向上推送，如果其中的节点名含有 正解 之类的标志，说明获得胜利
            TreeNode ptn = pSGFCurrentTrunk;
            while (ptn != null) {
                String strNodeName = getNodeName(ptn);
                if (hasNodeNameWin(strNodeName) == true) {
                    return 1;
                }

                ptn = ptn.parentPos();
            }

            // 无注释、无节点名的棋谱，默认走到底即为胜利
            if (getNodeChildCount(pSGFBeginStepInfo) == 1) {
                if (!bSGFHaveComments && !bSGFHaveNodeName) {
                    return 1;
                }
            }

            if (!bSGFHaveComments && !bSGFHaveNodeName)
            {
                return 1;
            }
        }

        return ret;
    }

    // 判断是否胜利/失败
    protected void judgeWinOrFailed() {
        int nRet = judgeCurrStatus();

        // 成功或失败可以立即判定
        if (nRet == -1) {
            addFailureView(0);
            bWaitComputer = false;
        } else if (nRet == 1) {
            addWinView();
            bWaitComputer = false;
        }
    }

    // 胜利消息
    protected void addWinView() {
        // Completion is stored under class, group and index before the dialog appears, so it is
        // recorded even if the dialog is dismissed.
        int nGameIndex = thelifeqipu.nGroupIndex;
        GuanZiDBAccessDAO.setCompleteFlag(this, thelifeqipu.nClassID, thelifeqipu.nGroupID, nGameIndex);

        GameEngineHelper.playLifeWin();

        final Dialog dialog = new Dialog(GuanZiViewActivity.this);
        dialog.setTitle(getApplicationContext().getString(
                R.string.life_win_title));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.alpha = 0.7f; // 设置本身透明度

        dialog.getWindow().setAttributes(params);

        dialog.setContentView(R.layout.life_win_view);
        // Touching outside does not close it. Back only dismisses the dialog, and Next also loads
        // the following problem.
        dialog.setCanceledOnTouchOutside(false);
        Button btn3 = (Button) dialog.findViewById(R.id.life_back_button);
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn3 = (Button) dialog.findViewById(R.id.life_next_button);
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loadNextGame();
            }
        });
        dialog.show();

    }

    // 失败消息
    protected void addFailureView(int nType) {
        GameEngineHelper.playLifeFailedAou();

        final Dialog dialog = new Dialog(GuanZiViewActivity.this);
        if (nType == 0) {
            dialog.setTitle(getApplicationContext().getString(
                    R.string.life_failed_title_0));
        } else if (nType == 1) {
            dialog.setTitle(getApplicationContext().getString(
                    R.string.life_failed_title_1));
        }

        dialog.setContentView(R.layout.life_failed_view);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.alpha = 0.6f; // 设置本身透明度

        dialog.getWindow().setAttributes(params);

        dialog.setCanceledOnTouchOutside(false);
        Button btn3 = (Button) dialog.findViewById(R.id.life_back_button);
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                resetGame();
            }
        });

        dialog.show();
    }

    // 不是正解着点的错误着法的显示
    protected void showFailedNotMove(short wMove) {
        GameEngineHelper.playLifeFailedAou();

        nFailedMoveFlag = 0; // 不是正解
        wFailedMoveCoord = wMove;
        nShowFailedMoveTime = System.currentTimeMillis();
        shoujin_chessBoard.addLifeFailedMove(wFailedMoveCoord, nFailedMoveFlag);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // 用户点击走法后在程序进行的处理
    protected void confirmLifeMove(short wCoord) {
        ListElement ltn = pSGFCurrentTrunk.children().first();
        while (ltn != null) {
            TreeNode ptn = (TreeNode) ltn.content();
            if (getNodeMoveCoord(ptn) == wCoord) {
                pSGFCurrentTrunk = ptn;
                break;
            }
            ltn = ltn.next();
        }
    }

    //玩家直接点击走子
    protected void playerClickToMove(short wCoord) {
        if (cwygo.CanMove(wCoord, cwygo.GetNextMoveColor())) {
            if (bInResearchMode) {
                // 研究模式下，仅走子
                move(wCoord);
            } else {
                // 用户如果选对了当前走法，提交答案，电脑给出反击
                if (!bWaitComputer) {
                    boolean bSGFMoveExist = moveIsInSGF(wCoord);
                    if (!bSGFMoveExist) {
                        nFailedMoveCount++;
                        if (nFailedMoveCount > 3) // 连错超过三次直接提示失败
                        {
                            addFailureView(1);
                        } else {
                            showFailedNotMove(wCoord);
                        }
                    } else {
                        nFailedMoveCount = 0;
                        move(wCoord);
                        // The click time and bSentMsg are written before bWaitComputer, so when
                        // the timer sees the wait flag it does not pair it with an old click time.
                        nHumanClickToMoveTime = System.currentTimeMillis();
                        // 确认用户走法，并提交sgf给电脑处理反击
                        confirmLifeMove(wCoord);
                        bSentMsg = false;
                        bWaitComputer = true;
                        showLifeGameNodeComment(false);
                        // Can end the problem at once; a decided result clears the wait so no
                        // reply is played.
                        judgeWinOrFailed();
                    }
                }
            }
        }

        checkButtons();
    }
    ///////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////
    // 电脑走棋后处理消息
    protected void computeProcess() {
        if (bWaitComputer) {
            sgfLifeMoveNext_CorrectSelect(true);
            bWaitComputer = false;
            checkButtons();

            // 电脑走完后，判断是否已取得胜利或到达失败图节点。
            judgeWinOrFailed();
        }
    }
///////////////////////////////////////////////////////////////////////////////////

    /**
     * 提示购买VIP
     */
    private void askToBuyVIP() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.guanzi_show_lock_info));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
     * 去购买VIP
     */
    public void toBuyVIP() {

        MobclickAgent.onEvent(this, "LifeToBuyVIP");
        Intent intent = new Intent(GuanZiViewActivity.this,
                ProductListActivity.class);
        startActivity(intent);
    }

    // 初始化参数
    protected void initParams() {
        bShowSolution = false;
        bInResearchMode = false;
        nFailedMoveCount = 0;
        nHumanClickToMoveTime = 0;
        bWaitComputer = false;
        bSGFHaveComments = false;
        bSGFHaveNodeName = false;
        bSGFHaveBranch = false;
        nShowSolutionTime = 0;
        nFailedMoveFlag = -1; // 错误着点标记不显示
        wFailedMoveCoord = 0;
        nShowFailedMoveTime = 0; // 显示错误走法的时间
    }
///////////////////////////////////////////////////////////////////////////////

    public void onSecond()
    {
    }

///////////////////////////////////////////////////////////////////////////////
// ** end life game **
}
