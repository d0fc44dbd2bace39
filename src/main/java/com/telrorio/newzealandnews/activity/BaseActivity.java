package com.telrorio.newzealandnews.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's activities share the AppCompat action bar of the app's theme.
 */
public class BaseActivity extends AppCompatActivity {
}
