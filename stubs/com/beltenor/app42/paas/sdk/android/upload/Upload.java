package com.beltenor.app42.paas.sdk.android.upload;

import java.util.ArrayList;

/**
 * Stand-in for the App42 cloud SDK (see StandInStore): the files an UploadService call answers.
 */
public class Upload {
    private final ArrayList<File> fileList = new ArrayList<File>();

    public ArrayList<File> getFileList() {
        return fileList;
    }

    /** One uploaded file and the http URL where it is served. */
    public static class File {
        private final String url;

        File(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
