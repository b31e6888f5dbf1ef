package com.beltenor.app42.paas.sdk.android;

/**
 * Stand-in for the App42 cloud SDK (see StandInStore): a failed call and its code. Codes given:
 * 0 invalid entry, 1500 the store's folder could not be read or written, 2000 no such user,
 * 2001 user name taken, 2002 wrong name and password pair, 2005 email already registered,
 * 2103 no such file, 2600 not a JSON document, 2601 no such document.
 */
public class App42Exception extends RuntimeException {
    private final int appErrorCode;

    public App42Exception(int appErrorCode, String message) {
        super(message);
        this.appErrorCode = appErrorCode;
    }

    public int getAppErrorCode() {
        return appErrorCode;
    }
}
