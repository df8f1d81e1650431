/*
 * Shows a Go board as a picture with child views stacked on it for stones, last-move crosses, step
 * numbers, letter marks, a failed-move marker and count-result squares, and switches between
 * normal scale and one fixed enlarged scale. Every stone added or removed here also updates the
 * shared grid TelnozoUtil.crossPoints, indexed [x][y] from 1, which hit-testing and count display
 * later read. initChessBoardParameters must run before zooming or tapping, since it sets
 * MAX_SCALE_FACTOR and rectBoardArea and loads the background. A short tap on the enlarged board
 * is mapped back to board pixels, snapped to the nearest empty cross point and passed on as a
 * packed coordinate through clickBoardCoord.
 */
package com.telnozo.guanzi;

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
import com.telnozo.life.LifeBoard;
import com.telnozo.life.LifeLetterMark;
import com.telnozo.life.LifeStepMark;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.Chess;
import com.telnozo.view.ChessBoard;
import com.telnozo.view.CrossLine;
import com.telnozo.view.LifeFailedMoveView;
import com.telnozo.view.ShuziRect;

import java.util.ArrayList;

public class GuanZiBoard extends FrameLayout {
	
	// These two values are used for hold previous/current state of a single touch.
	// Similarly for two fingers.
	private float mLastTouchX;
	/**
	 * Position of the previous touch; on a second-finger lift it is moved to the pointer that
	 * stays down.
	 */
	private float mLastTouchY;

	private float mCurTouchX;
	private float mCurTouchY;

	/**
	 * Canvas translation applied before scaling in dispatchDraw, so a child point (cx, cy) is
	 * drawn at (cx * mScaleFactor + mPosX, cy * mScaleFactor + mPosY); it is zero or negative when
	 * panned.
	 */
	private float mPosX;
	private float mPosY;

	private static final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;

	/**
	 * Enlarged scale, set only by initChessBoardParameters; it stays 0 until that call.
	 */
	float MAX_SCALE_FACTOR;
	static int NORMAL_SCALE_FACTOR = 1;
	private float mScaleFactor = 1.f;
	private Context mContext;

	/**
	 * Static, so one background bitmap is built once and shared by every board instance.
	 */
	private static  Bitmap boardcacheBitmap = null;
	private static Bitmap boardcacheBitmap_Thumbnails = null;


	/**
	 * margin from leftside of the screen
	 */
	private float leftMargin;

	/**
	 * margin from topside of the screen
	 */
	private float topMargin;
	

	/**
	 * Step marks in the order they were added, so the last entry is the newest and is undone
	 * first.
	 */
	private ArrayList<LifeStepMark> researchPlayedLifeStepMarks = new ArrayList<LifeStepMark>();

	/**
	 * gridWidth
	 */
	private float gridX;

	/**
	 * gridHeight
	 */
	private float gridY;

	/**
	 * radius of stone
	 */
	public static float chessRadius;

	/**
	 * diameter of stone
	 */
	public static float chessDiameter;

	/**
	 * cell width
	 */
	public static float cellWidth;

	/**
	 * Stored and returned as-is; nothing else here reads it.
	 */
	private int topOffset;

	private int nMyColor;

	private LifeStepMark lastLifeStepMark;

	private CrossLine lastCrossLine;

	private ArrayList<LifeLetterMark> letterMarks = new ArrayList<LifeLetterMark>();

	private CWyGo cwygo;
	
	
	public static String GetXCoordLabel(int a_nX)
	{
		int nX;
		if(a_nX <= 8)
			nX = a_nX + 65 - 1; 
		else
			nX = a_nX + 65;
		char c = (char) nX; 
				
		String szLabel = new String();
		
		szLabel += String.valueOf(c);
		
		return szLabel;
	}
	
	public static String GetYCoordLabel(int a_nY)
	{
		String szLabel2 = new String();
		// Counts rows from the bottom: row 1 gets the label WYLINES and row WYLINES gets "1".
		int nY = MainHelper.WYLINES - a_nY + 1;

		szLabel2 += String.valueOf(nY);
		
		return szLabel2;
	}
	
