/*
 * Each call here reads and rewrites a local JSON file on the caller's thread, so the file work
 * blocks the caller, whereas the real service sends the request to its server from a background
 * thread.
 */
package com.beltenor.app42.paas.sdk.android.storage;

import com.beltenor.app42.paas.sdk.android.App42CallBack;
import com.beltenor.app42.paas.sdk.android.App42Exception;
import com.beltenor.app42.paas.sdk.android.StandInStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Stand-in for the App42 cloud SDK (see StandInStore for the folder and the threads): JSON
 * documents, in storage/<db>/<collection>.json of the store's folder, in the order they were
 * inserted, each under a generated id.
 */
public class StorageService {

    public void insertJSONDocument(final String dbName, final String collectionName, final String json, App42CallBack callBack) {
        StandInStore.answer(callBack, new Callable<Object>() {
            @Override
            public Object call() {
                checkJson(json);
                File file = collection(dbName, collectionName);
                JSONObject stored = StandInStore.read(file);
                String docId = UUID.randomUUID().toString().replace("-", "");
                stored.append("docs", new JSONObject().put("docId", docId).put("jsonDoc", json));
                StandInStore.write(file, stored);
                return storage(docId, json);
            }
        });
    }

    /** The documents whose value under the key, as text, equals the value. */
    public void findDocumentByKeyValue(final String dbName, final String collectionName, final String key, final String value,
            App42CallBack callBack) {
        StandInStore.answer(callBack, new Callable<Object>() {
            @Override
            public Object call() {
                Storage storage = new Storage();
                JSONArray docs = docs(dbName, collectionName);
                for (int i = 0; i < docs.length(); i++) {
                    JSONObject doc = docs.getJSONObject(i);
                    Object found = new JSONObject(doc.getString("jsonDoc")).opt(key);
                    if (found != null && String.valueOf(found).equals(value)) {
                        storage.getJsonDocList().add(new Storage.JSONDocument(doc.getString("docId"), doc.getString("jsonDoc")));
                    }
                }
                if (storage.getJsonDocList().isEmpty()) {
                    throw new App42Exception(2601, "No document with " + key + " = " + value);
                }
                return storage;
            }
        });
    }

    public void findDocumentById(final String dbName, final String collectionName, final String docId, App42CallBack callBack) {
        StandInStore.answer(callBack, new Callable<Object>() {
            @Override
            public Object call() {
                JSONArray docs = docs(dbName, collectionName);
                return storage(docId, docs.getJSONObject(indexOf(docs, docId)).getString("jsonDoc"));
            }
        });
    }

    /** Replaces the document's JSON at once and returns it; throws App42Exception on failure. */
    public Storage updateDocumentByDocId(String dbName, String collectionName, String docId, String json) {
        checkJson(json);
        File file = collection(dbName, collectionName);
        JSONObject stored = StandInStore.read(file);
        JSONArray docs = stored.optJSONArray("docs");
        docs = docs == null ? new JSONArray() : docs;
        docs.getJSONObject(indexOf(docs, docId)).put("jsonDoc", json);
        StandInStore.write(file, stored);
        return storage(docId, json);
    }

    private static File collection(String dbName, String collectionName) {
        return StandInStore.file("storage/" + dbName + "/" + collectionName + ".json");
    }

    private static JSONArray docs(String dbName, String collectionName) {
        JSONArray docs = StandInStore.read(collection(dbName, collectionName)).optJSONArray("docs");
        return docs == null ? new JSONArray() : docs;
    }

    private static int indexOf(JSONArray docs, String docId) {
        for (int i = 0; i < docs.length(); i++) {
            if (docs.getJSONObject(i).getString("docId").equals(docId)) {
                return i;
            }
        }
        throw new App42Exception(2601, "No document with id " + docId);
    }

    private static void checkJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            throw new App42Exception(2600, "Not a JSON document: " + e.getMessage());
        }
    }

    private static Storage storage(String docId, String json) {
        Storage storage = new Storage();
        storage.getJsonDocList().add(new Storage.JSONDocument(docId, json));
        return storage;
    }
}
