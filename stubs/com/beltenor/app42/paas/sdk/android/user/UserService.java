/*
 * Each callback method runs its work through StandInStore.answer: it reads users.json, checks it
 * and writes the whole object back. deleteUser skips answer and works directly, so its
 * App42Exception goes straight to its caller. Emails are compared ignoring case, while user names
 * are JSON keys compared exactly, so two names differing only in case can both exist.
 */
package com.beltenor.app42.paas.sdk.android.user;

import com.beltenor.app42.paas.sdk.android.App42CallBack;
import com.beltenor.app42.paas.sdk.android.App42Exception;
import com.beltenor.app42.paas.sdk.android.StandInStore;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.Callable;

/**
 * Stand-in for the App42 cloud SDK (see StandInStore for the folder and the threads): the users,
 * in users.json of the store's folder, each name with its email and the SHA-256 of its password.
 */
public class UserService {
    private static final String USERS = "users.json";

    public void createUser(final String userName, final String password, final String email, App42CallBack callBack) {
        StandInStore.answer(callBack, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (userName.trim().isEmpty() || password.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+")) {
                    throw new App42Exception(0, "Invalid entry");
                }
                File file = StandInStore.file(USERS);
                JSONObject users = StandInStore.read(file);
                if (users.has(userName)) {
                    throw new App42Exception(2001, "User " + userName + " already exists");
                }
                for (String name : users.keySet()) {
                    if (users.getJSONObject(name).getString("email").equalsIgnoreCase(email)) {
                        throw new App42Exception(2005, "Email " + email + " is already registered");
                    }
                }
                users.put(userName, new JSONObject().put("email", email).put("password", hash(password)));
                StandInStore.write(file, users);
                return new User(userName);
            }
        });
    }

    public void authenticate(final String userName, final String password, App42CallBack callBack) {
        StandInStore.answer(callBack, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                JSONObject user = find(userName);
                if (!user.getString("password").equals(hash(password))) {
                    throw new App42Exception(2002, "Username or password incorrect");
                }
                return new User(userName);
            }
        });
    }

    /** There is no mail server: the user is looked up and the reset mail only logged. */
    public void resetUserPassword(final String userName, App42CallBack callBack) {
        StandInStore.answer(callBack, new Callable<Object>() {
            @Override
            public Object call() {
                String email = find(userName).getString("email");
                System.out.println("App42 stand-in: password reset mail for " + userName + " to " + email);
                return new User(userName);
            }
        });
    }

    public void deleteUser(String userName) {
        File file = StandInStore.file(USERS);
        JSONObject users = StandInStore.read(file);
        if (users.remove(userName) == null) {
            throw new App42Exception(2000, "User " + userName + " does not exist");
        }
        StandInStore.write(file, users);
    }

    private static JSONObject find(String userName) {
        JSONObject user = StandInStore.read(StandInStore.file(USERS)).optJSONObject(userName);
        if (user == null) {
            throw new App42Exception(2000, "User " + userName + " does not exist");
        }
        return user;
    }

    private static String hash(String password) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
    }
}
