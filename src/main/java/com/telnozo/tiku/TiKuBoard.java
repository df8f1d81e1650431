/*
 * Shows a Go problem board as a FrameLayout. A static bitmap holds the grid, border, coordinate
 * labels and star points, is drawn once and set on boardImageView. Stones, last-move marks, step
 * numbers, letter marks, count overlays and a failed-move view are added as child views. Board
 * state lives in the shared TelnozoUtil.crossPoints grid, whose in-use flag and stone view are set
 * by the addChess and deleteChess methods and read by the tap detector. Zoom has two states,
 * normal or MAX_SCALE_FACTOR, and dispatchDraw draws every child under the current pan and scale,
 * while a short tap on the zoomed board is snapped to the nearest free cross point and passed to
 * the TiKuViewActivity.
 */
package com.telnozo.tiku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.entity.PointModel;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.ChangedStone;
import com.telnozo.jni.common.Coord;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.Chess;
import com.telnozo.view.ChessBoard;
import com.telnozo.view.CrossLine;
import com.telnozo.view.LifeFailedMoveView;
import com.telnozo.view.ShuziRect;

import java.util.ArrayList;

public class TiKuBoard extends FrameLayout {
	/**
	 * The unzoomed scale; the zoom code only ever switches mScaleFactor between this and
	 * MAX_SCALE_FACTOR.
	 */
	static int NORMAL_SCALE_FACTOR = 1;
	/**
	 * DRAG marks a gesture begun by ACTION_DOWN and MOVE one where a second finger landed; only a
	 * DRAG that ends on ACTION_UP can place a move.
	 */
	static int DRAG = 1, MOVE = 2, LIMIT_CLICK_MORE_DISTANCE = 15;
	/**
	 * Zoomed scale set by initChessBoardParameters; it is also the divisor that maps a zoomed tap
	 * back to board pixels.
	 */
	float MAX_SCALE_FACTOR;
	private Context mContext;
	private float gridX;
	private float gridY;
	private float leftMargin;
	private float topMargin;
	private int topOffset;

	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Id of the finger being followed; it passes to the remaining finger when this one lifts, and
	 * is reset on cancel or up.
	 */
	private int mActivePointerId = INVALID_POINTER_ID;

	/**
	 * These are static, so all boards share them and each init overwrites them from MainHelper;
	 * detectHitPoint reads cellWidth.
	 */
	public static float chessRadius;
	public static float chessDiameter;
	public static float cellWidth;

	/**
	 * The single step-number mark for the latest move, replaced by markStepOnLastChess.
	 */
	private TiKuStepMark lastlifeStepMark;
	/**
	 * Step marks of explored moves in play order, so unmarking removes the newest.
	 */
	private ArrayList<TiKuStepMark> researchPlayedlifeStepMarks = new ArrayList<TiKuStepMark>();

	private ArrayList<TiKuLetterMark> letterMarks = new ArrayList<TiKuLetterMark>();

	private CrossLine lastCrossLine;

	/**
	 * Where the current touch began, compared with the lift point to tell a tap from a drag.
	 */
	float startX;
	float startY;
	/**
	 * True while zoomed to MAX_SCALE_FACTOR; a tap can only place a move if this was already true
	 * at ACTION_DOWN.
	 */
	boolean isBig = false;

	private float mLastTouchX;
	private float mLastTouchY;
	
	private float mCurTouchX;
	private float mCurTouchY;

	/**
	 * Pan applied before scaling; zero when unzoomed and set by showBoard to minus the board
	 * area's top-left, so its magnitude is the scrolled distance in zoomed pixels.
	 */
	private float mPosX;
	private float mPosY;
	private LifeFailedMoveView lifefailedmoveview;
	private boolean isGoButtonAdded;
	private float mScaleFactor = 1.f;
	Rect rectCoord ;
	RectF rectBoardArea;
	float oldDist;
	boolean isMultiTouch= false;
	int mode = 0;
	PointF middlePoint ;
	
