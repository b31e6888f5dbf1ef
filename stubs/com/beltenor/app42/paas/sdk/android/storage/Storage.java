package com.beltenor.app42.paas.sdk.android.storage;

import java.util.ArrayList;

/**
 * Stand-in for the App42 cloud SDK (see StandInStore): the documents a StorageService call answers.
 */
public class Storage {
    private final ArrayList<JSONDocument> jsonDocList = new ArrayList<JSONDocument>();

    public ArrayList<JSONDocument> getJsonDocList() {
        return jsonDocList;
    }

    /** One stored document: its generated id and its JSON text as it was saved. */
    public static class JSONDocument {
        private final String docId;
        private final String jsonDoc;

        JSONDocument(String docId, String jsonDoc) {
            this.docId = docId;
            this.jsonDoc = jsonDoc;
        }

        public String getDocId() {
            return docId;
        }

        public String getJsonDoc() {
            return jsonDoc;
        }
    }
}
