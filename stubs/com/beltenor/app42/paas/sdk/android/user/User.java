package com.beltenor.app42.paas.sdk.android.user;

/**
 * Stand-in for the App42 cloud SDK (see StandInStore): the user a UserService call answers.
 */
public class User {
    public String userName;

    User(String userName) {
        this.userName = userName;
    }
}
