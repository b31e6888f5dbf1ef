package com.beltenor.app42.paas.sdk.android;

import com.badlogic.gdx.Gdx;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

/**
 * Stand-in for the App42 cloud SDK, which this machine cannot reach: users, JSON documents and
 * uploaded files are kept as plain files in the folder named by the system property app42.dir
 * (default ${user.home}/.handcricket2015/app42), read afresh on every call so that a second game
 * process sees them. Uploaded files are served over http on the loopback address
 * (UploadService; port from app42.port, default 0 = any free port).
 *
 * Threads: a call with an App42CallBack does its work at once on the caller's thread, and the
 * answer is posted to the libGDX render thread (Gdx.app.postRunnable), so it arrives at the next
 * frame, after the caller's own code has gone on, as from a server. The callers are written for
 * that: ProfilePicScreen.show reads profilePic right after asking for the picture, and the
 * callbacks set flags (switchScreenPending, remotePicLoaded ...) and preferences that render
 * reads. Outside a libGDX application (Gdx.app null) the answer is given at once. Calls without
 * a callback (updateDocumentByDocId, deleteUser) return or throw App42Exception at once.
 */
public final class StandInStore {
    private StandInStore() {
    }

    /** The store's folder, or a file in it. */
    public static File file(String path) {
        String dir = System.getProperty("app42.dir",
                System.getProperty("user.home") + "/.handcricket2015/app42");
        return new File(dir, path);
    }

    /** The JSON object saved in the file, or an empty one when there is none. */
    public static synchronized JSONObject read(File file) {
        try {
            return file.isFile() ? new JSONObject(Files.readString(file.toPath(), StandardCharsets.UTF_8)) : new JSONObject();
        } catch (IOException e) {
            throw new App42Exception(1500, "Cannot read " + file + ": " + e);
        }
    }

    /** Replaces the file as a whole, so that another process never reads half of it. */
    public static synchronized void write(File file, JSONObject json) {
        try {
            file.getParentFile().mkdirs();
            File temp = File.createTempFile("app42", ".tmp", file.getParentFile());
            Files.writeString(temp.toPath(), json.toString(2), StandardCharsets.UTF_8);
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new App42Exception(1500, "Cannot write " + file + ": " + e);
        }
    }

    /** Does the work now and gives its result, or its failure as an App42Exception, to the callback. */
    public static void answer(final App42CallBack callBack, Callable<Object> work) {
        Object result = null;
        Exception failure = null;
        try {
            result = work.call();
        } catch (App42Exception e) {
            failure = e;
        } catch (Exception e) {
            failure = new App42Exception(1500, e.toString());
        }
        final Object response = result;
        final Exception exception = failure;
        Runnable reply = new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    callBack.onSuccess(response);
                } else {
                    callBack.onException(exception);
                }
            }
        };
        if (Gdx.app != null) {
            Gdx.app.postRunnable(reply);
        } else {
            reply.run();
        }
    }
}
