/*
 * Builds and shows a zoomable Go board view for life-and-death problems. A static square
 * background bitmap is drawn once from a board image, the shared TelnozoUtil.crossPoints grid,
 * coordinate labels and star points, then cached. Stones, last-move markers, step numbers, count
 * overlays and letter marks are added as child views; each is recorded on its crossPoints entry or
 * in a field so it can be removed later. Touches are turned into taps only while zoomed in; a tap
 * is mapped back to board pixels, snapped to the nearest free intersection, and handed to the
 * LifeViewActivity. dispatchDraw applies the shared offset and scale to every child, so the board
 * and its overlays pan and zoom together.
 */
package com.telnozo.life;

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

/**
 * FrameLayout whose children all live in unscaled board-pixel coordinates;
 * initChessBoardParameters must run after boardImageView has been assigned, and
 * setLifeViewActivity before any tap is delivered.
 */
public class LifeBoard extends FrameLayout {

	/**
	 * Shared by every instance because they are static; init overwrites them each time a board is
	 * constructed.
	 */
	public static float cellWidth, chessDiameter, chessRadius;

	private float topMargin, leftMargin, gridX, gridY;

	LifeViewActivity lifeViewActivity;
	private Context mContext;

	/**
	 * Built once per process and reused by every instance; a later change to ChessBoard.boardType
	 * or crossPoints does not affect a bitmap that is already cached.
	 */
	private static Bitmap boardcacheBitmap_Thumbnails, boardcacheBitmap;

	public ImageView boardImageView;

	private int nMyColor;

	private LifeStepMark lastLifeStepMark;
	private ArrayList<LifeStepMark> researchPlayedLifeStepMarks = new ArrayList<LifeStepMark>();
	private ArrayList<LifeLetterMark> letterMarks = new ArrayList<LifeLetterMark>();
	private CrossLine lastCrossLine;

	private CWyGo cwygo;

	private boolean isGoButtonAdded;
	/**
	 * Zoomed scale, set by initChessBoardParameters; taps are divided by it to map back to board
	 * pixels.
	 */
	float MAX_SCALE_FACTOR;
	static int NORMAL_SCALE_FACTOR = 1;
	boolean isBig = false, isMultiTouch = false;
	/**
	 * DRAG is set by a single-finger press and MOVE by a second finger; only a release still in
	 * DRAG mode can count as a tap.
	 */
	static int DRAG = 1, MOVE = 2, LIMIT_CLICK_MORE_DISTANCE = 15;

	Rect rectCoord;
	RectF rectBoardArea;

	private LifeFailedMoveView lifefailedmoveview = null;

	private int topOffset;

	public LifeBoard(Context context) {
		super(context, null, 0);
		init(context);
	}

	public LifeBoard(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}

	public LifeBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Copies grid metrics from MainHelper statics, so MainHelper must be initialised before any
	 * constructor runs.
	 */
	private void init(Context context) {
		gridX = MainHelper.gridX;
		gridY = MainHelper.gridX;
		topMargin = MainHelper.leftMargin;
		leftMargin = MainHelper.leftMargin;

		this.mContext = context;

		// Truncated to a whole pixel count, e.g. a gridX of 37.8 gives a cellWidth of 37.0, which
		// detectHitPoint then uses for cell indices.
		cellWidth = (int) gridX;// 每格的宽度
		chessRadius = MainHelper.chessRadius;
		chessDiameter = 2 * chessRadius;
		
	}

	/**
	 * Stores the zoom limits and areas, then installs the cached board bitmap on boardImageView.
	 */
	public void initChessBoardParameters(float maxScaleFactor, Rect rectCoord, RectF rectBoardArea) {
		this.rectCoord = rectCoord;
		this.rectBoardArea = rectBoardArea;
		this.MAX_SCALE_FACTOR = maxScaleFactor;

		initBitmap();
	}

	/**
	 * Turns a 1-based column into a letter by ASCII arithmetic that skips 'I': x=1 gives 65 'A',
	 * x=8 gives 'H', x=9 gives 74 'J'.
	 */
	public static String GetXCoordLabel(int x) {
		char ch;
		if (x <= 8) {
			ch = (char) (64 + x);
		} else {
			ch = (char) (65 + x);
		}

		String strCoord = new String();
		strCoord = strCoord + String.valueOf(ch);

		return strCoord;
	}

	/**
	 * Rows are numbered from the bottom: with 19 lines, y=1 gives "19" and y=19 gives "1".
	 */
	public static String GetYCoordLabel(int y) {
		String strCoord = new String();
		strCoord = (MainHelper.WYLINES - y + 1) + "";

		return strCoord;
	}

