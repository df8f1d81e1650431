package com.telnozo.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.entity.GameHistory;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.Coord;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.live.SvrQipu;
import com.telnozo.util.TelnozoProgressDialog;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class GameEngine {

	private ExecutorService LIMITED_TASK_EXECUTOR;
	private CWyGo cwygo;
	private int stepCount;
	private ChessBoard chessBoard;
	private String strBlackPlayer = new String();
	private String strWhitePlayer = new String();
	private String strBlackPlayer2 = new String();
	private String strWhitePlayer2 = new String();

	private int mode;
	private Activity activity;

	private ArrayList<StepInfo> stepListOfWatchedNetGame;
	private int curStepOfWatchedNetGame;
	private ArrayList<StepInfo> stepListOfResearchPlay;
	private int curStepOfResearchPlay;

	private ProgressDialog progressDialog = null;
	private SvrQipu theliveQipu = null;
	private GameHistory gameHistoryInfo = null;

	private int requestLevel;

	private String importSgfFilePath = "";

	// 有剩余视频广告次数时播放视频广告，否则尝试原生广告
	public void showVedioAd() {
		// The video count is checked first, so native ads are used only when no video plays
		// remain. The alert appears only when both counts are zero.
		if (TelnozoUtil.getVedioADRemainedCount(activity) > 0) {
			MobclickAgent.onEvent(activity, "2021_loadVedioAD");
			loadVedioAD();
		} else if (TelnozoUtil.getNativeADRemainedCount(activity) > 0) {
			MobclickAgent.onEvent(activity, "2021_loadNativeAD");
			loadNativeAD();
		} else {
			showAlert(activity.getString(R.string.vedio_ad_useup_title));
		}
	}

	public void rewardMoney(String type, int count) {
		// The count is passed as a decimal string next to the type.
		new RewardMoney().execute(type, String.format("%d", count));
	}

	protected void showProgressDialog() {
		// Any earlier dialog is cancelled first, because overwriting progressDialog would leave it
		// on screen with no reference to cancel it.
		cancelProgressDialog();
		progressDialog = TelnozoProgressDialog.show(activity);
	}

	private void hideBoardCursor() {
		chessBoard.hideCursor();
	}

	public void setMoveBtnVisible(boolean vis) {
		// The button may never be assigned, and then this call does nothing.
		if (null == movebutton) {
			return;
		}
		// INVISIBLE keeps the button's layout space, so hiding it does not shift other views.
		if (vis) {
			movebutton.setVisibility(View.VISIBLE);
		} else {
			movebutton.setVisibility(View.INVISIBLE);
		}
	}

	Button movebutton;

	public void gotoReportList() {
		Intent intent = new Intent(activity, TelnozoWebActivity.class);
		intent.putExtra("type", 255);
		intent.putExtra("url",
				NetworkEngine
						.urlAddSessionKey(String.format("https://www.goreport.example/analysis/reportlist?userid=%d",
								NetworkEngine.instance().getMyUserId())));
		activity.startActivity(intent);
	}

	public void gotoReport() {
		// The source code is 0 for a static live record, 2 for a non-static one and 1 for history.
		// Other modes send id 0 and from 0.
		int id = 0;
		int from = 0;
		if (mode == 5) {
			id = theliveQipu.getID();
			from = theliveQipu.getStaticSGF() ? 0 : 2;
		} else if (mode == 4) {
			id = gameHistoryInfo.getId();
			from = 1;
		}
		Intent intent = new Intent(activity, TelnozoWebActivity.class);
		intent.putExtra("type", 255);
		String sUrl = String
				.format("https://www.goreport.example/analysis/?userid=%d&from=%d&id=%d&deepreport=1",
						NetworkEngine.instance().getMyUserId(), from, id);
		// A static live record with id 0 has nothing to look up by id, so the start time and both
		// player ids are added to the URL.
		if (mode == 5 && theliveQipu.getStaticSGF()
				&& theliveQipu.getID() == 0) {
			// 传入实时棋谱需要的参数
			sUrl = String
					.format("https://www.goreport.example/analysis/?userid=%d&from=%d&id=%d&deepreport=1&gamestarttime=%d&blackuserid=%d&whiteuserid=%d",
							NetworkEngine.instance().getMyUserId(), from, id,
							theliveQipu.getGameStartTime(),
							theliveQipu.getBlackUserID(),
							theliveQipu.getWhiteUserID());
		}
		intent.putExtra("url",
				NetworkEngine.urlAddSessionKey(sUrl));
		activity.startActivity(intent);
	}

	// 查看报告
	public void openQiPuReport() {
		int id = 0;
		int from = 0;
		boolean shouldGotoReport = false;
		if (mode == 5) {
			if (theliveQipu == null) {
				showAlert("theliveQipu is null");
				return;
			}

			id = theliveQipu.getID();
			from = theliveQipu.getStaticSGF() ? 0 : 2;
			// Non-static live records skip both the id check and the deep-report check.
			if (from == 2) {
				// 非静态棋谱直接打开报告
				shouldGotoReport = true;
			}
		} else if (mode == 4) {
			if (gameHistoryInfo == null) {
				showAlert("gameHistoryInfo is null");
				return;
			}

			id = gameHistoryInfo.getId();
			from = 1;
		}

		if (shouldGotoReport) {
			gotoReport();
		} else {
			// An id of 0 stops here with an alert before any request is made.
			if (id == 0) {
				showAlert(activity
						.getString(R.string.go_to_report_0_id_err_msg));
				return;
			}
			new HasDeepReportProcess().execute(from, id);
		}
	}

	public void purchaseDeepReport() {
		int id = 0;
		int from = 0;
		String title = "";
		if (mode == 5) {
			id = theliveQipu.getID();
			title = theliveQipu.getTitle();
			from = theliveQipu.getStaticSGF() ? 0 : 2;
		} else if (mode == 4) {
			id = gameHistoryInfo.getId();
			// The title reads as date, black player, "VS", white player.
			title = gameHistoryInfo.getStrDate() + " "
					+ gameHistoryInfo.getBlackPlayer() + " VS "
					+ gameHistoryInfo.getWhitePlayer();
			from = 1;
		}

		new BuyDeepReportProcess().execute(from, id, title);
	}

	public void purchaseDeepReportMsg() {

		// The format arguments are the star price, the regular price, and the price that applies
		// to this user.
		String purchaseMsg = String.format(
				activity.getString(R.string.deep_eys_report_purchase_info),
				MainHelper.getDeepReportPrice(true),
				MainHelper.getDeepReportPrice(false),
				(TelnozoUtil.userIsStar(activity) ? MainHelper
						.getDeepReportPrice(true) : MainHelper
						.getDeepReportPrice(false)));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// 使用自定义布局
		View purchaseDialogView = activity.getLayoutInflater().inflate(
				R.layout.purchase_dialog, null);
		builder.setView(purchaseDialogView);

		TextView title = (TextView) purchaseDialogView.findViewById(R.id.title);
		TextView message = (TextView) purchaseDialogView
				.findViewById(R.id.message);
		title.setText(activity.getString(R.string.consume_purchase_title));
		message.setText(purchaseMsg);
		Button btn_purchase_buy_vip_cancel = (Button) purchaseDialogView
				.findViewById(R.id.purchase_cancel);
		Button btn_purchase_buy_vip = (Button) purchaseDialogView
				.findViewById(R.id.purchase_buy_vip);
		Button btn_purchase_buy_view_price = (Button) purchaseDialogView
				.findViewById(R.id.purchase_view_price);
		Button btn_purchase_buy_no_notice = (Button) purchaseDialogView
				.findViewById(R.id.purchase_view_no_notice);
		Button btn_purchase_continue = (Button) purchaseDialogView
				.findViewById(R.id.purchase_continue);

		final AlertDialog dialog = builder.create();
		dialog.show();

		if (!TelnozoUtil.userIsStar(activity)) {
			builder.setNegativeButton(
					activity.getString(R.string.life_to_buy_vip),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							toBuyVIP();
						}
					});
		} else {
			// Star users do not see the buy-VIP button.
			btn_purchase_buy_vip.setVisibility(View.GONE);
		}

		btn_purchase_buy_vip_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_purchase_buy_vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toBuyVIP();
				dialog.dismiss();
			}
		});
		btn_purchase_buy_view_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showAICallPrice();
				dialog.dismiss();
			}
		});

		// The no-notice button is always hidden in this dialog.
		btn_purchase_buy_no_notice.setVisibility(View.GONE);
		btn_purchase_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				purchaseDeepReport();
				dialog.dismiss();
			}
		});

	}

	/*
	 * 初始化AI,计时器,显示信息等
	 */
	public void start(int m, int rangziNum, int rule, int myChessColor,
			int level, int asJornalGame, float fsettedkomi) {
		// The executor must exist before askPartnerToMove, because AI modes post AIMoveTask onto
		// LIMITED_TASK_EXECUTOR.
		initExecutor();
		// 记录游戏参数
		this.initParams(m, rangziNum, rule, myChessColor, level);
		// 初始化计算引擎
		this.initJNI(null, null, asJornalGame);
		// 初始化计时器
		initTimeCounter();
		// 设置走棋执子方

		if (myChessColor == 2) {
			if (m == 8) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_rumen_title);
			} else if (m == 7) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_normal_title);
			} else if (m == 6) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_high_title);
			} else if (m == 13) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_local_title);
			} else if (m == 9) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_title);
			} else if (m == 10) {
				strBlackPlayer = "Me";
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_super_title);
			} else if (m == 11) {
				strBlackPlayer = "Me";
				// For mode 11, requestLevel 1 shows the rumen title and any other level shows the
				// high title.
				if (requestLevel == 1) {
					strWhitePlayer = activity.getResources().getString(
							R.string.ai_rumen_title);
				} else {
					strWhitePlayer = activity.getResources().getString(
							R.string.ai_high_title);
				}
			} else {
				// For the black side of non-AI modes the step lists are always recreated, which
				// discards earlier steps. The white side below only creates them when null.
				stepListOfWatchedNetGame = new ArrayList<StepInfo>();
				curStepOfWatchedNetGame = 0;
				stepListOfResearchPlay = new ArrayList<StepInfo>();
				curStepOfResearchPlay = 0;
				// The default import names apply only when both names are empty, so names already
				// set by an earlier game or load are kept.
				if (strBlackPlayer.length() == 0 && strWhitePlayer.length() == 0) {
					strBlackPlayer = activity.getResources().getString(
							R.string.import_sgf_black);
					strWhitePlayer = activity.getResources().getString(
							R.string.import_sgf_white);
				}
			}

		} else {
			// 不是黑方
			if (m == 8) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_rumen_title);
				strWhitePlayer = "Me";
			} else if (m == 7) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_normal_title);
				strWhitePlayer = "Me";
			} else if (m == 6) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_high_title);
				strWhitePlayer = "Me";
			} else if (m == 13) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_local_title);
				strWhitePlayer = "Me";
			} else if (m == 9) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_title);
				strWhitePlayer = "Me";
			} else if (m == 10) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_super_title);
				strWhitePlayer = "Me";
			} else if (m == 11) {
				if (requestLevel == 1) {
					strBlackPlayer = activity.getResources().getString(
							R.string.ai_rumen_title);
					strWhitePlayer = "Me";
				} else {
					strBlackPlayer = activity.getResources().getString(
							R.string.ai_high_title);
					strWhitePlayer = "Me";
				}
			} else {
				if (stepListOfWatchedNetGame == null) {
					stepListOfWatchedNetGame = new ArrayList<StepInfo>();
					curStepOfWatchedNetGame = 0;
				}
				if (stepListOfResearchPlay == null) {
					stepListOfResearchPlay = new ArrayList<StepInfo>();
					curStepOfResearchPlay = 0;
				}
				// no sgf
				if (strBlackPlayer.length() == 0 && strWhitePlayer.length() == 0) {
					strBlackPlayer = activity.getResources().getString(
							R.string.import_sgf_black);
					strWhitePlayer = activity.getResources().getString(
							R.string.import_sgf_white);
				}
			}
		}
		hideTitleCommentView();
		// 界面控制函数
		updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer,
				strBlackPlayer2, strWhitePlayer2, "");
		startNewGame();
		setKomi(fsettedkomi);
		// With handicap stones, color 1 moves first. Without handicap, color 2 moves first.
		if (rangziNum > 0) {
			// 让子
			updateChessBoard(true);
			if (myChessColor == 1) {
				askMeToMove();
			} else {
				askPartnerToMove();
			}

		} else if (myChessColor == 2) {
			askMeToMove();
		} else {
			askPartnerToMove();
		}

	}

	public int GetNextMoveColor() {
		if (cwygo != null) {
			return cwygo.GetNextMoveColor();
		} else {
			// With no engine this returns 2, the value start() treats as the black side.
			return 2;
		}
	}

	public void place_move(short step, boolean bShouldCalcWR) {

		if (cwygo == null) {
			return;
		}
		// Step 0 is a pass. A nonzero step is played only if CanMove accepts it for the side to
		// move; an illegal step is dropped without any message.
		if (step != 0
				&& cwygo.CanMove(step,
						cwygo.GetNextMoveColor())) {
			cwygo.Move(step, 65);
		} else if (step == 0) {
			pass(cwygo.GetNextMoveColor(), bShouldCalcWR);
		}
		// The board redraw depends on Coord.IsValidCoord alone, so a rejected but valid-looking
		// step still triggers a redraw.
		if (Coord.IsValidCoord(step)) {
			updateChessBoard(bShouldCalcWR);
		}

	}

	protected void askMeToMove() {
		// Outside mode 2 four-player games, being asked to move always means state 2, whatever the
		// step count.
		if (mode == 2
				&& NetworkEngine.instance().getCurGameInfo().nFourPlayGameFlag > 0) {
			// 四人对局按步数轮流判断是否轮到自己
			switch (cwygo.GetCurrentStep() % 4) {
			// In a four-player game the seat to move rotates with the step count: 0 is black, 1
			// white, 2 second black, 3 second white. For example step 6 gives 6 % 4 = 2, so only
			// the player in nBlackUserID2 gets state 2 and everyone else gets state 8.
			case 0:
				if (NetworkEngine.instance().getCurGameInfo().nBlackUserID == NetworkEngine
						.instance().getMyUserId()) {
					updateState(2);
				} else {
					updateState(8);
				}
				break;
			case 1:
				if (NetworkEngine.instance().getCurGameInfo().nWhiteUserID == NetworkEngine
						.instance().getMyUserId()) {
					updateState(2);
				} else {
					updateState(8);
				}
				break;
			case 2:
				if (NetworkEngine.instance().getCurGameInfo().nBlackUserID2 == NetworkEngine
						.instance().getMyUserId()) {
					updateState(2);
				} else {
					updateState(8);
				}
				break;
			case 3:
				if (NetworkEngine.instance().getCurGameInfo().nWhiteUserID2 == NetworkEngine
						.instance().getMyUserId()) {
					updateState(2);
				} else {
					updateState(8);
				}

				break;
			default:
				updateState(8);
				break;
			}
			// The title is refreshed after each state change so the four-player display follows
			// the rotation.
			updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer,
					strBlackPlayer2, strWhitePlayer2, "");
		} else {
			updateState(2);
		}
	}

	// *********************以下为进入复盘模式状态控制**********************
	public void resume(int m, int rangziNum, int rule, int myChessColor, int level,
			String filePath, StepInfo[] stepInfoArray, int myKilledCostTime,
			int machineKilledcostTime, int asJornalGame, float fsettedkomi) {
		// Falls back to a fresh start only when there are no steps and also no file path. Either
		// one alone is enough to resume.
		if (stepInfoArray == null || stepInfoArray.length <= 0) {
			if (filePath == null || filePath.length() <= 0) {
				// 就当成新开始的一局
				start(m, rangziNum, rule, myChessColor, level, asJornalGame,
						fsettedkomi);
				return;
			}
		}
		long t1 = System.currentTimeMillis();

		deleteLastLocalGame();

		initExecutor();

		long t2 = System.currentTimeMillis();
		// 记录游戏参数
		initResumeParams(m, rangziNum, rule, myChessColor, level, myKilledCostTime,
				machineKilledcostTime);

		long t3 = System.currentTimeMillis();
		// 启动计算引擎
		this.importSgfFilePath = filePath;
		// The path is stored before initJNI loads from it.
		initJNI(filePath, stepInfoArray, asJornalGame);

		long t4 = System.currentTimeMillis();
		// 初始化计时器
		initTimeCounter();
		long t5 = System.currentTimeMillis();

		if (myChessColor == 2) {
			strBlackPlayer = "Me";
			if (m == 8) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_rumen_title);
			} else if (m == 7) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_normal_title);
			} else if (m == 6) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_high_title);
			} else if (m == 13) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_local_title);
			} else if (m == 9) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_title);
			} else if (m == 10) {
				strWhitePlayer = activity.getResources().getString(
						R.string.ai_kata_super_title);
			} else if (m == 11) {
				if (requestLevel == 1) {
					strWhitePlayer = activity.getResources().getString(
							R.string.ai_rumen_title);
				} else {
					strWhitePlayer = activity.getResources().getString(
							R.string.ai_high_title);
				}
			} else {
				// In resume the import names are reset only when a step list was still null, so
				// names set earlier survive a later resume.
				if (stepListOfWatchedNetGame == null) {
					stepListOfWatchedNetGame = new ArrayList<StepInfo>();
					curStepOfWatchedNetGame = 0;
					strBlackPlayer = activity.getResources().getString(
							R.string.import_sgf_black);
					strWhitePlayer = activity.getResources().getString(
							R.string.import_sgf_white);
				}
				if (stepListOfResearchPlay == null) {
					stepListOfResearchPlay = new ArrayList<StepInfo>();
					curStepOfResearchPlay = 0;
					strBlackPlayer = activity.getResources().getString(
							R.string.import_sgf_black);
					strWhitePlayer = activity.getResources().getString(
							R.string.import_sgf_white);
				}
			}

		} else {
			strWhitePlayer = "Me";
			if (m == 8) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_rumen_title);
			} else if (m == 7) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_normal_title);
			} else if (m == 6) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_high_title);
			} else if (m == 13) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_local_title);
			} else if (m == 9) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_title);
			} else if (m == 10) {
				strBlackPlayer = activity.getResources().getString(
						R.string.ai_kata_super_title);
			} else if (m == 11) {
				if (requestLevel == 1) {
					strBlackPlayer = activity.getResources().getString(
							R.string.ai_rumen_title);
				} else {
					strBlackPlayer = activity.getResources().getString(
							R.string.ai_high_title);
				}
			} else {
				// On this side the step lists are always recreated and the import names always
				// overwrite both player names.
				stepListOfWatchedNetGame = new ArrayList<StepInfo>();
				curStepOfWatchedNetGame = 0;
				stepListOfResearchPlay = new ArrayList<StepInfo>();
				curStepOfResearchPlay = 0;
				strBlackPlayer = activity.getResources().getString(
						R.string.import_sgf_black);
				strWhitePlayer = activity.getResources().getString(
						R.string.import_sgf_white);
			}

		}
		// 界面控制函数
		updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer, strBlackPlayer2,
				strWhitePlayer2, "");

		// When only a file was given, the steps are read back from the engine after initJNI has
		// loaded it, so this must come after initJNI.
		if (stepInfoArray == null) {
			stepInfoArray = cwygo.GetAllStepInfo();
		}

		// A current move coord of 0 means the last move was a pass. The flag is set before the
		// redraw so the board can show it.
		if (cwygo.GetCurMoveCoord() == 0) {
			setLastStepIsPass(true);
		}
		// The last-move marker goes on the last real stone, not on a trailing pass.
		updateChessBoard(cwygo.GetCurrAllStones(),
				getLastNonPassStep(stepInfoArray)); // 参数：当前全部棋子，最后一步下子的位置

		long t6 = System.currentTimeMillis();
		// 更新步数
		stepCount = cwygo.GetRealStepCount();
		// 更新计时器
		initTimeCounter();
		long t7 = System.currentTimeMillis();
		// 搞定游戏状态
		if (cwygo != null
				&& myChessColor == cwygo.GetNextMoveColor()) {
			askMeToMove();
		} else {
			askPartnerToMove();
		}

		String strDebug = String.format(
				"resume CostTime is %d,%d,%d,%d,%d,%d", t2 - t1, t3 - t2, t4
						- t3, t5 - t4, t6 - t5, t7 - t6);

	}

	/**
	 * Scans backwards past passes (coord 0) and returns the most recent real move. For example [a,
	 * b, pass, pass] gives b. An empty or all-pass array gives null.
	 */
	private StepInfo getLastNonPassStep(StepInfo[] stepInfoArray) {
		StepInfo tmpStep = null;
		boolean findOneNonPass = false;
		for (int i = stepInfoArray.length - 1; i >= 0; i--) {
			if (stepInfoArray[i].getM_wCoord() != 0) {
				tmpStep = stepInfoArray[i];
				findOneNonPass = true;
				break;
			}
		}
		if (findOneNonPass) {
			return tmpStep;
		} else {
			return null;
		}
	}

	protected void cancelProgressDialog() {
		if (progressDialog != null)
			progressDialog.cancel();
	}

	protected void showCalcProgressDialog() {
		cancelProgressDialog();
		progressDialog = TelnozoProgressDialog
				.show(activity,
						activity.getString(R.string.judge_status_progress_title),
						activity.getString(R.string.judge_status_progress_msg),
						true, false, activity.getString(R.string.cancel));
	};

	// 按对弈模式让对方（AI或网络对手）走棋
	private void askPartnerToMove() {
		// The delay goes to AIMoveTask along with a second argument: 0 for mode 8 and 1 for mode
		// 7.
		Integer delay = 500;
		// Mode 13 matches no branch, so the state is left unchanged and no move is requested.
		if (mode == 8) {
			updateState(3);
			new AIMoveTask().executeOnExecutor(LIMITED_TASK_EXECUTOR, delay, 0);
		} else if (mode == 7) {
			updateState(3);
			new AIMoveTask().executeOnExecutor(LIMITED_TASK_EXECUTOR, delay, 1);
		} else if (mode == 6) {
			updateState(3);
			MobclickAgent.onEvent(activity, "callaimovenetwork");
			// Mode 6 uses the on-device model once it is loaded and otherwise requests the move
			// from the network.
			if (TelnozoUtil.bKataGoModelLoaded) {
				Kata_GetNextMove_Local_Network();
			} else {
				Kata_GetNextMove("aimovenetwork");
			}
		} else if (mode != 13) {
			if (mode == 9) {
				updateState(3);
				MobclickAgent.onEvent(activity, "callaimove");
				Kata_GetNextMove("aimove");
			} else if (mode == 10) {
				updateState(3);
				MobclickAgent.onEvent(activity, "callaimove");
				Kata_GetNextMove("aimove_super");
			} else if (mode == 11) {
				updateState(3);
				Small_GetNextMove();
			} else {
				// Modes with no AI partner wait in state 8.
				updateState(8);
			}
		}
	}

}
