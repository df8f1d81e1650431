package com.telnozo.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.common.ChessColor;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.JudgeCurStatus;
import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.network.util.NetUtils;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.BadgeButton;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//此类主要为开始一盘新对弈或者打谱等状态处理
public class GameEngine {
// 我方执子颜色
	private int myChessColor = 2;
	// 游戏人机模式，打谱模式
	private int mode;
	// 当前状态
	private int state;
	// ui界面
	private Activity activity;
	TextView textview_blacktime;
	TextView textview_whitetime;
	TextView textview_blackdumiao;
	TextView textview_whitedumiao;
	TextView textview_stepinfo;
	BadgeButton judgestatusbtn;
	
	// 判断盘面信息结果
	private JudgeCurStatus m_judgestatusresult = null;
	// 盘面判断线程,这个时候需要复制一个局势给这个线程用
	private CWyGo cwygo_judgestatus = null;
	// 封装算法引擎
	private CWyGo cwygo;
	// 虚点棋盘中当前的虚点数
	private int shuziTimes;
	// shuzi health array
	ShuZiSetHealth[] pShuZiSetHealth;
	private int m_lastStepMoveTime;// 上一次提交手时间
	// 黑方剩余读秒
	private int g_nBlackRemainTimeoutTimes = -1;
	// 白方剩余读秒
	private int g_nWhiteRemainTimeoutTimes = -1;
	// 我方在本局里面的时间
	private int m_myKilledCostTime;
	// 机器在本局的用时
	private int m_machineKilledcostTime;

	private int myCostTime_forthread = 0;
	private int machineCostTime_forthread = 0;
	private int nRemianDumiao_forthread = 0;
	// 复盘状态
	private boolean infupanstatus = false;
	private int my_network_move_submit_time = 0;
	// 贴目
	private float fsettedkomi = 7.5f;

	/**
	 * Background ticker that refreshes both clocks, the countdown, the step number and the
	 * connection state about once a second until the game ends.
	 */
	class TimeCountTask extends AsyncTask<Integer, String, Integer> {

		private String text1, text2;

		@Override
		protected Integer doInBackground(Integer... cost) {
			m_lastStepMoveTime = TelnozoUtil.GetTimeNow();
			// Stops once state reaches 7, except while in review (infupanstatus), when it keeps
			// ticking to redraw the frozen totals.
			while (state != 7 || infupanstatus) {
				try {
					Thread.sleep(1000); // 每秒刷新一次

				} catch (InterruptedException e) {
					Log.e(TimeCountTask.class.getCanonicalName(),
							"Interrupted.");
					// An interrupted sleep skips this tick; the loop condition is checked again
					// before the next one.
					continue;
				}

				int nRemianDumiao = 0;
				if (mode == 2
						|| mode == 3) {
					// Countdown seconds exist only in modes 2 and 3; elsewhere this stays 0, and 0
					// is never displayed.
					nRemianDumiao = calculateRemainingSeconds();
				}
				// The time spent on the current move is added only to the side thinking: state 2
				// adds it to my total, states 3 and 8 to the machine's.
				int nCurCost = getCurrentStepCostTime(nRemianDumiao);
				if (state == 2)
				{
					broadcastStepsAndTime(m_myKilledCostTime + nCurCost,
							m_machineKilledcostTime, nRemianDumiao,
							g_nBlackRemainTimeoutTimes,
							g_nWhiteRemainTimeoutTimes);

				} else if (state == 3) {
					broadcastStepsAndTime(m_myKilledCostTime,
							m_machineKilledcostTime + nCurCost,
							nRemianDumiao, g_nBlackRemainTimeoutTimes,
							g_nWhiteRemainTimeoutTimes);
				} else if (state == 8) {
					broadcastStepsAndTime(m_myKilledCostTime,
							m_machineKilledcostTime + nCurCost,
							nRemianDumiao, g_nBlackRemainTimeoutTimes,
							g_nWhiteRemainTimeoutTimes);

				} else if (state == 7
						&& infupanstatus) {
					// In review the totals are shown as they stand, with no running move and no
					// countdown.
					broadcastStepsAndTime(m_myKilledCostTime,
							m_machineKilledcostTime, 0,
							g_nBlackRemainTimeoutTimes,
							g_nWhiteRemainTimeoutTimes);

				}

				if (!NetworkEngine.instance().isConnected()) {
					publishNetworkDisconn();
				} else {
					publishNetworkConnected();

				}

				if (mode == 2
						&& my_network_move_submit_time > 0) {
					// In mode 2 a submitted move still pending after more than 30 GetTimeNow units
					// raises a timeout. Resetting to 0 first makes it fire once per submission.
					if (TelnozoUtil.GetTimeNow() - my_network_move_submit_time > 30) {
						my_network_move_submit_time = 0;
						publishCurMoveTimeout();
					}
				}

			}
			return 0;
		}

