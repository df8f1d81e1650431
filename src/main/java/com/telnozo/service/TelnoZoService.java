/*
 * Runs a background Service that surfaces server events while the app may be behind other apps. It
 * shows system-alert dialogs, an invitation dialog and a draggable countdown panel that can open a
 * web page, all drawn as overlay windows and only when overlay permission is granted. Entry points
 * such as showSystemAlert, onBeInvited and OnSvrPushMsgOpenURL only post a Message to the handler
 * built in onCreate, so the dialogs and the panel are created on that handler's thread. The same
 * handler runs a repeating tick (what 0) that counts the panel down and, every hundredth tick,
 * checks the server heartbeat. Bound clients reach the instance through MyBinder.getService.
 */
package com.telnozo.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.SvrPushMsgOpenURL;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;

public class TelnoZoService extends Service {
	
	/**
	 * The inflated open-URL panel while it is attached to the window manager; it is null once
	 * removed, and every removal path checks it first so a view is never removed twice.
	 */
	private View msgopenurl = null;
	private TextView msgopenurl_title = null;
	/**
	 * Static so the drag listener and the timer reach the same window manager and layout params
	 * that the current panel was added with.
	 */
	private static WindowManager wm = null;
	private static WindowManager.LayoutParams params = null;
	/**
	 * Wall-clock milliseconds when the panel was last added; it stays 0 until the first successful
	 * addView, which keeps onTimer idle.
	 */
	private long msgopenurl_time = 0;
	/**
	 * Seconds the panel stays up, copied from the push message before the panel is built.
	 */
	private int msg_remainsecond = 0;
	private Button theCancelButton = null;
	private Handler handler = null;
	/**
	 * Counts timer ticks so that the heartbeat check runs on only one tick in a hundred.
	 */
	private int nCheckNetworkExceptionTimes = 0;
	
	/**
	 * With the 200 ms tick, the check runs about every 20 seconds. While connected and logged in,
	 * the whole process exits if the last hello is more than 180 units of TelnozoUtil.GetTimeNow
	 * behind now; a last time of 0 means no hello yet and is skipped.
	 */
	public void checkNetworkException()
	{
		nCheckNetworkExceptionTimes++;
		if(nCheckNetworkExceptionTimes % 100 != 0) { return; }
		if(NetworkEngine.instance() != null)
		{
			if(NetworkEngine.instance().isConnected() && NetworkEngine.instance().isUserLogin())
			{
				long last = NetworkEngine.instance().getLastHelloTime();
				if(last > 0)
				{
					long nowtime = TelnozoUtil.GetTimeNow();
					if(nowtime - last > 180)
					{
						System.exit(0);//没收到心跳超过180秒，退出app
					}
				}
			}
		}
	}
	
	/**
	 * Called on every tick. Example: with msg_remainsecond 10 and 3500 ms elapsed, second is 3 and
	 * the button reads "Cancel(7)". Removal needs second to be strictly greater than the limit, so
	 * the panel shows a count of 0 for a full second and disappears when second reaches 11.
	 */
	private void onTimer()
	{
		if(msgopenurl_time > 0 && msg_remainsecond > 0 && msgopenurl != null)
		{
			long now = System.currentTimeMillis();
			long es = now - msgopenurl_time;
			int second = (int) (es / 1000);
			if(second > msg_remainsecond)
			{
				if(msgopenurl != null) { 
					wm.removeView(msgopenurl);
					msgopenurl = null;
					theCancelButton = null;
				}
			}
			else
			{
				int r = msg_remainsecond - second;
				String sremian = new String();
				// Language 0 gets the other-language label; any other value gets the English one.
				if(com.telnozo.activity.MainHelper.language == 0)
				{
					sremian = "\u53d6\u6d88(" + r + ")";
				}
				else
				{
					sremian = "Cancel(" + r + ")";
				}
				theCancelButton.setText(sremian);
			}
		}
		checkNetworkException();
	}
	
	/**
	 * Returns at once without overlay permission. Any panel already showing is removed first, so
	 * at most one panel exists. LayoutParams are rebuilt on each call, and the drag listener reads
	 * them through the static field.
	 */
	public void showSvrPushMsgOpenURL(final int nType, final String msg, final String theURL)
    {
		if (getFloatingSetting() == false) { return; }
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
    	if(msgopenurl != null) { 
    		wm.removeView(msgopenurl);
    		msgopenurl = null;
    		theCancelButton = null;
			}
		msgopenurl = LayoutInflater.from(getApplicationContext()).inflate(com.telnozo.R.layout.msg_open_url, null, false);
		//消息窗口总是置顶
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		else 
		{
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
        params.format = PixelFormat.RGBA_8888;
        // 设置Window flag 
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                              | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Full screen width and a fixed height of 100 pixels.
        params.width  = MainHelper.screenWidth;
        params.height = 100;
        //添加拖动
        msgopenurl.setOnTouchListener(new View.OnTouchListener()
         {
			int lastX, lastY;
			int paramX, paramY;
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				// Records where the finger and the window were at touch-down, so each move is
				// applied relative to that start and not cumulatively. Example: down at raw
				// (100,500) with the window at (0,-640), then a move to (130,480), places the
				// window at (30,-660).
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					paramX = params.x;
					paramY = params.y;
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					params.x = paramX + dx;
					params.y = paramY + dy;
					wm.updateViewLayout(msgopenurl, params);
					break;
				}
				// Returns true to consume every event, which keeps the follow-up MOVE events
				// coming to this listener.
				return true;
			}
		});
        
