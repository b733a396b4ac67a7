/*
 * Stand-in for the channel sign-in and billing SDK (com.flamingo.sdk.access, not to be had here):
 * the role info the game uploads (mType 100 enter server, 101 level up, 102 create role).
 */
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public String mGameLevel;
    public int mType;
}
