/*
 * Renders a zoomable Go board and keeps its stone and marker child views in step with the shared
 * TelnozoUtil.crossPoints grid. The board image is drawn once into a static cached bitmap and
 * shown through boardImageView, so that view must be assigned before initChessBoardParameters
 * runs. Stones, last-move crosses, step numbers, count overlays, letters and helper flags are
 * child views added and removed here, and each stone is also recorded on its cross point so hit
 * tests and deletions can find it. A one-finger tap while zoomed is mapped back to board pixels,
 * snapped to a cross point and passed to the activity.
 */
package com.telnozo.camera;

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
import com.telnozo.life.LifeLetterMark;
import com.telnozo.life.LifeStepMark;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.AIHelperFlag;
import com.telnozo.view.Chess;
import com.telnozo.view.ChessBoard;
import com.telnozo.view.CrossLine;
import com.telnozo.view.LifeFailedMoveView;
import com.telnozo.view.ShuziRect;

import java.util.ArrayList;

/**
 * Pan and zoom live in mPosX, mPosY and mScaleFactor and are applied as one canvas transform in
 * dispatchDraw; isBig tracks whether the view is zoomed to MAX_SCALE_FACTOR.
 */
public class ScanLifeBoard extends ChessBoard {

	/**
	 * Must be set by the owner before initChessBoardParameters, because initBitmap writes the
	 * board image into it.
	 */
	public ImageView boardImageView;

	/**
	 * Static and written by init from MainHelper.gridX after truncation to int, so every instance
	 * sees the last value written; detectHitPoint divides touch coordinates by it.
	 */
	public static float cellWidth;// 两条格线间的距离
	public static float chessRadius;// 棋子半径
	public static float chessDiameter;// 棋子直径

	private float gridX;// 格子宽度
	private float gridY;
	private float leftMargin;// 坐标横
	private float topMargin;// 坐标纵
	private Context mContext;

	/**
	 * Process-wide caches: once built, later calls reuse them whatever the context or current
	 * boardType, and a bitmap built before crossPoints existed stays without grid lines.
	 */
	private static Bitmap boardcacheBitmap;
	private static Bitmap boardcacheBitmap_Thumbnails;

	private ArrayList<LifeStepMark> researchPlayedLifeStepMarks = new ArrayList<LifeStepMark>();// 研究模式中展示下在这些点上的手顺标记.当撤消时,这里会相应的减少
	private LifeStepMark lastLifeStepMark;// 最新的对弈时点手顺标记

	private LifeFailedMoveView lifefailedmoveview = null;// 活棋失败落子标记
	private CrossLine lastCrossLine;
	private boolean isGoButtonAdded;

	private int topOffset;// 棋盘与layout顶部的距离
	

	/**
	 * Letter marks currently on the board, kept so clearLetterMarks can remove exactly those
	 * views.
	 */
	private ArrayList<LifeLetterMark> letterMarks=new ArrayList<LifeLetterMark>();
	
	/**
	 * Helper flags in insertion order; their count decides whether a newly created flag starts
	 * visible.
	 */
	private ArrayList<AIHelperFlag> aihelpflags=new ArrayList<AIHelperFlag>();

	ScanLifeActivity lifeViewActivity;

	/**
	 * Rules engine used by canMove to ask whether the side to move may play a point.
	 */
	private CWyGo cwygo;
	private int nMyColor;
	
	public ScanLifeBoard(Context context) {
		super(context, null, 0);
		this.init(context);
	}

	public ScanLifeBoard(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.init(context);
	}

	public ScanLifeBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	/**
	 * Copies layout metrics from MainHelper; grid and margins are square, so the Y values reuse
	 * the X ones. chessDiameter is derived here, e.g. a radius of 12.5 gives 25.
	 */
	private void init(Context context) {
		this.gridX = MainHelper.gridX;
		this.gridY = this.gridX;
		this.leftMargin = MainHelper.leftMargin;
		this.topMargin = this.leftMargin;
		mContext = context;
		cellWidth = (int) this.gridX;
		chessRadius = MainHelper.chessRadius;
		chessDiameter = chessRadius * 2;
	}

	/**
	 * rectBoardArea is later used by showLifeBoard to set the pan at full zoom; rectCoord is only
	 * stored here.
	 */
	public void initChessBoardParameters(float MAX_SCALE_FACTOR, Rect rectCoord, RectF rectBoardArea) {
		this.rectCoord = rectCoord;
		this.rectBoardArea = rectBoardArea;
		this.MAX_SCALE_FACTOR = MAX_SCALE_FACTOR;
		initBitmap();
	}