	/**
	 * Builds a square board image screenWidth pixels wide: background chosen by
	 * ChessBoard.boardType, grid lines through crossPoints, a doubled frame, optional edge labels
	 * and nine star points.
	 */
	public static Bitmap org_createBoardBitmap(Context a_context, boolean a_hasMargin)
	{
		/**
		 * Initial declare
		 */
		Bitmap bitmap = null;
		Bitmap bitmap_board = null;
		
		try 
    	{
	    	// Types 0 to 5 each choose a background picture; any other value falls back to the
	    	// first one.
	    	if(ChessBoard.boardType == 0)		
	        	bitmap = BitmapFactory.decodeResource(a_context.getResources(), R.drawable.c1);
	    	else if(ChessBoard.boardType == 1)		
	        	bitmap = BitmapFactory.decodeResource(a_context.getResources(), R.drawable.c2);
	    	else if(ChessBoard.boardType == 2)		
	        	bitmap = BitmapFactory.decodeResource(a_context.getResources(), R.drawable.c3);
	    	else if(ChessBoard.boardType == 3)		
	        	bitmap = BitmapFactory.decodeResource(a_context.getResources(), R.drawable.board_1);
	    	else if(ChessBoard.boardType == 4)		
	        	bitmap = BitmapFactory.decodeResource(a_context.getResources(), R.drawable.board_2);
	    	else if(ChessBoard.boardType == 5)		
	        	bitmap = BitmapFactory.decodeResource(a_context.getResources(), R.drawable.board_3);
	    	else	    	
	    		bitmap = BitmapFactory.decodeResource(a_context.getResources(), R.drawable.c1);//default board is c1.png
    	} 
    	catch (OutOfMemoryError e) 
    	{
    		// On OutOfMemoryError a smaller picture is decoded so a bitmap still exists for the
    		// scaling below.
    		bitmap = BitmapFactory.decodeResource(a_context.getResources(), R.drawable.board_small);
    	}
	
		// The target is a square with side screenWidth, so the background is stretched to fill it
		// whatever its own aspect ratio.
		bitmap_board = Bitmap.createBitmap(MainHelper.screenWidth, MainHelper.screenWidth, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap_board);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		paint.setAntiAlias(false);
		
		if(a_hasMargin)
		{
			paint.setStrokeWidth(2.0f);
		}
		
		Rect src = new Rect();
		Rect dst = new Rect();
		 
		src.left = 0;
		src.top = 0;
		src.right = 0 + bitmap.getWidth();
		src.bottom = 0+ bitmap.getHeight();
		 
		dst.left = 0;
		dst.top = 0;
		dst.right = MainHelper.screenWidth;
		dst.bottom = MainHelper.screenWidth;
		 
		canvas.drawBitmap(bitmap, src, dst, paint);
		
		// The decoded source is freed right after it has been copied into the target, since only
		// bitmap_board is returned.
		bitmap.recycle();
	    
	    /**
	     * draw grid lines
	     */
		for(int i = 0; i < MainHelper.WYLINES; i ++)
		{
			// Row i+1, drawn from column 1 to column WYLINES; the next call draws column i+1 from
			// row 1 to row WYLINES.
			canvas.drawLine( TelnozoUtil.crossPoints[1][i+1].getX(), TelnozoUtil.crossPoints[1][i+1].getY(), TelnozoUtil.crossPoints[MainHelper.WYLINES][i+1].getX(), TelnozoUtil.crossPoints[MainHelper.WYLINES][i+1].getY(), paint );

			canvas.drawLine( TelnozoUtil.crossPoints[i+1][1].getX(), TelnozoUtil.crossPoints[i+1][1].getY(), TelnozoUtil.crossPoints[i+1][MainHelper.WYLINES].getX(), TelnozoUtil.crossPoints[i+1][MainHelper.WYLINES].getY(), paint );
		    
		}
		
		/**
		 * draw frame
		 */
		canvas.drawLine( TelnozoUtil.crossPoints[1][1].getX() - 0.5f, TelnozoUtil.crossPoints[1][1].getY() - 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 0.5f, paint );
		// The outer frame is drawn twice, 0.5 and then 1.0 pixel outside the outermost lines,
		// which makes the edge thicker than the inner grid.
		canvas.drawLine( TelnozoUtil.crossPoints[1][1].getX() - 0.5f, TelnozoUtil.crossPoints[1][1].getY() - 0.5f, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 0.5f, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 0.5f, paint );
		canvas.drawLine( TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1.0f, paint );
		canvas.drawLine( TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 0.5f, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1.0f, paint );

		canvas.drawLine( TelnozoUtil.crossPoints[1][1].getX() - 1.0f, TelnozoUtil.crossPoints[1][1].getY() - 1.0f, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 1.0f, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 1.0f, paint );
		canvas.drawLine( TelnozoUtil.crossPoints[1][1].getX() - 1.0f, TelnozoUtil.crossPoints[1][1].getY() - 1.0f, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 1.0f, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 1.0f, paint );
		canvas.drawLine( TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 1.0f, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 1.0f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 1.0f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1.0f, paint );
		canvas.drawLine( TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 1.0f, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 1.0f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 1.0f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1.0f, paint );
		
		paint.setAntiAlias(true);
		
		/**
		 * draw coordinate labels
		 */
		if(!a_hasMargin)
		{
			// Labels go on all four sides, offset from each edge cross point by fractions of
			// MainHelper.gridX.
			for(int i = 0; i < MainHelper.WYLINES; i ++)
			{
				String szLabel = GetXCoordLabel(i + 1);
				
				//show on the top
				canvas.drawText(szLabel, TelnozoUtil.crossPoints[i+1][1].getX() - (MainHelper.gridX*(0.12f)), TelnozoUtil.crossPoints[i+1][1].getY() - (MainHelper.gridX*(0.3f)), paint );
				
				//show on the bottom
				canvas.drawText(szLabel, TelnozoUtil.crossPoints[i+1][MainHelper.WYLINES].getX() - (MainHelper.gridX*(0.12f)), TelnozoUtil.crossPoints[i+1][MainHelper.WYLINES].getY() + (MainHelper.gridX*(0.7f)), paint );
				
				szLabel = GetYCoordLabel(i + 1);
				
				//show on the left
				if(i < 10) {
					// Rows with i below 10 carry labels WYLINES down to WYLINES - 9; with 19 lines
					// those are the two-digit labels 19 to 10, and the two branches shift them by
					// different amounts.
					canvas.drawText(szLabel, TelnozoUtil.crossPoints[1][i+1].getX() - (MainHelper.gridX*(0.75f)), TelnozoUtil.crossPoints[1][i+1].getY() + (MainHelper.gridX*(0.15f)), paint );
				} else {
					canvas.drawText(szLabel, TelnozoUtil.crossPoints[1][i+1].getX() - (MainHelper.gridX*(0.65f)), TelnozoUtil.crossPoints[1][i+1].getY() + (MainHelper.gridX*(0.15f)), paint );
				}
				
				//show on the right
				if(i < 10) {
					canvas.drawText(szLabel, TelnozoUtil.crossPoints[MainHelper.WYLINES][i+1].getX() + (MainHelper.gridX*(0.2f)), TelnozoUtil.crossPoints[MainHelper.WYLINES][i+1].getY() + (MainHelper.gridX*(0.15f)), paint );
				} else {
					canvas.drawText(szLabel, TelnozoUtil.crossPoints[MainHelper.WYLINES][i+1].getX() + (MainHelper.gridX*(0.4f)), TelnozoUtil.crossPoints[MainHelper.WYLINES][i+1].getY() + (MainHelper.gridX*(0.15f)), paint );
				}
			}
		}
		
		//draw the nine star points
		canvas.drawCircle( TelnozoUtil.crossPoints[4][4].getX(), TelnozoUtil.crossPoints[4][4].getY(), 4.0f, paint );
		// Star points use fixed indices 4, 10 and 16, which fit a 19-line grid.
		canvas.drawCircle( TelnozoUtil.crossPoints[4][10].getX(), TelnozoUtil.crossPoints[4][10].getY(), 4.0f, paint );
		canvas.drawCircle( TelnozoUtil.crossPoints[4][16].getX(), TelnozoUtil.crossPoints[4][16].getY(), 4.0f, paint );
		canvas.drawCircle( TelnozoUtil.crossPoints[10][4].getX(), TelnozoUtil.crossPoints[10][4].getY(), 4.0f, paint );
		canvas.drawCircle( TelnozoUtil.crossPoints[10][10].getX(), TelnozoUtil.crossPoints[10][10].getY(), 4.0f, paint );
		canvas.drawCircle( TelnozoUtil.crossPoints[10][16].getX(), TelnozoUtil.crossPoints[10][16].getY(), 4.0f, paint );
		canvas.drawCircle( TelnozoUtil.crossPoints[16][4].getX(), TelnozoUtil.crossPoints[16][4].getY(), 4.0f, paint );
		canvas.drawCircle( TelnozoUtil.crossPoints[16][10].getX(), TelnozoUtil.crossPoints[16][10].getY(), 4.0f, paint );
		canvas.drawCircle( TelnozoUtil.crossPoints[16][16].getX(), TelnozoUtil.crossPoints[16][16].getY(), 4.0f, paint );
		
		
		canvas.save();
		canvas.restore();

		return bitmap_board;
	}
	
