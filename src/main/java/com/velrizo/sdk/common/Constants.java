/*
 * Maps the SDK's negative failure codes to the messages shown to players.
 */
package com.velrizo.sdk.common;

public final class Constants {
    private Constants() {
    }

    public static String getErrorMsg(int code) {
        switch (code) {
            case -10869604:
                return "支付失败";
            case -10869608:
                return "登录失败";
            case -10869609:
                return "支付已取消";
            case -10869610:
                return "初始化失败";
            case -10869612:
                return "角色信息上报失败";
            case -10869613:
                return "不支持的命令";
            default:
                // Any other code gets the unknown-error text with the code appended; 5 gives the
                // text followed by " 5".
                return "未知错误 " + code;
        }
    }
}