	/**
	 * Lazily builds the unlabelled variant with thicker strokes and keeps it in its own cache.
	 */
	public static Bitmap createBoardBitmap_Thumbnails(Context context) {

		if (boardcacheBitmap_Thumbnails == null) {
			boardcacheBitmap_Thumbnails = org_createBoardBitmap(context, true);
		}

		return boardcacheBitmap_Thumbnails;
	}
	
	public static Bitmap createBoardBitmap(Context context) {

		if (boardcacheBitmap == null) {
			boardcacheBitmap = org_createBoardBitmap(context, false);
		}

		return boardcacheBitmap;
	}

	/**
	 * Renders a screenWidth-square board: scaled background, grid lines, thickened border,
	 * optional labels, then star points; the grid part is skipped when crossPoints is not ready,
	 * leaving only the background.
	 */
	public static Bitmap org_createBoardBitmap(Context context, boolean isThumbnails) {

		// 创建bitmap
		Bitmap bmMediumBoard = null;

		try {
			// Board types 0 to 5 each pick an image; any other value falls back to the first one.
			if (ChessBoard.boardType == 0) {
				bmMediumBoard = BitmapFactory.decodeResource(context.getResources(), R.drawable.c1);
			} else if (ChessBoard.boardType == 1) {
				bmMediumBoard = BitmapFactory.decodeResource(context.getResources(), R.drawable.c2);
			} else if (ChessBoard.boardType == 2) {
				bmMediumBoard = BitmapFactory.decodeResource(context.getResources(), R.drawable.c3);
			} else if (ChessBoard.boardType == 3) {
				bmMediumBoard = BitmapFactory.decodeResource(context.getResources(), R.drawable.board_1);
			} else if (ChessBoard.boardType == 4) {
				bmMediumBoard = BitmapFactory.decodeResource(context.getResources(), R.drawable.board_2);
			} else if (ChessBoard.boardType == 5) {
				bmMediumBoard = BitmapFactory.decodeResource(context.getResources(), R.drawable.board_3);
			} else {
				bmMediumBoard = BitmapFactory.decodeResource(context.getResources(), R.drawable.c1);
			}

		} catch (OutOfMemoryError e) {
			// A decode that runs out of memory retries with a smaller image.
			bmMediumBoard = BitmapFactory.decodeResource(context.getResources(), R.drawable.board_small);
		}

		// 自动适应屏幕
		if (MainHelper.screenWidth <= 0) {
			// Keeps createBitmap from receiving a non-positive size when the screen width has not
			// been measured yet.
			MainHelper.screenWidth = 320;
		}
		
		/**************** 从原先的棋盘获取背景 ***************/
		Bitmap outputBitmap = Bitmap.createBitmap(MainHelper.screenWidth, MainHelper.screenWidth, Bitmap.Config.ARGB_8888);

		Canvas outputCanvas = new Canvas(outputBitmap);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(false);

		if (isThumbnails) {
			paint.setStrokeWidth(2);
		}

		// The whole source image is stretched onto the whole square output, so non-square images
		// are distorted rather than cropped.
		Rect rectDest = new Rect();
		Rect rectResouce = new Rect();
		rectResouce.left = 0;
		rectResouce.top = 0;
		rectResouce.right = bmMediumBoard.getWidth();// 分辨率宽
		rectResouce.bottom = bmMediumBoard.getHeight();// 分辨率高

		rectDest.left = 0;
		rectDest.top = 0;
		rectDest.right = MainHelper.screenWidth;// 屏幕宽
		rectDest.bottom = MainHelper.screenWidth;// 屏幕高

		outputCanvas.drawBitmap(bmMediumBoard, rectResouce, rectDest, paint);
		// The source bitmap is only needed for this one draw, so its pixel memory is released
		// right away.
		bmMediumBoard.recycle();

		// 划线
		if (TelnozoUtil.crossPoints != null && TelnozoUtil.crossPoints[4][4] != null) {
			// crossPoints is 1-based: each pass draws one line from column 1 to the last column
			// and one from row 1 to the last row.
			for (int i = 0; i < MainHelper.WYLINES; i++) {
				outputCanvas.drawLine(TelnozoUtil.crossPoints[1][i + 1].getX(), TelnozoUtil.crossPoints[1][i + 1].getY(), TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getX(),
						TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getY(), paint);
				outputCanvas.drawLine(TelnozoUtil.crossPoints[i + 1][1].getX(), TelnozoUtil.crossPoints[i + 1][1].getY(), TelnozoUtil.crossPoints[i + 1][MainHelper.WYLINES].getX(),
						TelnozoUtil.crossPoints[i + 1][MainHelper.WYLINES].getY(), paint);
			}

			// 边线加粗
			outputCanvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 0.5f, TelnozoUtil.crossPoints[1][1].getY() - 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 0.5f,
					TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 0.5f, paint);
			outputCanvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 0.5f, TelnozoUtil.crossPoints[1][1].getY() - 0.5f, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 0.5f,
					TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 0.5f, paint);
			outputCanvas.drawLine(TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 0.5f,
					TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1.0f, paint);
			outputCanvas.drawLine(TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 0.5f, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 0.5f,
					TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 0.5f, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1.0f, paint);

