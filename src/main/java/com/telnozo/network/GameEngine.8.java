package com.telnozo.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.telnozo.R;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;
import com.umeng.analytics.MobclickAgent;

/**
 * Holds the mode, turn colour and move timing for one board, computes the clocks shown for network
 * play, and resigns the local player through NetworkEngine when a limit is passed.
 */
public class GameEngine {
	private int mode = 0;
	//对局模式，2-网络对战，3-网络观看对局
	private int state = 0;
	private int myChessColor = 2;          //本方棋子颜色
	private Activity activity;
	private ChessBoard chessBoard; // 棋盘
	private CWyGo cwygo = null; //核心算法类

	private int shuziTimes = 0;
	ShuZiSetHealth[] pShuZiSetHealth;

	//UI界面上的一些元素
	TextView textview_game_comment; // 显示当前下子者或单步回退信息

	TextView textview_blackname; //黑方棋手名称

	TextView textview_whitename; //白方棋手名称
	TextView textview_blacktizi; //黑方提子数

	TextView textview_whitetizi; //白方提子数
	TextView textview_blackname2; //黑方棋手名称

	TextView textview_whitename2; //白方棋手名称

	TextView textview_deskinfo; //对局信息栏，比如是第几对局等信息

	LinearLayout gametitle_view;    //整个标题区域的实例，包括对局信息栏的

	// 上手走步时间
	private int m_lastStepMoveTime = 0;
	// 黑白双方剩余读秒次数，-1表示主时间未用完
	private int g_nBlackRemainTimeoutTimes = -1;
	private int g_nWhiteRemainTimeoutTimes = -1;
	private boolean bOldNetWorkConnect = true;



