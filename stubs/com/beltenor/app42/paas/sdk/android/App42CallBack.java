package com.beltenor.app42.paas.sdk.android;

/**
 * Stand-in for the App42 cloud SDK (see StandInStore): the answer to a service call, given on
 * the render thread (see StandInStore.answer).
 */
public interface App42CallBack {
    void onSuccess(Object response);

    void onException(Exception exception);
}
