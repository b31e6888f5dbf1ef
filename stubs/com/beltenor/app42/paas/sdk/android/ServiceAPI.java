package com.beltenor.app42.paas.sdk.android;

import com.beltenor.app42.paas.sdk.android.storage.StorageService;
import com.beltenor.app42.paas.sdk.android.upload.UploadService;
import com.beltenor.app42.paas.sdk.android.user.UserService;

/**
 * Stand-in for the App42 cloud SDK (see StandInStore): builds the three services. The keys
 * are not checked, as there is no server to check them.
 */
public class ServiceAPI {
    public ServiceAPI(String apiKey, String secretKey) {
    }

    public UserService buildUserService() {
        return new UserService();
    }

    public StorageService buildStorageService() {
        return new StorageService();
    }

    public UploadService buildUploadService() {
        return new UploadService();
    }
}
