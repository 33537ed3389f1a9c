package com.ixriza.sdk.core.http.api;

/** The end of a file upload: the stored file's name and URL, or why it failed. */
public interface FileUploaderCallback {
    void onSuccess(String fileName, String fileUrl);

    void onFailure(String errorMsg);
}
