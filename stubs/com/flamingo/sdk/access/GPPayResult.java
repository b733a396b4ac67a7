/*
 * Stand-in for the channel sign-in and billing SDK (com.flamingo.sdk.access, not to be had here):
 * the result of buy (0 and 7 paid, 4 cancelled, anything else not paid).
 */
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;
}
