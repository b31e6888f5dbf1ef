package com.beltenor.app42.paas.sdk.android;

/**
 * Stand-in for the App42 cloud SDK: what a response builder made of a server's answer.
 */
public class App42Response {
    private boolean offlineSync;
    private boolean fromCache;
    private String recievedAt;
    private boolean responseSuccess;

    public void setOfflineSync(boolean offlineSync) {
        this.offlineSync = offlineSync;
    }

    public boolean isOfflineSync() {
        return offlineSync;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setRecievedAt(String recievedAt) {
        this.recievedAt = recievedAt;
    }

    public void setResponseSuccess(boolean responseSuccess) {
        this.responseSuccess = responseSuccess;
    }

    public boolean isResponseSuccess() {
        return responseSuccess;
    }
}
