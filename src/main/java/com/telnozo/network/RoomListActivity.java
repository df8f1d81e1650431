/*
 * Shows the online lobby: a list of game rooms sent by the network engine, filtered to the current
 * board size, plus a login status line, a tips banner and menus that open other screens. onCreate
 * builds the views, then either logs in or opens a feature screen chosen by intent extras. Network
 * replies arrive as messages on the Handler built in initHandler. A room list is stored, then
 * rebuilt through FilterRoomList, initRoomList and getListItems, and news, the user's current game
 * and the tips banner are requested. The toLoad flags read from the intent decide which screen
 * opens after login and are copied into bundles for UserProfileActivity. Two AsyncTasks fetch JSON
 * over HTTP: one pages offline messages after a room is entered, the other fills the tips banner,
 * whose click action depends on the fetched type.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.ManMachineFireActivity;
import com.telnozo.common.ImageButtonTouchListener;
import com.telnozo.guanzi.GuanZiMainActivity;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.GameRoomInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.life.LifeMainActivity;
import com.telnozo.live.LiveGameActivity;
import com.telnozo.live.LiveGameListActivity;
import com.telnozo.live.SvrQipu;
import com.telnozo.network.dto.NetworkEnterRoomRet;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkServerNewsRetInfo;
import com.telnozo.network.dto.NetworkServerRegisterUserRetInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.dto.UserProfile;
import com.telnozo.network.util.NetUtils;
import com.telnozo.network.util.NetworkPreference;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.shoujin.ShouJinMainActivity;
import com.telnozo.tiku.TiKuWebActivity;
import com.telnozo.util.DensityUtils;
import com.telnozo.util.NetworkHelper;
import com.telnozo.util.ResourceReader;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomListActivity extends TelnozoNetActivity {
	//业务逻辑上需要的一些变量
	
	//房间列表信息
	private GameRoomInfo[] roomList;

	/**
	 * The click listener indexes roomList by list position. This lines up because FilterRoomList
	 * packs the kept rooms at the front in their original order, and the label arrays follow the
	 * same order.
	 */
	private ListView listView;
	private List<Map<String, Object>> listItems;
	/**
	 * Created on the first initActivityData call and only updated with a fresh item list
	 * afterwards, so the item click listener is attached a single time.
	 */
	private RoomListViewAdapter listViewAdapter;
	/**
	 * Holds the nickname typed in the rename dialog until the MSG_UPDATE_USER_NICKNAME reply
	 * arrives; the handler saves it to the profile only when that reply reports success.
	 */
	private String newNickName;
	
	/**
	 * These three buttons are read only by setTabSelected, which compares its argument against
	 * them by reference to decide which two indicators to clear.
	 */
	private Button btnTab001;
	private Button btnTab002;
	private Button btnTab003;
	private Integer[] imgeIDs;
    
    /**
     * Parallel label arrays of length realroomcount; index i describes roomList[i]. Both are
     * rebuilt each time a room list arrives.
     */
    private String[] roomCategorys;
	private String[] roomDescriptions;
	private TextView userStateTextView;

	/**
	 * Tips banner. It stays hidden with zero height until LoadLiveTipsAsyncTask gets text for it.
	 */
	private TextView liveTips;
	/**
	 * nTipsType decides what TipsClick does (0 live game, 1 web page, 2 to 4 other screens);
	 * nTipsParam picks the banner text colour, gray for 0 and red otherwise.
	 */
	private int nTipsType = 0;
	private int nTipsParam = 0;
	/**
	 * Filled only when the fetched tip has type 0, and set back to null after TipsClick opens it,
	 * so a second click does nothing until the tips are loaded again.
	 */
	private SvrQipu livesvrQiPu = null;
	private String strTipsInfo = "";
	private String strTipsURL = "";

	/**
	 * Read from intent extras in LoadMyView. startlogin and handleLoginRetInfo use them to pick a
	 * screen after login, and the dialogs copy them into bundles for UserProfileActivity.
	 */
	private boolean toLoadTiKu = false;
	private boolean toLoadrecentqipu = false;
	private boolean toLoadLifeView = false;
	private boolean toLoadLiveView = false;
	private boolean toLoadShouJinView = false;
	private boolean toLoadGuanZiView = false;
	/**
	 * Stays true only when the default locale language is "zh"; otherwise initRoomList shows the
	 * English room name.
	 */
	private boolean bChinese = true;

	/**
	 * Set in LoadMyView and cleared by checkMyGame, so the current-game query is sent only for the
	 * first room list after the activity is created.
	 */
	private boolean bFirstCreate = false;
	/**
	 * Count of rooms kept by FilterRoomList; it sizes the label arrays built in initRoomList.
	 */
	private int realroomcount = 0;
	
	/**
	 * Cached copy of the "selectedboardsize" preference, 19 when none is stored.
	 */
	private int selectedboardsize = 19;
	private LayoutInflater m_flater = null;
	
    /**
     * Order matters here. LoadMyView must run before startlogin, because startlogin reads the
     * toLoad flags that LoadMyView fills from the intent. The stored board size is handed to
     * MainHelper before either of them runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
      
        selectedboardsize = getSelectedBoardSize();
        
        MainHelper.initBoardSize(getApplicationContext(), selectedboardsize);
        
        LoadMyView();
        
        this.startlogin();

    }
    
    /**
     * Reads from the default shared preferences and returns 19 when the key was never written.
     */
    protected int getSelectedBoardSize() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return prefs.getInt("selectedboardsize", 19);
	}
	/**
	 * Updates the cached field and the preference together; commit writes the change synchronously
	 * before returning.
	 */
	protected void setSelectedBoardSize(int boardsize) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("selectedboardsize", boardsize);
		selectedboardsize = boardsize;
		editor.commit();
	}

	
    /**
     * Reads the six start flags from the launching intent (each false when absent), marks the
     * first creation, and wires the listeners. No room data is loaded here.
     */
    public void LoadMyView()
    {
    	toLoadrecentqipu = this.getIntent().getBooleanExtra("startrecentqipu",false);
    	toLoadLiveView = this.getIntent().getBooleanExtra("startlive",false);
    	toLoadLifeView = this.getIntent().getBooleanExtra("startlife",false);
    	toLoadShouJinView = this.getIntent().getBooleanExtra("startshoujin",false);
    	toLoadGuanZiView = this.getIntent().getBooleanExtra("startguanzi",false);
    	toLoadTiKu = this.getIntent().getBooleanExtra("starttiku",false);
    	
        bFirstCreate = true;
        

	    listView = (ListView) findViewById(R.id.roomlist);
	    
	    // Only the exact code "zh" counts as Chinese; any other language, such as "en", switches
	    // room titles to the English names.
	    if (!(Locale.getDefault().getLanguage()).equals("zh")) bChinese = false;

	    liveTips = (TextView) findViewById(R.id.live_tips);
	    // Zero height together with GONE keeps the banner out of the layout until the tips task
	    // sets height 50 and makes it visible.
	    liveTips.setHeight(0);
		liveTips.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TipsClick();
			}
		});
		liveTips.setVisibility(View.GONE);

        //update user status
        userStateTextView = (TextView) findViewById(R.id.txt_user_state);
		// A long press opens the rename dialog only while logged in. In every case the listener
		// returns false, so the long press is not reported as consumed.
		userStateTextView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(!NetworkEngine.instance().isUserLogin()) return false;
				
				//弹出一个更改昵称的对话框
				final Dialog dialog = new Dialog(RoomListActivity.this);
				dialog.setContentView(R.layout.user_modify_nick_dialog);
				dialog.setTitle(getApplicationContext().getString(R.string.mod_user_nick_title));
				dialog.setCanceledOnTouchOutside(false);
				Button cancleBtn = (Button) dialog.findViewById(R.id.cancel_btn);
				cancleBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
				okBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty or whitespace-only name, such as "  ", shows an error and
						// leaves the rename dialog open. Otherwise the progress dialog is shown,
						// the rename request is sent and the dialog closes; the outcome is handled
						// in the MSG_UPDATE_USER_NICKNAME case.
						newNickName = ((EditText)dialog.findViewById(R.id.nick)).getText().toString();
						if(newNickName==null || newNickName.trim().length()<=0){
							AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);
							builder.setMessage(getApplicationContext().getString(R.string.mod_user_nick_err));
							builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						}else {
							showProgressDialog();
							NetworkEngine.instance().modifyNickName(newNickName);
							dialog.dismiss();
						}
					}
				});
				
				dialog.show();
				return false;
			}
		});
        
        // The main menu button and the back key both go through confirmExit, so leaving always
        // asks for confirmation.
        Button mainMenuBtn = (Button) findViewById(R.id.btn_main_menu);
        mainMenuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
    			confirmExit();
			}
        	
        });
        
        // Opens the shop web page for the current user id, whether or not the user is logged in.
        ImageButton shoppingBtn = (ImageButton) findViewById(R.id.btn_shopping);
        shoppingBtn.setOnTouchListener(new ImageButtonTouchListener());
        shoppingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openshopping();
			}
        });
        
        ImageButton moreFunctionBtn = (ImageButton) findViewById(R.id.btn_user_profile);
        moreFunctionBtn.setOnTouchListener(new ImageButtonTouchListener());
        moreFunctionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doMorefunction();
			}
        });
    }
    
    /**
     * When logged in, the first true flag in the order live, recent, life, shoujin, guanzi, tiku
     * opens its screen, and in that case the room list is not requested here. With no flag set,
     * the room list is requested and the status line is refreshed. When not logged in, control
     * passes to doLogin.
     */
    private void startlogin()
    {
        if(NetworkEngine.instance().isUserLogin()) {
        	if(toLoadLiveView) {
        		startLiveView();
        	}else if(toLoadrecentqipu) {
        		startRecentQiPuView();        		
        	}else if(toLoadLifeView) {
        		startLifeView();
        	}else if(toLoadShouJinView) {
        		startShouJinView();
        	}else if(toLoadGuanZiView) {
        		startGuanZiView();
        	}else if(toLoadTiKu) {
        		startTiKuView();
        	}else {
	            refresh();
	    		updateUserState();
        	}
        }
        else {
            doLogin();
        }
    }
	
	/**
	 * Draws a bottom indicator half the screen wide and 3 dp tall; for example, a 1080 px wide
	 * screen gives a 540 px indicator. setBounds must come before setCompoundDrawables, which uses
	 * the bounds as given. The other two tab buttons lose their indicator, while a button outside
	 * the three only gets marked.
	 */
	private void setTabSelected(Button button){		
		final Drawable drawable = ResourceReader.readDrawable(this, R.drawable.shape_nav_indicator);
		final int[] screenSize = DensityUtils.getScreenSize(this);
		final int width = screenSize[0];
		drawable.setBounds(0, 0, width / 2, DensityUtils.dipTopx(this, 3));
		//绣上“选中”状态的标记
		button.setSelected(true);
		button.setCompoundDrawables(null, null, null, drawable);
		//卸载其他按钮的标记
		if(button==btnTab001){
			btnTab002.setCompoundDrawables(null, null, null, null);
			btnTab003.setCompoundDrawables(null, null, null, null);
		}else if(button==btnTab002){
			btnTab001.setCompoundDrawables(null, null, null, null);
			btnTab003.setCompoundDrawables(null, null, null, null);
		}else if(button==btnTab003){
			btnTab001.setCompoundDrawables(null, null, null, null);
			btnTab002.setCompoundDrawables(null, null, null, null);
		}
	}
    
    /**
     * Asks the engine for the room list when an engine instance exists; the reply comes back as
     * MSG_ROOM_LIST in the handler.
     */
    @Override
    protected void refresh(){
    	if(NetworkEngine.instance() != null) { 
    		NetworkEngine.instance().listGameRoom();
    	}
    }
    
    /**
     * Filtering must come first, because initRoomList sizes its arrays from the realroomcount that
     * FilterRoomList computes.
     */
    protected void refreshLocalRoomList(){
    	FilterRoomList();
    	initActivityData();
    }
 
    /**
     * 启动（激活）底层网络引擎
     */
    void initNetGame(){
        // Without a network, the same main_001 alert appears as when the engine fails to start.
        // When the engine is already running, only the progress dialog is shown.
        if(NetworkHelper.isNetworkAvailable(getApplicationContext())){
        	showProgressDialog();
        	NetworkEngine instance = NetworkEngine.instance();
        	//如果网络引擎底层已经启动，就不用再去启动了
            if(instance.getState().equals(NetworkEngine.State.STOP)) {
            	//标记为本界面主动发起的请求
            	setPositiveRequest(true);
            	// setPositiveRequest(true) above makes handleLoginRetInfo treat the next login
            	// reply as this screen's own. If start fails, the progress dialog is closed again.
            	boolean started = instance.start();
            	if (!started) {
            		cancelProgressDialog();
            		showAlert(getApplicationContext().getString(R.string.main_001));
            	}
            }
        }else{
        	showAlert(getApplicationContext().getString(R.string.main_001));
        }
    }
    

	/**
	 * The labels are built first, then the item maps. The adapter is created once; later calls
	 * hand it the new item list.
	 */
	@Override
	protected void initActivityData() {
        //房间列表和table的初始化
        initRoomList();
		listItems = getListItems();
		
		if (listViewAdapter==null) {
			listViewAdapter = new RoomListViewAdapter(this, listItems);
			listView.setAdapter(listViewAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicks are ignored while logged out. The position indexes the filtered
					// roomList directly, and the engine's answer arrives as
					// MSG_USER_ENTER_ROOM_RET.
					if(NetworkEngine.instance().isUserLogin()) {
						MobclickAgent.onEvent(RoomListActivity.this, "clickToEnterRoom");
						NetworkEngine.instance().enterGameRoom(roomList[position].getnRoomID());
					}
				}
	        });
		} else {
			listViewAdapter.update(listItems);
		}
	}
    

	/**
	 * One OK button with an empty handler, so pressing it only closes the dialog.
	 */
	@Override
	protected void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	/**
	 * Same form as showAlert, with the need-login text; it is used by every menu action that needs
	 * a logged-in user.
	 */
	private void showNeedLogin(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getApplicationContext().getString(R.string.need_login_title));
		builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
    
    /**
     * Shows the "more" menu as a centred dialog with no title. requestWindowFeature has to be
     * called before setContentView, which Android requires for window features. Every button
     * except account and cancel checks login first.
     */
    private void doMorefunction() {
		final Dialog dialog = new Dialog(RoomListActivity.this);

		dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.morefunction_options_dialog);
		dialog.setCanceledOnTouchOutside(false);

		Button watchlistBtn = (Button) dialog.findViewById(R.id.more_function_watchlist);
		watchlistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//登录
				if(NetworkEngine.instance().isUserLogin()){
					startWatchList();
				}else{
					showNeedLogin();
				}
				dialog.dismiss();
			}
		});
		
				
		Button useCenterBtn = (Button) dialog.findViewById(R.id.more_function_usercenter);
		useCenterBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//更多功能
						if(NetworkEngine.instance().isUserLogin()){
							dialog.dismiss();
                			//打开用户中心
							final Intent intent = new Intent(RoomListActivity.this, TelnozoWebActivity.class);
							intent.putExtra("type", 0);
							intent.putExtra("getuserid", 0);
							startActivity(intent);
						}else{
							//需要登录
							showNeedLogin();
						}
						dialog.dismiss();
					}
				});
		
		Button liveBtn = (Button) dialog.findViewById(R.id.more_function_live);
		liveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//直播对局
				dialog.dismiss();
				if(NetworkEngine.instance().isUserLogin()){
                    // The network check runs only after the login check; without a network, the
                    // main_001 alert is shown instead of the live list.
                    if(NetworkHelper.isNetworkAvailable(getApplicationContext())){
                    	Intent intent = new Intent(RoomListActivity.this, LiveGameListActivity.class);

                    	intent.putExtra("STR_QIPU_TYPE", "LIVE");
                    	
                    	startActivity(intent);
                    } else {
                    	showAlert(getApplicationContext().getString(R.string.main_001));
                    }
				}else{
					showNeedLogin();
				}
				dialog.dismiss();
			}
		});
		
		Button recentqipuBtn = (Button) dialog.findViewById(R.id.more_function_recentqipu);
		recentqipuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//最近棋谱
				dialog.dismiss();
				if(NetworkEngine.instance().isUserLogin()){
                    // Same flow as the live button, but the list is opened with STR_QIPU_TYPE
                    // "RECENT".
                    if(NetworkHelper.isNetworkAvailable(getApplicationContext())){
                    	Intent intent = new Intent(RoomListActivity.this, LiveGameListActivity.class);

                    	intent.putExtra("STR_QIPU_TYPE", "RECENT");
                    	
                    	startActivity(intent);
                    } else {
                    	showAlert(getApplicationContext().getString(R.string.main_001));
                    }
				}else{
					showNeedLogin();
				}
				dialog.dismiss();
			}
		});
		
		Button leaderboardBtn = (Button) dialog.findViewById(R.id.more_function_leaderboard);
		leaderboardBtn.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						//排行榜
			            if(NetworkEngine.instance().isUserLogin()){
		        			dialog.dismiss();
		        			final Intent intent = new Intent(RoomListActivity.this, TelnozoWebActivity.class);
				        	intent.putExtra("type", 1);
		        			startActivity(intent);
			            }else{
			            	showNeedLogin();
			            }
			            dialog.dismiss();
				    }
		});
		
		// Unlike the other buttons, this handler does not dismiss the menu when the user is logged
		// out, so the menu stays open behind the need-login alert.
		Button groupsBtn = (Button) dialog.findViewById(R.id.more_function_groups);
		groupsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						//小组
			            if(NetworkEngine.instance().isUserLogin()){
		        			dialog.dismiss();
		        			Intent intent = new Intent(RoomListActivity.this, TelnozoWebActivity.class);
		        			intent.putExtra("type", 2);
		        			startActivity(intent);
			            }else{
			            	showNeedLogin();
			            }
				    }
				});
		
		// Visitors get LAYOUT_TYPE 2 and other users 1. All six start flags are forwarded so the
		// profile screen receives the same choices this screen got.
		Button accountBtn = (Button) dialog.findViewById(R.id.more_function_account);
		accountBtn.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						//更多功能
						dialog.dismiss();
		        		//打开账号管理窗口
		        		MobclickAgent.onEvent(RoomListActivity.this, "click_UserManager");
		        		//访客修改昵称时，直接转到注册账号的流程去
		        		int layoutType = 1;
		        		if(UserProfileHelper.isVisitor(getBaseContext())) {
		        			layoutType = 2;
		        		}
		        		Intent intent = new Intent(RoomListActivity.this, UserProfileActivity.class);
		        		Bundle bundle = new Bundle();
		        		bundle.putInt("LAYOUT_TYPE", layoutType);
		        		bundle.putBoolean("startrecentqipu", toLoadrecentqipu);
		        		bundle.putBoolean("startlive", toLoadLiveView);
		        		bundle.putBoolean("startlife", toLoadLifeView);
		        		bundle.putBoolean("startshoujin", toLoadShouJinView);
		        		bundle.putBoolean("startguanzi", toLoadGuanZiView);
		        		bundle.putBoolean("starttiku", toLoadTiKu);
		        		intent.putExtras(bundle);
		        		startActivity(intent);
				        dialog.dismiss();
				    }
		});
		
		Button cancelBtn = (Button) dialog.findViewById(R.id.more_function_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
    
    /**
     * 1，如果用户已经注册，直接登录
     * 2，如果用户未曾注册，弹出对话框请用户选择：登录或者注册
     */
    private void doLogin() {
		// A positive saved user id means an account is stored, so login starts at once. Zero or a
		// negative id opens the login-or-register chooser.
		UserProfile loadUserProfile = UserProfileHelper.load(getBaseContext());
		
		if(loadUserProfile.getUserId() > 0) {
			//2，执行登陆
			login(loadUserProfile.getUserId(), loadUserProfile.getPassword());
		}else {
			final Dialog dialog = new Dialog(this);

			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setTitle(R.string.register_title);
			dialog.setContentView(R.layout.login_options_dialog);
			dialog.setCanceledOnTouchOutside(false);

			// The login option opens the profile screen with LAYOUT_TYPE 1 and the register option
			// with 2; both close the chooser and forward all six flags.
			Button userLoginBtn = (Button) dialog.findViewById(R.id.btn_login_opt_login);
			userLoginBtn.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(RoomListActivity.this, UserProfileActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("LAYOUT_TYPE", 1);
	        		bundle.putBoolean("startrecentqipu", toLoadrecentqipu);
	        		bundle.putBoolean("starttiku", toLoadTiKu);
	        		bundle.putBoolean("startlive", toLoadLiveView);
	        		bundle.putBoolean("startlife", toLoadLifeView);
	        		bundle.putBoolean("startshoujin", toLoadShouJinView);
	        		bundle.putBoolean("startguanzi", toLoadGuanZiView);
					intent.putExtras(bundle);
					startActivity(intent);
			    }
			});
			Button userRegisterBtn = (Button) dialog.findViewById(R.id.btn_login_opt_register);
			userRegisterBtn.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(RoomListActivity.this, UserProfileActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("LAYOUT_TYPE", 2);
	        		bundle.putBoolean("startrecentqipu", toLoadrecentqipu);
	        		bundle.putBoolean("starttiku", toLoadTiKu);
	        		bundle.putBoolean("startlive", toLoadLiveView);
	        		bundle.putBoolean("startlife", toLoadLifeView);
	        		bundle.putBoolean("startshoujin", toLoadShouJinView);
	        		bundle.putBoolean("startguanzi", toLoadGuanZiView);
					intent.putExtras(bundle);
					startActivity(intent);
			    }
			});
			dialog.show();
			
			// When any feature flag other than recent qipu is set, an extra alert about needing to
			// register is shown on top of the chooser.
			if(toLoadLifeView || toLoadGuanZiView || toLoadShouJinView || toLoadLiveView || toLoadTiKu){
	        	showAlert(getApplicationContext().getString(R.string.room_show_life_need_register));
			}
		}
	}
    
    /**
     * Runs each time the screen becomes visible. On first launch it follows onCreate, so a
     * logged-in start with no flags asks for the room list twice.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	refresh();
    	
		updateUserState();
    }
    
	/**
	 * Connection changes update the status line only while this screen is active.
	 */
	@Override
	protected void networkconnected() {
		if (isActive()) {
			updateUserState();
		}
	}

	@Override
	protected void networkdisconn() {
		if (isActive()) {
			updateUserState();
		}
	}

    /**
     * While logged in, the status reads the activity_011 text plus the saved nickname in brackets,
     * for example "...(Ann)" for nickname Ann; otherwise it shows the logged-out text.
     */
    private void updateUserState() {
        if(NetworkEngine.instance().isUserLogin()){
        	userStateTextView.setText(getApplicationContext().getString(R.string.activity_011) + "(" + UserProfileHelper.getNickName(getBaseContext()) + ")");
        }else {
        	userStateTextView.setText(getApplicationContext().getString(R.string.logout_state));
        }
	}

	/**
     * 指定本界面所关注的网络事件
     */
    @Override
    protected HashSet<Integer> getNetMessageTypes() {
		// Each of the twelve types added here has a matching case in initHandler's switch; a type
		// added without a case would fall to the default branch and do nothing.
		HashSet<Integer> types = new HashSet<Integer>();
		types.add(MessageType.MSG_USER_PROFILE);
		types.add(MessageType.MSG_UPDATE_USER_NICKNAME);
		types.add(MessageType.MSG_NEWS_RET_INFO);
		types.add(MessageType.MSG_ROOM_LIST);
        types.add(MessageType.MSG_REGISTER_USER_RET_INFO);
        types.add(MessageType.MSG_USER_ENTER_ROOM_RET);
        types.add(MessageType.MSG_SVR_PUSH_WEB_AD);
        types.add(MessageType.MSG_ASK_START_IM);
		types.add(MessageType.MSG_ACCEPT_START_IM);
		types.add(MessageType.MSG_ASK_START_IM_RET);
		types.add(MessageType.MSG_RELOGIN_FROM_OTHER_DEVICE);
        types.add(MessageType.MSG_HAVE_CURRENT_GAME);
		return types;
	}
    
    /**
     * Keeps rooms whose board size equals MainHelper.WYLINES, packed at the front of an array that keeps
     * the old length. Example: 6 rooms, 2 of them matching, gives realroomcount 2 and slots 2 to 5
     * set to null. roomList must not be null here.
     */
    protected void FilterRoomList(){
    	int nRoomCount = roomList.length;  //得到房间的个数
    	GameRoomInfo[] filterRoomList = new GameRoomInfo[nRoomCount];
    	realroomcount = 0;
    		// The result keeps the original length even with zero matches, so later loops stop at
    		// the first null instead of the array end. An empty input gives an empty array and
    		// realroomcount 0.
    		if(nRoomCount > 0)  {
    			for (int i = 0; i < nRoomCount; i ++) {
    				if (roomList[i].getnBoardSize() == MainHelper.WYLINES) { 
    					filterRoomList[realroomcount++] = roomList[i];
    				}
    			}
    		}
    		roomList = filterRoomList;
    }
    
    
    /**
     * Builds a title and a description for each kept room. The loop breaks at the first null slot;
     * since matches are packed at the front, i never goes past realroomcount. Times arrive in
     * seconds: a cost time of 1800 gives 30 minutes, and a disconnect time of 120 gives 2. The
     * shown room number is id plus 1, so room id 0 is shown as 1.
     */
    private void initRoomList() {
    	int nRoomCount = roomList.length;  //得到房间的个数
        roomCategorys = new String[realroomcount]; 
        roomDescriptions = new String[realroomcount];
		for (int i = 0; i < nRoomCount; i ++) {
			if(roomList[i]==null)
				break;
			int nRoomMaxGameCostTime = roomList[i].getnRoomMaxGameCostTime();   //对局时长
			int nRoomMaxDisconnTime = roomList[i].getnRoomMaxDisconnTime();   //读秒时间
			int nRoomPlayTime = nRoomMaxGameCostTime / 60;//分钟
			int nRoomWaitTime = nRoomMaxDisconnTime / 60;
			int nRoomPlayerCount = roomList[i].getnRoomPlayerCount();    //房间人数
			int nBoardSize = roomList[i].getnBoardSize();     //棋盘大小
			int nRoomType = roomList[i].getnRoomType();
			int nRoomID = roomList[i].getnRoomID()+1;
			boolean full = roomList[i].isFull();
			int minscore = roomList[i].getnMinScoreLimit();
			int maxscore = roomList[i].getnMaxScoreLimit();
			String fullroomstr = new String();
			fullroomstr = "";
			// The full tag is chosen by MainHelper.language: 0 gives the Chinese tag, anything
			// else "[Full]".
			if(full) {
				if(MainHelper.language==0) fullroomstr = "[已满]";
				else fullroomstr = "[Full]";
			}
			String scorelimit = new String();
			scorelimit = "";
			// A score of 0 means no bound. A minimum only gives an "over" text, a maximum only
			// gives "less", both give a range, and two zeros leave the suffix empty. Scores are
			// turned into level names by UserProfileHelper.calculateLevel.
			if(MainHelper.language==0) {
				if(minscore!=0 && maxscore==0) scorelimit = String.format(",限%s以上下棋",UserProfileHelper.calculateLevel(this, minscore));
				else if(minscore==0 && maxscore!=0) scorelimit = String.format(",限%s以下下棋",UserProfileHelper.calculateLevel(this, maxscore));
				else if(minscore!=0 && maxscore!=0) scorelimit = String.format(",限%s-%s下棋",UserProfileHelper.calculateLevel(this, minscore),UserProfileHelper.calculateLevel(this, maxscore));
			}else {
				if(minscore!=0 && maxscore==0) scorelimit = String.format(",over %s can play",UserProfileHelper.calculateLevel(this, minscore));
				else if(minscore==0 && maxscore!=0) scorelimit = String.format(",less %s can play",UserProfileHelper.calculateLevel(this, maxscore));
				else if(minscore!=0 && maxscore!=0) scorelimit = String.format(",%s to %s can play",UserProfileHelper.calculateLevel(this, minscore),UserProfileHelper.calculateLevel(this, maxscore));
			}
			// Types 0 to 3 show minutes. Types 4 and 5 show hours, for example 7200 seconds gives
			// 2. Types 6 to 12 put a fixed minute figure in the title (30, 60, 10, 15 and 30 for
			// 10 to 12), while their descriptions still use the computed times. For other types
			// the switch sets nothing.
			switch (nRoomType) {
			case 0 : case 1 : case 2 : case 3:
				roomCategorys[i] = String.format(getApplicationContext().getString(R.string.room_001), nRoomID, nRoomPlayTime);
				roomDescriptions[i] = String.format(getApplicationContext().getString(R.string.room_002),nRoomPlayerCount, nRoomPlayTime, nRoomWaitTime);
				break;
			case 4 : case 5: 
				int nRoomGameHours = nRoomMaxGameCostTime / 60 / 60;//多少小时	
				int nRoomDisconnWaitMinutes = nRoomMaxDisconnTime / 60;
				roomCategorys[i] = String.format(getApplicationContext().getString(R.string.room_003), nRoomID, nRoomGameHours);
				roomDescriptions[i] = String.format(getApplicationContext().getString(R.string.room_004), nRoomPlayerCount, nRoomGameHours, nRoomDisconnWaitMinutes);
				break;
			case 6 : 
				int nRoomBlitzPlayMinutes = 30;//分钟
				roomCategorys[i] = String.format(getApplicationContext().getString(R.string.room_005), nRoomID, nRoomBlitzPlayMinutes);
				roomDescriptions[i] = String.format(getApplicationContext().getString(R.string.room_006), nRoomPlayerCount, nRoomPlayTime, nRoomWaitTime);
				break;
			case 7 : 
				int nRoomBlitzPlayMinutes1 = 60;//分钟
				roomCategorys[i] = String.format(getApplicationContext().getString(R.string.room_005), nRoomID, nRoomBlitzPlayMinutes1);
				roomDescriptions[i] = String.format(getApplicationContext().getString(R.string.room_006), nRoomPlayerCount, nRoomPlayTime, nRoomWaitTime);
				break;
			case 8 : 
				int nRoomGameBlitzPlayMinutes = 10;//分钟
				roomCategorys[i] = String.format(getApplicationContext().getString(R.string.room_005), nRoomID, nRoomGameBlitzPlayMinutes);
				roomDescriptions[i] = String.format(getApplicationContext().getString(R.string.room_006), nRoomPlayerCount, nRoomPlayTime, nRoomWaitTime);
				break;
			case 9 : 
				int nRoomGameBlitzPlayMinutes1 = 15;//分钟
				roomCategorys[i] = String.format(getApplicationContext().getString(R.string.room_005), nRoomID, nRoomGameBlitzPlayMinutes1);
				roomDescriptions[i] = String.format(getApplicationContext().getString(R.string.room_006), nRoomPlayerCount, nRoomPlayTime, nRoomWaitTime);
				break;
			case 10 : case 11 : case 12:
				roomCategorys[i] = String.format(getApplicationContext().getString(R.string.room_005), nRoomID, 30);
				roomDescriptions[i] = String.format(getApplicationContext().getString(R.string.room_006), nRoomPlayerCount, nRoomPlayTime, nRoomWaitTime);
				break;
			default :	
				;
			}
			
			
			// A non-empty server room name, the English one when the locale is not Chinese,
			// replaces the formatted title. The full tag and score limit are appended afterwards,
			// giving for example "Room A[Full]".
			String roomname = roomList[i].getStrRoomName();
			if(!bChinese) roomname = roomList[i].getStrRoomNameEng();
			if(roomname.length()>0) roomCategorys[i] = roomname;
			roomCategorys[i] += fullroomstr;
			roomDescriptions[i] += scorelimit;
		}
    	
    }

    /**
     * One map per label index, holding a fixed icon plus the title and description, in the same
     * order as roomList so list positions match room slots.
     */
    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < roomCategorys.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            //图标
            item.put("room_image",R.drawable.room);
            //类别
            item.put("room_category", roomCategorys[i]);
            //说明
            item.put("room_desc", roomDescriptions[i]);
            items.add(item);
        }
        return items;
    }

	/**
	 * Returns true for every key, so no key, back included, reaches the default handling. Only the
	 * first back event asks to confirm exit; repeats from a held key are ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			confirmExit();
		}
		return true;
	}
    
	
	/**
	 * OK finishes this activity; cancel only closes the dialog.
	 */
	private void confirmExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);
		builder.setMessage(getApplicationContext().getString(R.string.activity_045));
		builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                finish();
			}

		});
		builder.show();
	}

	@Override
	protected void handleLoginRetInfo(NetworkSimpleReplyInfo netWrokData) {
		//如果是由RoomListActivity发起的登录，那么采用自己的处理方法，否则采用父类的处理方法
		if(isPositiveRequest()) {
			setPositiveRequest(false);
			
			if(isActive()) {
				cancelProgressDialog();
				// On success, login is marked and the screen for the set flags opens. Live is
				// checked in its own if, so live and recent qipu both set open both screens. The
				// rest form a chain where only the first of recent, life, shoujin, guanzi and tiku
				// runs. With no flag set, visitors are asked to set a nickname. A failed reply
				// only closes the progress dialog.
				if(netWrokData.isSuccess()) {
					NetworkEngine.instance().setUserLogin(true);
					updateUserState();
					if(toLoadLiveView) startLiveView();
					if(toLoadrecentqipu) startRecentQiPuView();
					else if(toLoadLifeView) startLifeView();
					else if(toLoadShouJinView) startShouJinView();
					else if(toLoadGuanZiView) startGuanZiView();
					else if(toLoadTiKu) startTiKuView();
					//如果是游客，就提醒用户设置昵称
					else if(UserProfileHelper.isVisitor(this.getBaseContext())){
						AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);
						builder.setMessage(getApplicationContext().getString(R.string.activity_046));
						builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//提醒用户设置昵称
								Intent intent = new Intent(RoomListActivity.this, UserProfileActivity.class);
								Bundle bundle = new Bundle();
								// LAYOUT_TYPE 3 is used for this nickname prompt, and only four
								// flags are forwarded; recent qipu and tiku are not.
								bundle.putInt("LAYOUT_TYPE", 3);
				        		bundle.putBoolean("startlive", toLoadLiveView);
				        		bundle.putBoolean("startlife", toLoadLifeView);
				        		bundle.putBoolean("startshoujin", toLoadShouJinView);
				        		bundle.putBoolean("startguanzi", toLoadGuanZiView);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
						builder.show();					
					}
				}
			}
		}else {
			super.handleLoginRetInfo(netWrokData);
		}
	}

	@Override
	protected void initHandler() {
		// The no-argument Handler constructor binds to the looper of the thread that calls
		// initHandler, so every case below runs on that thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Not gated on isActive. The array is replaced and the list rebuilt, then the news
				// is requested with the last stored sequence. The current-game query is sent only
				// on the first list, and the tips banner reloads on every list.
				case MessageType.MSG_ROOM_LIST: {
					//房间列表
					roomList = (GameRoomInfo[]) msg.obj;
					refreshLocalRoomList();
					
					//获得服务器推送的的消息
					int newsSeq = NetworkPreference.getInt(getBaseContext(), "NEWS_SEQ");
					NetworkEngine.instance().getNews(newsSeq);

		        	checkMyGame();
		        	RoomListActivity.this.startLoadLiveTips();
					break;
				}
				// The result packs room id and wait time as id times 1000 plus seconds; for
				// example 5030 becomes room 5 with 30 seconds. This split only holds while the
				// wait is below 1000 seconds.
				case MessageType.MSG_HAVE_CURRENT_GAME: {
					NetworkSimpleReplyInfo msgdata = (NetworkSimpleReplyInfo)msg.obj;
					//获得房间并决定进入哪个房间
					if(isActive()) {
						int msgres = msgdata.getnResult();
						int nroomid = msgres / 1000;
						int nwaitsec = msgres % 1000;
						RoomListActivity.this.handleHaveCurrentGame(nroomid, nwaitsec);
					}
					break;
				}
				case MessageType.MSG_RELOGIN_FROM_OTHER_DEVICE:
					//更新用户状态
					if(isActive()) {
						updateUserState();
					}
					break;
				// Handled even when inactive. The progress dialog closes first, and the message
				// defaults to failure unless the reply reports success, in which case the saved
				// nickname and status line are updated.
				case MessageType.MSG_UPDATE_USER_NICKNAME: {
					cancelProgressDialog();
			    	NetworkSimpleReplyInfo msgdata = (NetworkSimpleReplyInfo) msg.obj;
			    	int nResult = R.string.mod_user_nick_mod_fail;
			    	if(msgdata.isSuccess()) {
			    		UserProfileHelper.updateNickName(getBaseContext(), newNickName);
				    	updateUserState();
				    	nResult = R.string.mod_user_nick_mod_success;
			    	}
	    			AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);
	    			builder.setMessage(getApplicationContext().getString(nResult));
	    			builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    				}
	    			});
	    			builder.show();
					break;
				}
				case MessageType.MSG_USER_ENTER_ROOM_RET:
					if(isActive()) {
						cancelProgressDialog();
						NetworkEnterRoomRet enterroomret = (NetworkEnterRoomRet) msg.obj;
						// A negative result means entry failed: -2 shows the room-full text, and
						// any other negative value the generic text. Both dialogs offer a button
						// that leads to the VIP purchase page.
						if(enterroomret.getnResult() < 0 ) {

							AlertDialog.Builder roombuilder = new AlertDialog.Builder(RoomListActivity.this);
							if( enterroomret.getnResult() == -2 ){
								roombuilder.setMessage(getApplicationContext().getString(R.string.user_enter_room_full_failed));
							}else{
								roombuilder.setMessage(getApplicationContext().getString(R.string.user_enter_room_failed));
							}
			    			roombuilder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			    				@Override
			    				public void onClick(DialogInterface dialog, int which) {
			    				}
			    			});
			    			
			    			roombuilder.setPositiveButton(getApplicationContext().getString(R.string.life_to_buy_vip), new DialogInterface.OnClickListener() {
			    				@Override
			    				public void onClick(DialogInterface dialog, int which) {
			    					RoomListActivity.this.toBuyVIP(); 
			    				}
			    			});
			    			
			    			roombuilder.show();
						} else {
							//模拟用户处于进入房间状态
							NetworkEngine.instance().onUserEnterRoom(enterroomret.getnRoomID()); 
							int nroomid = enterroomret.getnRoomID(); 
							Intent intent = new Intent(RoomListActivity.this, DeskListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("STR_DESK_LIST", nroomid);
							intent.putExtras(bundle);
							startActivity(intent);
							
					        int nExistingDeskId = enterroomret.getnExistGameDeskID();
					        if(nExistingDeskId > 0) {
					        	NetworkEngine.instance().setExistingDeskId(nExistingDeskId);
					        }
					        RoomListActivity.this.startLoadOfflineMsg();
						}
					}
        		    break;
				case MessageType.MSG_REGISTER_USER_RET_INFO:
					//注册用户返回的结果
					if(isActive()) {
						NetworkServerRegisterUserRetInfo serverRegretret = (NetworkServerRegisterUserRetInfo)msg.obj;
						// A successful registration saves a profile that holds only the new user
						// id, then logs in with that id and an empty password.
						if(serverRegretret.isSuccess()) {
							//保存下用户id，密码为空
							UserProfileHelper.save(getBaseContext(), new UserProfile(serverRegretret.getnUserID()));
							
					        //登陆，只需要用户名、不需要密码
						    login(serverRegretret.getnUserID(), "");		        	
						}else {
							AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);
							builder.setMessage(getApplicationContext().getString(R.string.register_user_failed));
							builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();						
						}
					}
					break;
				case MessageType.MSG_USER_PROFILE:
					if(isActive()) {
						//如果是我的信息的话，就更新下
						UserInfo userinfo = (UserInfo)msg.obj;
						// Only the current user's own profile is saved; the password argument is
						// passed as null.
						if(userinfo.getnUserID() == NetworkEngine.instance().getMyUserId()) {
							UserProfile profile = new UserProfile(userinfo.getnUserID(), 
									userinfo.getStrUserEmail(), 
									userinfo.getStrNickName(), 
									null, 
									userinfo.getnFemale());
							UserProfileHelper.save(getBaseContext(), profile);
						}
					}
					break;
				case MessageType.MSG_NEWS_RET_INFO:
					if(isActive()) {
				    	//更新我的新闻版本号
				    	NetworkServerNewsRetInfo getNewsRetInfo = (NetworkServerNewsRetInfo) msg.obj;
				    	// Saving the new sequence means the next room list sends it to getNews, in
				    	// the MSG_ROOM_LIST case.
				    	NetworkPreference.setInt(getBaseContext(), "NEWS_SEQ", getNewsRetInfo.getnNewsSeq());
						AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);
		    			builder.setMessage(getNewsRetInfo.getStrNews());
		    			builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    				}
		    			});
		    			builder.show();
					}
					break;
				case MessageType.MSG_ASK_START_IM:   //对方请求开始聊天
					if(isActive()) {
						NetworkPartnerAddFriendInfo addFreindInfo = (NetworkPartnerAddFriendInfo) msg.obj;
						activityHelper.processAskStartIM(addFreindInfo);
					}
					break;
				case MessageType.MSG_ASK_START_IM_RET:
					//自己发起的请求，如果对方拒绝了，就显示一个拒绝请求
					if(isActive()) {
						NetworkSimpleReplyInfo askIMReplyMsg = (NetworkSimpleReplyInfo) msg.obj;
						// Only refusals are passed to activityHelper; accepted replies are ignored
						// here.
						if(isActive() && !askIMReplyMsg.isSuccess()) {
							activityHelper.processAskStartIMRet(askIMReplyMsg);
						}
					}
	                break;
				case MessageType.MSG_ACCEPT_START_IM:
					//对方是否接受了开始聊天的请求
					if(isActive()) {
						NetworkPartnerAddFriendInfo startIMInfo = (NetworkPartnerAddFriendInfo) msg.obj;
						// If accepted, a chat screen opens with the invited user placed in the
						// black player fields of a new GameInfo. If refused, the inviter's name is
						// shown with the not-accepted text.
						if(startIMInfo.isbAcceptd()) {
							Intent intent = new Intent(RoomListActivity.this, NetworkChatActivity.class);
							GameInfo gameInfo = new GameInfo();
							gameInfo.setnBlackUserID(startIMInfo.getnInvitedUserID());
							gameInfo.setStrBlackNick(startIMInfo.getStrInvitedName());
							intent.putExtra("STR_GAME_INFO", gameInfo);
							startActivity(intent);
						} else {
							String text = startIMInfo.getStrInvitedName() + getApplicationContext().getString(R.string.activity_not_accept_start_im);
							AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);
							builder.setMessage(text);
							builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						}
					}
					break;
				case MessageType.MSG_SVR_PUSH_WEB_AD: {
					//需要打开URL
					String url = (String) msg.obj;
                    Intent intent = new Intent(RoomListActivity.this, TelnozoWebActivity.class);
                    intent.putExtra("type", 254);
                    intent.putExtra("url", url);
                    startActivity(intent);
					break;
				}
				default:
					break;
				}
			}
		};
	}

	/**
	 * Sends the current-game query once: the first call clears bFirstCreate, and later room lists
	 * skip it.
	 */
	protected void checkMyGame() {
    	if(bFirstCreate) {
    		bFirstCreate = false;
    		//检查看自己在哪个房间在哪个游戏桌有游戏
    		NetworkEngine.instance().getCurrentGame();
    	}
	}

	/**
	 * The prompt appears only when the room id is among the kept rooms. Nothing happens if no list
	 * has arrived yet or the room was filtered out by board size. The message shows id plus 1,
	 * matching initRoomList. The neutral button enters the room, and the positive button, labelled
	 * cancel, only closes the dialog.
	 */
	protected void handleHaveCurrentGame(final int nroomid, final int nwaitsec) {
		if(roomList==null) return;
		int nroomcount = roomList.length;
		
		boolean findroom = false;
		for(int i=0; i<nroomcount; i++) {
			if(roomList[i]==null) continue;
			if(roomList[i].getnRoomID()==nroomid) {
				findroom = true;
			}
		}
		if(findroom == false) return;
		
		//显示一个提示要求进入
		AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);
		builder.setMessage(String.format(getApplicationContext().getString(R.string.have_current_room), nroomid+1, nwaitsec));
		builder.setNeutralButton(getApplicationContext().getString(R.string.have_current_room_enter), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NetworkEngine.instance().enterGameRoom(nroomid);
			}
		});
		builder.setPositiveButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();									
	}

	/**
	 * Recent and live share LiveGameListActivity and differ only in the STR_QIPU_TYPE extra.
	 */
	protected void startRecentQiPuView() {
    	Intent intent = new Intent(RoomListActivity.this, LiveGameListActivity.class);

    	intent.putExtra("STR_QIPU_TYPE", "RECENT");
    	
    	startActivity(intent);
		
	}
	  
	protected void startLiveView() {
    	Intent intent = new Intent(RoomListActivity.this, LiveGameListActivity.class);

    	intent.putExtra("STR_QIPU_TYPE", "LIVE");
    	
    	startActivity(intent);
	}

	/**
	 * Life, shoujin and guanzi each reset MainHelper to 19 lines before opening and pass level 0
	 * and keyvalue 0. The stored preference and selectedboardsize are left unchanged.
	 */
	protected void startLifeView() {
		Intent intent = new Intent(RoomListActivity.this, LifeMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("lifeviewlevel", 0);
		bundle.putInt("keyvalue", 0);
		intent.putExtras(bundle);
		MainHelper.initBoardSize(getApplicationContext(), 19);
		startActivity(intent);
	}

	protected void startShouJinView() {
		Intent intent = new Intent(RoomListActivity.this, ShouJinMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("shoujinviewlevel", 0);
		bundle.putInt("keyvalue", 0);
		intent.putExtras(bundle);
		MainHelper.initBoardSize(getApplicationContext(), 19);
		startActivity(intent);
	}

	protected void startGuanZiView() {
		Intent intent = new Intent(RoomListActivity.this, GuanZiMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("guanziviewlevel", 0);
		bundle.putInt("keyvalue", 0);
		intent.putExtras(bundle);
		MainHelper.initBoardSize(getApplicationContext(), 19);
		startActivity(intent);
	}

	/**
	 * Logs an analytics event, then opens the same shop page as the shop button.
	 */
	public void toBuyVIP() {
		MobclickAgent.onEvent(this, "LifeToBuyVIP");
		openshopping();
	}
	
	/**
	 * Creates a new task on every call, since an AsyncTask instance can be executed only once.
	 */
	protected void startLoadOfflineMsg() {
	    new LoadOfflineMsgAsyncTask().execute();
	}

	class LoadOfflineMsgAsyncTask extends AsyncTask<String, String, String>{
		
		@Override
		protected String doInBackground(String... params) {
			
			String baseUrl = "https://www.go-lobby.example/cgi-bin/comment?mode=2";
			int userId = NetworkEngine.instance().getMyUserId();
			String url = baseUrl + "&userid=" + userId;
			String sessionkey = NetworkEngine.instance().getSessionKey();
			String encodesessionkey = "";
			try {
				encodesessionkey = URLEncoder.encode(sessionkey, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url += "&sessionkey=" + encodesessionkey;
			
			HttpURLConnection conn;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				if(conn.getResponseCode() == 200) {
					InputStream inputStream = conn.getInputStream();
					String jsonStr = NetUtils.readString(inputStream);
					//解析json串
					JSONObject retVal = new JSONObject(jsonStr);
					// A body without remainmsg throws here and is caught below, so the method
					// returns "success" instead of the body.
					if(retVal.getInt("remainmsg")>0) {
						Thread.sleep(10000);  //还有剩余消息时，10秒后再取
					}
					return jsonStr;	
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject retstr = new JSONObject(result);
				int nremainmsg = retstr.getInt("remainmsg");
				if(nremainmsg>0) {
					RoomListActivity.this.startLoadOfflineMsg();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
	}

	/**
	 * Type 0 needs login, a network and a loaded game; when logged out it does nothing without a
	 * message. Type 1 opens the tip URL only when non-empty. Types 2, 3 and 4 open their screens
	 * without checks, and any other type does nothing.
	 */
	protected void TipsClick() {
		//如果是直播，那么就点击后进入直播，如果是图文，那么跳转到对应网页
		if(nTipsType==0) {
	        if(NetworkEngine.instance().isUserLogin()){
	            if(NetworkHelper.isNetworkAvailable(getApplicationContext())){
	            	if(livesvrQiPu!=null) {
			        	Intent intent = new Intent(RoomListActivity.this, LiveGameActivity.class);
			        	Bundle bundle = new Bundle();
			        	bundle.putSerializable("STR_LIVE_GAME", livesvrQiPu);
			        	intent.putExtras(bundle);
			        	startActivity(intent);
			        	livesvrQiPu = null;
	            	}
	            } else {
	            	showAlert(getApplicationContext().getString(R.string.main_001));
	            }
	        }
		} else if(nTipsType==1) {
			if(strTipsURL!=null && strTipsURL.length()>0) {
				Intent intent = new Intent(RoomListActivity.this, TelnozoWebActivity.class);
				intent.putExtra("type", 255);
				intent.putExtra("url", strTipsURL);
				startActivity(intent);
			}
		} else if(nTipsType==2) {
			Intent intent = new Intent(RoomListActivity.this, ManMachineFireActivity.class);
			startActivity(intent);
		} else if(nTipsType==3) {
			startLifeView();	
		} else if(nTipsType==4) {
			startTiKuView();	
		}
	}

	/**
	 * The shop page URL carries the current user id and opens in the web screen with type 255.
	 */
	protected void openshopping() {
		String strShoppingUrl = "https://www.go-lobby.example/app/products.html?userid=" + NetworkEngine.instance().getMyUserId();
		Intent intent = new Intent(RoomListActivity.this, TelnozoWebActivity.class);
		intent.putExtra("type", 255);
		intent.putExtra("url", strShoppingUrl);
		startActivity(intent);
	}

	protected void startWatchList() {
		String url = "https://www.go-lobby.example/app/watchlist.html?userid=" + NetworkEngine.instance().getMyUserId();
		Intent intent = new Intent(RoomListActivity.this, TelnozoWebActivity.class);
		intent.putExtra("type", 255);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	/**
	 * Resets MainHelper to 19 lines before opening, like the life, shoujin and guanzi screens.
	 */
	protected void startTiKuView() {
		Intent intent = new Intent(RoomListActivity.this, TiKuWebActivity.class);
		MainHelper.initBoardSize(getApplicationContext(), 19);
		startActivity(intent);
	}
	
	protected void startLoadLiveTips() {
		new LoadLiveTipsAsyncTask().execute();
	}

	class LoadLiveTipsAsyncTask extends AsyncTask<String, String, String>{
		
		@Override
		protected String doInBackground(String... params) {			
			String baseUrl = "https://www.go-lobby.example/tips.json";
			
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(baseUrl).openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				if(conn.getResponseCode() == 200) {
					InputStream inputStream = conn.getInputStream();
					String jsonStr = NetUtils.readString(inputStream);	
					return jsonStr;	
				}
			}catch(Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) conn.disconnect();
			}
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				//解析json串
				JSONObject retVal = new JSONObject(result);
				
				nTipsType = retVal.getInt("type");
				nTipsParam = retVal.getInt("param");
				
				if(nTipsType==0) {
					String boardsize = retVal.getString("value");
					String gameurl = retVal.getString("url");
					String blackplayer = retVal.getString("blackplayer");
					int nblackuserid = retVal.getInt("blackuserid");
					String whiteplayer = retVal.getString("whiteplayer");
					int nwhiteuserid = retVal.getInt("whiteuserid");
					String gamestarttime = retVal.getString("date");
					String result2 = retVal.getString("result");
					int nmoves = retVal.getInt("starttime");
					int nmovenums = retVal.getInt("status");
					int gameid = retVal.getInt("id");
					livesvrQiPu = new SvrQipu(boardsize, gameurl, gamestarttime, 0, nmoves, blackplayer, nblackuserid, whiteplayer, nwhiteuserid, true, gamestarttime, result2, nmovenums, gameid);
	            } else if(nTipsType==1) {
	    			strTipsURL = retVal.getString("url");	    			
	            } 
				
				// Language 0 uses "value"; other languages use "valueen", falling back to "value"
				// when it is empty. For type 0 tips, the same "value" field is also passed into
				// SvrQipu.
				strTipsInfo = "";
				if(MainHelper.language==0) {
					strTipsInfo = retVal.getString("value");
					strTipsInfo = "" + strTipsInfo;
	            } else {
					strTipsInfo = retVal.getString("valueen");
					if(strTipsInfo==null || strTipsInfo.length()==0) 
						strTipsInfo = retVal.getString("value");
					strTipsInfo = "" + strTipsInfo;
	            }
				
				//显示出消息
				if(strTipsInfo!=null && strTipsInfo.length()>0) {
					liveTips.setVisibility(View.VISIBLE);
					liveTips.setHeight(50);
					liveTips.setText(strTipsInfo);
					if(nTipsParam==0) liveTips.setTextColor(Color.GRAY);
					else liveTips.setTextColor(Color.RED);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
	}


}
