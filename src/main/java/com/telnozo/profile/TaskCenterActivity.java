package com.telnozo.profile;

import android.os.Bundle;

import com.telnozo.BaseActivity;

/**
 * Hosts TaskCenterLayout, whose back button finishes this activity.
 */
public class TaskCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TaskCenterLayout(this));
    }
}
