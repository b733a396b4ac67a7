/*
 * Stand-in for the channel sign-in and billing SDK (com.flamingo.sdk.access, not to be had here):
 * its one API object, which signs in local accounts (a new uin and token each) with no UI. Besides
 * the members GHome calls it has test hooks: the result of the next buy (not paid otherwise), what
 * buy and uploadPlayerInfo got last, and the events a user raises in the channel's own UI.
 */
package com.flamingo.sdk.access;

import android.app.Activity;

import java.util.UUID;

public final class GPApiFactory {
    /** What buy answers unless a test has set another result: not paid. */
    private static final int UNPAID = 1;
    private static final Api API = new Api();

    private GPApiFactory() {
    }

    public static IGPApi getGPApi() {
        return API;
    }

    public static void getGPApiForMarshmellow(Activity activity, Callback callback) {
        callback.onCallBack(API);
    }

    /** Test hook: the result code of the next buy (that one only). */
    public static void setNextPayResult(int code) {
        API.nextPayResult = code;
    }

    /** Test hook: the payment that buy got last. */
    public static GPSDKGamePayment lastPayment() {
        return API.payment;
    }

    /** Test hook: the role info that uploadPlayerInfo got last. */
    public static GPSDKPlayerInfo lastPlayerInfo() {
        return API.playerInfo;
    }

    /** Test hook: the user signs out in the channel's UI. */
    public static void raiseLogout() {
        API.logout();
        API.observer.onSdkLogout();
    }

    /** Test hook: the user switches to another account in the channel's UI. */
    public static void raiseSwitchAccount() {
        API.signIn();
        API.observer.onSdkSwitchAccount();
    }

    private static final class Api implements IGPApi {
        private IGPSDKInnerEventObserver observer;
        private boolean initialised;
        private int accounts;
        private String token;
        private String uin;
        private int nextPayResult = UNPAID;
        private GPSDKGamePayment payment;
        private GPSDKPlayerInfo playerInfo;

        /** Signs in the next local account. */
        void signIn() {
            uin = String.valueOf(100000 + ++accounts);
            token = UUID.randomUUID().toString();
        }

        @Override
        public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
            this.observer = observer;
        }

        @Override
        public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv obsv) {
            initialised = true;
            obsv.onInitFinish(new GPSDKInitResult());
        }

        /** Signs in an account unless one is signed in already; fails before initSdk. */
        @Override
        public void login(Activity activity, IGPUserObsv obsv) {
            if (initialised && uin == null) {
                signIn();
            }
            userResult(obsv);
        }

        /** Signs in another account. */
        @Override
        public void reLogin(Activity activity, IGPUserObsv obsv) {
            if (initialised) {
                signIn();
            }
            userResult(obsv);
        }

        private void userResult(IGPUserObsv obsv) {
            GPUserResult result = new GPUserResult();
            result.mErrCode = uin == null ? 1 : 0;
            obsv.onFinish(result);
        }

        @Override
        public void logout() {
            uin = null;
            token = null;
        }

        @Override
        public String getLoginToken() {
            return token;
        }

        @Override
        public String getLoginUin() {
            return uin;
        }

        @Override
        public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
            this.payment = payment;
            GPPayResult result = new GPPayResult();
            result.mErrCode = nextPayResult;
            nextPayResult = UNPAID;
            obsv.onPayFinish(result);
        }

        @Override
        public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
            playerInfo = info;
            obsv.onUploadFinish(new GPUploadPlayerInfoResult());
        }

        @Override
        public void exit(IGPExitObsv obsv) {
            GPExitResult result = new GPExitResult();
            result.mResultCode = 1;
            obsv.onExitFinish(result);
        }
    }
}
