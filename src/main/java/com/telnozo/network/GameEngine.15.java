package com.telnozo.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import com.telnozo.activity.MainHelper;
import com.telnozo.entity.GameHistory;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.ChangedStone;
import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.network.dto.CountResult;
import com.telnozo.network.dto.NetworkPartnerAskAgreeCountResultInfo;
import com.telnozo.network.util.NetUtils;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.BadgeButton;
import com.telnozo.view.ChessBoard;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the game state around CWyGo and runs its network and engine work in AsyncTasks: AI life
 * solution, diamond purchase, local and network counting, the watching heartbeat, the two-step
 * undo and saving the record to the server.
 */
public class GameEngine {
	private ChessBoard chessBoard;

	public String scan_gamesgf;
	public int scan_firstmoveColor = 2;
	public int scan_lifemode = 1;
	private float fsettedkomi = 7.5f;
	private boolean in_purchase_process = false;

	private int state;
	BadgeButton aibtn;

	private int rangziNum;

	private boolean isInWatching;
	private Activity activity;
	private int mode;
	private CWyGo cwygo;
	ShuZiSetHealth[] pShuZiSetHealth; // 当前给出的数子信息
	private int shuziTimes = 0;

	private int machineChessColor = 1;

	class AILifeSolutionProcess extends AsyncTask<String, String, String> {

		public String strFrom;

