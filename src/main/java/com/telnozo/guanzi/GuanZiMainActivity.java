/*
 * Provides a two-level menu for browsing problem categories. Level 0 lists the top-level classes
 * read from the local database, level 1 lists the groups of one class, and tapping a group opens
 * GuanZiDeskListActivity. Each level is a separate instance of this activity: startGuanZiMainView
 * puts the level and key in the intent extras, and onCreate reads them back. Both levels turn
 * their data into maps with the same keys, so one GuanZiMainAdapter can show either level. At
 * level 0, the back key and the title-bar left button ask before exiting, and the screen may offer
 * once per process to resume the current problem.
 */
package com.telnozo.guanzi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.jni.common.GameRoomInfo;
import com.telnozo.life.LifeClass;
import com.telnozo.life.LifeGroup;
import com.telnozo.life.LifeQiPu;
import com.telnozo.network.TelnozoNetActivity;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.MessageType;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 主界面
 */
public class GuanZiMainActivity extends TelnozoNetActivity {
	
	private TitleBarLayout mTitleBarLayout;
	
	//标题显示
    private TextView userStateTextView;
    //控件，显示列表
    private ListView listView;
    
	/**
	 * Parallel arrays rebuilt by initLiveData_First or initLiveData_Second; index i of both fills
	 * row i.
	 */
	private String[] lifeCategorys;
	private String[] lifeDescriptions;
	private Integer[] imgeIDs;
	private GuanZiMainAdapter GuanZiMainAdapter;
	private List<Map<String, Object>> listItems;

	//新昵称
    private String newNickName;
    
    private GameRoomInfo[] roomList;
    /**
     * Static, so it lasts across instances within the process; once it is set, no later level-0
     * screen offers to resume again.
     */
    private static boolean bShowedDirectToGuanZi = false;
    
    //0 第一等级   分类level
    //1 第二等级， 分组level
    private int nTheViewLevel = 0;
    /**
     * At level 1 this holds the classid chosen on the level-0 screen; at level 0 it stays 0.
     */
    private int nKeyValue = 0;
    private int nSecondKeyValue = 0;
    
    /**
     * Top-level classes, loaded in onCreate at both levels. At level 0 a row's position indexes
     * this list.
     */
    ArrayList<LifeClass> arGuanZiClassInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Missing extras default to 0, so a launch without extras opens the top level.
		nTheViewLevel = getIntent().getIntExtra("guanziviewlevel", 0);
		nKeyValue = getIntent().getIntExtra("keyvalue", 0);
		nSecondKeyValue = getIntent().getIntExtra("secondkeyvalue", 0);
		
		this.setContentView(R.layout.life_main_list);
		
		listView = findViewById(R.id.lifemainlist);
		
