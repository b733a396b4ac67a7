package com.velrizo.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.galmera.gameplus.log.LogDebugger;

import java.util.Collections;
import java.util.Map;

/**
 * Base of the GHome SDK: delivery of results to the game's callbacks, and the activity lifecycle
 * hooks, which do nothing unless a channel overrides them.
 */
public abstract class GHomeApiBase implements IGHomeApi {
    /**
     * Immutable and shared, so callbacks must not add to data they receive.
     */
    protected static final Map<String, String> EMPTY_MAP = Collections.emptyMap();

    /**
     * Hands code, msg and data to the callback on the activity's UI thread; a null callback gets
     * nothing.
     */
    protected void doCallback(Activity activity, final IGHomeApi.Callback callback,
                              final int code, final String msg, final Map<String, String> data) {
        if (callback == null) {
            return;
        }
        // runOnUiThread runs at once on the UI thread and posts otherwise, so the callback may run
        // before or after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.callback(code, msg, data);
            }
        });
    }

    /**
     * step, stepMsg and stepInfo describe the step and are only logged; the callback gets code, msg
     * and data.
     */
    protected void doCallback(Activity activity, IGHomeApi.Callback callback,
                              int step, String stepMsg, String stepInfo,
                              int code, String msg, Map<String, String> data) {
        LogDebugger.println("step " + step + ": " + stepMsg + " " + stepInfo);
        doCallback(activity, callback, code, msg, data);
    }

    /** Like the 8-argument doCallback, and shows msg in a Toast as well. */
    protected void doToastAndCallback(final Activity activity, IGHomeApi.Callback callback,
                                      int step, String stepMsg, String stepInfo,
                                      int code, final String msg, Map<String, String> data) {
        // The toast needs a looper thread. Both the toast and the callback go through
        // runOnUiThread in this order, so the toast always comes first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
        doCallback(activity, callback, step, stepMsg, stepInfo, code, msg, data);
    }

    /**
     * Lifecycle hooks are empty, so a channel overrides only those its SDK needs.
     */
    @Override
    public void create(Activity activity) {
    }

    @Override
    public void start(Activity activity) {
    }

    @Override
    public void resume(Activity activity) {
    }

    @Override
    public void pause(Activity activity) {
    }

    @Override
    public void stop(Activity activity) {
    }

    @Override
    public void destroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Does nothing here; show and position have meaning only in a channel override.
     */
    @Override
    public void showFloatIcon(Activity activity, boolean show, int position) {
    }
}