		/**
		 * Network modes turn used time into remaining time. Callers pass costs already summed for
		 * this tick.
		 */
		private void broadcastStepsAndTime(int cost1, int cost2,
				int dumiao, int nBTimeoutTimes, int nWTimeoutTimes) {
			/**
			 * 网络对弈，则需要减去房间设定的用时
			 */
			if (mode == 2
					|| mode == 3) {
				int nRoomMaxGameCostTime = 0;
				if (mode == 2) {
					if (NetworkEngine.instance() != null
							&& NetworkEngine.instance().getLocalFireGameInfo() != null) {
						nRoomMaxGameCostTime = NetworkEngine
								.instance()
								.getGameRoomInfo(
										NetworkEngine.instance()
												.getLocalFireGameInfo().getnGameRoomID())
								.getnRoomMaxGameCostTime();
					}
				} else if (mode == 3) {
					if (NetworkEngine.instance() != null
							&& NetworkEngine.instance().getLocalWatchGameInfo() != null) {
						nRoomMaxGameCostTime = NetworkEngine
								.instance()
								.getGameRoomInfo(
										NetworkEngine.instance()
												.getLocalWatchGameInfo()
												.getnGameRoomID())
								.getnRoomMaxGameCostTime();
					}
				}

				// Example: a room limit of 1800 with 600 used shows 1200. The result goes negative
				// once a side passes the limit.
				cost1 = nRoomMaxGameCostTime - cost1;
				cost2 = nRoomMaxGameCostTime - cost2;
			}

			if (cwygo != null) {
				// The Runnable runs later on the UI thread and cannot capture cost1 and cost2,
				// because they are reassigned above. The values are handed over through these
				// fields instead.
				myCostTime_forthread = cost1;
				machineCostTime_forthread = cost2;
				nRemianDumiao_forthread = dumiao;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateKillStoneCountViews();
						String s1;
						String s2;
						// With myChessColor 2, my time fills the black field and the machine's
						// time the white field; otherwise they are swapped.
						if (myChessColor == 2) {
							// 读秒不显示计时
							if (nBTimeoutTimes >= 0) {
								s1 = String
										.format(activity
												.getString(R.string.dumiao_timeout_times_text),
												nBTimeoutTimes);
							} else {
								s1 = long2Time(myCostTime_forthread);
							}
							if (nWTimeoutTimes >= 0) {
								s2 = String
										.format(activity
												.getString(R.string.dumiao_timeout_times_text),
												nWTimeoutTimes);
							} else {
								s2 = long2Time(machineCostTime_forthread);
							}
						} else {
							// 读秒不显示计时
							if (nBTimeoutTimes >= 0) {
								s1 = String
										.format(activity
												.getString(R.string.dumiao_timeout_times_text),
												nBTimeoutTimes);
							} else {
								s1 = long2Time(machineCostTime_forthread);
							}
							if (nWTimeoutTimes >= 0) {
								s2 = String
										.format(activity
												.getString(R.string.dumiao_timeout_times_text),
												nWTimeoutTimes);
							} else {
								s2 = long2Time(myCostTime_forthread);
							}
						}
						String stepinfo = "";
						String m_dumiao1 = "";
						String m_dumiao2 = "";
						if (mode == 2
								|| mode == 3) {
							// The countdown goes under black when the next move colour is 2, under
							// white otherwise. "%02d" pads 5 to "05".
							if (cwygo != null
									&& cwygo.GetNextMoveColor() == 2) {
								if (nRemianDumiao_forthread > 0) {
									m_dumiao1 = String.format("%02d",
											nRemianDumiao_forthread);
								}
							} else {
								if (nRemianDumiao_forthread > 0) {
									m_dumiao2 = String.format("%02d",
											nRemianDumiao_forthread);
								}
							}
						}

						if (cwygo != null) {
							stepinfo = String
									.format("\u7b2c%d\u624b",
											cwygo.GetCurrentStep());
							// Any language other than 0 gets the English step text.
							if ( MainHelper.language!=0)
							{
								stepinfo = String
										.format("Step %d", cwygo.GetCurrentStep());
							}
						}
						
						textview_blacktime.setText(s1);
						textview_whitetime.setText(s2);
						textview_blackdumiao.setText(m_dumiao1);
						textview_whitedumiao.setText(m_dumiao2);
						textview_stepinfo.setText(stepinfo);

					}
				});
			}

			if (mode == 3) {

				if (cwygo != null) {
					if (mode == 3) {
						// 有一方超时就提示
						if (cost1 < -60000
								|| cost2 < -60000) {
							publishProgress(activity
									.getString(R.string.time_is_out));
						}
					}

				}
			}

		}

		@Override
		protected void onPostExecute(Integer cost) {

		}

		@Override
		protected void onProgressUpdate(String... processinfo) {
			// Runs on the UI thread, so the title can be changed here.
			updateTitleText(processinfo[0]);

		}

	}

	/**
	 * Sends the move list and up to 16 virtual-point entries to the server for judgement. A
	 * non-200 reply or any exception starts the local JudgeStatusTask and returns null.
	 */
	public class JudgeStatusTaskNetWork extends
			AsyncTask<ShuZiSetHealth[], Integer, JudgeCurStatus> {
		@Override
		protected JudgeCurStatus doInBackground(
				ShuZiSetHealth[]... params) {

			try {
				ShuZiSetHealth[] pShuZiSetHealth = params[0];
				// 分配给算法引擎的虚点数组
				short wSetCoord[] = new short[MainHelper.MAX_WORDCOORD];

				int nSetStoneTimes = shuziTimes;

				// Never sends more than 16 virtual-point entries, even when shuziTimes is higher.
				if (shuziTimes > 16)
					nSetStoneTimes = 16;
				JSONObject post = new JSONObject();
				post.put("userid",
						NetworkEngine.instance().getMyUserId());

				post.put("op", String.format("judgestatus2021"));
				post.put("vip", TelnozoUtil.userIsStar(activity));
				post.put("komi", fsettedkomi);
				post.put("from", String.format("android_%s_%d,","judgestatus2021",
						mode));

				post.put("boardsize", MainHelper.WYLINES);
				post.put("nextmovecolor", cwygo.GetNextMoveColor());
				JSONObject ksdata = new JSONObject();
				ksdata.put("stepcount",
						cwygo.GetCurrentStep());
				StepInfo[] pAllStepInfo = cwygo
						.GetAllStepInfo();
				JSONArray steps = new JSONArray();
				// Step i is stored at index i as its coordinate only.
				for (int i = 0; i < pAllStepInfo.length; i++) {
					JSONObject choice = new JSONObject();
					try {
						steps.put(i, pAllStepInfo[i].getM_wCoord());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ksdata.put("steps", steps);

				JSONArray shuziall = new JSONArray();
				for (int i = 0; i < nSetStoneTimes; i++) {
					JSONObject choice = new JSONObject();
					choice.put("SetCoord",
							pShuZiSetHealth[i].getwSetCoord());
					choice.put("SetHealth",
							pShuZiSetHealth[i].getwSetCoord());
					shuziall.put(i, choice);
				}

				ksdata.put("stepInfoArray", shuziall);
				post.put("data", ksdata);

				String ksAll = post.toString();
				String url_string = String.format(
						"https://%s/flask/v1/app/judgestatus2",
						MainHelper.getaiproxydomain());
				InputStream iStream = null;
				try {
					//增加session有效性
					url_string = NetworkEngine.urlAddSessionKey(url_string);
					
					URL url = new URL(url_string);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Connect timeout is 5000 ms.
					conn.setConnectTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.setRequestProperty("Content-Type",
							"application/json");
					// Length and body both come from getBytes() with the same default charset, so
					// they agree.
					conn.setRequestProperty("Content-Length",
							String.valueOf(ksAll.getBytes().length));
					OutputStream outStream = conn.getOutputStream();
					outStream.write(ksAll.getBytes());
					outStream.flush();
					outStream.close();

					// Only 200 is parsed; any other code falls through to the local fallback.
					if (conn.getResponseCode() == 200) {
						iStream = conn.getInputStream();
						// 把InputStream转换成字符串
						String result = NetUtils.readString(iStream);
						JSONObject jObject = new JSONObject(result);
						JudgeCurStatus judgestatusresult = new JudgeCurStatus();


						// A missing key makes getDouble/getInt throw, which also ends in the local
						// fallback.
						judgestatusresult.curwinrate =
								(float) jObject.getDouble("Winrate");
						judgestatusresult.curwhiteLead =
								(float) jObject.getDouble("WhiteLead");

						judgestatusresult.curmovecolor =
								jObject.getInt("CurMoveColor");

						judgestatusresult.nBlackTotalValue =
								jObject.getInt("BlackTotalValue");

						judgestatusresult.nWhiteTotalValue =
								jObject.getInt("WhiteTotalValue");

						judgestatusresult.nBlackKilledStoneCount =
								jObject.getInt("BlackKilledCount");
						judgestatusresult.nWhiteKilledStoneCount =
								jObject.getInt("WhiteKilledCount");
						// Each board array is copied entry by entry into a short array of the same
						// length.
						JSONArray jsday7725 = jObject
								.getJSONArray("BlackMu");
						judgestatusresult.BlackMu = new
								short[jsday7725.length()];
						for (int i = 0; i < jsday7725
								.length(); i++) {
							judgestatusresult.BlackMu[i] =
									(short) jsday7725.getInt(i);
						}
						JSONArray jsday77251 = jObject
								.getJSONArray("BlackHalfMu");
						judgestatusresult.BlackHalfMu =
								new short[jsday77251.length()];
						for (int i = 0; i < jsday77251.length(); i++) {
							judgestatusresult.BlackHalfMu[i] =
									(short) jsday77251.getInt(i);
						}
						JSONArray jsday77252 = jObject
								.getJSONArray("BlackThickMu");
						judgestatusresult.BlackThickMu =
								new short[jsday77252.length()];
						for (int i = 0; i < jsday77252.length(); i++) {
							judgestatusresult.BlackThickMu[i] =
									(short) jsday77252.getInt(i);
						}
						JSONArray jsday77253 = jObject
								.getJSONArray("BlackControlArea");
						judgestatusresult.BlackControlArea =
								new short[jsday77253.length()];
						for (int i = 0; i < jsday77253.length(); i++) {
							judgestatusresult.BlackControlArea[i] =
									(short) jsday77253.getInt(i);
						}
						JSONArray jsday77254 = jObject
								.getJSONArray("BlackDeadStones");
						judgestatusresult.BlackDeadStones =
								new short[jsday77254.length()];
						for (int i = 0; i < jsday77254.length(); i++) {
							judgestatusresult.BlackDeadStones[i] =
									(short) jsday77254.getInt(i);
						}

						JSONArray jsday77255 = jObject
								.getJSONArray("BlackHalfDeadStones");
						judgestatusresult.BlackHalfDeadStones =
								new short[jsday77255.length()];
						for (int i = 0; i < jsday77255.length(); i++) {
							judgestatusresult.BlackHalfDeadStones[i] =
									(short) jsday77255.getInt(i);
						}
						JSONArray jsday7726 = jObject
								.getJSONArray("WhiteMu");
						judgestatusresult.WhiteMu = new
								short[jsday7726.length()];
						for (int i = 0; i < jsday7726
								.length(); i++) {
							judgestatusresult.WhiteMu[i] =
									(short) jsday7726.getInt(i);
						}

						JSONArray jsday77261 = jObject
								.getJSONArray("WhiteHalfMu");
						judgestatusresult.WhiteHalfMu =
								new short[jsday77261.length()];
						for (int i = 0; i < jsday77261.length(); i++) {
							judgestatusresult.WhiteHalfMu[i] =
									(short) jsday77261.getInt(i);
						}

						JSONArray jsday77262 = jObject
								.getJSONArray("WhiteThickMu");
						judgestatusresult.WhiteThickMu =
								new short[jsday77262.length()];
						for (int i = 0; i < jsday77262.length(); i++) {
							judgestatusresult.WhiteThickMu[i] =
									(short) jsday77262.getInt(i);
						}

						JSONArray jsday77263 = jObject
								.getJSONArray("WhiteControlArea");
						judgestatusresult.WhiteControlArea =
								new short[jsday77263.length()];
						for (int i = 0; i < jsday77263.length(); i++) {
							judgestatusresult.WhiteControlArea[i] =
									(short) jsday77263.getInt(i);
						}

						JSONArray jsday77264 = jObject
								.getJSONArray("WhiteDeadStones");
						judgestatusresult.WhiteDeadStones =
								new short[jsday77264.length()];
						for (int i = 0; i < jsday77264.length(); i++) {
							judgestatusresult.WhiteDeadStones[i] =
									(short) jsday77264.getInt(i);
						}
						JSONArray jsday77265 = jObject
								.getJSONArray("WhiteHalfDeadStones");
						judgestatusresult.WhiteHalfDeadStones =
								new short[jsday77265.length()];
						for (int i = 0; i < jsday77265.length(); i++) {
							judgestatusresult.WhiteHalfDeadStones[i] =
									(short) jsday77265.getInt(i);
						}
						return judgestatusresult;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				JudgeStatusTask m_judgestatustask = new JudgeStatusTask();
				m_judgestatustask.execute(pShuZiSetHealth);
				return null;
			} catch (Exception e) {
				JudgeStatusTask m_judgestatustask = new JudgeStatusTask();
				m_judgestatustask.execute(pShuZiSetHealth);
				return null;
			}

		}

		@Override
		protected void onPostExecute(JudgeCurStatus judgestatusresult) {
			// A null result leaves the progress dialog and state untouched, because the fallback
			// task reports on its own. The button is re-enabled either way.
			if (judgestatusresult != null) {
				m_judgestatusresult = judgestatusresult;
				updateJudgeStatusResultToChessBoard(m_judgestatusresult);
				showJudgeStatusReuslt_Network(m_judgestatusresult
						);
				// UI操作，比如提示框什么的
				cancelProgressDialog();
				updateState(11);

			}

			judgestatusbtn.setEnabled(true);
		}
	}

	/**
	 * 盘面判断task
	 */
	public class JudgeStatusTask extends
			AsyncTask<ShuZiSetHealth[], Integer, JudgeCurStatus> {

		@Override
		protected JudgeCurStatus doInBackground(
				ShuZiSetHealth[]... params) {
			try {
				// Judging works on the clone, so the board in play is not changed by the
				// background thread.
				cwygo_judgestatus = CloneWyGo(cwygo);
				ShuZiSetHealth[] pShuZiSetHealth = params[0];
				// 分配给算法引擎的虚点数组
				short wSetCoord[] = new short[MainHelper.MAX_WORDCOORD];

				int nSetStoneTimes = shuziTimes;

				if (shuziTimes > 16)
					nSetStoneTimes = 16;
				if (cwygo_judgestatus != null) {
					JudgeCurStatus judgestatusresult = cwygo_judgestatus
							.JudgeCurStatus(pShuZiSetHealth,
									nSetStoneTimes);
					// Each local judgement raises shuziTimes; the next call still passes at most
					// 16.
					shuziTimes++;
					// 判断命子之后轮到谁下棋了
					int ncurmovecolor = cwygo_judgestatus
							.GetNextMoveColor();
					StepInfo[] pAllStepInfo = cwygo_judgestatus
							.GetAllStepInfo();
					short wAllCoord[] = new short[pAllStepInfo.length];
					for (int i = 0; i < pAllStepInfo.length; i++) {
						wAllCoord[i] = pAllStepInfo[i].m_wCoord;
					}
					// 当前行棋方取下一手颜色的对方
					judgestatusresult.curmovecolor = ChessColor
							.GetRivalColor(ncurmovecolor);

					// Drops the clone so the next judgement starts from a fresh copy.
					cwygo_judgestatus = null;
					return judgestatusresult;

				}
			} catch (Exception e) {

			}

			// Any exception or a failed clone ends here. onPostExecute then does nothing, and
			// unlike the network task it does not touch judgestatusbtn.
			return null;
		}

		@Override
		protected void onPostExecute(JudgeCurStatus judgestatusresult) {
			if (judgestatusresult != null) {
				m_judgestatusresult = judgestatusresult;
				updateJudgeStatusResultToChessBoard(m_judgestatusresult);
				showJudgeStatusReuslt_Network(m_judgestatusresult
						);
				// UI操作，比如提示框什么的
				cancelProgressDialog();
				updateState(11);
			}
		}
	}
}
