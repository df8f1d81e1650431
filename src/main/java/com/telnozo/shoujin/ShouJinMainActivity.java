/*
 * Browses a two-level catalogue read through ShouJinDBAccessDAO, with one instance of this
 * activity per level. Extras read in onCreate pick the level and the class index. Level 0 lists
 * classes from getFirstClassInfos, and level 1 lists one class's groups from getGroupInfos. Both
 * levels fill the parallel arrays lifeCategorys and lifeDescriptions, turn them into row maps and
 * show them with ShouJinMainAdapter. A tap at level 0 starts a new instance at level 1, and a tap
 * at level 1 opens ShouJinDeskListActivity. Level 0 may also offer, once per process, to reopen a
 * stored record.
 */
package com.telnozo.shoujin;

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
import com.telnozo.activity.MainHelper;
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

public class ShouJinMainActivity extends TelnozoNetActivity {
    private TitleBarLayout mTitleBarLayout;
    private TextView userStateTextView;

    private ListView listView;

    private List<Map<String, Object>> listItems;

    /**
     * Created on the first initActivityData call; later calls only hand it a new list.
     */
    private ShouJinMainAdapter ShouJinMainAdapter;

    /**
     * Row titles. lifeDescriptions has the same length and indexing, and initLiveData_First or
     * initLiveData_Second rebuilds both together.
     */
    private String[] lifeCategorys;

    private String[] lifeDescriptions;

    private Integer[] imgeIDs;

    private String newNickName;

    private GameRoomInfo[] roomList;

    /**
     * 0 lists classes and 1 lists the groups of class nKeyValue; any other value makes
     * getListItems return null.
     */
    private int nTheViewLevel = 0;

    /**
     * Class index at level 1, taken from the "keyvalue" extra. It selects which groups are loaded
     * and which title is shown.
     */
    private int nKeyValue = 0;
    private int nSecondKeyValue = 0;
    
    /**
     * Filled by initDBData, which onCreate calls before initActivityData. initLiveData_First
     * iterates it, so it must be loaded first.
     */
    ArrayList<LifeClass> arShouJinClassInfo = null;

    @Override
    protected void networkconnected() {
    }

    @Override
    protected void networkdisconn() {
    }

    @Override
    protected void refresh() {
    }

