/*
 * Stand-in for the channel sign-in and billing SDK (com.flamingo.sdk.access, not to be had here):
 * the result of exit (1 the user leaves the game).
 */
package com.flamingo.sdk.access;

public class GPExitResult {
    public int mResultCode;
}
