/*
 * Callback that receives either a loaded result object or an error message.
 */
package com.obsavel.videoeditor.control;

public interface DataLoadCallback {
    void onSuccess(Object object);

    void onFailed(String errorMsg);
}