		mTitleBarLayout = findViewById(R.id.nav_bar_title);
        userStateTextView = mTitleBarLayout.getMiddleTitle();
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        
        mTitleBarLayout.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Behaves the same as the back key: asks before leaving the top level and simply
				// closes deeper levels.
				if(nTheViewLevel == 0) {
					confirmExit();
				}
				else {
					finish();
				}
			}
		});
        

		// initDBData must run first, because updateTitle (at level 1) and initActivityData (at
		// level 0) both read arGuanZiClassInfo.
		initDBData();
		
		updateTitle();
		initActivityData();
		
		//显示公告
		activityHelper.showAD();
		
		// Only the top-level screen offers to resume a problem.
		if(nTheViewLevel == 0) {
			checkDirectToLifeView();
		}
		
	}
	
	protected void initDBData() {
		// Level 1 loads the class list too, because its title lookup reads it.
		GuanZiDBAccessDAO dao = new GuanZiDBAccessDAO(this);
		arGuanZiClassInfo = dao.getFirstClassInfos();
	}
	
	
	@Override
	protected void initActivityData() {
		//获取listItems
		listItems = getListItems();
		
		//如果没有实例化，要进行实例化并显示。
        if (GuanZiMainAdapter == null) {
        	GuanZiMainAdapter = new GuanZiMainAdapter(this, listItems);
            listView.setAdapter(GuanZiMainAdapter);
            listView.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
                	clickItem(position);
                }
            });
        }
        else {
        	GuanZiMainAdapter.update(listItems);
        }
	}

	public void clickItem(int nIndex) {
		// At level 0 the row's classid becomes the next level's key. At level 1 the row position,
		// not a stored group id, is sent as the group id together with the class id.
		if(nTheViewLevel == 0) {
    		//跳转到下一层
			startGuanZiMainView(1, arGuanZiClassInfo.get(nIndex).classid, 0);
    	}
		else {
			//跳转到题目列表
			startGuanZiDeskView(0, nKeyValue, nIndex);
		}
	}
	
	@Override
	protected void showAlert(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(info);
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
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

    @Override
    protected void networkdisconn(){
    }
	
	@Override
	protected void networkconnected() {
	}
	
	@Override
	protected void refresh() {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void updateTitle(){
    	if(nTheViewLevel == 0) {
    		userStateTextView.setText(getApplicationContext().getString(R.string.main_014));
    	}
    	else if(nTheViewLevel == 1) {
    		// At level 1 the title is the name of the class chosen on the level-0 screen.
    		userStateTextView.setText(getPhaceClassName(nKeyValue));
    	}
    }
	
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		// These are the message types this screen declares to its base activity, and the handler
		// below has a case for each one.
		HashSet<Integer> msgTypes = new HashSet<Integer>();
		msgTypes.add(MessageType.MSG_SVR_PUSH_WEB_AD);
		msgTypes.add(MessageType.MSG_SVR_PUSH_ALERT);
		msgTypes.add(MessageType.MSG_ASK_START_IM);
		msgTypes.add(MessageType.MSG_ACCEPT_START_IM);
		msgTypes.add(MessageType.MSG_ASK_START_IM_RET);
		return msgTypes;
	}
	
	private List<Map<String, Object>> getListItems() {
		if(nTheViewLevel == 0) {
			return getListItems_FirstLevel();
		}
		else if(nTheViewLevel == 1) {
			return getListItems_SecondLevel();
		}
		
		// Only levels 0 and 1 produce rows; every launch shown here uses one of the two.
		return null;
	}
	
	private List<Map<String, Object>> getListItems_FirstLevel() {
		initLiveData_First();
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i=0;i< lifeCategorys.length;i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The adapter reads life_img, life_category and life_desc; life_index is stored but
			// the adapter never reads it.
			map.put("life_img", R.drawable.life_img);
			map.put("life_category", lifeCategorys[i]);
			map.put("life_desc", lifeDescriptions[i]);
			map.put("life_index", i);
			listItems.add(map);
		}		
		return listItems;
	}
	
	private String getPhaceClassName(int nIndex) {
		// Subtracts 1, treating the classid as 1-based in list order. For example, classid 3 reads
		// the entry at index 2.
		return arGuanZiClassInfo.get(nIndex-1).className;
	}
	
	private void initLiveData_First() {
		lifeCategorys = new String[ arGuanZiClassInfo.size() ];
		lifeDescriptions = new String[ arGuanZiClassInfo.size() ];
		for(int x = 0;x<arGuanZiClassInfo.size();x++) {
			lifeCategorys[x] = arGuanZiClassInfo.get(x).className;
			// The description format is filled with the class's subject count and its finished
			// count.
			lifeDescriptions[x] = String.format(getApplicationContext().getString(R.string.guanzi_class_desc), 
					arGuanZiClassInfo.get(x).subjectCount, arGuanZiClassInfo.get(x).finishCount);
		}
	}
	
	private List<Map<String, Object>> getListItems_SecondLevel() {		
		initLiveData_Second();
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i=0;i< lifeCategorys.length;i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("life_img", R.drawable.life2_img);
			map.put("life_category", lifeCategorys[i]);
			map.put("life_desc", lifeDescriptions[i]);
			map.put("life_index", i);
			listItems.add(map);
		}		
		return listItems;
	}
	
	private void initLiveData_Second() {
		int nPhaceClassID = nKeyValue;
		// Groups are read from the database each time this runs, so the counts show the progress
		// at that moment.
		List<LifeGroup> arGuanziGroups = new GuanZiDBAccessDAO(this).getGroupInfos(nPhaceClassID);
		
		lifeCategorys = new String[arGuanziGroups.size()];
		lifeDescriptions = new String[arGuanziGroups.size()];
		for(int x=0;x<arGuanziGroups.size();x++) {
			int groupid = arGuanziGroups.get(x).groupid;
			int subjectCount = arGuanziGroups.get(x).subjectCount;
			int finishCount = arGuanziGroups.get(x).finishCount;
			// The shown number is groupid+1, so group 0 is labelled 1.
			lifeCategorys[x] = String.format(
					getApplicationContext().getString(R.string.life_group_title), groupid+1);
			// The third value is the number left to do. For example, 20 subjects with 7 finished
			// gives 13.
			lifeDescriptions[x] = String.format(
					getApplicationContext().getString(R.string.life_group_desc), subjectCount, finishCount, subjectCount-finishCount);
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, not auto-repeat events, exits or finishes, so holding the key does
		// not stack dialogs.
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {	
    		if(nTheViewLevel == 0) {
    			confirmExit();
    		}
    		else {
    			finish();
    		}
		}
    	
    	// Volume keys are handled here on the music stream, with the system volume UI shown.
    	AudioManager audioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode){
	    	case KeyEvent.KEYCODE_VOLUME_UP:
	    		audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
	    		break;
	    	case KeyEvent.KEYCODE_VOLUME_DOWN:
	    		audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
	    		break;
        }
        
        // Returns true for every key without calling the superclass, so this method reports all
        // keys as handled.
        return true;
	}
	
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getApplicationContext().getString(R.string.guanzi_view_exit));
    	builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}              	
        });
    	builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}              	
        });
		builder.show();
	}
	
	@Override
	protected void initHandler(){
		mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {
            	case MessageType.MSG_SVR_PUSH_WEB_AD:
            		// 打开网页
            		String url = (String)msg.obj;
            		
            		Intent intent = new Intent(GuanZiMainActivity.this, TelnozoWebActivity.class);
            		intent.putExtra("type", 254);
            		intent.putExtra("url", url);
            		GuanZiMainActivity.this.startActivity(intent);
            		break;
            	case MessageType.MSG_SVR_PUSH_ALERT:
            		// 显示提示信息
            		if (!isActive()) {
						break;
					}
            		String strShowInfo = (String)msg.obj;
            		showAlert(strShowInfo);
            		break;
            	case MessageType.MSG_ACCEPT_START_IM:
            		break;
            	case MessageType.MSG_ASK_START_IM:
            		//创建会话
    				if (!isActive()) {
    					break;
    				}
    				NetworkPartnerAddFriendInfo partnerAddFriendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
    				activityHelper.processAskStartIM(partnerAddFriendInfo);
    				break;
				case MessageType.MSG_ASK_START_IM_RET:
    				if (!isActive()) {
    					break;
    				}
    				NetworkSimpleReplyInfo netInfo = (NetworkSimpleReplyInfo) msg.obj;
    				// Only failed replies are passed on; a successful reply needs no action here.
    				if(isActive() && !netInfo.isSuccess()) {
    					activityHelper.processAskStartIMRet(netInfo);
    				}
                    
    				break;

            	default:
            	}
            }
        };
	}
	
	/**
	 * Opens a new instance of this same activity at the given level. The parameter shadows the
	 * field of the same name.
	 */
	protected void startGuanZiMainView(int nTheViewLevel, int levelvalue, int secondkeyvalue) {
		Intent intent = new Intent(this, GuanZiMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("guanziviewlevel", nTheViewLevel);
		bundle.putInt("keyvalue", levelvalue);
		bundle.putInt("secondkeyvalue", secondkeyvalue);
		
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
	
	/**
	 * This screen always passes 0 for fromtable.
	 */
	protected void startGuanZiDeskView(int nTheDeskLevel,int classid, int groupid) {
		Intent intent = new Intent(this, GuanZiDeskListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("fromtable", nTheDeskLevel);
		bundle.putInt("classid", classid);
		bundle.putInt("groupid", groupid);
		
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
	
	protected void checkDirectToLifeView() {
		// The flag is set before the dialog is shown, so choosing Cancel still stops any later
		// offer.
		if(bShowedDirectToGuanZi) {
			return;
		}
		
		// A null result means there is nothing to resume. In that case the flag stays unset, so a
		// later level-0 screen checks again.
		final LifeQiPu qiPu = GuanZiDBAccessDAO.getCurGuanZiGame(this);
		if(qiPu != null) {
			bShowedDirectToGuanZi = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getApplicationContext().getString(R.string.guanzi_direct_to_topic));
			builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}              	
            });
        	builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startGuanZiView(qiPu);
				}              	
            });
			builder.show();
		}
	}
	
	protected void startGuanZiView(LifeQiPu qiPu) {
		Intent intent = new Intent(this, GuanZiViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("lifeqipu", qiPu);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
}
