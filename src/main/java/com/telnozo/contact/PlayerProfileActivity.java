package com.telnozo.contact;

import android.os.Bundle;

import com.telnozo.BaseActivity;

/**
 * Shows PlayerProfileLayout for the decimal user id in the "userid" extra.
 */
public class PlayerProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerProfileLayout layout = new PlayerProfileLayout(this);
        setContentView(layout);
        layout.initData(getIntent().getStringExtra("userid"));
    }
}
