/*
 * Runs one seat of an online board game at a single room and desk. It builds the board screen and
 * wires its buttons to a GameEngine, which sends requests to the partner. It also keeps the desk's
 * group chat beside the board. Partner and server replies arrive as messages on mHandler, which
 * turns them into engine calls or dialogs. Several fields tie these paths together:
 * onePlayerAlreadyExit and bHaveReceivedGameEndMsg decide how game-end messages and exits behave.
 * bFinishWillQuitChat decides whether finishing leaves the chat group. bShowChatInput records
 * whether the chat input has taken the place of the game buttons. onCreate must create gameEngine
 * before initNewIM, because initNewIM hands the chat layout to the engine.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.telnozo.network.dto.NetworkPartnerAllowReopenInfo;
import com.telnozo.network.dto.NetworkPartnerAskAgreeCountResultInfo;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.NetworkPartnerMoveInfo;
import com.telnozo.network.dto.NetworkServerAllowReopenRetInfo;
import com.telnozo.network.dto.NetworkServerGameEndInfo;
import com.telnozo.network.dto.NetworkServerNotifyGameStartInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.GameEngineHelper;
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
import com.tencent.qcloud.tim.uikit.utils.TUIKitUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TelnozoNetActivity subclass. It registers the message types from getNetMessageTypes and
 * handles them in initHandler. It also listens for soft-keyboard changes through SoftKeyBoardUtil,
 * though both keyboard callbacks are empty.
 */