	boolean isHitAllowed = false;
	/**
	 * Built once without labels; later changes to ChessBoard.boardType or the screen width don't
	 * rebuild it.
	 */
	private static Bitmap boardcacheBitmap_Thumbnails;
	public static Bitmap createBoardBitmap_Thumbnails(Context context)
	{
		if(boardcacheBitmap_Thumbnails == null)
		{
			boardcacheBitmap_Thumbnails = org_createBoardBitmap(context,true);
		}
		return boardcacheBitmap_Thumbnails;
	}
	/**
	 * Full-size board with labels, shared by all instances and built on first use.
	 */
	private static Bitmap boardcacheBitmap;
	public static Bitmap createBoardBitmap(Context context)
	{
		if(boardcacheBitmap ==  null)
		{
			boardcacheBitmap = org_createBoardBitmap(context, false);
		}
		return boardcacheBitmap;
	}
	/**
	 * Maps a 1-based column to a letter: offsets 1 to 8 add 64, giving 'A' to 'H', and from 9 on
	 * 65 is added, so 9 gives 'J'.
	 */
	public static String GetXCoordLabel(int offset) 
	{
		// the letter I is skipped
		char c = (char)(offset>8 ? offset+65 : offset+64);
		return new String() + c;
	}
	/**
	 * Rows count from the bottom: offset 1 gives WYLINES and offset WYLINES gives 1.
	 */
	public static String GetYCoordLabel(int offset) 
	{
		String ret = new String();
		offset = MainHelper.WYLINES - offset + 1;
		return ret + offset;
	}	
	/**
	 * Scales the texture chosen by ChessBoard.boardType to a screenWidth square, then draws from
	 * TelnozoUtil.crossPoints. Indices 1 to WYLINES, plus 4, 10 and 16 for the star points, must
	 * therefore be filled before this runs. isSmall gives thicker lines and no labels.
	 */
	public static Bitmap org_createBoardBitmap(Context mContext,boolean isSmall){
		Bitmap board;
		try
		{
			if(ChessBoard.boardType==0){
				board = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.c1);		
			}else if(ChessBoard.boardType==1){
				board = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.c2);		
			}else if(ChessBoard.boardType==2){
				board = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.c3);		
			}
			else if(ChessBoard.boardType==3){
				board = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.board_1);		
			}else if(ChessBoard.boardType==4){
				board = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.board_2);		
			}else if(ChessBoard.boardType==5){
				board = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.board_3);		
			}else {
				//默认
				board = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.c1);
			}
		}catch(OutOfMemoryError e)
		{
			// Only decoding the chosen texture is covered; on OutOfMemoryError the smaller
			// board_small image is decoded instead, with no further fallback.
			board = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.board_small);
		}

		// createBitmap needs a positive size, so 320 is written back into the shared
		// MainHelper.screenWidth, where other readers see it too.
		if(MainHelper.screenWidth<=0)
			MainHelper.screenWidth = 320;
		Bitmap bitmap = Bitmap.createBitmap(MainHelper.screenWidth, MainHelper.screenWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(false);
		if(isSmall)
		{
			paint.setStrokeWidth(2);
		}
		Rect src = new Rect();
		Rect dst = new Rect();

		src.left = 0;
		src.top = 0;
		src.right = board.getWidth();
		src.bottom = board.getHeight();

		dst.left = 0;
		dst.top = 0;
		dst.right = MainHelper.screenWidth;
		dst.bottom = MainHelper.screenWidth;

		canvas.drawBitmap(board, src, dst, paint);
		// The source texture is recycled once copied onto the new bitmap.
		board.recycle();
		// Each pass draws one full line along the first index at position k + 1 and one along the
		// second, giving WYLINES lines each way.
		for(int k = 0; k<MainHelper.WYLINES; k++)
		{
			canvas.drawLine(TelnozoUtil.crossPoints[1][k + 1]
					.getX(), TelnozoUtil.crossPoints[1][k + 1].getY(),
					TelnozoUtil.crossPoints[MainHelper.WYLINES][k + 1].getX(),
					TelnozoUtil.crossPoints[MainHelper.WYLINES][k + 1].getY(), paint); // 横线
			canvas.drawLine(TelnozoUtil.crossPoints[k + 1][1]
					.getX(), TelnozoUtil.crossPoints[k + 1][1].getY(),
					TelnozoUtil.crossPoints[k + 1][MainHelper.WYLINES].getX(),
					TelnozoUtil.crossPoints[k + 1][MainHelper.WYLINES].getY(), paint); // 竖线
		}
		// The four edges are drawn again, shifted outward by 0.5 and then 1.0 pixel, so the border
		// comes out thicker than the inner lines.
		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 0.5f,
				TelnozoUtil.crossPoints[1][1].getY() - 0.5f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 0.5f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 0.5f, paint);
		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 0.5f,
				TelnozoUtil.crossPoints[1][1].getY()-0.5f,
				TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 0.5f,
				TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 0.5f, paint);
		canvas.drawLine(TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 0.5f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 0.5f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 0.5f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1, paint);
		canvas.drawLine(TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 0.5f,
				TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 0.5f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 0.5f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1, paint);
		
		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 1.0f,
				TelnozoUtil.crossPoints[1][1].getY() - 1.0f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 1.0f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 1.0f, paint);
		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 1.0f,
				TelnozoUtil.crossPoints[1][1].getY()-1.0f,
				TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 1.0f,
				TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 1.0f, paint);
		canvas.drawLine(TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 1.0f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 1.0f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 1.0f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1, paint);
		canvas.drawLine(TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 1.0f,
				TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 1.0f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 1.0f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1, paint);
		
		// Labels and star points are anti-aliased while the grid lines stay sharp.
		paint.setAntiAlias(true);
		String sx;
		String sy;
		if(!isSmall)
		{
			for(int i=0; i<MainHelper.WYLINES; i++)
			{
				sx = GetXCoordLabel(i + 1);
				// Column letters go above the top row and below the bottom row, offset by
				// fractions of MainHelper.gridX.
				canvas.drawText(sx, TelnozoUtil.crossPoints[i + 1][1].getX() - MainHelper.gridX * 0.12f, TelnozoUtil.crossPoints[i + 1][1].getY() - MainHelper.gridX * 0.30f, paint);
				canvas.drawText(sx, TelnozoUtil.crossPoints[i + 1][MainHelper.WYLINES].getX() - MainHelper.gridX * 0.12f, TelnozoUtil.crossPoints[i + 1][MainHelper.WYLINES].getY() + MainHelper.gridX * 0.70f, paint);
	
				sy = GetYCoordLabel(i + 1);
				// The label value falls as the row index rises, so rows 1 to 10 carry the larger
				// numbers and get other offsets: 0.75 against 0.65 of gridX on the left, and 0.20
				// against 0.40 on the right.
				if(i + 1 <= 10)
					canvas.drawText(sy,
								TelnozoUtil.crossPoints[1][i + 1].getX() - MainHelper.gridX*0.75f,
								TelnozoUtil.crossPoints[1][i + 1].getY() + MainHelper.gridX*0.15f, paint);
				else
					canvas.drawText(sy,
						TelnozoUtil.crossPoints[1][i + 1].getX() - MainHelper.gridX*0.65f,
						TelnozoUtil.crossPoints[1][i + 1].getY() + MainHelper.gridX*0.15f, paint);

				if(i + 1 <= 10)
					canvas.drawText(sy,
								TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getX() + MainHelper.gridX*0.20f, TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getY() + MainHelper.gridX*0.15f, paint);
				else
					canvas.drawText(sy,
							TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getX() + MainHelper.gridX*0.40f, TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getY() + MainHelper.gridX*0.15f, paint);
			}
		}
		
		// 9个星位
		canvas.drawCircle(TelnozoUtil.crossPoints[4][4].getX(),
				TelnozoUtil.crossPoints[4][4].getY(), 4, paint);
		// Star points use fixed indices 4, 10 and 16 and a 4-pixel radius, whatever WYLINES or
		// isSmall is.
		canvas.drawCircle(TelnozoUtil.crossPoints[4][10].getX(),
				TelnozoUtil.crossPoints[4][10].getY(), 4, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[4][16].getX(),
				TelnozoUtil.crossPoints[4][16].getY(), 4, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[10][4].getX(),
				TelnozoUtil.crossPoints[10][4].getY(), 4, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[10][10].getX(),
				TelnozoUtil.crossPoints[10][10].getY(), 4, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[10][16].getX(),
				TelnozoUtil.crossPoints[10][16].getY(), 4, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[16][4].getX(),
				TelnozoUtil.crossPoints[16][4].getY(), 4, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[16][10].getX(),
				TelnozoUtil.crossPoints[16][10].getY(), 4, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[16][16].getX(),
				TelnozoUtil.crossPoints[16][16].getY(), 4, paint);
		canvas.save();
		canvas.restore();

		return bitmap;
	}
	/**
	 * All three constructors end in init, which copies sizes from MainHelper, so those must be set
	 * before any board is created.
	 */
	public TiKuBoard(Context context) {
		super(context, null ,0);
		init(context);
	}
	
	public TiKuBoard(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}
	
	public TiKuBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private CWyGo cwygo;
	/**
	 * The game engine asked by canMove; it must be set before canMove runs.
	 */
	public void setWyGo(CWyGo wygo)
	{
		cwygo = wygo;
	}
	/**
	 * cellWidth is truncated to whole pixels, and gridY and topMargin take the X values, treating
	 * the board as square.
	 */
	private void init(Context context) {
		gridX = MainHelper.gridX;
		gridY = MainHelper.gridX;
		leftMargin = MainHelper.leftMargin;
		topMargin = MainHelper.leftMargin;
		mContext = context;
		cellWidth = (int)gridX;
		chessRadius = MainHelper.chessRadius;
		chessDiameter = MainHelper.chessRadius*2;
		
	}
	/**
	 * boardImageView must already be assigned, because initBitmap sets the image on it right away.
	 */
	public void initChessBoardParameters(float maxScaleFactor, Rect coord, RectF rectf)
	{
		this.rectCoord = coord;
		this.rectBoardArea = rectf;
		this.MAX_SCALE_FACTOR = maxScaleFactor;
		initBitmap();
	}
	public ImageView boardImageView;

	/**
	 * createBoardBitmap repeats the null check, so the shared full-size bitmap is built at most
	 * once.
	 */
	private void initBitmap()
	{
		if(boardcacheBitmap == null)
		{
			boardcacheBitmap = createBoardBitmap(mContext);
		}
		boardImageView.setImageBitmap(boardcacheBitmap);
	}

	/**
	 * Zooms to MAX_SCALE_FACTOR and pans so rectBoardArea's top-left sits at the view origin; for
	 * example, left 50 and top 0 give mPosX -50 and mPosY 0. Taps are armed by the next
	 * ACTION_DOWN.
	 */
	public void showBoard()
	{
		mPosX = -rectBoardArea.left;
		mPosY = -rectBoardArea.top;
		mScaleFactor = MAX_SCALE_FACTOR;
		isBig = true;
		invalidate();
	}
	
	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) 
	{
	   // Reads pointers 0 and 1, so at least two fingers must be down, as on ACTION_POINTER_DOWN.
	   float x = event.getX(0) - event.getX(1);
	   float y = event.getY(0) - event.getY(1);
	   return (float) Math.sqrt(x * x + y * y);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// isBoardActive returns true, so every event reaches the switch; returning true keeps the
		// rest of the gesture coming to this view.
		if(!isBoardActive())
		{
			return true;
		}
		
		final int action = event.getAction();
	    switch (action & MotionEvent.ACTION_MASK) 
	    {
	    	case MotionEvent.ACTION_DOWN:
	        {
	            final float x = event.getX();
	            final float y = event.getY();
	
	            mLastTouchX = startX = x;
	            mLastTouchY = startY = y;
	            mActivePointerId = event.getPointerId(0);
	            // Taps are armed only if the board is already zoomed when the finger touches down.
	            isHitAllowed = isBig;
	            // Every gesture starts as DRAG; a second finger turns it into MOVE, which blocks
	            // placement for the rest of the gesture.
	            mode=DRAG;
				break;
	        }
	    	
	    	case MotionEvent.ACTION_POINTER_DOWN:
	    	{
	    		mode=MOVE;
	    		isMultiTouch = true;
				// Records the finger spacing when the second finger lands.
				oldDist = spacing(event);
				break;
	    	}
	            
	        case MotionEvent.ACTION_CANCEL: 
	        {
	            mActivePointerId = INVALID_POINTER_ID;
	            break;
	        }
	        case MotionEvent.ACTION_POINTER_UP: 
	        {
	            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
	                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            final int pointerId = event.getPointerId(pointerIndex);
	            // Tracking moves only when the followed finger lifts; pointer index 0 hands over
	            // to 1, and any other index hands over to 0.
	            if (pointerId == mActivePointerId) 
	            {
	                // This was our active pointer going up. Choose a new
	                // active pointer and adjust accordingly.
	                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	                mLastTouchX = event.getX(newPointerIndex);
	                mLastTouchY = event.getY(newPointerIndex);
	                mActivePointerId = event.getPointerId(newPointerIndex);
	            }
	            break;
	        }
	        case MotionEvent.ACTION_UP: 
	        {
	            // The lift that ends a multi-finger gesture only clears the flag, so a pinch never
	            // places a stone.
	            if(isMultiTouch )
	            {	
	            	isMultiTouch = false;
	            }else
	            {
	            	final float curX = event.getX();
	            	final float curY = event.getY();
	            	float oldPosx = mPosX;
	            	float oldPosy = mPosY;
	            	// a short tap on the enlarged board places a move
	            	if( isBig && mode == DRAG && isHitAllowed && (this.getDistance(curX - startX, curY - startY) < 20))
	            	{
	            		// Disarmed at once, so a further ACTION_UP before the next ACTION_DOWN
	            		// cannot place a second move.
	            		isHitAllowed = false;
	            		short wcoord;
	            		// Screen to board pixels: add the pan distance, then divide by the zoom.
	            		// For example, with scale 2, mPosX -100 and a tap at x 60, (60 + 100) / 2
	            		// = 80. isOccupied false means only empty points are candidates.
	            		PointModel hitPoint = detectHitPoint((int)((curX + Math.abs(oldPosx))/MAX_SCALE_FACTOR),(int) ((curY + Math.abs(oldPosy))/MAX_SCALE_FACTOR),false,false);
            			// A null result means the tap was off the board or no empty point lay near
            			// it; a point with x or y of 0 is skipped as well.
            			if(hitPoint != null && hitPoint.getX() != 0 && hitPoint.getY() != 0)
	            		{
	            			wcoord = hitPoint.getWcoord();
	            			clickBoardCoord(wcoord);
	            		}
	            	}
	            }
	        	
	            mActivePointerId = INVALID_POINTER_ID;
				break;
	        }
	    }
		return true;
	}


	/**
	 * Forwards to the activity, so setTiKuViewActivity must have been called first.
	 */
	public void clickBoardCoord(short wcoord)
	{
		tikuViewActivity.clickBoardCoord(wcoord);
	}
	private boolean canMove(short wcoord)
	{
		// Asks the engine whether the side to move may play at wcoord.
		return cwygo.CanMove(wcoord, cwygo.GetNextMoveColor());
	}
	private float getDistance(float f1, float f2) {
		return (float) Math.sqrt(f1 * f1 + f2 * f2);
	}
	
	/*
	 * get the position of (x, y) after being scaled bigger  
	 * */
	private PointF calculateTranslatePointInScale(float x, float y)
	{
		// Gives the top-left of a screenWidth window centred on board point (x, y) at full zoom,
		// clamped to stay inside the zoomed board. For example, with width 480 and scale 2 the
		// board is 960 wide: x 100 gives 200 - 240 = -40, clamped to 0, and x 400 gives start 560
		// and end 1040, so the start becomes 480.
		float wholeWidth = MAX_SCALE_FACTOR * MainHelper.screenWidth;
		
		float startX = x * MAX_SCALE_FACTOR - MainHelper.screenWidth / 2;
		float startY = y * MAX_SCALE_FACTOR - MainHelper.screenWidth / 2;
		
		float endX = startX + MainHelper.screenWidth;
		float endY = startY + MainHelper.screenWidth;
		if (startX < 0)
		{
			startX = 0;
			endX = startX + MainHelper.screenWidth;
		}
		else if (endX > wholeWidth)
		{
			startX = wholeWidth - MainHelper.screenWidth;
			endX = startX + MainHelper.screenWidth;
		}
		
		if (startY < 0)
		{
			startY = 0;
			endY = startY + MainHelper.screenWidth;
		}
		else if (endY > wholeWidth)
		{
			startY = wholeWidth - MainHelper.screenWidth;
			endY = startY + MainHelper.screenWidth;
		}

		PointF point = new PointF();
		point.set(startX, startY);
		
		return point;
	}
	
	/**
	 * Zoom is all or nothing: a pinch whose factor exceeds 1 snaps to MAX_SCALE_FACTOR and arms
	 * taps, and any other factor snaps back to 1 and clears the pan.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			// zoom on
			if(detector.getScaleFactor() > NORMAL_SCALE_FACTOR)
			{
				mScaleFactor = MAX_SCALE_FACTOR;
				isBig = true;
				isHitAllowed = true;
			}
			else 
			{
				// zoom off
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
	private boolean isBoardActive()
	{
		  return true;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		   // Each visible child is placed at its own left and top margins with its measured size,
		   // so stones and marks position themselves through their layout params; gravity and
		   // padding are not applied. The child count is logged on every pass.
		   final int count = getChildCount();
		   Log.d("onLayout", "" + count);
		   for (int i = 0; i < count; i++) {
		     View child = getChildAt(i);
		     if (child.getVisibility() != GONE) {
		       // The cast requires FrameLayout.LayoutParams on every child.
		       LayoutParams childLayoutParams = (LayoutParams) child
		         .getLayoutParams();
		       child.layout(
		         (int) (childLayoutParams.leftMargin * 1.0f),
		         (int) (childLayoutParams.topMargin * 1.0f),
		         (int) ((childLayoutParams.leftMargin + child.getMeasuredWidth())*1.0f ),
		         (int) ((childLayoutParams.topMargin + child.getMeasuredHeight())*1.0f ));
		     }
		   }
		 }

	@Override
	public void onDraw(Canvas canvas) 
	{
		  // Nothing is drawn here while zoomed; otherwise the children are painted under the
		  // current pan and scale.
		  if(isBig || mScaleFactor==MAX_SCALE_FACTOR)
		  {
			  return;
		  }
		  super.onDraw(canvas);
		   canvas.save();
		   canvas.translate(mPosX, mPosY);
		   canvas.scale(mScaleFactor, mScaleFactor);
		   // 绘制子元素
		   final int count = getChildCount();
		   for (int i = 0; i < count; i++) {
		     View child = getChildAt(i);
		     child.draw(canvas);
		   }
		   canvas.restore();
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		  // 子元素也按当前的平移和缩放绘制
		  canvas.save();
		  // Translating before scaling keeps mPosX and mPosY in screen pixels: mPosX -100 at scale
		  // 2 shifts the view by 100 screen pixels, which is 50 board pixels.
		  canvas.translate(mPosX, mPosY);
		  canvas.scale(mScaleFactor, mScaleFactor);
		  super.dispatchDraw(canvas);
		  canvas.restore();
		 }	
	
	
	public int getTopOffset()
	{
		return topOffset;
	}
		
	 TiKuViewActivity tikuViewActivity;

	private int nMyColor;
	public void setTiKuViewActivity(TiKuViewActivity viewer)
	{
		tikuViewActivity = viewer;
	}

	public void setTopOffset(int var)
	{
		topOffset = var;
	}

	public void setMyColor(int var)
	{
		nMyColor = var;
	}

	public PointF getLastChessPoint()
	{
		// Without a cross line the result is (0, 0); otherwise its grid indices are scaled by
		// MainHelper.chessDiameter, so crossX 3 with diameter 20 gives x 60.
		if(lastCrossLine == null)
		{
			return new PointF(0, 0);
		}
		
		PointF point = new PointF(((float)lastCrossLine.crossX) * MainHelper.chessDiameter, ((float)lastCrossLine.crossY) * MainHelper.chessDiameter);
		
		return point;
	}
	
	/**
	 * @param x
	 * @param y
	 *            棋盘x,y轴坐标
	 * @param isOccupied
	 *            该点是否被占用
	 * @return 检测到附近可以落子的PointModel
	 */
	private PointModel detectHitPoint(int x, int y, boolean isOccupied, boolean forceMode) 
	{
		// A tap less than a third of a cell inside the top or left edge, or more than that past
		// cross point [19][19], is rejected at once.
		float minDistance = TiKuBoard.cellWidth / 3;
		if ((x < minDistance) || (y < minDistance) 
				|| (x > TelnozoUtil.crossPoints[19][19].getX() + minDistance) 
				|| (y > TelnozoUtil.crossPoints[19][19].getY() + minDistance)
		)
			return null;

		PointModel point = null;
		ArrayList<PointModel> list = new ArrayList<PointModel>(); // 附近四点的列表，以单元格大小划定区域，用户在该区域的点击都会落在这4个点附近

		// x / cellWidth is taken as the column just left of the tap, and the four indices around
		// it, clipped to 1..WYLINES, are the only candidates. For example, cellWidth 24 with x 50
		// and y 30 gives (2,1), (2,2), (3,1) and (3,2).
		int rx1 = (int)(x / cellWidth), ry1 = (int)(y / cellWidth);
		int rx2 = rx1 + 1, ry2 = ry1 + 1;

		// detect the points nearby absolute(round-2 detection)
		// 判断附近的四个点(rx1, ry1), (rx1, ry2), (rx2, ry1), (rx2, ry2)
		if ((rx1 >= 1) && (rx1 <= MainHelper.WYLINES))
		{
			if ((ry1 >= 1) && (ry1 <= MainHelper.WYLINES)) 
			{
				list.add(TelnozoUtil.crossPoints[rx1][ry1]);
			}
			if ((ry2 >= 1) && (ry2 <= MainHelper.WYLINES)) 
			{
				list.add(TelnozoUtil.crossPoints[rx1][ry2]);
			}
		}
		if ((rx2 >= 1) && (rx2 <= MainHelper.WYLINES)) 
		{
			if ((ry1 >= 1) && (ry1 <= MainHelper.WYLINES))
			{
				list.add(TelnozoUtil.crossPoints[rx2][ry1]);
			}
			if ((ry2 >= 1) && (ry2 <= MainHelper.WYLINES)) 
			{
				list.add(TelnozoUtil.crossPoints[rx2][ry2]);
			}
		}

		// detect the nearest position(round-1 detection)
		// 利用四个点附近画的正方形，判断哪个点的范围能包含击打的点
		float x1 = x - TiKuBoard.cellWidth, x2 = x + TiKuBoard.cellWidth;
		float y1 = y - TiKuBoard.cellWidth, y2 = y + TiKuBoard.cellWidth;
		// The distance is squared, which is enough for comparing.
		double shortestDistance = 0;

		for (PointModel all : list) 
		{
			if ((all.getX() < x1) || (all.getX() > x2)
					|| (all.getY() < y1) || (all.getY() > y2))
				continue;

			// 勾股定理，计算距离
			double dist = Math.pow((x - all.getX()), 2)
					+ Math.pow((y - all.getY()), 2);

			// shortestDistance starts at 0, so the point == null test admits the first candidate
			// that qualifies. A refused candidate leaves point null, so the result is the nearest
			// candidate that passes: forceMode takes any point, isOccupied true takes only stones,
			// and false takes only empty points.
			if ((point == null) || (dist < shortestDistance))
			{
				if(forceMode) {
					point = all;
					shortestDistance = dist;
				} else {
					if (isOccupied) {
						if(all.isInUse()) {
							point = all;
							shortestDistance = dist;
						}
					} else {
						if(!all.isInUse()) {
							point = all;
							shortestDistance = dist;
						}
					}
				}
			}
		}
		return point;
	}
	
	/** 落子 */
	public void addChess(StepInfo[] changedStones) 
	{
		// Entries with coordinate 0 create no stone.
		for (StepInfo changedStone : changedStones) 
		{
			int nColor = changedStone.getM_nColor();
			short wCoord = changedStone.getM_wCoord();
			
			if(wCoord != 0)
			{
				Chess chessView = new Chess(this.getContext(), wCoord, nColor);
				// Registering the view on its cross point lets detectHitPoint see the point as
				// taken, and lets deleteChess and clear find the view.
				TelnozoUtil.crossPoints[chessView.crossX][chessView.crossY].setInUse(true);
				TelnozoUtil.crossPoints[chessView.crossX][chessView.crossY].setChess(chessView);
				this.addView(chessView);
			}
		}

		
	}

	/** 落子 */
	public void addChess(ChangedStone[] changedStones) 
	{
		// Unlike the StepInfo version, no entry is skipped here, so a coordinate of 0 still
		// creates a view.
		for (ChangedStone changedStone : changedStones) 
		{
			int nColor = changedStone.getM_nColor();
			short wCoord = changedStone.getM_wCoord();
			Chess chessView = new Chess(this.getContext(), wCoord, nColor);
			TelnozoUtil.crossPoints[chessView.crossX][chessView.crossY].setInUse(true);
			TelnozoUtil.crossPoints[chessView.crossX][chessView.crossY].setChess(chessView);
			this.addView(chessView);
		}
	}

	/** 删子 */
	public void deleteChess(ChangedStone[] changedStones) {
		for (ChangedStone changedStone : changedStones) {
			short wCoord = changedStone.getM_wCoord();
			deleteChess(wCoord);
		}
	}

	/**
	 * 删子
	 * 
	 * @param wCoord
	 *            移动坐标
	 */
	private void deleteChess(short wCoord) {
		// Coord splits the packed coordinate into grid x and y.
		Coord coord = new Coord(wCoord);
		// 根据坐标找到这个View
		int x = coord.getnX();
		int y = coord.getnY();
		Chess chess = TelnozoUtil.crossPoints[x][y].getChess();
		// 在布局中删除这个View
		TelnozoUtil.crossPoints[x][y].setInUse(false);
		TelnozoUtil.crossPoints[x][y].setChess(null);

		this.removeView(chess);

		// Research step marks on the same coordinate are detached too, so a removed stone loses
		// its number.
		this.removeChessesMarks(wCoord);
	}

	/**
	 * 显示失败着法的示意图，只保留一个
	 * 
	 * @param wCoord
	 * @param nColor
	 */
	public void addLifeFailedMove(short wCoord, int nColor) {
		// Only one failed-move view exists at a time; any earlier one is removed first.
		if (lifefailedmoveview != null) {
			removeView(lifefailedmoveview);
			lifefailedmoveview = null;
		}
		LifeFailedMoveView lifeMove = new LifeFailedMoveView(getContext(), wCoord, nColor);
		lifefailedmoveview = lifeMove;
		this.addView(lifeMove);
	}

	/** 删除失败着法示意图 */
	public void deleteLifeFailedMove(short wCoord) {
		// wCoord is not used; whichever failed-move view is shown gets removed.
		if (lifefailedmoveview != null) {
			removeView(lifefailedmoveview);
			lifefailedmoveview = null;
		}

	}

	/** 清空棋盘 */
	public void clear() {
		// The loops cover indices 1 to COORDDIVISOR - 2, and only in-use points lose their stone.
		// Letter marks and the failed-move view are left in place.
		for (int x = 1; x < MainHelper.COORDDIVISOR - 1; x++) {
			for (int y = 1; y < MainHelper.COORDDIVISOR - 1; y++) {
					if (TelnozoUtil.crossPoints[x][y] != null) {
						if (TelnozoUtil.crossPoints[x][y].isInUse()) {
							removeView(TelnozoUtil.crossPoints[x][y].getChess());
							TelnozoUtil.crossPoints[x][y].setInUse(false);
						}
					}
				}
		}
		this.clearCountResult();
		this.clearLastCrossLine();
		this.clearLastlifeStepMark();
		this.clearResearchPlayedChessesMarks();
	}

	/** 点在上一步棋位置上 */
	public void markCrossOnLastChess(short wCoord, int nColor) {
		
		// The new line is added before the old one is cleared, and clearing reads lastCrossLine,
		// so the field must keep the old line until clearLastCrossLine returns.
		CrossLine cl = new CrossLine(this.getContext(), wCoord, nColor);
		addView(cl);
		this.clearLastCrossLine();
		lastCrossLine = cl;
	}

	/** 点在上一步棋位置上 */
	public void markStepOnLastChess(short wCoord, int nColor, int nStepNumber) {
		// As with the cross line, the old mark is removed before the field takes the new one.
		TiKuStepMark stepMark = new TiKuStepMark(this.getContext(), wCoord, nColor, nStepNumber);
		addView(stepMark);
		this.clearLastlifeStepMark();
		lastlifeStepMark = stepMark;
	}
	
	public void markStepOnLastResearchPlayedChesses (short wCoord, int nColor, int nStepNumber) {
		TiKuStepMark stepMark = new TiKuStepMark(this.getContext(), wCoord, nColor, nStepNumber);
		addView(stepMark);
		researchPlayedlifeStepMarks.add(stepMark);
	}
	
	public void unmarkStepOnLastResearchPlayedChesses () {
		if (researchPlayedlifeStepMarks.size() > 0) {
			// Removes only the newest mark; on an empty list nothing happens.
			removeView(researchPlayedlifeStepMarks.remove(researchPlayedlifeStepMarks.size() - 1));
		}
	}
	
	public void clearResearchPlayedChessesMarks () {
		for (TiKuStepMark mark : researchPlayedlifeStepMarks) {
			removeView(mark);
		}
		researchPlayedlifeStepMarks.clear();
	}
	
	public void removeChessesMarks (short wCoord) {
		// Only the views are detached; the marks stay in the list until they are unmarked or
		// cleared.
		for (TiKuStepMark mark : researchPlayedlifeStepMarks) {
			if (mark.wcoord == wCoord) {
				removeView(mark);
			}
		}
	}

	/** 清除最后一步棋的标记 */
	private void clearLastCrossLine() {
		if (lastCrossLine != null) {
			removeView(lastCrossLine);
			lastCrossLine = null;
		}
	}

	/** 清除最后一步棋的标记 */
	public void clearLastlifeStepMark() {
		// The field keeps its reference after removal until the next markStepOnLastChess replaces
		// it.
		if (lastlifeStepMark != null) {
			removeView(lastlifeStepMark);
		}
	}

	/**
	 * 
	 * @param changeArray
	 *            数子结果，已计算好颜色，且子为0表示没有子
	 */
	public void showCountResult(short[] changeArray) {
		// changeArray is indexed by each point's packed coordinate, so it must be longer than the
		// largest coordinate Coord.parseWCoord returns; 0 means no owner.
		this.clearCountResult();
		for (int x = 1; x < MainHelper.COORDDIVISOR - 1; x++) {
			for (int y = 1; y < MainHelper.COORDDIVISOR - 1; y++) {
				short coord = Coord.parseWCoord(x, y);
				short state = changeArray[coord];

				if (state != 0) {
					// A stone of the owner's colour is marked 100 with no overlay; a stone of the
					// other colour is marked 0 and overlaid with a ShuziRect, as is each owned
					// empty point.
					if (TelnozoUtil.crossPoints[x][y].isInUse()) { // 该坐标点已有子
						if (state == TelnozoUtil.crossPoints[x][y].getChess().color) {
							TelnozoUtil.crossPoints[x][y].setHealthStatus(100);
						} else {
							TelnozoUtil.crossPoints[x][y].setHealthStatus(0);

							ShuziRect shuziView = new ShuziRect(this.getContext(), coord, state);
							addView(shuziView);

							TelnozoUtil.crossPoints[x][y].setShuzuRect(shuziView);
						}
					} else { // 该坐标点没有子
						ShuziRect shuziView = new ShuziRect(this.getContext(), coord, state);
						addView(shuziView);

						TelnozoUtil.crossPoints[x][y].setShuzuRect(shuziView);
					}
				}
			}
		}
	}

	/** 清空数子结果显示 */
	public void clearCountResult() {
		for (int x = 1; x < MainHelper.COORDDIVISOR - 1; x++)
		{
			for (int y = 1; y < MainHelper.COORDDIVISOR - 1; y++) 
			{
				if (TelnozoUtil.crossPoints[x][y] != null)
				{
					// 从布局中删除这个View
					ShuziRect shuziView = TelnozoUtil.crossPoints[x][y].getShuzuRect();
					if (shuziView != null) 
					{
						// Only the overlay view is detached from the board here.
						removeView(shuziView);
					}
				}
			}
		}
	}


	public void showBig()
	{
		// Unlike showBoard, this keeps the current pan.
		mScaleFactor = MAX_SCALE_FACTOR;
		isBig = true;
		
		invalidate();
	}
	
	public void showNormal()
	{
	
		mPosX = 0;
		mPosY = 0;
		mScaleFactor = NORMAL_SCALE_FACTOR;
		isBig = false;
		
		invalidate();
	}
	
	public void recover() 
	{
		// Same reset as showNormal, and it also disarms taps; these stay off until a touch starts
		// on a zoomed board.
		mPosX = 0;
		mPosY = 0;
		mScaleFactor = NORMAL_SCALE_FACTOR;
		isBig = false;
		invalidate();
		isHitAllowed = false;
	}
	
	public void addLetterMark(TiKuLetterMark letterMark)
	{
		// The mark is tracked so clearLetterMarks can remove it later.
		letterMarks.add(letterMark);
		this.addView(letterMark);
	}
	
	public void clearLetterMarks()
	{
		for (TiKuLetterMark letterMark : letterMarks) {
			removeView(letterMark);
		}
		// As with the research step-mark list, this list is emptied along with the views.
		letterMarks.clear();
	}

	public boolean isZooming()
	{
		// Reports whether the board is at MAX_SCALE_FACTOR.
		return isBig;
	}
	
}
