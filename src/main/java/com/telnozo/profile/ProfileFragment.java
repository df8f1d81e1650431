package com.telnozo.profile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnozo.fragment.TelnozoNetFragment;

import java.util.HashSet;

/**
 * The "me" tab: hosts ProfileLayout and refreshes its balance each time the tab is shown again.
 */
public class ProfileFragment extends TelnozoNetFragment {

    private ProfileLayout mProfileLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mProfileLayout = new ProfileLayout(getActivity());
        return mProfileLayout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setActive(!hidden);
        // Purchases and task rewards made on other screens change the balance.
        if (!hidden) {
            mProfileLayout.reloadUserData();
        }
        checkLoginAndUpgrade();
    }

    @Override
    protected void initHandler() {

    }

    @Override
    protected void refresh() {

    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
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
        return false;
    }
}