			// 边线加粗
			outputCanvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 1, TelnozoUtil.crossPoints[1][1].getY() - 1, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 1,
					TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 1, paint);
			// These four lines and the four 0.5-pixel-offset lines before them redraw each border
			// just outside the outer grid line, making the edge look thicker than inner lines.
			outputCanvas.drawLine(TelnozoUtil.crossPoints[1][1].getX() - 1, TelnozoUtil.crossPoints[1][1].getY() - 1, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 1,
					TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 1, paint);
			outputCanvas.drawLine(TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getX() + 1, TelnozoUtil.crossPoints[MainHelper.WYLINES][1].getY() - 1,
					TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 1, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1, paint);
			outputCanvas.drawLine(TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getX() - 1, TelnozoUtil.crossPoints[1][MainHelper.WYLINES].getY() + 1,
					TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getX() + 1, TelnozoUtil.crossPoints[MainHelper.WYLINES][MainHelper.WYLINES].getY() + 1, paint);

			// 加上字母、数字坐标
			paint.setAntiAlias(true);
            
			// Thumbnails get no labels; full size puts letters above and below the grid and
			// numbers on both sides.
			if (!isThumbnails) {
				for (int i = 0; i < MainHelper.WYLINES; i++) {
					String strXLabel = GetXCoordLabel(i + 1);
					outputCanvas.drawText(strXLabel, TelnozoUtil.crossPoints[i + 1][1].getX() - MainHelper.gridX * 0.12f, TelnozoUtil.crossPoints[i + 1][1].getY() - MainHelper.gridX * 0.30f, paint);
					outputCanvas.drawText(strXLabel, TelnozoUtil.crossPoints[i + 1][MainHelper.WYLINES].getX() - MainHelper.gridX * 0.12f,
							TelnozoUtil.crossPoints[i + 1][MainHelper.WYLINES].getY() + MainHelper.gridX * 0.70f, paint);

					String strYLabel = GetYCoordLabel(i + 1);
					// 个十位数数字距离不同
					if ((i + 1) <= 10) {
						// Labels 1 to 10 and labels above 10 use different horizontal offsets so
						// that one- and two-digit numbers sit evenly against the edge.
						outputCanvas.drawText(strYLabel, TelnozoUtil.crossPoints[1][i + 1].getX() - MainHelper.gridX * 0.75f, TelnozoUtil.crossPoints[1][i + 1].getY() + MainHelper.gridX * 0.15f,
								paint);
					} else {
						outputCanvas.drawText(strYLabel, TelnozoUtil.crossPoints[1][i + 1].getX() - MainHelper.gridX * 0.65f, TelnozoUtil.crossPoints[1][i + 1].getY() + MainHelper.gridX * 0.15f,
								paint);
					}
					// 个十位数数字距离不同
					if ((i + 1) <= 10) {
						outputCanvas.drawText(strYLabel, TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getX() + MainHelper.gridX * 0.20f,
								TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getY() + MainHelper.gridX * 0.15f, paint);
					} else {
						outputCanvas.drawText(strYLabel, TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getX() + MainHelper.gridX * 0.40f,
								TelnozoUtil.crossPoints[MainHelper.WYLINES][i + 1].getY() + MainHelper.gridX * 0.15f, paint);
					}
				}
			}

			// 画星位
			outputCanvas.drawCircle(TelnozoUtil.crossPoints[4][4].getX(), TelnozoUtil.crossPoints[4][4].getY(), 4.0f, paint);
			outputCanvas.drawCircle(TelnozoUtil.crossPoints[4][10].getX(), TelnozoUtil.crossPoints[4][10].getY(), 4.0f, paint);
			outputCanvas.drawCircle(TelnozoUtil.crossPoints[4][16].getX(), TelnozoUtil.crossPoints[4][16].getY(), 4.0f, paint);
			outputCanvas.drawCircle(TelnozoUtil.crossPoints[10][4].getX(), TelnozoUtil.crossPoints[10][4].getY(), 4.0f, paint);
			outputCanvas.drawCircle(TelnozoUtil.crossPoints[10][10].getX(), TelnozoUtil.crossPoints[10][10].getY(), 4.0f, paint);
			outputCanvas.drawCircle(TelnozoUtil.crossPoints[10][16].getX(), TelnozoUtil.crossPoints[10][16].getY(), 4.0f, paint);
			outputCanvas.drawCircle(TelnozoUtil.crossPoints[16][4].getX(), TelnozoUtil.crossPoints[16][4].getY(), 4.0f, paint);
			outputCanvas.drawCircle(TelnozoUtil.crossPoints[16][10].getX(), TelnozoUtil.crossPoints[16][10].getY(), 4.0f, paint);
			outputCanvas.drawCircle(TelnozoUtil.crossPoints[16][16].getX(), TelnozoUtil.crossPoints[16][16].getY(), 4.0f, paint);
		}

		outputCanvas.save();
		outputCanvas.restore();

		return outputBitmap;
	}

	/**
	 * Reuses the static cache when present; boardImageView must already be set.
	 */
	private void initBitmap() {

		if (boardcacheBitmap == null) {
			boardcacheBitmap = createBoardBitmap(mContext);
		}

		boardImageView.setImageBitmap(boardcacheBitmap);
	}

	/**
	 * Zooms to the maximum scale and shifts the content left and up by rectBoardArea's left and
	 * top edges, in screen pixels, so that area is brought into view.
	 */
	public void showLifeBoard() {
		this.mPosX = -rectBoardArea.left;
		this.mPosY = -rectBoardArea.top;

		this.mScaleFactor = MAX_SCALE_FACTOR;
		isBig = true;

		invalidate();
	}

	/**
	 * Straight-line distance between the first two pointers; the caller must ensure at least two
	 * pointers are down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Set on press only when zoomed, and consumed by the first accepted tap.
	 */
	boolean isHitAllowed = false;

	/**
	 * Always returns true so the whole gesture stream comes here; only a single-finger press and
	 * release while zoomed produces a board click.
	 */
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

			// A press made while at normal scale can never become a tap, even if the board is
			// zoomed before release.
			isHitAllowed = isBig ? true : false;

			mode = DRAG;

			break;
		}

		case MotionEvent.ACTION_POINTER_DOWN: {
			// Marks the gesture as multi-touch so the following finger release is not treated as a
			// tap.
			mode = MOVE;
			isMultiTouch = true;
			oldDist = spacing(ev);

			break;
		}

		case MotionEvent.ACTION_MOVE: {

		}
			break;

		case MotionEvent.ACTION_UP: {

			// The first release after a multi-touch gesture just clears the flag and is skipped.
			if (isMultiTouch) {
				isMultiTouch = false;
				break;
			}

			final float x = ev.getX();
			final float y = ev.getY();

			final float posX = mPosX;
			final float posY = mPosY;

			// A release counts as a tap only if the finger moved under 20 pixels from its press
			// point.
			if (isBig && mode == DRAG && isHitAllowed && getDistance(x - startX, y - startY) < 20.0f) {

				isHitAllowed = false;

				// Maps screen pixels back to board pixels: with MAX_SCALE_FACTOR 2, mPosX -100 and
				// x 60, the board x is (60 + 100) / 2 = 80.
				PointModel point = detectHitPoint((int) ((x + Math.abs(posX)) / MAX_SCALE_FACTOR), (int) ((y + Math.abs(posY)) / MAX_SCALE_FACTOR), false, false);
				// An intersection with either coordinate at 0 is not passed on.
				if (point != null && point.getX() != 0 && point.getY() != 0) {

					clickBoardCoord(point.getWcoord());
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
			// Decodes which pointer index went up from the packed action value.
			final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				// This was our active pointer going up. Choose a new active pointer.

				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				// If the tracked finger lifts, the other of the first two pointers becomes the
				// tracked one.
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
	 * Forwards the encoded coordinate to the activity, which must have been set first.
	 */
	public void clickBoardCoord(short wCoord) {
		lifeViewActivity.clickBoardCoord(wCoord);
	}

	/**
	 * Asks the engine whether the side to move may play at this coordinate.
	 */
	private boolean canMove(short wCoord) {
		return cwygo.CanMove(wCoord, cwygo.GetNextMoveColor());
	}

	private float getDistance(float dx, float dy) {
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Returns the top-left corner of a screen-sized window centred on a board point at the maximum
	 * scale, clamped inside the scaled board.
	 */
	private PointF calculateTranslatePointInScale(float x, float y) {

		float scaleFactor = MAX_SCALE_FACTOR;
		float scaleWidth = scaleFactor * MainHelper.screenWidth;

		// Example with screenWidth 400 and scale 2: x=20 gives 40 - 200 = -160, clamped to 0;
		// x=190 gives 180, whose window end of 580 fits within 800.
		x = x * MAX_SCALE_FACTOR - MainHelper.screenWidth / 2;
		y = y * MAX_SCALE_FACTOR - MainHelper.screenWidth / 2;
		float x1 = x;
		float y1 = y;
		float x2 = x + MainHelper.screenWidth;
		float y2 = y + MainHelper.screenWidth;
		if (x1 < 0) {
			x1 = 0;
			x2 = MainHelper.screenWidth;
		} else if (x2 > scaleWidth) {
			x2 = scaleWidth;
			x1 = x2 - MainHelper.screenWidth;
		}

		if (y1 < 0) {
			y1 = 0;
			y2 = MainHelper.screenWidth;
		} else if (y2 > scaleWidth) {
			y2 = scaleWidth;
			y1 = y2 - MainHelper.screenWidth;
		}

		PointF p = new PointF();
		p.set(x1, y1);

		return p;
	}

	private float mLastTouchX;
	private float mLastTouchY;
	private float mPosX;
	private float mPosY;
	private float mCurTouchX;
	private float mCurTouchY;

	private static final int INVALID_POINTER_ID = -1;

	// The ‘active pointer’ is the one currently moving our object.
	private int mActivePointerId = INVALID_POINTER_ID;
	/**
	 * Current zoom, either NORMAL_SCALE_FACTOR or MAX_SCALE_FACTOR; the listener and show methods
	 * snap to one of the two values.
	 */
	private float mScaleFactor = 1.f;

	/**
	 * Gesture mode, DRAG or MOVE.
	 */
	int mode;
	float startX, startY, oldDist;
	PointF middlePoint;

	/**
	 * Snaps zoom rather than scaling smoothly: any pinch-out step goes straight to maximum zoom
	 * and any other step resets to normal.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Factors above 1 mean the fingers spread apart.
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

	/**
	 * Places each visible child at its layout margins with its measured size, ignoring the bounds
	 * passed in, so children are positioned in board pixels before dispatchDraw scales them.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();

		Log.d("onLayout", n + "");

		for (int i = 0; i < n; i++) {
			View v = getChildAt(i);

			if (v.getVisibility() != GONE) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();

				int w = v.getMeasuredWidth();
				int h = v.getMeasuredHeight();

				// Multiplying by 1.0f leaves the margins unchanged.
				int childLeft = (int) (1.0f * lp.leftMargin);
				int childTop = (int) (1.0f * lp.topMargin);

				int realCenterLeft = (int) (1.0f * (lp.leftMargin + w));

				v.layout(childLeft, childTop, realCenterLeft, (int) ((lp.topMargin + h) * 1.0f));
			}

		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Children are drawn here only when not zoomed; dispatchDraw also draws them with the same
		// transform.
		if (!isBig && mScaleFactor != MAX_SCALE_FACTOR) {

			super.onDraw(canvas);

			canvas.save();

			canvas.translate(mPosX, mPosY);
			canvas.scale(mScaleFactor, mScaleFactor);

			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				View v = getChildAt(i);

				v.draw(canvas);
			}

			canvas.restore();
		}

	}

	/**
	 * Applies the shared pan offset, then the scale, to every child, so a board pixel p appears at
	 * mPos + p * mScaleFactor on screen.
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
	 * Returns the last cross marker's grid position multiplied by the stone diameter, or (0, 0) if
	 * none is shown.
	 */
	public PointF getLastChessPoint() {
		if (lastCrossLine == null) {
			return new PointF(0, 0);
		} else {
			return new PointF(lastCrossLine.crossX * MainHelper.chessDiameter, lastCrossLine.crossY * MainHelper.chessDiameter);
		}
	}

	/**
	 * 侦测点击交叉点的有效区域
	 */
	private PointModel detectHitPoint(int x, int y, boolean onlyOccupied, boolean ignoreState) {
		// Input is in unscaled board pixels; points more than a third of a cell outside the grid
		// return null.
		if (x < LifeBoard.cellWidth / 3 || y < LifeBoard.cellWidth / 3 || x > TelnozoUtil.crossPoints[19][19].getX() + LifeBoard.cellWidth / 3
				|| y > TelnozoUtil.crossPoints[19][19].getY() + LifeBoard.cellWidth / 3) {
			return null;// 点击超出棋盘外
		}

		// Takes the cell the point falls in and its four corner intersections: with cellWidth 40,
		// x=85 and y=50 give columns 2 and 3 and rows 1 and 2.
		int clickpoint_leftdown_crossX = (int) (x / LifeBoard.cellWidth), clickpoint_leftdown_crossY = (int) (y / LifeBoard.cellWidth), clickpoint_leftup_crossX = clickpoint_leftdown_crossX, clickpoint_leftup_crossY = clickpoint_leftdown_crossY + 1, clickpoint_rightdown_crossX = clickpoint_leftdown_crossX + 1, clickpoint_rightdown_crossY = clickpoint_leftdown_crossY, clickpoint_rightup_crossX = clickpoint_leftdown_crossX + 1, clickpoint_rightup_crossY = clickpoint_leftdown_crossY + 1;
		// Gets only corners whose indices lie inside 1..WYLINES, so edge cells give fewer than
		// four.
		ArrayList<PointModel> pointList = new ArrayList<PointModel>();

		if (1 <= clickpoint_leftdown_crossX && clickpoint_leftdown_crossX <= MainHelper.WYLINES) {
			if (1 <= clickpoint_leftdown_crossY && clickpoint_leftdown_crossY <= MainHelper.WYLINES) {
				pointList.add(TelnozoUtil.crossPoints[clickpoint_leftdown_crossX][clickpoint_leftdown_crossY]);
			}
			if (1 <= clickpoint_leftup_crossY && clickpoint_leftup_crossY <= MainHelper.WYLINES) {
				pointList.add(TelnozoUtil.crossPoints[clickpoint_leftup_crossX][clickpoint_leftup_crossY]);
			}
		}
		if (1 <= clickpoint_rightdown_crossX && clickpoint_rightdown_crossX <= MainHelper.WYLINES) {
			if (1 <= clickpoint_rightdown_crossY && clickpoint_rightdown_crossY <= MainHelper.WYLINES) {
				pointList.add(TelnozoUtil.crossPoints[clickpoint_rightdown_crossX][clickpoint_rightdown_crossY]);
			}
			if (1 <= clickpoint_rightup_crossY && clickpoint_rightup_crossY <= MainHelper.WYLINES) {
				pointList.add(TelnozoUtil.crossPoints[clickpoint_rightup_crossX][clickpoint_rightup_crossY]);
			}
		}
		// 只取点击位置周围的四个交叉点，减少循环判断次数

		PointModel chosenPoint = null;

		double edgedistance = 0;

		// Drops candidates more than one cell away on either axis.
		float failX = x - LifeBoard.cellWidth, maxX = x + LifeBoard.cellWidth;
		float failY = y - LifeBoard.cellWidth, maxY = y + LifeBoard.cellWidth;
		for (PointModel temppointModel : pointList) {
			if (temppointModel.getX() < failX || temppointModel.getX() > maxX || temppointModel.getY() < failY || temppointModel.getY() > maxY) {
				continue;
			}

			// Squared distance is enough for picking the nearest, so no square root is taken.
			double distance = Math.pow(x - temppointModel.getX(), 2) + Math.pow(y - temppointModel.getY(), 2);
			// Keeps the closest candidate that meets the state filter: any point when ignoreState,
			// occupied points when onlyOccupied, free points otherwise.
			if ((chosenPoint == null || distance < edgedistance)
					&& (ignoreState || (onlyOccupied ? temppointModel.isInUse() : !temppointModel.isInUse()))) {
				edgedistance = distance;
				chosenPoint = temppointModel;
			}
		}
		return chosenPoint;
	}

	/**
	 * Adds one stone view per step, recording it on its crossPoints entry so later deletes and
	 * counts can find it.
	 */
	public void addChess(StepInfo[] stepInfos) {

		for (StepInfo stepInfo : stepInfos) {

			int m_nColor = stepInfo.getM_nColor();
			short m_wCoord = stepInfo.getM_wCoord();

			// An encoded coordinate of 0 has no stone to draw and is skipped.
			if (m_wCoord == 0) {

				continue;
			}

			Chess chess = new Chess(getContext(), m_wCoord, m_nColor);

			TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setInUse(true);
			TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setChess(chess);

			addView(chess);

		}
	}

	/**
	 * Same as the step version but with no check for coordinate 0, so every entry must name a real
	 * point.
	 */
	public void addChess(ChangedStone[] stoneInfos) {

		for (ChangedStone stoneInfo : stoneInfos) {

			int m_nColor = stoneInfo.getM_nColor();
			short m_wCoord = stoneInfo.getM_wCoord();

			Chess chess = new Chess(getContext(), m_wCoord, m_nColor);

			TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setInUse(true);
			TelnozoUtil.crossPoints[chess.crossX][chess.crossY].setChess(chess);

			addView(chess);

		}
	}

	/**
	 * 删除一组点
	 */
	public void deleteChess(ChangedStone[] stoneInfos) {

		// Removes each listed stone with the single-point delete.
		for (ChangedStone stoneInfo : stoneInfos) {
			deleteChess(stoneInfo.getM_wCoord());
		}
	}

	/**
	 * 删除单个点
	 */
	private void deleteChess(short wCoord) {
		// Decodes the packed coordinate into column and row, clears that point, drops its view and
		// any research step marks on it.
		Coord c = new Coord(wCoord);
		int x = c.getnX();
		int y = c.getnY();
		Chess chess = TelnozoUtil.crossPoints[x][y].getChess();
		TelnozoUtil.crossPoints[x][y].setInUse(false);
		TelnozoUtil.crossPoints[x][y].setChess(null);
		removeView(chess);
		removeChessesMarks(wCoord);
	}

	/**
	 * Keeps at most one failed-move marker, replacing any previous one.
	 */
	public void addLifeFailedMove(short wCoord, int nCurreyColor) {

		if (lifefailedmoveview != null) {
			removeView(lifefailedmoveview);
			lifefailedmoveview = null;
		}

		lifefailedmoveview = new LifeFailedMoveView(getContext(), wCoord, nCurreyColor);
		addView(lifefailedmoveview);
	}

	public void deleteLifeFailedMove(short wCoord) {
		if (lifefailedmoveview != null) {
			removeView(lifefailedmoveview);
			lifefailedmoveview = null;
		}
	}

	/**
	 * Walks every inner point, removes stone views and frees the points, then removes every
	 * overlay and marker the board tracks.
	 */
	public void clear() {
		// Indices 0 and COORDDIVISOR - 1 are skipped, matching the 1-based board layout.
		for (int x = 1; x < MainHelper.COORDDIVISOR - 1; x++) {
			for (int y = 1; y < MainHelper.COORDDIVISOR - 1; y++) {

				PointModel p = TelnozoUtil.crossPoints[x][y];
				if (p != null && p.isInUse()) {
					Chess chess = p.getChess();
					removeView(chess);
					p.setInUse(false);

				}
			}
		}

		clearCountResult();
		clearLastCrossLine();
		clearLastLifeStepMark();
		clearResearchPlayedChessesMarks();

	}

	public void markCrossOnLastChess(short wCoord, int nCurrentColor) {
		CrossLine crossLine = new CrossLine(getContext(), wCoord, nCurrentColor);
		addView(crossLine);

		// The new marker is added before the old one is removed; the field is reassigned only
		// after, so the clear call removes the previous marker and not this one.
		clearLastCrossLine();

		lastCrossLine = crossLine;
	}

	public void markStepOnLastChess(short wCoord, int lastColor, int lastIndex) {
		LifeStepMark lifeStepMark = new LifeStepMark(getContext(), wCoord, lastColor, lastIndex);
		addView(lifeStepMark);

		clearLastLifeStepMark();

		lastLifeStepMark = lifeStepMark;
	}

	/**
	 * Research step marks pile up in order, so the newest can be undone with a single pop.
	 */
	public void markStepOnLastResearchPlayedChesses(short wCoord, int lastColor, int lastIndex) {
		LifeStepMark lifeStepMark = new LifeStepMark(getContext(), wCoord, lastColor, lastIndex);
		addView(lifeStepMark);

		researchPlayedLifeStepMarks.add(lifeStepMark);
	}

	/**
	 * Does nothing when no research marks remain.
	 */
	public void unmarkStepOnLastResearchPlayedChesses() {
		if (researchPlayedLifeStepMarks.size() > 0) {
			LifeStepMark lifeStepMark = researchPlayedLifeStepMarks.remove(researchPlayedLifeStepMarks.size() - 1);
			removeView(lifeStepMark);
		}
	}

	public void clearResearchPlayedChessesMarks() {
		for (LifeStepMark lifeStepMark : researchPlayedLifeStepMarks) {
			removeView(lifeStepMark);
		}

		researchPlayedLifeStepMarks.clear();
	}

	/**
	 * Removes the view of every research mark on this coordinate.
	 */
	public void removeChessesMarks(short wCoord) {
		for (LifeStepMark lifeStepMark : researchPlayedLifeStepMarks) {
			if (lifeStepMark.wcoord == wCoord) {
				removeView(lifeStepMark);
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

	/**
	 * wCoords is indexed by encoded coordinate; a nonzero value is the owning colour, and any
	 * earlier overlay is cleared first.
	 */
	public void showCountResult(short[] wCoords) {

		clearCountResult();

		for (int x = 1; x < MainHelper.COORDDIVISOR - 1; x++) {
			for (int y = 1; y < MainHelper.COORDDIVISOR - 1; y++) {
				short coord = Coord.parseWCoord(x, y);

				int nColor = wCoords[coord];

				if (nColor != 0) {

					if (TelnozoUtil.crossPoints[x][y].isInUse()) {

						// A stone of the owning colour is marked as fully healthy; a stone of the
						// other colour is marked dead and gets a territory square.
						if (nColor == TelnozoUtil.crossPoints[x][y].getChess().color) {
							// 自己的子
							TelnozoUtil.crossPoints[x][y].setHealthStatus(100);
						} else {
							// 别人的子

							TelnozoUtil.crossPoints[x][y].setHealthStatus(0);

							ShuziRect shuziRect = new ShuziRect(getContext(), coord, nColor);
							addView(shuziRect);
							TelnozoUtil.crossPoints[x][y].setShuzuRect(shuziRect);
						}
					} else {
						// 空点
						ShuziRect shuziRect = new ShuziRect(getContext(), coord, nColor);
						// Empty points with an owner get a territory square too.
						addView(shuziRect);
						TelnozoUtil.crossPoints[x][y].setShuzuRect(shuziRect);
					}
				}
			}
		}

	}

	/**
	 * Removes every territory square view stored on the board's points.
	 */
	public void clearCountResult() {
		for (int x = 1; x < MainHelper.COORDDIVISOR - 1; x++) {
			for (int y = 1; y < MainHelper.COORDDIVISOR - 1; y++) {
				if (TelnozoUtil.crossPoints[x][y] != null) {
					ShuziRect shuziRect = TelnozoUtil.crossPoints[x][y].getShuzuRect();
					if (shuziRect != null) {
						removeView(shuziRect);
					}
				}

			}
		}

	}

	/**
	 * Zooms in but keeps the current pan offset.
	 */
	public void showBig() {

		this.mScaleFactor = MAX_SCALE_FACTOR;
		isBig = true;
		invalidate();
	}

	/**
	 * Resets zoom and pan, leaving taps enabled or disabled as they were.
	 */
	public void showNormal() {
		this.mPosX = 0;
		this.mPosY = 0;
		this.mScaleFactor = NORMAL_SCALE_FACTOR;
		isBig = false;
		invalidate();
	}

	/**
	 * Like showNormal, but also disables taps until the next press made while zoomed.
	 */
	public void recover() {
		this.mPosX = 0;
		this.mPosY = 0;

		this.mScaleFactor = NORMAL_SCALE_FACTOR;
		isBig = false;

		invalidate();
		isHitAllowed = false;
	}

	/**
	 * Letter marks are tracked so clearLetterMarks can remove them all at once.
	 */
	public void addLetterMark(LifeLetterMark lifeLetterMark) {
		letterMarks.add(lifeLetterMark);
		this.addView(lifeLetterMark);
	}

	public void clearLetterMarks() {
		for (LifeLetterMark lifeLetterMark : letterMarks) {
			removeView(lifeLetterMark);
		}

		letterMarks.clear();
	}

	/**
	 * True while at maximum zoom.
	 */
	public boolean isZooming() {
		return isBig;
	}

	public void setLifeViewActivity(LifeViewActivity lifeViewActivity) {
		this.lifeViewActivity = lifeViewActivity;
	}

	public void setMyColor(int nMyColor) {
		this.nMyColor = nMyColor;
	}

	private boolean isBoardActive() {
		return true;
	}

	public int getTopOffset() {
		return topOffset;
	}

	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}

	/**
	 * Engine instance used for move legality checks.
	 */
	public void setWyGo(CWyGo cwygo) {
		this.cwygo = cwygo;
	}
}
