package com.beltenor.app42.paas.sdk.android;

import org.json.JSONObject;

/**
 * Stand-in for the App42 cloud SDK: the base of the response builders. The markers of a cached
 * answer sit beside the "app42" entry of the payload: "isOfflineCached" (the request was kept for
 * a later sync and there is no server answer), "isFromCache" and "recievedAt".
 */
public class App42ResponseBuilder {
    public boolean isOfflineCached(String json) throws Exception {
        return new JSONObject(json).optBoolean("isOfflineCached", false);
    }

    public boolean isFromCache(String json) throws Exception {
        return new JSONObject(json).optBoolean("isFromCache", false);
    }

    public String getRecievedAt(String json) throws Exception {
        return new JSONObject(json).optString("recievedAt", null);
    }
}
