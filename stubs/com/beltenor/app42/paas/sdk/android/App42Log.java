package com.beltenor.app42.paas.sdk.android;

/**
 * Stand-in for the App42 cloud SDK: the analytics event package's log, written to the console.
 */
public class App42Log {
    public static void debug(String message) {
        System.out.println("App42 debug: " + message);
    }

    public static void error(String message) {
        System.err.println("App42 error: " + message);
    }
}
