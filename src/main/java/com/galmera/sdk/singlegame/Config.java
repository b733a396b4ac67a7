package com.galmera.sdk.singlegame;

/**
 * The game server's addresses. The server is the setting gamesdk.url (a system property, read
 * once when this class is loaded).
 */
public class Config {
    /**
     * Read once when the class loads. Setting gamesdk.url later changes none of the URLs below,
     * which are built from it.
     */
    private static final String SERVER = System.getProperty("gamesdk.url", "http://localhost:8080");

    public static final String LOGIN_URL = SERVER + "/gamesdk/login";
    public static final String REQUEST_UNDELIVERED_ORDERINFO_URL = SERVER + "/gamesdk/order/undelivered";
    public static final String REPORT_ORDER_RESULT_URL = SERVER + "/gamesdk/order/report";
    public static final String REQUEST_AWARDINFO_URL = SERVER + "/gamesdk/award/list";
    public static final String REPORT_AWARD_RESULT_URL = SERVER + "/gamesdk/award/report";
}