    /**
     * Message types this screen registers for; the handler built in initHandler switches on the
     * same constants.
     */
    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        HashSet<Integer> msgs = new HashSet<Integer>();
        msgs.add(MessageType.MSG_SVR_PUSH_WEB_AD);
        msgs.add(MessageType.MSG_SVR_PUSH_ALERT);
        msgs.add(MessageType.MSG_ASK_START_IM);
        msgs.add(MessageType.MSG_ACCEPT_START_IM);
        msgs.add(MessageType.MSG_ASK_START_IM_RET);
        return msgs;
    }

    /**
     * Needs listView to be set, so onCreate calls it after findViewById. The adapter and item
     * listener are created once; later calls rebuild the rows for the current level and pass them
     * to update.
     */
    @Override
    protected void initActivityData() {

        listItems = getListItems();

        if (ShouJinMainAdapter == null) {
            ShouJinMainAdapter = new ShouJinMainAdapter(this, listItems);

            listView.setAdapter(ShouJinMainAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    clickItem(position);
                }
            });
        } else {
            ShouJinMainAdapter.update(listItems);
        }
    }

    protected void initDBData() {
        ShouJinDBAccessDAO db = new ShouJinDBAccessDAO (this);
        arShouJinClassInfo = db.getFirstClassInfos();
    }
    
    /**
     * Level 0 passes the row position as the class index, not the classid stored in the row's
     * LifeClass. Level 1 opens the desk list with fromtable 0, class nKeyValue and the row
     * position as group. For example, tapping the third group of class 1 opens classid 1, groupid
     * 2.
     */
    public void clickItem(int position) {
        if (nTheViewLevel == 0) {
            startLifeView(1, position, 0);
        } else {
            startShouJinDeskView(0, nKeyValue, position);
        }
    }

    /**
     * A single OK button; pressing it only closes the dialog.
     */
    @Override
    protected void showAlert(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error);
        builder.setNeutralButton(
                getApplicationContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    private void showNeedLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getApplicationContext().getString(R.string.need_login_title));
        builder.setNeutralButton(
                getApplicationContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Level 0 shows a fixed string resource and level 1 the season name of nKeyValue; any other
     * level leaves the title unchanged.
     */
    private void updateTitle() {
        if (nTheViewLevel == 0) {
            userStateTextView.setText(getApplicationContext().getString(R.string.main_013));
        } else if (nTheViewLevel == 1) {
            userStateTextView.setText(getPhaceClassName(nKeyValue));            
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Static, so every instance shares it and it outlives finished activities for the rest of the
     * process. It is set only once a stored record has been found.
     */
    private static boolean bShowedDirectToShouJin = false;

    @Override
    protected void initHandler() {
        // mHandler comes from TelnozoNetActivity. Each case casts msg.obj to the type that message
        // carries.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MessageType.MSG_SVR_PUSH_WEB_AD: {
                        String url = (String) msg.obj;
                        Intent mWebView = new Intent(ShouJinMainActivity.this,
                                TelnozoWebActivity.class);
                        mWebView.putExtra("type", 254);
                        mWebView.putExtra("url", url);
                        startActivity(mWebView);
                        break;
                    }
                    case MessageType.MSG_ASK_START_IM: {
                        // The IM and alert cases act only while isActive returns true; the web ad
                        // case starts its activity regardless.
                        if (isActive()) {
                            NetworkPartnerAddFriendInfo set = (NetworkPartnerAddFriendInfo) msg.obj;
                            activityHelper.processAskStartIM(set);
                        }
                        break;
                    }
                    case MessageType.MSG_ASK_START_IM_RET: {
                        if (isActive() ) {
                            NetworkSimpleReplyInfo nsr = (NetworkSimpleReplyInfo) msg.obj;
                            // Only unsuccessful replies are passed on; a successful reply is
                            // dropped here.
                            if (isActive() && !nsr.isSuccess()) {
                                activityHelper.processAskStartIMRet(nsr);
                            }
                        }
                        break;
                    }
                    case MessageType.MSG_SVR_PUSH_ALERT: {
                        if (isActive()) {
                            String msgString = (String) msg.obj;
                            showAlert(msgString);
                        }
                        break;

                    }
                    default: {
                        break;
                    }
                }
            }
        };
    }

    /**
     * Returns null for any level other than 0 and 1.
     */
    private List<Map<String, Object>> getListItems() {
        if (nTheViewLevel == 0) {
            return getListItems_FirstLevel();
        } else if (nTheViewLevel == 1) {            
            return getListItems_SecondLevel();
        }

        return null;
    }

    private List<Map<String, Object>> getListItems_FirstLevel() {
        initLiveData_First();
        List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < lifeCategorys.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();

            // Drawable ids are stored as Integer, and ShouJinMainAdapter casts "life_img" back to
            // Integer. That adapter does not read "life_index".
            map.put("life_img", R.drawable.life_img);
            map.put("life_category", lifeCategorys[i]);
            map.put("life_desc", lifeDescriptions[i]);
            map.put("life_index", i);
            listItem.add(map);
        }

        return listItem;
    }

    /**
     * Turns a zero-based class number into a one-based season label. MainHelper.language picks the
     * wording, with 0 choosing the Chinese form; classNumber 0 gives "Season 1".
     */
    private String getPhaceClassName(int classNumber) {
        String desc = new String (); 
        classNumber++;
        if (MainHelper.language == 0) {
            desc = "手筋大全第" + classNumber + "季";
        } else {
            desc = "Season " + classNumber;            
        }
        return desc;
    }
    private void initLiveData_First() {        
        // Both arrays are sized to the class count, and entry i describes
        // arShouJinClassInfo.get(i).
        lifeCategorys = new String [arShouJinClassInfo.size()];
        lifeDescriptions = new String [arShouJinClassInfo.size()];
        for (int i=0; i<arShouJinClassInfo.size(); i++) {
            lifeCategorys[i] = getPhaceClassName (arShouJinClassInfo.get(i).classid);
            // The format string receives subjectCount first and finishCount second.
            lifeDescriptions[i] = String.format(getApplicationContext()
                    .getString(R.string.shoujin_class_desc), 
                    arShouJinClassInfo.get(i).subjectCount, 
                    arShouJinClassInfo.get(i).finishCount);
        }
    }

    private List<Map<String, Object>> getListItems_SecondLevel() {
        initLiveData_Second();
        List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < lifeCategorys.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("life_img", R.drawable.life2_img);
            map.put("life_category", lifeCategorys[i]);
            map.put("life_desc", lifeDescriptions[i]);
            map.put("life_index", i);
            listItem.add(map);
        }
        return listItem;
    }

    private void initLiveData_Second() {
        int currentClassIndex = nKeyValue;
        ShouJinDBAccessDAO db = new ShouJinDBAccessDAO(this);
        // Groups are read from the database on every call, for the class held in nKeyValue.
        ArrayList<LifeGroup> groupInfos = db.getGroupInfos(currentClassIndex);
        
        lifeCategorys = new String[groupInfos.size()];
        lifeDescriptions = new String[groupInfos.size()];

        for (int i=0; i<groupInfos.size(); i++) {
            int groupid = groupInfos.get(i).groupid;
            int subjectCount = groupInfos.get(i).subjectCount;
            int finishCount = groupInfos.get(i).finishCount;

            // groupid is zero-based; adding 1 makes group 0 show as 1.
            lifeCategorys[i] = String.format (getApplicationContext().getString(R.string.shoujin_group_title), groupid + 1);
            // The third argument is the count still open: 10 subjects with 4 finished give 6.
            lifeDescriptions[i] = String.format (getApplicationContext().getString(R.string.shoujin_group_desc), 
                    subjectCount,
                    finishCount, 
                    subjectCount - finishCount);
        }
    }
    
    /**
     * Back at level 0 asks before leaving, and deeper levels finish at once. Every path returns
     * true, so all keys are consumed and the default back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (nTheViewLevel == 0) {
                confirmExit();
            } else {
                finish();
            }
        }

        // The volume keys adjust the music stream and show the system volume UI.
        AudioManager mAudiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {

        // 音量增大
            case KeyEvent.KEYCODE_VOLUME_UP:
                // 调高声音
                mAudiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            // 音量减小
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 降低声音
                mAudiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                break;
        }

        return true;
    }

    /**
     * Confirming finishes only this activity; cancel just closes the dialog.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getApplicationContext().getString(R.string.shoujin_view_exit));
        builder.setNegativeButton(
                getApplicationContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        builder.setPositiveButton(getApplicationContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Order matters. The extras set the level first, initDBData must run before initActivityData,
     * and the layout must be set before listView and the title bar are looked up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // Missing extras default to level 0 and index 0, so a plain launch shows the class list.
        nTheViewLevel = intent.getIntExtra("shoujinviewlevel", 0);
        nKeyValue = intent.getIntExtra("keyvalue", 0);
        nSecondKeyValue = intent.getIntExtra("secondkeyvalue", 0);

        setContentView(R.layout.life_main_list);

        listView = (ListView) findViewById(R.id.lifemainlist);

        mTitleBarLayout = (TitleBarLayout) findViewById(R.id.nav_bar_title);
        userStateTextView = mTitleBarLayout.getMiddleTitle();
        // The right title-bar icon is hidden, and the left one behaves like the back key.
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setOnLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (nTheViewLevel == 0) {
                    confirmExit();
                } else {
                    finish();
                }
            }
        });

        initDBData();

        updateTitle();

        initActivityData();

        activityHelper.showAD();

        // The resume offer is made only on the class list.
        if (nTheViewLevel == 0) {
            checkDirectToLifeView();
        }
    }

    /**
     * Starts another instance of this activity and leaves the current one on the back stack, which
     * is why deeper levels simply finish to go back.
     */
    protected void startLifeView(int nViewLevel, int nKeyValue, int nSecondKeyValue) {
        Intent intent = new Intent(this, ShouJinMainActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("shoujinviewlevel", nViewLevel);
        bundle.putInt("keyvalue", nKeyValue);
        bundle.putInt("secondkeyvalue", nSecondKeyValue);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * The desk list receives fromtable, classid and groupid as int extras.
     */
    protected void startShouJinDeskView(int nFromTable, int nClassIndex, int nGroupIndex) {
        Intent intent = new Intent(this, ShouJinDeskListActivity.class);
        
        Bundle bundle = new Bundle();
        bundle.putInt("fromtable", nFromTable);
        bundle.putInt("classid", nClassIndex);
        bundle.putInt("groupid", nGroupIndex);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * When no stored record exists, nothing is shown and the flag stays false, so a later visit to
     * the class list checks again.
     */
    protected void checkDirectToLifeView() {
        // 每次运行只提示一次：是否继续上次未完成的手筋题目
        if (bShowedDirectToShouJin) {
            return;
        }

        // A null result means there is nothing to offer.
        final LifeQiPu MyLifeGameViewActivity = ShouJinDBAccessDAO.getCurShouJinGame(this);

        if (null == MyLifeGameViewActivity) {
            return;
        }

        bShowedDirectToShouJin = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getApplicationContext().getString(R.string.shoujin_direct_to_topic));
        builder.setNegativeButton(
                getApplicationContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {

                    }
                });
        builder.setPositiveButton(getApplicationContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // OK opens the record directly, skipping the class, group and desk lists.
                        startShouJinView (MyLifeGameViewActivity);

                    }
                });
        builder.show();
    }

    /**
     * Uses the same "lifeqipu" Serializable extra as the desk list adapter, so ShouJinViewActivity
     * receives the record the same way from both paths.
     */
    protected void startShouJinView (LifeQiPu lifeQiPu) {

        Intent intent = new Intent(this, ShouJinViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lifeqipu", lifeQiPu);
        intent.putExtras(bundle);


        startActivity(intent);
    }
}
