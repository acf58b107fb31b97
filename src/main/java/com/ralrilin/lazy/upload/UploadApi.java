package com.ralrilin.lazy.upload;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface UploadApi {
    /**
     * encoded=true inserts fileUrl unescaped, so slashes stay and it can be a multi-segment path
     * resolved against the client's base URL.
     */
    @Multipart
    @POST("{fileUrl}")
    Call<Object> uploadWithCommand(@Header("Authorization") String auth,
                                     @Path(value = "fileUrl", encoded=true) String fileUrl,
                                     @Part MultipartBody.Part files,
                                     @Part MultipartBody.Part commandId);

    /**
     * Same as above but without the commandId part.
     */
    @Multipart
    @POST("{fileUrl}")
    Call<Object> uploadFile(@Header("Authorization") String auth,
                               @Path(value = "fileUrl", encoded=true) String fileUrl,
                               @Part MultipartBody.Part files);
}