	/**
	 * Maps a 1-based column index to its letter by ASCII offset, skipping I: 1 gives 65 'A', 8
	 * gives 72 'H', and 9 gives 65+9=74 'J' rather than 73 'I'.
	 */
	public static String GetXCoordLabel(int i) {
		String chCoord = new String();
		int iCoord = i;
		// 跳过字母I
		if (iCoord <= 8) {
			iCoord = 64 + iCoord;
		} else {
			iCoord = 65 + iCoord;
		}
		char ch = (char) iCoord;
		chCoord += ch;
		return chCoord;
	}

	/**
	 * Rows are numbered from the bottom, so index 1 is the top row: on a 19-line board, 1 gives
	 * "19" and 19 gives "1".
	 */
	public static String GetYCoordLabel(int i) {
		String chCoord = new String();
		int iCoord = i;
		chCoord = "" + (MainHelper.WYLINES - iCoord + 1);
		return chCoord;
	}

	/**
	 * Builds a screenWidth-square board image: a texture chosen by ChessBoard.boardType, then grid
	 * lines, a thickened outer frame, coordinate labels unless isThumbnails, and nine star points,
	 * all placed from TelnozoUtil.crossPoints.
	 */
	public static Bitmap org_createBoardBitmap(Context context, boolean isThumbnails) {
		Bitmap src;
		try {
			if (ChessBoard.boardType == 0) {
				src = BitmapFactory.decodeResource(context.getResources(), R.drawable.c1);// 木头
			} else if (ChessBoard.boardType == 1) {
				src = BitmapFactory.decodeResource(context.getResources(), R.drawable.c2);// 羊皮
			} else if (ChessBoard.boardType == 2) {
				src = BitmapFactory.decodeResource(context.getResources(), R.drawable.c3);// 大理石
			} else if (ChessBoard.boardType == 3) {
				src = BitmapFactory.decodeResource(context.getResources(), R.drawable.board_1);// 便携版
			} else if (ChessBoard.boardType == 4) {
				src = BitmapFactory.decodeResource(context.getResources(), R.drawable.board_2);// 便携版
			} else if (ChessBoard.boardType == 5) {
				src = BitmapFactory.decodeResource(context.getResources(), R.drawable.board_3);// 便携版
			} else {
				src = BitmapFactory.decodeResource(context.getResources(), R.drawable.c1);// 木头
			}
		} catch (OutOfMemoryError e) {
			// 如果发生oom,使用尺寸比较小的棋盘图片
			src = BitmapFactory.decodeResource(context.getResources(), R.drawable.board_small);
		}
		// createBitmap cannot take a zero or negative size, so 320 is written back into the shared
		// MainHelper field and used from then on.
		if (MainHelper.screenWidth <= 0) {
			MainHelper.screenWidth = 320;
		}
		Bitmap bmp = Bitmap.createBitmap(MainHelper.screenWidth, MainHelper.screenWidth,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(false);
		if (isThumbnails) {
			paint.setStrokeWidth(2f);
		}
		Rect dst = new Rect();
		Rect dst2 = new Rect();
		dst.left = 0;
		dst.top = 0;
		// The source rectangle covers the whole texture and the destination the whole square, so
		// the texture is stretched to fit whatever its aspect ratio.
		dst.right = src.getWidth();
		dst.bottom = src.getHeight();
		dst2.left = 0;
		dst2.top = 0;
		dst2.right = MainHelper.screenWidth;
		dst2.bottom = MainHelper.screenWidth;
		canvas.drawBitmap(src, dst, dst2, paint);
		// The texture is recycled at once; only the composed bitmap is kept.
		src.recycle();
		// Without laid-out cross points only the texture is returned, and the caching callers keep
		// that result.
		if (TelnozoUtil.crossPoints == null || TelnozoUtil.crossPoints[4][4] == null) {
			return bmp;
		}
		// Line i+1 in each direction runs from cross point 1 to WYLINES: the first call walks
		// crossPoints[1..WYLINES][i+1], the second crossPoints[i+1][1..WYLINES].
		for (int i = 0; i < MainHelper.WYLINES; i++) {
			canvas.drawLine(TelnozoUtil.crossPoints[1][i + 1].getX(), TelnozoUtil.crossPoints[1][i + 1].getY(),
					TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getX(), TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getY(),
					paint);// 横
			canvas.drawLine(TelnozoUtil.crossPoints[i + 1][1].getX(), TelnozoUtil.crossPoints[i + 1][1].getY(),
					TelnozoUtil.crossPoints[i + 1][MainHelper.WYLINES].getX(), TelnozoUtil.crossPoints[i + 1][MainHelper.WYLINES].getY(),
					paint);// 纵
		}
		// The four edges are redrawn offset half a pixel and then one pixel outward, so the outer
		// frame is about three strokes thick against one for inner lines.
		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 0.5f, TelnozoUtil.crossPoints[1][1].getY() - 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 0.5f,
				paint);// 横
		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 0.5f, TelnozoUtil.crossPoints[1][1].getY() - 0.5f, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 0.5f, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 0.5f,
				paint);// 纵
		canvas.drawLine(TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 0.5f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1.0f, paint);// 横
		canvas.drawLine(TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 0.5f, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 0.5f,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1f, paint);// 纵

		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 1, TelnozoUtil.crossPoints[1][1].getY() - 1, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 1, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 1, paint);// 横
		canvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 1, TelnozoUtil.crossPoints[1][1].getY() - 1, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 1, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 1, paint);// 纵
		canvas.drawLine(TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 1, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 1,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 1, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1, paint);// 横
		canvas.drawLine(TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 1, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 1, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 1,
				TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1, paint);// 纵

		// Antialiasing stays off for the grid and is turned on only for text and star points.
		paint.setAntiAlias(true);
		if (!isThumbnails) {
			for (int i = 0; i < MainHelper.WYLINES; i++) {
				// Each column letter is drawn twice, just above the first row and just below the
				// last, shifted left by 0.12 of a cell to sit roughly centered on its line.
				String xLabel = GetXCoordLabel(i + 1);
				// 标列标A
				canvas.drawText(xLabel, TelnozoUtil.crossPoints[i + 1][1].getX() - MainHelper.gridX * 0.12f, TelnozoUtil.crossPoints[i + 1][1].getY() - MainHelper.gridX * 0.3f, paint);
				canvas.drawText(xLabel,
						TelnozoUtil.crossPoints[i + 1][MainHelper.WYLINES].getX() - MainHelper.gridX * 0.12f, TelnozoUtil.crossPoints[i + 1][MainHelper.WYLINES].getY() + MainHelper.gridX * 0.7f,
						paint);

				// Row numbers go left of the first column and right of the last; indices up to 10
				// use different offsets from the rest, e.g. 0.75 against 0.65 of a cell on the
				// left, since on 19 lines those labels are two digits.
				String yLabel = GetYCoordLabel(i + 1);
				// 标纵坐标1
				if (i + 1 <= 10)
					canvas.drawText(yLabel, TelnozoUtil.crossPoints[1][i + 1].getX() - MainHelper.gridX * 0.75f, TelnozoUtil.crossPoints[1][i + 1].getY() + MainHelper.gridX * 0.15f, paint);
				else
					canvas.drawText(yLabel, TelnozoUtil.crossPoints[1][i + 1].getX() - MainHelper.gridX * 0.65f, TelnozoUtil.crossPoints[1][i + 1].getY() + MainHelper.gridX * 0.15f, paint);

				if (i + 1 <= 10)
					canvas.drawText(yLabel,
							TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getX() + MainHelper.gridX * 0.2f, TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getY()
									+ MainHelper.gridX * 0.15f, paint);
				else
					canvas.drawText(yLabel,
							TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getX() + MainHelper.gridX * 0.4f, TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getY()
									+ MainHelper.gridX * 0.15f, paint);
			}
		}
		// Star points sit at 4, 10 and 16 on both axes with a fixed 4-pixel radius and are drawn
		// in the thumbnail too.
		canvas.drawCircle(TelnozoUtil.crossPoints[4][4].getX(), TelnozoUtil.crossPoints[4][4].getY(), 4f, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[4][10].getX(), TelnozoUtil.crossPoints[4][10].getY(), 4.0f, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[4][16].getX(), TelnozoUtil.crossPoints[4][16].getY(), 4.0f, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[10][4].getX(), TelnozoUtil.crossPoints[10][4].getY(), 4.0f, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[10][10].getX(), TelnozoUtil.crossPoints[10][10].getY(), 4.0f, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[10][16].getX(), TelnozoUtil.crossPoints[10][16].getY(), 4.0f, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[16][4].getX(), TelnozoUtil.crossPoints[16][4].getY(), 4.0f, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[16][10].getX(), TelnozoUtil.crossPoints[16][10].getY(), 4.0f, paint);
		canvas.drawCircle(TelnozoUtil.crossPoints[16][16].getX(), TelnozoUtil.crossPoints[16][16].getY(), 4.0f, paint);

		canvas.save();
		canvas.restore();
		return bmp;
	}

	/**
	 * Lazily builds the label-free, thicker-stroke thumbnail once and returns the same static
	 * bitmap on each later call.
	 */
	public static Bitmap createBoardBitmap_Thumbnails(Context context) {
		if (boardcacheBitmap_Thumbnails == null) {
			boardcacheBitmap_Thumbnails = org_createBoardBitmap(context, true);
		}
		return boardcacheBitmap_Thumbnails;
	}

	/**
	 * Same caching for the full labelled board; initBitmap goes through this.
	 */
	public static Bitmap createBoardBitmap(Context context) {
		if (boardcacheBitmap == null) {
			boardcacheBitmap = org_createBoardBitmap(context, false);
		}
		return boardcacheBitmap;
	}

	/**
	 * boardImageView must already be non-null here, otherwise setImageBitmap throws.
	 */
	private void initBitmap() {
		if (boardcacheBitmap == null) {
			boardcacheBitmap = createBoardBitmap(mContext);
		}
		boardImageView.setImageBitmap(boardcacheBitmap);
	}

	/**
	 * mActivePointerId follows which finger drives the gesture; mPosX and mPosY are the canvas
	 * translation used by dispatchDraw and by the tap mapping in onTouchEvent.
	 */
	private static final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;
	private float mLastTouchX;
	private float mLastTouchY;
	private float mPosX;
	private float mPosY;
	private float mCurTouchX;
	private float mCurTouchY;
	/**
	 * 初始放大
	 */
	private float mScaleFactor = 1.0f;
	/**
	 * Scale used when not zoomed; a factor of 1 leaves the board at its laid-out size.
	 */
	static int NORMAL_SCALE_FACTOR = 1;// 初始缩小比例

	Rect rectCoord;
	RectF rectBoardArea;
	float MAX_SCALE_FACTOR;
	PointF middlePoint;

	/**
	 * Zooms to MAX_SCALE_FACTOR and pans by the negated top-left of rectBoardArea, so
	 * initChessBoardParameters must have run first.
	 */
	public void showLifeBoard() {
		mPosX = -rectBoardArea.left;
		mPosY = -rectBoardArea.top;
		mScaleFactor = MAX_SCALE_FACTOR;
		isBig = true;
		invalidate();
	}

	/**
	 * mode is DRAG after a one-finger down and MOVE once a second finger lands; isHitAllowed lets
	 * at most one tap per gesture reach detectHitPoint.
	 */
	boolean isBig = false;
	boolean isMultiTouch = false;
	int mode = 0;
	static int DRAG = 1;
	static int MOVE = 2;
	float oldDist;
	float startX;
	float startY;
	boolean isHitAllowed = false;
	static int LIMIT_CLICK_MORE_DISTANCE = 15;

	/**
	 * Distance between the first two pointers; only called on ACTION_POINTER_DOWN, when at least
	 * two are down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 放大状态下单指轻点棋盘时落子
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// isBoardActive returns true, so this guard lets every event through.
		if (!this.isBoardActive()) {
			return true;
		}

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			final float x1 = ev.getX();
			final float y1 = ev.getY();
			this.startX = x1;
			this.startY = y1;
			mLastTouchX = x1;
			mLastTouchY = y1;

			// A tap can only count if the board was already zoomed when the finger went down.
			mActivePointerId = ev.getPointerId(0);
			this.isHitAllowed = this.isBig;
			mode = DRAG;
			break;

		case MotionEvent.ACTION_MOVE: {
			/**
			 * 拖动后首先执行MOVE 松开后 UP
			 */

			break;
		}

		// A second finger flags the gesture as multi-touch, which turns the next ACTION_UP into a
		// plain reset instead of a tap.
		case MotionEvent.ACTION_POINTER_DOWN: {
			mode = MOVE;
			this.isMultiTouch = true;
			oldDist = spacing(ev);
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (this.isMultiTouch == true) {
				this.isMultiTouch = false;
			} else {
				final float xUp = ev.getX();
				final float yUp = ev.getY();
				float old_mPosX = mPosX;
				float old_mPosY = mPosY;

				if (isBig) {
					// A tap needs a one-finger gesture that moved less than 20 pixels from its
					// down point, e.g. down at (100,100) and up at (110,112) is about 15.6 away
					// and counts.
					if (mode == DRAG && this.isHitAllowed == true && this.getDistance(xUp - this.startX, yUp - this.startY) < 20) {
						this.isHitAllowed = false;
						// Undoes the zoom transform: board pixel = (screen + |pan|) /
						// MAX_SCALE_FACTOR, e.g. xUp 60 with mPosX -100 and factor 2 gives 80.
						// Passing false, false asks for the nearest empty cross point.
						PointModel point = this.detectHitPoint((int) ((xUp + Math.abs(old_mPosX)) / MAX_SCALE_FACTOR), (int) ((yUp + Math.abs(old_mPosY)) / MAX_SCALE_FACTOR), false, false);
						// A hit whose x or y pixel is 0 is treated as no hit.
						if (point != null && point.getX() != 0 && point.getY() != 0) {
							this.clickBoardCoord(point.getWcoord());
						}
					}
				}
				mActivePointerId = INVALID_POINTER_ID;
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			/**
			 * 抬起的是当前活动触点时,改用另一个触点
			 */
			final int pointerIndex = (action & 0xff00) >> 8;
			// The high byte of the action holds the index of the pointer that rose, as with
			// ACTION_POINTER_INDEX_MASK and its shift; if it was the tracked pointer, the other of
			// the first two takes over.
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mLastTouchX = ev.getX(newPointerIndex);
				mLastTouchY = ev.getY(newPointerIndex);
				mActivePointerId = ev.getPointerId(newPointerIndex);
			}
			break;
		}
		}
		return true;
	}

	/**
	 * Forwards to the activity, which must have been set through setLifeViewActivity before the
	 * first tap.
	 */
	public void clickBoardCoord(short wcoord) {
		lifeViewActivity.clickBoardCoord(wcoord);
	}

	/**
	 * Asks the engine whether the side to move may play wcoord; setWyGo must have been called
	 * first.
	 */
	private boolean canMove(short wcoord) {
		return cwygo.CanMove(wcoord, cwygo.GetNextMoveColor());
	}

	private float getDistance(float deltaX, float deltaY) {

		return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

	/**
	 * Returns the top-left of a screen-sized window centered on the given point after scaling,
	 * clamped to the scaled board: with factor 2 and width 400, x 50 gives 100-200=-100, clamped
	 * to 0, and x 350 gives 500, whose end 900 exceeds 800, so it becomes 400.
	 */
	private PointF calculateTranslatePointInScale(float translateX, float translateY) {
		float scaledScreenWidth = this.MAX_SCALE_FACTOR * MainHelper.screenWidth;
		float boardStartX = translateX * this.MAX_SCALE_FACTOR - MainHelper.screenWidth / 2;
		float boardStartY = translateY * this.MAX_SCALE_FACTOR - MainHelper.screenWidth / 2;
		float boardEndX = boardStartX + MainHelper.screenWidth;
		float boardEndY = boardStartY + MainHelper.screenWidth;
		if (boardStartX < 0) {
			boardStartX = MainHelper.screenWidth - MainHelper.screenWidth;
		} else if (boardEndX > scaledScreenWidth) {
			boardStartX = scaledScreenWidth - MainHelper.screenWidth;
		}
		if (boardStartY < 0) {
			boardStartY = MainHelper.screenWidth - MainHelper.screenWidth;
		} else if (boardEndY > scaledScreenWidth) {
			boardStartY = scaledScreenWidth - MainHelper.screenWidth;
		}
		PointF newPointF = new PointF();
		newPointF.set(boardStartX, boardStartY);
		return newPointF;
	}

	/**
	 * Places each visible child at its layout-params left and top margins with its measured size,
	 * ignoring gravity, so stones and marks are positioned purely through their margins.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		Log.d("onLayout", "" + count);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
				final float childLeft = (int) (1.0f * lp.leftMargin);
				final float childTop = (int) (1.0f * lp.topMargin);
				child.layout((int) (childLeft), (int) (childTop), (int) ((childLeft + child.getMeasuredWidth()) * 1.0f),
						(int) ((childTop + child.getMeasuredHeight()) * 1.0f));
			}
		}
	}

	/**
	 * When zoomed this draws nothing itself and leaves children to dispatchDraw; otherwise it
	 * draws the base view and then the children under the current pan and scale.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (isBig || mScaleFactor == MAX_SCALE_FACTOR) {

		} else {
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
	 * Applies the pan and zoom to every child draw; translate comes before scale, so a child point
	 * p lands at mPosX + p * mScaleFactor on screen, the mapping the tap code inverts.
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
	 * Snaps rather than scaling smoothly: any frame with a spread ratio above 1 jumps to
	 * MAX_SCALE_FACTOR and enables taps, anything else returns to normal scale and clears the pan.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			if (factor > NORMAL_SCALE_FACTOR) {//大
				mScaleFactor = MAX_SCALE_FACTOR;
				isBig = true;
				isHitAllowed = true;
			} else {//小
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
	 * Pixel position of the last-move cross, computed as grid index times
	 * MainHelper.chessDiameter; (0,0) when no cross is shown.
	 */
	@Override
	public PointF getLastChessPoint() {
		if (this.lastCrossLine == null) {
			return new PointF(0, 0);
		}
		return new PointF(this.lastCrossLine.crossX * MainHelper.chessDiameter, this.lastCrossLine.crossY * MainHelper.chessDiameter);
	}

	/**
	 * 取离(x,y)最近的交叉点; matchAll为true时不看是否有子,否则inUse决定要有子还是无子的点
	 */
	private PointModel detectHitPoint(int x, int y, boolean inUse, boolean matchAll) {
		PointModel hitPoint = null;
		// Touches within a third of a cell of the top or left edge, or more than a third of a cell
		// beyond point [19][19], return null.
		if (x < cellWidth / 3||y < cellWidth / 3 || x > TelnozoUtil.crossPoints[19][19].getX()+cellWidth / 3 || y > TelnozoUtil.crossPoints[19][19].getY()+cellWidth / 3) {
			return hitPoint;
		} else {
			// Candidates are the up to four cross points whose indices bracket x / cellWidth and y
			// / cellWidth; e.g. cellWidth 30, x 95, y 40 gives columns 3 and 4 with rows 1 and 2.
			// The closest candidate within one cell on each axis that passes the filter wins.
			int column = (int) ((x) / cellWidth);
			int column2 = column + 1;
			int row = (int) ((y) / cellWidth);
			int row2 = row + 1;
			ArrayList<PointModel> overlapPoints = new ArrayList<PointModel>();

			if (column >= 1 && column <= MainHelper.WYLINES) {
				if (row >= 1 && row <= MainHelper.WYLINES) {
					overlapPoints.add(TelnozoUtil.crossPoints[column][row]);
				}
				if (row2 >= 1 && row2 <= MainHelper.WYLINES) {
					overlapPoints.add(TelnozoUtil.crossPoints[column][row2]);
				}
			}
			if (column2 >= 1 && column2 <= MainHelper.WYLINES) {
				if (row >= 1 && row <= MainHelper.WYLINES) {
					overlapPoints.add(TelnozoUtil.crossPoints[column2][row]);
				}
				if (row2 >= 1 && row2 <= MainHelper.WYLINES) {
					overlapPoints.add(TelnozoUtil.crossPoints[column2][row2]);
				}
			}
			float cellLongestDistance = cellWidth;
			float borderXStart = x - cellLongestDistance;
			float borderXEnd = x + cellLongestDistance;
			float borderYStart = y - cellLongestDistance;
			float borderYEnd = y + cellLongestDistance;
			double distance = 0;
			for (PointModel point : overlapPoints) {
				if (point.getX() >= borderXStart && point.getX() <= borderXEnd) {
					if (point.getY() >= borderYStart && point.getY() <= borderYEnd) {
						// Squared distance is enough for comparing, so no square root is taken.
						double currentDistance = Math.pow(x - point.getX(), 2) + Math.pow(y - point.getY(), 2);
						if ((hitPoint == null || currentDistance < distance)
								&& (matchAll || (inUse ? point.isInUse() : !point.isInUse()))) {
							// 设置距离
							distance = currentDistance;
							// 设定精确匹配点
							hitPoint = point;
						}

					}
				}
			}
		}

		return hitPoint;
	}

	@Override
	public void addChess(StepInfo[] steps) {
		// Each stone becomes a Chess child view and is recorded on its cross point, which is what
		// detectHitPoint's inUse filter and deleteChess read.
		for (StepInfo step : steps) {
			int nColor = step.getM_nColor();
			short wCoord = step.getM_wCoord();
			// Steps with coordinate 0 are skipped and add no view.
			if (wCoord == 0) continue;
			Chess chess = new Chess(this.getContext(), wCoord, nColor);
			TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setInUse(true);//将棋盘上棋子类取过来，需要设null
			TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setChess(chess);
			this.addView(chess);
		}
	}

	@Override
	public void addChess(ChangedStone[] steps) {
		// Unlike the StepInfo overload, no coordinate is skipped here.
		for (ChangedStone step : steps) {
			int nColor = step.getM_nColor();
			short wCoord = step.getM_wCoord();
			Chess chess = new Chess(this.getContext(), wCoord, nColor);
			TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setInUse(true);
			TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setChess(chess);
			this.addView(chess);
		}
	}

	@Override
	public void deleteChess(ChangedStone[] steps) {
		for (ChangedStone step : steps) {
			short wCoord = step.getM_wCoord();
			this.deleteChess(wCoord);
		}
	}

	/**
	 * Decodes wCoord into grid indices, unregisters the stone from its cross point, removes its
	 * view, and removes any research step numbers drawn at the same coordinate.
	 */
	private void deleteChess(short wCoord) {
		Coord coord = new Coord(wCoord);
		int x = coord.getnX();
		int y = coord.getnY();
		Chess chess = TelnozoUtil.crossPoints[x][y].getChess();
		TelnozoUtil.crossPoints[x][y].setInUse(false);
		TelnozoUtil.crossPoints[x][y].setChess(null);
		this.removeView(chess);
		this.removeChessesMarks(wCoord);
	}

	/**
	 * Only one failure marker exists at a time; a new one replaces the previous view.
	 */
	public void addLifeFailedMove(short wcoord,int color) {
		if (lifefailedmoveview != null) {
			this.removeView(lifefailedmoveview);
			lifefailedmoveview = null;
		}
		lifefailedmoveview = new LifeFailedMoveView(this.getContext(), wcoord,color);
		addView(lifefailedmoveview);
	}

	/**
	 * Removes the current marker whatever wcoord is passed.
	 */
	public void deleteLifeFailedMove(short wcoord) {
		if (lifefailedmoveview != null) {
			this.removeView(lifefailedmoveview);
			lifefailedmoveview = null;
		}
	}

	@Override
	public void clear() {
		// Walks indices 1 to COORDDIVISOR-2, skipping null entries, removes each stone view and
		// marks the point empty, then drops count overlays, the last-move cross and step mark, and
		// all research step numbers.
		PointModel[][] coords = TelnozoUtil.crossPoints;
		for (int x = 1; x < MainHelper.COORDDIVISOR - 1; x++) {
			for (int y = 1; y < MainHelper.COORDDIVISOR - 1; y++) {
				PointModel point = coords[x][y];
				if (point != null && point.isInUse()) {
					Chess chess = point.getChess();
					this.removeView(chess);
					point.setInUse(false);
				}
			}
		}
		this.clearCountResult();
		this.clearLastCrossLine();
		this.clearLastLifeStepMark();
		clearResearchPlayedChessesMarks();
	}

	@Override
	public void markCrossOnLastChess(short wCoord, int nColor) {
		CrossLine ocb = new CrossLine(this.getContext(), wCoord, nColor);
		this.addView(ocb);
		this.clearLastCrossLine();// 必须先前先清除上一个crossBoard,否则无法清除
		this.lastCrossLine = ocb;
	}

	@Override
	public void markStepOnLastChess(short wCoord, int nColor, int nStep) {
		// Replaces the single move-number mark: the new view is added before the previous one is
		// removed.
		LifeStepMark lifeStepMark = new LifeStepMark(this.getContext(), wCoord, nColor, nStep);
		this.addView(lifeStepMark);
		this.clearLastLifeStepMark();
		this.lastLifeStepMark = lifeStepMark;
	}

	@Override
	public void markStepOnLastResearchPlayedChesses(short wCoord, int nColor, int nStep) {
		// Appended to the list so unmarkStepOnLastResearchPlayedChesses can undo marks newest
		// first.
		LifeStepMark lifeStepMark = new LifeStepMark(this.getContext(), wCoord, nColor, nStep);
		this.addView(lifeStepMark);
		this.researchPlayedLifeStepMarks.add(lifeStepMark);
	}

	@Override
	public void unmarkStepOnLastResearchPlayedChesses() {
		// With no marks left, an undo changes nothing.
		if (this.researchPlayedLifeStepMarks.size() > 0) {
			LifeStepMark lifeStepMark = this.researchPlayedLifeStepMarks.remove(this.researchPlayedLifeStepMarks.size() - 1);
			this.removeView(lifeStepMark);
		}
	}

	public void clearResearchPlayedChessesMarks() {
		for (LifeStepMark lifeStepMark : this.researchPlayedLifeStepMarks) {
			this.removeView(lifeStepMark);
		}
		this.researchPlayedLifeStepMarks.clear();
	}

	/**
	 * Only the views are removed here; the entries stay in researchPlayedLifeStepMarks until the
	 * list is cleared or undone.
	 */
	public void removeChessesMarks(short wCoord) {
		for (LifeStepMark lifeStepMark : this.researchPlayedLifeStepMarks) {
			if (lifeStepMark.wcoord == wCoord) {
				this.removeView(lifeStepMark);
			}
		}

	}

	/**
	 * Does nothing when no cross is shown.
	 */
	private void clearLastCrossLine() {
		if (this.lastCrossLine != null) {
			this.removeView(this.lastCrossLine);
			this.lastCrossLine = null;
		}
	}

	public void clearLastLifeStepMark() {
		if (this.lastLifeStepMark != null) {
			this.removeView(this.lastLifeStepMark);
		}
	}

	/**
	 * vCoord is indexed by the packed coordinate from Coord.parseWCoord; old overlays are removed
	 * first. Zero entries are skipped, a stone whose status equals its color gets health 100, any
	 * other stone gets 0 plus a ShuziRect overlay, and an empty point with a nonzero status gets
	 * an overlay.
	 */
	@Override
	public void showCountResult(short[] vCoord) {
		this.clearCountResult();

		for (int x = 1; x < MainHelper.COORDDIVISOR - 1; x++) {
			for (int y = 1; y < MainHelper.COORDDIVISOR - 1; y++) {
				short wCoord = Coord.parseWCoord(x, y);// 最外层03是在范围内的点.若要去除03层,x,y加跟下面一样判断1
				short status = vCoord[wCoord];
				// 若为空点,且是死点,则不会出现在计算结果中
				if (status != 0) {
					// 若为子点,且是活子,则不会出现在计算结果中
					if (TelnozoUtil.crossPoints[x][y].isInUse()) {
						Chess chess = TelnozoUtil.crossPoints[x][y].getChess();
						if (status == chess.color) {
							TelnozoUtil.crossPoints[x][y].setHealthStatus(100);// 只为绘制棋子时变色用
						} else {
							TelnozoUtil.crossPoints[x][y].setHealthStatus(0);

							ShuziRect shuziRect = new ShuziRect(this.getContext(), wCoord, status);
							this.addView(shuziRect);
							TelnozoUtil.crossPoints[x][y].setShuzuRect(shuziRect);
						}
					} else {
						ShuziRect shuziRect = new ShuziRect(this.getContext(), wCoord, status);
						this.addView(shuziRect);
						TelnozoUtil.crossPoints[x][y].setShuzuRect(shuziRect);
					}
				}
			}
		}
	}

	/**
	 * Removes each overlay view stored on a cross point; null entries are skipped.
	 */
	@Override
	public void clearCountResult() {
		PointModel[][] coords = TelnozoUtil.crossPoints;
		for (int x = 1; x < MainHelper.COORDDIVISOR - 1; x++) {
			for (int y = 1; y < MainHelper.COORDDIVISOR - 1; y++) {
				if (coords[x][y] == null) {
					continue;
				}
				ShuziRect shuziRect = coords[x][y].getShuzuRect();
				if (shuziRect != null) {
					this.removeView(shuziRect);
				}
			}
		}
	}

	/**
	 * Zooms in but keeps the current pan, unlike showLifeBoard.
	 */
	@Override
	public void showBig() {
		mScaleFactor = MAX_SCALE_FACTOR;
		isBig = true;
		invalidate();
	}

	@Override
	public void showNormal() {
		mPosX = 0.0f;
		mPosY = 0.0f;
		mScaleFactor = NORMAL_SCALE_FACTOR;
		isBig = false;
		invalidate();
	}

	/**
	 * Same reset as showNormal, and also cancels any pending tap.
	 */
	@Override
	public void recover() {
		mPosX = 0.0f;
		mPosY = 0.0f;
		mScaleFactor = NORMAL_SCALE_FACTOR;
		isBig = false;
		invalidate();
		this.isHitAllowed = false;
	}
	
	public void addLetterMark(LifeLetterMark lifeLetterMark){
		letterMarks.add(lifeLetterMark);
		this.addView(lifeLetterMark);
	}
	
	@Override
	public void clearLetterMarks() {
		for(LifeLetterMark lifeLetterMark:this.letterMarks){
			this.removeView(lifeLetterMark);
		}
		this.letterMarks.clear();
	}
	
	/**
	 * A flag starts visible only if its mark is non-empty and no flag is held yet: marks "A" then
	 * "B" give visible then hidden, while "" then "A" give two hidden flags.
	 */
	@Override
	public void addAIHelperFlag(Context context, short wcoord, String mark) {
		boolean is_visible=false;
		if(mark.length()>0){//有标记显示 可以直接当做方向指示器
			if(this.aihelpflags.size()==0){
				is_visible=true;
			}
		}
		AIHelperFlag aihelperflag=new AIHelperFlag(context,wcoord,mark,is_visible);
		this.addAIHelperFlag(aihelperflag);
	}
	
	/**
	 * Flags added this way keep whatever visibility they were built with and are removed by
	 * clearAIHelperFlags.
	 */
	@Override
	public void addAIHelperFlag(AIHelperFlag aihelperflag) {
		this.aihelpflags.add(aihelperflag);
		this.addView(aihelperflag);
	}
	
	@Override
	public void clearAIHelperFlags() {
		for(AIHelperFlag aihelperflag:this.aihelpflags){
			this.removeView(aihelperflag);
		}
		this.aihelpflags.clear();
	}
	
	
	private boolean isBoardActive(){
		return true;
	}
	
    /**
     * topOffset is only stored and returned here; setTopOffset supplies it.
     */
    @Override
    public int getTopOffset() {
		return topOffset;
	}

    /**
     * Callers see zoom state through isBig, not through the scale factor.
     */
    @Override
    public boolean isZooming() {
        return isBig;
    }

    public void setLifeViewActivity(ScanLifeActivity lifeViewActivity) {
        this.lifeViewActivity = lifeViewActivity;
    }

	public void setMyColor(int nMyColor) {
		this.nMyColor=nMyColor;
	}

    @Override
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

	public void setWyGo(CWyGo cwygo) {
		this.cwygo=cwygo;
	}
}