		@Override
		protected String doInBackground(String... param) {
			// A null engine returns null, so onPostExecute only resets the dialog and the button.
			if (cwygo == null){
				return null;
			}
			try {
				JSONObject joBody = new JSONObject();
				// The scan fields and the komi are read at request time, so changes made after
				// execute() but before the background run are sent.
				joBody.put("sgf", scan_gamesgf);
				joBody.put("firstmovecolor", scan_firstmoveColor);
				joBody.put("lifemode", scan_lifemode);
				joBody.put("komi", fsettedkomi);
				String strBody = joBody.toString();

				String strUrl = String.format("https://%s/flask/v1/telnozo/ai/lifesolution/%d", MainHelper.getaiproxydomain(),
						NetworkEngine.instance().getMyUserId());

				strUrl = NetworkEngine.urlAddSessionKey(strUrl);

				URL reqUrl = new URL(strUrl);

				HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Content-Length", String.valueOf(strBody.getBytes().length));

				OutputStream outStream = conn.getOutputStream();
				outStream.write(strBody.getBytes());
				outStream.flush();
				outStream.close();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn.getInputStream();
					String strResult = NetUtils.readString(inputStream);
					return strResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				// The dialog is dismissed and the button re-enabled before parsing, so both are
				// reset even on a null or unparsable response.
				cancelProgressDialog();
				if (aibtn != null)
					aibtn.setEnabled(true);
				if (response != null && response != "") {
					JSONObject joResponse = new JSONObject(response);
					int retcode = joResponse.getInt("code");
					// Remaining uses are decreased only after a successful solution is shown. A
					// code of -400 leads to the top-up flow instead.
					if (retcode >= 0) {
						showAILifeSolution(joResponse);
						MainHelper.decreaseFunctionRemainTimes(activity, "ailifesolution");	//减少剩余次数
						updateBtnBadges();
					} else if (retcode == -400) {
						toAddDiamond();
					} else {
						String errormsg = joResponse.getString("msg");
						showAlert(errormsg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(response);
		}
	};

	class ConsumeDiamondProcess extends AsyncTask<Integer, Integer, String> {

		public int productid;

		@Override
		protected String doInBackground(Integer... param) {
			// The flag is set on the worker thread and cleared in onPostExecute on both the
			// success path and the JSON error path.
			in_purchase_process = true;
			try {
				productid = param[0];
				NetworkEngine.instance().getCurGameInfo().getnBlackUserID();
				NetworkEngine.instance().getCurGameInfo().getnWhiteUserID();

				JSONObject joBody = new JSONObject();
				String strBody = joBody.toString();

				String strUrl = String.format("https://www.goserver.example/flask/v1/telnozo/order/consumediamond/%d/%d", NetworkEngine.instance().getMyUserId(),
						productid);

				String strSessionKey = "";
				try {
					strSessionKey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				strUrl = NetworkEngine.urlAddSessionKey(strUrl + "?sessionkey=" + strSessionKey);

				URL reqUrl = new URL(strUrl);

				HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Content-Length", String.valueOf(strBody.getBytes().length));

				OutputStream outStream = conn.getOutputStream();
				outStream.write(strBody.getBytes());
				outStream.flush();
				outStream.close();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn.getInputStream();
					String strResult = NetUtils.readString(inputStream);
					return strResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the request fails, the literal "success" reaches onPostExecute. It is not JSON,
			// so parsing throws and only the purchase flag is cleared.
			return "success";
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				JSONObject joResponse = new JSONObject(response);
				int retcode = joResponse.getInt("code");
				if (retcode >= 0) {
					// Each product id range starts its own paid feature. Ids outside 20 to 31 only
					// recharge their remaining times.
					if (productid >= 20 && productid <= 23) {
						startGoMapAction();
					} else if (productid >= 24 && productid <= 25) {
						startScanAISuggestAction();
					} else if (productid >= 26 && productid <= 27) {
						startAISuggestAction();
					} else if (productid >= 28 && productid <= 29) {
						startWinrateSeriesAction();
					} else if (productid >= 30 && productid <= 31) {
						startAILifeSolutionAction();
					}
					// Remaining times are recharged after the action has been started, for every
					// id with a non-negative code.
					reCharageFunctionRemainTimes(productid);
				} else if (retcode == -400) {
					toAddDiamond();
				} else {
					String errormsg = joResponse.getString("msg");
					showAlert(errormsg);
				}
				in_purchase_process = false;
			} catch (JSONException e) {
				e.printStackTrace();
				in_purchase_process = false;
			}
			super.onPostExecute(response);
		}
	};

	// 计子线程
	class CountTask extends AsyncTask<ShuZiSetHealth[], Integer, CountResult> {
		@Override
		protected CountResult doInBackground(ShuZiSetHealth[]... params) {
			try {
				// Counting runs on a clone so that ShuZi_Chinese cannot change the engine of the
				// live game. If the clone is null, the result stays 0 and the board stays all
				// zero, yet a CountResult is still returned.
				CWyGo tempcwygo = CloneWyGo(cwygo);

				ShuZiSetHealth[] pShuZiSetHealth = params[0];
				// The native count fills this board. It holds 512 entries, while the network path
				// uses MAX_WORDCOORD.
				short[] GBoard = new short[512];
				// Only the first min(shuziTimes, 16) entries are passed. Since shuziTimes is read
				// before the increment, the first count passes 0 entries, the second passes 1, and
				// from the seventeenth count on the cap of 16 holds.
				int count = (shuziTimes <= 16) ? shuziTimes : 16;

				int gameresult = 0;
				if (tempcwygo != null)
					gameresult = tempcwygo.ShuZi_Chinese(false, GBoard, pShuZiSetHealth, count);
				shuziTimes++;
				CountResult mCountResult = new CountResult(gameresult, GBoard);
				return mCountResult;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(CountResult mCountResult) {
			if (mCountResult != null) {
				setLocalCountResult(mCountResult);
				if (mode == 2) { // 网络对局，发送数子结果给网络
					// In force-count state the result is sent as agreement. Otherwise it is sent
					// as a count result.
					if (isInForceCountState()) {
						NetworkPartnerAskAgreeCountResultInfo mNetworkPartnerAskAgreeCountResultInfo = new NetworkPartnerAskAgreeCountResultInfo(
								mCountResult.getnGameResult(), mCountResult.getnWinColor(), mCountResult.getnBlackValueCount(), mCountResult
										.getnWhiteValueCount());
						agreeCountResultToNetworkPartner(mNetworkPartnerAskAgreeCountResultInfo);
					} else {
						countWithResult(mCountResult);
					}
				}
				// The board and state 6 are updated only for a non-null result, so a failed count
				// leaves the dialog open.
				updateCountResultToChessBoard(mCountResult);
				updateState(6);
				cancelProgressDialog();
			}
		}
	};

	class CountTaskNetwork extends AsyncTask<ShuZiSetHealth[], Integer, CountResult> {
		@Override
		protected CountResult doInBackground(ShuZiSetHealth[]... params) {
			try {
				ShuZiSetHealth[] pShuZiSetHealth = params[0];
				short[] GBoard = new short[MainHelper.MAX_WORDCOORD];
				// The same cap of 16 applies as in the local count, and shuziTimes is not
				// incremented on this path.
				int count = (shuziTimes <= 16) ? shuziTimes : 16;

				JSONObject joBody = new JSONObject();
				joBody.put("userid", NetworkEngine.instance().getMyUserId());
				joBody.put("op", "shuzicount2021");
				joBody.put("vip", TelnozoUtil.userIsStar(activity));
				joBody.put("komi", fsettedkomi);
				joBody.put("from", String.format("android_%s_%d,", "shuzicount2021", mode));
				joBody.put("boardsize", MainHelper.WYLINES);
				joBody.put("nextmovecolor", cwygo.GetNextMoveColor());
				// 1 走棋信息
				JSONObject joStepsObj = new JSONObject();
				joStepsObj.put("stepcount", cwygo.GetCurrentStep());
				// 走棋结果
				StepInfo[] sptstepinfo = cwygo.GetAllStepInfo();
				JSONArray jarray = new JSONArray();
				for (int i = 0; i < sptstepinfo.length; i++) {
					JSONObject joMove = new JSONObject();
					try {
						// Only the coordinate of each step is sent, indexed in move order.
						jarray.put(i, sptstepinfo[i].getM_wCoord());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				joStepsObj.put("steps", jarray);

				// 数子参数
				JSONArray jArrayItems = new JSONArray();
				for (int i = 0; i < count; i++) {
					JSONObject joTemp = new JSONObject();
					joTemp.put("SetCoord", pShuZiSetHealth[i].getwSetCoord());
					// Both fields are filled from getwSetCoord.
					joTemp.put("SetHealth", pShuZiSetHealth[i].getwSetCoord());
					jArrayItems.put(i, joTemp);
				}
				joStepsObj.put("stepInfoArray", jArrayItems);
				joBody.put("data", joStepsObj);

				String strBody = joBody.toString();
				String sRequstUrl = String.format("https://%s/flask/v1/app/count", MainHelper.getaiproxydomain());

				try {
					String strUrl = NetworkEngine.urlAddSessionKey(sRequstUrl);
					URL url = new URL(strUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestProperty("Content-Length", String.valueOf(strBody.getBytes().length));

					OutputStream outStream = conn.getOutputStream();
					outStream.write(strBody.getBytes());
					outStream.flush();
					outStream.close();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = conn.getInputStream();
						String strResponse = NetUtils.readString(inputStream);

						JSONObject joResponse = new JSONObject(strResponse);
						if (joResponse.getInt("retcode") >= 0) {
							int gameresult = joResponse.getInt("GameResult");
							String strControls = joResponse.getString("Controls");
							if (strControls != null && strControls.length() > 0) {
								// Controls must hold at least MAX_WORDCOORD characters, one digit
								// per point, with '2' stored as 2. A shorter string throws inside
								// the try, and the code falls back to the local count.
								for (int i = 0; i < MainHelper.MAX_WORDCOORD; i++) {
									GBoard[i] = (short) (strControls.charAt(i) - '0');
								}
								return new CountResult(gameresult, GBoard);

							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 联网数子失败时改为本地数子
				new CountTask().execute(pShuZiSetHealth);
				return null;
			} catch (Exception e) {
				// The outer field is used because the local array may not have been assigned when
				// the exception was thrown.
				new CountTask().execute(GameEngine.this.pShuZiSetHealth);
				return null;
			}

		}

		@Override
		protected void onPostExecute(CountResult mCountResult) {
			if (mCountResult != null) {
				setLocalCountResult(mCountResult);
				if (mode == 2) {
					if (isInForceCountState()) {
						NetworkPartnerAskAgreeCountResultInfo mNetworkPartnerAskAgreeCountResultInfo = new NetworkPartnerAskAgreeCountResultInfo(
								mCountResult.getnGameResult(), mCountResult.getnWinColor(), mCountResult.getnBlackValueCount(), mCountResult
										.getnWhiteValueCount());
						agreeCountResultToNetworkPartner(mNetworkPartnerAskAgreeCountResultInfo);
					} else {
						countWithResult(mCountResult);
					}

				}
				updateCountResultToChessBoard(mCountResult);
				updateState(6);
				cancelProgressDialog();
			}
		}
	};

	class WatchingHearteatTimer extends AsyncTask<Integer, Integer, Integer> {// 围观心跳线程

		@Override
		protected Integer doInBackground(Integer... settings) {
			final int roomid = settings[0];
			final int deskid = settings[1];
			// The loop wakes every 4 minutes and checks state again after each sleep, so a change
			// to 7 during the sleep sends no more requests. An interrupt ends the loop.
			while (state != 7) {
				try {
					Thread.sleep(4 * 60 * 1000);
				} catch (InterruptedException e) {
					Log.e(WatchingHearteatTimer.class.getCanonicalName(), "Interrupted");
					break;
				}
				if (state != 7 && isInWatching()) {
					// The heartbeat stops once the watched room or desk differs from the pair this
					// task was started with, so an old timer never polls a new game.
					if (NetworkEngine.instance() != null && NetworkEngine.instance().getLocalWatchGameInfo() != null
							&& NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID() == roomid
							&& NetworkEngine.instance().getLocalWatchGameInfo().getnGameDeskID() == deskid) {
						NetworkEngine.instance().getGameInfo(roomid, deskid, 0);
					} else {
						break;
					}
				}
			}
			return 0;
		}
	};

	class ReopenTask extends
			AsyncTask<Integer, Integer, SparseArray<ArrayList<ChangedStone>>> {
		private int lastState;

		@Override
		protected SparseArray<ArrayList<ChangedStone>> doInBackground(
				Integer... params) {
			lastState = params[0];
			// 悔两步棋
			SparseArray<ArrayList<ChangedStone>> array = new SparseArray<ArrayList<ChangedStone>>(
					2);
			ArrayList<ChangedStone> list1 = new ArrayList<ChangedStone>();
			// Both undone steps add their stones to list1 and their removed stones to list2, so
			// the UI applies the two undos as one change. RependMove mutates the live engine from
			// the background thread.
			ArrayList<ChangedStone> list2 = new ArrayList<ChangedStone>();
			reopen(list1, list2);
			reopen(list1, list2);
			array.put(0, list1);
			array.put(1, list2);
			return array;
		}

		private void reopen(ArrayList<ChangedStone> list1,
				ArrayList<ChangedStone> list2) {
			cwygo.RependMove();

			ChangedStone[] changedStones2 = cwygo.GetCurStepAddStones();
			ChangedStone[] changedStones = cwygo.GetCurStepDeleteStones();

			for (ChangedStone stone : changedStones2) {
				list1.add(stone);
			}
			for (ChangedStone stone : changedStones) {
				list2.add(stone);
			}
		}

		@Override
		protected void onPostExecute(SparseArray<ArrayList<ChangedStone>> result) {
			ArrayList<ChangedStone> list1 = result.get(0);
			ArrayList<ChangedStone> list2 = result.get(1);
			ChangedStone[] changedStones = null;
			ChangedStone[] changedStones2 = null;
			// If a list is empty, its array stays null, and that null is what updateChessBoard
			// receives.
			if (list1.size() > 0) {
				changedStones = new ChangedStone[list1.size()];
				for (int j = 0; j < list1.size(); j++) {
					changedStones[j] = list1.get(j);
				}
				chessBoard.addChess(changedStones);
			}
			if (list2.size() > 0) {
				changedStones2 = new ChangedStone[list2.size()];
				for (int j = 0; j < list2.size(); j++) {
					changedStones2[j] = list2.get(j);
				}
				chessBoard.deleteChess(changedStones2);
			}
			updateChessBoard(changedStones, changedStones2, true);
			// The state saved before the undo is restored only after the board has been redrawn.
			updateState(lastState);
		}

	}

	class UpdateLocalGameToSvrTask extends
			AsyncTask<Integer, Integer, Short> {
		/**
		 * The history passed in is kept so that it can be saved locally if the upload fails.
		 */
		UpdateLocalGameToSvrTask(GameHistory paramGameHistory) {
			this.savedGameHistory = paramGameHistory;
		}

		public GameHistory savedGameHistory;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Short doInBackground(Integer... nEventType) {
			final short ACK_NOT_AUTHORIED_ERROR = -1;
			final short ACK_JASON_ERROR = -2;
			final short ACK_EXCEPTION_ERROR = -3;
			short nResult = 0;
			int nWinColor = nEventType[0];
			int nCondition = nEventType[1];
			int nUserID = 10001;
			if (NetworkEngine.instance() != null) {
				nUserID = NetworkEngine.instance().getMyUserId();
			}

			try {
				int blackuserid = 0;
				int whiteuserid = 0;

				// In modes 6 to 10 a fixed id stands for the machine side. In any other mode both
				// ids start as the user's own.
				if (mode == 8) {
					blackuserid = 1297763;
				} else if (mode == 7) {
					blackuserid = 1297765;
				} else if (mode == 6) {
					blackuserid = 1297767;
				} else if (mode == 9) {
					blackuserid = 1297768;
				} else if (mode == 10) {
					blackuserid = 1297770;
				} else {
					blackuserid = NetworkEngine.instance().getMyUserId();
				}
				// In mode 0 the user is both players. Otherwise machineChessColor 2 keeps the
				// fixed id as black and makes the user white, and any other value makes the user
				// black and the fixed id white.
				if (mode == 0) {
					blackuserid = NetworkEngine.instance().getMyUserId();
					whiteuserid = blackuserid;
				} else {
					if (machineChessColor == 2) {
						whiteuserid = NetworkEngine.instance().getMyUserId();
					} else {
						whiteuserid = blackuserid;
						blackuserid = NetworkEngine.instance().getMyUserId();
					}
				}

				JSONObject jo = new JSONObject();
				jo.put("userid", nUserID);
				jo.put("wincolor", nWinColor);
				jo.put("gameendresult", nCondition);
				jo.put("rangzimunber",rangziNum);// 记录让子数
				jo.put("blackuserid", blackuserid);
				jo.put("whiteuserid", whiteuserid);
				// 2游戏信息
				JSONObject joStepsObj = new JSONObject();
				joStepsObj.put("stepcount", cwygo.GetCurrentStep());
				// 走棋结果
				StepInfo[] sptstepinfo = cwygo.GetAllStepInfo();
				JSONArray jarray = new JSONArray();
				for (int i = 0; i < sptstepinfo.length; i++) {
					JSONObject joMove = new JSONObject();
					try {
						jarray.put(i, sptstepinfo[i].getM_wCoord());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				joStepsObj.put("steps", jarray);

				jo.put("data", joStepsObj);

				String strBody = jo.toString();

				String strUrl = "https://www.goserver.example/cgi-bin/listgamerecord?op=savegame&userid=" + nUserID;
				String strSessionKey = "";
				try {
					strSessionKey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				strUrl = strUrl + "&sessionkey=" + strSessionKey;
				strUrl = NetworkEngine.urlAddSessionKey(strUrl);
				URL reqUrl = new URL(strUrl);

				HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Content-Length", String.valueOf(strBody.getBytes().length));

				OutputStream outStream = conn.getOutputStream();
				outStream.write(strBody.getBytes());
				outStream.flush();
				outStream.close();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn.getInputStream();

					String response = NetUtils.readString(inputStream);
					JSONObject joResponse = new JSONObject(response);

					if (joResponse.getInt("retcode") >= 0) {
						nResult = 0;
					} else {
						String errmsg = joResponse.getString("errormsg");
						showAlert(errmsg);
						nResult = ACK_NOT_AUTHORIED_ERROR;
					}
				} else {
					// A non-200 status still yields 0, so it does not trigger the local save in
					// onPostExecute.
					nResult = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				nResult = ACK_JASON_ERROR;
			} catch (Exception e) {
				e.printStackTrace();
				nResult = ACK_EXCEPTION_ERROR;
			}
			return nResult;
		}

		@Override
		protected void onProgressUpdate(Integer... progressParams) {
		}

		@Override
		protected void onPostExecute(Short result) {
			// Only negative codes (not authorised, JSON error or exception) lead to saving the
			// record locally.
			if (result < 0) { // 没保存成功
				saveGameHistoryRecordNew(savedGameHistory);
			}
		}
	};

}
