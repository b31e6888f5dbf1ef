package com.beltenor.app42.paas.sdk.android.upload;

/**
 * Stand-in for the App42 cloud SDK (see StandInStore): the kind of an uploaded file.
 */
public enum UploadFileType {
    IMAGE
}
