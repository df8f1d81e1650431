/*
 * Shows a three-level puzzle-category menu with a single activity class, and the intent extras
 * "lifeviewlevel", "keyvalue" and "secondkeyvalue" decide which level an instance shows. onCreate
 * reads those extras and loads two first-class lists through LifeDBAccessDAO. It then sets the
 * title and builds the rows: one of the initLiveData_ methods fills the shared arrays
 * lifeCategorys and lifeDescriptions, and the matching getListItems_ method turns them into maps
 * for LifeMainAdapter. A click at level 0 or 1 starts a new instance of this activity one level
 * deeper, and a click at level 2 opens LifeDeskListActivity. The activity also handles pushed
 * network messages through mHandler, and at level 0 it can offer to resume the last saved puzzle.
 */
package com.telnozo.life;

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

/*
 * 描述：谱嬉(1级目录) 棋谱分类(2级目录) 分组列表(3级目录)
 */
public class LifeMainActivity extends TelnozoNetActivity {

	private ListView listView;
	/* 用来标志进入棋谱的级数 0 - 谱嬉  1 - 自习分类  2 - 自习列表*/
	private int nLifeViewLevel = 0;
	/* 用来标志从上级菜单的哪个菜单进入的 如进阶/专业*/
	private int nKeyValue = 0;
	/* 用来标志从2级菜单的哪个菜单进入的 如DAN1*/
	private int nSecondKeyValue = 0;
	/* 是否已提示过直接进入上次的棋谱*/
	private static boolean bShowedDirectToLife;
	
	private TitleBarLayout mTitleBarLayout;
	
	/*
	 * 顶部标题显示
	 */
	private TextView userStateTextView;
	
	/**
	 * Created once by initActivityData; later calls only hand it a new row list.
	 */
	private LifeMainAdapter lifeMainAdapter;
	/*
	 * 该列表的列表项数据
	 */
	private List<Map<String, Object>> listItems;
	private String newNickName;
	/**
	 * Loaded by initDBData with getFirstClassInfos(0). It feeds the first row's finished total at
	 * level 0 and the rows at level 1 when nKeyValue is 0.
	 */
	ArrayList<LifeClass> arLifeClassInfo_Phase = null;
	/**
	 * Loaded with getFirstClassInfos(1). It feeds the second row's total at level 0, the rows at
	 * level 1 when nKeyValue is 1, and the level-2 title.
	 */
	ArrayList<LifeClass> arLifeClassInfo_Zhuanye = null;
	
	private Integer[] imgeIDs;
	/**
	 * Rewritten by whichever initLiveData_ method runs and read right after by the matching
	 * getListItems_ loop. Entry i here and entry i of lifeDescriptions make up row i, so the two
	 * arrays are always built with the same length.
	 */
	private String[] lifeCategorys;
	private String[] lifeDescriptions;
	
	private GameRoomInfo[] roomList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each extra defaults to 0, so an intent without extras opens the top level.
		nLifeViewLevel = getIntent().getIntExtra("lifeviewlevel", 0);
		nKeyValue = getIntent().getIntExtra("keyvalue", 0);
		nSecondKeyValue = getIntent().getIntExtra("secondkeyvalue", 0);
		
		setContentView(R.layout.life_main_list);

		listView = (ListView) findViewById(R.id.lifemainlist);
		