	private void initBitmap() {
		// The cached background is built only on the first call; boardImageView must already be
		// set, because it is used right away.
		if (boardcacheBitmap == null)
		boardcacheBitmap = LifeBoard.createBoardBitmap(mContext);
		boardImageView.setImageBitmap(boardcacheBitmap);
	}
	
	public void showGuanZiBoard() {
		// Panning by minus the area's top-left corner puts rectBoardArea's corner at the view
		// origin, so that rectangle is given in enlarged pixels.
		mPosX = -rectBoardArea.left;
		mPosY = -rectBoardArea.top;
		mScaleFactor = MAX_SCALE_FACTOR;		
		isBig = true;
		invalidate();
	}

	public GuanZiBoard(Context context) {
		super(context, null, 0);
		init(context);
	}

	public GuanZiBoard(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}

	public GuanZiBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		
	}

	/**
	 * All sizes come from MainHelper, which must be filled in before any board is constructed.
	 */
	private void init(Context context) {
		gridX = gridY = MainHelper.gridX;

		leftMargin = topMargin = MainHelper.leftMargin;
		mContext = context;

		cellWidth = gridX;
		// Static fields, so the last board constructed sets them for every user of this class.
		chessRadius = MainHelper.chessRadius;
		chessDiameter = 2 * chessRadius;
	}

	/**
	 * Must run before the board is shown or tapped; it also loads the background into
	 * boardImageView.
	 */
	public void initChessBoardParameters(float maxScale, Rect rectCoord, RectF rectBoardArea) {
		this.rectCoord = rectCoord;
		this.rectBoardArea = rectBoardArea;
		MAX_SCALE_FACTOR = maxScale;
		initBitmap();
	}

	/**
	 * Touch modes: DRAG while one finger is down, MOVE once a second finger has arrived, which
	 * stops the later lift from counting as a tap.
	 */
	static int DRAG = 1;
	static int MOVE = 2;
	boolean isBig = false;
	boolean isMultiTouch = false;
	int mode = 0;
	RectF rectBoardArea;
	Rect rectCoord;
	/**
	 * Set on ACTION_DOWN only when the board is already enlarged, and cleared after one tap is
	 * handled, so each press can yield at most one selection.
	 */
	boolean isHitAllowed = false;
	float oldDist;
	float startX, startY;

	PointF middlePoint;

	GuanZiViewActivity shoujinViewActivity;
	public ImageView boardImageView;

	private LifeFailedMoveView lifefailedmoveview = null;

	private boolean isGoButtonAdded;

	/**
	 * Distance between the first two pointers; calling it with fewer than two pointers fails,
	 * which is why only ACTION_POINTER_DOWN calls it.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	static int LIMIT_CLICK_MORE_DISTANCE = 15;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isBoardActive()) {
			return true;
		}

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			final float y = ev.getY();

			startX = x;
			startY = y;
			mLastTouchX = x;
			mLastTouchY = y;
			mActivePointerId = ev.getPointerId(0);
			// A tap counts only if the board was already enlarged when the finger went down.
			isHitAllowed = isBig;
			mode = DRAG;
			break;
		}

		case MotionEvent.ACTION_UP: {
			/**
			 * a short tap on the enlarged board selects a cross point
			 */
			if(isMultiTouch)
			{
				// The lift that ends a two-finger gesture is swallowed so it never selects a
				// point.
				isMultiTouch = false;
				break;
			}
			final float x = ev.getX();
			final float y = ev.getY();

			float mPosX = this.mPosX;
			float mPosY = this.mPosY;
			if (isBig && mode == DRAG && isHitAllowed) {
				// Fingers that moved 20 pixels or more from the down position are treated as a
				// drag, not a tap.
				if (getDistance(x - startX, y - startY) < 20) //must less than this value
				{
					isHitAllowed = false;
					// Reverses the draw transform: pan offset added back, then divided by the
					// scale. With x = 100, mPosX = -300 and scale 2, the board x is (100 + 300) /
					// 2 = 200. The flags false, false ask for the nearest empty point.
					PointModel point = detectHitPoint(
							(int) ((x + Math.abs(mPosX)) / MAX_SCALE_FACTOR), (int) 
							((y + Math.abs(mPosY)) / MAX_SCALE_FACTOR), false, false);

					// A point with x or y of 0 is not forwarded.
					if (point != null && point.getX() != 0 && point.getY() != 0) {
						clickBoardCoord(point.getWcoord());
					}
				}

			}
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			// The pointer index sits in the upper bits of the action; masking and shifting
			// extracts it.
			final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) 
					>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mLastTouchX = ev.getX(newPointerIndex);
				mLastTouchY = ev.getY(newPointerIndex);
				
				mActivePointerId = ev.getPointerId(newPointerIndex);
			}
			break;
		}
		
		case MotionEvent.ACTION_POINTER_DOWN: {
			mode = MOVE;
			isMultiTouch = true;
			oldDist = spacing(ev);
			break;
		}
		}

		return true;
	}

	public void clickBoardCoord(short wcoord) {
		// setGuanZiViewActivity must be called first, since the call goes straight to that
		// activity.
		shoujinViewActivity.clickBoardCoord(wcoord);
	}

	private boolean canMove(short wcoord) {
		// Asks the engine whether the side to move next may play at wcoord; setWyGo must have been
		// called first.
		return cwygo.CanMove(wcoord, cwygo.GetNextMoveColor());
	}

	private float getDistance(float disX, float disY) {
		float dis = (float) Math.sqrt(disX * disX + disY * disY);
		return dis;
	}

	/**
	 * Finds the top-left of a screenWidth window centred on (x, y) at enlarged scale, kept inside
	 * the enlarged board of width w. With screenWidth 1000 and scale 2: x = 100 gives left -300,
	 * clamped to 0; x = 900 gives left 1300, right 2300 > 2000, so left becomes 1000.
	 */
	private PointF calculateTranslatePointInScale(float x, float y) {
		float w = MAX_SCALE_FACTOR * MainHelper.screenWidth;
		float left = MAX_SCALE_FACTOR * x - MainHelper.screenWidth / 2;
		float top = MAX_SCALE_FACTOR * y - MainHelper.screenWidth / 2;
		float right = left + MainHelper.screenWidth;
		float bottom = top + MainHelper.screenWidth;

		if (left < 0) {
			left = 0;
		} else if (right > w) {
			left = w - MainHelper.screenWidth;
		}
		if (top < 0) {
			top = 0;
		} else if (bottom > w) {
			top = w - MainHelper.screenWidth;
		}

		PointF point = new PointF();
		point.set(left, top);
		return point;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Places each visible child at its own leftMargin and topMargin with its measured size;
		// gravity and padding play no part, and GONE children get no layout.
		int count = this.getChildCount();
		Log.d("onLayout", "" + count);
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				FrameLayout.LayoutParams lp = (LayoutParams) child
						.getLayoutParams();
				int childTop = (int) (lp.topMargin * 1.0f);
				int childLeft = (int) (lp.leftMargin * 1.0f);
				int childRight = (int) ((lp.leftMargin + child
						.getMeasuredWidth()) * 1.0f);
				int childBottom = (int) ((lp.topMargin + child
						.getMeasuredHeight()) * 1.0f);
				child.layout(childLeft, childTop, childRight, childBottom);
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Nothing is drawn here while enlarged or at maximum scale; children are always drawn
		// through dispatchDraw.
		if(isBig || mScaleFactor == MAX_SCALE_FACTOR )
			return;

		super.onDraw(canvas);
		canvas.save();
		canvas.translate(mPosX, mPosY);

		canvas.scale(mScaleFactor, mScaleFactor);

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			child.draw(canvas);
		}

		canvas.restore();

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Translation then scale wraps every child, so stones and marks zoom and pan together with
		// the background image view.
		canvas.save();
		canvas.translate(mPosX, mPosY);

		canvas.scale(mScaleFactor, mScaleFactor);

		super.dispatchDraw(canvas);

		canvas.restore();
	}

	/**
	 * Converts the last cross mark's grid indices to pixels by multiplying by
	 * MainHelper.chessDiameter; (0, 0) when no mark exists.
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
	 * detect hit point method
	 * 
	 * @param x
	 * @param y
	 * @param isInUse
	 *            whether the hit point must be occupied by a stone
	 * @param isJustClickEvent
	 *            accept any point regardless of occupation
	 * @return the nearest matching cross point, or null
	 */
	private PointModel detectHitPoint(int x, int y, boolean isInUse,
			boolean isJustClickEvent) {
		PointModel point = null;

		// Points within a third of a cell of the top or left edge, or more than a third of a cell
		// past cross point [19][19], hit nothing.
		if ((x < cellWidth / 3)
				|| (y < cellWidth / 3)
				|| (x > TelnozoUtil.crossPoints[19][19].getX() + cellWidth / 3)
				|| (y > TelnozoUtil.crossPoints[19][19].getY() + cellWidth / 3)) {
			return point;
		}

		// distance x
		int disX = (int) (x / cellWidth);
		int disX_inc = disX + 1;

		// distance y
		int disY = (int) (y / cellWidth);
		int disY_inc = disY + 1;

		ArrayList<PointModel> availablePoints = new ArrayList<PointModel>();
		// Indices outside 1..WYLINES are dropped, so near the border fewer than four candidates
		// remain.
		if ((1 <= disX && disX <= MainHelper.WYLINES)) {
			if (1 <= disY && disY <= MainHelper.WYLINES)
				availablePoints.add(TelnozoUtil.crossPoints[disX][disY]);
			if (1 <= disY_inc && disY_inc <= MainHelper.WYLINES)
				availablePoints.add(TelnozoUtil.crossPoints[disX][disY_inc]);
		}
		if ((1 <= disX_inc && disX_inc <= MainHelper.WYLINES)) {
			if (1 <= disY && disY <= MainHelper.WYLINES)
				availablePoints.add(TelnozoUtil.crossPoints[disX_inc][disY]);
			if (1 <= disY_inc && disY_inc <= MainHelper.WYLINES)
				availablePoints.add(TelnozoUtil.crossPoints[disX_inc][disY_inc]);
		}

		double distance;
		float max_range_x;
		float min_x, max_x, min_y, max_y;

		// A candidate must also lie within one cellWidth of the touch on both axes.
		max_range_x = cellWidth;
		min_x = (x - max_range_x);
		max_x = (x + max_range_x);

		min_y = (y - max_range_x);
		max_y = (y + max_range_x);

		// Distances are squared, so no square root is needed to compare them.
		double near_distance = 0f;

		for (PointModel ap : availablePoints) {
			if ((ap.getX() >= min_x) && (ap.getX() <= max_x)
					&& (ap.getY() >= min_y) && (ap.getY() <= max_y)) {
				distance = Math.pow(x - ap.getX(), 2) + Math.pow(y
						- ap.getY(), 2);
				{
					// The first candidate, or one nearer than the best so far, is taken. Unless
					// isJustClickEvent is set, its occupied state must also equal isInUse: occupied
					// points are wanted when isInUse is true, empty ones when it is false.
					if ((point == null || distance < near_distance)
							&& (isJustClickEvent
									|| (isInUse && ap.isInUse()) || (!isInUse && !ap
									.isInUse()))) {
						point = ap;
						near_distance = distance;
					}
				}
			}
		}

		return point;
	}

	public void addChess(StepInfo[] stepInfos) {
		// Each step becomes a Chess view and is recorded as occupied in crossPoints; entries with
		// coordinate 0 are skipped.
		int length = stepInfos.length;

		for (int i = 0; i < length; i++) {
			StepInfo stepInfo = stepInfos[i];
			int color = stepInfo.getM_nColor();
			short wcoord = stepInfo.getM_wCoord();
			if (wcoord != 0) {
				Chess chess = new Chess(getContext(), wcoord, color);
				TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setInUse(true);
				TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setChess(chess);
				addView(chess);
			}
		}
	}

	/**
	 * Unlike the StepInfo version, every entry is added, with no check for coordinate 0.
	 */
	public void addChess(ChangedStone[] stepInfos) {
		int length = stepInfos.length;
		for (int i = 0; i < length; i++) {
			ChangedStone stepInfo = stepInfos[i];
			int color = stepInfo.getM_nColor();
			short wcoord = stepInfo.getM_wCoord();
			Chess chess = new Chess(getContext(), wcoord, color);
			TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setInUse(true);
			TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setChess(chess);
			addView(chess);
		}
	}

	public void deleteChess(ChangedStone[] stepInfos) {
		int length = stepInfos.length;
		for (int i = 0; i < length; i++) {
			ChangedStone stepInfo = stepInfos[i];
			short wCoord = stepInfo.getM_wCoord();
			deleteChess(wCoord);
		}
	}

	/**
	 * Coord unpacks the coordinate into grid indices; the grid entry is cleared and its stone view
	 * and any research step marks at that coordinate are removed.
	 */
	private void deleteChess(short wcoord) {

		Coord coord = new Coord(wcoord);
		int crossX = coord.getnX();
		int crossY = coord.getnY();

		Chess chess = TelnozoUtil.crossPoints[crossX][crossY].getChess();
		TelnozoUtil.crossPoints[crossX][crossY].setInUse(false);
		TelnozoUtil.crossPoints[crossX][crossY].setChess(null);
		this.removeView(chess);
		removeChessesMarks(wcoord);
	}

	public void addLifeFailedMove(short wcoord, int color) {
		// Only one failed-move marker is kept; a new one replaces the old.
		if (lifefailedmoveview != null) {
			this.removeView(lifefailedmoveview);
			lifefailedmoveview = null;
		}
		lifefailedmoveview = new LifeFailedMoveView(getContext(), wcoord, color);
		addView(lifefailedmoveview);
	}

	/**
	 * Removes the single failed-move marker if there is one.
	 */
	public void deleteLifeFailedMove(short wcoord) {
		if (lifefailedmoveview != null) {
			this.removeView(lifefailedmoveview);
			lifefailedmoveview = null;
		}
	}

	public void clear() {
		// Walks indices 1 through COORDDIVISOR - 2, removes the stone view of each occupied point
		// and marks it free, then drops count squares and last-move marks.
		for (int i = 1; i < MainHelper.COORDDIVISOR - 1; i++) {
			for (int j = 1; j < MainHelper.COORDDIVISOR - 1; j++) {
				PointModel point = TelnozoUtil.crossPoints[i][j];
				if (point != null && point.isInUse()) {
					this.removeView(point.getChess());
					point.setInUse(false);
				}
			}
		}
		clearCountResult();
		clearLastCrossLine();
		clearLastLifeStepMark();
		clearResearchPlayedChessesMarks();
	}

	public void markCrossOnLastChess(short wcoord, int color) {
		// The new cross is added before the old one is removed, and lastCrossLine is reassigned
		// only after clearLastCrossLine; in the other order the new mark would be removed at once.
		CrossLine crossLine = new CrossLine(getContext(), wcoord, color);
		addView(crossLine);
		clearLastCrossLine();
		lastCrossLine = crossLine;
	}

	/**
	 * Same order as markCrossOnLastChess: add the new mark, remove the previous one, then remember
	 * the new one.
	 */
	public void markStepOnLastChess(short wcoord, int color, int stepNumber) {
		LifeStepMark lifeStep = new LifeStepMark(getContext(), wcoord, color,
				stepNumber);
		addView(lifeStep);

		clearLastLifeStepMark();

		lastLifeStepMark = lifeStep;

	}

	public void markStepOnLastResearchPlayedChesses(short wCoord, int color,
			int stepNumber) {
		LifeStepMark lifeStep = new LifeStepMark(getContext(), wCoord, color,
				stepNumber);
		addView(lifeStep);

		researchPlayedLifeStepMarks.add(lifeStep);
	}

	public void unmarkStepOnLastResearchPlayedChesses() {
		// Removes only the newest research mark; an empty list leaves the board unchanged.
		if (researchPlayedLifeStepMarks.size() > 0) {
			LifeStepMark lifeStepMark = researchPlayedLifeStepMarks
					.remove(researchPlayedLifeStepMarks.size() - 1);
			removeView(lifeStepMark);
		}
	}

	public void clearResearchPlayedChessesMarks() {
		for (LifeStepMark stepMark : researchPlayedLifeStepMarks) {
			removeView(stepMark);
		}
		researchPlayedLifeStepMarks.clear();
	}

	public void removeChessesMarks(short wCoord) {
		for (LifeStepMark stepMark : researchPlayedLifeStepMarks) {
			// Compares the packed coordinate, so every research mark on that point loses its view.
			if (stepMark.wcoord == wCoord) {
				removeView(stepMark);
			}
		}

	}

	private void clearLastCrossLine() {
		if (lastCrossLine != null) {
			removeView(lastCrossLine);
			lastCrossLine = null;
		}
	}

	public void clearLastLifeStepMark() {
		if (lastLifeStepMark != null) {
			removeView(lastLifeStepMark);
		}
	}

	public void showCountResult(short[] livingResult) {
		// Old squares are cleared first so repeated calls do not stack views; livingResult is
		// indexed by the packed coordinate from Coord.parseWCoord.
		clearCountResult();
		for (int i = 1; i < MainHelper.COORDDIVISOR - 1; i++) {
			for (int j = 1; j < MainHelper.COORDDIVISOR - 1; j++) {
				short wcoord = Coord.parseWCoord(i, j);
				short color = livingResult[wcoord];
				// A value of 0 shows nothing; any other value is a color the engine gave to that
				// point.
				if (color == 0) {
					// none, no display
				} else {
					if (TelnozoUtil.crossPoints[i][j].isInUse()) {
						// A stone whose color matches the result is alive (health 100); otherwise
						// it is dead (health 0) and a square in the result color is drawn on it.
						if (color == TelnozoUtil.crossPoints[i][j].getChess().color) {
							// alive
							TelnozoUtil.crossPoints[i][j].setHealthStatus(100);
						} else {
							// dead
							TelnozoUtil.crossPoints[i][j]
									.setHealthStatus(0);

							ShuziRect shuziRect = new ShuziRect(getContext(),
									wcoord, color);
							addView(shuziRect);
							TelnozoUtil.crossPoints[i][j].setShuzuRect(shuziRect);
						}
					} else {
						// empty point, eye
						ShuziRect shuziRect = new ShuziRect(getContext(),
								wcoord, color);
						addView(shuziRect);
						TelnozoUtil.crossPoints[i][j].setShuzuRect(shuziRect);
					}
				}
			}
		}
	}

	public void clearCountResult() {
		// Removes the square view of every point that has one.
		for (int i = 1; i < MainHelper.COORDDIVISOR - 1; i++) {
			for (int j = 1; j < MainHelper.COORDDIVISOR - 1; j++) {
				PointModel pointModel = TelnozoUtil.crossPoints[i][j];
				if (pointModel != null) {
					ShuziRect shuziRect = pointModel.getShuzuRect();
					if (shuziRect != null) {
						removeView(shuziRect);
					}
				}
			}
		}
	}

	/**
	 * Large size of board related
	 */
	public void showBig() {
		// Unlike showGuanZiBoard, the current pan offset is kept.
		mScaleFactor = MAX_SCALE_FACTOR;
		isBig = true;
		invalidate();
	}

	/**
	 * Normal size of board related
	 */
	public void showNormal() {
		// Resets pan and scale so children draw at their laid-out positions.
		mPosX = 0;
		mPosY = 0;
		mScaleFactor = NORMAL_SCALE_FACTOR;
		isBig = false;
		invalidate();
	}

	public void recover() {
		mPosX = 0;
		mPosY = 0;
		mScaleFactor = NORMAL_SCALE_FACTOR;
		isBig = false;
		invalidate();
		// Also blocks any tap still pending from a press made while enlarged.
		isHitAllowed = false;
	}

	public void addLetterMark(LifeLetterMark letterMark) {
		// Letter marks are kept in a list so clearLetterMarks can remove all of their views.
		letterMarks.add(letterMark);
		addView(letterMark);
	}

	public void clearLetterMarks() {
		for (LifeLetterMark letterMark : letterMarks) {
			removeView(letterMark);
		}
		letterMarks.clear();
	}

	private boolean isBoardActive() {
		return true;
	}

	public int getTopOffset() {
		return topOffset;
	}

	public boolean isZooming() {
		return isBig;
	}

	public void setGuanZiViewActivity(GuanZiViewActivity shoujinViewActivity) {
		this.shoujinViewActivity = shoujinViewActivity;
	}

	public void setMyColor(int nColor) {

		nMyColor = nColor;
	}

	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}

	public void setWyGo(CWyGo mWyGo) {
		this.cwygo = mWyGo;

	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Any pinch that grows the span jumps straight to MAX_SCALE_FACTOR and allows taps;
			// any other scale event returns to normal size and resets the pan, so there are no
			// steps in between.
			if (detector.getScaleFactor() > NORMAL_SCALE_FACTOR) {
				mScaleFactor = MAX_SCALE_FACTOR;

				isBig = true;
				isHitAllowed = true;
			} else {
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


}
