/*
 * Declares this package's WXEntryActivity, inheriting all behaviour unchanged from
 * GHomeWXEntryActivity.
 */
package com.nornetia.tinker.guopan.wxapi;

import com.velrizo.sdk.common.GHomeWXEntryActivity;

public class WXEntryActivity extends GHomeWXEntryActivity {
}
