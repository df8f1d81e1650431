package com.telnozo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's own activities: an androidx activity, so that screens can host fragments
 * through getSupportFragmentManager().
 */
public class BaseActivity extends AppCompatActivity {
}
