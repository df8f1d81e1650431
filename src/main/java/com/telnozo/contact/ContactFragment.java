/*
 * A contacts tab shown inside MainActivity: it builds the contact layout, wires its title bar and
 * list taps, and reloads the list on each resume. The left button switches MainActivity back to
 * the conversation list, the right button toggles a popup menu, and list taps route by position to
 * fixed entry screens or to a friend's profile. Showing or hiding the fragment flips its active
 * state and then runs the login and upgrade check either way. Every network hook required by the
 * base class is left empty.
 */
package com.telnozo.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.fragment.TelnozoNetFragment;
import com.telnozo.main.MainActivity;
import com.telnozo.menu.Menu;
import com.telnozo.utils.DemoLog;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactLayout;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

import java.util.HashSet;

public class ContactFragment extends TelnozoNetFragment{
    private static final String TAG = ContactFragment.class.getSimpleName();

    private ContactLayout mContactLayout;
    private Menu mMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        // initViews must run before onResume, since refreshData dereferences mContactLayout.
        mContactLayout = (ContactLayout) view.findViewById(R.id.contact_layout);
        // 1: 联系人菜单
        mMenu = new Menu(getActivity(),mContactLayout.getTitleBar(), 1);
        mContactLayout.getTitleBar().getLeftGroup().setVisibility(View.VISIBLE);
        mContactLayout.getTitleBar().setLeftIcon(R.drawable.back_black);
        mContactLayout.getTitleBar().setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the hosting activity is MainActivity; any other host throws
                // ClassCastException here.
                MainActivity mainActivity= (MainActivity) myActivity;
                mainActivity.setFragmentPosition(MainActivity.FRAGMENT_CONVERSATION_LIST);
            }
        });
        mContactLayout.getTitleBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both opens and closes the menu, depending on its current visibility.
                if (mMenu.isShowing()){
                    mMenu.hide();
                }
                else {
                    mMenu.show();
                }
            }
        });
        mContactLayout.getContactListView().setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contactItemBean) {
                // The first three rows are fixed entries (new friends, groups, blacklist); only
                // rows from index 3 up are real contacts. E.g. tapping row 4 opens the profile of
                // that row's contact.
                if (position == 0){
                    // Starting an activity from the application context, not an Activity, requires
                    // FLAG_ACTIVITY_NEW_TASK, or Android throws an exception.
                    Intent newFriendAcivity = new Intent(TelnoZoApplication.instance(), NewFriendActivity.class);
                    newFriendAcivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TelnoZoApplication.instance().startActivity(newFriendAcivity);
                }
                else if (position == 1){
                    Intent groupAcivity = new Intent(TelnoZoApplication.instance(), GroupListActivity.class);
                    groupAcivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TelnoZoApplication.instance().startActivity(groupAcivity);
                }
                else if (position == 2){
                    Intent groupAcivity = new Intent(TelnoZoApplication.instance(), BlackListActivity.class);
                    groupAcivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TelnoZoApplication.instance().startActivity(groupAcivity);
                }
                else {
                    Intent activity = new Intent(TelnoZoApplication.instance(), FriendProfileActivity.class);
                    activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Uses the same "content" key that FriendProfileActivity reads back.
                    activity.putExtra("content", contactItemBean);
                    TelnoZoApplication.instance().startActivity(activity);
                }
            }
        });
    }

    private void refreshData(){
        // Re-runs the layout's default setup, so data changed elsewhere shows when the tab
        // returns.
        mContactLayout.initDefault();
    }

    @Override
    public void onResume() {
        super.onResume();
        DemoLog.i(TAG, "onResume");
        // Refreshing on each resume keeps the list current after returning from any screen started
        // above.
        refreshData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
        // Runs on both hide and show, after the active state has already been updated.
        checkLoginAndUpgrade();
    }

    public void onHide(){
        setActive(false);
    }

    public void onShow(){
        setActive(true);
    }

    /**
     * The base class requires these hooks; this tab needs no handler, refresh or network reaction.
     */
    @Override
    protected void initHandler() {

    }

    @Override
    protected void refresh() {

    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        // Returns null instead of an empty set, declaring no network message types for this tab.
        return null;
    }

    @Override
    protected void networkconnected() {

    }

    @Override
    protected void networkdisconn() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key code without acting on it.
        return false;
    }
}
