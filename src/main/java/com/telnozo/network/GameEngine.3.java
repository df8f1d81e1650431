package com.telnozo.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.TextView;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.JudgeCurStatus;
import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.BadgeButton;
import com.umeng.analytics.MobclickAgent;
import java.util.concurrent.ExecutorService;
import org.json.JSONException;
import org.json.JSONObject;

public class GameEngine {
	private Activity activity;//context.

	private CWyGo cwygo;// 底层中控代理类
	private int m_myKilledCostTime = 0;
	private int m_machineKilledcostTime = 0;
	private int myChessColor = 2;// 我的子颜色默认是黑
	private int machineChessColor = 1;// 机器的子颜色默认是白
	private int mode;// Game Mode.
	private int rangziNum;// 让子数
	private int rule;// 规则
	private int requestLevel;// 请求的引擎等级
	private int state;// 游戏状态
	private int shuziTimes;// 记录数子次数
	ShuZiSetHealth[] pShuZiSetHealth; // 设置死子
	private int old_state;// 记录上一个状态，方便恢复。
	private int stepCount;// 记录下棋步数

	private ImageButton movePrevbtn;
	private ImageButton moveNextbtn;
	private ImageButton fastMovePrebtn;
	private ImageButton fastMoveNextbtn;
	ImageButton reopenbtn;
	ImageButton passbtn;
	ImageButton countbtn;
	ImageButton returnbtn;
	ImageButton resginbtn;
	ImageButton peacebtn;

	BadgeButton aibtn;
	BadgeButton aifupanbtn;
	BadgeButton aigomap;
	BadgeButton aihelpbtn;
	BadgeButton ailifesolutionbtn;
	BadgeButton judgestatusbtn;

	private TextView statusTv;
	
	private ExecutorService LIMITED_TASK_EXECUTOR;

	private String strBlackPlayer = new String();
	private String strWhitePlayer = new String();
	
	private String strBlackPlayer2 = new String();
	private String strWhitePlayer2 = new String();

	private boolean infupanstatus = false;

	private JudgeCurStatus m_judgestatusresult = null;


