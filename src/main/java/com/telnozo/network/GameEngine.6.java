package com.telnozo.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.camera.ScanLifeActivity;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.JudgeCurStatus;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.BadgeButton;
import com.umeng.analytics.MobclickAgent;

/**
 * Drives one board screen: judge results, AI features and the paid-use dialogs in front of them.
 * The integer mode picks behaviour per screen; mode 12 switches the usage key and price text to
 * the scan variants.
 */
public class GameEngine {
	private int mode;
	private Activity activity;
	
	private CWyGo cwygo;
	
	private int aigomapcalltimes = 0;
	boolean bcalcgomap = false;
	/**
	 * Shared by click_aisuggest and click_ailifesolution. Whichever sets it, the next click on
	 * either button takes that button's "turn off" branch.
	 */
	private int nAIFlag = 0;
	/**
	 * Only click_aihelpbtn toggles this, so it is independent of nAIFlag.
	 */
	private int nAIFlag2 = 0;
	public String scan_gamesgf;
	public int scan_firstmoveColor = 2;
	public int scan_lifemode = 1;
	
	BadgeButton aihelpbtn, aibtn, aigomap, ailifesolutionbtn;
	//consume purchase
	private boolean in_purchase_process = false;
	
	/**
	 * Builds the judge summary and shows it in the title. MainHelper.language == 0 selects the
	 * escaped-text version and any other value selects English; both branches must stay in step.
	 */
	public void showJudgeStatusReuslt(JudgeCurStatus jcs){
		updateStatusText(activity.getString(R.string.judge_status_notify));
		// Stones counted for Black are Black's area, plus White stones Black captured, plus White
		// dead stones counted twice. For example, 60 area, 3 captured and 2 dead give 60 + 3 + 4 =
		// 67.
		int nBlackCount = jcs.BlackMu.length 
				+ jcs.nWhiteKilledStoneCount
    				+ jcs.WhiteDeadStones.length*2;
		int nWhiteCount = jcs.WhiteMu.length
				+ jcs.nBlackKilledStoneCount
    				+ jcs.BlackDeadStones.length*2;
		String cResult = new String();
		// Komi is truncated before subtracting, then 1 more is taken off. With komi 7.5, 67 vs 50
		// gives 67 - 50 - 7 - 1 = 9. A result of exactly 0 takes the Black-ahead branch.
		int nCountResult = nBlackCount - nWhiteCount - (int) getKomi() - 1;
		// Integer division truncates toward zero, so differences of 250 and -250 give 2 and -2.
		// Any gap under 100 gives 0, which lands in the else branch on both sides.
		int nValueResult = (jcs.nBlackTotalValue - jcs.nWhiteTotalValue)/100;
		if(MainHelper.language == 0){
			cResult += "\u9ed1\u65b9\u5b9e\u5730" + nBlackCount + "\u76ee,\u767d\u65b9\u5b9e\u5730" + nWhiteCount + "\u76ee,";
	    	if(nCountResult >= 0){
	    		cResult += "\u9ed1\u65b9\u5b9e\u5730\u4f18\u52bf " + nCountResult + " \u76ee,";
	    		cResult += "\u9ed1\u65b9\u7efc\u8bc4" + jcs.nBlackTotalValue/100 
	    				+ "\u767d\u65b9\u7efc\u8bc4" + jcs.nWhiteTotalValue/100;
				if (nValueResult > 0) {
					cResult += ",\u9ed1\u65b9\u7efc\u8bc4\u4f18\u52bf " + nValueResult + "\u3002";
				} else {
					cResult += ",\u4f46\u662f,\u767d\u65b9\u7efc\u8bc4\u4f18\u52bf" + ( -nValueResult )+ "\u3002";
				}
	    	}else{
	    		cResult += "\u767d\u65b9\u5b9e\u5730\u9886\u5148 " + ( -nCountResult )+ " \u76ee,";
	    		cResult += "\u9ed1\u65b9\u7efc\u8bc4" + jcs.nBlackTotalValue/100 
	    				+ "\u767d\u65b9\u7efc\u8bc4" + jcs.nWhiteTotalValue/100;
				if (nValueResult < 0) {
					cResult += ",\u767d\u65b9\u65b9\u7efc\u8bc4\u4f18\u52bf " + ( -nValueResult)+ "\u3002";
				} else {
					cResult += ",\u4f46\u662f,\u9ed1\u65b9\u7efc\u8bc4\u4f18\u52bf" + nValueResult + "\u3002";
				}
	    	}
		}else{
			cResult += "Black points is " + nBlackCount + ", White points is " + nWhiteCount + ", ";
	    	if(nCountResult >= 0){
	    		cResult += "Black points more " + nCountResult + "than White";
	    		cResult += "Black total value " + jcs.nBlackTotalValue/100 
	    				+ "White total value " + jcs.nWhiteTotalValue/100;
				if (nValueResult > 0) {
					cResult += ", Black total value more than " + nValueResult + ".";
				} else {
					cResult += ", but, White total value more than " + ( -nValueResult )+ ".";
				}
	    	}else{
	    		cResult += "White points more " + ( -nCountResult )+ "than Black";
	    		cResult += "Black total value " + jcs.nBlackTotalValue/100 
	    				+ "White total value " + jcs.nWhiteTotalValue/100;
				if (nValueResult < 0) {
					cResult += ", White total value more than " + ( -nValueResult)+ "\u3002";
				} else {
					cResult += ", but, Black total value more than " + nValueResult + "\u3002";
				}
	    	}
		}
		updateTitleText(cResult);
	}
	
