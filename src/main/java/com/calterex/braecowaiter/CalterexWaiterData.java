package com.calterex.braecowaiter;

/**
 * Where the shop server is, and fixed formats. The server's address is the one setting that points
 * the app at a machine: the system property "calterex.server" ("host:port"), read once.
 */
public class CalterexWaiterData {

    public static final String SERVER = System.getProperty("calterex.server", "localhost:8080");

    public static final String CALTEREX_PREFIX = "http://" + SERVER;

    // Pictures are uploaded to the same machine and served back under this prefix.
    public static final String PICTURE_UPLOAD_HOST = SERVER;
    public static final String PICTURE_PREFIX = CALTEREX_PREFIX + "/pic/";

    public static final String ORDER_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    public static final String ALL_SET_CATEGORY_PICTURE = "";
}
