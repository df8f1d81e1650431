/*
 * Runs the screen for watching a networked Go game at one room and desk, and can also put that
 * screen into review mode. onCreate reads the room and desk from the intent and picks the
 * two-player or four-player layout. It sizes the board and buttons, builds a GameEngine bound to
 * the board, sets up the desk's group chat and asks NetworkEngine for the game info. Server
 * replies come back as Messages on mHandler, for the message types that getNetMessageTypes
 * declares, and are passed to the engine or shown as dialogs. Button and menu handlers call into
 * the same engine. Leaving always goes through exitWatching, and onDestroy quits the chat group.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.common.ImageButtonTouchListener;
import com.telnozo.contact.PlayerProfileActivity;
import com.telnozo.entity.GameHistory;
import com.telnozo.helper.ChatLayoutHelper;
import com.telnozo.helper.CustomMessage;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.network.dto.CountResult;
import com.telnozo.network.dto.GameSimpleInfo;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.NetworkServerGameEndInfo;
import com.telnozo.network.dto.NetworkServerNotifyGameStartInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.dto.ViewGoMoveInfo;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKitHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NetworkWatchActivity extends TelnozoNetActivity
	implements OnChartValueSelectedListener,SoftKeyBoardUtil.SoftKeyboardStateListener
{
	/**
	 * Room and desk come from intent extras, defaulting to 0. They address every game-info,
	 * viewer-list and chat-room request this screen makes.
	 */
	private int roomId;
	private int deskId;

	/**
	 * Created in onCreate after the layout is inflated. Until then mHandler drops every message,
	 * and the click handlers only read this field when they fire.
	 */
	private GameEngine gameEngine;
	
	private ImageButton returnbtn;	//退出按钮
	private ImageButton fastMovePrebtn;
	private ImageButton movePrevbtn;
	private ImageButton moveNextbtn;
	private ImageButton fastMoveNextbtn;
	private ImageButton countbtn;
	private ImageButton	morefunctionbtn;

	/**
	 * Review win-rate chart. It stays hidden until the engine shows it, and its cancel button
	 * hides it again.
	 */
	private LineChart lineChart = null;
	private int chatlayouttop = 0;
	/**
	 * Title bar height taken from the page layout metrics and used as the board's top offset.
	 */
	private int titlebarheight = 0;

	private TableLayout ai_tableLayout = null;

	/**
	 * True while the chat input panel is unfolded. The send button, the close button and a tap on
	 * empty chat space all check it, so unfolding or folding never runs twice in a row.
	 */
	private boolean bShowChatInput = false;
	/**
	 * Chat group id built from the room (1-based) and the desk. For example, roomId 0 and deskId 5
	 * give "gamedesk_1_5".
	 */
	private String strChatRoomID="";
	/**
	 * Set from the "isinfupan" intent extra. In review mode the chat view starts hidden and the
	 * engine starts review once setup ends.
	 */
	private boolean isInFuPan = false;
	private boolean bFourPlayerGame = false;
	private LinearLayout gameanniu;
	private RelativeLayout bottom_im;
	private Button send_im_msg_button;
	private Button close_im_msg_button;

	/**
	 * Side length for the square bottom buttons. The default 60 is replaced by the layout metrics
	 * before initAllButtons applies it, so that call has to come after the layout step.
	 */
	private int nButtonWidth = 60;

	@Override
	public void	onCreate(Bundle savedInstanceState)
	{
		// The extras and screen metrics are read before super.onCreate, so the base class and
		// ChessBoard already see the sizes computed here.
		Intent intent = getIntent();
		roomId = intent.getIntExtra( "STR_ROOM_ID", 0 );
		deskId = intent.getIntExtra( "STR_DESK_ID", 0 );

		boolean isWideScreen = MainHelper.isWideScreen(this);
		MainHelper.initBoardActivityScreenSize(this, isWideScreen);
		int gamebottombarheight = MainHelper.gameBottomBarHeight;
		int screenWidth = MainHelper.screenWidth;
		int zoomButtonHeight = MainHelper.computeBoardTitleContentHeight(this, isWideScreen);
		ChessBoard.setzoomButtonHeight( zoomButtonHeight );
		guanggaoHightPixels = MainHelper.guanggaoBarHeight;

		super.onCreate(savedInstanceState);

		// A positive room flag selects the four-player layout. Any other value, including 0, keeps
		// the normal watch layout.
		int nRoomFlag = NetworkEngine.instance().getRoomFourPlayGameFlag(roomId);
		if (nRoomFlag > 0 )
		{
			//四人对弈
			this.bFourPlayerGame = true;
			setContentView(R.layout.network_watch_fourplayer);
		}
		else
		{
			setContentView(R.layout.network_watch);
		}

		if (isWideScreen) {
			MainHelper.centerBoardPageIfNeeded(this);
			MainHelper.applyFoldLetterboxAfterLayout(this);
		}

		// Keeps the display awake for as long as this window is showing, so a long game can be
		// watched without the screen timing out.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		activityHelper.showAD();
		
		FrameLayout	boardFrameLayout	= ( FrameLayout ) findViewById( R.id.main_frame );

		// Both helpers return an array: index 0 is the title bar height and index 1 is the button
		// side length.
		int[] wideLayoutMetrics = null;
		if (isWideScreen) {
			wideLayoutMetrics = MainHelper.applyWideBoardPageLayout(this, zoomButtonHeight, 7);
		} else {
			wideLayoutMetrics = MainHelper.applyNarrowBoardPageLayout(this, zoomButtonHeight, 7);
		}
		titlebarheight = wideLayoutMetrics[0];
		nButtonWidth = wideLayoutMetrics[1];
		screenWidth = MainHelper.screenWidth;

		ChessBoard chessBoard	= ( ChessBoard ) findViewById( R.id.qipan );
		gameanniu = (LinearLayout)this.findViewById(R.id.menubuttons);
		bottom_im = (RelativeLayout)this.findViewById(R.id.bottom_im);
		below_board = (RelativeLayout)this.findViewById(R.id.below_board);

		// Chart, table and buttons are wired before gameEngine exists. This works because their
		// listeners only reach the engine later, when clicked.
		initLineChart();
		initTableLayout();
		initAllButtons();

		// Board and engine hold references to each other: the engine draws on the board, and the
		// board sends touches back to the engine.
		gameEngine				= new GameEngine( this, chessBoard );
		chessBoard.setGameEngine( gameEngine );

		chessBoard.setTopOffset(titlebarheight);
		
		boardFrameLayout.addView( chessBoard.getGoButton() );

		isInFuPan = getIntent().getBooleanExtra("isinfupan", false);
		strChatRoomID = String.format("gamedesk_%d_%d",roomId+1,deskId);
		// The chat view is set up at once only outside review. joinGameChatRoom below runs in both
		// modes, and its success callback calls initNewIM too.
		if(!isInFuPan) {
			initNewIM();
		}else{
			findViewById(R.id.newim_layout).setVisibility(View.INVISIBLE);
		}

		// Shows a progress dialog and requests game info. The MSG_GAME_INFO reply in mHandler
		// feeds the engine and closes that dialog.
		refreshGame();
		showMoveModeMsg();
		joinGameChatRoom();
		if(isInFuPan){
			gameEngine.startFuPan();
		}

		// The interstitial ad is tried only while the static showedchapingad flag is still false.
		// Its receive and expose callbacks set that flag, so later watch screens in the same
		// process skip the ad.
		if(!showedchapingad && MainHelper.canShowChaPingAd(this)){
			if(!TelnozoUtil.lifeIsUsedByStar(this))
				initChaiPingAd();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Shows a modal list of strings built by the viewer-list handler, where the first entry is the
	 * total count. Only the back button closes it, because touches outside are ignored.
	 */
	protected void showGameViewPlayers(ArrayList<String> list){
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_view_players);
		dialog.setCanceledOnTouchOutside(false);
		Button btn_back = (Button)dialog.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ListView listView = (ListView)dialog.findViewById(R.id.listplayers);
		int layoutId = R.layout.my_simple_list_item_1;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, layoutId, list);
		listView.setAdapter(adapter);
		dialog.show();
	}
	
	@Override
	protected void onDestroy()
	{
		// The chat group is left after the base class has finished destroying; the quit result is
		// not awaited.
		MainHelper.restoreFoldScreenPortraitAspect(this);
		super.onDestroy();
		quitGameChatRoom();
	}

	@Override
	protected void networkconnected() {
	}

	@Override
	protected void networkdisconn() {
	}
	
	/**
	 * Called when the screen must reload. Only when active, it re-enters the current room if
	 * NetworkEngine reports a non-negative room id, then requests the game info again.
	 */
	@Override
	protected void refresh()
	{
		if ( isActive() )
		{
			int nCurRoomID = NetworkEngine.instance().getCurRoomID();
			if ( nCurRoomID >= 0 )
			{
				NetworkEngine.instance().enterGameRoom( nCurRoomID );
			}

			refreshGame();
		}
	}
	
	/**
	 * Each call shows the progress dialog again. It stays up until a MSG_GAME_INFO message reaches
	 * mHandler.
	 */
	protected void refreshGame()
	{
		showProgressDialog();
		NetworkEngine.instance().getGameInfo(roomId, deskId, 0 );
	}

	/**
	 * The prompt appears only when review is on and my user id matches the black or white player
	 * of the current game. Spectators, and anyone outside review, leave without being asked.
	 */
	private void confirmExit(){
		// In review mode a player is asked before leaving; otherwise leaving is immediate. On OK
		// the engine first stops the match, then review is ended with the server, then watching
		// ends, and finally the engine run is stopped.
		if(isInFuPan &&
				(NetworkEngine.instance().getCurGameInfo().getnBlackUserID() == NetworkEngine.instance().getMyUserId() ||
				NetworkEngine.instance().getCurGameInfo().getnWhiteUserID() == NetworkEngine.instance().getMyUserId()
				)) {
			//复盘时需要询问用户是否退出
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.end_fupan_ask_text));

			builder.setNeutralButton(getApplicationContext().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							//退出围棋对局
							gameEngine.exitMatch(false);
							NetworkEngine.instance().endFuPan();
							exitWatching();
							//终止引擎运行
							gameEngine.exitMatch(true);
						}
					});
			// The cancel button is registered as the positive button and does nothing, so the
			// dialog just closes and watching goes on.
			builder.setPositiveButton(
					getApplicationContext().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		}else{
			//退出围棋对局
			gameEngine.exitMatch(false);
			exitWatching();
		}
	}

	/**
	 * Shared exit path for the return button, the back key and the game-end dialog. The engine
	 * stops watching before the activity finishes.
	 */
	private void exitWatching(){
		gameEngine.endWatchNetworkGame();
		finish();
	}

	private void showMoveModeMsg() {
		// The hint toast appears only when TelnozoUtil allows it for this context.
		if (TelnozoUtil.canShowMoveModeSelectInfo(this)) {
			Toast toasthint = Toast.makeText(this, this.getApplicationContext().getString(R.string.show_move_mode_msg), Toast.LENGTH_LONG);
			toasthint.setGravity(Gravity.CENTER,0, 0);
			toasthint.show();
		}
	}
	
	private void showChatToast() {
		if (TelnozoUtil.canShowChatToast(this)) {
			Toast toast = Toast.makeText(this, this.getApplicationContext().getString(R.string.show_chat_change_msg), Toast.LENGTH_LONG);
			// The toast is centred and then shifted down by half the screen height minus 120 px.
			// On a 1920 px tall screen, for example, it sits 840 px below the centre.
			toast.setGravity(Gravity.CENTER,0, MainHelper.screenHight/2-120);
			toast.show();
		}
	}

	/**
	 * Finds and wires every button in the layout. Most handlers first clear the engine's AI helper
	 * flags, so an AI overlay does not remain visible when another action starts.
	 */
	private void initAllButtons() {
		Button btnJudge = (Button) this.findViewById(R.id.judgestatusbtn);
		btnJudge.setOnClickListener(new Button.OnClickListener() {
			//点击判断活死按钮
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				// The judge button acts by engine state. In state 11 it stops judging, in state 10
				// it does nothing, and in any other state it starts a judgement with no callback.
				if(gameEngine.getState() == 11){
					gameEngine.StopJudgeStatus();
				}else if(gameEngine.getState() == 10){
					return;
				}else {
					gameEngine.judgestatus(null);
				}
			}
		});
		Button btnAIFuPan = (Button) this.findViewById(R.id.aifupanbtn);
		btnAIFuPan.setOnClickListener(new Button.OnClickListener() {
			//点击AI复盘按钮
			public void onClick(View v) {
				gameEngine.click_aifunpan();
			}
		});
		Button btnAiGoMap = (Button) this.findViewById(R.id.aigomapbtn);
		btnAiGoMap.setOnClickListener(new Button.OnClickListener() {
			//点击AI形势图按钮
			public void onClick(View v) {
				gameEngine.click_aigomap();
			}
		});
		// The AI suggestion button is hidden in this screen, but its handler is still attached.
		Button btnAiWinRate = (Button) this.findViewById(R.id.aiwinratebtn);
		if(btnAiWinRate != null){
			btnAiWinRate.setVisibility(View.GONE);
		}
		btnAiWinRate.setOnClickListener(new Button.OnClickListener() {
			//点击AI建议按钮
			public void onClick(View v) {
				gameEngine.click_aisuggest();
			}
		});
		Button shareBtn = (Button) this.findViewById(R.id.sharebtn);
		shareBtn.setOnClickListener(new Button.OnClickListener() {
			//点击分享棋谱的按钮
			public void onClick(View v) {
				gameEngine.click_share();
			}
		});
		send_im_msg_button = (Button) this.findViewById(R.id.sendmsgbtn);
		// Opening chat first needs the IM check to pass. If it fails, the user sees an alert and
		// the panel stays folded.
		send_im_msg_button.setOnClickListener(new Button.OnClickListener() {
			//点击打开对话框按钮
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				gameEngine.setMoveBtnVisible(false);

				if(!MainHelper.huawei_imavailable(getApplicationContext())) {
					//不可用
					showAlert(getString(R.string.huawei_cannot_use_im));
					return;
				}

				if(!bShowChatInput){
					bShowChatInput = true;
					unfoldIMView();
					hideBottomButtons();
				}
			}
		});
		// When IM is unavailable, the button that opens chat is removed from the layout entirely.
		if(!MainHelper.huawei_imavailable(getApplicationContext())) {
			send_im_msg_button.setVisibility(View.GONE);
		}

		close_im_msg_button = (Button) this.findViewById(R.id.closemsgbtn);
		// Starts hidden. hideBottomButtons shows it while the chat input is unfolded.
		close_im_msg_button.setVisibility(View.GONE);
		close_im_msg_button.setOnClickListener(new Button.OnClickListener() {
			//点击关闭对话框按钮
			public void onClick(View v) {
				if(bShowChatInput){
					bShowChatInput = false;
					foldIMView();
					showBottomButtons();
				}
			}
		});

		morefunctionbtn = (ImageButton)findViewById(R.id.morefunctionbtn);
		morefunctionbtn.setOnTouchListener(new ImageButtonTouchListener());
		morefunctionbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doGameMenu();
			}
		});

		this.returnbtn = (ImageButton) this.findViewById(R.id.returnbtn);
		this.returnbtn.getLayoutParams().height = this.nButtonWidth;
		this.returnbtn.getLayoutParams().width = this.nButtonWidth;
		this.returnbtn.setOnTouchListener(new ImageButtonTouchListener());
		this.returnbtn.setOnClickListener(new View.OnClickListener() {
			//点击退出按钮
			public void onClick(View v) {
				confirmExit();
			}
		});

		this.fastMovePrebtn = (ImageButton) this.findViewById(R.id.fast_moveprevbtn);
		this.fastMovePrebtn.getLayoutParams().height = this.nButtonWidth;
		this.fastMovePrebtn.getLayoutParams().width = this.nButtonWidth;
		this.fastMovePrebtn.setOnTouchListener(new ImageButtonTouchListener());
		//快退按钮
		fastMovePrebtn.setOnClickListener(new ImageButton.OnClickListener() {
			// Each navigation button first turns off live watching, so MSG_VIEW_GO_MOVE_INFO
			// updates stop being applied while the user browses. It also restores the board before
			// moving.
			public void onClick(View v) {
				//查看棋局快速后退
				gameEngine.setInWatching(false);
				gameEngine.recoverChessBoard();
				gameEngine.fastMovePrev();
			}

		});

		this.movePrevbtn = (ImageButton) this.findViewById(R.id.moveprevbtn);
		this.movePrevbtn.getLayoutParams().height = this.nButtonWidth;
		this.movePrevbtn.getLayoutParams().width = this.nButtonWidth;
		this.movePrevbtn.setOnTouchListener(new ImageButtonTouchListener());
		//前退按钮
		movePrevbtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				//查看棋局来到前一步
				gameEngine.setInWatching(false);
				gameEngine.recoverChessBoard();
				gameEngine.movePrev(true);
			}

		});

		this.moveNextbtn = (ImageButton) this.findViewById(R.id.movenextbtn);
		moveNextbtn.getLayoutParams().height = this.nButtonWidth;
		moveNextbtn.getLayoutParams().width = this.nButtonWidth;
		moveNextbtn.setOnTouchListener(new ImageButtonTouchListener());
		//前进按钮
		moveNextbtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				//查看下一步棋局
				gameEngine.setInWatching(false);
				gameEngine.recoverChessBoard();
				gameEngine.moveNext(true);
			}

		});

		this.fastMoveNextbtn = (ImageButton) this.findViewById(R.id.fast_movenextbtn);
		this.fastMoveNextbtn.getLayoutParams().height = this.nButtonWidth;
		this.fastMoveNextbtn.getLayoutParams().width = this.nButtonWidth;
		this.fastMoveNextbtn.setOnTouchListener(new ImageButtonTouchListener());
		//快进按钮
		fastMoveNextbtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				gameEngine.setInWatching(false);
				gameEngine.recoverChessBoard();
				gameEngine.fastMoveNext();
			}

		});

		// Sizes the menu button like the others. Setting its click listener again replaces the one
		// set earlier with one that behaves the same.
		morefunctionbtn = (ImageButton)findViewById(R.id.morefunctionbtn);
		morefunctionbtn.getLayoutParams().height = this.nButtonWidth;
		morefunctionbtn.getLayoutParams().width = this.nButtonWidth;
		morefunctionbtn.setOnTouchListener(new ImageButtonTouchListener());
		morefunctionbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doGameMenu();
			}
		});

		this.countbtn = (ImageButton)findViewById(R.id.countbtn);
		this.countbtn.getLayoutParams().height = this.nButtonWidth;
		this.countbtn.getLayoutParams().width = this.nButtonWidth;
		this.countbtn.setOnTouchListener(new ImageButtonTouchListener());
		//数子按钮
		countbtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				// In state 6 the button shows a dialog built from the engine's local count result.
				// In any other state it starts a new count with count().
				gameEngine.recoverChessBoard();
				// 6: 正在显示终局结果
				if ( gameEngine.getState() == 6 ) {
					CountResult sResult	= gameEngine.getLocalCountResult();
					String countResultString = gameEngine.composeCountResultMessage(
							sResult.getnBlackValueCount(), sResult.getnWhiteValueCount(),
							sResult.getnWinColor(), sResult.getnGameResult() );

					final Dialog dialog = new Dialog(NetworkWatchActivity.this);
					dialog.setTitle(NetworkWatchActivity.this.getApplicationContext().getString(R.string.activity_019));
					dialog.setContentView(R.layout.net_watch_count_dialog);
					dialog.setCanceledOnTouchOutside(false);

					TextView tv = (TextView)dialog.findViewById(R.id.tv_game_result);
					tv.setText(countResultString);

					Button blackWinBtn = (Button) dialog.findViewById(R.id.judge_black_win_btn);
					blackWinBtn.setOnClickListener( new android.view.View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// 2: 黑方
							gameEngine.judgeWatchedGame(2);
							dialog.dismiss();
						}
					} );
					Button whiteWinBtn = (Button) dialog.findViewById(R.id.judge_white_win_btn);
					whiteWinBtn.setOnClickListener( new android.view.View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// 1: 白方
							gameEngine.judgeWatchedGame(1);
							dialog.dismiss();
						}
					} );
					Button continueBtn = (Button) dialog.findViewById(R.id.cont_shuzi_btn);
					continueBtn.setOnClickListener( new android.view.View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					} );
					Button confirmBtn = (Button) dialog.findViewById(R.id.confirm_shuzi_btn);
					confirmBtn.setOnClickListener( new android.view.View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Confirm closes the dialog and restores the watched game on the
							// board, while continue only closes it.
							dialog.dismiss();
							gameEngine.recoverWatchedGame();
						}
					} );

					// Only a judge can declare a winner: for everyone else the two winner buttons
					// are removed from the dialog.
					if (NetworkEngine.instance().iAmJudge()) {
						blackWinBtn.setVisibility(View.VISIBLE);
						whiteWinBtn.setVisibility(View.VISIBLE);
					} else {
						blackWinBtn.setVisibility(View.GONE);
						whiteWinBtn.setVisibility(View.GONE);
					}
					dialog.show();
				} else {
					count();
				}

			}

		});
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		gameEngine.onValueSelected(e, h);
	}

	/**
	 * AI info table: hidden at start, and a tap anywhere on it hides it again.
	 */
	private void initTableLayout() {
		ai_tableLayout = (TableLayout) this.findViewById(R.id.ai_tableLayout);
		ai_tableLayout.setVisibility(View.INVISIBLE);
		ai_tableLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ai_tableLayout.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * The activity itself is the chart listener. The cancel button is optional in the layout, so
	 * it is checked for null before it is wired.
	 */
	private void initLineChart() {
		lineChart = (com.github.mikephil.charting.charts.LineChart)findViewById(R.id.fupanlineChart);
		lineChart.setOnChartValueSelectedListener(this);
		lineChart.setVisibility(View.INVISIBLE);

		ImageButton butCancel = (ImageButton) findViewById(R.id.fupanlineChart_cancel_btn);
		if(butCancel!=null){
			butCancel.setVisibility(View.INVISIBLE);
			butCancel.setOnTouchListener(new ImageButtonTouchListener());
			butCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the chart and its cancel button, then tells the engine to close AI
					// review, so view and engine state match.
					lineChart.setVisibility(View.INVISIBLE);
					ImageButton butCancel = (ImageButton) findViewById(R.id.fupanlineChart_cancel_btn);
					if(butCancel!=null) butCancel.setVisibility(View.INVISIBLE);
					gameEngine.close_ai_fupan();
				}
			});
		}
	}

	/**
	 * Betting page. It is refused before move 20. Otherwise a web page URL is built from the
	 * watched game's room, desk and start time, using a different path when MainHelper.language is
	 * not 0.
	 */
	private void yafen(){
		gameEngine.clearAIHelperFlags();
		if(gameEngine.GetCurrentStep() < 20) {
			showAlert(this.getApplicationContext().getString(R.string.msg_yafen_step_info));
			return;
		}
		// Returns silently if there is no NetworkEngine or no local watch game info, so nothing
		// opens.
		if(NetworkEngine.instance()==null) return;

		GameInfo curwatchgameinfo = NetworkEngine.instance().getLocalWatchGameInfo();
		if(curwatchgameinfo==null) return;
		String strUrl = "https://www.gohall.example/telnozo/yafen.html?roomid="+curwatchgameinfo.getnGameRoomID()
				+"&deskid="+curwatchgameinfo.getnGameDeskID()
				+"&gamestarttime="+curwatchgameinfo.getnGameStartTime();
		if(MainHelper.language!=0){
			strUrl = "https://www.gohall.example/joygoen/yafen.html?roomid="+curwatchgameinfo.getnGameRoomID()
					+"&deskid="+curwatchgameinfo.getnGameDeskID()
					+"&gamestarttime="+curwatchgameinfo.getnGameStartTime();
		}
		Intent i = new Intent(this, TelnozoWebActivity.class);
		i.putExtra("type", 255);
		i.putExtra("url", strUrl);
		startActivity(i);
	}

	/**
	 * Set each time doGameMenu builds its dialog. setKomi writes the new komi into it, so setKomi
	 * relies on the menu having been opened first, which is the only place it is called from.
	 */
	private Button komiSet;
	public void setKomi() {
		//设置贴子
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.komi_setting_dialog);
		dialog.setCanceledOnTouchOutside(false);
		Button cancelBtn = (Button) dialog
				.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText editText = (EditText) dialog
						.findViewById(R.id.edit_komi_setting);
				String komiStr = editText.getText().toString();
				// Empty input just closes the dialog. Input that can't be parsed returns before
				// dismiss, so the dialog stays open. For example, "6.5" sets komi to 6.5 and
				// relabels the menu button.
				if ( komiStr.length() > 0 ) {
					float komi;
					try {
						komi = Float.parseFloat( komiStr );
					} catch (NumberFormatException e) {
						return;
					}
					gameEngine.setKomi( komi );
					String komiString = String.format(NetworkWatchActivity.this
							.getString(R.string.game_komi_setting_format),
							gameEngine.getKomi());
					komiSet.setText(komiString);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Builds the modal game menu. Every entry closes the menu before acting, except the viewer and
	 * refresh entries, which return first when NetworkEngine is missing.
	 */
	private void	doGameMenu()
	{
		gameEngine.clearAIHelperFlags();

		final Dialog dialog = new Dialog( this );
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView( R.layout.game_menu_view_dialog );
		dialog.setCanceledOnTouchOutside(false);
		Button btn = (Button)dialog.findViewById(R.id.game_menu_yafen);
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				//压粉
				yafen();
			}

		});

		Button btnShowMoveNo = (Button)dialog.findViewById(R.id.game_menu_showmoveno);
		// The label follows the static ChessBoard.showmoveno flag, and the click toggles move
		// numbers in the opposite direction.
		if(ChessBoard.showmoveno){
			btnShowMoveNo.setText(getApplicationContext().getString(R.string.menu_close_showmoveno_title));
		}else{
			btnShowMoveNo.setText(getApplicationContext().getString(R.string.menu_showmoveno_title));
		}
		btnShowMoveNo.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				if(ChessBoard.showmoveno){
					gameEngine.closeShowMoveNo();
				}else{
					gameEngine.showMoveNo();
				}
			}

		});
		btn = (Button)dialog.findViewById(R.id.game_menu_output_sgf);
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.start_sgf_export();
			}

		});
		btn = (Button)dialog.findViewById(R.id.game_menu_output_gif);
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.start_GifCreate_Process();
			}

		});

		komiSet = (Button) dialog
				.findViewById(R.id.game_komi_setting);
		String komiString = String.format(
				getString(R.string.game_komi_setting_format),
				gameEngine.getKomi());
		komiSet.setText(komiString);

		komiSet.setOnClickListener(new Button.OnClickListener() {
			//点击设置贴子按钮
			public void onClick(View v) {
				setKomi();
			}

		});

		// The chat entry flips the global MainHelper.is_open_chat flag, with its label showing the
		// current state. It is hidden when IM is unavailable.
		btn = (Button)dialog.findViewById(R.id.more_function_chat);
		if(MainHelper.is_open_chat){
			btn.setText(getString(R.string.menu_close_chat_title));
		}else{
			btn.setText(getString(R.string.menu_open_chat_title));
		}
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				if(MainHelper.is_open_chat) {
					MainHelper.is_open_chat = false;
				}else{
					MainHelper.is_open_chat = true;
				}
			}

		});
		if(!MainHelper.huawei_imavailable(getApplicationContext())) {
			btn.setVisibility(View.GONE);
		}

		btn = (Button)dialog.findViewById(R.id.game_menu_archieve);
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

				gameEngine.showTwoPlayerArchieve();
			}

		});

		btn = (Button)dialog.findViewById(R.id.game_menu_viewers);
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				if(NetworkEngine.instance()==null) return;

				dialog.dismiss();
				// The viewer list comes back as MSG_GET_GAME_VIEW_PLAYER_RET, which mHandler turns
				// into the list dialog.
				NetworkEngine.instance().getGameViewPlayer(roomId, deskId);
			}

		});

		btn = (Button)dialog.findViewById(R.id.game_menu_update_game);
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				if(NetworkEngine.instance()==null) return;

				dialog.dismiss();
				refreshGame();
			}

		});

		btn = (Button)dialog.findViewById(R.id.more_function_help);
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(NetworkWatchActivity.this, TelnozoWebActivity.class);
				i.putExtra("type", 255);
				i.putExtra("url", "https://www.gohall.example/telnozo/intro.html");
				startActivity(i);
			}

		});
		btn = (Button)dialog.findViewById(R.id.more_function_cancel);
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		dialog.show();
	}

	/**
	 * Builds the result text for a server game-end message. A nonzero result gives the winner's
	 * colour, then the activity_020 text, then the margin as nGameResult divided by 100 with the
	 * sign dropped.
	 */
	private String composeCountResultMessageFromServer(int nBlackValueCount, int nWhiteValueCount, 
			int nWinColor, int nGameResult)
	{
		String countString = "";

		// A result of 0 short-circuits to the game_result015 text, without a colour or margin.
		if ( 0 == nGameResult )
		{
			countString += getApplicationContext().getString(R.string.game_result015);
			return countString;
		}

		String colorName = "";
		// 2: 黑方
		if ( 2 == nWinColor )
			colorName	= " " + getApplicationContext().getString(R.string.black);
		else
			colorName	= " " + getApplicationContext().getString(R.string.white);

		countString	+= colorName + getApplicationContext().getString(R.string.activity_020);

		// 结果值过大时不显示目数
		if ( Math.abs( nGameResult ) < 1000000 )
		{
			// Examples: 650 gives 6.5, and -750 gives 7.5, because the sign is dropped and the
			// colour names the winner. A magnitude of 1000000 or more leaves out the number.
			float fPoint = nGameResult;
			fPoint /= 100;
			countString += Math.abs(fPoint);
		}
		
		return countString;
	}

	private void count()
	{
		// Starts a count on the engine with no callback.
		gameEngine.count( null );
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back with no repeat leaves through exitWatching. The method returns true for every key,
		// so the system's own key handling never runs for this screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			exitWatching();
		}

		// Volume keys adjust the music stream and show the system volume UI.
		AudioManager	audioManager	= ( AudioManager ) getSystemService(
				Context.AUDIO_SERVICE );
		switch ( keyCode )
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI );
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI );
				break;
		}
		
		return true;
	}

	/**
	 * Declares the message ids this screen wants. Each id with a case in mHandler is handled
	 * there, and ids without a case reach its default branch and are ignored.
	 */
	@Override
	protected	HashSet< Integer >	getNetMessageTypes()
	{
		HashSet< Integer >	loNetMessageTypes	= new HashSet< Integer >();
		// 棋局信息
		loNetMessageTypes.add( MessageType.MSG_GAME_INFO );
		// 对局结束结果
		loNetMessageTypes.add( MessageType.MSG_GAME_END_FOR_VIEW_INFO );
		// 观战落子
		loNetMessageTypes.add( MessageType.MSG_VIEW_GO_MOVE_INFO );
		loNetMessageTypes.add( MessageType.MSG_IM_MESSAGE_INFO );
		loNetMessageTypes.add( MessageType.MSG_IM_MESSAGE_INFO_ROOM );
		// 裁判结果
		loNetMessageTypes.add( MessageType.MSG_JUDGE_TERMINAL_GAME_RET );
		// 用户资料
		loNetMessageTypes.add( MessageType.MSG_USER_PROFILE );
		//开始IM
		loNetMessageTypes.add( MessageType.MSG_ASK_START_IM );
		loNetMessageTypes.add( MessageType.MSG_ACCEPT_START_IM );
		loNetMessageTypes.add( MessageType.MSG_ASK_START_IM_RET );
		// 观战棋局结果
		loNetMessageTypes.add( MessageType.MSG_GAME_SIMPLE_INFO );
		// 观战者列表
		loNetMessageTypes.add( MessageType.MSG_GET_GAME_VIEW_PLAYER_RET );
		//添加好友请求反馈
		loNetMessageTypes.add( MessageType.MSG_ASK_ADD_FRIEND_INFO );
		// 开始/结束复盘
		loNetMessageTypes.add( MessageType.MSG_START_FUPAN_RET );
		loNetMessageTypes.add( MessageType.MSG_END_FUPAN_RET );
		return loNetMessageTypes;
	}

	@Override
	protected void	handleNetworkPartnerInviteInfo(
		NetworkPartnerInviteInfo sInviteInfo )
	{
		// Invitations are passed to the base handler only while active and while the
		// "view_accept_invite" preference is on, which it is by default.
		if ( isActive() )
		{
			SharedPreferences sharedPrefs =
				PreferenceManager.getDefaultSharedPreferences(
					this );
			if ( sharedPrefs.getBoolean( "view_accept_invite",
				true ) )
				super.handleNetworkPartnerInviteInfo(sInviteInfo);
		}
	}

	@Override
	protected void	handleServerNotifyGameStartInfo(
		NetworkServerNotifyGameStartInfo sGameStartInfo )
	{
		if ( isActive() )
		{
			// The global isInNetworkFire flag is set before the play screen starts, so a repeated
			// start notice can't open a second one.
			if ( sGameStartInfo.isSuccess()&&!TelnozoUtil.isInNetworkFire)
			{
				TelnozoUtil.isInNetworkFire = true;
				Intent i = new Intent(this,	NetworkFireActivity.class );
				i.putExtra( "STR_ROOM_ID",
					sGameStartInfo.getnRoomID() );
				i.putExtra( "STR_DESK_ID",
					sGameStartInfo.getnGameDeskID() );
				startActivity(i);
			}
		}
	}

	@Override
	protected void	initHandler()
	{
		// Every message is ignored while the activity is inactive or before gameEngine exists.
		mHandler	= new Handler()
		{
			@Override
			public void handleMessage( Message msg )
			{
				GameInfo sGameInfo = null;
				ViewGoMoveInfo	sViewGoMoveInfo;

				if ( !isActive() )
					return;

				if ( gameEngine == null )
					return;

				switch ( msg.what )
				{
					case MessageType.MSG_GAME_INFO:	// 棋局信息
						sGameInfo = ( GameInfo ) msg.obj;

						gameEngine.handleGameInfoForNetworkWatch(
								sGameInfo );
						
						// The game start time is stored for the chat helper. Closing the progress
						// dialog here pairs with each refreshGame call.
						TUIKitHelper.curgamestarttime = sGameInfo.nGameStartTime;
						cancelProgressDialog();
						break;
					case MessageType.MSG_VIEW_GO_MOVE_INFO:	// 观战落子
						// Live moves are applied only while watching is on. The navigation buttons
						// turn it off while the user browses.
						if ( gameEngine.isInWatching() )
						{
							sViewGoMoveInfo = ( ViewGoMoveInfo ) msg.obj;
							gameEngine.handleViewGoMoveInfo(
								sViewGoMoveInfo );
						}
						break;
					case MessageType.MSG_JUDGE_TERMINAL_GAME_RET:	// 裁判结果
						if ( !(NetworkWatchActivity.this.isActive()) )
							return;
						// Shows the judge outcome in a dialog. The text is judge_success on
						// success and judge_fail otherwise.
						NetworkSimpleReplyInfo sReplyInfo = ( NetworkSimpleReplyInfo ) msg.obj;
						String	strMsg	= getApplicationContext().getString(
												R.string.judge_fail );
						if ( sReplyInfo.isSuccess() )
						{
							strMsg	= getApplicationContext().getString(
										R.string.judge_success );
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								NetworkWatchActivity.this );
						builder.setTitle( getApplicationContext().getString(
								R.string.judge_title ) );
						builder.setMessage( strMsg );
						builder.setNeutralButton( getApplicationContext().getString(
								R.string.ok ),
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialog,
											int which )
									{
									}
								} );
						builder.show();
						break;
					case MessageType.MSG_GAME_END_FOR_VIEW_INFO:	// 对局结束结果
						// Shown only while watching live and while NetworkEngine still holds the
						// watched game. The cancel button leaves the screen, and OK keeps
						// watching.
						if ( gameEngine.isInWatching()
							&& NetworkEngine.instance().getLocalWatchGameInfo() != null )
						{
							NetworkServerGameEndInfo	sGameEndInfo	= ( NetworkServerGameEndInfo ) msg.obj;
							String countResult	= getApplicationContext().getString(
									R.string.activity_042 );
							countResult	+= composeCountResultMessageFromServer(
									sGameEndInfo.getnBlackGotScore(),
									sGameEndInfo.getnWhiteGotScore(),
									sGameEndInfo.getnWinColor(),
									sGameEndInfo.getnGameEndResult() );
							AlertDialog.Builder countResultDlgBuilder = new AlertDialog.Builder(
									NetworkWatchActivity.this);
							
							countResultDlgBuilder.setMessage( countResult );
							
							countResultDlgBuilder.setPositiveButton(
									getApplicationContext().getString(
										R.string.cancel ),
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which )
										{
											exitWatching();
										}
									} );
							countResultDlgBuilder.setNeutralButton(
									getApplicationContext().getString(
										R.string.ok ),
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which )
										{
										}
									} );
							
							countResultDlgBuilder.show();
						}
						break;

					case MessageType.MSG_START_FUPAN_RET:	// 开始复盘
						// The review start and end times arrive as strings. Any text that isn't an
						// integer is dropped without a message.
						String strstarttime = (String)msg.obj;
						try{
							int nStartTime = Integer.parseInt(strstarttime);
							startFuPanRet(nStartTime);
						}catch (NumberFormatException e) {
						}
						break;
					case MessageType.MSG_END_FUPAN_RET:	// 结束复盘
						String strendtime = (String)msg.obj;
						try{
							int nEndTime = Integer.parseInt(strendtime);
							endFuPanRet(nEndTime);
						}catch (NumberFormatException e) {
						}
						break;

					case MessageType.MSG_GAME_SIMPLE_INFO:	// 观战棋局结果
						if (!isActive() )
							return;
						GameSimpleInfo sGameSimpleInfo	= ( GameSimpleInfo ) msg.obj;
						gameEngine.handleGameSimpleInfoFromNetworkServer( sGameSimpleInfo );
						break;

					case MessageType.MSG_USER_PROFILE:	// 用户资料
						if ( !(NetworkWatchActivity.this.isActive()) )
							return;

						UserInfo userInfo = (UserInfo) msg.obj;

						activityHelper.showUserDetails(userInfo, null);
						break;
					case MessageType.MSG_ASK_ADD_FRIEND_INFO:	//添加好友请求反馈
						if ( !(NetworkWatchActivity.this.isActive()) )
							return;

						NetworkPartnerAddFriendInfo addFriendInfo2 = (NetworkPartnerAddFriendInfo) msg.obj;

						activityHelper.processAskAddFriendInfo(addFriendInfo2);
						break;
					case MessageType.MSG_ASK_START_IM:	//开始IM
						if ( !(NetworkWatchActivity.this.isActive()) )
							return;

						NetworkPartnerAddFriendInfo addFriendInfo3 = (NetworkPartnerAddFriendInfo) msg.obj;

						activityHelper.processAskStartIM(addFriendInfo3);
						break;
					case MessageType.MSG_ASK_START_IM_RET:	//开始IM反馈
						if ( !(NetworkWatchActivity.this.isActive()) )
							return;

						NetworkSimpleReplyInfo replyinfo = (NetworkSimpleReplyInfo) msg.obj;
						if ( !(NetworkWatchActivity.this.isActive()) )
							return;

						if (!replyinfo.isSuccess()) {
							activityHelper.processAskStartIMRet(replyinfo);
						}
						break;
					case MessageType.MSG_GET_GAME_VIEW_PLAYER_RET:	// 观战者列表
						if ( !(NetworkWatchActivity.this.isActive()) )
							return;


						// The first entry holds the count, followed by one "nick level" line per
						// viewer. For example, 3 viewers give 4 entries. A null array shows no
						// dialog.
						ArrayList<String> list = new ArrayList<String>();
						GamePlayerInfo[] players = (GamePlayerInfo[])msg.obj;
						if(players!=null){
							int nCount = players.length;
							list.add(NetworkWatchActivity.this.getApplicationContext().getString(R.string.gameviewplayer_total)+nCount);
							for(int i=0;i<nCount;++i){
								StringBuffer sbuf = new StringBuffer();
								sbuf.append(players[i].getStrUserNick()).append(" ")
									.append(UserProfileHelper.calculateLevel(getApplicationContext(), players[i].getnUserScore()));
								list.add(sbuf.toString());
							}

							showGameViewPlayers(list);
						}
						break;

					default:
						break;
				}
			}
		};
	}

	/**
	 * Reacts only when the time matches the current game's start time. OK closes the screen only
	 * for the black or white player, and spectators stay.
	 */
	public void endFuPanRet(int nStartTime){
		if(nStartTime == NetworkEngine.instance().getCurGameInfo().nGameStartTime){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.end_fupan_text));

			builder.setNeutralButton(getApplicationContext().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							if(NetworkEngine.instance().getCurGameInfo().getnWhiteUserID() == NetworkEngine.instance().getMyUserId() ||
									NetworkEngine.instance().getCurGameInfo().getnBlackUserID() == NetworkEngine.instance().getMyUserId()){
								finish();
							}
						}
					});
			builder.show();
		}
	}

	/**
	 * Starts review only for the matching game, the same start-time check endFuPanRet uses.
	 */
	public void startFuPanRet(int nStartTime){
		if(nStartTime == NetworkEngine.instance().getCurGameInfo().nGameStartTime){
			gameEngine.startFuPan();
			showAlert(getString(R.string.start_fupan_text));
		}
	}

	public void toBuyVIP(){
		// Records an analytics event, then opens the product list.
		MobclickAgent.onEvent(this.getApplicationContext(), "LifeToBuyVIP");
		Intent intent = new Intent(this.getApplicationContext(), ProductListActivity.class);
		this.getApplicationContext().startActivity(intent);
	}

	/******************new im ****************************/
	private ChatLayout mChatLayout;
	private ChatInfo mChatInfo;
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the group member picker started from the chat input. Its result 3 inserts
		// the chosen member's name card and id as a mention, and every other result goes to the
		// chat layout.
		if (requestCode == 1 && resultCode == 3) {
			String targetid = data.getStringExtra("user_id_select");
			String target = data.getStringExtra("user_namecard_select");
			mChatLayout.getInputLayout().updateInputText(target, targetid);
		} else {
			mChatLayout.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 根据At消息列表判断是否有At消息
	// 返回值 0:无 1:@我 2:@所有人 3:@所有人并@我
	private int getAtInfoType(List<V2TIMGroupAtInfo> list) {
		// For example, a list holding entries of type 1 and type 2 sets both flags and returns 3.
		// An entry of type 3 alone also returns 3.
		int type = 0;
		if (list == null || list.isEmpty()) {
			return type;
		}
		boolean mentionedMe = false;
		boolean mentionedAll = false;
		for (V2TIMGroupAtInfo info : list) {
			if (info.getAtType() == 1) {
				mentionedMe = true;
			} else if (info.getAtType() == 2) {
				mentionedAll = true;
			} else if (info.getAtType() == 3) {
				mentionedMe = true;
				mentionedAll = true;
			}
		}

		if (mentionedMe && mentionedAll) {
			type = 3;
		} else if (mentionedMe) {
			type = 1;
		} else if (mentionedAll) {
			type = 2;
		}

		return type;
	}

	// 根据At类型更新At文案
	private void updateAtInfoLayout() {
		// The banner text comes from the application's strings, and type 0 hides the banner.
		switch (getAtInfoType(mChatInfo.getAtInfoList())) {
			case 1:
				mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
				mChatLayout.getAtInfoLayout().setText(TelnoZoApplication.instance().getString(R.string.ui_at_me));
				break;
			case 2:
				mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
				mChatLayout.getAtInfoLayout().setText(TelnoZoApplication.instance().getString(R.string.ui_at_all));
				break;
			case 3:
				mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
				mChatLayout.getAtInfoLayout().setText(TelnoZoApplication.instance().getString(R.string.ui_at_all_me));
				break;
			default:
				mChatLayout.getAtInfoLayout().setVisibility(View.GONE);
				break;
		}
	}

	void showUserProfile( int userid)
	{
		Intent i	= new Intent( this, PlayerProfileActivity.class );
		// The profile screen gets the user id as a decimal string.
		i.putExtra( "userid", String.format("%d",userid) );
		startActivity( i );
	}

	/**
	 * Can run more than once, from onCreate and from the join callbacks. The null checks keep one
	 * ChatInfo and one ChatLayout, while the settings and listeners are applied again on each
	 * call.
	 */
	void initNewIM(){
		TUIKitHelper.chatingame = true;
		InputLayout.enableVideoCall(false);
		InputLayout.enableAudioCall(false);
		InputLayout.enableGroupLive(false);
		if (null == mChatInfo) {
			mChatInfo = new ChatInfo();
		}
		// 2: 群聊
		mChatInfo.setType(TIMConversationType.Group.value());
		mChatInfo.setId(strChatRoomID);

		if(null == mChatLayout){
			mChatLayout = (ChatLayout) findViewById(R.id.newim_layout);
			mChatLayout.setVisibility(View.VISIBLE);
			mChatLayout.initDefault();
		}
		SoftKeyBoardUtil.SoftKeyboardStateHelper(mChatLayout, this);

		mChatLayout.setChatInfo(mChatInfo);
		mChatLayout.getTitleBar().setVisibility(View.GONE);
		// The input bar stays hidden until the send button unfolds chat. The backgrounds are
		// cleared so the board stays visible behind the messages.
		mChatLayout.getInputLayout().setVisibility(View.INVISIBLE);
		mChatLayout.findViewById(R.id.view_line).setVisibility(View.GONE);
		mChatLayout.setBackgroundColor(0);
		mChatLayout.getMessageLayout().setBackgroundColor(0);
		View parent = (View)mChatLayout.getMessageLayout().getParent();
		if(parent!=null) {
			parent.setBackgroundColor(0);
		}

		gameEngine.setChatLayout(mChatLayout);
		mChatLayout.getMessageLayout().setEmptySpaceClickListener(new MessageLayout.OnEmptySpaceClickListener() {
			@Override
			public void onClick() {
				//用来关闭输入法
				mChatLayout.getInputLayout().hideSoftInput();
				// A tap on empty space closes the keyboard and, if chat was unfolded, folds it and
				// brings back the game buttons.
				if (bShowChatInput) {
					bShowChatInput = false;
					foldIMView();
					showBottomButtons();
				}
			}
		});

		mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
			@Override
			public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
				mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
			}

			@Override
			public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
				if(messageInfo==null) return;
				try {
					// Sender ids are expected to be numeric, and a parse failure just ignores the
					// tap.
					int iUserId =  Integer.parseInt(messageInfo.getFromUser());
					showUserProfile(iUserId);
				}catch(Exception e){
				}
			}

			@Override
			public void onClickMsgURL(View view, MotionEvent event, String strURL) {
				String host= Uri.parse(strURL).getHost();
				String scheme = Uri.parse(strURL).getScheme();
				// The host matches when it equals the site's domain or ends with a dot and that
				// domain, ignoring case. A host that only contains the name elsewhere does not
				// match.
				boolean ownHost = host!=null && (host.equalsIgnoreCase("gohall.example") || host.toLowerCase().endsWith(".gohall.example"));
				boolean webScheme = "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
				// Web links on the app's own domain open in TelnozoWebActivity. Other links with a
				// host open in an outside viewer through ACTION_VIEW. Links with no host are ignored.
				if(!ownHost || !webScheme){
					// Any link that is off-site or not http(s) needs a host before it is opened.
					// An own-domain link with another scheme also goes to ACTION_VIEW.
					if(host==null || host.length()==0) return;
					Uri uri = Uri.parse(strURL);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return;
				}

				//显示链接地址
				Intent i = new Intent(NetworkWatchActivity.this, TelnozoWebActivity.class);
				i.putExtra("type", 255);
				i.putExtra("url", strURL);
				startActivity(i);
			}

			@Override
			public void onClickFile(View view, String filepath) {
				// Only .sgf files are acted on. Each is turned into a GameHistory and opened in
				// the review screen, and a failed conversion does nothing.
				if (filepath.endsWith(".sgf")) {
					GameHistory cottodata = TelnozoUtil.CreateGameHistoryBySGF(NetworkWatchActivity.this, filepath);
					if(cottodata!=null){
						Intent	loIntent	= new Intent( NetworkWatchActivity.this, GameHistoryReviewActivity.class );
						Bundle loBundle	= new Bundle();
						loBundle.putSerializable( "STR_GAME_HISTORY", cottodata );
						loIntent.putExtras( loBundle );
						startActivity( loIntent );
					}
				}
			}
		});

		ChatLayoutHelper helper = new ChatLayoutHelper(this);
		helper.customizeChatLayout(mChatLayout);

		mChatLayout.getInputLayout().setStartActivityListener(new InputLayout.onStartActivityListener() {

			@Override
			public void onStartGroupMemberSelectActivity() {
				Context context = TelnoZoApplication.instance();
				Intent intent = new Intent(context, StartGroupMemberSelectActivity.class);
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.setId(mChatInfo.getId());
				groupInfo.setChatName(mChatInfo.getChatName());
				intent.putExtra("groupInfo", groupInfo);
				// Request code 1 matches the branch in onActivityResult that inserts the picked
				// member.
				startActivityForResult(intent, 1);
			}

			@Override
			public boolean handleStartGroupLiveActivity() {
				// Returns true in both cases. When lifeIsUsedByStar is true nothing is shown, and
				// otherwise a dialog offers the purchase screen.
				if (TelnozoUtil.lifeIsUsedByStar(getApplicationContext())) {
					return true;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
				builder.setMessage(getApplicationContext().getString(R.string.can_vip_do_group_live_text));
				builder.setNegativeButton(getApplicationContext().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.setPositiveButton(getApplicationContext().getString(R.string.life_to_buy_vip),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MobclickAgent.onEvent(getApplicationContext(), "LifeToBuyVIP");
								toBuyVIP();
							}
						});
				builder.show();

				return true;
			}
		});
		// When IM is unavailable the chat stays set up but is hidden.
		if(!MainHelper.huawei_imavailable(this.getApplicationContext())) {
			mChatLayout.setVisibility(View.INVISIBLE);
		}
	}

	void joinGameChatRoom(){
		// On success the chat view is set up. After a failure, a new thread waits 5 s and tries
		// once more, and a second failure goes on only for code 10013.
		V2TIMManager.getInstance().joinGroup(strChatRoomID, "default join", new V2TIMCallback() {
			@Override
			public void onSuccess() {
				NetworkWatchActivity.this.initNewIM();
			}

			@Override
			public void onError(int code, String desc) {
				//开个线程延迟一段时间后重新加入群
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						V2TIMManager.getInstance().joinGroup(strChatRoomID, "default join", new V2TIMCallback() {
							@Override
							public void onSuccess() {
								NetworkWatchActivity.this.initNewIM();
							}

							@Override
							public void onError(int code, String desc) {
								if(code == 10013){
									//which mean it has applied for join. just show and wait
									NetworkWatchActivity.this.initNewIM();
								}
							}
						});
					}
				}).start();
			}
		});
	}

	void quitGameChatRoom(){
		// Leaving the group is fire-and-forget, and both results are ignored.
		V2TIMManager.getInstance().quitGroup(strChatRoomID, new V2TIMCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String desc) {
			}

		});
	}

	private RelativeLayout below_board;
	/**
	 * Set in onCreate from the ad bar height in MainHelper.
	 */
	private int guanggaoHightPixels;
	public void unfoldIMView() {
		// The chat panel's top margin is set to minus the screen width plus the height of the area
		// below the board. For example, 1080 and 300 give -1380.
		LinearLayout.LayoutParams m = (LinearLayout.LayoutParams) bottom_im.getLayoutParams();
		int nButtonHeight = below_board.getHeight();
		m.topMargin = -(MainHelper.screenWidth + nButtonHeight);
	}

	public void foldIMView(){
		LinearLayout.LayoutParams m = (LinearLayout.LayoutParams) bottom_im.getLayoutParams();
		// Only a margin that is still negative is reset, so folding twice changes nothing.
		if(m.topMargin<0) {
			m.topMargin = 0;
			bottom_im.setLayoutParams(m);
		}
	}

	public void showBottomButtons(){
		//隐藏键盘
		((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		this.close_im_msg_button.setVisibility(View.GONE);
		findViewById(R.id.title_step_info).setVisibility(View.VISIBLE);
		mChatLayout.getInputLayout().setVisibility(View.INVISIBLE);
		gameanniu.setVisibility(View.VISIBLE);
	}

	public void hideBottomButtons(){
		// Swaps in reverse: the close button and chat input appear, the step info is removed, and
		// the game buttons stay in place but invisible.
		this.close_im_msg_button.setVisibility(View.VISIBLE);
		findViewById(R.id.title_step_info).setVisibility(View.GONE);
		mChatLayout.getInputLayout().setVisibility(View.VISIBLE);
		gameanniu.setVisibility(View.INVISIBLE);
	}

	public void doVary(CustomMessage cusmsg){
		// Forwards a custom chat message to the engine.
		gameEngine.doVary(cusmsg);
	}

	/*************************插屏************************/
	/**
	 * 【字段含义】插屏视频广告点击后是否自动关闭
	 */
	public static boolean INTERSTITIAL_AD_AUTO_CLOSE = true;
	/**
	 * Kept from onAdReceive so the convenience helper can show that ad.
	 */
	private ADSuyiInterstitialAdInfo interstitialAdInfo;

	/**
	 * 【字段含义】插屏视频广告是否需要静音播放
	 */
	public static boolean INTERSTITIAL_AD_PLAY_WITH_MUTE = false;

	/**
	 * 【字段含义】该开发者仅支持某些广告源平台
	 */
	public static String INTERSTITIAL_AD_ONLY_SUPPORT_PLATFORM = null;//使用默认值

	private ADSuyiInterstitialAd interstitialAd;
	/**
	 * Static, so it holds across every watch screen in the process and is never reset to false
	 * here.
	 */
	public static boolean showedchapingad = false;
	/**
	 * Creates the interstitial with its platform limit and mute option, then loads it. The ad is
	 * shown as soon as it is received, not on a later event.
	 */
	private void initChaiPingAd(){
		//广告平台设置
		interstitialAd = new ADSuyiInterstitialAd(this);
		interstitialAd.setOnlySupportPlatform(INTERSTITIAL_AD_ONLY_SUPPORT_PLATFORM);

		//封装额外参数类
		ADSuyiExtraParams extraParams = new ADSuyiExtraParams.Builder()
				.setVideoWithMute(INTERSTITIAL_AD_PLAY_WITH_MUTE)
				.build();
		//设置额外参数
		interstitialAd.setLocalExtraParams(extraParams);

		interstitialAd.setListener(new ADSuyiInterstitialAdListener() {
			@Override
			public void onAdReady(ADSuyiInterstitialAdInfo interstitialAdInfo) {
				Log.d("joygoad", "onAdReady...");
			}

			@Override
			public void onAdReceive(ADSuyiInterstitialAdInfo interstitialAdInfo) {
				NetworkWatchActivity.showedchapingad = true;
				NetworkWatchActivity.this.interstitialAdInfo = interstitialAdInfo;
				ADSuyiAdUtil.showInterstitialAdConvenient(NetworkWatchActivity.this,NetworkWatchActivity.this.interstitialAdInfo);
				Log.d("joygoad", "onAdReceive...");
			}

			@Override
			public void onAdExpose(ADSuyiInterstitialAdInfo interstitialAdInfo) {
				Log.d("joygoad", "onAdExpose...");
				NetworkWatchActivity.showedchapingad = true;
				if (INTERSTITIAL_AD_AUTO_CLOSE){
				}
			}

			@Override
			public void onAdClick(ADSuyiInterstitialAdInfo interstitialAdInfo) {
				Log.d("joygoad", "onAdClick...");
			}

			@Override
			public void onAdClose(ADSuyiInterstitialAdInfo interstitialAdInfo) {
				Log.d("joygoad", "onAdClose...");
			}

			@Override
			public void onAdFailed(ADSuyiError error) {
				if(error!=null) Log.d("joygoad", "onAdFailed..."+error.toString());
			}
		});
		// Starts loading. The result arrives only through the listener set above.
		interstitialAd.loadAd("YOUR_AD_POSITION_ID");
	}

	/*************************end插屏**********************/
	@Override
	public void onSoftKeyboardOpened(int keyboardHeightInPx) {
	}

	/**
	 * The keyboard listener registered in initNewIM; both keyboard callbacks do nothing.
	 */
	@Override
	public void onSoftKeyboardClosed()
	{
	}

	/**
	 * Clearing a chart selection needs no action.
	 */
	@Override
	public void onNothingSelected() {

	}

}