		//顶部title
		mTitleBarLayout = (TitleBarLayout) findViewById(R.id.nav_bar_title);
		// Kept so that updateTitle can set the middle title text for the current level.
		userStateTextView = mTitleBarLayout.getMiddleTitle();
		mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
		mTitleBarLayout.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the top level the back arrow asks before leaving. Deeper levels just finish
				// and show the level activity that started this one.
				if (nLifeViewLevel == 0) {
					confirmExit();
				} else {
					finish();
				}
			}
		});
		
		//初始化数据库信息，主要是棋谱分类信息
		initDBData();
		
		/*
		 * 更新标题
		 */
		updateTitle();
		
		// 初始化本界面数据
		initActivityData();

		/* 显示广告 */
        activityHelper.showAD();
		
		/* 在首级目录时，提示是否直接进入上次的棋谱 */
		if (nLifeViewLevel == 0) {
			// The prompt is offered only at level 0, and checkDirectToLifeView itself limits it to
			// once per process.
			checkDirectToLifeView();
		}
        
	}
	
	/**
	 * Must run before updateTitle and initActivityData, because both read the two lists loaded
	 * here.
	 */
	protected void initDBData()
	{
		LifeDBAccessDAO dao = new LifeDBAccessDAO(this);
		
		/* 获取第一级棋谱分类信息 ，主要是进阶的读取数据 */
		arLifeClassInfo_Phase = dao.getFirstClassInfos(0);
		
		/* 获取专业数据 */
		arLifeClassInfo_Zhuanye = dao.getFirstClassInfos(1);
	}

	/**
	 * Rebuilds the rows for the current level. The first call creates the adapter and attaches the
	 * click listener once; later calls only swap the data, so no second listener is added.
	 */
	@Override
	protected void initActivityData() {
		/* 获取小列表项 */
		listItems = getListItems();
		/* 实例化自定义适配器 */
		if (lifeMainAdapter == null) {
			lifeMainAdapter = new LifeMainAdapter(this, listItems);
			listView.setAdapter(lifeMainAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// arg2 is the clicked row position, which is the same index used in
					// lifeCategorys.
					clickItem(arg2);
				}
			});
		} else {
			lifeMainAdapter.update(listItems);
		}
	}
	
	/**
	 * 根据用户点击的子项，进入下一级目录或分组列表
	 * @param index
	 *          子项索引
	 */
	public void clickItem(int index) {
		// At level 0 the row index (0 or 1) becomes keyvalue for level 1. At level 1 the index is
		// shifted by one, so row 0 opens secondkeyvalue 1, matching getPhaceClassName's 1-5 range
		// and the minus one in updateTitle. At level 2 the zero-based group position goes to the
		// desk list.
		if (nLifeViewLevel == 0)		//谱嬉首级目录
		{
			startLifeView(1, index, 0);
		}  
		else if (nLifeViewLevel == 1)       //分阶
		{
			startLifeView(2, nKeyValue, (index+1));
		}else  					//分组
		{
			startLifeDeskView(nKeyValue, nSecondKeyValue, index);
		}
	}
	
	/**
	 * 显示提示信息
	 * @param content
	 */
	@Override
	protected void showAlert(String content) {
		// The single OK button has an empty handler, so it only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content);
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.show();
	}

	private void showNeedLogin() {
		AlertDialog.Builder needLoginBuilder = new AlertDialog.Builder(this);
		needLoginBuilder.setMessage(getApplicationContext().getString(R.string.need_login_title));
        needLoginBuilder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
        needLoginBuilder.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Level 1 titles depend only on nKeyValue. At level 2 with nKeyValue 1, the title comes from
	 * the Zhuanye list at secondkeyvalue minus one: secondkeyvalue 3 reads element 2. Any
	 * combination not matched here leaves the title text unchanged.
	 */
	private void updateTitle(){
        if(nLifeViewLevel == 0)
        {
        	userStateTextView.setText(getApplicationContext().getString(R.string.main_012));
        }
        else if(nLifeViewLevel == 1)
        {
        	if(nKeyValue == 0)
        	{
        		userStateTextView.setText(getApplicationContext().getString(R.string.life_phase_title));
        	}
        	else if(nKeyValue == 1)
        	{
        		userStateTextView.setText(getApplicationContext().getString(R.string.life_zhiye_title));
        	}
        }
        else if(nLifeViewLevel == 2)
        {
        	if(nKeyValue == 0)
        	{
        		userStateTextView.setText(getPhaceClassName(nSecondKeyValue));
        	}
        	else if(nKeyValue == 1)
        	{
        		String sTitle = "";
        		sTitle = arLifeClassInfo_Zhuanye.get(nSecondKeyValue-1).className;
        		
        		userStateTextView.setText(sTitle);
        	}
        }
    }

	/**
	 * 返回该activity需要监听的网络消息
	 */
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		// The base class uses this set to decide which network messages reach mHandler.
		HashSet<Integer> messageSet = new HashSet<Integer>();
		messageSet.add(MessageType.MSG_SVR_PUSH_WEB_AD);	//网页连接
		messageSet.add(MessageType.MSG_SVR_PUSH_ALERT);	//提示消息
		messageSet.add(MessageType.MSG_ASK_START_IM);
		messageSet.add(MessageType.MSG_ACCEPT_START_IM);
		messageSet.add(MessageType.MSG_ASK_START_IM_RET);
		return messageSet;
	}

	/**
	 * 初始化第一级数据
	 */
	private void initLiveData_First()
	{
		/* 计算进阶已完成题数 */
		int nTotalSubjectNum = 0;
		// Totals finishCount over every Phase class for the first row's description: counts 3, 5
		// and 0 give 8.
		for (int i = 0; i < arLifeClassInfo_Phase.size(); i++)
		{
			nTotalSubjectNum += arLifeClassInfo_Phase.get(i).finishCount;
		}
		
		/* 计算专业已完成题数 */
		int nTotalSubjectNum_Zhuanye = 0;
		for (int i = 0; i < arLifeClassInfo_Zhuanye.size(); i++)
		{
			nTotalSubjectNum_Zhuanye += arLifeClassInfo_Zhuanye.get(i).finishCount;
		}
		
		// Level 0 always has exactly two rows, index 0 for Phase and index 1 for Zhuanye.
		// clickItem passes these indices on as keyvalue.
		lifeCategorys = new String[2];
		lifeDescriptions = new String[2];
		
		lifeCategorys[0] = getApplicationContext().getString(R.string.life_phase_title);
		lifeDescriptions[0] = String.format(getApplicationContext().getString(R.string.life_phase_desc),nTotalSubjectNum);
		
		lifeCategorys[1] = getApplicationContext().getString(R.string.life_zhiye_title);
		lifeDescriptions[1] = String.format(getApplicationContext().getString(R.string.life_zhiye_desc),nTotalSubjectNum_Zhuanye);
	}

	private List<Map<String, Object>> getListItems() {
		
		if (nLifeViewLevel == 0)
		{
			return getListItems_FirstLevel();
		}
		else if (nLifeViewLevel == 1)
		{
			return getListItems_SecondLevel();
		}
		else if (nLifeViewLevel == 2)
		{
			return getListItems_ThirdLevel();
		}
		
		// Any level outside 0-2 yields null rather than a list.
		return null;
	}

	/**
	 * 生成第一级目录的列表项
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getListItems_FirstLevel() {
		
		// Must run first, because it replaces the shared arrays that the loop below reads.
		initLiveData_First();
		
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		
		for(int i=0;i<lifeCategorys.length;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("life_img", R.drawable.life_img);
			map.put("life_category", lifeCategorys[i]);
			map.put("life_desc", lifeDescriptions[i]); 
			map.put("life_index", i);
			listItem.add(map);
		}
		
		return listItem;
	}
	
	/**
	 * 返回各阶的名称
	 *@param nCategory - 当前阶的类型
	 *@return 当前各阶名称
	 */
	private String getPhaceClassName(int nCategory)
	{
		// Maps categories 1-5 onto the resources numbered 0-4, so category 3 gives
		// life_phase_class_title_2. Any other value returns null.
		if (nCategory == 1)
		{
			return getApplicationContext().getString(R.string.life_phase_class_title_0);
		}
		else if (nCategory == 2)
		{
			return getApplicationContext().getString(R.string.life_phase_class_title_1);
		}
		else if (nCategory == 3)
		{
			return getApplicationContext().getString(R.string.life_phase_class_title_2);
		}
		else if (nCategory == 4)
		{
			return getApplicationContext().getString(R.string.life_phase_class_title_3);
		}
		else if (nCategory == 5)
		{
			return getApplicationContext().getString(R.string.life_phase_class_title_4);
		}
		
		return null;
	}
	
	private void initLiveData_Second()
	{
		// Builds one row per class in the list chosen by nKeyValue. Phase rows are named through
		// their classid and Zhuanye rows by className. Every description is formatted with
		// subjectCount followed by finishCount.
		if (nKeyValue == 0)
		{
			this.lifeCategorys = new String[arLifeClassInfo_Phase.size()];
			this.lifeDescriptions = new String[arLifeClassInfo_Phase.size()];
			
			for (int i = 0; i < arLifeClassInfo_Phase.size(); i++)
			{				
				lifeCategorys[i] = getPhaceClassName(arLifeClassInfo_Phase.get(i).classid);
				lifeDescriptions[i] = String.format(getApplicationContext().getString(R.string.life_class_desc), arLifeClassInfo_Phase.get(i).subjectCount,arLifeClassInfo_Phase.get(i).finishCount);
			}
		}
		else if (nKeyValue == 1)
		{
			this.lifeCategorys = new String[arLifeClassInfo_Zhuanye.size()];
			this.lifeDescriptions = new String[arLifeClassInfo_Zhuanye.size()];
			
			for (int i = 0; i < arLifeClassInfo_Zhuanye.size(); i++)
			{
				lifeCategorys[i] = arLifeClassInfo_Zhuanye.get(i).className;
				lifeDescriptions[i] = String.format(getApplicationContext().getString(R.string.life_class_desc), arLifeClassInfo_Zhuanye.get(i).subjectCount,arLifeClassInfo_Zhuanye.get(i).finishCount);
			}
		}
	}
	
	private List<Map<String, Object>> getListItems_SecondLevel() {
		
		initLiveData_Second();
		
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

		for(int i=0;i<lifeCategorys.length;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("life_img", R.drawable.life_img);
			map.put("life_category", lifeCategorys[i]);
			map.put("life_desc", lifeDescriptions[i]); 
			map.put("life_index", i);
			listItem.add(map);
		}

		return listItem;
	}

	private void initLiveData_Third()
	{
		LifeDBAccessDAO dao = new LifeDBAccessDAO(this);
		// Queries the groups for the table and class pair that the level-1 click passed in.
		ArrayList<LifeGroup> arLifeGroupInfo = dao.getGroupInfos(nKeyValue,nSecondKeyValue);
		
		this.lifeCategorys = new String[arLifeGroupInfo.size()];
		this.lifeDescriptions = new String[arLifeGroupInfo.size()];
		
		for (int i = 0; i < arLifeGroupInfo.size(); i++)
		{
			//当前组ID
			int nGroupID = arLifeGroupInfo.get(i).groupid;
			//当前组总共多少题
			int nSubjectCount = arLifeGroupInfo.get(i).subjectCount;
			//当前组有效多少已完成题
			int nFinishCount = arLifeGroupInfo.get(i).finishCount;
			
			// Group ids are shown one-based, so groupid 0 is formatted as group 1.
			lifeCategorys[i] = String.format(getApplicationContext().getString(R.string.life_group_title), (nGroupID+1));
			
			//计算未完成数：总共-有效完成
			int nNotFinishCount = nSubjectCount-nFinishCount;
			
			lifeDescriptions[i] = String.format(getApplicationContext().getString(R.string.life_group_desc), nSubjectCount,nFinishCount,nNotFinishCount);
		}
	}
	
	private List<Map<String, Object>> getListItems_ThirdLevel() {
		
		initLiveData_Third();
		
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

		for(int i=0;i<lifeCategorys.length;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			// Third-level rows use a different image and carry no life_index entry.
			map.put("life_img", R.drawable.life2_img);
			map.put("life_category", lifeCategorys[i]);
			map.put("life_desc", lifeDescriptions[i]); 	
			listItem.add(map);
		}
		return listItem;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back (repeat count 0) acts, with the same choice as the title
		// bar arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (nLifeViewLevel == 0)
			{
				confirmExit();
			}
			else
			{
				this.finish();	
			}
		}
		// The volume keys change the music stream and show the system volume UI, and are consumed
		// here.
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			return true;
		}
		// The back and volume keys above are reported as handled; other keys get default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancel only dismisses the dialog, while OK finishes this activity.
	 */
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getApplicationContext().getString(R.string.life_view_exit));
		builder.setNegativeButton(getApplicationContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				});
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LifeMainActivity.this.finish();
					}
				});
		builder.show();
	}


	@Override
	protected void initHandler() {
		// Routes each network message by msg.what, and msg.obj is cast to the type that message
		// carries.
		mHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			int type = msg.what;
    	        switch(type){
    	        case MessageType.MSG_SVR_PUSH_WEB_AD:{  //网页连接
    	        	String url = (String)msg.obj;
    	        	Intent it = new Intent(LifeMainActivity.this, TelnozoWebActivity.class);  
    	        	// The pushed URL is passed to TelnozoWebActivity together with a type extra of
    	        	// 254.
    	        	it.putExtra("type", 254);
    	        	it.putExtra("url", url);
    	        	startActivity(it); 
    	        	break;
    	        }
    	        case MessageType.MSG_SVR_PUSH_ALERT: {  //显示提示消息，一定要活着的情况下消息不要滞留
    	        	// If the activity is not active the alert is dropped, not kept to be shown
    	        	// later.
    	        	if(isActive() == false)
    	        		break;
    	        	String desc = (String)msg.obj;
    	        	showAlert(desc);
    	        	break;
    	        }
    	        case MessageType.MSG_ASK_START_IM:
    	        	if(isActive() == false)
    	        		break;
    	        	{
    	        		NetworkPartnerAddFriendInfo netret = (NetworkPartnerAddFriendInfo)msg.obj;
    	        		activityHelper.processAskStartIM(netret);
    	        	}
    	        	break;
    	        case MessageType.MSG_ASK_START_IM_RET:
    				if (isActive() == false) {
    					break;
    				}
    				{
    					NetworkSimpleReplyInfo netret = (NetworkSimpleReplyInfo) msg.obj;
    					if (isActive() == false) {
    						break;
    					}
    					// Only failed replies are passed to the helper; successful ones get no
    					// handling here.
    					if (!netret.isSuccess()) { //不在线
    						activityHelper.processAskStartIMRet(netret);
    					}
    				}
    				break;
    			}
    		}
		};
	}

	@Override
	protected void networkconnected() {
		
	}

	@Override
	protected void refresh() {
		
	}

	@Override
	protected void networkdisconn() {
		
	}
	/**
	 * 进入下一级棋谱目录 调用LifeMainActivity
	 */
	protected void startLifeView(int nLifeViewLevel,int keyvalue, int secondkeyvalue)
	{
		// Starts another instance of this same activity. onCreate reads the three extras back
		// under the same keys.
		Intent i = new Intent(this, LifeMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("lifeviewlevel",nLifeViewLevel);
		bundle.putInt("keyvalue", keyvalue);		//主要用于传递选择进阶/专业
		bundle.putInt("secondkeyvalue", secondkeyvalue);	//主要用于传递进入的第几阶
		i.putExtras(bundle);
		startActivity(i);
	}
	
	/**
	 * 显示所选分组的棋谱列表 调用LifeDeskListActivity
	 */
	protected void startLifeDeskView(int keyvalue, int secondkeyvalue,int nthirdkeyvalue)
	{
		// The values are renamed for the desk list activity as "fromtable", "classid" and
		// "groupid".
		Intent i = new Intent(this, LifeDeskListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("fromtable",keyvalue);		//主要用于传递选择进阶/专业
		bundle.putInt("classid", secondkeyvalue);	//主要用于传递进入的第几阶
		bundle.putInt("groupid", nthirdkeyvalue);	//主要用于传递进入的第几阶第几组
		i.putExtras(bundle);
		startActivity(i);
	}
	
	/**
	 * The static flag makes the prompt appear at most once per process. It is set only when a
	 * saved puzzle exists, so a missing record lets the check run again the next time level 0 is
	 * created. Setting it before the user answers means that pressing Cancel also counts as shown.
	 */
	protected void checkDirectToLifeView() { 
		// 每次运行只提示一次
		if (bShowedDirectToLife) {
			return;
		}
		// 查询上次的棋谱
		LifeQiPu cur = LifeDBAccessDAO.getCurLifeGame(this);
		if (cur != null)
		{
			bShowedDirectToLife = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getApplicationContext().getString(R.string.life_direct_to_topic));
			builder.setNegativeButton(getApplicationContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}});
				
			builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) {
					startLifekView(cur);
				}
			});
			builder.show();
		}
	}
	
	/**
	 * Passes the saved puzzle as a Serializable under "lifeqipu", which is why LifeQiPu implements
	 * Serializable.
	 */
	protected void startLifekView(LifeQiPu cur)
	{
		Intent i = new Intent(this, LifeViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("lifeqipu", cur);
		i.putExtras(bundle);
		startActivity(i);
	}
}
