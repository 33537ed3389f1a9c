package com.ixriza.sdk.core.http.api;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** The SDK backend's file storage, relative to the "upload" URL host: rspData is {fileName, fileUrl}. */
public interface FileUploadApiService {

    String URL_HOST_NAME = "upload";

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = URL_HOST_NAME)
    @Multipart
    @POST("uploadLogs")
    Observable<SdkHttpResult> uploadLogs(@Part List<MultipartBody.Part> files);
}