        // Starts the panel half a screen height up from its default vertical position.
        params.y = -MainHelper.screenHight/2;

		try
		{
		    // addView can throw, for example when permission has been revoked. In that case the
		    // countdown start time is not set, so the panel never starts counting down.
		    wm.addView(msgopenurl, params); //添加到window
		    TextView themsg = (TextView) msgopenurl.findViewById(R.id.msg_open_url_msg);
		    themsg.setText(msg);
		    Button button = (Button) msgopenurl.findViewById(R.id.msg_open_url_cancel);
		    theCancelButton = button;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	if(msgopenurl != null) {
                		wm.removeView(msgopenurl);
                		msgopenurl = null;
                		theCancelButton = null;
                	}
                }
            });

            button = (Button) msgopenurl.findViewById(R.id.msg_open_url_go);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	if(msgopenurl != null) {
                		wm.removeView(msgopenurl);
                		msgopenurl = null;
                		theCancelButton = null;
                	}

                    // Only the first "http:" is rewritten, so the page opens over https.
                    String url = theURL.replaceFirst("http:", "https:");
                    final Context context = getApplicationContext();
                    Intent intent = new Intent(context, TelnozoWebActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context and not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", 255);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            });
            // Type 1 panels are message-only; the go button is shown but disabled.
            if(nType == 1)
            {
            	button.setEnabled(false);
            }

            msgopenurl_time = System.currentTimeMillis();
		}
		catch (SecurityException se)
		{
			se.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * The format string takes the black and white player IDs, in that order.
	 */
	public void OnSvrNotifyGameStartInfo(final int nBlackID, final int nWhiteID)
	{
		String msg = String.format(getApplicationContext().
				getString(R.string.telnozo_go_game_start_notify), nBlackID, nWhiteID);
		showSystemAlert(msg);
	}
	
	//游戏结束
	public void OnSvrNotifyGameEndInfo()
	{
		String msg = getApplicationContext().getString(R.string.telnozo_go_game_end_notify);
		showSystemAlert(msg);
	}

	//对弈有新的走棋
	public void OnGoMoveNotify()
	{
		String msg = getApplicationContext().getString(R.string.telnozo_go_move_notify);
		showSystemAlert(msg);
	}
	
	/**
	 * Runs on the handler thread (message 2). The dialog text is the inviter's name, or the user
	 * ID when the name is null, followed by a gender word and the level and score in parentheses.
	 * The positive button calls acceptPlayerInvite with false. The negative button first brings
	 * the app to the foreground and then calls acceptPlayerInvite with true.
	 */
	public void process_onBeInvited(final NetworkPartnerInviteInfo beInvitedInfo)
	{
		if (getFloatingSetting() == false) { return; }
		StringBuffer msg = new StringBuffer();
		msg.append(beInvitedInfo.getStrInvitedName() != null ?
				beInvitedInfo.getStrInvitedName() : String.valueOf(beInvitedInfo.getnInvitedUserID()));
		msg.append(beInvitedInfo.isnFemale() ?
				getApplicationContext().getString(R.string.lady) : getApplicationContext().getString(R.string.gentleman));

		// 添加等级和积分
		msg.append("(").append(UserProfileHelper.calculateLevel(getApplicationContext(), beInvitedInfo.getnInvitedUserScore())).append(" ").append
				(getApplicationContext().getString(R.string.activity_004)).append(" ").
				append(beInvitedInfo.getnInvitedUserScore()).append(")");
		msg.append(getApplicationContext().getString(R.string.activity_005));
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getApplicationContext().getString(R.string.activity_006));
		dialog.setMessage(msg.toString());

		dialog.setPositiveButton(getApplicationContext().getString(R.string.activity_007),
								 new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				NetworkEngine.instance().acceptPlayerInvite(false, beInvitedInfo.getnInvitedUserID(), false, 0);
			}
		});
		dialog.setNegativeButton(getApplicationContext().getString(R.string.activity_008),
								 new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				backToForeground();
				NetworkEngine.instance().acceptPlayerInvite(true, beInvitedInfo.getnInvitedUserID(), false, 0);
			}
		});
		final AlertDialog dialog2 = dialog.create();
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
			dialog2.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}else {
			dialog2.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}

		// The background thread only posts back to the handler, so show() still runs on the
		// handler's thread.
		new Thread()
		{
			public void run()
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						dialog2.show();
					}
				});
			}
		}.start();

	}
	
	/**
	 * Packs the push into message 3, so the panel and the timer restart are handled on the handler
	 * thread.
	 */
	public void OnSvrPushMsgOpenURL(SvrPushMsgOpenURL info)
	{
		handler.obtainMessage(3, info).sendToTarget();
	}
	
	public void onBeInvited(NetworkPartnerInviteInfo beInvitedInfo)
	{
		handler.obtainMessage(2, beInvitedInfo).sendToTarget();
	}
	
	public void playBeepSoundAndVibrate()
    {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(1800);
    }
	
	protected void backToForeground()
	{
		Context context = getApplicationContext( );
		// Starts a new instance of whatever activity class MainHelper.topActivity holds, so that
		// reference must be non-null here.
		Intent intent = new Intent(context, MainHelper.topActivity.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	//是否有弹窗权限
	public boolean getFloatingSetting()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (!Settings.canDrawOverlays(getApplicationContext()))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Both buttons dismiss the dialog. The positive button also reopens the app, and the neutral
	 * button does nothing more.
	 */
	protected void process_ShowSystemAlert(final String mssage)
	{
		if (getFloatingSetting() == false) { return; }
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getApplicationContext().getString(R.string.telnozo_system_alert));
		dialog.setMessage(mssage);
		dialog.setPositiveButton(getApplicationContext().getString(R.string.system_back_foreground),
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				backToForeground();
			}
		});
		dialog.setNeutralButton(getApplicationContext().getString(R.string.ok),
							new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		final AlertDialog dialog2 = dialog.create();
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
			dialog2.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}else {
			dialog2.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		new Thread()
		{
			public void run()
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						dialog2.show();
					}
				});
			}
		}.start();
	}
	
	public void showSystemAlert(final String msg)
	{
		handler.obtainMessage(1, msg).sendToTarget();
	}
	
	/**
	 * The Handler binds to the looper of the calling thread, which in onCreate is the main thread.
	 * Message codes: 0 is the timer tick, 1 is a text alert, 2 is an invitation and 3 is an
	 * open-URL push. Each tick re-posts itself, so the timer runs until onDestroy clears the
	 * queue.
	 */
	public void initHandler()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					{
						onTimer();
						handler.sendEmptyMessageDelayed(0, 200);
					}
					break;
				case 1:
					{
						String smsg = (String)msg.obj;
						if (ChessBoard.isShowVibrateAlert())
			            {
			                playBeepSoundAndVibrate();
			            }
						process_ShowSystemAlert(smsg);
					}
					break;
				case 2:	//被邀请
					{
						NetworkPartnerInviteInfo beInvitedInfo = (NetworkPartnerInviteInfo)msg.obj;
						if (ChessBoard.isShowVibrateAlert())
			            {
			                playBeepSoundAndVibrate();
			            }
						GameEngineHelper.playGameInviteSound();
						process_onBeInvited(beInvitedInfo);
					}
					break;
				case 3:	//服务器通知打开网页
					{
						// Each open-URL push restarts the timer tick, the next one after one second.
						handler.removeMessages(0);
						handler.sendEmptyMessageDelayed(0, 1000);
						com.telnozo.network.dto.SvrPushMsgOpenURL info = (com.telnozo.network.dto.SvrPushMsgOpenURL)msg.obj;
						msg_remainsecond = info.nRemainSecond;
						showSvrPushMsgOpenURL(info.nType, info.strMsg, info.strURL);
					}
					break;
				}
			}
		};
		// Starts the tick loop.
		handler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return myBinder;
	}

	@Override
	public void onCreate( ) {
		System.out.println("---------->>onCreate");
		super.onCreate( ) ;
		initHandler();
	}

	@Override
	public void onDestroy() {
		System.out.println("---------->>onDestroy");
		// Clearing the queue stops the self-reposting tick and drops any alerts still waiting.
		if(handler != null) { handler.removeCallbacksAndMessages(null); }
		if(msgopenurl != null && wm != null) {
			// removeView throws IllegalArgumentException when the view was never attached, for
			// example after a failed addView.
			try { wm.removeView(msgopenurl); } catch (IllegalArgumentException e) { e.printStackTrace(); }
			msgopenurl = null;
			theCancelButton = null;
		}
		super.onDestroy( ) ;
	}

	@Override
	public void onRebind(Intent intent) {
		System.out.println("---------->>onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("---------->>onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("---------->>onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("---------->>onUnbind");
		return super.onUnbind(intent);
	}
	
	/**
	 * Lets clients in the same process that bind to the service get the running instance directly
	 * and call its methods.
	 */
	public class MyBinder extends Binder{
		public TelnoZoService getService(){
			return TelnoZoService.this; //返回当前Service对象
		}
	}
	
	private MyBinder myBinder = new MyBinder();
	
	public void MyMethod(){
		
	}
}
