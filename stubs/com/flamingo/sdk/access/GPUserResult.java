/*
 * Stand-in for the channel sign-in and billing SDK (com.flamingo.sdk.access, not to be had here):
 * the result of login and reLogin (0 signed in).
 */
package com.flamingo.sdk.access;

public class GPUserResult {
    public int mErrCode;
}
