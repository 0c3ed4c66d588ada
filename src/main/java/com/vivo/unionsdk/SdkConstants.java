package com.vivo.unionsdk;

/**
 * The server's addresses. Not final, so a run can point them at another server.
 */
public class SdkConstants {
    public static String CONFIG_URL = "https://sdk.example.com/config";
    public static String CHANNEL_CHECK_URL = "https://sdk.example.com/channel/check";
    public static String REPORT_URL = "https://sdk.example.com/report";
}