	public void saveLocalGame(String filename, JSONObject obj) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		// apply() writes to disk asynchronously. The in-memory preferences are updated at once, so
		// a read right after this call sees the new value.
		editor.putString(filename, obj.toString());
		editor.apply();
	}

	/**
	 * 删除本地保存的棋谱。
	 */
	public void deleteLocalGame(String strFileName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		// The key is kept with an empty value rather than removed. readLocalGame treats this as no
		// saved game.
		editor.putString(strFileName, "");
		editor.apply();
	}


	/**
	 * 读取本地保存的棋谱
	 */
	public JSONObject readLocalGame(String filename) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String value = prefs.getString(filename, "");

		// An entry cleared by deleteLocalGame holds an empty string. It ends up as null, just as a
		// value that fails to parse as JSON does.
		if (value == "")
			return null;

		JSONObject obj = null;
		try {
			obj = new JSONObject(value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}



	/**
	 * 删除最后一次本地保存的棋谱。
	 */
	public void deleteLastLocalGame() {
		// Only these modes have a save file. In any other mode this does nothing.
		if (mode == 1
				|| mode == 0
				|| mode == 6
				|| mode == 13
				|| mode == 9
				|| mode == 10
				|| mode == 11
				|| mode == 7
				|| mode == 8) {
			deleteLocalGame(getSaveFileName(mode));
		}
	}

	/**
	 * 初始化计时器。
	 */
	private void initTimeCounter() {

		if (mode == 0
				|| mode == 1
				|| mode == 6
				|| mode == 13
				|| mode == 9
				|| mode == 10
				|| mode == 11
				|| mode == 7
				|| mode == 8 || 
				mode == 2 || mode == 3 ) {
			// Every listed mode runs the time-count task. Mode 2 additionally starts the
			// countdown.
			new TimeCountTask().executeOnExecutor(LIMITED_TASK_EXECUTOR,0);
		}

		if (mode == 2) {// 网络对战
			startCountdown();
		}
	}

	public void updateState(int newState) {

		// State 7 is terminal for this method: once reached, every later call returns at once and
		// neither the buttons nor the status text change again.
		if (state == 7) {
			return;
		}
		// Returns before the state is assigned, so a call made while no engine exists leaves the
		// state as it was.
		if(cwygo==null){
			return;
		}
		// Both values are read from the engine before the new state is stored. The move count
		// decides whose turn it is in a four-player game.
		int nextColor = cwygo.GetNextMoveColor();
		int nTotalMoveNum = cwygo.GetCurrentStep();

		state = newState;

		if ( mode == 3 && getWatchMode() == 0 ){
			String nextPlayer = "";
			if (NetworkEngine.instance()
					.getCurGameInfo().nFourPlayGameFlag > 0) {
				// In a four-player game the seat cycles every four moves: 0 is the first black, 1
				// the first white, 2 the second black and 3 the second white. For example, after 6
				// moves, 6 % 4 = 2 selects the second black player.
				int mov = nTotalMoveNum % 4;
				if (mov == 0) {
					nextPlayer = NetworkEngine
							.instance()
							.getCurGameInfo()
							.getStrBlackNick()
							+ " "
							+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
									 NetworkEngine.instance()
											.getCurGameInfo().getnBlackUserScore());
				} else if (mov == 1) {
					nextPlayer = NetworkEngine
							.instance()
							.getCurGameInfo()
							.getStrWhiteNick()
							+ " "
							+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
									 NetworkEngine.instance()
											.getCurGameInfo().getnWhiteUserScore());
				} else if (mov == 2) {
					nextPlayer = NetworkEngine
							.instance()
							.getCurGameInfo()
							.getStrBlackNick2()
							+ " "
							+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
									 NetworkEngine.instance()
											.getCurGameInfo().getnBlackUserScore2());
				} else if (mov == 3) {
					nextPlayer = NetworkEngine
							.instance()
							.getCurGameInfo()
							.getStrWhiteNick2()
							+ " "
							+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
									 NetworkEngine.instance()
											.getCurGameInfo().getnWhiteUserScore2());
				}
			} else {
				String myLevel = UserProfileHelper.calculateLevel(activity.getApplicationContext(),
						NetworkEngine.instance().getCurGameInfo()
								.getnBlackUserScore());
				String oppoLevel = UserProfileHelper.calculateLevel(activity.getApplicationContext(),
						NetworkEngine.instance().getCurGameInfo()
								.getnWhiteUserScore());
				if (nextColor == 2) {
					nextPlayer = NetworkEngine.instance().getCurGameInfo()
							.getStrBlackNick() + " " + myLevel + " ";
				} else {
					nextPlayer = NetworkEngine.instance().getCurGameInfo()
							.getStrWhiteNick() + " " + oppoLevel + " ";
				}

			}

			String strState = activity.getString(R.string.waiting_text_watch)+" "+nextPlayer + " "
					+ activity.getString(R.string.move_text);
			if (isInForceCountState()) {
				strState += activity.getString(R.string.activity_073);
			}
			
			updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer, strBlackPlayer2,
    				strWhitePlayer2,"");// 设置标题上的信息
			updateStatusText(strState);
			setButtonsEnabled(true);
		}
		
		// The count button shows the count icon in every state except 6, which swaps it to the
		// finish icon below.
		if(state!=6){
			countbtn.setImageResource(R.drawable.count);
		}
		if(isInForceCountState()){
			setImageButtonEnabled(countbtn,false);
		}
		// 设置符合条件的按钮的可用状态。
		if (newState == 2) {
            // 轮到你执棋

            if (mode == 1
					|| mode == 6
					|| mode == 13
					|| mode == 9
					|| mode == 10
					|| mode == 11
					|| mode == 8
					|| mode == 7
					|| mode == 2) {
				
            
				if(isInForceCountState()){
					updateStatusText(activity.getString(R.string.activity_067));
				}else{
					updateStatusText(activity.getString(R.string.activity_066));
				}

			} else {
			
				updateStatusText("");
			}
			setButtonsEnabled(true);
		} else if (newState == 3) {
            if (TelnozoUtil.bKataGoModelLoaded) {
				if (mode == 13
					|| mode == 8
					|| mode == 7
					|| mode == 6) {
                    updateStatusText(activity.getString(R.string.local_ai_isthinking));
				} else {
					updateStatusText(activity.getString(R.string.activity_090));
				}
            } else {
				updateStatusText(activity.getString(R.string.activity_090));
            }
			setButtonsEnabled(false);

		} else if (newState == 4) {
			updateStatusText(activity.getString(R.string.activity_068));
			setButtonsEnabled(false);

		} else if (newState == 9) {
			updateStatusText(activity.getString(R.string.activity_069));
			setButtonsEnabled(false);

		} else if (newState == 5) {
			updateStatusText(activity.getString(R.string.activity_070));
			setButtonsEnabled(false);

		} else if (newState == 6) {// 数子
			
			updateStatusText(activity.getString(R.string.activity_071));
			countbtn.setImageResource(R.drawable.finish);
			setImageButtonEnabled(countbtn,true);

		} else if (newState == 8) {
			if (this.mode == 2) {// 对方执棋

				String otherName = "";
				if (NetworkEngine.instance()
						.getCurGameInfo().nFourPlayGameFlag > 0) {

					// Same four-seat rotation as the watch branch above, here used to name the
					// opponent being waited on.
					int mov = nTotalMoveNum % 4;
					if (mov == 0) {
						otherName = NetworkEngine
								.instance()
								.getCurGameInfo()
								.getStrBlackNick()
								+ " "
								+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
										 NetworkEngine.instance()
												.getCurGameInfo().getnBlackUserScore());
					} else if (mov == 1) {
						otherName = NetworkEngine
								.instance()
								.getCurGameInfo()
								.getStrWhiteNick()
								+ " "
								+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
										 NetworkEngine.instance()
												.getCurGameInfo().getnWhiteUserScore());
					} else if (mov == 2) {
						otherName = NetworkEngine
								.instance()
								.getCurGameInfo()
								.getStrBlackNick2()
								+ " "
								+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
										NetworkEngine.instance()
												.getCurGameInfo().getnBlackUserScore2());
					} else if (mov == 3) {
						otherName = NetworkEngine
								.instance()
								.getCurGameInfo()
								.getStrWhiteNick2()
								+ " "
								+ UserProfileHelper.calculateLevel(activity.getApplicationContext(),
										NetworkEngine.instance()
												.getCurGameInfo().getnWhiteUserScore2());
					}
					updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer, strBlackPlayer2,
		    				strWhitePlayer2,"");// 设置标题上的信息
				} else {
					String myLevel = UserProfileHelper.calculateLevel(activity.getApplicationContext(),
							NetworkEngine.instance().getCurGameInfo()
									.getnBlackUserScore());
					String oppoLevel = UserProfileHelper.calculateLevel(activity.getApplicationContext(),
							NetworkEngine.instance().getCurGameInfo()
									.getnWhiteUserScore());
					// In a two-player game the opponent is whichever side does not carry my user
					// id.
					if (NetworkEngine.instance().getCurGameInfo()
							.getnBlackUserID() == NetworkEngine.instance()
							.getMyUserId()) {
						otherName = NetworkEngine.instance().getCurGameInfo()
								.getStrWhiteNick()
								+ " " + oppoLevel + " ";
					} else {
						otherName = NetworkEngine.instance().getCurGameInfo()
								.getStrBlackNick()
								+ " " + myLevel + " ";
					}
				}

				String strState = activity.getString(R.string.waiting_text)+ " "+ otherName + " "+activity.getString(R.string.move_text);
				if(isInForceCountState()){
					strState += activity.getString(R.string.activity_073);
				}

                updateStatusText(strState);
				setButtonsEnabled(false);
			} else {

				updateStatusText("");
				setButtonsEnabled(true);
			}

		} else {
            updateStatusText("");
			setButtonsEnabled(false);

		}
		// States 10 and 11 disable every button, including count, after the branches above have
		// run. The judge button remains enabled but is relabelled so that it can end judging.
		if (newState == 10 || newState == 11) {
			setButtonsEnabled(false);

			setImageButtonEnabled(countbtn,false);

            judgestatusbtn.setText(R.string.btn_judgestatusend_title);
            judgestatusbtn.setEnabled(true);
        } else {
            judgestatusbtn.setEnabled(true);
            judgestatusbtn.setText(R.string.btn_judgestatus_title);
		}
		updateBtnBadges();

	}

	public void updateBtnBadges(){
		if (mode == 3 || 
				mode == 2 ) {
			if (judgestatusbtn != null && NetworkEngine.instance().getCurGameInfo() != null){
				int count = MainHelper.getRemainJudgeStatusTimesInNetGame(activity, NetworkEngine
						.instance().getCurGameInfo().nGameID);
				// A negative remaining count leaves the badge unchanged.
				if(count>=0)
					judgestatusbtn.setBadgeCount(count);
			}
			if (aihelpbtn != null && NetworkEngine.instance().getCurGameInfo() != null){
				int count = MainHelper.getRemainAIHelpTimesInNetGame(activity, NetworkEngine
						.instance().getCurGameInfo().nGameID);
				if(count>=0)
					aihelpbtn.setBadgeCount(count);
			}
		}
		if(aibtn!=null){
			String buttonName = "aisuggest";
			// Mode 12 reads its remaining uses from separate quota keys.
			if(mode==12){
				buttonName = "aisuggest_scan";
			}
			int count=MainHelper.getFunctionRemainTimes(activity, buttonName);
			aibtn.setBadgeCount(count);
		}
		if(aigomap!=null){
			String buttonName = "aigomap";
			if(mode==12){
				buttonName = "aigomap_scan";
			}
			int count=MainHelper.getFunctionRemainTimes(activity, buttonName);
			aigomap.setBadgeCount(count);
		}
		if(aifupanbtn!=null){
			int count=MainHelper.getFunctionRemainTimes(activity, "aiwinrateseries");
			aifupanbtn.setBadgeCount(count);
		}
		if(ailifesolutionbtn!=null){
			int count=MainHelper.getFunctionRemainTimes(activity, "ailifesolution");
			ailifesolutionbtn.setBadgeCount(count);
		}
	}
	public void setImageButtonEnabled(ImageButton btn,boolean bEnabled){
		if(btn==null)
			return;
		
		int alpha = 255;
		if(!bEnabled){
			alpha = 100;
		}
		
		btn.setEnabled(bEnabled);
		// Disabled buttons are dimmed to alpha 100 out of 255. The button must have a drawable
		// set.
		btn.getDrawable().setAlpha(alpha);
	}
	private void setButtonsEnabled(boolean enabled) {
		
		if (mode == 3
				|| mode == 4
				|| mode == 5) {

			setImageButtonEnabled(movePrevbtn,enabled);
			setImageButtonEnabled(fastMovePrebtn,enabled);
			// In these modes the forward buttons are only touched in state 5. In any other state
			// they keep their previous enabled look.
			if (state == 5) {
				setImageButtonEnabled(moveNextbtn,enabled);
				setImageButtonEnabled(fastMoveNextbtn,enabled);
			}

		} else {
			if (passbtn != null)
				setImageButtonEnabled(passbtn,enabled);

			if (reopenbtn != null) {
				if (NetworkFireHelper.isReopenCountOver(activity.getBaseContext())) {
					setImageButtonEnabled(reopenbtn,false);
				} else {
					setImageButtonEnabled(reopenbtn,enabled);
				}
			}
            if (resginbtn != null) {
				// In mode 2, resigning stays available even while waiting for the opponent.
				if (mode == 2) {
					setImageButtonEnabled(resginbtn,true);
				} else {
					setImageButtonEnabled(resginbtn,enabled);
				}
			}

		}

		// Once the peace request limit is used up, the peace button stays disabled even when the
		// other buttons are enabled.
		if (mode == 2) {
			if (NetworkFireHelper.isAskPeaceCountOver(activity.getBaseContext())) {
				setImageButtonEnabled(peacebtn,false);
			} else {
				setImageButtonEnabled(peacebtn,enabled);
			}
		}

		if (mode == 2) {//网络对弈
			if (state == 6
					|| state == 5 ) {
				setImageButtonEnabled(returnbtn,false);
			} else {
				setImageButtonEnabled(returnbtn,true);
			}
		} else {
			setImageButtonEnabled(returnbtn,true);
		}
		if (mode == 6
				|| mode == 7
				|| mode == 8
				|| mode == 6
				|| mode == 13
				|| mode == 9
				|| mode == 10
				|| mode == 11
				|| mode == 1) {
			setImageButtonEnabled(returnbtn,true);
		}
		// The count button turns on when more than 30 steps have been played (31 qualifies, 30
		// does not), the game is not in forced count and buttons are being enabled. Otherwise it
		// stays on only in the listed modes.
		if(!isInForceCountState() && enabled && stepCount > 30){
			setImageButtonEnabled(countbtn,true);
		}else{
			if (mode == 0
					|| mode == 7
					|| mode == 8
					|| mode == 6
					|| mode == 13
					|| mode == 9
					|| mode == 10
					|| mode == 11
					|| mode == 1
					) {
				setImageButtonEnabled(countbtn,true);
			}
			else{
				setImageButtonEnabled(countbtn,false);
			}
		}


		// Review status keeps the return button usable whatever the mode-based rules above
		// decided.
		if(infupanstatus == true)
		{
			setImageButtonEnabled(returnbtn,true);
		}

		// This runs last, so it overrides any earlier setting of the back buttons. At step 0 they
		// are always disabled. Otherwise they are always enabled, even when enabled is false.
		if(cwygo != null && cwygo.GetCurrentStep() == 0 )
		{
			//当前第0手，回退不可用
			setImageButtonEnabled(movePrevbtn,false);
			setImageButtonEnabled(fastMovePrebtn,false);
		}
		else
		{
			setImageButtonEnabled(movePrevbtn,true);
			setImageButtonEnabled(fastMovePrebtn,true);
		}
	}

	public void updateStatusText(String text) {
		String prefix;
		if (mode == 2) {
			prefix = "";
			// When disconnected, only the disconnect notice is shown and the given text is
			// discarded.
			if (!NetworkEngine.instance().isConnected()) {
				// 网络断开时只显示断线提示
				prefix = activity.getApplicationContext().getString(R.string.net_game_disconn_info);
				text = "";
			} else if (NetworkEngine.instance().getLocalFireGameInfo() == null) {
				// The three-space prefix indents the status text whenever no disconnect notice
				// replaces it.
				prefix = "   ";
			}
		} else {
			prefix = "   ";
		}
		statusTv.setText(prefix + text);
	}

	// 根据棋谱文件或着法序列初始化JNI棋局
	private void initJNI(String gamefilename,StepInfo[] stepInfo, int boardSize) {
		// Init mode 1 is used only for a handicap start with no game file and no step list. A
		// given file resets the handicap to 0, and a step list forces mode 2 again.
		int initmod = 2;
		if (rangziNum > 0) {
			if (gamefilename == null || gamefilename == "") {
				if(stepInfo==null)
					initmod = 1;
			}
		}
		initGameEngine(activity);
		cwygo = new CWyGo(boardSize);
		if (gamefilename != null) {// 指定棋谱
			rangziNum = 0;
			cwygo.Start(0, machineChessColor, initmod, 0, gamefilename, true);
		} else if ((stepInfo != null && stepInfo.length >0) ) { 
			if(rangziNum>0){
					initmod = 2;
			}
			cwygo.Start(0, machineChessColor, initmod, 0, stepInfo, stepInfo.length);
		} 
		else {
			cwygo.Start(0, machineChessColor, initmod, rangziNum, "", true);
		}
	}

	private void initParams(int mode, int rangziNum, int RuleType, int userChessColor, int requestLevel) {
		shuziTimes = 0;
		stepCount = 0;
		// Sixteen slots used as a ring. judgestatus writes at (shuziTimes - 1) % 16, so when
		// shuziTimes is 17 slot 0 is overwritten.
		pShuZiSetHealth = new ShuZiSetHealth[16];
		
		m_myKilledCostTime = 0;
		m_machineKilledcostTime = 0;
		// This runs before the new mode, handicap and colours are stored, so it acts on the mode
		// left from the previous game.
		updateState(1);
		this.mode = mode;
		this.rangziNum = rangziNum;
		this.rule = RuleType;
		this.myChessColor = userChessColor;
		this.requestLevel = requestLevel;
		// The machine always takes the opposite colour: 2 (black by default) against 1 (white).
		if (userChessColor == 2) {
			machineChessColor = 1;
		} else {
			machineChessColor = 2;
		}

	}

	/**
	 * Returns 0 for a stone listed as dead for its own colour in the last judge result. Returns
	 * 100 otherwise, including when there is no result yet or the point is empty.
	 */
	public int getJudgeStatusStoneHealth(short i){
		if(m_judgestatusresult!=null){
           int color = cwygo.GetColor(i);
           if(color == 2){
        	   for(int t = 0;t < m_judgestatusresult.BlackDeadStones.length ;t++ ){
        		   if(i == m_judgestatusresult.BlackDeadStones[t]){
        			   return 0;
        		   }
        	   }
           }else if(color == 1){
        	   for(int t = 0;t < m_judgestatusresult.WhiteDeadStones.length ;t++ ){
        		   if(i == m_judgestatusresult.WhiteDeadStones[t]){
        			   return 0;
        		   }
        	   }
           }
		}
		return 100;
	}

	public void toBuyVIP(){
		MobclickAgent.onEvent(activity, "LifeToBuyVIP");
		Intent  intent = new Intent(activity,ProductListActivity.class);
		activity.startActivity(intent);
	}
	public void showNeedToBuyVIP(int type){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		if(type ==0){
			builder.setMessage(activity.getString(R.string.judge_status_show_lock_info));
		}else if(type == 1){
			builder.setMessage(activity.getString(R.string.aiview_show_lock_info));
		}else if(type == 2){
			builder.setMessage(activity.getString(R.string.aimove_show_lock_info));
		}else if(type == 3){
			builder.setMessage(activity.getString(R.string.aifupan_show_lock_info));
		}else if(type == 4){
			builder.setMessage(activity.getString(R.string.aigomap_show_lock_info));
		}else if(type ==5){
			builder.setMessage(activity.getString(R.string.kata_super_ai_limit_text));
		}
		else if(type ==6){
			builder.setMessage(activity.getString(R.string.kata_normal_ai_limit_text));
		}else{
			builder.setMessage(activity.getString(R.string.will_be_vip_text));
		}
		builder.setPositiveButton(activity.getString(R.string.life_to_buy_vip),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						toBuyVIP();
                    }
                });
		builder.setNegativeButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		
		builder.show();
	}
	
	/**
	 * In modes 2 and 3, running out of remaining judge uses returns before the state changes or
	 * any analytics event is sent.
	 */
	public void judgestatus(ShuZiSetHealth shuzi) {
		
			if(mode == 2 && MainHelper.nojudgestatusover3d()){
				return ;
			}
			if(mode == 2 || mode == 3){
				if(judgestatusbtn != null && NetworkEngine.instance().getCurGameInfo() != null ){
		        	int count = MainHelper.getRemainJudgeStatusTimesInNetGame(activity, NetworkEngine
							.instance().getCurGameInfo().nGameID);
		    		if(count <= 0){
		    			showAlert(activity.getString(R.string.judge_status_times_usedup_title));
		    			return;
		    		}
				}
			}
		MobclickAgent.onEvent(activity, "ClickJudgeStatus");

		// Repeated multi-select count calls keep the state saved on the first entry, so the game
		// can later return to the state it was in before judging began.
		if (shuzi == null)//如果本次不是多选数子进来的，则记录旧状态。
			old_state = state;

		updateState(10);
		
		// A selection is stored only once shuziTimes has been counted up. At 0 the shuzi argument
		// is dropped.
		if (shuzi != null && shuziTimes > 0)
			pShuZiSetHealth[(shuziTimes - 1) % 16] = shuzi;


		showCalcProgressDialog();

		MobclickAgent.onEvent(activity, "calljudgestatus");
		// The whole 16-slot array is passed to the task, including empty slots.
		if (MainHelper.judgestatususenetwork(activity)) {
			new JudgeStatusTaskNetWork().execute(pShuZiSetHealth);
		} else {
			new JudgeStatusTask().execute(pShuZiSetHealth);
		}
	}
	
}