public class NetworkFireActivity extends TelnozoNetActivity implements
		SoftKeyBoardUtil.SoftKeyboardStateListener {
	/**
	 * Read from the launching intent, defaulting to 0. Used to request game info, build the chat
	 * group id and pass the seat on to the review screen.
	 */
	private int roomId;
	private int deskId;
	/**
	 * Starting size only. onCreate replaces it with the button size returned by the board layout
	 * helper before initAllButtons sizes the image buttons with it.
	 */
	private int nButtonWidth = 60;
	private int nAIFlag = 0;
	/**
	 * Group id of the desk chat, set in onCreate before initNewIM and joinGameChatRoom use it. The
	 * same id is used when quitting the group in onDestroy.
	 */
	private String strChatRoomID = "";
	private ChatLayout mChatLayout;
	private ChatInfo mChatInfo;
	/**
	 * Chat container whose top margin unfoldIMView and foldIMView change to slide the chat over
	 * the board and back.
	 */
	private RelativeLayout bottom_im;
	private RelativeLayout below_board;
	private int chatlayouttop = 0;
	/**
	 * Title bar height from the layout helper, passed to the board as its top offset.
	 */
	private int titlebarheight = 0;
	private Button send_im_msg_button;
	private Button close_im_msg_button;

	private ImageButton chatbtn;
	/**
	 * True while the chat input replaces the game buttons. It keeps the send, close and
	 * empty-space handlers from unfolding or folding twice.
	 */
	private boolean bShowChatInput = false;

	private LinearLayout gameanniu;
	private RelativeLayout chatanniu;
	private ImageButton reopenbtn;

	/**
	 * Read by startFuPanRet to choose between entering review at once and first asking the player
	 * whether to join.
	 */
	private boolean iaskstartfupan = false;

	/**
	 * Set by the first matching game-end message so the end dialog is shown only once per game.
	 * handleServerNotifyGameStartInfo clears it when a new game starts.
	 */
	private boolean bHaveReceivedGameEndMsg = false;

	/**
	 * The open game-end dialog, or null. It is dismissed and cleared whenever fresh game info
	 * arrives or review starts, so a stale result does not stay on screen.
	 */
	private Dialog mGameEndDialog = null;
	/**
	 * Cleared only by gotoFuPan, so the review screen it opens keeps the chat group that onDestroy
	 * would otherwise quit.
	 */
	private boolean bFinishWillQuitChat = true;

	private boolean more_function_open_scanboard = false;

	private int partnerUserId;

	/**
	 * Created in onCreate and set to null in onDestroy. mHandler drops every message while it is
	 * null.
	 */
	private GameEngine gameEngine;

	/**
	 * True once this side has left the match or the server reports an exit-type ending. It makes
	 * confirmExit skip its dialog, hides the continue button on the end dialog, and lets the next
	 * game-end message be swallowed.
	 */
	private boolean onePlayerAlreadyExit;

	private GameInfo gameInfo;

	private int guanggaoHightPixels;

	/**
	 * Set when the room reports a four-player flag above 0; it selects the four-player layout.
	 */
	private boolean bFourPlayerGame = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Global flag raised for the lifetime of this screen; onDestroy lowers it again.
		TelnozoUtil.isInNetworkFire = true;
		
		Intent intent = getIntent();
		roomId = intent.getIntExtra("STR_ROOM_ID", 0);
		deskId = intent.getIntExtra("STR_DESK_ID", 0);
		
		// Screen metrics are computed before super.onCreate. The MainHelper static values read
		// just below (bottom bar height, screen width, banner height) are taken after
		// initBoardActivityScreenSize has run.
		boolean wideBoard = MainHelper.isWideScreen(this);
		MainHelper.initBoardActivityScreenSize(this, wideBoard);
		final int bottomH = MainHelper.gameBottomBarHeight;
		final int sw = MainHelper.screenWidth;
		int boardMetrics = MainHelper.computeBoardTitleContentHeight(this, wideBoard);
		ChessBoard.setzoomButtonHeight(boardMetrics);
		
		guanggaoHightPixels = MainHelper.guanggaoBarHeight;

		super.onCreate(savedInstanceState);
		
		// Any positive four-player flag for the room chooses the four-player layout. Both layouts
		// must provide the views looked up below.
		if( NetworkEngine.instance().getRoomFourPlayGameFlag( roomId ) > 0 ){
			bFourPlayerGame = true;
			setContentView(R.layout.network_fire_fourplayer);
		}else{
			setContentView(R.layout.network_fire);
		}
		if (wideBoard) {
			MainHelper.centerBoardPageIfNeeded(this);
			MainHelper.applyFoldLetterboxAfterLayout(this);
		}

		activityHelper.showAD();
		
		Window window = this.getWindow();
		// Keeps the display on for as long as this window is shown, so a long wait for the
		// partner's move does not blank the screen.
		window.setFlags(
			    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		final View linearLayout = findViewById(R.id.mmpage);
		// Alpha 200 out of 255 leaves the page background slightly see-through.
		linearLayout.getBackground().setAlpha(200);
		
		final FrameLayout f = (FrameLayout) findViewById(R.id.main_frame);
		final int[] boardLayoutOut;
		// Both layout helpers return an int array: index 0 is the title bar height and index 1 the
		// square size used for the image buttons.
		if (wideBoard) {
			boardLayoutOut = MainHelper.applyWideBoardPageLayout(this, boardMetrics, 7);
		} else {
			boardLayoutOut = MainHelper.applyNarrowBoardPageLayout(this, boardMetrics, 7);
		}
		titlebarheight = boardLayoutOut[0];
		nButtonWidth = boardLayoutOut[1];

		final int sh = MainHelper.screenWidth;

		bottom_im = (RelativeLayout) findViewById(R.id.bottom_im);
		below_board = (RelativeLayout) findViewById(R.id.below_board);
		
		gameanniu = (LinearLayout) findViewById(R.id.menubuttons);
		
		initAllButtons();
		
		// The engine and the board reference each other. The board's floating confirm button is
		// added to the frame so it draws above the board.
		final ChessBoard cb = (ChessBoard) findViewById(R.id.qipan);
		gameEngine = new GameEngine(this, cb);
		cb.setGameEngine(gameEngine);
		cb.setTopOffset( titlebarheight );
		f.addView(cb.getGoButton());
		
		// Only sends the request. The board is filled later when the MSG_GAME_INFO reply reaches
		// mHandler, which also closes the progress dialog opened here.
		refreshGame();
		
		// The room number is shifted to start at 1 in the id. For example, roomId 2 and deskId 5
		// give "gamedesk_3_5".
		strChatRoomID = String.format("gamedesk_%d_%d", roomId + 1, deskId);
		initNewIM();
		// The start sound plays only when the engine's step count is at most 1 at this point.
		if (gameEngine.getStepCount() <= 1) {
			GameEngineHelper.playGameStartSound();
		}
		showMoveModeMsg();
		// Joins after initNewIM has bound the chat layout to the same group id.
		joinGameChatRoom();

	}
	
	/**
	 * Shown only when TelnozoUtil allows the hint for this context.
	 */
	private void showMoveModeMsg(){
		// TelnozoUtil decides, per context, whether the long move-mode hint may still be shown;
		// when it may, the toast is centred on screen.
		if( TelnozoUtil.canShowMoveModeSelectInfo(NetworkFireActivity.this) )
		{
	        Toast tmpToast =Toast.makeText(NetworkFireActivity.this,getApplicationContext().getString(R.string.show_move_mode_msg),Toast.LENGTH_LONG); 
	        tmpToast.setGravity(Gravity.CENTER, 0, 0); 
	        tmpToast.show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The chat group is left only when finishing was not a hand-off to the review screen.
		// Clearing gameEngine afterwards makes any message still queued for mHandler a no-op.
		MainHelper.restoreFoldScreenPortraitAspect(this);
		super.onDestroy();
		if (bFinishWillQuitChat) {
			quitGameChatRoom();
		}

		gameEngine = null;
		
		// Marks the exit from this screen in two global flags that other screens can read.
		TelnozoUtil.quitFromNetWorkFire = true;
		TelnozoUtil.isInNetworkFire = false;
	}

	/**
	 * Asks before passing. The pass goes out only on OK, for the local player's colour, with the
	 * engine's second argument set to true.
	 */
	private void confirmPass() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getApplicationContext().getString(R.string.activity_confirm_pass));
		builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pass();
			}
		});

		builder.show();
	}

	/**
	 * Does nothing unless the activity is active. It re-enters the engine's current room when one
	 * is recorded (id 0 or more) and then asks for the desk's game info again. The local roomId
	 * here shadows the field.
	 */
	@Override
	protected void refresh() {
		if (isActive()) {
			int roomId = NetworkEngine.instance().getCurRoomID();
			if (roomId >= 0) {
				NetworkEngine.instance().enterGameRoom(roomId);
			}

			refreshGame();
		}
	}

	@Override
	protected void networkdisconn() {
		// Both connection callbacks only clear the engine's status line, and only while the
		// activity is active.
		if (isActive()) {
			gameEngine.updateStatusText("");
		}
	}

	@Override
	protected void networkconnected() {
		if (isActive()) {
			gameEngine.updateStatusText("");
		}
	}

	/**
	 * Every reload goes through here. The spinner stays up until the MSG_GAME_INFO case cancels
	 * it.
	 */
	protected void refreshGame() {
		showProgressDialog();
		NetworkEngine.instance().getGameInfo(roomId, deskId, 0);
	}
	
	/**
	 * Shows one string per row with a back button. The rows are built by the
	 * MSG_GET_GAME_VIEW_PLAYER_RET case: first a total row, then one "nick level" row per viewer.
	 */
	protected void showGameViewPlayers( ArrayList< String > alPlayers ) {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_view_players);
		dialog.setCanceledOnTouchOutside(false);
		
		final Button btn_back = (Button) dialog.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final ListView list = (ListView) dialog.findViewById(R.id.listplayers);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_simple_list_item_1, alPlayers);
		list.setAdapter(adapter);
		dialog.show();
	}
	
	/**
	 * The judge request is sent only after OK. The server's answer arrives as
	 * MSG_APPLY_JUDGE_HELP_RET, which shows the success text.
	 */
	private void processApplyJudge(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getApplicationContext().getString(R.string.activity_confirm_askjudgehelp));
		builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NetworkEngine.instance().applyJudgeHelp("Need Help", 0);
			}
		});

		builder.show();
	}
	
	private void showChatToast(){
		if( TelnozoUtil.canShowChatToast(NetworkFireActivity.this) )
		{
	        Toast tmpToast =Toast.makeText(NetworkFireActivity.this,getApplicationContext().getString(R.string.show_chat_change_msg),Toast.LENGTH_LONG); 
	        // The toast sits below centre by half the screen height minus 120 px. On a 1920 px
	        // tall screen that is 960 − 120 = 840 px down.
	        int desorder=MainHelper.screenHight/2;
	        int offset=desorder-120;
	        tmpToast.setGravity(Gravity.CENTER, 0, offset); 
	        tmpToast.show();
		}
	}
	
	/**
	 * Report dialog. Its text is formatted with the percent and maximum values from MainHelper. A
	 * report is sent only with a reason that is not blank after trimming.
	 */
	private void complainAiFlag(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.complain_ai_flag_dialog);
		dialog.setCanceledOnTouchOutside(false);
		
		final TextView textView = (TextView) dialog.findViewById(R.id.complain_ai_flag_msg);
		textView.setText(String.format(getString(R.string.complain_ai_msg_text), MainHelper.getJuBaoAIWYBPercent(),MainHelper.getJuBaoAIWYBMax()));
		
		final Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
            	EditText editText = (EditText)dialog.findViewById(R.id.complain_reason);
            	final String strReason = editText.getText().toString();
                // Whitespace-only input counts as empty and only brings up the input error alert;
                // the report dialog stays open for another try.
                if( strReason == null || strReason.trim().length() <= 0 )
                {
					AlertDialog.Builder builder = new AlertDialog.Builder(NetworkFireActivity.this);
					builder.setMessage(getApplication().getString(R.string.input_err_text));
					builder.setNeutralButton(getApplication().getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
                }else{
                	
                	// The post runs on an AsyncTask and the dialog closes at once. The outcome is
                	// reported later by ComplainAIProcess.onPostExecute in its own alert.
                	new ComplainAIProcess().execute(strReason);
                	dialog.dismiss();
                }
            }
        });
		
		dialog.show();
	}
	
	/**
	 * Opens the web page only after at least 20 moves; below that it shows an explanation instead.
	 * The page is given the room, desk and start time of the local game.
	 */
	private void yafen(){
		gameEngine.clearAIHelperFlags();
		if( gameEngine.GetCurrentStep() < 20 )
		{
			String strMsg = getApplicationContext().getString(R.string.msg_yafen_step_info);
			showAlert(strMsg);
		}else{
			
			if( NetworkEngine.instance() != null ){
				gameEngine.clearAIHelperFlags();
				GameInfo gameInfo = NetworkEngine.instance().getLocalFireGameInfo();
				if( gameInfo != null )
				{
					String webURL = "https://www.go-service.example/telnozo/yafen.html?roomid="+
					gameInfo.getnGameRoomID() + "&deskid="+gameInfo.getnGameDeskID()+
					"&gamestarttime="+gameInfo.getnGameStartTime();
					
					// Any language setting other than 0 switches to the second page path. The
					// query stays the same.
					if( MainHelper.language != 0 )
					{
						webURL = "https://www.go-service.example/joygoen/yafen.html?roomid="+
							gameInfo.getnGameRoomID() + "&deskid="+gameInfo.getnGameDeskID()+
							"&gamestarttime="+gameInfo.getnGameStartTime();
					}
					
					Intent mIntent = new Intent(NetworkFireActivity.this,TelnozoWebActivity.class);
					mIntent.putExtra("type", 255 );
					mIntent.putExtra("url", webURL );
					startActivity(mIntent);
				}
				
			}
		}
	}

	/**
	 * Binds every board-screen button. The complaint and AI-suggestion buttons are looked up with
	 * null checks, so a layout without them still works; every other button is expected in both
	 * layouts.
	 */
	private void initAllButtons() {
        Button complain_ai_flag = (Button) findViewById(R.id.complain_ai_flag);
        if( complain_ai_flag != null ) {
        	complain_ai_flag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				complainAiFlag();
				}
			});
        }
		
        Button ainextsbtn=(Button)findViewById(R.id.ainextsbtn);
        if( ainextsbtn != null )
        {
        	ainextsbtn.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				showAISuggestNextMovesInfo();
    				gameEngine.click_aihelpbtn();
    			}
    		});
        }
        
        final Button calljudgehelp=(Button)findViewById(R.id.calljudgehelp);
        calljudgehelp.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// Judge help is refused below MainHelper's step threshold. The alert names the
				// threshold, which is filled in by String.format.
				if(gameEngine.getStepCount() < MainHelper.getCallJudgeStep()){
					String strMessage = String.format(
						getApplicationContext().getString(R.string.apply_judge_message_limit),
						MainHelper.getCallJudgeStep() );
					showAlert(strMessage);
				}else{
					processApplyJudge();
				}
			}
		});
        
        
        final Button judgestatusbtn=(Button)findViewById(R.id.judgestatusbtn);
        judgestatusbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				// Acts as a toggle on the engine state: in state 11 judging stops, state 10
				// ignores the tap, and any other state starts judging with a null argument.
				if( gameEngine.getState() == 11 )
				{
					gameEngine.StopJudgeStatus();
				}else if( gameEngine.getState() == 10 ){
					return;
				}else{
					gameEngine.judgestatus(null);
				}
			}
		});

		Button shbtn = (Button) findViewById(R.id.sharebtn);
		shbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gameEngine.click_share();
			}
		});
        
        send_im_msg_button = (Button) findViewById(R.id.sendmsgbtn);
        send_im_msg_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				gameEngine.setMoveBtnVisible(false);
				// Chat is opened only when MainHelper reports IM as available on this device. The
				// bShowChatInput check makes a second tap do nothing while the input is already
				// shown.
				boolean avilable = MainHelper.huawei_imavailable( getApplicationContext() );
				if( !avilable )
				{
					showAlert( getString(R.string.huawei_cannot_use_im) );
				}else{
					if( !bShowChatInput ){
						bShowChatInput = true;
						unfoldIMView();
						hideBottomButtons();
					} 
				}
			}
		});
        
        // The same availability check also hides the send button from the start.
        boolean avilable = MainHelper.huawei_imavailable( getApplicationContext() );
        if( !avilable )
        {
        	send_im_msg_button.setVisibility(View.GONE);
        }
        
        close_im_msg_button = (Button) findViewById(R.id.closemsgbtn);
        // Hidden until chat input opens; hideBottomButtons shows it and showBottomButtons hides it
        // again.
        close_im_msg_button.setVisibility(View.GONE);
		close_im_msg_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if( bShowChatInput ){
						bShowChatInput = false;
						foldIMView();
						showBottomButtons();
					}
				}
		});

		// Each image button is made a square of nButtonWidth px and gets a shared touch listener
		// for pressed-state feedback.
		ImageButton btn = (ImageButton) findViewById(R.id.morefunctionbtn);
		btn.getLayoutParams().height = nButtonWidth;
		btn.getLayoutParams().width = nButtonWidth;
		btn.setOnTouchListener(new ImageButtonTouchListener());
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doGameMenu();
			}
		});

		btn = (ImageButton) findViewById(R.id.returnbtn);
		btn.getLayoutParams().height = nButtonWidth;
		btn.getLayoutParams().width = nButtonWidth;
		btn.setOnTouchListener(new ImageButtonTouchListener());
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				confirmExit();
			}
		});

		btn = (ImageButton) findViewById(R.id.passbtn);
		btn.getLayoutParams().height = nButtonWidth;
		btn.getLayoutParams().width = nButtonWidth;
		btn.setOnTouchListener(new ImageButtonTouchListener());
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				confirmPass();
			}
		});

		reopenbtn = (ImageButton) findViewById(R.id.reopenbtn);
		reopenbtn.getLayoutParams().height = nButtonWidth;
		reopenbtn.getLayoutParams().width = nButtonWidth;
		reopenbtn.setOnTouchListener(new ImageButtonTouchListener());
		reopenbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				AlertDialog.Builder builder = new AlertDialog.Builder(NetworkFireActivity.this);
				builder.setMessage(getApplicationContext().getString(R.string.confirm_repend_text));
				builder.setNegativeButton(getApplicationContext().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setPositiveButton(getApplicationContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onEvent(NetworkFireActivity.this, "NetGame_AskRepend");
						NetworkFireHelper.increaceReopenCount( getBaseContext() );
						// The retract button is disabled before the request is sent, so it cannot
						// be tapped again while the request is pending. The partner's answer
						// arrives as MSG_PARTNTER_ALLOW_REOPEN_INFO.
						gameEngine.setImageButtonEnabled(reopenbtn, false);
						askReopen();
					}
				});

				builder.show();
			}
		});

		final ImageButton peacebtn = (ImageButton) findViewById(R.id.peacebtn);
		peacebtn.getLayoutParams().height = nButtonWidth;
		peacebtn.getLayoutParams().width = nButtonWidth;
		peacebtn.setOnTouchListener(new ImageButtonTouchListener());
		peacebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				AlertDialog.Builder builder = new AlertDialog.Builder(NetworkFireActivity.this);
				builder.setTitle(getApplicationContext().getString(R.string.activity_027));
				builder.setMessage(getApplicationContext().getString(R.string.activity_028));
				builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NetworkFireHelper.increaseAskPeaceCount( getBaseContext() );
						// Same pattern as retract: count the request, disable the button, then
						// ask. A refusal comes back as MSG_PARTNER_AGREE_PEACE_INFO with false.
						gameEngine.setImageButtonEnabled(peacebtn, false);
						gameEngine.askPeaceToNetworkPartner();
					}
				});

				builder.show();
			}
		});

		btn = (ImageButton) findViewById(R.id.resginbtn);
		btn.getLayoutParams().height = nButtonWidth;
		btn.getLayoutParams().width = nButtonWidth;
		btn.setOnTouchListener(new ImageButtonTouchListener());
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				MobclickAgent.onEvent(NetworkFireActivity.this, "NetGame_Resgin");
				resign();
			}
		});

		btn = (ImageButton) findViewById(R.id.countbtn);
		btn.getLayoutParams().height = nButtonWidth;
		btn.getLayoutParams().width = nButtonWidth;
		btn.setOnTouchListener(new ImageButtonTouchListener());
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gameEngine.clearAIHelperFlags();
				// In engine state 6 a local count result exists. The player can cancel, ask the
				// partner to agree with it, or give up counting. Giving up sends agree code 2 (the
				// same code the partner's "continue playing" button sends) and reloads the game.
				// Any other state asks the partner to start counting.
				if (gameEngine.getState() == 6) {
					final CountResult countResult = gameEngine.getLocalCountResult();

					String strInfo = gameEngine.composeCountResultMessage(countResult.getnBlackValueCount(),
							countResult.getnWhiteValueCount(), countResult.getnWinColor(), countResult.getnGameResult());

					AlertDialog.Builder builder = new AlertDialog.Builder(NetworkFireActivity.this);
					builder.setMessage(strInfo);
					builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setPositiveButton(getApplicationContext().getString(R.string.activity_085), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gameEngine.askAgreeCountResultToNetworkPartner(countResult);
						}
					});
					builder.setNeutralButton(getApplicationContext().getString(R.string.activity_086), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Only the first constructor argument is set (2); all counts are 0
							// because the result is being dropped.
							final NetworkPartnerAskAgreeCountResultInfo info = new NetworkPartnerAskAgreeCountResultInfo(2, 0, 0, 0, 0);
							gameEngine.agreeCountResultToNetworkPartner(info);
							refreshGame();
						}
					});
					builder.show();

				} else {
					count();
				}
			}
		});
		
		// MainHelper can turn off the judge and AI-suggestion buttons; the ainextsbtn check covers
		// layouts that lack it.
		if( MainHelper.nojudgestatusover3d() && judgestatusbtn != null ){
			judgestatusbtn.setVisibility(View.GONE);
		}
		if( MainHelper.noaihelperover3d() && ainextsbtn != null ){
			ainextsbtn.setVisibility(View.GONE);
		}
	}

	private void count() {
		gameEngine.askStartCountToNetworkPartner();
	}

	private void resign() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getApplicationContext().getString(R.string.activity_025));
		builder.setMessage(getApplicationContext().getString(R.string.activity_026));
		builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				gameEngine.resignToNetworkPartner();
			}
		});

		builder.show();
	}

	private void askReopen() {
		gameEngine.askReopenToNetworkPartner();
	}

	private void pass() {
		// Passes for the local player's colour; the second argument is true.
		gameEngine.pass(gameEngine.getMyChessColor(), true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event opens the exit flow; held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
			return true;
		}

		// Volume keys adjust the music stream and show the system volume UI. Every other key,
		// default included, returns true, so none reaches the base class.
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		default:
			return true;
		}
	}

	/**
	 * A negative nWinColor shows the loss image and anything else the win image, so a draw (0)
	 * shows the win image. nEndReason is accepted but does not change the dialog.
	 */
	private void showGameEndView(int nWinColor, int nEndReason, String strMessage) {
		mGameEndDialog = new Dialog(this);
		mGameEndDialog.setContentView(R.layout.net_game_end_dialog);
		mGameEndDialog.setCanceledOnTouchOutside(false);

		final ImageView winImg = (ImageView) mGameEndDialog.findViewById(R.id.gameend_img);
		if (nWinColor < 0) {
			winImg.setImageResource(R.drawable.life_failure);
		} else {
			winImg.setImageResource(R.drawable.life_win);
		}

		final TextView netMsg = (TextView) mGameEndDialog.findViewById(R.id.gameend_msg);
		netMsg.setText(strMessage);

		final Button btn = (Button) mGameEndDialog.findViewById(R.id.gameend_complete_exit);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks this side as gone before exitMatch(true), so a game-end message caused by
				// the exit is swallowed by the MSG_GAME_END_INFO case.
				setOnePlayerAlreadyExit(true);
				gameEngine.exitMatch(true);
				if (mGameEndDialog != null) {
					mGameEndDialog.dismiss();
					mGameEndDialog = null;
				}
				finish();
			}
		});

		final Button btn1 = (Button) mGameEndDialog.findViewById(R.id.gameend_continue_in);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mGameEndDialog != null) {
					mGameEndDialog.dismiss();
					mGameEndDialog = null;
				}
			}
		});
		// Once a player has left there is no game to continue, so only the exit button remains.
		if (isOnePlayerAlreadyExit()) {
			btn1.setVisibility(View.GONE);
		}

		mGameEndDialog.show();
	}

	private void confirmExit() {
		// A match already left needs no choice: the flag is reset, the network game is ended with
		// false, and the screen closes.
		if (isOnePlayerAlreadyExit()) {
			setOnePlayerAlreadyExit(false);
			gameEngine.endNetworkGame(false);
			finish();

		} else {
			final Dialog dialog = new Dialog(this);
			dialog.setTitle(getApplicationContext().getString(R.string.exit));
			dialog.setContentView(R.layout.net_game_exit_options_dialog);
			dialog.setCanceledOnTouchOutside(false);
			final Button btn1 = (Button) dialog.findViewById(R.id.net_game_exit_complete_btn);
			btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Leaving for good after more than 10 moves needs a second confirmation; 10
					// moves or fewer leave at once. Both paths call exitMatch(true), while the
					// temporary exit below calls exitMatch(false).
					if (gameEngine.getStepCount() > 10) {
						AlertDialog.Builder builder = new AlertDialog.Builder(NetworkFireActivity.this);
						builder.setMessage(getApplicationContext().getString(R.string.activity_084));
						builder.setNegativeButton(getApplicationContext().getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						builder.setPositiveButton(getApplicationContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Inside this listener, dialog is the confirmation's own dialog;
								// the outer options dialog closes with the activity.
								setOnePlayerAlreadyExit(true);
								gameEngine.exitMatch(true);
								dialog.dismiss();
								finish();
							}
						});

						builder.show();

					} else {
						setOnePlayerAlreadyExit(true);
						gameEngine.exitMatch(true);
						dialog.dismiss();
						finish();
					}
				}
			});
			final Button btn2 = (Button) dialog.findViewById(R.id.net_game_exit_temp_btn);
			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gameEngine.exitMatch(false);
					dialog.dismiss();
					finish();
				}
			});
			final Button btn3 = (Button) dialog.findViewById(R.id.net_game_exit_cancel_btn);
			btn3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		// A new set is built on each call. It lists the message types this activity registers for
		// through TelnozoNetActivity.
		HashSet<Integer> types = new HashSet<Integer>();
		types.add(MessageType.MSG_CUR_GAME_INFO);
		types.add(MessageType.MSG_NETWORK_PARTNER_MOVE_INFO);
		types.add(MessageType.MSG_GAME_INFO);
		types.add(MessageType.MSG_PARTNER_ASK_REOPEN_INFO);
		types.add(MessageType.MSG_PARTNTER_ALLOW_REOPEN_INFO);
		types.add(MessageType.MSG_SERVER_ALLOW_REOPEN_RET_INFO);
		types.add(MessageType.MSG_PARTNER_AGREE_PEACE_INFO);
		types.add(MessageType.MSG_PARTNER_ASK_PEACE_INFO);
		types.add(MessageType.MSG_PARTNER_RESIGN_INFO);
		types.add(MessageType.MSG_PARTNER_ASK_START_COUNT_INFO);
		types.add(MessageType.MSG_PARTNER_AGREE_START_COUNT_INFO);
		types.add(MessageType.MSG_NOTIFY_FORCE_COUNT_INFO);
		types.add(MessageType.MSG_ASK_AGREE_COUNT_RESULT_INFO);
		types.add(MessageType.MSG_AGREE_COUNT_RESULT_INFO);
		types.add(MessageType.MSG_GAME_END_INFO);
		types.add(MessageType.MSG_GAME_NOTIFICATION_INFO);
		types.add(MessageType.MSG_COUNT_WITH_RESULT_INFO);
		types.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
		types.add(MessageType.MSG_ENEMY_EXIT_MATCH_INFO);
		types.add(MessageType.MSG_IM_MESSAGE_INFO);
		types.add(MessageType.MSG_IM_MESSAGE_INFO_ROOM);
		types.add(MessageType.MSG_USER_PROFILE);
		types.add(MessageType.MSG_APPLY_JUDGE_HELP_RET);
		types.add(MessageType.MSG_GAME_SIMPLE_INFO);
		types.add(MessageType.MSG_GET_GAME_VIEW_PLAYER_RET);
		types.add(MessageType.MSG_START_FUPAN_RET);
		types.add(MessageType.MSG_END_FUPAN_RET);

		return types;
	}

	@Override
	protected void handleNetworkPartnerInviteInfo(NetworkPartnerInviteInfo inviteInfo) {
		if (isActive()) {
			// While the game screen is active, each incoming invite is answered through
			// acceptPlayerInvite with a false accept flag.
			NetworkEngine.instance().acceptPlayerInvite(false, inviteInfo.getnInvitedUserID(), false, 0);
		}
	}

	@Override
	protected void handleServerNotifyGameStartInfo(NetworkServerNotifyGameStartInfo gameStartInfo) {
		if (isActive()) {
			// A successful start reloads the desk and clears the game-end guard for the new game.
			// On failure the result code is logged, the engine's network game is ended if it holds
			// a valid one, and the screen closes.
			if (gameStartInfo.isSuccess()) {
				refreshGame();
				bHaveReceivedGameEndMsg = false;
			} else {
				Log.d(NetworkFireActivity.class.getCanonicalName(), "server notify game start failed. result code:" + gameStartInfo.getnResult());
				if (gameEngine != null && gameEngine.isValidWyGo()) {
					gameEngine.endNetworkGame(false);
				}
				finish();
			}
		}
	}

	@Override
	protected void initHandler() {
		// Dispatches network messages by msg.what, casting msg.obj to the type each case expects.
		// Everything is dropped once onDestroy has cleared gameEngine.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if( gameEngine == null ){
					return;
				}
				switch (msg.what) {
				case MessageType.MSG_NETWORK_PARTNER_MOVE_INFO:
					NetworkPartnerMoveInfo moveInfo = (NetworkPartnerMoveInfo) msg.obj;
					gameEngine.handleMoveFromNetworkPartner(moveInfo);
					break;
				case MessageType.MSG_CUR_GAME_INFO: {
					GameInfo gameInfo = (GameInfo) msg.obj;
					// Server acknowledgement of a move: the full GameInfo goes to the engine.
					gameEngine.handleMoveRetFromNetworkServer(gameInfo);
				}
					break;
				case MessageType.MSG_PARTNER_ASK_REOPEN_INFO:
					AlertDialog.Builder retractDialog = new AlertDialog.Builder(NetworkFireActivity.this);
					retractDialog.setMessage(getApplicationContext().getString(R.string.activity_029));
					retractDialog.setNegativeButton(getApplicationContext().getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gameEngine.allowReopenToNetworkPartner(false);
						}
					});
					retractDialog.setPositiveButton(getApplicationContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gameEngine.allowReopenToNetworkPartner(true);
						}
					});

					retractDialog.show();
					break;
				case MessageType.MSG_SERVER_ALLOW_REOPEN_RET_INFO:
					NetworkServerAllowReopenRetInfo serverAllowRetract = (NetworkServerAllowReopenRetInfo) msg.obj;
					// Retraction is applied only when the server's reply allows it; a refusal
					// changes nothing here.
					if (serverAllowRetract.isbAllow()) {
						MobclickAgent.onEvent(NetworkFireActivity.this, "NetGame_Repend");
						gameEngine.reopen(true);
					}
					break;
				case MessageType.MSG_PARTNTER_ALLOW_REOPEN_INFO:
					NetworkPartnerAllowReopenInfo netPartnerAllowRetract = (NetworkPartnerAllowReopenInfo) msg.obj;
					// The engine state is set to 2 and the retract button stays disabled whatever
					// the partner answered. Only an allow performs the retraction; a refusal just
					// informs the player.
					gameEngine.updateState(2);
					gameEngine.setImageButtonEnabled(reopenbtn, false);
					if (netPartnerAllowRetract.isbAllow()) {
						MobclickAgent.onEvent(NetworkFireActivity.this, "NetGame_Repend");
						gameEngine.reopen(true);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(NetworkFireActivity.this);
						builder.setMessage(getApplicationContext().getString(R.string.activity_030));
						builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}

					break;
				case MessageType.MSG_GAME_END_INFO:
					// A player who already exited swallows one end message and resets the flag.
					// Otherwise the message is processed only while a local game record exists,
					// because gameEndProcess compares against it.
					if (isOnePlayerAlreadyExit()) {
						setOnePlayerAlreadyExit(false);
					} else {

						if (NetworkEngine.instance().getLocalFireGameInfo() == null) {
							break;
						}
						NetworkServerGameEndInfo gameEndInfo = (NetworkServerGameEndInfo) msg.obj;
						gameEndProcess(gameEndInfo);
					}
					break;
				case MessageType.MSG_PARTNER_ASK_PEACE_INFO:
					AlertDialog.Builder peaceDialog = new AlertDialog.Builder(NetworkFireActivity.this);
					peaceDialog.setMessage(getApplicationContext().getString(R.string.activity_032));
					peaceDialog.setNegativeButton(getApplicationContext().getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gameEngine.allowPeaceToNetworkPartner(false);
						}
					});
					peaceDialog.setPositiveButton(getApplicationContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gameEngine.allowPeaceToNetworkPartner(true);
						}
					});

					peaceDialog.show();
					break;
				case MessageType.MSG_PARTNER_RESIGN_INFO:
					AlertDialog.Builder allowpeaceDialog = new AlertDialog.Builder(NetworkFireActivity.this);
					allowpeaceDialog.setMessage(getApplicationContext().getString(R.string.activity_033));
					allowpeaceDialog.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					allowpeaceDialog.show();
					break;
				case MessageType.MSG_PARTNER_AGREE_PEACE_INFO:
					// msg.obj is a Boolean here. Only a refusal is shown; acceptance needs no
					// dialog on this side.
					boolean bAllowPeace = (Boolean) msg.obj;
					if (!bAllowPeace) {
						AlertDialog.Builder noallowpeaceDialog = new AlertDialog.Builder(NetworkFireActivity.this);
						noallowpeaceDialog.setMessage(getApplicationContext().getString(R.string.activity_031));
						noallowpeaceDialog.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});

						noallowpeaceDialog.show();
					}
					break;
				case MessageType.MSG_PARTNER_ASK_START_COUNT_INFO:
					AlertDialog.Builder startcountDialog = new AlertDialog.Builder(NetworkFireActivity.this);
					startcountDialog.setMessage(getApplicationContext().getString(R.string.activity_034));
					startcountDialog.setNegativeButton(getApplicationContext().getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gameEngine.agreeStartCountToNetworkPartner(false);
						}
					});
					startcountDialog.setPositiveButton(getApplicationContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gameEngine.agreeStartCountToNetworkPartner(true);
						}
					});

					startcountDialog.show();
					break;
				case MessageType.MSG_PARTNER_AGREE_START_COUNT_INFO:
					boolean bAllowCount = (Boolean) msg.obj;
					// Agreement starts counting with a null argument. On refusal the player can
					// force counting, which sets the engine's force state and notifies the
					// partner.
					if (bAllowCount) {
						MobclickAgent.onEvent(NetworkFireActivity.this, "NetGame_StartCount");
						gameEngine.count(null);
					} else {
						AlertDialog.Builder noallowcountDialog = new AlertDialog.Builder(NetworkFireActivity.this);
						noallowcountDialog.setMessage(getApplicationContext().getString(R.string.activity_035));
						noallowcountDialog.setNegativeButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						noallowcountDialog.setPositiveButton(getApplicationContext().getString(R.string.activity_036), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								gameEngine.setInForceCountState(true);
								gameEngine.notifyForceCountToNetworkPartner();
							}
						});

						noallowcountDialog.show();

					}
					break;
				case MessageType.MSG_NOTIFY_FORCE_COUNT_INFO: {
					// The force state is set before the dialog, so later agree-result messages are
					// ignored; the reload waits for the player's OK.
					gameEngine.setInForceCountState(true);
					AlertDialog.Builder forceCountDialog = new AlertDialog.Builder(NetworkFireActivity.this);
					forceCountDialog.setMessage(getApplicationContext().getString(R.string.activity_037));
					forceCountDialog.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							refreshGame();
						}
					});
					forceCountDialog.show();

				}
					break;
				case MessageType.MSG_COUNT_WITH_RESULT_INFO: {
					CountResult result = (CountResult) msg.obj;
					gameEngine.handleCountResultFromNetworkPartner(result);
				}
					break;
				case MessageType.MSG_ASK_AGREE_COUNT_RESULT_INFO: {
					// The partner's proposed result is shown with four answers, each writing an
					// agree code into the same object before sending it back: 0 agree, 1 keep
					// counting, 2 keep playing (also reloads), 3 force count (sets force state and
					// reloads).
					final NetworkPartnerAskAgreeCountResultInfo result = (NetworkPartnerAskAgreeCountResultInfo) msg.obj;

					final Dialog netPartnerCountConfirmDlg = new Dialog(NetworkFireActivity.this);
					netPartnerCountConfirmDlg.setContentView(R.layout.net_partner_count_confirm);
					netPartnerCountConfirmDlg.setCanceledOnTouchOutside(false);
					String strInfo = gameEngine.composeCountResultMessage(result.getnBlackValueCount(),
							result.getnWhiteValueCount(), result.getnWinColor(), result.getnGameResult());

					final TextView txt = (TextView) netPartnerCountConfirmDlg.findViewById(R.id.net_partner_count_confirm_msg_txt);
					txt.setText(strInfo);

					Button btn = (Button) netPartnerCountConfirmDlg.findViewById(R.id.net_partner_count_confirm_agree_btn);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							result.setnAgreeResult(0);
							gameEngine.agreeCountResultToNetworkPartner(result);
							netPartnerCountConfirmDlg.dismiss();
						}
					});

					btn = (Button) netPartnerCountConfirmDlg.findViewById(R.id.net_partner_count_confirm_disagree_cont_count_btn);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							result.setnAgreeResult(1);
							gameEngine.agreeCountResultToNetworkPartner(result);
							netPartnerCountConfirmDlg.dismiss();
						}
					});

					btn = (Button) netPartnerCountConfirmDlg.findViewById(R.id.net_partner_count_confirm_disagree_cont_play_btn);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							result.setnAgreeResult(2);
							gameEngine.agreeCountResultToNetworkPartner(result);
							refreshGame();
							netPartnerCountConfirmDlg.dismiss();
						}
					});

					btn = (Button) netPartnerCountConfirmDlg.findViewById(R.id.net_partner_count_confirm_disagree_force_count_btn);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							result.setnAgreeResult(3);
							gameEngine.agreeCountResultToNetworkPartner(result);
							gameEngine.setInForceCountState(true);
							refreshGame();
							netPartnerCountConfirmDlg.dismiss();
						}
					});

					netPartnerCountConfirmDlg.show();
				}
					break;
				case MessageType.MSG_AGREE_COUNT_RESULT_INFO: {
					// While force counting, the partner's answer to a proposed result is ignored.
					if (gameEngine.isInForceCountState()) {
						break;
					}
					NetworkPartnerAskAgreeCountResultInfo netPartnerAgreeInfo = (NetworkPartnerAskAgreeCountResultInfo) msg.obj;
					int agreeResult = netPartnerAgreeInfo.getnAgreeResult();
					// Codes match the four answer buttons: 2 (keep playing) reloads after OK, 1
					// (keep counting) only informs, 3 (force count) sets force state and reloads
					// after OK. Code 0 and any other value show nothing.
					switch (agreeResult) {
					case 2: {
						AlertDialog.Builder cont_count_builder = new AlertDialog.Builder(NetworkFireActivity.this);
						cont_count_builder.setMessage(getApplicationContext().getString(R.string.activity_039));
						cont_count_builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								refreshGame();
							}
						});
						cont_count_builder.show();
					}
						break;
					case 1: {
						AlertDialog.Builder agree_builder = new AlertDialog.Builder(NetworkFireActivity.this);
						agree_builder.setMessage(getApplicationContext().getString(R.string.activity_038));
						agree_builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						agree_builder.show();

					}
						break;
					case 3: {
						AlertDialog.Builder force_builder = new AlertDialog.Builder(NetworkFireActivity.this);
						force_builder.setMessage(getApplicationContext().getString(R.string.activity_040));
						force_builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								gameEngine.setInForceCountState(true);
								refreshGame();
							}
						});
						force_builder.show();
					}
						break;
					default:
						break;
					}
				}
					break;
				case MessageType.MSG_ASK_ADD_FRIEND_INFO:
					if (isActive()) {
						NetworkPartnerAddFriendInfo addFriendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
						activityHelper.processAskAddFriendInfo(addFriendInfo);
					}
					break;
				case MessageType.MSG_USER_PROFILE:
					if (isActive()) {
						UserInfo userInfo = (UserInfo) msg.obj;
						activityHelper.showUserDetails(userInfo, null);
					}
					break;
				case MessageType.MSG_APPLY_JUDGE_HELP_RET:
					if (isActive()) {
						NetworkSimpleReplyInfo replyInfo = (NetworkSimpleReplyInfo) msg.obj;

						// The alert shows the same success text whatever the reply object holds.
						String str = getApplicationContext().getString(R.string.apply_judge_message_success);
						showAlert(str);
					}
					break;
				case MessageType.MSG_IM_MESSAGE_RET_INFO: {
					NetworkSimpleReplyInfo replyInfo = (NetworkSimpleReplyInfo) msg.obj;
				}
					break;
				case MessageType.MSG_GAME_NOTIFICATION_INFO: {
					String strmsg = (String) msg.obj;
					Toast tmpToast =Toast.makeText(NetworkFireActivity.this,strmsg,Toast.LENGTH_LONG); 
			        int desorder=MainHelper.screenHight/2;
			        // The offset is minus half the screen height, which moves the toast up from
			        // centre: on a 1920 px screen the offset is −960.
			        int offset=-(int)((double)desorder);
			        tmpToast.setGravity(Gravity.CENTER, 0, offset); 
			        tmpToast.show();
					
				}
					break;
				case MessageType.MSG_GAME_INFO:
					if (isActive()) {
						// This is the reply to refreshGame, so the spinner closes here. The start
						// time is copied to TUIKitHelper, shared state read outside this class.
						cancelProgressDialog();
						GameInfo gameInfo = (GameInfo) msg.obj;
						TUIKitHelper.curgamestarttime = gameInfo.nGameStartTime;
						int gameStatus = gameInfo.getnGameStatus();
						// Status 1 hands the desk to the review screen. Any other status closes a
						// leftover end dialog and resets the engine with startNewGame before
						// loading the info, so the reload starts from an empty engine.
						if( gameStatus == 1 ){
							gotoFuPan();
						}else{
							if (mGameEndDialog != null) {
								mGameEndDialog.dismiss();
								mGameEndDialog = null;
							}
							
							gameEngine.startNewGame();
							gameEngine.handleGameInfoForNetworkFire(gameInfo);
						}
					}
					break;
				case MessageType.MSG_GAME_SIMPLE_INFO: {
					if (isActive()) {
						GameSimpleInfo gameSimpleInfo = (GameSimpleInfo) msg.obj;
						gameEngine.handleGameSimpleInfoFromNetworkServer(gameSimpleInfo);
					}
				}
					break;
				case MessageType.MSG_GET_GAME_VIEW_PLAYER_RET:
					if( isActive() )
					{
						ArrayList<String> alPlayers = new ArrayList<String>();
						GamePlayerInfo[] GamePlayerInfo = (GamePlayerInfo[]) msg.obj;
						// A null array shows nothing. With two viewers the list has three rows:
						// the total, then each viewer's nick followed by the level computed from
						// their score.
						if( GamePlayerInfo != null )
						{
							int count = GamePlayerInfo.length;
							alPlayers.add( getApplicationContext().getString(R.string.gameviewplayer_total)+count );
							for( int i = 0; i < count; i++ )
							{
								StringBuffer buffer = new StringBuffer();
						        buffer.append( GamePlayerInfo[i].getStrUserNick() ).append( " " ).append( UserProfileHelper.calculateLevel( getApplicationContext(),
										GamePlayerInfo[i].getnUserScore() ) );
						        alPlayers.add( buffer.toString() );
							}
							
							showGameViewPlayers( alPlayers );
						}
					}
					break;
					
				case MessageType.MSG_START_FUPAN_RET: {
					// The start time arrives as a decimal string; a value that does not parse is
					// dropped without a message.
					String c = (String) msg.obj;
					try {
						int starttime = Integer.parseInt(c);
						startFuPanRet( starttime );
					} catch (NumberFormatException e) {
					}
				}
					break;
					
				case MessageType.MSG_END_FUPAN_RET: {
					String c = (String) msg.obj;
					try {
						int endtime = Integer.parseInt(c);
						endFuPanRet( endtime );
					} catch (NumberFormatException e) {
					}
				}
					break;
				case MessageType.MSG_ENEMY_EXIT_MATCH_INFO: {
					// The notice is shown and the screen then closes at once, without waiting for
					// OK.
					AlertDialog.Builder builder = new AlertDialog.Builder(NetworkFireActivity.this);
					builder.setMessage(getApplicationContext().getString(R.string.activity_041));
					builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
					gameEngine.endNetworkGame(false);
					finish();
				}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Turns a server game-end message into the result dialog. It ignores ends for another game (by
	 * start time) and shows the dialog only once per game.
	 */
	public void gameEndProcess( NetworkServerGameEndInfo gameEndInfo ){
        // End reasons 8 and 9 are treated as exit endings. Marking the exit hides the continue
        // button and gives confirmExit its direct path.
        if( gameEndInfo.getnGameEndReason() == 8 || gameEndInfo.getnGameEndReason() == 9 ){
        	setOnePlayerAlreadyExit(true);
        }
        // A different start time means the message belongs to an earlier game at this desk.
        if( gameEndInfo.getnGameStartTime() != NetworkEngine.instance().getLocalFireGameInfo().getnGameStartTime() )
        {
        	return;
        }
        // The engine builds the end text before the duplicate check, so it sees every matching end
        // message even when the dialog is not shown again.
        String strEndMessage = gameEngine.handleNetGameEndMessage(gameEndInfo);
        if( bHaveReceivedGameEndMsg ){ 
        	return; 
        }
        bHaveReceivedGameEndMsg = true;
        gameEngine.endNetworkGame(true);
        // 0: 和棋, 1: 本方胜, -1: 本方负
        int nWinCol = -1; 
        // Win colour 2 counts for the black user and 1 for the white user. For example, with my id
        // 42 as the black user and winColor 2, nWinCol becomes 1; winColor 1 in that game leaves
        // it at −1.
        if( gameEndInfo.getnWinColor() == 0 ) { 
        	nWinCol = 0; 
        }else if( gameEndInfo.getnWinColor() == 2 && 
        		   NetworkEngine.instance().getLocalFireGameInfo().getnBlackUserID() 
        		   == NetworkEngine.instance().getMyUserId() )
        {
        	nWinCol = 1;
        }else if( gameEndInfo.getnWinColor() == 1 &&
        	NetworkEngine.instance().getLocalFireGameInfo().getnWhiteUserID() 
        	== NetworkEngine.instance().getMyUserId() ) 
        { 
        	nWinCol = 1;
        }
    	showGameEndView( nWinCol, gameEndInfo.getnGameEndReason(),  strEndMessage );
	}
	
	public void endFuPanRet(int starttime) {
		// Review-end replies for another game start time are ignored. Otherwise review stops, and
		// OK leaves the match for good and closes.
		if (starttime != NetworkEngine.instance().getCurGameInfo().nGameStartTime) {
			return;
		}
		
		gameEngine.endFuPan();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.end_fupan_text));
		builder.setNeutralButton(getApplicationContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setOnePlayerAlreadyExit(true);
						gameEngine.exitMatch(true);
						dialog.dismiss();
					    finish();
					}
				});
		
		builder.show();
		
	}
	
	/**
	 * Closes any end dialog, keeps the chat group by clearing bFinishWillQuitChat, and reopens the
	 * same room and desk in NetworkWatchActivity in review mode.
	 */
	public void gotoFuPan(){
		if (mGameEndDialog != null) {
			mGameEndDialog.dismiss();
			mGameEndDialog = null;
		}
		
		bFinishWillQuitChat = false;
		finish();
		Intent intent = new Intent(this, NetworkWatchActivity.class);
		intent.putExtra("STR_ROOM_ID", roomId);
		intent.putExtra("STR_DESK_ID", deskId);
		intent.putExtra("isinfupan", true);
		startActivity(intent);
	}
	
	public void startFuPanRet( int starttime ){
		
		// A start time of 0 signals that review could not start.
		if( starttime == 0 ){
			String strMsg = getApplicationContext().getString(R.string.start_fupan_failed_text);
			showAlert( strMsg );
			return;
		}
		
		if( starttime != NetworkEngine.instance().getCurGameInfo().nGameStartTime ){
			return;
		}
		
		if( iaskstartfupan ){
			gameEngine.startFuPan();
			gotoFuPan();
		}else{
		
			// Joining starts review in the engine and switches screens. Declining only finishes,
			// which also quits the chat because bFinishWillQuitChat is still true.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.stat_fupan_ask_text));
			builder.setNeutralButton(getApplicationContext().getString(R.string.join_fupan_text),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							gameEngine.startFuPan(); 
							
							gotoFuPan();
						}
					});
			builder.setPositiveButton(getApplicationContext().getString(R.string.not_join_fupan_text),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			
			builder.show();
		}
		
	}

	/**
	 * Runs only with chat enabled and when no animation is playing. Each start uses a fresh
	 * single-thread executor.
	 */
	private void startPlayChatAnimation() {
		if( !MainHelper.is_open_chat )
		{
			return;
		}
		if (!isAnimationPlaying()) {
			setAnimationPlaying(true);
			new ChatAnimationTask().executeOnExecutor(Executors.newFixedThreadPool(1), 0);
		}
	}

	private void stopPlayChatAnimation() {
		if( !MainHelper.is_open_chat )
		{
			return;
		}
		// Setting the checked flag makes the background loop exit; onPostExecute then clears both
		// flags for the next run.
		setComingMessageChecked(true);
	}

	class ChatAnimationTask extends AsyncTask<Integer, Integer, Short> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Ticks every 500 ms, publishing an increasing frame number, until the checked flag is
		 * set.
		 */
		@Override
		protected Short doInBackground(Integer... params) {
			int animationFrameNum = 0;
			while (!isComingMessageChecked()) {
				animationFrameNum++;
				publishProgress(animationFrameNum);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The frame number is reduced to 0 or 1, alternating between ticks.
			int frame = values[0] % 2;
		}

		@Override
		protected void onPostExecute(Short result) {
			setComingMessageChecked(false);
			setAnimationPlaying(false);
		}
	}

	@Override
	protected void showAlert(String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strMessage);
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	private void checkShowChat() {
		// INVISIBLE rather than GONE keeps the chat's space in the layout, so hiding it does not
		// move the board.
		if (MainHelper.is_open_chat) {
			mChatLayout.setVisibility(View.VISIBLE);
		} else {
			mChatLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Game menu dialog. The show-move-number and chat buttons are labelled from their current
	 * state when the menu opens, and most entries dismiss the menu before acting.
	 */
	private void doGameMenu() {
		gameEngine.clearAIHelperFlags();
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_menu_dialog);
		dialog.setCanceledOnTouchOutside(false);

		Button btn = (Button) dialog.findViewById(R.id.game_menu_yafen);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				yafen();
			}
		});
		
		btn = (Button) dialog.findViewById(R.id.game_menu_showmoveno);
		if (ChessBoard.showmoveno) {
			btn.setText(getApplicationContext().getString(R.string.menu_close_showmoveno_title));
		} else {
			btn.setText(getApplicationContext().getString(R.string.menu_showmoveno_title));
		}
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (ChessBoard.showmoveno) {
					gameEngine.closeShowMoveNo();
				} else {
					gameEngine.showMoveNo();
				}
			}
		});

		btn = (Button) dialog.findViewById(R.id.more_function_chat);

		if (MainHelper.is_open_chat) {
			btn.setText(getString(R.string.menu_close_chat_title));
		} else {
			btn.setText(getString(R.string.menu_open_chat_title));
		}

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				dialog.dismiss();
				// Flips the static MainHelper flag, so the choice persists beyond this screen;
				// checkShowChat applies it here at once.
				if (MainHelper.is_open_chat) {
					MainHelper.is_open_chat = false;
				} else {
					MainHelper.is_open_chat = true;
				}
				checkShowChat();
			}
		});

		// The chat toggle is hidden on devices where MainHelper reports IM as unavailable.
		if (!MainHelper.huawei_imavailable(getApplicationContext())) {
			btn.setVisibility(View.GONE);
		}

		btn = (Button) dialog.findViewById(R.id.game_menu_output_sgf);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.start_sgf_export();
			}
		});

		btn = (Button) dialog.findViewById(R.id.game_menu_output_gif);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.start_GifCreate_Process();
			}
		});
		
		btn = (Button) dialog.findViewById(R.id.game_menu_viewers);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only sends the request; the list is shown when MSG_GET_GAME_VIEW_PLAYER_RET
				// arrives.
				if( NetworkEngine.instance() != null ){
					dialog.dismiss();
					NetworkEngine.instance().getGameViewPlayer( NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID(),
															    NetworkEngine.instance().getLocalFireGameInfo().getnGameDeskID() );
				}
			}
		});

		btn = (Button) dialog.findViewById(R.id.game_menu_archieve);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				gameEngine.showTwoPlayerArchieve();
			}
		});
        
		btn = (Button) dialog.findViewById(R.id.game_menu_update_game);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( NetworkEngine.instance() != null ){
					dialog.dismiss();
					refreshGame();
				}
			}
		});
		

		Button cancelbtn = (Button) dialog.findViewById(R.id.more_function_help);
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(NetworkFireActivity.this,TelnozoWebActivity.class);
				mIntent.putExtra("type", 255);
				mIntent.putExtra("url", "https://www.go-service.example/telnozo/intro.html");
				startActivity(mIntent);
			}
		});

		cancelbtn = (Button) dialog.findViewById(R.id.more_function_cancel);
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void toBuyVIP() {
		MobclickAgent.onEvent( getApplicationContext(), "LifeToBuyVIP");
		Intent intent = new Intent(getApplicationContext(), ProductListActivity.class);
		getApplicationContext().startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the member picker started from the chat input. Result 3 carries the
		// picked id and name card into the input's mention text; every other result is forwarded
		// to the chat layout.
		if (requestCode == 1 && resultCode == 3) {
			String user_id_select = data.getStringExtra("user_id_select");
			String user_namecard_select = data.getStringExtra("user_namecard_select");
			mChatLayout.getInputLayout().updateInputText(user_namecard_select, user_id_select);
		} else {
			mChatLayout.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Combines the mention types in the list: 1 when only the user is mentioned, 2 for mention-all
	 * alone, 3 for both. TIM_AT_ALL_AT_ME sets both, so a list holding just that entry returns 3.
	 * A null or empty list gives 0.
	 */
	private int getAtInfoType(List<V2TIMGroupAtInfo> atInfoList) {
		boolean atMe = false;
		boolean atAllMe = false;
		if (atInfoList != null && !atInfoList.isEmpty()) {
			for (V2TIMGroupAtInfo atInfo : atInfoList) {
				if (atInfo.getAtType() == V2TIMGroupAtInfo.TIM_AT_ME) {
					atMe = true;
				} else if (atInfo.getAtType() == V2TIMGroupAtInfo.TIM_AT_ALL) {
					atAllMe = true;
				} else if (atInfo.getAtType() == V2TIMGroupAtInfo.TIM_AT_ALL_AT_ME) {
					atAllMe = true;
					atMe = true;
				}
			}
		}
		if (atAllMe && atMe) {
			return 3;
		} else if (atAllMe) {
			return 2;
		} else if (atMe) {
			return 1;
		}
		return 0;// 没有@消息
	}

	private void updateAtInfoLayout() {
		// Maps the code from getAtInfoType to a label. 0 and unknown values hide the bar.
		switch (getAtInfoType(mChatInfo.getAtInfoList())) {
		case 0:
			mChatLayout.getAtInfoLayout().setVisibility(View.GONE);
			break;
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

	/**
	 * Matching ignores case and accepts the domain itself or any subdomain.
	 * "app.go-service.example" matches, while "mygo-service.example" does not, because the suffix
	 * needs the leading dot.
	 */
	private static boolean isServiceHost(String host) {
		String h = host.toLowerCase(Locale.US);
		return h.equals("go-service.example") || h.endsWith(".go-service.example");
	}

	void showUserProfile(int nUserId) {
		Intent mIntent = new Intent(NetworkFireActivity.this, PlayerProfileActivity.class);
    	// The profile screen receives the user id as a decimal string.
    	mIntent.putExtra( "userid",  String.format("%d", nUserId) );
		startActivity(mIntent);
	}

	/**
	 * Sets up the embedded group chat for strChatRoomID. Calls and group live are turned off, the
	 * input stays hidden until the send button opens it, and the backgrounds are made transparent
	 * so the board shows through. gameEngine must already exist because it receives the layout.
	 */
	void initNewIM() {
		TUIKitHelper.chatingame = true;

		InputLayout.enableVideoCall(false);
		InputLayout.enableAudioCall(false);
		InputLayout.enableGroupLive(false);

		mChatInfo = new ChatInfo();
		mChatInfo.setType(TIMConversationType.Group.value());

		mChatInfo = new ChatInfo();
		mChatInfo.setType(TIMConversationType.Group.value());
		mChatInfo.setId(strChatRoomID);

		mChatLayout = (ChatLayout) findViewById(R.id.newim_layout);
		mChatLayout.initDefault();

		SoftKeyBoardUtil.SoftKeyboardStateHelper(mChatLayout, this);

		mChatLayout.setChatInfo(mChatInfo);

		mChatLayout.getTitleBar().setVisibility(View.GONE);
		
		// INVISIBLE, not GONE, so showing the input later does not shift the message list.
		mChatLayout.getInputLayout().setVisibility(View.INVISIBLE);
		mChatLayout.findViewById(R.id.view_line).setVisibility(View.GONE);

		mChatLayout.setBackgroundColor(Color.TRANSPARENT);
		mChatLayout.getMessageLayout().setBackgroundColor(Color.TRANSPARENT);
		View parent = (View) mChatLayout.getMessageLayout().getParent();
		if (parent != null) {
			parent.setBackgroundColor(Color.TRANSPARENT);
		}

		// The engine keeps the layout to place chat content alongside the game.
		gameEngine.setChatLayout(mChatLayout);
		
		mChatLayout.getMessageLayout().setEmptySpaceClickListener(new MessageLayout.OnEmptySpaceClickListener() {
			@Override
			public void onClick() {
				mChatLayout.getInputLayout().hideSoftInput();
				// Tapping empty chat space closes the keyboard and, when the input is open, folds
				// the chat and restores the game buttons, as the close button does.
				if( bShowChatInput ) { 
					bShowChatInput = false; 
					foldIMView(); 
					showBottomButtons(); 
				}
			}
		});
		mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
			@Override
			public void onMessageLongClick(View view, int position, MessageInfo info) {
				// The adapter position is shifted down by one before the popup menu is opened for
				// the item.
				mChatLayout.getMessageLayout().showItemPopMenu(position - 1, info, view);
			}

			@Override
			public void onUserIconClick(View view, int position, MessageInfo info) {
				if (info == null) {
					return;
				}
				
				try {
					// Sender ids are parsed as integers; a sender id that is not numeric opens
					// nothing.
					int nUserId = Integer.parseInt(info.getFromUser());
					showUserProfile( nUserId );
				} catch(Exception e) { }
			}

			@Override
			public void onClickMsgURL(View view, MotionEvent event, String strURL) {

				// Links to other hosts open in an external viewer. Service links open in the
				// in-app web page; links with no host are ignored.
				String host = Uri.parse(strURL).getHost();
				if( host != null && host.length() > 0 && !isServiceHost(host) )
				{
					Uri url = Uri.parse(strURL);
				    Intent intent = new Intent(Intent.ACTION_VIEW, url);
				    startActivity(intent);
				}else if( host != null && host.length() > 0 ){
					Intent mIntent = new Intent(NetworkFireActivity.this,TelnozoWebActivity.class);
					mIntent.putExtra("type", 255 );
					mIntent.putExtra("url", strURL );
					startActivity(mIntent);
				}
			}
			
			@Override
			public void onClickFile(View view, String path) {
				
				// Only files ending in ".sgf" are opened. The file is turned into a GameHistory
				// and handed to the review screen; a null parse result opens nothing.
				if( path.endsWith(".sgf") )
				{
					GameHistory gameHistory=TelnozoUtil.CreateGameHistoryBySGF( NetworkFireActivity.this, path );
					if( gameHistory != null )
					{
						Intent intent=new Intent(NetworkFireActivity.this,GameHistoryReviewActivity.class);
						Bundle mBundle=new Bundle();
						mBundle.putSerializable("STR_GAME_HISTORY", gameHistory );
						intent.putExtras(mBundle);
						startActivity(intent);
					}
				}
			}
		});

		new ChatLayoutHelper(this).customizeChatLayout(mChatLayout);

		mChatLayout.getInputLayout().setStartActivityListener(new InputLayout.onStartActivityListener() {
			@Override
			public void onStartGroupMemberSelectActivity() {
				Intent intent = new Intent(TelnoZoApplication.instance(), StartGroupMemberSelectActivity.class);
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.setId(mChatInfo.getId());
				groupInfo.setChatName(mChatInfo.getChatName());
				intent.putExtra("groupInfo", groupInfo);
				startActivityForResult(intent, 1);
			}

			@Override
			public boolean handleStartGroupLiveActivity() {
				// Returns true on both paths. When the lifeIsUsedByStar check fails, the player is
				// first offered the VIP purchase page.
				if( !TelnozoUtil.lifeIsUsedByStar( getApplicationContext() )  )
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(NetworkFireActivity.this);
					builder.setMessage(getApplicationContext().getString(R.string.can_vip_do_group_live_text));
					builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setPositiveButton(getApplicationContext().getString(R.string.life_to_buy_vip), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MobclickAgent.onEvent(getApplicationContext(),"LifeToBuyVIP");
							toBuyVIP();
						}
					});
					builder.show();
					return true;
				}else{
					return true;
				}
			}
		});
		
		// With IM unavailable the chat stays set up but is hidden.
		boolean avilable = MainHelper.huawei_imavailable( getApplicationContext() );
        if( !avilable )
        {
        	mChatLayout.setVisibility(View.INVISIBLE);
        }
	}

	void joinGameChatRoom() {
		// The join reason string is fixed. A failed join is retried exactly once, on a plain
		// thread, with a null callback, so the retry's outcome is not observed.
		V2TIMManager.getInstance().joinGroup(strChatRoomID, "default join", new V2TIMCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String desc) {
				// 10 秒后重试加入
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						V2TIMManager.getInstance().joinGroup(strChatRoomID, "default join", null);
					}
				}).start();
			}
		});
	}

	void quitGameChatRoom() {
		// Leaving the group is fire-and-forget; both callbacks are empty.
		V2TIMManager.getInstance().quitGroup(strChatRoomID, new V2TIMCallback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(int code, String desc) {

			}
		});
	}

	/**
	 * A negative top margin of screen width plus the height of the area below the board slides the
	 * chat up over the board. With a width of 1080 px and 300 px below the board, the margin
	 * becomes −1380.
	 */
	public void unfoldIMView() {
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) bottom_im.getLayoutParams();
		int h = below_board.getHeight();
		l.topMargin = -(MainHelper.screenWidth + h);
	}

	public void foldIMView() {
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) bottom_im.getLayoutParams();
		// Only a margin made negative by unfoldIMView is reset, and the params are applied again
		// so the layout updates.
		if (l.topMargin < 0) {
			l.topMargin = 0;
			bottom_im.setLayoutParams(l);
		}
	}
	
	private void showAISuggestNextMovesInfo(){
		if( TelnozoUtil.canShowSuggestAINextMovesInfo(NetworkFireActivity.this) )
		{
	        Toast tmpToast =Toast.makeText(NetworkFireActivity.this,getApplicationContext().getString(R.string.show_ai_suggest_next_moves_msg),Toast.LENGTH_LONG); 
	        tmpToast.setGravity(Gravity.CENTER, 0, 0); 
	        tmpToast.show();
		}
	}
	
	public void showBottomButtons() {
        getApplicationContext();
		// Closes the soft keyboard first, then swaps the chat input back out for the step line and
		// game buttons; hideBottomButtons performs the opposite swap.
		final InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		close_im_msg_button.setVisibility(View.GONE);
		findViewById(R.id.title_step_info).setVisibility(View.VISIBLE);
		mChatLayout.getInputLayout().setVisibility(View.INVISIBLE);
		
		gameanniu.setVisibility(View.VISIBLE);
	}
	
	public void hideBottomButtons() {
		close_im_msg_button.setVisibility(View.VISIBLE);
		findViewById(R.id.title_step_info).setVisibility(View.GONE);
        mChatLayout.getInputLayout().setVisibility(View.VISIBLE);
		// INVISIBLE keeps the game buttons' space, so the board does not move while chatting.
		gameanniu.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onSoftKeyboardOpened(int keyboardHeightInPx) {

	}

	@Override
	public void onSoftKeyboardClosed() {

	}

	/**
	 * Every custom variation message is answered with the same alert, whatever it contains.
	 */
	public void doVary(CustomMessage cstmsg) {
		this.showAlert(getApplicationContext().getString(R.string.cannot_view_vary_by_player));
	}

	/**
	 * 动画播放
	 */
	private boolean isAnimationPlaying;

	/**
	 * Both animation flags are written on the main thread and read by ChatAnimationTask's
	 * background loop.
	 */
	public boolean isAnimationPlaying() {
		return isAnimationPlaying;
	}

	public void setAnimationPlaying(boolean animationPlaying) {
		isAnimationPlaying = animationPlaying;
	}

	/**
	 * 即时消息
	 */
	private boolean isComingMessageChecked;

	public boolean isComingMessageChecked() {
		return isComingMessageChecked;
	}

	public void setComingMessageChecked(boolean comingMessageChecked) {
		isComingMessageChecked = comingMessageChecked;
	}

	/**
	 * Read by confirmExit, showGameEndView and the game-end message case to decide whether a match
	 * exit has already happened.
	 */
	public boolean isOnePlayerAlreadyExit() {
		return onePlayerAlreadyExit;
	}

	public void setOnePlayerAlreadyExit(boolean onePlayerAlreadyExit) {
		this.onePlayerAlreadyExit = onePlayerAlreadyExit;
	}
	
	/**
	 * Posts an AI-use report about the opponent to the service as JSON and shows the outcome in an
	 * alert.
	 */
	class ComplainAIProcess extends AsyncTask<String, String, String> {

		public String strFrom;

		@Override
		protected void onPostExecute(String s) {
			JSONObject json;
			// A null result means no local game existed, so nothing is shown. Otherwise a "code"
			// of 0 or more counts as success, and a negative code appends the server's "msg" to
			// the failure text.
			if( s == null ) return;
			try {
				json = new JSONObject(s);
				int code = json.getInt("code");
				if( code >= 0 ){
					showAlert( getString(R.string.complain_ai_success_msg_text) );
				}else{
					String strErr = json.getString( "msg" );
					showAlert( getString(R.string.complain_ai_failed_msg_text) + " " + strErr );
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(s);
		}
		
		/**
		 * Alerts are built on the outer activity, because the task itself has no context.
		 */
		protected void showAlert(String strMessage) {
			AlertDialog.Builder builder = new AlertDialog.Builder(NetworkFireActivity.this);
			builder.setMessage(strMessage);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			try {
				
				String strReason = strings[0];
				JSONObject json = new JSONObject();
				// Without a local game there is nothing to report; returning null makes
				// onPostExecute show nothing.
				GameInfo gameInfo = NetworkEngine.instance().getLocalFireGameInfo();
				if( gameInfo == null ){
					return null;
				}
				int nFromUser = NetworkEngine.instance().getMyUserId();
				int nToUser = gameInfo.getnBlackUserID();
				if( nFromUser == gameInfo.getnBlackUserID() ){
					nToUser = gameInfo.getnWhiteUserID();
				}

				json.put("touserid", nToUser);
				json.put("blackuserid", gameInfo.getnBlackUserID() );
				json.put("whiteuserid", gameInfo.getnWhiteUserID() );
				json.put("gameroomid", gameInfo.getnGameRoomID() );
				json.put("gamedeskid", gameInfo.getnGameDeskID() );
				json.put("gamestarttime", gameInfo.getnGameStartTime() );
				json.put("gameid",  gameInfo.getnGameID() );
				
				json.put("info", strReason );


				String body = json.toString();

				// The path carries the reporting user's own id, despite the variable name.
				String strBlackUserID = String.format("%d", nFromUser);
				String strUrl = String.format("https://www.go-service.example/flask/v1/telnozo/tool/aicomplain/%s", strBlackUserID );
				String strSessionKey = "";
				// The session key is URL-encoded as UTF-8 into the query, and the URL is then
				// passed through urlAddSessionKey.
				try {
					strSessionKey = URLEncoder.encode(TUIKitUtils.strTelnozoSessionKey, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				strUrl += "?sessionkey=" + strSessionKey;
				strUrl = NetworkEngine.urlAddSessionKey(strUrl);
				URL url = new URL(strUrl);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 设置连接超时为5秒
				conn.setConnectTimeout(5000);
				// The connect timeout is 5 seconds; no read timeout is set.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				// 设置HTTP请求头  
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// setRequestProperty replaces the previous value, so the request is sent with
				// Content-Type application/json.
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
				// 开始连接
				OutputStream outputStream = conn.getOutputStream();
				outputStream.write(body.getBytes());
				outputStream.flush();
				outputStream.close();

				// 判断请求Url是否成功
				if (conn.getResponseCode() == 200) {
					// Only an HTTP 200 response body is read and returned for onPostExecute to
					// parse.
					InputStream is = conn.getInputStream();
					String s = TUIKitUtils.readString(is);
					return s;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "success";
		}

	}
	
}
