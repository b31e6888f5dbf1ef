package com.beltenor.app42.paas.sdk.android;

import android.content.Context;

/**
 * Stand-in for the App42 cloud SDK: the settings that the analytics event package
 * (com.beltenor.app42.paas.sdk.android.event) reads and restores.
 */
public class App42API {
    public static Context appContext;
    public static String appApiKey;
    public static String appSecretKey;
    public static boolean isEventServiceEnable;
    public static boolean isUnInstallTrackEnable;
}
