package com.velrizo.sdk.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity WeChat returns to (the app's wxapi.WXEntryActivity extends it): it finishes at once,
 * which brings the game back.
 */
public class GHomeWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No result is read; finishing at once drops back to the activity below.
        finish();
    }
}
