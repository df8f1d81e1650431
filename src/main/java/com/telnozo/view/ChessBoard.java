/*
 * Draws a square stone board and its overlays as child views, and turns touches into calls on a
 * GameEngine that must be supplied through setGameEngine before the first touch, because
 * onTouchEvent asks the engine for its state straight away. initBitmap paints the grid, labels and
 * star points once per line count (9, 13 or 19) into a static cache bitmap, taking pixel positions
 * from TelnozoUtil.crossPoints. Each point in that table also holds the stone, step mark, count
 * rect, judge flag and health value that this view sets. A tap either zooms the board, with the
 * offset and scale applied in dispatchDraw, or goes through detectHitPoint to doHit; cursor input
 * instead snaps a cursor that moveBtnClick confirms. Static settings come from shared preferences
 * through initSysConfig, and static helpers build cached avatar bitmaps with a star or crown
 * overlay.
 */
package com.telnozo.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.entity.PointModel;
import com.telnozo.jni.common.ChangedStone;
import com.telnozo.jni.common.Coord;
import com.telnozo.jni.common.JudgeCurStatus;
import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.network.GameEngine;
import com.telnozo.util.TelnozoUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Board view. The board image, stones, cursor and marks are child views. Touches are read either
 * as zoom/direct input or as cursor input. Stone state lives in TelnozoUtil.crossPoints, which is
 * indexed 1..WYLINES on both axes.
 */
public class ChessBoard extends FrameLayout{
	
	/**
	 * Cursor child view created in initzoomButton; its crossX/crossY choose the point that
	 * moveBtnClick acts on.
	 */
	private Cursor mCursor;
	private Context mContext;
	/**
	 * Step mark on the latest stone, set by markStepOnLastChess, which removes the earlier one
	 * before it stores the new mark.
	 */
	private StepMark lastStepMark = null;
	/**
	 * Kept only so that addDuMiaoMark and deleteDuMiaoMark can remove the previous view before
	 * showing another.
	 */
	private StepMark dumiaoMark = null;
	/**
	 * Marker on the last stone; getLastChessPoint derives its result from this mark's cross
	 * indices.
	 */
	private CrossLine lastCrossLine;
	/**
	 * Research step marks in the order they were added; the last element is the newest, which
	 * unmarkStepOnLastResearchPlayedChesses removes.
	 */
	private ArrayList<StepMark> researchPlayedStepMarks  = new ArrayList<StepMark>();
	/**
	 * Letter marks tracked here so clearLetterMarks can take every one of them off the board.
	 */
	private ArrayList<LetterMark> letterMarks  = new ArrayList<LetterMark>();
	/**
	 * The size of this list decides whether a new helper flag is created disabled: only the first
	 * flag with a non-empty message is.
	 */
	private ArrayList<AIHelperFlag> aihelpflags  = new ArrayList<AIHelperFlag>();
	/**
	 * Suggestion flags, cleared along with the helper flags on every touch of an active board.
	 */
	private ArrayList<AISuggestFlag> aisuggestflags  = new ArrayList<AISuggestFlag>();
	public ImageView boardImageView;
	/**
	 * Scale used while zoomed, taken from MainHelper.scaleFactor in onFinishInflate; it also sets
	 * the pan limit of -(MAX_SCALE_FACTOR - 1) * screenWidth.
	 */
	float MAX_SCALE_FACTOR;
	/**
	 * True while the board is enlarged; a tap then places a stone, while a tap on the normal board
	 * only zooms in.
	 */
	boolean isBig = false;
	/**
	 * Set when a second finger goes down and cleared on the final up, so a pinch never ends in a
	 * hit.
	 */
	boolean isMultiTouch = false;
	/**
	 * DRAG after a first finger goes down, MOVE after a second; only DRAG lets a zoomed tap place
	 * a stone.
	 */
	int mode = 0;
	/**
	 * Finger spacing taken when the second finger went down; the pinch check compares the current
	 * spacing against it.
	 */
	float oldDist;
	static int NORMAL_SCALE_FACTOR = 1;
	PointF middlePoint;
	static int DRAG = 1;
	static int MOVE = 2;
	/**
	 * Where the first finger went down; on release the distance from here tells a tap from a drag.
	 */
	float startX;
	float startY;
	/**
	 * Set on down only if already zoomed, so the tap that zooms in does not also count as a hit.
	 */
	boolean isHitAllowed = false;
	
    private float mLastTouchX;
    private float mLastTouchY; 
    private float mCurTouchX;
    private float mCurTouchY;
    /**
     * Translation applied in dispatchDraw before scaling; while zoomed it stays between
     * -(MAX_SCALE_FACTOR - 1) * screenWidth and 0 on each axis.
     */
    private float mPosX;
    private float mPosY;
    
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Pointer whose motion pans the zoomed board; reset to -1 on release and cancel.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Takes only two values, NORMAL_SCALE_FACTOR or MAX_SCALE_FACTOR; nothing here sets a value in
     * between.
     */
    private float mScaleFactor = 1.f; 
    
	private GameEngine gameEngine;	
	/**
	 * These static flags are shared by every board instance and are loaded from preferences by
	 * initSysConfig.
	 */
	public static boolean zoomModeEnabled = true;
	private static boolean showSysAlert = true;
	private static boolean showVibrateAlert = true;
	public static boolean cursorMoveMode = false;
	public static boolean directMoveMode = false;
	private static boolean bmoveBtnRightTop = false;
	public static boolean showCoordEnabled = true;
	
	/**
	 * Selects the background drawable in initBitmap: 0 to 5 each map to one drawable, and any
	 * other value falls back to the same one as 0.
	 */
	public static int boardType = 0;
	public static int stoneType = 0;
	/**
	 * Side in pixels of the square zoom/go button; zoom mode uses 80 percent of it, so 60 becomes
	 * 48.
	 */
	private static int heightzoomButton = 60;
	
	/**
	 * Board images cached per line count across instances; initBitmap returns early while one
	 * exists, so a changed board type or label setting shows only after clearBoardBitmapCache.
	 */
	private static Bitmap boardcacheBitmap = null;
	private static Bitmap boardcacheBitmap9 = null;
	private static Bitmap boardcacheBitmap13 = null;
	
	private PassView passview = null;
	
	private int topOffset;
	
	/**
	 * Pixels by which two fingers must move closer than at the start of the pinch before the
	 * zoomed board shrinks back.
	 */
	static int LIMIT_CLICK_MORE_DISTANCE = 15;
	
	ChessBoard temp;
	
	ImageButton zoomButton;
	private boolean isGoButtonAdded;
	
	/**
	 * Each constructor runs init, which builds the cursor and button before inflation;
	 * boardImageView is only bound later in onFinishInflate.
	 */
	public ChessBoard(Context context) {
		super(context,null,0);
		init(context);
	}
	
	public ChessBoard(Context context, AttributeSet attrs) {
		 super(context, attrs,0);
		 init(context);
	}
	
	public ChessBoard(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		 init(context);
		 
	 }

	/** The layout's "board" image shows the board drawn for the current line count. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Bound before initChessBoardParameters because initBitmap writes its bitmap into this
		// view.
		boardImageView = (ImageView) findViewById(R.id.board);
		initChessBoardParameters(MainHelper.scaleFactor);
	}

	private void init(Context context){
		// initSysConfig runs before initzoomButton so the button size, icon and position follow
		// the saved move mode and button placement.
		mContext = context;

		initSysConfig(context);
		initzoomButton();
		
		// isBig is still false during construction, so this branch always runs here and the button
		// follows the right-top setting.
		if(!isBig){//查看长图时候不显示该按钮 
			if (bmoveBtnRightTop) { //把落子按钮显示在右上角 
				zoomButton.setVisibility(VISIBLE);				
			}
			else
				zoomButton.setVisibility(INVISIBLE);
		}
    
	}
	
	
	/**
	 * Stores the zoom scale and then builds or reuses the board image; onFinishInflate calls it
	 * with MainHelper.scaleFactor.
	 */
	public void initChessBoardParameters(float max_scale_factor) {
		this.MAX_SCALE_FACTOR = max_scale_factor;
		initBitmap();
	}
	
	/**
	 * Maps a 1-based column to a letter and skips I: 8 gives 'H' and 9 gives 'J' (9 - 1 + 'A' +
	 * 1), so 19 columns end at 'T'.
	 */
	private String GetXCoordLabel(int x) {
		String retStr = new String();
		char letter;
		
		// 跳过字母 I
		if(x<=8) {
			letter = (char)(x-1+'A');
		} else {
			letter = (char)(x-1+'A'+1);
		}
		retStr += String.valueOf(letter);
		
		return retStr;
	}
	
	/**
	 * Numbers rows from the bottom: on 19 lines row 1, the top row, is labelled "19" and row 19 is
	 * labelled "1".
	 */
	private String GetYCoordLabel(int y) {
		String retStr = new String();

		retStr = ""+(MainHelper.WYLINES-y+1);
		
		return retStr;
	}
	