	public int getRoomSetTimeOut() {

		int roomId = 0;
		if (mode == 2) {
			if (NetworkEngine.instance().getLocalFireGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();
		} else if (mode == 3) {
			if (NetworkEngine.instance().getLocalWatchGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID();
		}

		int timeoutvalue = 0;
		int curRoomType = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomType();

		if (curRoomType == 6 || curRoomType == 7 || curRoomType == 8 || curRoomType == 9) { // 快棋
			if (curRoomType == 6)            // 走步限时30秒
			{
				timeoutvalue = 30;
			} else if (curRoomType == 7) {    // 走步限时60秒
				timeoutvalue = 60;
			} else if (curRoomType == 8 || curRoomType == 9) { // 走步限时15秒
				timeoutvalue = 15;
			}
		}

		return timeoutvalue;
	}

	//房间类型10、11、13按读秒次数计算当前读秒剩余秒数，读秒用完且本方走棋时认输
	public int calculateRemainingSeconds_2020() {
		NetworkEngine engine = NetworkEngine.instance();
		if (engine == null) {
			return 0;
		}

		if (cwygo == null) {
			return 0;
		}
		int roomId = 0;
		int blackduMiaoRemainTimes = 0, whiteduMiaoRemainTimes = 0;
		if (mode == 2) {
			if (NetworkEngine.instance().getLocalFireGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();

			blackduMiaoRemainTimes = NetworkEngine.instance().getLocalFireGameInfo().getnBlackDuMiaoRemainTimes();
			whiteduMiaoRemainTimes = NetworkEngine.instance().getLocalFireGameInfo().getnWhiteDuMiaoRemainTimes();
		} else if (mode == 3) {
			if (NetworkEngine.instance().getLocalWatchGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID();

			blackduMiaoRemainTimes = NetworkEngine.instance().getLocalWatchGameInfo().getnBlackDuMiaoRemainTimes();
			whiteduMiaoRemainTimes = NetworkEngine.instance().getLocalWatchGameInfo().getnWhiteDuMiaoRemainTimes();
		}

		int remainingSeconds = 0;
		int curRoomType = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomType();
		int curMoveSvrTime = NetworkEngine.instance().getM_nCurMoveSvrTime();         // 当前走步时间
		int nRoomMaxTime = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomMaxGameCostTime();
		if (curMoveSvrTime > 0) // 未收到服务器走步时间时不计算
		{
			// 每次读秒的秒数
			int DuMiaoSeconds = 0;
			if (curRoomType == 10) {
				DuMiaoSeconds = 60;
			} else if (curRoomType == 11) {
				DuMiaoSeconds = 30;
			} else if (curRoomType == 13) {
				DuMiaoSeconds = 15;
			}

			int nLastStepTime = m_lastStepMoveTime;   // 上手走步时间
			int nNowTime = TelnozoUtil.GetTimeNow();

			int offvalue = nNowTime - nLastStepTime;

			//对轮到走棋的一方按上手以来的用时计算读秒，另一方只记录剩余读秒次数
			if (cwygo != null && (cwygo.GetNextMoveColor() == 1)) {
				// Colour 1 is paired with the white clock and colour 2 with the black clock, as in
				// checkGameTimeout. Only the side to move is advanced by offvalue; the other side
				// just gets its count from the game info.
				if (NetworkEngine.instance().getM_nBlackCostTime() < nRoomMaxTime) {
					g_nBlackRemainTimeoutTimes = -1;            //主时间没用完就用-1来表示
				} else {
					g_nBlackRemainTimeoutTimes = blackduMiaoRemainTimes;
				}

				// Example: room max 600, white has used 590, 25 seconds since the last move.
				// 590+25-600 = 15 > 0, so white is in byo-yomi. useTimeVal = 25-(600-590) = 15;
				// with 30-second periods offset2 = 0 and 30-15 = 15 seconds remain.
				if ((NetworkEngine.instance().getM_nWhiteCostTime() + offvalue - nRoomMaxTime) <= 0) {                //主时间没用完
					g_nWhiteRemainTimeoutTimes = -1;
				} else {
					//已进入读秒的时间
					int useTimeVal = 0;
					if (NetworkEngine.instance().getM_nWhiteCostTime() < nRoomMaxTime) {
						useTimeVal = offvalue - (nRoomMaxTime - NetworkEngine.instance().getM_nWhiteCostTime());
					} else {
						useTimeVal = offvalue;
					}
					// DuMiaoSeconds is non-zero only for room types 10, 11 and 13, so this method
					// must only be reached for those types; any other type divides by zero here.
					int offset2 = useTimeVal / DuMiaoSeconds;
					remainingSeconds = DuMiaoSeconds - useTimeVal % DuMiaoSeconds;

					// A negative count means more whole periods have elapsed than were left, so
					// the overrun is certain.
					if (whiteduMiaoRemainTimes - offset2 < 0) { // 确认超时
						g_nWhiteRemainTimeoutTimes = whiteduMiaoRemainTimes - offset2;
						// States 5, 6, 10 and 11 never trigger a resign, whatever the clock says.
						if (state != 5 && state != 6 &&
								state != 11 && state != 10) {
							// A resign is only sent when the overrun side is the local player in
							// mode 2, so watchers never resign.
							if (cwygo.GetNextMoveColor() == myChessColor && mode == 2) {
								NetworkEngine.instance().resign(1);            //走步超时判本方负
							}
						}
					} else if (whiteduMiaoRemainTimes - offset2 == 0) { //读秒次数用完了，但读秒时间还没用完
						g_nWhiteRemainTimeoutTimes = 0;
						// With no periods left, a 5-second grace is allowed on the last period
						// before resigning. The check uses the full time since the last move, not
						// only the byo-yomi part.
						if (offvalue > (DuMiaoSeconds + 5)) { // 过了规定时间5秒以上
							if (state != 5 && state != 6 &&
									state != 11 && state != 10) {
								if (cwygo != null && cwygo.GetNextMoveColor() == myChessColor && mode == 2) {
									NetworkEngine.instance().resign(1); // 走步超时判断自己对局负
								}
							}
						}
					} else {
						g_nWhiteRemainTimeoutTimes = whiteduMiaoRemainTimes - offset2;
					}
				}

			} else {
				if (NetworkEngine.instance().getM_nWhiteCostTime() < nRoomMaxTime) {
					g_nWhiteRemainTimeoutTimes = -1;            //主时间没用完就用-1来表示
				} else {
					g_nWhiteRemainTimeoutTimes = whiteduMiaoRemainTimes;
				}

				if ((NetworkEngine.instance().getM_nBlackCostTime() + offvalue - nRoomMaxTime) <= 0) {                //主时间没用完
					g_nBlackRemainTimeoutTimes = -1;
				} else {
					//已进入读秒的时间
					int useTimeVal = 0;
					if (NetworkEngine.instance().getM_nBlackCostTime() < nRoomMaxTime) {
						useTimeVal = offvalue - (nRoomMaxTime - NetworkEngine.instance().getM_nBlackCostTime());
					} else {
						useTimeVal = offvalue;
					}
					int offset2 = useTimeVal / DuMiaoSeconds;
					remainingSeconds = DuMiaoSeconds - useTimeVal % DuMiaoSeconds;

					if (blackduMiaoRemainTimes - offset2 < 0) { // 确认超时
						g_nBlackRemainTimeoutTimes = blackduMiaoRemainTimes - offset2;
						if (state != 5 && state != 6 &&
								state != 11 && state != 10) {
							if (cwygo != null && cwygo.GetNextMoveColor() == myChessColor && mode == 2) {
								NetworkEngine.instance().resign(1);            //走步超时判本方负
							}
						}
					} else if (blackduMiaoRemainTimes - offset2 == 0) { //读秒次数用完了，但读秒时间还没用完
						g_nBlackRemainTimeoutTimes = 0;
						if (offvalue > (DuMiaoSeconds + 5)) { // 过了规定时间5秒以上
							if (state != 5 && state != 6 &&
									state != 11 && state != 10) {
								if (cwygo != null && cwygo.GetNextMoveColor() == myChessColor && mode == 2) {
									NetworkEngine.instance().resign(1); // 走步超时判断自己对局负
								}
							}
						}
					} else {
						g_nBlackRemainTimeoutTimes = blackduMiaoRemainTimes - offset2;
					}
				}
			}
		}

		return remainingSeconds;
	}

	//快棋房间中，轮到本方走且超过走步时限5秒以上时，向服务器认输
	public void checkGameTimeout(int remainingSeconds) {
		if (NetworkEngine.instance() == null) {
			return;
		}

		if (mode != 2) {
			return;
		}

		int roomId = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();
		int curRoomType = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomType();
		int nRoomMaxTime = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomMaxGameCostTime();

		if (curRoomType != 6 && curRoomType != 7 && curRoomType != 8 && curRoomType != 9) { // 快棋
			return;
		}

		//该本方走并且没有剩余时间的时候
		if (remainingSeconds <= 0 && (cwygo != null && cwygo.GetNextMoveColor() == myChessColor)) {

			int DuMiaoSeconds = 0;

			if (curRoomType == 6) // 走步限时30秒
			{
				DuMiaoSeconds = 30;
			} else if (curRoomType == 7) { // 走步限时60秒
				DuMiaoSeconds = 60;
			} else if (curRoomType == 8 || curRoomType == 9) { // 走步限时15秒
				DuMiaoSeconds = 15;
			}

			// A value of 0 means no move time has been recorded yet, so nothing is judged.
			if (m_lastStepMoveTime > 0) {
				int nNowTime = TelnozoUtil.GetTimeNow();

				int ofVal = nNowTime - m_lastStepMoveTime;

				//上次走步时间比当前时间还大时不处理
				if (ofVal >= 0) {
					//本方剩余主时间
					int remainRoomMaxTime = nRoomMaxTime - ((myChessColor == 2) ?
							NetworkEngine.instance().getCurGameInfo().getnBlackCostTime() : NetworkEngine.instance().getCurGameInfo().getnWhiteCostTime());

					if (cwygo != null && mode == 2 &&
							cwygo != null && (cwygo.GetNextMoveColor() == myChessColor)) {
						//超过主时间和走步时限之和5秒以上
						if (((remainRoomMaxTime - ofVal + DuMiaoSeconds) < -5) && (NetworkEngine.instance() != null)) {
							NetworkEngine.instance().resign(1);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the seconds left for the current move, never negative. Types 10, 11 and 13 go to the
	 * byo-yomi count and skip checkGameTimeout; every other type reaches it, and it returns early
	 * for rooms that are not quick games.
	 */
	public int calculateRemainingSeconds() {
		NetworkEngine engine = NetworkEngine.instance();
		if (engine == null) {
			return 0;
		}

		int roomId = 0;
		if (mode == 2) {
			if (NetworkEngine.instance().getLocalFireGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();
		} else if (mode == 3) {
			if (NetworkEngine.instance().getLocalWatchGameInfo() == null) {
				return 0;
			}
			roomId = NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID();
		}

		int remainingSeconds = 0;

		int curRoomType = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomType();
		int curMoveSvrTime = NetworkEngine.instance().getM_nCurMoveSvrTime();         // 当前走步时间
		int nRoomMaxTime = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomMaxGameCostTime();

		if (curRoomType == 10 || curRoomType == 11 || curRoomType == 13) { // 按读秒次数计时的房间
			return calculateRemainingSeconds_2020();
		}

		if (curRoomType == 6 || curRoomType == 7 || curRoomType == 8 || curRoomType == 9) { // 快棋
			int DuMiaoSeconds = 0;

			if (curRoomType == 6)// 走步限时30秒
			{
				DuMiaoSeconds = 30;
			} else if (curRoomType == 7) { // 走步限时60秒
				DuMiaoSeconds = 60;
			} else if (curRoomType == 8 || curRoomType == 9) { // 走步限时15秒
				DuMiaoSeconds = 15;
			}

			int nowTime = TelnozoUtil.GetTimeNow();
			NetworkEngine.instance().localTimeToServerTime(nowTime);

			if (curMoveSvrTime > 0 && (DuMiaoSeconds > 0)) // 未收到服务器走步时间时不计算
			{
				int startTime = m_lastStepMoveTime;
				int ofVal = nowTime - startTime;

				if (ofVal >= 0) {
					// Example: 30-second limit and 12 seconds elapsed gives 18. After 35 seconds
					// the result stays 0, not -5.
					int remainTime = DuMiaoSeconds - ofVal;
					if (remainTime >= 0) {
						remainingSeconds = remainTime;
					}
				}
			}
		}

		checkGameTimeout(remainingSeconds);

		return remainingSeconds;
	}

	/**
	 * Only 0 to 10 seconds left can give a warning. Byo-yomi rooms always warn in that window.
	 * Quick rooms warn only when the side to move has under 60 seconds of main time left. Game
	 * info for modes 2 and 3 is read without null checks.
	 */
	boolean showDuMiaoStepMarkAndPlaySound(int remainTime) {
		if (remainTime < 0 || remainTime > 10) // 只在剩余0到10秒时提示
		{
			return false;
		}

		int roomId = 0;
		if (mode == 2)
		{
			roomId = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();
		} else if (mode == 3) {
			roomId = NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID();
		}

		int curRoomType = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomType();
		int nRoomMaxTime = NetworkEngine.instance().getGameRoomInfo(roomId).getnRoomMaxGameCostTime();
		if (curRoomType == 6 || curRoomType == 7 || curRoomType == 8 || curRoomType == 9) { // 快棋
			if (cwygo == null) {
				return false;
			}

			// Despite its name, this holds the cost of whichever side is to move.
			int nBlackCostTime = cwygo != null && (cwygo.GetNextMoveColor() == 2) ?
					NetworkEngine.instance().getCurGameInfo().getnBlackCostTime() : NetworkEngine.instance().getCurGameInfo().getnWhiteCostTime();
			if (nRoomMaxTime - nBlackCostTime < 60) // 剩余主时间小于60秒时提示
			{
				return true;
			}
		}
		else if (curRoomType == 10 || curRoomType == 11 || curRoomType == 13) { // 一分钟，30秒，15秒
			return true;
		}

		return false;
	}

	private void publishNetworkDisconn() {
		//网络断线提示
		if (bOldNetWorkConnect == true) {
			MobclickAgent.onEvent(activity, "2021_publishNetworkDisconn");

			bOldNetWorkConnect = false;
			if (mode == 2 || mode == 3) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						textview_deskinfo.setText(activity.getString(R.string.network_disconn_text));
						textview_deskinfo.setTextColor(Color.RED);
					}
				});
			}
		}
	}

	private void publishNetworkConnected() {
		// 网络恢复后显示桌号
		if (bOldNetWorkConnect == false) {
			MobclickAgent.onEvent(activity, "2021_publishNetworkConnected");

			bOldNetWorkConnect = true;

			if (mode == 2 || mode == 3) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The room id is shown one higher and the desk id as is, e.g. room 0 desk
						// 5 shows "1-5".
						String strDeskInfo = String.format("%d-%d", NetworkEngine.instance().getCurGameInfo().getnGameRoomID() + 1,
								NetworkEngine.instance().getCurGameInfo().getnGameDeskID());
						textview_deskinfo.setText(strDeskInfo);
						textview_deskinfo.setTextColor(Color.BLACK);
					}
				});
			}
		}
	}

	private void publishCurMoveTimeout() {
		// 弹框提示当前走步超时
		activity.runOnUiThread(new Runnable() {
			public void run() {
				MobclickAgent.onEvent(activity, "2021_publishCurMoveTimeout");

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(activity.getString(R.string.cur_move_timeout_text));
				builder.setNeutralButton(activity.getString(R.string.cur_move_timeout_exit_btn_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						});
				builder.setPositiveButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.show();
			}
		});
	}

	/**
	 * Judge and count results are cleared before the turn prompt is issued. In modes 1, 6, 7 and 8
	 * only the local turn is prompted; mode 3 prompts nobody.
	 */
	public void continuePlayGame() {
		clearShuziSetHealth();
		chessBoard.clearJudgeStatusResult();
		chessBoard.clearCountResult();

		if (mode == 1 || mode == 6 || mode == 8 || mode == 7) {
			if (cwygo != null && (cwygo.GetNextMoveColor() == myChessColor)) { // 当前轮到我走
				askMeToMove();
			}
		} else if (mode != 3) {// 网络观战时不处理
			if (cwygo != null && (cwygo.GetNextMoveColor() == myChessColor)) { // 当前轮到我走
				askMeToMove();
			} else {
				askPartnerToMove();
			}
		}
	}

	/**
	 * The array keeps its length; only its entries are dropped, and the counter starts again at 0.
	 */
	private void clearShuziSetHealth() {
		if (pShuZiSetHealth != null) {
			for (int i = 0; i < pShuZiSetHealth.length; i++) {
				pShuZiSetHealth[i] = null;
			}
		}

		shuziTimes = 0;
	}

	/**
	 * The comment bar and the title area are never both visible: showing one hides the other.
	 */
	public void showTitleCommentView(String title) {
		if (textview_game_comment != null) {
			// 显示注释栏
			View view = (View) textview_game_comment.getParent();
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				view.bringToFront();
			}
			textview_game_comment.setText(title);
			textview_game_comment.setVisibility(View.VISIBLE);
		}

		if (gametitle_view != null) {
			gametitle_view.setVisibility(View.INVISIBLE);
		}
	}

	public void hideTitleCommentView() {
		if (gametitle_view != null) {
			gametitle_view.setVisibility(View.VISIBLE);
			gametitle_view.bringToFront();
		}

		if (textview_game_comment != null) {
			textview_game_comment.setVisibility(View.INVISIBLE);
		}
	}

	public void updateTitleTextGameInfo(String strBlackname, String strWhiteName, String strBlackName2, String strWhiteName2, String strDeskInfo) {
		//有第二组名称控件时分别显示
		if (textview_blackname2 != null && textview_whitename2 != null) {
			textview_blackname.setText(strBlackname);
			textview_whitename.setText(strWhiteName);

			textview_blackname2.setText(strBlackName2);
			textview_whitename2.setText(strWhiteName2);
		} else {
			textview_blackname.setText(activity.getString(R.string.activity_016) + strBlackname);
			textview_whitename.setText(activity.getString(R.string.activity_017) + strWhiteName);
		}

		// An empty string keeps the previous desk text; a null one would throw here.
		if (strDeskInfo.length() > 0) // 桌号有的就更新，没有就还用原来的桌号
		{
			textview_deskinfo.setText(strDeskInfo);
		}

		if (cwygo == null) {
			return;
		}

		// 四人对局时标出当前走棋的棋手
		if ((mode == 2 && NetworkEngine.instance().getCurGameInfo().nFourPlayGameFlag > 0) ||
				(mode == 3 && NetworkEngine.instance().getCurGameInfo().nFourPlayGameFlag > 0)) {
			// This branch also needs the second name views, which it uses without null checks.
			// Turns rotate black, white, black 2, white 2: step 6 gives 6 % 4 = 2, so black 2 is
			// highlighted.
			int curStep = cwygo.GetCurrentStep();

			// All four names are reset first so only one stays highlighted.
			textview_blackname.setTextColor(Color.BLACK);
			textview_blackname.setTypeface(null, Typeface.NORMAL);
			textview_whitename.setTextColor(Color.BLACK);
			textview_whitename.setTypeface(null, Typeface.NORMAL);
			textview_blackname2.setTextColor(Color.BLACK);
			textview_blackname2.setTypeface(null, Typeface.NORMAL);
			textview_whitename2.setTextColor(Color.BLACK);
			textview_whitename2.setTypeface(null, Typeface.NORMAL);

			if ((curStep % 4) == 0) {
				textview_blackname.setTextColor(Color.RED);
				textview_blackname.setTypeface(null, Typeface.BOLD);
			} else if (((curStep) % 4) == 1) {
				textview_whitename.setTextColor(Color.RED);
				textview_whitename.setTypeface(null, Typeface.BOLD);
			} else if (((curStep) % 4) == 2) {
				textview_blackname2.setTextColor(Color.RED);
				textview_blackname2.setTypeface(null, Typeface.BOLD);
			} else if (((curStep) % 4) == 3) {
				textview_whitename2.setTextColor(Color.RED);
				textview_whitename2.setTypeface(null, Typeface.BOLD);
			}
		}
	}

	/**
	 * 刷新提子数显示
	 */
	public void updateTitleTimeInfo() {
		updateKillStoneCountViews();
	}

	public void updateKillStoneCountViews() {
		if (activity == null) {
			return;
		}
		if (cwygo == null || textview_blacktizi == null || textview_whitetizi == null) {
			return;
		}

		String text = activity.getString(R.string.kill_stone_count_title);
		final String strBlackKill = text + cwygo.GetBeKilledStoneCount(1);
		final String strWhiteKill = text + cwygo.GetBeKilledStoneCount(2);

		// 可能从非主线程调用，界面更新需在主线程执行
		Runnable runnable1 = new Runnable() {
			public void run() {
				if (textview_blacktizi != null) {
					textview_blacktizi.setText(strBlackKill);
				}

				if (textview_whitetizi != null) {
					textview_whitetizi.setText(strWhiteKill);
				}
			}
		};

		// Called on the main thread, this updates at once; otherwise the update is posted, so the
		// text may change after return.
		if (Looper.myLooper() == Looper.getMainLooper()) { // 如果是主线程直接运行
			runnable1.run();
		} else { // 非主线程则交给主线程运行
			activity.runOnUiThread(runnable1);
		}
	}

	public void updateTitleText(String text) {
		showTitleCommentView(text);
		chessBoard.invalidate();
	}

	//当前这一步扣除房间读秒值后已用的时间，不小于0
	int getCurrentStepCostTime(int remainingDuMiaoTime) {
		NetworkEngine engine = NetworkEngine.instance();
		if (engine == null) {
			return 0;
		}

		if (mode == 2 && NetworkEngine.instance().getLocalFireGameInfo() == null) {
			return 0;
		}

		if (mode == 3 && NetworkEngine.instance().getLocalWatchGameInfo() == null) {
			return 0;
		}

		int nLastStepTime = m_lastStepMoveTime;   // 上手走步时间
		int nNowTime = TelnozoUtil.GetTimeNow();

		int useCostTime = nNowTime - nLastStepTime;    // 上手以来花费的时间
		int duMiaoSeconds = useCostTime;
		if (mode == 2) {
			// With integer seconds this matches at 21, 41, 61 and so on, and only while playing,
			// not watching.
			if (useCostTime >= 20 && useCostTime % 20 == 1) {   // 每隔20秒向服务器请求一次对局信息
				NetworkEngine.instance().getGameSimpleInfo(NetworkEngine.instance().getLocalFireGameInfo().getnGameDeskID());
			}

			int nRoomID = NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID();
			int nDumiaoValue = NetworkEngine.instance().getRoomDumiaoValue(nRoomID);
			duMiaoSeconds = useCostTime - nDumiaoValue;
		} else if (mode == 3) {
			int nRoomID = NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID();
			int nDumiaoValue = NetworkEngine.instance().getRoomDumiaoValue(nRoomID);
			duMiaoSeconds = useCostTime - nDumiaoValue;
		}

		if (duMiaoSeconds < 0) {
			duMiaoSeconds = 0;
		}

		return duMiaoSeconds;
	}
}
