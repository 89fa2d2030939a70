/*
 * Declares only a callback interface for upload start, progress, errors and completion.
 */
package com.rendaza.milangames.Utility;

public class ProgressRequestBody {

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();

        void uploadStart();
    }
}