	/**
	 * The returned view is not attached to anything; the caller must add it. Tapping it ends
	 * judging.
	 */
	public View showJudgeStatusResult(String notify){
		TextView btnJudgeStop = new TextView(activity);
		btnJudgeStop.setBackgroundColor(Color.argb(255, 205, 152, 88));
		btnJudgeStop.setTextColor(Color.BLACK);
		btnJudgeStop.setTextSize(12);
		btnJudgeStop.setText(notify);
		btnJudgeStop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StopJudgeStatus();
			}
		});
		return btnJudgeStop;
	}
    
    /**
     * Builds a second engine by replaying the source's step list into a fresh CWyGo. An empty
     * history passes a length of 0.
     */
    public static CWyGo CloneWyGo(CWyGo cwygo){
    	CWyGo cwygo2 = new CWyGo();    	
    	StepInfo [] si = cwygo.GetStepInfo();
    	cwygo2.Start(0, 2, 2, 0, si, si.length);
 	
    	return cwygo2;
    }
	
	public void start_purchase_aifunpan(){
		if(in_purchase_process) return;
		int funprice;
		// The value handed to ConsumeDiamondProcess depends only on whether the user is a star
		// user.
		if (TelnozoUtil.userIsStar(activity)) {
			funprice = 28;
		} else {
			funprice = 29;
		}
		if(funprice > 0){
			in_purchase_process = true;
			new ConsumeDiamondProcess().execute(funprice);
		}
	}
	
	/**
	 * Remaining free uses start the feature directly. Otherwise the no-notice preference decides
	 * between buying at once and showing the purchase dialog.
	 */
	public void click_aifunpan(){
		if(MainHelper.getFunctionRemainTimes(activity, "aiwinrateseries") > 0)
			start_ai_fupan();
		else{
			// Per-feature key. Once stored as true, later clicks skip the dialog and go straight
			// to purchase.
			String strNoNoticeKey = "aiwinrateseries" + "_no_notice";
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			boolean noNotice = sp.getBoolean(strNoNoticeKey, false);
			if(noNotice){
				start_purchase_aifunpan();
				return;
			}
			// Format arguments are the star price, the non-star price, then the price that applies
			// to this user.
			String cNotice = String.format(activity.getString(R.string.winrate_serise_purchase_info),
					MainHelper.getWinrateSeriesPrice(true),
					MainHelper.getWinrateSeriesPrice(false),
					(TelnozoUtil.userIsStar(activity)?
							MainHelper.getWinrateSeriesPrice(true) : 
								MainHelper.getWinrateSeriesPrice(false)));
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);	  
			View layout = activity.getLayoutInflater().inflate(R.layout.purchase_dialog, null);			
			builder.setView(layout);
			TextView title = (TextView)layout.findViewById(R.id.title);
			TextView message = (TextView)layout.findViewById(R.id.message);
			title.setText(activity.getString(R.string.consume_purchase_title));
			message.setText(cNotice);
			Button cancel = (Button)layout.findViewById(R.id.purchase_cancel);		
			Button btnbuyvip = (Button)layout.findViewById(R.id.purchase_buy_vip);		
			Button btnviewprice = (Button)layout.findViewById(R.id.purchase_view_price);		
			Button nonotice = (Button)layout.findViewById(R.id.purchase_view_no_notice);		
			Button continuebtn = (Button)layout.findViewById(R.id.purchase_continue);		
			final AlertDialog dialog = builder.create();
			// Listeners are attached after show(); they are set on the inflated views themselves,
			// so taps still reach them.
			dialog.show();
			if(!TelnozoUtil.userIsStar(activity))
				builder.setNegativeButton(activity.getString(R.string.life_to_buy_vip), 
						new android.content.DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {									
								toBuyVIP();							
							}
				});
			else
				btnbuyvip.setVisibility(layout.GONE);
			cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}				
			});
			btnbuyvip.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					toBuyVIP();
					dialog.dismiss();
				}				
			});
			btnviewprice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showAICallPrice();
					dialog.dismiss();
				}				
			});
			nonotice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean(strNoNoticeKey, true);
					// commit() writes synchronously, so the choice is stored before the purchase
					// starts.
					e.commit();
					start_purchase_aifunpan();
					dialog.dismiss();
				}				
			});
			continuebtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					start_purchase_aifunpan();
					dialog.dismiss();
				}				
			});
		}
	}
	
	public void click_aigomap(){
		if(cwygo == null) return;
		// A second click turns the map off. It resets the call counter and resyncs the game, and
		// mode 0 also goes back to watch mode 0.
		if(bcalcgomap){
			aigomapcalltimes = 0;
			bcalcgomap = false;
			aigomap.setText(R.string.btn_aigomap_title);
			syncGame();
			if(mode == 0){
				setWatchMode(0);
			}
		}
		else{
			String strMode = "aigomap";
			if(mode == 12)
				strMode = "aigomap_scan";
			String strNoNoticeKey = strMode + "_no_notice";
			if(MainHelper.getFunctionRemainTimes(activity, strMode) > 0)
				startGoMapAction();
			else{
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				boolean noNotice = sp.getBoolean(strNoNoticeKey, false);
				if(noNotice){
					start_purchase_ai_aigomap();
					return;
				}
				String cNotice = String.format(activity.getString(R.string.gomap_purchase_info),
						MainHelper.getGoMapPrice(true),
						MainHelper.getGoMapPrice(false),
						(TelnozoUtil.userIsStar(activity)?
								MainHelper.getGoMapPrice(true) : 
									MainHelper.getGoMapPrice(false)));
				// Mode 12 replaces the notice with the scan price set. The key was already
				// switched above.
				if(mode == 12){
					cNotice = String.format(activity.getString(R.string.scan_gomap_purchase_info),
							MainHelper.getGoMapForScanPrice(true),
							MainHelper.getGoMapForScanPrice(false),
							(TelnozoUtil.userIsStar(activity)?
									MainHelper.getGoMapForScanPrice(true) : 
										MainHelper.getGoMapForScanPrice(false)));						
				}
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);	  
				View layout = activity.getLayoutInflater().inflate(R.layout.purchase_dialog, null);			
				builder.setView(layout);
				TextView title = (TextView)layout.findViewById(R.id.title);
				TextView message = (TextView)layout.findViewById(R.id.message);
				title.setText(activity.getString(R.string.consume_purchase_title));
				message.setText(cNotice);
				Button cancel = (Button)layout.findViewById(R.id.purchase_cancel);		
				Button btnbuyvip = (Button)layout.findViewById(R.id.purchase_buy_vip);		
				Button btnviewprice = (Button)layout.findViewById(R.id.purchase_view_price);		
				Button nonotice = (Button)layout.findViewById(R.id.purchase_view_no_notice);		
				Button continuebtn = (Button)layout.findViewById(R.id.purchase_view_no_notice);		
				continuebtn = (Button)layout.findViewById(R.id.purchase_continue);		
				final AlertDialog dialog = builder.create();
				dialog.show();
				if(!TelnozoUtil.userIsStar(activity))
					builder.setNegativeButton(activity.getString(R.string.life_to_buy_vip), 
							new android.content.DialogInterface.OnClickListener(){
								public void onClick(DialogInterface arg0, int arg1) {									
									toBuyVIP();							
								}
					});
				else
					btnbuyvip.setVisibility(layout.GONE);
				cancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}				
				});
				btnbuyvip.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						toBuyVIP();
						dialog.dismiss();
					}				
				});
				btnviewprice.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showAICallPrice();
						dialog.dismiss();
					}				
				});
				nonotice.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
						SharedPreferences.Editor e = sp.edit();
						e.putBoolean(strNoNoticeKey, true);
						e.commit();
						start_purchase_ai_aigomap();
						dialog.dismiss();
					}				
				});
				continuebtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						start_purchase_ai_aigomap();
						dialog.dismiss();
					}				
				});
			}
		}
	}
	
	/**
	 * Opens the price page in the in-app web activity, with type 255.
	 */
	public void showAICallPrice(){
		Intent intent = new Intent(activity, TelnozoWebActivity.class);
		intent.putExtra("type", 255);
		intent.putExtra("url", "https://www.go-analysis.example/analysis/product");
		activity.startActivity(intent);
	}
	
	
	public void click_aihelpbtn(){
		// In mode 2 the helper can be blocked outright by MainHelper.noaihelperover3d().
		if(mode == 2 && MainHelper.noaihelperover3d()) return;
		
		if(nAIFlag2 == 0){
			nAIFlag2 = 1;
			MobclickAgent.onEvent(activity, "callaiview");
			// Network-game modes spend one helper use for the current game ID and refresh the
			// badges before requesting a move. Other modes only toggle the flag and the button
			// text.
			if(mode == 2 || mode == 6
					|| mode == 9 || mode == 10
					|| mode == 7 || mode == 8)
			{
				//网络对局次数限制
				MainHelper.decreaseAIHelpTimesInNetGame(activity,
						NetworkEngine.instance().getCurGameInfo().nGameID);
				updateBtnBadges();
				Kata_GetNextMove("viewnorate");
			}
			
			// The buttons may not be bound on every screen, hence the null checks.
			if(aihelpbtn != null){
				aihelpbtn.setText(R.string.btn_aiwinrateend_title);
			}				
		}
		else{
			nAIFlag2 = 0;
			clearAIHelperFlags();
			if(aihelpbtn != null){
				aihelpbtn.setText(R.string.btn_ai_select_title);
			}
		}
	}

	
	public void click_aisuggest(){
		// In mode 3 the suggestion can be disabled, and then only an alert is shown.
		if(mode == 3 && !MainHelper.viewnetgamecanuseaisuggest()){
			showAlert(activity.getString(R.string.not_available_function_title));
			return;
		}
    	// The flag is checked here but not set; check_aisuggest leads to either the action or the
    	// purchase path.
    	if(nAIFlag == 0){
    		check_aisuggest();
    	}
    	else{
    		nAIFlag = 0;
    		closeAIMoveDetail();
    		clearAIHelperFlags();

    		if(aibtn != null){
    			aibtn.setText(R.string.btn_aiwinrate_title);
    		}     	
    	}		
	}
	
	/**
	 * Same gate as click_aifunpan: free uses first, then the no-notice shortcut, then the dialog.
	 * Mode 12 uses the scan key and prices.
	 */
	public void check_aisuggest(){
		String cNoticeKey = "aisuggest";
		if(mode == 12)
			cNoticeKey = "aisuggest_scan";
		String strNoNoticeKey = cNoticeKey + "_no_notice";
		if(MainHelper.getFunctionRemainTimes(activity, cNoticeKey) > 0)
			startAISuggestAction();
		else{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			boolean noNotice = sp.getBoolean(strNoNoticeKey, false);
			if(noNotice){
				start_purchase_ai_aisuggest();
				return;
			}
			String cNotice = String.format(activity.getString(R.string.aisuggest_purchase_info),
					MainHelper.getAISuggestPrice(true),
					MainHelper.getAISuggestPrice(false),
					(TelnozoUtil.userIsStar(activity)?
							MainHelper.getAISuggestPrice(true) : 
								MainHelper.getAISuggestPrice(false)));
			if(mode == 12){
				cNotice = String.format(activity.getString(R.string.aisuggest_scan_purchase_info),
							MainHelper.getAISuggestForScanPrice(true),
							MainHelper.getAISuggestForScanPrice(false),
							(TelnozoUtil.userIsStar(activity)?
									MainHelper.getAISuggestForScanPrice(true) : 
										MainHelper.getAISuggestForScanPrice(false)));
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);	  
			View layout = activity.getLayoutInflater().inflate(R.layout.purchase_dialog, null);			
			builder.setView(layout);
			TextView title = (TextView)layout.findViewById(R.id.title);
			TextView message = (TextView)layout.findViewById(R.id.message);
			title.setText(activity.getString(R.string.consume_purchase_title));
			message.setText(cNotice);
			Button cancel = (Button)layout.findViewById(R.id.purchase_cancel);		
			Button btnbuyvip = (Button)layout.findViewById(R.id.purchase_buy_vip);		
			Button btnviewprice = (Button)layout.findViewById(R.id.purchase_view_price);		
			Button nonotice = (Button)layout.findViewById(R.id.purchase_view_no_notice);		
			Button continuebtn = (Button)layout.findViewById(R.id.purchase_continue);		
			final AlertDialog dialog = builder.create();
			dialog.show();
			if(!TelnozoUtil.userIsStar(activity))
				builder.setNegativeButton(activity.getString(R.string.life_to_buy_vip), 
						new android.content.DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {									
								toBuyVIP();							
							}
				});
			else
				btnbuyvip.setVisibility(layout.GONE);
			cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}				
			});
			btnbuyvip.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					toBuyVIP();
					dialog.dismiss();
				}				
			});
			btnviewprice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showAICallPrice();
					dialog.dismiss();
				}				
			});
			nonotice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean(strNoNoticeKey, true);
					e.commit();
					start_purchase_ai_aisuggest();
					dialog.dismiss();
				}				
			});
			continuebtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					start_purchase_ai_aisuggest();
					dialog.dismiss();
				}				
			});
		}
	}
	
	public void start_purchase_ai_lifesolution(){
		if(in_purchase_process) return;
		int funprice;
		if (TelnozoUtil.userIsStar(activity)) {
			funprice = 30;
		} else {
			funprice = 31;
		}
		if(funprice > 0){
			in_purchase_process = true;
			new ConsumeDiamondProcess().execute(funprice);
		}
	}
	
	public void startAILifeSolutionAPICall(){
    	// The progress dialog is shown before the async task starts so that it covers the whole
    	// call.
    	showProgressDialog();
		new AILifeSolutionProcess().execute();    		
	}
	
	/**
	 * Replaces the engine and the scan parameters, then refreshes the badges from the new state.
	 */
	public void setScanLifeGameSGF(CWyGo cwygo, String gamesgf, int firstmoveColor, int lifemode){
		this.cwygo = cwygo;
		this.scan_gamesgf = gamesgf;
		this.scan_firstmoveColor = firstmoveColor;
		this.scan_lifemode = lifemode;
		
		updateBtnBadges();
	}
	
	public void startAILifeSolutionAction() {
		startAILifeSolutionAPICall();
		if (ailifesolutionbtn != null) {
			ailifesolutionbtn.setText(R.string.btn_aiwinrateend_title);
			ailifesolutionbtn.setEnabled(true);
		}
	}

	/**
	 * The flag is set before the check so that the next click turns the feature off. The off
	 * branch also resets the scan game.
	 */
	public void click_ailifesolution(){
    	if(nAIFlag == 0){
    		nAIFlag = 1;
    		check_ailifesolution();
    	}
    	else{
    		nAIFlag = 0;
    		closeAIMoveDetail();
    		clearAIHelperFlags();

    		if(ailifesolutionbtn != null){
    			ailifesolutionbtn.setText(R.string.scan_life_ai_title);
    		}     	
    		((ScanLifeActivity)activity).ResetGame();
    	}		
	}
}
