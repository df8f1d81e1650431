/*
 * Replays a saved game record on a Go board so the user can step through it, have it judged or
 * counted, and run AI analysis. onCreate sizes the page through MainHelper, wires the buttons and
 * chart, builds a GameEngine bound to the ChessBoard view, and then startReview hands the
 * GameHistory from the launching Intent to that engine. Almost every control forwards to the
 * engine, and the navigation buttons first call recoverChessBoard. A static flag shared by all
 * instances stops the interstitial ad from loading again once one has been received or shown. The
 * network hooks do nothing, and accepting an invite ends the review.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.ADSuyiInterstitialAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiInterstitialAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.common.ImageButtonTouchListener;
import com.telnozo.entity.GameHistory;
import com.telnozo.network.dto.CountResult;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;

import java.util.HashSet;

/**
 * Implements the chart listener so that a tap on a point in the analysis line chart goes straight
 * to the engine, which moves the review to match.
 */
public class GameHistoryReviewActivity extends TelnozoNetActivity implements
		OnChartValueSelectedListener {
	/**
	 * Created in onCreate after the buttons are wired. That is fine because the click listeners
	 * read this field only when a click happens.
	 */
	private GameEngine gameEngine;
	private int nAIFlag = 0;
	private LineChart lineChart;
	private ImageButton fastMoveNextbtn;
	private ImageButton fastMovePrebtn;
	private ImageButton movePrevbtn;
	private ImageButton moveNextbtn;
	private ImageButton returnbtn;
	private ImageButton countbtn;
	/**
	 * Holds only a default. onCreate replaces it with the size from the layout helper before
	 * initAllButtons reads it, so that call order must stay.
	 */
	private int nButtonWidth = 60;
	/**
	 * Assigned only when the game menu opens. setKomi, which can only be reached from this button,
	 * writes the new label back into it.
	 */
	private Button komiSet;
	private int guanggaoHightPixels;
	private LinearLayout gameanniu;
	/**
	 * Static, so it outlives this activity and stays set for later review screens. onAdReceive and
	 * onAdExpose set it, and onAdFailed leaves it unchanged.
	 */
	public static boolean showedchapingad = false;
	
	private ADSuyiInterstitialAd interstitialAd;
	private ADSuyiInterstitialAdInfo interstitialAdInfo;
	/**
	 * Passed unchanged to setOnlySupportPlatform each time an ad is set up.
	 */
	public static String INTERSTITIAL_AD_ONLY_SUPPORT_PLATFORM = null; // 限定展示的广告平台
	/**
	 * Read only in onAdExpose.
	 */
	public static boolean INTERSTITIAL_AD_AUTO_CLOSE = true;
	public static boolean INTERSTITIAL_AD_PLAY_WITH_MUTE = false; // 视频广告静音播放
	@Override
	protected void refresh() {
	}

	@Override
	protected void networkconnected() {
	}

	@Override
	protected void networkdisconn() {
	}

	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		// Returns a new empty set on each call, so this screen asks for no network message types.
		return new HashSet<Integer>();
	}

	@Override
	protected void initHandler() {
	}

	@Override
	protected void doSthBeforeAcceptInvite() {
		// The review is ended and the activity finished before the delegated-start flag is raised,
		// so this board screen is gone when the invited game begins.
		exit();
		MainHelper.setDelegatedToStartGame(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		boolean wide = MainHelper.isWideScreen(this);
		MainHelper.initBoardActivityScreenSize(this, wide);
		int boardTitleContentHeight = MainHelper.computeBoardTitleContentHeight(this, wide);
		// Sets the static zoom height before setContentView, so the value is in place before the
		// layout inflates the board.
		ChessBoard.setzoomButtonHeight(boardTitleContentHeight);
		setContentView(R.layout.game_history_review);
		if (wide) {
			MainHelper.centerBoardPageIfNeeded(this);
			MainHelper.applyFoldLetterboxAfterLayout(this);
		}

		int bottomButtonHeight = MainHelper.gameBottomBarHeight;
		int screenWidthMain = MainHelper.screenWidth;
		guanggaoHightPixels = MainHelper.guanggaoBarHeight;
		PreferenceManager.getDefaultSharedPreferences(this);
			
		View wholepage = findViewById(R.id.mmpage);
        // Drawable alpha runs from 0 to 255, so 200 keeps the page background about 78 percent
        // opaque.
        wholepage.getBackground().setAlpha(200);
		FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.main_frame);
		int topShift;
		if (wide) {
			// The first entry of the returned array is the board's top offset, used at
			// chessboard.setTopOffset below. The second is the square size for the bottom buttons.
			int[] dims = MainHelper.applyWideBoardPageLayout(this, boardTitleContentHeight, 7);
			topShift = dims[0];
			nButtonWidth = dims[1];
		} else {
			int[] dims = MainHelper.applyNarrowBoardPageLayout(this, boardTitleContentHeight, 7);
			topShift = dims[0];
			nButtonWidth = dims[1];
		}
		screenWidthMain = MainHelper.screenWidth;
		ChessBoard chessboard = (ChessBoard) findViewById(R.id.qipan);
		gameanniu = (LinearLayout)findViewById(R.id.menubuttons);
		// The bottom rule is added only when the bar sits in a RelativeLayout. Any other parent
		// keeps its layout params unchanged.
		if (gameanniu.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gameanniu
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			gameanniu.setLayoutParams(params);
		}
		// The chart and buttons come before the engine, the engine is attached to the board before
		// the top offset and Go button are applied, and startReview runs last because it needs a
		// working engine.
		initLineChart();
		initAllButtons();
		gameEngine = new GameEngine(this, chessboard);
		chessboard.setGameEngine(gameEngine);
		chessboard.setTopOffset(topShift);
		mainFrameLayout.addView(chessboard.getGoButton());
		startReview();
		// All three conditions must hold: no ad shown yet in this process, the helper allows it,
		// and lifeIsUsedByStar returns false.
		if (!showedchapingad) {
			if (MainHelper.canShowChaPingAd(this)) {
				boolean shallshow = !TelnozoUtil.lifeIsUsedByStar(this);
				if (shallshow) {
					initChaiPingAd();
				}
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		// Restores the fold-screen aspect before the base class tears the activity down.
		MainHelper.restoreFoldScreenPortraitAspect(this);
		super.onDestroy();
	}

	private void startReview(){
	     Intent intent = getIntent();
         // The record goes to the engine as it is, with no null check. A missing importgame extra
         // counts as 0.
         GameHistory gameHistory = (GameHistory) intent.getSerializableExtra("STR_GAME_HISTORY");
         int importgameflag = intent.getIntExtra("importgame", 0);
         gameEngine.startGameHistoryReview(gameHistory,importgameflag);
	}
	/**
	 * Closes the review in the engine before finishing. The back key, the return button and invite
	 * acceptance all go through here.
	 */
	private void exit() {
		gameEngine.endGameHistoryReview();
		finish();
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		gameEngine.onValueSelected(e,h);
	}

	@Override
	public void onNothingSelected() {
		
		
	}
	   /**
	    * The chart and its cancel button both start invisible. Cancel hides them both again and
	    * tells the engine to close the AI review.
	    */
	   private void initLineChart(){
	    	lineChart = (LineChart)findViewById(R.id.fupanlineChart);
	    	lineChart.setOnChartValueSelectedListener(this);
	    	lineChart.setVisibility(View.INVISIBLE);
	    	ImageButton cancel_btn = (ImageButton)findViewById(R.id.fupanlineChart_cancel_btn);
	    	if (cancel_btn != null) {
	    		cancel_btn.setVisibility(View.INVISIBLE);
	    		cancel_btn.setOnTouchListener(new ImageButtonTouchListener());
	    		cancel_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						lineChart.setVisibility(View.INVISIBLE);
						ImageButton cancel_btn = (ImageButton)findViewById(R.id.fupanlineChart_cancel_btn);
						if (cancel_btn != null) {
							cancel_btn.setVisibility(View.INVISIBLE);
						}
						gameEngine.close_ai_fupan();
					}

				});
	    	}

	    }
		/**
		 * Attaches the handlers for every control and makes each bottom image button a square
		 * whose side is nButtonWidth. The layout params are changed in place during onCreate,
		 * before the first layout pass.
		 */
		private void initAllButtons(){
			Button judgebtn = (Button) findViewById(R.id.judgestatusbtn);
			judgebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The AI helper flags are cleared on every press, even when the engine state
					// makes the rest a no-op.
					gameEngine.clearAIHelperFlags();
					// State 11 makes the button stop judging, state 10 ignores the press, and any
					// other state starts judging with a null argument.
					if (gameEngine.getState() == 11) {
						gameEngine.StopJudgeStatus();
					} else {
						if (gameEngine.getState() == 10){
							return;
						}
						gameEngine.judgestatus(null);
					}
				}
			});
			Button aifupanbtn = (Button) findViewById(R.id.aifupanbtn);
			aifupanbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					gameEngine.click_aifunpan();
				}
			});  
			Button aigomabtn = (Button) findViewById(R.id.aigomapbtn);
			aigomabtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					gameEngine.click_aigomap();
				}
			});  
			Button aiwinratebtn = (Button) findViewById(R.id.aiwinratebtn);
			aiwinratebtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					gameEngine.click_aisuggest();
				}
			});  
			ImageButton morefunc_btn = (ImageButton) findViewById(R.id.morefunctionbtn);
			morefunc_btn.setOnTouchListener(new ImageButtonTouchListener());
			morefunc_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					doGameMenu();
				}
			});   
			
			returnbtn = (ImageButton)findViewById(R.id.returnbtn);
			returnbtn.getLayoutParams().height = nButtonWidth;
			returnbtn.getLayoutParams().width  = nButtonWidth;
			returnbtn.setOnTouchListener(new ImageButtonTouchListener());
			returnbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					exit();
				}
			});
			
			fastMovePrebtn = (ImageButton) findViewById(R.id.fast_moveprevbtn);
			fastMovePrebtn.getLayoutParams().height = nButtonWidth;
			fastMovePrebtn.getLayoutParams().width  = nButtonWidth;
			fastMovePrebtn.setOnTouchListener(new ImageButtonTouchListener());
			fastMovePrebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Each step button first restores the board and turns auto-show off, so a
					// manual step doesn't race the auto-play thread.
					gameEngine.recoverChessBoard();
					gameEngine.setAutoShowOn(false);
					gameEngine.fastMovePrev();
				}
			});
	
			movePrevbtn = (ImageButton) findViewById(R.id.moveprevbtn);
			movePrevbtn.getLayoutParams().height = nButtonWidth;
			movePrevbtn.getLayoutParams().width  = nButtonWidth;
			movePrevbtn.setOnTouchListener(new ImageButtonTouchListener());
			movePrevbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					gameEngine.recoverChessBoard();
					gameEngine.setAutoShowOn(false);
					gameEngine.movePrev(true);
				}
			});
			moveNextbtn = (ImageButton) findViewById(R.id.movenextbtn);
			moveNextbtn.getLayoutParams().height = nButtonWidth;
			moveNextbtn.getLayoutParams().width  = nButtonWidth;
			moveNextbtn.setOnTouchListener(new ImageButtonTouchListener());
			moveNextbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					gameEngine.recoverChessBoard();
					gameEngine.setAutoShowOn(false);
					gameEngine.moveNext(true);	
				}
			});
	
			fastMoveNextbtn = (ImageButton) findViewById(R.id.fast_movenextbtn);
			fastMoveNextbtn.getLayoutParams().height = nButtonWidth;
			fastMoveNextbtn.getLayoutParams().width  = nButtonWidth;
			fastMoveNextbtn.setOnTouchListener(new ImageButtonTouchListener());
			fastMoveNextbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Unlike the other step buttons, this one doesn't change the auto-show
					// setting.
					gameEngine.recoverChessBoard();
					gameEngine.fastMoveNext();
				}
			});
		    // This is the same view as morefunc_btn above. A View keeps only one click listener,
		    // so this listener replaces the earlier one, and the button is also sized here.
		    ImageButton morefunctionbtn = (ImageButton) findViewById(R.id.morefunctionbtn);
		    morefunctionbtn.getLayoutParams().height = nButtonWidth;
		    morefunctionbtn.getLayoutParams().width  = nButtonWidth;
		    morefunctionbtn.setOnTouchListener(new ImageButtonTouchListener());
	
		    morefunctionbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					doGameMenu();				
				}
			});
	
			countbtn = (ImageButton) findViewById(R.id.countbtn);
			countbtn.getLayoutParams().height = nButtonWidth;
			countbtn.getLayoutParams().width  = nButtonWidth;
			countbtn.setOnTouchListener(new ImageButtonTouchListener());
			countbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					gameEngine.recoverChessBoard();
					// In state 6 the stored local count result is shown again. OK calls
					// continuePlayGame, and the negative button only closes the dialog. Any other
					// state starts a new count.
					if (gameEngine.getState() == 6){
						CountResult cr = gameEngine.getLocalCountResult();
						// Builds the dialog text from the two sides' value counts, the winning
						// color and the result code in the CountResult.
						String msg = gameEngine.composeCountResultMessage(cr.getnBlackValueCount(), cr.getnWhiteValueCount(), cr.getnWinColor(), cr.getnGameResult());
						AlertDialog.Builder builder = new AlertDialog.Builder(GameHistoryReviewActivity.this);
						builder.setTitle(getApplicationContext().getString(R.string.activity_019));
						builder.setMessage(msg);
						builder.setNegativeButton(getApplicationContext().getString(R.string.cont_shuzi), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
						builder.setPositiveButton(getApplicationContext().getString(R.string.ok),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
									gameEngine.continuePlayGame();
							}
						});
						builder.show();
					} else {
						count();
					}
				}
			});
		}

	private void count(){
		gameEngine.count(null);
	}
	/**
	 * Handles every key itself and returns true, so the system never runs its own handling. Back
	 * with repeat count 0 leaves the review, and the volume keys change the music stream with the
	 * system volume UI shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
			exit();
		}
		AudioManager audioManager =(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);			
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_VOLUME_UP:
	    	audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
	    	break;
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	    	audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
		    break;
	    }
	    return true;
	}
	/**
	 * Dialog for editing the komi. Empty text just closes it. Text such as "6.5" becomes 6.5f,
	 * goes to the engine, and then the menu label is rebuilt from the engine's getKomi. Text that
	 * won't parse returns before dismiss, so the dialog stays open.
	 */
	public void setKomi(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.komi_setting_dialog);
		dialog.setCanceledOnTouchOutside(false);
		Button cancelBtn = (Button)dialog.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		Button okBtn = (Button)dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText edit_komi_setting = (EditText)dialog.findViewById(R.id.edit_komi_setting);	
				String text = edit_komi_setting.getText().toString();
				if(text.length() >0){
					float komi;
					try {
						komi = Float.parseFloat(text);
					} catch (NumberFormatException e) {
						return;
					}
					gameEngine.setKomi(komi);
					String komiInfo = String.format(getString(R.string.game_komi_setting_format),gameEngine.getKomi());
					komiSet.setText(komiInfo);
				}
				dialog.dismiss();
			}		
		});
		dialog.show();
	}
	/**
	 * Builds the review menu. The auto-move and move-number labels show the state at the moment
	 * the menu opens, and each click reads the live value again before toggling.
	 */
	private void doGameMenu(){
		gameEngine.clearAIHelperFlags();
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_menu_historyreview_dialog);
		dialog.setCanceledOnTouchOutside(false);
		Button play_with_kata = (Button) dialog.findViewById(R.id.playwith_katago);
		play_with_kata.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				dialog.dismiss();
				// Both play buttons tell the engine to start a game from this position, false for
				// the normal mode and true for the super mode, and then finish this screen.
				gameEngine.startPlayWithKata(false);
				finish();
			}
		});  
		Button play_with_kata_super = (Button) dialog.findViewById(R.id.playwith_katago_super);
		play_with_kata_super.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.startPlayWithKata(true);
				finish();
			}
		});  
		Button output_sgf = (Button) dialog.findViewById(R.id.game_menu_output_sgf);
		output_sgf.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.start_sgf_export();
			}
		});    
		Button output_gif = (Button) dialog.findViewById(R.id.game_menu_output_gif);
		output_gif.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.start_GifCreate_Process();
			}
		});  
		Button automove = (Button) dialog.findViewById(R.id.game_menu_automove);
		if (gameEngine.isAutoShowOn()) {
			automove.setText(getApplicationContext().getString(R.string.menu_close_automove_title));
		} else {
			automove.setText(getApplicationContext().getString(R.string.menu_automove_title));
		}
		automove.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				dialog.dismiss();
				// When switching on, the flag is set before the thread starts, so the thread sees
				// auto-show already enabled.
				if (gameEngine.isAutoShowOn()) {
					gameEngine.setAutoShowOn(false);
				} else {
					gameEngine.setAutoShowOn(true);
					gameEngine.startAutoShowThread();
				}
			}
		});  
		komiSet = (Button)dialog.findViewById(R.id.game_komi_setting);
		String komiInfo = String.format(getString(R.string.game_komi_setting_format),gameEngine.getKomi());
		komiSet.setText(komiInfo);
		komiSet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setKomi();
			}
		});
		Button showmoveno = (Button) dialog.findViewById(R.id.game_menu_showmoveno);
		if (ChessBoard.showmoveno) {
			showmoveno.setText(getApplicationContext().getString(R.string.menu_close_showmoveno_title));
		} else {
			showmoveno.setText(getApplicationContext().getString(R.string.menu_showmoveno_title));
		}
		showmoveno.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Reads the static flag on ChessBoard, which is shared with every other board
				// screen.
				if (ChessBoard.showmoveno) {
					gameEngine.closeShowMoveNo();
				} else {
					gameEngine.showMoveNo();
				}
				
			}
		});

		Button help = (Button)dialog.findViewById(R.id.more_function_help);
		help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the help page in the app's own web activity. The type extra is fixed at
				// 255.
				Intent i = new Intent(GameHistoryReviewActivity.this, TelnozoWebActivity.class);
				i.putExtra("type", 255);
				i.putExtra("url", "https://www.game-help.example/intro.html");
				startActivity(i);			
			}		
		});
		Button canel = (Button)dialog.findViewById(R.id.more_function_cancel);
		canel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}	
		});
		dialog.show();
	}
	
	/**
	 * Creates the interstitial, applies the platform and mute settings, then loads. onAdReceive
	 * stores the info, sets the static flag and shows the ad at once. A failure only logs, so the
	 * flag stays false and a later review screen will try again.
	 */
	private void initChaiPingAd() {

		interstitialAd = new ADSuyiInterstitialAd(this);

		// 设置此次广告只展示对应平台的广告
		interstitialAd.setOnlySupportPlatform(INTERSTITIAL_AD_ONLY_SUPPORT_PLATFORM);

		// 广告拓展参数设置
		ADSuyiExtraParams localExtraParams = new ADSuyiExtraParams.Builder()
				.setVideoWithMute(INTERSTITIAL_AD_PLAY_WITH_MUTE)  //设置视频广告静音播放
				.build();
		interstitialAd.setLocalExtraParams(localExtraParams);

		// 广告事件监听
		interstitialAd.setListener(new ADSuyiInterstitialAdListener() {
			@Override
			public void onAdReady(ADSuyiInterstitialAdInfo adInfo) {
				Log.d("joygoad", "onAdReady...");
			}
			@Override
			public void onAdReceive(ADSuyiInterstitialAdInfo adInfo) {
				showedchapingad = true;
				interstitialAdInfo = adInfo;

				ADSuyiAdUtil.showInterstitialAdConvenient(GameHistoryReviewActivity.this, interstitialAdInfo);

				Log.d("joygoad", "onAdReceive...");
			}
			@Override
			public void onAdExpose(ADSuyiInterstitialAdInfo adInfo) {
				Log.d("joygoad", "onAdExpose...");
				showedchapingad = true;
				// The branch body is empty, so this setting has no effect here.
				if (INTERSTITIAL_AD_AUTO_CLOSE) {
				}
			}
			@Override
			public void onAdClick(ADSuyiInterstitialAdInfo adInfo) {
				Log.d("joygoad", "onAdClick...");
			}
			@Override
			public void onAdClose(ADSuyiInterstitialAdInfo adInfo) {
				Log.d("joygoad", "onAdClose...");
			}
			@Override
			public void onAdFailed(ADSuyiError error) {
				if(error != null) {
					Log.d("joygoad", "onAdFailed..."+error.toString());
				}
			}
		});
		// The placement id string is passed to loadAd as it is.
		String placementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
		interstitialAd.loadAd(placementId);
	}
	
}