	/**
	 * Composes the background, grid, border, labels and star points into a bitmap the width of the
	 * screen on each side, then shows it. Nothing is drawn while the screen size is still 0.
	 */
	private void initBitmap() {
		if(MainHelper.screenWidth <= 0 || MainHelper.screenHight <= 0 ) return;
		
		//初始化棋盘背景图
		if(MainHelper.WYLINES==19 && boardcacheBitmap!=null) {
			this.boardImageView.setImageBitmap(boardcacheBitmap);
			return;
		}
		if(MainHelper.WYLINES==9 && this.boardcacheBitmap9!=null) {
			this.boardImageView.setImageBitmap(this.boardcacheBitmap9);
			return;
		}
		if(MainHelper.WYLINES==13 && this.boardcacheBitmap13!=null) {
			this.boardImageView.setImageBitmap(this.boardcacheBitmap13);
			return;
		}
		
		
        Bitmap bitmap = null;
        
           // If decoding the full-size background runs out of memory, the smaller board_small
           // drawable is decoded instead.
           try {
	           if(boardType==0)
	           {
	               bitmap = BitmapFactory.decodeResource ( 
	                     getResources(), R.drawable.c1);
	           }
	           else if(boardType==1)
	           {
	              bitmap = BitmapFactory.decodeResource ( 
	                     getResources(), R.drawable.c2);
	           }
	           else if(boardType==2)
	           {
	               bitmap = BitmapFactory.decodeResource ( 
	                     getResources(), R.drawable.c3);
	           }
	    
	           else if(boardType==3)
	           {
	                bitmap = BitmapFactory.decodeResource ( 
	                      getResources(), R.drawable.board_1);
	           }
	           else if(boardType==4)
	           {
	            bitmap = BitmapFactory.decodeResource ( 
	                  getResources(), R.drawable.board_2);
	           }
	           else if(boardType==5)
	           {
	            bitmap = BitmapFactory.decodeResource ( 
	                  getResources(), R.drawable.board_3);
	           } else {
		            bitmap = BitmapFactory.decodeResource ( 
		                      getResources(), R.drawable.c1);
	           }
           } catch (OutOfMemoryError e0){
               bitmap = BitmapFactory.decodeResource ( 
                 getResources(), R.drawable.board_small);
           }

		Canvas canvasTemp = null;
		// 生成棋盘默认大小的图片,通常是屏幕尺寸
		if(MainHelper.WYLINES==19) {
			// The bitmap is square and as wide as the screen; later code also uses screenWidth for
			// the height, as the board fills the screen width.
			boardcacheBitmap = Bitmap.createBitmap(MainHelper.screenWidth, MainHelper.screenWidth, Bitmap.Config.ARGB_8888);
			canvasTemp = new Canvas(boardcacheBitmap);
		}else if(MainHelper.WYLINES==9) {
			boardcacheBitmap9 = Bitmap.createBitmap(MainHelper.screenWidth, MainHelper.screenWidth, Bitmap.Config.ARGB_8888);
			canvasTemp = new Canvas(boardcacheBitmap9);
		} else if(MainHelper.WYLINES==13) {
			boardcacheBitmap13 = Bitmap.createBitmap(MainHelper.screenWidth, MainHelper.screenWidth, Bitmap.Config.ARGB_8888);
			canvasTemp = new Canvas(boardcacheBitmap13);
		}
		
		Canvas canvas = canvasTemp;
		Paint wallpaint = new Paint();
		wallpaint.setColor(Color.BLACK); 
		wallpaint.setAntiAlias(false);
		
		//把背景图缩放到屏幕尺寸
		Rect srcRect = new Rect();  
		Rect dstRect = new Rect();    
		srcRect.left = 0;  
		srcRect.top = 0;  
		// The source is the whole decoded image and the target is the full square, so the
		// background is stretched to fit both sides.
		srcRect.right = bitmap.getWidth();
		srcRect.bottom = bitmap.getHeight();
		dstRect.left = 0;  
		dstRect.top = 0;  
		dstRect.right = MainHelper.screenWidth;
		dstRect.bottom = MainHelper.screenWidth;
		
		//画背景
        canvas.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
        // Only the composed copy is kept, so the decoded source is recycled once it has been
        // drawn.
        bitmap.recycle();
        
        //画棋盘线
        int wylines = MainHelper.WYLINES;
        // Each pass draws row t from column 1 to the last column and column t from row 1 to the
        // last row; crossPoints is indexed [column][row].
        for(int i=0;i<wylines;i++) {
        	int t = i + 1;
	        canvas.drawLine(TelnozoUtil.crossPoints[1][t].getX(), TelnozoUtil.crossPoints[1][t].getY(), 
	        				TelnozoUtil.crossPoints[wylines][t].getX(), TelnozoUtil.crossPoints[wylines][t].getY(), 
	        				wallpaint);
	        canvas.drawLine(TelnozoUtil.crossPoints[t][1].getX(), TelnozoUtil.crossPoints[t][1].getY(), 
	        				TelnozoUtil.crossPoints[t][wylines].getX(), TelnozoUtil.crossPoints[t][wylines].getY(), 
	        				wallpaint);
        }
        
        // 平滑
		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 0.5f, TelnozoUtil.crossPoints[1][1].getY() - 0.5f, 
						TelnozoUtil.crossPoints[wylines][1].getX() + 0.5f, TelnozoUtil.crossPoints[wylines][1].getY() - 0.5f, 
						wallpaint);        
		// The four outer edges are drawn again, half a pixel and then one pixel outward (left and
		// up on the first line, right and down on the last), so the frame looks heavier than the
		// inner grid.
		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 0.5f, TelnozoUtil.crossPoints[1][1].getY() - 0.5f, 
						TelnozoUtil.crossPoints[1][wylines].getX()  - 0.5f, TelnozoUtil.crossPoints[1][wylines].getY() + 0.5f, 
						wallpaint);		
		canvas.drawLine(TelnozoUtil.crossPoints[wylines][1].getX() + 0.5f, TelnozoUtil.crossPoints[wylines][1].getY() - 0.5f, 
						TelnozoUtil.crossPoints[wylines][wylines].getX() + 0.5f, TelnozoUtil.crossPoints[wylines][wylines].getY() + 1.f, 
						wallpaint);
        
		canvas.drawLine(TelnozoUtil.crossPoints[1][wylines].getX() - 0.5f, TelnozoUtil.crossPoints[1][wylines].getY() + 0.5f, 
						TelnozoUtil.crossPoints[wylines][wylines].getX() + 0.5f, TelnozoUtil.crossPoints[wylines][wylines].getY() + 1.f, 
						wallpaint);

		// 粗化
		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 1.f, TelnozoUtil.crossPoints[1][1].getY() - 1.f, 
						TelnozoUtil.crossPoints[wylines][1].getX() + 1.f, TelnozoUtil.crossPoints[wylines][1].getY() - 1.f, 
						wallpaint);        
		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 1.f, TelnozoUtil.crossPoints[1][1].getY() - 1.f, 
						TelnozoUtil.crossPoints[1][wylines].getX()  - 1.f, TelnozoUtil.crossPoints[1][wylines].getY() + 1.f, 
						wallpaint);		
		canvas.drawLine(TelnozoUtil.crossPoints[wylines][1].getX() + 1.f, TelnozoUtil.crossPoints[wylines][1].getY() - 1.f, 
						TelnozoUtil.crossPoints[wylines][wylines].getX() + 1.f, TelnozoUtil.crossPoints[wylines][wylines].getY() + 1.f, 
						wallpaint);        
		canvas.drawLine(TelnozoUtil.crossPoints[1][wylines].getX() - 1.f, TelnozoUtil.crossPoints[1][wylines].getY() + 1.f, 
						TelnozoUtil.crossPoints[wylines][wylines].getX() + 1.f, TelnozoUtil.crossPoints[wylines][wylines].getY() + 1.f, 
						wallpaint);

		// Anti-aliasing is switched on only after the lines, so labels and star points are
		// smoothed while grid lines stay sharp.
		wallpaint.setAntiAlias(true);
		
		//标签
		int size = 50;		
		// Tries sizes from 50 down to 6 and keeps the first whose font height is under half a grid
		// step; if gridX is 40 that is the largest size under 20 pixels high. If none fits, the
		// loop ends at 5 and 15 is used.
		if(ChessBoard.showCoordEnabled){//得到靠边框的线上显示 棋子标签号 的字号 。因为屏幕尺寸不同，号的大小要随大小而变
			for (size = 50; size > 5; size--) {
				float v = (LetterMark.getFontHeight(size) * 1.0f);
				if(v<MainHelper.gridX/2.f)
					break;
			}
			if (size <= 5)
				size = 15;
		}

		else
			size = 15;
		
		wallpaint.setTextSize(size);
		
		if(ChessBoard.showCoordEnabled)
		{
			// Letters go above the first row and below the last; numbers go left of the first
			// column and right of the last, all offset by fractions of gridX.
			for(int i=0;i<wylines;i++) {
				int t = i + 1;
		        
				String coord = GetXCoordLabel(t);
				//上方横坐标
		        canvas.drawText(coord, 
		        		TelnozoUtil.crossPoints[t][1].getX() - 0.12f * MainHelper.gridX, 
		        		TelnozoUtil.crossPoints[t][1].getY() - 0.3f * MainHelper.gridX, 
		        		wallpaint);
				//下方横坐标
		        canvas.drawText(coord, 
		        		TelnozoUtil.crossPoints[t][wylines].getX() - 0.12f * MainHelper.gridX, 
		        		TelnozoUtil.crossPoints[t][wylines].getY() + 0.70f * MainHelper.gridX,
		        		wallpaint);
		        
				coord = GetYCoordLabel(t);
				//左侧纵坐标
				if(t<=10) 
				{
			        canvas.drawText(coord, 
			        		TelnozoUtil.crossPoints[1][t].getX() - 0.75f * MainHelper.gridX, 
			        		TelnozoUtil.crossPoints[1][t].getY() + 0.15f * MainHelper.gridX, 
			        		wallpaint);
				} else {
			        canvas.drawText(coord, 
			        		TelnozoUtil.crossPoints[1][t].getX() - 0.65f * MainHelper.gridX, 
			        		TelnozoUtil.crossPoints[1][t].getY() + 0.15f * MainHelper.gridX, 
			        		wallpaint);
					
				}
				
				//右侧纵坐标
				if(t<=10) 
				{
			        canvas.drawText(coord, 
			        		TelnozoUtil.crossPoints[wylines][t].getX() + 0.20f * MainHelper.gridX,
			        		TelnozoUtil.crossPoints[wylines][t].getY() + 0.15f * MainHelper.gridX,
			        		wallpaint);
				} else {
				    canvas.drawText(coord, 
				    		TelnozoUtil.crossPoints[wylines][t].getX() + 0.40f * MainHelper.gridX, 
				    		TelnozoUtil.crossPoints[wylines][t].getY() + 0.15f * MainHelper.gridX, 
				    		wallpaint);
					
				}
			}
        }
		
		// 定位点
		if(MainHelper.WYLINES==19) {
			//19路棋盘
			canvas.drawCircle(TelnozoUtil.crossPoints[4][4].getX(), TelnozoUtil.crossPoints[4][4].getY(), 4, wallpaint);
			// Star points are fixed circles with a 4-pixel radius: the 3x3 grid of 4, 10 and 16 on
			// 19 lines, the centre only on 9, and the four 4/10 points plus the centre on 13.
			canvas.drawCircle(TelnozoUtil.crossPoints[4][10].getX(), TelnozoUtil.crossPoints[4][10].getY(), 4, wallpaint);
			canvas.drawCircle(TelnozoUtil.crossPoints[4][16].getX(), TelnozoUtil.crossPoints[4][16].getY(), 4, wallpaint);
			
			canvas.drawCircle(TelnozoUtil.crossPoints[10][4].getX(), TelnozoUtil.crossPoints[10][4].getY(), 4, wallpaint);
			canvas.drawCircle(TelnozoUtil.crossPoints[10][10].getX(), TelnozoUtil.crossPoints[10][10].getY(), 4, wallpaint);
			canvas.drawCircle(TelnozoUtil.crossPoints[10][16].getX(), TelnozoUtil.crossPoints[10][16].getY(), 4, wallpaint);
			
			canvas.drawCircle(TelnozoUtil.crossPoints[16][4].getX(), TelnozoUtil.crossPoints[16][4].getY(), 4, wallpaint);
			canvas.drawCircle(TelnozoUtil.crossPoints[16][10].getX(), TelnozoUtil.crossPoints[16][10].getY(), 4, wallpaint);
			canvas.drawCircle(TelnozoUtil.crossPoints[16][16].getX(), TelnozoUtil.crossPoints[16][16].getY(), 4, wallpaint);
		} else if(MainHelper.WYLINES==9) {
			//9路棋盘		
			canvas.drawCircle(TelnozoUtil.crossPoints[5][5].getX(), TelnozoUtil.crossPoints[5][5].getY(), 4, wallpaint);
		} else if(MainHelper.WYLINES==13) {
			// 13路棋盘
			canvas.drawCircle(TelnozoUtil.crossPoints[4][4].getX(), TelnozoUtil.crossPoints[4][4].getY(), 4, wallpaint);
			canvas.drawCircle(TelnozoUtil.crossPoints[4][10].getX(), TelnozoUtil.crossPoints[4][10].getY(), 4, wallpaint);
			
			canvas.drawCircle(TelnozoUtil.crossPoints[7][7].getX(), TelnozoUtil.crossPoints[7][7].getY(), 4, wallpaint);
			
			canvas.drawCircle(TelnozoUtil.crossPoints[10][10].getX(), TelnozoUtil.crossPoints[10][10].getY(), 4, wallpaint);
			canvas.drawCircle(TelnozoUtil.crossPoints[10][4].getX(), TelnozoUtil.crossPoints[10][4].getY(), 4, wallpaint);
		}
		
        canvas.save();
        canvas.restore();

    	// The new image is shown here; only the cache that matches the current line count was just
    	// created.
    	if(MainHelper.WYLINES==19 && boardcacheBitmap!=null) {
    		this.boardImageView.setImageBitmap(boardcacheBitmap);
    	}
    	if(MainHelper.WYLINES==9 && this.boardcacheBitmap9!=null) {
    		this.boardImageView.setImageBitmap(this.boardcacheBitmap9);
    	}
    	if(MainHelper.WYLINES==13 && this.boardcacheBitmap13!=null) {
    		this.boardImageView.setImageBitmap(this.boardcacheBitmap13);
    	}

	}

	/**
	 * Distance between pointers 0 and 1; it is called only on a second finger down or on a move
	 * with at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}

    
    /**
     * Takes a point in unzoomed board pixels. In state 6 or 11 it picks the nearest occupied point
     * and flips its health between 100 and 0; in play states it places a stone on the nearest
     * empty point.
     */
    public void doHit(float x, float y) {

        if (gameEngine.getState() == 6) 
        {
            // extra=true restricts the search to occupied points, since health is set on stones.
            PointModel crossPoint = detectHitPoint((int) x, (int) y, true,false);
            // A point whose stored pixel x or y is 0 counts as no point at all.
            if (crossPoint != null && crossPoint.getX()!=0 && crossPoint.getY()!=0 ) 
            {
            	ShuZiSetHealth ss = new ShuZiSetHealth();
            	ss.setwSetCoord(crossPoint.getWcoord());
            	
            	// 100 becomes 0 and any other value becomes 100; state 6 reads the value kept on
            	// the point itself.
            	if(crossPoint.getHealthStatus() == 100)
            	{
            		ss.setnSetHealth(0);
            	}
            	else
            	{
            		ss.setnSetHealth(100);
            	}
            	
            	gameEngine.count(ss);
            }
        } 
        else if (gameEngine.getState() == 11) 
        {
            PointModel crossPoint = detectHitPoint((int) x, (int) y, true,false);
            if (crossPoint != null && crossPoint.getX()!=0 && crossPoint.getY()!=0  ) 
            {
            	ShuZiSetHealth ss = new ShuZiSetHealth();
            	ss.setwSetCoord(crossPoint.getWcoord());
            	
            	// State 11 reads the current health from the engine rather than from the point.
            	if(gameEngine.getJudgeStatusStoneHealth(crossPoint.getWcoord()) == 100) 
            	{
            		ss.setnSetHealth(0);
            	}
            	else
            	{
            		ss.setnSetHealth(100);            	
            	}
            	
            	
            	gameEngine.judgestatus(ss);
            }
        }         
        else if ((gameEngine.getState() == 7 && gameEngine.inFunPanStatus()) || 
        		 gameEngine.getState() == 2 ||
        		 (gameEngine.getMode() == 0 
        		  || gameEngine.getMode() == 3 
        		  || gameEngine.getMode() == 4
        		  || gameEngine.getMode() == 5
        		  || gameEngine.getMode() == 12) && gameEngine.getState() == 8
        		) 
        { 
            // Play is allowed in state 7 with inFunPanStatus, in state 2, or in state 8 with mode
            // 0, 3, 4, 5 or 12; false, false searches only empty points.
            PointModel crossPoint = detectHitPoint((int) x, (int) y, false,false);
            if (crossPoint != null && crossPoint.getX()!=0 && crossPoint.getY()!=0) 
            {
                gameEngine.moveFromLocalChessBoard(crossPoint.getWcoord(), true);                        
            }
            else
            {
            	// If no empty point lies near the tap, the zoomed board goes back to normal size
            	// instead of placing a stone.
            	showNormal();            	
            }
        }
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the board takes no input, each event is consumed so the parent gets no touch
		// either.
		if (!isBoardActive()) { // 棋盘不能输入
			return true; // 不处理消息
		}

		// Runs on every event, moves included, so any touch on an active board removes every AI
		// helper and suggestion flag.
		clearAIHelperFlags();

		if ((isZoomModeEnabled()) || (isDirectMoveMode())) {// 变焦或直接落子模式
			int action = event.getAction();

			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				float x = event.getX();
				float y = event.getY();
				startX = x;
				startY = y;
				mLastTouchX = x;
				mLastTouchY = y;

				mActivePointerId = event.getPointerId(0);
				// Zoomed boards allow the tap to hit; on the normal board the same tap zooms in
				// instead.
				isHitAllowed = isBig ? true : false;
				mode = DRAG;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				// When the tracked finger lifts, whichever of the first two pointers remains takes
				// over, and panning resumes from that pointer's position without a jump.
				int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);
				if (pointerId == mActivePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mLastTouchX = event.getX(newPointerIndex);
					mLastTouchY = event.getY(newPointerIndex);
					mActivePointerId = event.getPointerId(newPointerIndex);
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				// A second finger turns the gesture into a pinch; isMultiTouch then stays set
				// until the final up, which only clears it.
				mode = MOVE;
				isMultiTouch = true;
				oldDist = spacing(event);

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (isMultiTouch) {

					if (event.getPointerCount() >= 2) {
						// Only a narrowing pinch is handled: going from 200 to 180 pixels apart
						// with the default of 15 returns the zoomed board to normal size and
						// blocks the hit.
						float newDist = spacing(event);

						// 双指捏合时还原
						if (newDist + LIMIT_CLICK_MORE_DISTANCE < oldDist
								&& isBig) {

							mPosX = 0;
							mPosY = 0;
							showNormal();

							isHitAllowed = false;
						}

					}
				} else {
					// One finger pans only while zoomed. A step of 8 pixels or less just moves the
					// reference point, so movement of 8 pixels or less per event never pans.
					final int pointerIndex = event.findPointerIndex(mActivePointerId);
					if (pointerIndex >= 0) {

						final float x = event.getX(pointerIndex);
						final float y = event.getY(pointerIndex);

						if (isBig) {
							float dist = getDistance(x - mLastTouchX, y - mLastTouchY);

							if (dist > 8) {
								float moveX = (x - mLastTouchX);
								float moveY = (y - mLastTouchY);

								// Pan offsets grow by the finger's movement and are then clamped.
								// With MAX_SCALE_FACTOR 2 and a width of 1080 each offset stays in
								// -1080..0, so the enlarged board's far edge can reach the screen
								// edge but go no further.
								this.mPosX += moveX;
								this.mPosY += moveY;

								// Don't let the object move off the screen
								if (this.mScaleFactor <= NORMAL_SCALE_FACTOR) {
									// At normal scale there is nothing to pan, so the offsets are
									// pinned to 0.
									this.mPosX = 0;
									this.mPosY = 0;
								} else {

									if (this.mPosX < -(this.MAX_SCALE_FACTOR - 1)
											* MainHelper.screenWidth) {
										this.mPosX = -(this.MAX_SCALE_FACTOR - 1)
												* MainHelper.screenWidth;
									}

									if (this.mPosY < -(this.MAX_SCALE_FACTOR - 1)
											* MainHelper.screenWidth) {
										this.mPosY = -(this.MAX_SCALE_FACTOR - 1)
												* MainHelper.screenWidth;
									}

									if (this.mPosX > 0)
										this.mPosX = 0;

									if (this.mPosY > 0)
										this.mPosY = 0;
								}

								mLastTouchX = x;
								mLastTouchY = y;

								invalidate();
							} else {
								mLastTouchX = x;
								mLastTouchY = y;
							}
						} else {
							mLastTouchX = x;
							mLastTouchY = y;
						}

					}
				}

				break;
			}

			case MotionEvent.ACTION_UP: {
				if (isMultiTouch) {
					isMultiTouch = false;
				} else {
					float x = event.getX();
					float y = event.getY();
					// Current pan offsets; their absolute values turn screen points into scaled
					// board points.
					float x1 = mPosX;
					float y1 = mPosY;
					// Direct mode hits at once on a tap shorter than two stone radii. With modes
					// as initSysConfig sets them, zoom is off in direct mode, the offsets stay 0
					// and the point passes through unchanged.
					if (isDirectMoveMode()
							&& getDistance(x - startX, y - startY) < MainHelper.chessRadius * 2) {
						doHit(x + Math.abs(x1), y + Math.abs(y1));
					} else {

						if (isBig) {
							// A zoomed tap of under 10 pixels is mapped back to board pixels: with
							// scale 2 and mPosX -540, x=100 gives (100 + 540) / 2 = 320. The board
							// returns to normal size before the hit.
							if (mode == DRAG && isHitAllowed
									&& getDistance(x - startX, y - startY) < 10) {

								mPosX = 0;
								mPosY = 0;
								showNormal();

								isHitAllowed = false;
								doHit((x + Math.abs(x1))
										/ this.MAX_SCALE_FACTOR,
										(y + Math.abs(y1))
												/ this.MAX_SCALE_FACTOR);
							}
						} else {
							// A tap of under 20 pixels on the normal board zooms in around it; the
							// window corner from calculateTranslatePointInScale is negated into
							// the offsets.
							if (getDistance(x - startX, y - startY) < 20) {

								PointF p = calculateTranslatePointInScale(x, y);

								mPosX = -p.x;
								mPosY = -p.y;
								showBig();

							}

						}

						// Restores the state for the next gesture once the release has been
						// handled.
						mode = DRAG;
						mActivePointerId = -1;
					}
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				mActivePointerId = -1;
				break;
			}

			}

			return true;
		} else {//指针模式
			return onTouchEventForCursorMode(event);
		}
	}

     
	 /**
	  * Cursor input. The touch point is copied and, in cursor move mode, raised two stone
	  * diameters so the cursor stays visible above the finger; a negative result becomes one
	  * diameter, so with a diameter of 40 a touch at 50 gives 40.
	  */
	 private boolean onTouchEventForCursorMode (MotionEvent event) {
		 //移除停一手标记
		 deletePassView();
		 
		// The copy can be moved without changing the event the framework owns, and it is recycled
		// before returning.
		MotionEvent e=MotionEvent.obtain(event);
		float y = event.getY();
		if(isCursorMoveMode()) {
			y = event.getY() - (MainHelper.chessDiameter * 2);
		}
		if (y < 0) {
			y = MainHelper.chessDiameter;
		}
		e.setLocation(event.getX(), y);

		int action = e.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			{
				mLastTouchX = e.getX();
				mLastTouchY = e.getY();
				
				// On 9 lines a touch acts at once through movefor_9; larger boards only place the
				// cursor and wait for the button.
				if(MainHelper.WYLINES==9) {
					movefor_9((int)mLastTouchX, (int)mLastTouchY);
				} else {
					moveCursor((int) mLastTouchX, (int) mLastTouchY);
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
				isMultiTouch = true;				
				break;
			case MotionEvent.ACTION_MOVE:
				if(isMultiTouch) {
				} else {
					// Only cursor move mode drags the cursor; in the other modes it stays where
					// the finger first went down.
					if(isCursorMoveMode()) {
						mCurTouchX = e.getX();
						mCurTouchY = e.getY();
						
						moveCursor((int)mCurTouchX, (int)mCurTouchY);						
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_UP:
				if(isMultiTouch) {
					isMultiTouch = false;
				} 
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
		}
		e.recycle();
		return true;
	 }
	 
	/**
	 * Direct action for 9-line boards: it toggles health in states 6 and 11, and in state 2, or
	 * state 8 with mode 0, 3, 4 or 5, it places a stone on an empty point. Cursor and button are
	 * hidden first.
	 */
	protected void movefor_9(int crossX, int crossY) {
		// In states 6 and 11 the nearest occupied point is chosen, in every other state the
		// nearest empty one.
		PointModel cross = detectHitPoint(crossX, crossY, gameEngine.getState() == 6 || gameEngine.getState() == 11, false);
		
		//  移动的时候显示指针，落子的时候隐藏指针
		mCursor.setVisibility(View.INVISIBLE);
		zoomButton.setVisibility(View.INVISIBLE);
		
		if (gameEngine.getState() == 6) {
			if( cross != null && cross.getX()!=0 && cross.getY()!=0 && cross.isInUse()) {
				
	        	ShuZiSetHealth ss = new ShuZiSetHealth();
            	ss.setwSetCoord(cross.getWcoord());           	
            	if(cross.getHealthStatus() == 100){
            		ss.setnSetHealth(0);
            	} else {
            		ss.setnSetHealth(100);
            	}
            	gameEngine.count(ss);
            }
		} else if (gameEngine.getState() == 11) {
			if(cross != null && cross.getX()!=0 && cross.getY()!=0 && cross.isInUse()) {
				ShuZiSetHealth ss = new ShuZiSetHealth();
            	ss.setwSetCoord(cross.getWcoord());           	           	
            	if(gameEngine.getJudgeStatusStoneHealth(cross.getWcoord()) == 100)  {
            		ss.setnSetHealth(0);
            	} else {
            		ss.setnSetHealth(100);            	
            	}
            	gameEngine.judgestatus(ss);
			}
		}                
		else if (gameEngine.getState() == 2 ||
				(gameEngine.getMode() == 0 
        		  || gameEngine.getMode() == 3 
        		  || gameEngine.getMode() == 4
        		  || gameEngine.getMode() == 5) &&  gameEngine.getState() == 8
				) {
            if(cross != null && cross.getX()!=0 && cross.getY()!=0 && !cross.isInUse()) 
                gameEngine.moveFromLocalChessBoard(cross.getWcoord(),true);
		}
	}
	 
	/**
	 * With the button at the top right, the engine's own move button is always hidden and this
	 * view's button is shown instead; otherwise the engine's button gets the requested visibility.
	 */
	protected void setMoveBtnVisible(boolean bvisible) {
		if (bmoveBtnRightTop) {
			gameEngine.setMoveBtnVisible(false);
			
			if(bvisible) {
				zoomButton.setVisibility(VISIBLE);
			}
			else {
				zoomButton.setVisibility(View.INVISIBLE);
			}
		} else {
			gameEngine.setMoveBtnVisible(bvisible);
		}
	}
	/**
	 * Snaps the cursor to a point and then sets the button. States 5, 6 and 11 show it when
	 * canMove is false; other states hide it then and leave it shown when the move is possible.
	 */
	protected void moveCursor (int x, int y) {
		mCursor.setVisibility(VISIBLE);
		// Brought to the front so stones and marks added later do not cover the cursor.
		mCursor.bringToFront();
		
		detectCursor(x, y); //指针移到棋盘点上  
		//先显示落子按钮，下边再根据能否落子决定是否隐藏
		setMoveBtnVisible(true);
		
		if (gameEngine.getState() == 5 || gameEngine.getState() == 6) {
			if(!canMove(mCursor.getWcoord())) {
				setMoveBtnVisible(true);
			} else {
				setMoveBtnVisible(false);
			}
		} 
		else if (gameEngine.getState() == 11) {
			if(!canMove(mCursor.getWcoord())) {
				setMoveBtnVisible(true);
			} else {
				setMoveBtnVisible(false);
			}
		} else {
			if(!canMove(mCursor.getWcoord())) {
				setMoveBtnVisible(false);
			} 			
		}
	}
	private boolean canMove (short wcoord) {			    
		return gameEngine.canMove(wcoord);
	}
	
	/**
	 * Puts the button 5 pixels from the right screen edge at the top, using its current size, and
	 * lays it out at once.
	 */
	public void movezoomButton () {
		this.zoomButton.setVisibility(View.VISIBLE);
		
		this.zoomButton.bringToFront();
		int l = MainHelper.screenWidth - this.zoomButton.getWidth() - 5;		
		this.zoomButton.layout(l, 0, l + this.zoomButton.getWidth(), this.zoomButton.getHeight() );
	}
	 
	 
	/**
	 * Snaps the cursor to the nearest point whether or not it is occupied; in states 6 and 11 only
	 * occupied points count. If nothing is found, or the coordinate parses to index 0, the cursor
	 * stays where it was.
	 */
	protected void detectCursor(int x, int y) {
	        PointModel crossPoint = detectHitPoint(x, y, false, true);
	        if (gameEngine.getState() == 6 ||
	        	gameEngine.getState() == 11	        		
	        	) {
	            crossPoint = detectHitPoint(x, y, true, false);
	        }
	        
	        
	        if (crossPoint != null && crossPoint.getX()>0 && crossPoint.getY()>0)	        	
	        {
	        	short wcoord = crossPoint.getWcoord();
	        	int cx = Coord.parseCroosX(wcoord);
	        	int cy = Coord.parseCroosY(wcoord);
	        	if(cx > 0 && cy > 0) {
	        		mCursor.update(cx, cy);
	        	}
	        }
		}
	 /**
	  * Adds the cursor first and then the square button, whose size, left margin and icon follow
	  * the zoom mode; with side 60 in zoom mode it is 48 pixels, 53 pixels from the right edge.
	  */
	 private void initzoomButton() {
		 int heightWidth = ChessBoard.heightzoomButton;
		 
         mCursor = new Cursor(mContext, 10, 1);
         addView(mCursor);
         
         mCursor.setVisibility(INVISIBLE);
 
                 zoomButton = new ImageButton (mContext);

                 if (isZoomModeEnabled()){
					 heightWidth = ChessBoard.heightzoomButton*80/100;
				 }
                 FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(heightWidth, heightWidth);
                 
                 int leftMargin = MainHelper.screenWidth-heightWidth-5;
                 lp.leftMargin = leftMargin;
                 
                 zoomButton.setLayoutParams(lp);
                 zoomButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                 zoomButton.setBackgroundColor(0x00000000);
                 if (isZoomModeEnabled()){
                   zoomButton.setBackgroundResource(R.drawable.zoom_in);                    	                 
                 }
                 else{
                   zoomButton.setBackgroundResource(R.drawable.go);
                 }
                 
                 movezoomButton();
                                    
                 zoomButton.setVisibility(INVISIBLE);
                 
                 zoomButton.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                         
                    	 deletePassView();
                    	 
                         // In zoom mode the button only zooms out, and does so only while
                         // enlarged; otherwise it confirms the cursor move.
                         if (isZoomModeEnabled()){
                        	 if(isBig) {
                         		  showNormal();
                        	 }
                         } else {
                        	 
                        	 moveBtnClick();
                         }
                         	                         
                     }
                 });
     }
	 
	/**
	 * Acts on the point under the cursor, hiding the cursor and button first. Occupied points have
	 * their health toggled in states 6 and 11; in the play states the stone goes down only when
	 * the point is empty.
	 */
	public void moveBtnClick() {
		
		 PointModel cross = TelnozoUtil.crossPoints[mCursor.getCrossX()][mCursor.getCrossY()];
		 mCursor.setVisibility(View.INVISIBLE);		 
		 setMoveBtnVisible(false);
		 
         if (gameEngine.getState() == 6)
         {
             if (cross != null && cross.getX()!=0 && cross.getY()!=0 && cross.isInUse()) 
             {
            	 ShuZiSetHealth ss = new ShuZiSetHealth();
             	ss.setwSetCoord(cross.getWcoord());
             	             	           	
             	if(cross.getHealthStatus() == 100)
	               	{
	               		ss.setnSetHealth(0);
	               	}
	               	else
	               	{
	               		ss.setnSetHealth(100);
	               	}
	               	
             	gameEngine.count(ss);
             }
         } 
         else if (gameEngine.getState() == 11) 
         {
             if (cross != null && cross.getX()!=0 && cross.getY()!=0 && cross.isInUse()) 
             {
            	 ShuZiSetHealth ss = new ShuZiSetHealth();
             	ss.setwSetCoord(cross.getWcoord());           
             	
             	if(gameEngine.getJudgeStatusStoneHealth(cross.getWcoord()) == 100)
            	{
            		ss.setnSetHealth(0);
            	}
            	else
            	{
            		ss.setnSetHealth(100);            	
            	}
            	
            	gameEngine.judgestatus(ss);
             }
         }    
         else
         {
             if ((gameEngine.getState() == 7 && gameEngine.inFunPanStatus()) ||  
            		 (gameEngine.getState() == 2) || 
            		 ((gameEngine.getMode() == 0 
            				 || gameEngine.getMode() == 12 
            				 || gameEngine.getMode() == 3 
            				 || gameEngine.getMode() == 4
            				 || gameEngine.getMode() == 5) && 
            		        gameEngine.getState() == 8) 
            		 ) 
             	{
            	   if (cross != null && cross.getX()!=0 && cross.getY()!=0 && !cross.isInUse()) 
            	   {
            		   gameEngine.moveFromLocalChessBoard(cross.getWcoord(),true);                        
            	   }
             }
         }
	}
	
    /**
     * Touch is accepted in state 6, 11 or 2, in state 7 with inFunPanStatus, and in state 8 with
     * mode 0, 3, 4, 5 or 12.
     */
    private boolean isBoardActive() {
        return (((gameEngine.getState() == 7) && gameEngine.inFunPanStatus()) || 
        		 ((gameEngine.getState() == 6)) || 
        		 ((gameEngine.getState() == 11)) ||
        		 ((gameEngine.getState() == 2)) ||
        		 ((gameEngine.getMode() == 0 
        		  || gameEngine.getMode() == 12 
        		  || gameEngine.getMode() == 3 
        		  || gameEngine.getMode() == 4
        		  || gameEngine.getMode() == 5) && gameEngine.getState() == 8)
        		 );
    }
    
    private float getDistance(float subx, float suby) {
        return (float) Math.sqrt((subx * subx) + (suby * suby));
    }
    
    

    /**
     * Finds the top-left corner of a window one screen wide, centred on the tap in the enlarged
     * board and kept inside it. With scale 2, width 1000 and a tap at (100, 600): x = 200 - 500 is
     * below 0 and becomes 0; y = 1200 - 500 = 700 fits, as 1700 is under 2000.
     */
    private PointF calculateTranslatePointInScale(float x, float y) {
        float imageDisplayedWidth = MAX_SCALE_FACTOR * MainHelper.screenWidth;
        float imageDisplayedHeight = MAX_SCALE_FACTOR * MainHelper.screenWidth;

        float topLeftX = x * MAX_SCALE_FACTOR - MainHelper.screenWidth / 2;
        float topLeftY = y * MAX_SCALE_FACTOR - MainHelper.screenWidth / 2;

        float bottomRightX = topLeftX + MainHelper.screenWidth;
        float bottomRightY = topLeftY + MainHelper.screenWidth;

        if (topLeftX < 0) {
            topLeftX = 0;
        } else if (bottomRightX > imageDisplayedWidth) {
            topLeftX = imageDisplayedWidth - MainHelper.screenWidth;
        }

        if (topLeftY < 0) {
            topLeftY = 0;
        } else if (bottomRightY > imageDisplayedHeight) {
            topLeftY = imageDisplayedHeight - MainHelper.screenWidth;
        }

        PointF pointF = new PointF();
        pointF.set(topLeftX, topLeftY);
        return pointF;
    }
    
    /**
     * Places each visible child at its left and top margins with its measured size; FrameLayout
     * gravity and padding are not applied, so overlays position themselves through their margins.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        
        Log.d("onLayout", count + "");
        
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                
                int childLeft = (int) (lp.leftMargin*1.0);
                int childTop = (int) (lp.topMargin*1.0);

                child.layout(childLeft, childTop, (int) ((lp.leftMargin + child.getMeasuredWidth())*1.0), 
                		(int) ((lp.topMargin + child.getMeasuredHeight())*1.0));               
            }
        }
    }
    
	/**
	 * Snaps rather than scales smoothly: any pinch factor above 1 jumps to the full zoom scale and
	 * anything else returns to normal with zero offsets.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			float scale = detector.getScaleFactor();
			 
			if (scale  > (NORMAL_SCALE_FACTOR)) 
			{
				mScaleFactor = MAX_SCALE_FACTOR;
				isBig = true;
				isHitAllowed = true;
			}
			else
			{
			    mScaleFactor = NORMAL_SCALE_FACTOR;
			    isBig = false;
                isHitAllowed = false;
                mPosX = 0;
                mPosY = 0;
			}
			
			invalidate();
			return true;
		}

	}
	
    /**
     * Only takes effect in zoom mode; callers set mPosX/mPosY beforehand, and the button shows so
     * the user can zoom out.
     */
    public void showBig() {
        if (isZoomModeEnabled())
        {
            mScaleFactor = MAX_SCALE_FACTOR;
            isBig = true;
            invalidate();
                
            zoomButton.setVisibility(VISIBLE);
            
    	}
	}

	/**
	 * Clears offsets and scale together, so the next zoom always starts from the unshifted board.
	 */
	public void showNormal() {
		if (isZoomModeEnabled() )
		{
	        mPosX = 0;
	        mPosY = 0;
			mScaleFactor = NORMAL_SCALE_FACTOR;
			isBig = false;
			invalidate();

            zoomButton.setVisibility(INVISIBLE);
          }
    }
    
  
    
    @Override
    public void onDraw(Canvas canvas) {
    	
    	// Only while not enlarged: after the default drawing, it also draws every child through
    	// the current translation and scale.
    	if(!isBig && mScaleFactor!=MAX_SCALE_FACTOR){
    	
            super.onDraw(canvas);
            
            canvas.save();
            canvas.translate(mPosX, mPosY);
            canvas.scale(mScaleFactor, mScaleFactor);
            
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);

                child.draw(canvas);
            }
            
            canvas.restore();
    	}
    }

    /**
     * Applies the zoom to all children: the offset is in screen pixels and the scale applies after
     * it, so screen x = mPosX + scale * board x. Touch coordinates are not transformed here, which
     * is why onTouchEvent converts them itself.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	
        canvas.save();
        canvas.translate(mPosX, mPosY);
        canvas.scale(mScaleFactor, mScaleFactor);
        
        super.dispatchDraw(canvas);
        
        canvas.restore();
    }

	
	/**
	 * Returns the last mark's cross indices multiplied by the stone diameter, not the pixel
	 * position stored in crossPoints; (0, 0) when there is no mark.
	 */
	public PointF getLastChessPoint() {
		if (lastCrossLine == null) {
			return new PointF(0, 0);
		} else {
			return new PointF(lastCrossLine.crossX * MainHelper.chessDiameter,
					lastCrossLine.crossY * MainHelper.chessDiameter);
		}
	}


    /**
     * Returns the nearest of up to four points around (x, y) that passes the filter: any point for
     * the cursor, occupied points when extra is set, else empty points. A nearer point that fails
     * the filter never blocks a farther one that passes. Touches beyond a third of a grid step
     * outside the board return null.
     */
    private PointModel detectHitPoint(int x, int y, boolean extra, boolean measure_for_cursor) {
        PointModel retVal = null;
        
        if (x < MainHelper.gridX/3.0f) return null;
        if (y < MainHelper.gridX/3.0f) return null;
        if (x > TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + MainHelper.gridX/3.0f) return null;
        if (y > TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + MainHelper.gridX/3.0f) return null;
        
	    // Candidate indices assume point i sits near i * gridX: with gridX 50, (130, 80) gives
	    // columns 2 and 3 and rows 1 and 2.
	    int xIndex = (int) (x / MainHelper.gridX);
	    int xIndex1 = xIndex + 1;
	    int yIndex = (int) (y / MainHelper.gridX);
	    int yIndex1 = yIndex + 1;
	    
	    // 四个相邻点能限定一个范围
	    ArrayList<PointModel> tPoints = new ArrayList<PointModel>();
	    // Index 0 means the touch is left of or above the first line, so only the neighbouring
	    // line gives candidates.
	    if ((1 <= xIndex && xIndex <= MainHelper.WYLINES)) {
		    if ((1 <= yIndex && yIndex <=  MainHelper.WYLINES))
			    tPoints.add(TelnozoUtil.crossPoints[xIndex][yIndex]);
		    if ((1 <= yIndex1 && yIndex1 <=  MainHelper.WYLINES))
		    	tPoints.add(TelnozoUtil.crossPoints[xIndex][yIndex1]);
	    }
	    if ((1 <= xIndex1 && xIndex1 <=  MainHelper.WYLINES)) {
		    if ((1 <= yIndex && yIndex <=  MainHelper.WYLINES))
			    tPoints.add(TelnozoUtil.crossPoints[xIndex1][yIndex]);
		    if ((1 <= yIndex1 && yIndex1 <=  MainHelper.WYLINES))
			    tPoints.add(TelnozoUtil.crossPoints[xIndex1][yIndex1]);
	    }
        
        
	    // Candidates more than one grid step away on either axis are dropped before distances are
	    // compared.
	    float xMin = x - (MainHelper.gridX);
	    float xMax = x + (MainHelper.gridX);
        
	    float yMin = y - (MainHelper.gridX);
	    float yMax = y + (MainHelper.gridX);
         
        double distance = 0;
        for (Iterator<PointModel> iterator = tPoints.iterator(); iterator.hasNext();) {
            PointModel models = iterator.next();
             
            if( (models.getX() >= xMin && models.getX() <= xMax)&&(models.getY() >= yMin && models.getY() <= yMax ) ){
                 
                double distanceTemp = Math.pow(x - models.getX(), 2) + Math.pow(y - models.getY(), 2);
            	// The first candidate, or one at a smaller squared distance, replaces the current
            	// choice only if it passes the occupancy filter below.
            	if (retVal == null || distanceTemp < distance) {
	                if (measure_for_cursor) {
	                    distance = distanceTemp;
	                    retVal = models; 
	                }
	                else if (extra) {
	                	if (models.isInUse()) {
		                    distance = distanceTemp;
		                    retVal = models; 
	                	}
	                }  
	                else {
	                	if (!models.isInUse()) {
		                    distance = distanceTemp;
		                    retVal = models; 
	                	}
	                }
	                
            	}
            }
        } 
        
        return retVal;
    }
        
 
    /**
     * Places stones from a list, skipping coordinate 0. An existing stone at the point is not
     * removed first and no step mark is added, unlike the ChangedStone overload.
     */
    public void addChess(StepInfo[] chesses) {       
        for (int i = 0; i < chesses.length; i++) {
            StepInfo chessModel = chesses[i];
            int color = chessModel.getM_nColor();
            short coord =chessModel.getM_wCoord();
            if(coord == 0) continue;
			Chess chess = new Chess(getContext(), coord, color);
			if (isValidCoord(chess.crossX, chess.crossY)) {
                TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setInUse(true);
                TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setChess(chess);
                this.addView(chess);
            }

        }
    }
    
    /**
     * Each entry first clears whatever sits at its point, so the list can both add and replace
     * stones. A step mark follows when the engine reports a move number, and addStepMark shows it
     * only while step numbers are on.
     */
    public void addChess(ChangedStone[] chesses) {       
    	deletePassView();
    	
        for (int i = 0; i < chesses.length; i++) {
	        ChangedStone chessModel = chesses[i];
			int color = chessModel.getM_nColor();
			short wcoord =chessModel.getM_wCoord();
			
			// Deletion runs before the validity check; deleteChess does its own index check.
			deleteChess(wcoord); //有可能原来那个位置有子，要先删除
			
			if(!Coord.IsValidCoord(wcoord)) continue;
			Chess chess = new Chess(getContext(), wcoord, color);
			if (isValidCoord(chess.crossX, chess.crossY)) {
		        	
	            TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setInUse(true);
	            TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setChess(chess);
	            this.addView(chess);
	            
	            //显示手数标记
	            int moveStep = gameEngine.GetCoordStep(chess.wcoord);
	            if (moveStep > 0) {
	            	addStepMark(wcoord, color, moveStep);
	            }
	        }

        }
    }
    
    public void deleteChess(ChangedStone[] chesses) {       
        for (int i = 0; i < chesses.length; i++) {
	        ChangedStone chessModel = chesses[i];
			short wcoord =chessModel.getM_wCoord();
			
			deleteChess(wcoord);
        }
    }
    
    private boolean isValidCoord(int x, int y) {
		return (x>=1 && x<=MainHelper.WYLINES && y>=1 && y<=MainHelper.WYLINES);
	}
        
    /**
     * Empties the point, takes its stone view off the board, and removes its step mark and
     * research step mark.
     */
    private void deleteChess (short coord) {
    	new Coord(coord);
    		int cx = Coord.parseCroosX(coord);
    		int cy = Coord.parseCroosY(coord);
			
		if (isValidCoord(cx, cy)) {
			Chess chess = TelnozoUtil.crossPoints[cx][cy].getChess();
			
            TelnozoUtil.crossPoints[cx][cy].setInUse(false);
            TelnozoUtil.crossPoints[cx][cy].setChess(null);
            
            removeView(chess);
            
            deleteStepMark(coord);
            
            unmarkStepOnResearchPlayedChesses(coord);
		}
        
    }
    
    /**
     * Removes every stone on indices 1 to COORDDIVISOR - 2 on both axes, skipping null points, and
     * then all count, judge, last-move and step overlays. Letter marks, AI flags, the pass view
     * and dumiaoMark are not touched.
     */
    public void clear() {
        for (int i = 1; i < MainHelper.COORDDIVISOR - 1; i++) {
            for (int j = 1; j < MainHelper.COORDDIVISOR - 1; j++) {
                PointModel cross = TelnozoUtil.crossPoints[i][j];
                if (cross != null) {
	                if ( cross.isInUse()) {
	                	removeView(cross.getChess());
		                cross.setInUse(false);
		                cross.setChess(null);
		                
	                }
                }
            }

        }
        
        clearJudgeStatusResult(); 
        clearCountResult();
        
        clearLastCrossLine();
        clearLastStepMark();
        
        clearResearchPlayedChessesMarks();
        
        _clearStepMarks();
    }
        
    /**
     * The new marker is added before the old one is removed, and the field then points at the new
     * one.
     */
    public void markCrossOnLastChess(short wcoord, int color) {
        if (Coord.IsValidCoord(wcoord)) {
        	CrossLine cl = new CrossLine(getContext(), wcoord, color);        
            addView(cl);
            
            clearLastCrossLine();
            lastCrossLine = cl;
        }
    }

    /**
     * Ignores invalid coordinates and move numbers of 0 or less, and keeps only one such mark on
     * the board.
     */
    public void markStepOnLastChess(short wcoord, int color, int step) {
        if (Coord.IsValidCoord(wcoord) && step > 0) {
            StepMark sm = new StepMark(getContext(), wcoord, color, step, 0);        
            addView(sm);
            
            clearLastStepMark();
            lastStepMark = sm;
        }
    }
    
    // 研究状态下，自动给最后落子标上手数
    public void markStepOnLastResearchPlayedChesses(short wcoord, int color, int step) {
    	
    	// The regular step mark at this point is removed first. While step numbers are shown for
    	// all stones the method stops there; otherwise any old research mark for the point is
    	// replaced.
    	deleteStepMark(wcoord);
    	
    	if(ChessBoard.showmoveno) return;
    	
    	unmarkStepOnResearchPlayedChesses(wcoord);
    	
        if (step > 0) {
            StepMark sm = new StepMark(getContext(), wcoord, color, step, 0);        
            addView(sm);
            
            researchPlayedStepMarks.add(sm);
        }
    }
    
    /**
     * Removes only the first mark with this coordinate; the break right after the remove keeps the
     * iterator from being used again.
     */
    public void unmarkStepOnResearchPlayedChesses(short wcoord) {
		Iterator<StepMark> iterator = researchPlayedStepMarks.iterator();
		while (iterator.hasNext()) {
			StepMark stepMark = iterator.next();
			if (stepMark.wcoord == wcoord) {
				removeView(stepMark);
				
				researchPlayedStepMarks.remove(stepMark);
				break;
			}
		}
    }
    
    /**
     * Undoes the most recently added research mark, and does nothing when there is none.
     */
    public void unmarkStepOnLastResearchPlayedChesses() {
    	if (researchPlayedStepMarks.size() > 0) {
    		
    	    StepMark sm = researchPlayedStepMarks.remove(researchPlayedStepMarks.size()-1);
    	    removeView(sm);
    	}
    }
    
    private void clearResearchPlayedChessesMarks() {
		Iterator<StepMark> iterator = researchPlayedStepMarks.iterator();
		while (iterator.hasNext()) {
			StepMark stepMark = iterator.next();
			removeView(stepMark);
		}
		researchPlayedStepMarks.clear();
    }
    
    private void clearLastCrossLine() {
    	if (lastCrossLine != null) {
        	removeView(lastCrossLine);
        	lastCrossLine = null;
    	}
    }

    /**
     * Only the view is removed; the field keeps its reference until markStepOnLastChess stores a
     * new one.
     */
    public void clearLastStepMark() {
    	if (lastStepMark != null) {
    		removeView(lastStepMark);
    	}
    }
    
    /**
     * borderMap is indexed by the coordinate from Coord.parseWCoord and must cover every index
     * visited. 0 means no owner. A stone whose colour matches the value gets health 100; a stone
     * of the other colour gets 0 and a rect, and an empty point with any owner gets a rect.
     */
    public void showCountResult(short[] borderMap) {
    	clearCountResult();
    	for (int i = 1; i < MainHelper.COORDDIVISOR - 1; i++) {
            for (int j = 1; j < MainHelper.COORDDIVISOR - 1; j++) {
                short wcoord = Coord.parseWCoord(i, j);
                short surfaceStatus = borderMap[wcoord];
                
                if (surfaceStatus != 0) {
                    PointModel crossPoint = TelnozoUtil.crossPoints[i][j];
                    if (crossPoint.isInUse()) { 
                        if (surfaceStatus == crossPoint.getChess().color) {
                        	// 同色，健在的
                            crossPoint.setHealthStatus(100);
                        } else {
                        	// 不同色，着色并标记死亡
                        	crossPoint.setHealthStatus(0);
                        	
                            ShuziRect sr = new ShuziRect(getContext(), wcoord, surfaceStatus);
                            addView(sr);
                            
                            crossPoint.setShuzuRect(sr);
                        }
                    } else {
                    	// 空白的
                        ShuziRect sr = new ShuziRect(getContext(), wcoord, surfaceStatus);
                        addView(sr);
                        
                        crossPoint.setShuzuRect(sr);
                    }
                }
            }
        }
    	
    }
    
    /**
     * Walks twelve engine lists and adds a JudgeStatusFlag for each valid point, passing a side
     * value and a type value of 0 to 5. Only the two DeadStones lists set health 0; every other
     * list, half-dead ones included, sets 100.
     */
    public void showJudgeStatusResult(JudgeCurStatus judgeCurStatus) {
    	clearJudgeStatusResult();
    	
    	short s;
    	int x, y;

    	for(int i = 0; i < judgeCurStatus.BlackMu.length; i++) {
    		s = judgeCurStatus.BlackMu[i];       		
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
    			
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(100);
    			
    	    	// Black area lists pass 2 as the side value and white area lists pass 1, while the
    	    	// two dead-stone lists of each colour pass the other value.
    	    	JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 2, 0);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    		}
    	}
    	
    	for(int i = 0; i < judgeCurStatus.BlackHalfMu.length; i++) {
    		s = judgeCurStatus.BlackHalfMu[i];
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
    			
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(100);

    			JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 2, 1);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    		}
    	}

    	for(int i = 0; i < judgeCurStatus.BlackThickMu.length; i++) {
    		s = judgeCurStatus.BlackThickMu[i];
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
    			
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(100);
    			
    			JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 2, 2);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    		}
    	}
    	
    	for(int i = 0; i < judgeCurStatus.BlackControlArea.length; i++) {
    		s = judgeCurStatus.BlackControlArea[i];
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
    			
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(100);

    			JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 2, 3);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    	    	
    		}
    	}
    	
    	// Dead black stones take health 0, which later taps in state 6 read and flip back to 100.
    	for(int i = 0; i < judgeCurStatus.BlackDeadStones.length; i++) {
    		s = judgeCurStatus.BlackDeadStones[i];
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
    			
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(0);

    			JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 1, 4);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    	    	
    	    	
    		}
    	}

    	// Half-dead stones keep health 100, the same as live area points.
    	for(int i = 0; i < judgeCurStatus.BlackHalfDeadStones.length; i++) {
    		s = judgeCurStatus.BlackHalfDeadStones[i];
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
        			
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(100);

    			JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 1, 5);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    		}
    	}
    	
    	
    	// White lists mirror the black ones from here on, with the side values swapped.
    	for(int i = 0; i < judgeCurStatus.WhiteMu.length; i++) {
    		s = judgeCurStatus.WhiteMu[i];
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
    	
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(100);

    	    	JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 1, 0);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    		}
    	}
    	
    	
    	for(int i = 0; i < judgeCurStatus.WhiteHalfMu.length; i++) {
    		s = judgeCurStatus.WhiteHalfMu[i];
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
    	
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(100);

    	    	JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 1, 1);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    		}
    	}

    	for(int i = 0; i < judgeCurStatus.WhiteThickMu.length; i++) {
    		s = judgeCurStatus.WhiteThickMu[i];
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
    			
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(100);

    	    	JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 1, 2);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    		}
    	}
    	
    	for(int i = 0; i < judgeCurStatus.WhiteControlArea.length; i++) {
    		s = judgeCurStatus.WhiteControlArea[i];
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
    			
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(100);

    	    	JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 1, 3);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    		}
    	}

    	// Dead white stones take health 0, like the black ones.
    	for(int i = 0; i < judgeCurStatus.WhiteDeadStones.length; i++) {
    		s = judgeCurStatus.WhiteDeadStones[i];
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
    			
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(0);
    			
    	    	JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 2, 4);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    		}
    	}

    	for(int i = 0; i < judgeCurStatus.WhiteHalfDeadStones.length; i++) {
    		s = judgeCurStatus.WhiteHalfDeadStones[i];
    		x = Coord.parseCroosX(s);
    		y = Coord.parseCroosY(s);
    		if(isValidCoord(x, y)) {
    			
    			TelnozoUtil.crossPoints[x][y].setHealthStatus(100);

    	    	JudgeStatusFlag flag = new JudgeStatusFlag(getContext(), s, 2, 5);
    	    	addView(flag);
    	    	TelnozoUtil.crossPoints[x][y].setJudgeStatusFlag(flag);
    		}
    	}
    	
    	return;
    }
    
    
    /**
     * Only the rect views are removed; each point keeps its rect reference and health value.
     * showCountResult calls this before drawing new results.
     */
    public void clearCountResult() {
    	for (int i = 1; i < MainHelper.COORDDIVISOR - 1; i++) {
            for (int j = 1; j < MainHelper.COORDDIVISOR - 1; j++) {
            	
            	if (TelnozoUtil.crossPoints[i][j] != null) {
            		ShuziRect sr = TelnozoUtil.crossPoints[i][j].getShuzuRect();
                	if (sr != null) {
                    	removeView(sr);
                	}
            	}
            }
        }
    }
    
    
    /**
     * Removes the flag view held by each point; showJudgeStatusResult calls this before adding new
     * flags.
     */
    public void clearJudgeStatusResult() {
    	for (int i = 1; i < MainHelper.COORDDIVISOR - 1; i++) {
            for (int j = 1; j < MainHelper.COORDDIVISOR - 1; j++) {
            	JudgeStatusFlag judgeStatusFlag = TelnozoUtil.crossPoints[i][j].getJudgeStatusFlag();
            	if (judgeStatusFlag != null) {
            		removeView(judgeStatusFlag);
            	}
            }
        }
    }
    
    /**
     * Any earlier pass view is removed first, so at most one is on the board.
     */
    public void addPassView(Context mContext2,int color) {
		deletePassView();
		passview = new PassView(mContext2, 7, 10, color);
		
		this.addView(passview);
	}
    
    public void deletePassView() {
    	if(passview != null) {
			this.removeView(passview);
			passview = null;
		}
    }
    /**
     * Returns the board to the unzoomed state and blocks a hit from a tap already in progress.
     */
    public void recover() {
   	 mPosX =0;
   	 mPosY =0 ;
   	 showNormal();
   	isHitAllowed  = false;
	}
    
	public static boolean moveBtnRightTop(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		return prefs.getBoolean("move_btn_righttop", false);
	}
    
    /**
     * Reads the preferences into the static flags. The move mode string is parsed as an integer,
     * so a non-numeric value throws NumberFormatException. -1 turns zoom and cursor off and leaves
     * direct mode as it was; 0 means zoom, 1 all off, 2 cursor, 3 direct. Other values change
     * nothing.
     */
    public static void initSysConfig(Context context) {
    	bmoveBtnRightTop = moveBtnRightTop(context);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		setShowSysAlert(prefs.getBoolean("show_sys_alert", true));
		setShowVibrateAlert(prefs.getBoolean("show_vibrate_alert", true));
		
		String moveMode = prefs.getString("move_mode_select", "-1");
		
		// The label setting applies only when a board image is drawn again, because labels are
		// part of the cached bitmap.
		ChessBoard.setShowCoordEnabled(prefs.getBoolean(context.getResources().getString(R.string.key_board_coord_switch), true));
		
		int mnoveModeEnebled = Integer.parseInt(moveMode);
		if (mnoveModeEnebled == -1) {
			ChessBoard.setZoomModeEnabled(false);
			ChessBoard.setCursorMoveMode(false);
		} else if (mnoveModeEnebled == 0) {
			ChessBoard.setZoomModeEnabled(true);
			ChessBoard.setCursorMoveMode(false);
			ChessBoard.setDirectMoveMode(false);
		} else if (mnoveModeEnebled == 1) {
			ChessBoard.setZoomModeEnabled(false);
			ChessBoard.setCursorMoveMode(false);		
			ChessBoard.setDirectMoveMode(false);
		} else if (mnoveModeEnebled == 2) {
			ChessBoard.setZoomModeEnabled(false);
			ChessBoard.setCursorMoveMode(true);
			ChessBoard.setDirectMoveMode(false);
		} else if (mnoveModeEnebled == 3) {
			ChessBoard.setZoomModeEnabled(false);
			ChessBoard.setCursorMoveMode(false);
			ChessBoard.setDirectMoveMode(true);
		} 
		// A 9-line board always has zoom and cursor mode off, whatever the preference says.
		if(MainHelper.WYLINES==9) {
			ChessBoard.setZoomModeEnabled(false);
			ChessBoard.setCursorMoveMode(false);
		}
		

		String boardSelect = prefs.getString("board_select", "0");
		// Board and stone selections are stored as strings and parsed the same way, so they too
		// fail on non-numeric values.
		setBoardType(Integer.parseInt(boardSelect)); 
		
		String stoneSelect = prefs.getString("stone_select", "0");
		setStoneType(Integer.parseInt(stoneSelect)); 
		
    }
    
    /**
     * On 9 lines zoom is always off, whatever the flag holds.
     */
    public static boolean isZoomModeEnabled () {
    	if(MainHelper.WYLINES==9) return false;
    	
    	return zoomModeEnabled;
    }

    
    /**
     * A changed type drops the cached stone bitmaps in Chess so they are built again. The radius
     * follows the current gridX: with gridX 50 it is 26.5 for type 0 and 24.5 for any other type.
     */
    public static void setStoneType(int type) {   
    	if(type != ChessBoard.stoneType) {
    		Chess.blackChessBitmap = null;
    		Chess.whiteChessBitmap = null;
    	}
    	ChessBoard.stoneType = type;
    	
    	if(type==0) {
    		MainHelper.chessRadius = MainHelper.gridX * 0.53f;
    	} else {
    		MainHelper.chessRadius = MainHelper.gridX * 0.49f;
    	}
    }

    /**
     * Replaces the previous dumiaoMark and takes the last-move step mark off; the last StepMark
     * argument is 1 here and 0 everywhere else.
     */
    public void addDuMiaoMark (short wcoord, int color, int step) {
    	deleteDuMiaoMark();
    	
    	clearLastStepMark();
    	
    	this.dumiaoMark = new StepMark(getContext(), wcoord, color, step, 1);        
        addView(dumiaoMark);
    }
    
    public void deleteDuMiaoMark() {
    	if(dumiaoMark != null) {
    		removeView(dumiaoMark);
    		dumiaoMark = null;
    	}
    }
    
    
    /**
     * Does nothing unless step numbers are on. Any earlier mark at the point is replaced, and the
     * new one is stored on the point so deleteStepMark and _clearStepMarks can find it.
     */
    public void addStepMark (short wcoord, int color, int step) {
    	if(showmoveno) {
        	deleteStepMark(wcoord);
        	
            StepMark sm = new StepMark(getContext(), wcoord, color, step, 0);        
            addView(sm);
            
    	    int cx = Coord.parseCroosX(wcoord);
    	    int cy = Coord.parseCroosY(wcoord);
    		if(isValidCoord(cx, cy)) {
    			TelnozoUtil.crossPoints[cx][cy].setStepMark(sm);
    		}
    	}
    }
    
    /**
     * Removes the mark view stored on the point, if there is one; the point keeps its reference.
     */
    public void deleteStepMark(short wcoord) {
	    int cx = Coord.parseCroosX(wcoord);
	    int cy = Coord.parseCroosY(wcoord);
		if(isValidCoord(cx, cy)) {
			StepMark sm = TelnozoUtil.crossPoints[cx][cy].getStepMark();
			if(sm != null) {
        		removeView(sm);
        	}
		}
    }
    
    /**
     * Removes the step mark stored on each point in the same index range that clear uses.
     */
    public void _clearStepMarks() {
    	for (int i = 1; i < MainHelper.COORDDIVISOR - 1; i++) {
            for (int j = 1; j < MainHelper.COORDDIVISOR - 1; j++) {
                StepMark sm = TelnozoUtil.crossPoints[i][j].getStepMark();
                if(sm != null) {
            		removeView(sm);
            	}
            }
    	}
    }
    
    /**
     * Turns step numbers off after taking them all away, so later addStepMark calls add nothing.
     */
    public void clearStepMarks() {
    	_clearStepMarks();
    	showmoveno = false;
    }
    
    /**
     * Shared by every instance: addStepMark and markStepOnLastResearchPlayedChesses both check it.
     */
    public static boolean showmoveno = false;
    
    /**
     * Nothing happens while numbers already show. clearStepMarks resets the flag to false, so it
     * must be set to true again before the loop, or addStepMark would add nothing. Only stones
     * with colour above 0 and a move number above 0 get marks.
     */
    public void showStepMarks() {
    	if (showmoveno) return;
    	
    	clearStepMarks();
    	showmoveno = true;
    	
		for (int i = 1; i < MainHelper.COORDDIVISOR - 1; i++) {
			for (int j = 1; j < MainHelper.COORDDIVISOR - 1; j++) {
    		
	    		Chess chess = TelnozoUtil.crossPoints[i][j].getChess();
	            if (chess != null) {
	            	if (chess.color > 0) {
		        		int moveStep = gameEngine.GetCoordStep(chess.wcoord);
		        		if(moveStep>0) addStepMark(chess.wcoord, chess.color, moveStep);
	            	}
	            }
    		}
    	}
    }
    
	/**
	 * Stored in the list so clearLetterMarks can remove it later.
	 */
	public void addLetterMark(LetterMark mark) {
		letterMarks.add(mark);
		addView(mark);
	}
	
	public void clearLetterMarks () {
		Iterator<LetterMark> iterator = letterMarks.iterator();
		while (iterator.hasNext()) {
			LetterMark lm = iterator.next();
			removeView(lm);
		}
		
		letterMarks.clear();
	}
	
	/**
	 * A flag with a non-empty message is created disabled only while no helper flag exists yet:
	 * the first "x" is disabled and later ones are not.
	 */
	public void addAIHelperFlag (Context context, short wcoord, String msg) {
		boolean disabled = false;
		if (msg.length() > 0) {
			if (aihelpflags.size() == 0) {
				disabled = true;
			}
		}
		
		AIHelperFlag coordMsg = new AIHelperFlag(context, wcoord, msg, disabled);
		addAIHelperFlag(coordMsg);
	}	
	   
	public void addAISuggestFlag (Context context, short wcoord, String title, String moves, int step) {		
			AISuggestFlag coordMsg = new AISuggestFlag(context, wcoord, title, moves, step);
			addAISuggestFlag(coordMsg);
    }	

	/**
	 * Added to the list so clearAIHelperFlags, run on every touch, removes it.
	 */
	public void addAISuggestFlag (AISuggestFlag coordMsg) {
			aisuggestflags.add(coordMsg);
			addView(coordMsg);
	}
	public void addAIHelperFlag (AIHelperFlag coordMsg) {
		aihelpflags.add(coordMsg);
		addView(coordMsg);
	}
	
	/**
	 * Both lists are emptied after their views are removed, so the same flags are never removed
	 * twice.
	 */
	public void clearAIHelperFlags () {
		Iterator<AIHelperFlag> iterator = aihelpflags.iterator();
		while (iterator.hasNext()) {
			AIHelperFlag lm = iterator.next();
			removeView(lm);
		}
		Iterator<AISuggestFlag> iterator2 = aisuggestflags.iterator();
		while (iterator2.hasNext()) {
			AISuggestFlag lm = iterator2.next();
			removeView(lm);
		}
		
		aihelpflags.clear();
		aisuggestflags.clear();
		
	}
	
	//女
	public static Bitmap bitmap_f_star1 = null;
	/**
	 * Composed avatars, built on first request and kept for the rest of the process; nothing here
	 * clears them.
	 */
	public static Bitmap bitmap_f_star2 = null;
	public static Bitmap bitmap_f_star3 = null;
	public static Bitmap bitmap_f_star4 = null;
	public static Bitmap bitmap_f_star5 = null;
	public static Bitmap bitmap_f_crown = null;

	/**
	 * Draws the female base image onto a new square bitmap as wide as that image, then draws
	 * star_1 enlarged three times in the centre. Both decoded sources are recycled and only the
	 * composed copy is kept.
	 */
	public static Bitmap getStarIcon_f_star1(Context context) {
		if (bitmap_f_star1 == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.female);
	        final Bitmap bitmap_star = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_1);
	
	        int side = bitmap.getWidth();
	    	bitmap_f_star1 = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_f_star1);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF(); 
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//星级图标放大后画在中央
			float star_rate = 3f;
	    	// The star is scaled about the centre: a 20-pixel star at rate 3 is 60 pixels wide,
	    	// placed at 20..80 on a 100-pixel base.
	    	float star_w = bitmap_star.getWidth() * star_rate;
	    	float star_h = bitmap_star.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;
	        srcRect.top = 0;
	        srcRect.right = bitmap_star.getWidth();
	        srcRect.bottom = bitmap_star.getHeight();
			dstRect.left = side/2f - star_w/2; 
			dstRect.top = side/2f - star_h/2; 
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = side/2f + star_h/2;
			canvasTemp.drawBitmap(bitmap_star, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();
			
			bitmap.recycle();
			bitmap_star.recycle();
		}
		
		return bitmap_f_star1;
	}
	
	/**
	 * Same composition with star_2 at 2.5 times its size; the rate falls as the level rises.
	 */
	public static Bitmap getStarIcon_f_star2(Context context) {
		if (bitmap_f_star2 == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.female);
	        final Bitmap bitmap_star = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_2);
	
	        int side = bitmap.getWidth();
	    	bitmap_f_star2 = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_f_star2);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF();
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//星级图标放大后画在中央
			float star_rate = 2.5f;
	    	float star_w = bitmap_star.getWidth() * star_rate;
	    	float star_h = bitmap_star.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;  
	        srcRect.top = 0;  
	        srcRect.right = bitmap_star.getWidth();
	        srcRect.bottom = bitmap_star.getHeight();
			dstRect.left = side/2f - star_w/2; 
			dstRect.top = side/2f - star_h/2; 
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = side/2f + star_h/2;
			canvasTemp.drawBitmap(bitmap_star, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();

			bitmap.recycle();
			bitmap_star.recycle();
		}
		
		return bitmap_f_star2;
	}
	
	/**
	 * Same composition with star_3 enlarged twice.
	 */
	public static Bitmap getStarIcon_f_star3(Context context) {
		if (bitmap_f_star3 == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.female);
	        final Bitmap bitmap_star = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_3);
	
	        int side = bitmap.getWidth();
	    	bitmap_f_star3 = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_f_star3);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF();
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//星级图标放大后画在中央
			float star_rate = 2f;
	    	float star_w = bitmap_star.getWidth() * star_rate;
	    	float star_h = bitmap_star.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;  
	        srcRect.top = 0;  
	        srcRect.right = bitmap_star.getWidth();
	        srcRect.bottom = bitmap_star.getHeight();
			dstRect.left = side/2f - star_w/2; 
			dstRect.top = side/2f - star_h/2; 
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = side/2f + star_h/2;
			canvasTemp.drawBitmap(bitmap_star, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();

			bitmap.recycle();
			bitmap_star.recycle();
		}
		
		return bitmap_f_star3;
	}
	
	/**
	 * Same composition with star_4 at 1.7 times its size.
	 */
	public static Bitmap getStarIcon_f_star4(Context context) {
		if (bitmap_f_star4 == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.female);
	        final Bitmap bitmap_star = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_4);
	
	        int side = bitmap.getWidth();
	    	bitmap_f_star4 = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_f_star4);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF();
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//星级图标放大后画在中央
			float star_rate = 1.7f;
	    	float star_w = bitmap_star.getWidth() * star_rate;
	    	float star_h = bitmap_star.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;  
	        srcRect.top = 0;  
	        srcRect.right = bitmap_star.getWidth();
	        srcRect.bottom = bitmap_star.getHeight();
			dstRect.left = side/2f - star_w/2; 
			dstRect.top = side/2f - star_h/2; 
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = side/2f + star_h/2;
			canvasTemp.drawBitmap(bitmap_star, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();

			bitmap.recycle();
			bitmap_star.recycle();
		}
		
		return bitmap_f_star4;
	}
	/**
	 * Same composition with star_5 at 1.5 times its size.
	 */
	public static Bitmap getStarIcon_f_star5(Context context) {
		if (bitmap_f_star5 == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.female);
	        final Bitmap bitmap_star = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_5);
	
	        int side = bitmap.getWidth();
	    	bitmap_f_star5 = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_f_star5);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF(); 
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//星级图标放大后画在中央
			float star_rate = 1.5f;
	    	float star_w = bitmap_star.getWidth() * star_rate;
	    	float star_h = bitmap_star.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;  
	        srcRect.top = 0;  
	        srcRect.right = bitmap_star.getWidth();
	        srcRect.bottom = bitmap_star.getHeight();
			dstRect.left = side/2f - star_w/2; 
			dstRect.top = side/2f - star_h/2; 
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = side/2f + star_h/2;
			canvasTemp.drawBitmap(bitmap_star, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();

			bitmap.recycle();
			bitmap_star.recycle();
		}
		
		return bitmap_f_star5;
	}
	/**
	 * The crown is enlarged 2.2 times and centred across, but its top is placed at -25 pixels, so
	 * that much of it falls outside the bitmap.
	 */
	public static Bitmap getStarIcon_f_crown(Context context) {
		if (bitmap_f_crown == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.female);
	        final Bitmap bitmap_crown = BitmapFactory.decodeResource(context.getResources(), R.drawable.crown);
	
	        int side = bitmap.getWidth();
	    	bitmap_f_crown = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_f_crown);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF();
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//皇冠放大后画在顶部中央
			float star_rate = 2.2f;
	    	float star_w = bitmap_crown.getWidth() * star_rate;
	    	float star_h = bitmap_crown.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;  
	        srcRect.top = 0;  
	        srcRect.right = bitmap_crown.getWidth();
	        srcRect.bottom = bitmap_crown.getHeight();
			dstRect.left = side/2f - star_w/2; 
			// The height is fixed in pixels rather than scaled, so the cut-off part is the same
			// whatever the base size.
			dstRect.top = -25;
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = dstRect.top + star_h;
			canvasTemp.drawBitmap(bitmap_crown, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();

			bitmap.recycle();
			bitmap_crown.recycle();
		}
		
		return bitmap_f_crown;
	}    
	//男
	public static Bitmap bitmap_m_star1 = null;
	/**
	 * Male avatars, cached in the same way as the female ones.
	 */
	public static Bitmap bitmap_m_star2 = null;
	public static Bitmap bitmap_m_star3 = null;
	public static Bitmap bitmap_m_star4 = null;
	public static Bitmap bitmap_m_star5 = null;
	public static Bitmap bitmap_m_crown = null;

	/**
	 * Mirrors the female version on the male base, with star_1 enlarged three times.
	 */
	public static Bitmap getStarIcon_m_star1(Context context) {
		if (bitmap_m_star1 == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.male);
	        final Bitmap bitmap_star = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_1);
	
	        int side = bitmap.getWidth();
	    	bitmap_m_star1 = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_m_star1);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF();
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//星级图标放大后画在中央
			float star_rate = 3f;
	    	float star_w = bitmap_star.getWidth() * star_rate;
	    	float star_h = bitmap_star.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;  
	        srcRect.top = 0;  
	        srcRect.right = bitmap_star.getWidth();
	        srcRect.bottom = bitmap_star.getHeight();
			dstRect.left = side/2f - star_w/2; 
			dstRect.top = side/2f - star_h/2; 
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = side/2f + star_h/2;
			canvasTemp.drawBitmap(bitmap_star, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();

			bitmap.recycle();
			bitmap_star.recycle();
		}
		
		return bitmap_m_star1;
	}
	
	/**
	 * Male base with star_2 at 2.5 times its size.
	 */
	public static Bitmap getStarIcon_m_star2(Context context) {
		if (bitmap_m_star2 == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.male);
	        final Bitmap bitmap_star = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_2);
	
	        int side = bitmap.getWidth();
	    	bitmap_m_star2 = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_m_star2);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF();
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//星级图标放大后画在中央
			float star_rate = 2.5f;
	    	float star_w = bitmap_star.getWidth() * star_rate;
	    	float star_h = bitmap_star.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;  
	        srcRect.top = 0;  
	        srcRect.right = bitmap_star.getWidth();
	        srcRect.bottom = bitmap_star.getHeight();
			dstRect.left = side/2f - star_w/2; 
			dstRect.top = side/2f - star_h/2; 
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = side/2f + star_h/2;
			canvasTemp.drawBitmap(bitmap_star, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();

			bitmap.recycle();
			bitmap_star.recycle();
		}
		
		return bitmap_m_star2;
	}
	
	/**
	 * Male base with star_3 enlarged twice.
	 */
	public static Bitmap getStarIcon_m_star3(Context context) {
		if (bitmap_m_star3 == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.male);
	        final Bitmap bitmap_star = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_3);
	
	        int side = bitmap.getWidth();
	    	bitmap_m_star3 = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_m_star3);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF();
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//星级图标放大后画在中央
			float star_rate = 2f;
	    	float star_w = bitmap_star.getWidth() * star_rate;
	    	float star_h = bitmap_star.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;  
	        srcRect.top = 0;  
	        srcRect.right = bitmap_star.getWidth();
	        srcRect.bottom = bitmap_star.getHeight();
			dstRect.left = side/2f - star_w/2; 
			dstRect.top = side/2f - star_h/2; 
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = side/2f + star_h/2;
			canvasTemp.drawBitmap(bitmap_star, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();

			bitmap.recycle();
			bitmap_star.recycle();
		}
		
		return bitmap_m_star3;
	}
	
	/**
	 * Male base with star_4 at 1.7 times its size.
	 */
	public static Bitmap getStarIcon_m_star4(Context context) {
		if (bitmap_m_star4 == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.male);
	        final Bitmap bitmap_star = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_4);
	
	        int side = bitmap.getWidth();
	    	bitmap_m_star4 = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_m_star4);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF();
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//星级图标放大后画在中央
			float star_rate = 1.7f;
	    	float star_w = bitmap_star.getWidth() * star_rate;
	    	float star_h = bitmap_star.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;  
	        srcRect.top = 0;  
	        srcRect.right = bitmap_star.getWidth();
	        srcRect.bottom = bitmap_star.getHeight();
			dstRect.left = side/2f - star_w/2; 
			dstRect.top = side/2f - star_h/2; 
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = side/2f + star_h/2;
			canvasTemp.drawBitmap(bitmap_star, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();

			bitmap.recycle();
			bitmap_star.recycle();
		}
		
		return bitmap_m_star4;
	}
	/**
	 * Male base with star_5 at 1.5 times its size.
	 */
	public static Bitmap getStarIcon_m_star5(Context context) {
		if (bitmap_m_star5 == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.male);
	        final Bitmap bitmap_star = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_5);
	
	        int side = bitmap.getWidth();
	    	bitmap_m_star5 = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_m_star5);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF();
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//星级图标放大后画在中央
			float star_rate = 1.5f;
	    	float star_w = bitmap_star.getWidth() * star_rate;
	    	float star_h = bitmap_star.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;  
	        srcRect.top = 0;  
	        srcRect.right = bitmap_star.getWidth();
	        srcRect.bottom = bitmap_star.getHeight();
			dstRect.left = side/2f - star_w/2; 
			dstRect.top = side/2f - star_h/2; 
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = side/2f + star_h/2;
			canvasTemp.drawBitmap(bitmap_star, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();

			bitmap.recycle();
			bitmap_star.recycle();
		}
		
		return bitmap_m_star5;
	}
	/**
	 * Male base with the crown enlarged 2.2 times, its top at -25 pixels.
	 */
	public static Bitmap getStarIcon_m_crown(Context context) {
		if (bitmap_m_crown == null) {
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.male);
	        final Bitmap bitmap_crown = BitmapFactory.decodeResource(context.getResources(), R.drawable.crown);
	
	        int side = bitmap.getWidth();
	    	bitmap_m_crown = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap_m_crown);
			Paint wallpaint = new Paint();
			wallpaint.setColor(Color.BLACK); 
			wallpaint.setAntiAlias(false);
			
			//画头像底图
			Rect srcRect = new Rect();  
			RectF dstRect = new RectF();
			srcRect.left = 0;  
			srcRect.top = 0;  
			srcRect.right = side;
			srcRect.bottom = side;
			dstRect.left = 0;  
			dstRect.top = 0;  
			dstRect.right = side;
			dstRect.bottom = side;
			
			canvasTemp.drawBitmap(bitmap, srcRect, dstRect, wallpaint);
			
			//皇冠放大后画在顶部中央
			float star_rate = 2.2f;
	    	float star_w = bitmap_crown.getWidth() * star_rate;
	    	float star_h = bitmap_crown.getHeight() * star_rate;
	    	
	    	srcRect.left = 0;  
	        srcRect.top = 0;  
	        srcRect.right = bitmap_crown.getWidth();
	        srcRect.bottom = bitmap_crown.getHeight();
			dstRect.left = side/2f - star_w/2; 
			dstRect.top = -25;
			dstRect.right = side/2f + star_w/2;
			dstRect.bottom = dstRect.top + star_h;
			canvasTemp.drawBitmap(bitmap_crown, srcRect, dstRect, wallpaint);
			
			canvasTemp.save();
			canvasTemp.restore();

			bitmap.recycle();
			bitmap_crown.recycle();
		}
		
		return bitmap_m_crown;
	}

	/**
	 * Hides both the cursor and whichever move button setMoveBtnVisible controls.
	 */
	public void hideCursor() {		
		 mCursor.setVisibility(View.INVISIBLE);
 		 setMoveBtnVisible(false);
	}
	/**
	 * A negative gender gives the default image, 0 the male set and any positive value the female
	 * set. Level 0 or below decodes a new plain image on each call, levels 1 to 5 return the
	 * cached star versions, and anything above 5 the crown.
	 */
	public static Bitmap getStarIcon (Context context, int level, int gender) {
		if(gender < 0) return BitmapFactory.decodeResource(context.getResources(), R.drawable.male_default);
		
		if (gender == 0) {			
			if (level <= 0) {
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.male);
			} else {
				if (level == 1) {
					return ChessBoard.getStarIcon_m_star1(context);
				} else if (level == 2) {
					return ChessBoard.getStarIcon_m_star2(context);
				} else if (level == 3) {
					return ChessBoard.getStarIcon_m_star3(context);
				} else if (level == 4) {
					return ChessBoard.getStarIcon_m_star4(context);
				} else if (level == 5) {
					return ChessBoard.getStarIcon_m_star5(context);
				} else {
					return ChessBoard.getStarIcon_m_crown(context);
				}
			}
		} else {
			if (level <= 0) {
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.female);
			} else {
				if (level == 1) {
					return ChessBoard.getStarIcon_f_star1(context);
				} else if (level == 2) {
					return ChessBoard.getStarIcon_f_star2(context);
				} else if (level == 3) {
					return ChessBoard.getStarIcon_f_star3(context);
				} else if (level == 4) {
					return ChessBoard.getStarIcon_f_star4(context);
				} else if (level == 5) {
					return ChessBoard.getStarIcon_f_star5(context);
				} else {
					return ChessBoard.getStarIcon_f_crown(context);
				}
			}
		}

	}

	public int getTopOffset() {
		return topOffset;
	}

	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}

	public void setGameEngine(GameEngine gameEngine) {
		this.gameEngine = gameEngine;
	}

	/**
	 * The same button serves as zoom-out in zoom mode and as move confirm in the other modes.
	 */
	public ImageButton getGoButton() { return zoomButton;	}

	/**
	 * Drops all three cached boards; the next initBitmap redraws from the current board type and
	 * label setting.
	 */
	public static void clearBoardBitmapCache() {
		
		boardcacheBitmap = null;
		boardcacheBitmap9 = null;
		boardcacheBitmap13 = null;
	
	}

	/**
	 * Reports whether the board is enlarged, the same flag that decides between zooming in and
	 * hitting.
	 */
	public boolean isZooming() {
		return isBig;
	}

	public static boolean isShowSysAlert() {
		return showSysAlert;
	}

	public static void setShowSysAlert(boolean showSysAlert) {
		ChessBoard.showSysAlert = showSysAlert;
	}

	public static boolean isShowVibrateAlert() {
		return showVibrateAlert;
	}

	public static void setShowVibrateAlert(boolean showVibrateAlert) {
		ChessBoard.showVibrateAlert = showVibrateAlert;
	}

	/**
	 * Changes reach the screen only after the board cache is cleared and the image is drawn again.
	 */
	public static void setShowCoordEnabled(boolean showCoordEnabled) {
		ChessBoard.showCoordEnabled = showCoordEnabled;
	}

	public static boolean isCursorMoveMode() {
		return cursorMoveMode;
	}

	public static boolean isDirectMoveMode() {
		return directMoveMode;
	}
	public static void setCursorMoveMode(boolean cursorMoveMode) {
		ChessBoard.cursorMoveMode = cursorMoveMode;
	}

	public static void setDirectMoveMode(boolean directMoveMode) {
		ChessBoard.directMoveMode = directMoveMode;
	}


	public static void setZoomModeEnabled(boolean zoomModeEnabled) {
		 ChessBoard.zoomModeEnabled = zoomModeEnabled;
	}

	/**
	 * Read only when a board image is drawn, so it needs clearBoardBitmapCache to take effect.
	 */
	public static void setBoardType(int boardType) {
		ChessBoard.boardType = boardType;
	}

	/**
	 * Affects later setMoveBtnVisible calls, but not the visibility that init already gave the
	 * button.
	 */
	public static void setMoveBtnRightTop(boolean bmoveBtnRightTop) {
		ChessBoard.bmoveBtnRightTop = bmoveBtnRightTop;
	}

	/**
	 * Read only in initzoomButton, so it applies to boards created afterwards.
	 */
	public static void setzoomButtonHeight(int heightzoomButton) {
		 ChessBoard.heightzoomButton = heightzoomButton;
	}
}
