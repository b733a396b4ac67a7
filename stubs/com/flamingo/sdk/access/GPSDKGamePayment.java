/*
 * Stand-in for the channel sign-in and billing SDK (com.flamingo.sdk.access, not to be had here):
 * what the game sends to buy: the item, its price in yuan and the order's serial number.
 */
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPSDKGamePayment {
    public String mItemName;
    public String mPaymentDes;
    public float mItemPrice;
    public float mItemOrigPrice;
    public Activity mCurrentActivity;
    public int mItemCount;
    public String mSerialNumber;
    public String mItemId;
    public String mReserved;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public float mRate;
}
