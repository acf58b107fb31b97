package com.ralrilin.lazy.upload;

import android.text.TextUtils;

import com.ralrilin.lazy.HttpClientFactory;

import app.logging2.Logger;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UploadTask {
    private MultipartBody.Part body;
    private MultipartBody.Part commandPart;
    private String fileUrl;
    public UploadListener listener;

    public int attempts = 0;
    public int maxAttempts = 5;

    public interface UploadListener {
        void onSuccess(Object obj);
        void onProgress(double progress);
        void onFailure(String err);
    }

    public UploadTask(MultipartBody.Part body, String endPoint, UploadListener listener, String commandId) {
        this.body = body;
        this.listener = listener;
        this.fileUrl = endPoint;
        if (commandId != null) {
            this.commandPart = MultipartBody.Part.createFormData("commandId", commandId);
        }
    }

    /**
     * Each call counts as one attempt. With maxAttempts 5, at most five requests are sent: calls 1
     * to 4 fail and retry, and the fifth reports failure.
     */
    public void upload() {
        attempts++;

        String baseUrl = HttpClientFactory.deviceProfile.getBaseUrl();
        // Returns without calling the listener, so a caller waiting on a callback hears nothing.
        // The attempt is still counted.
        if (TextUtils.isEmpty(baseUrl)) {
            Logger.error("UploadTask", "Base URL is empty");
            return;
        }
        Retrofit client = HttpClientFactory.getClient(baseUrl);
        UploadApi api = client.create(UploadApi.class);
        Call<Object> req;
        // Without a commandId no command part exists, so the single-part endpoint is used.
        if (commandPart == null) {
            req = api.uploadFile(HttpClientFactory.deviceProfile.getAuthToken(), fileUrl, this.body);
        } else {
            req = api.uploadWithCommand(HttpClientFactory.deviceProfile.getAuthToken(), fileUrl, this.body, this.commandPart);
        }

        req.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Non-2xx responses are reported at once and never retried. Only transport
                // failures in onFailure retry.
                if(response.isSuccessful()) {
                    if (listener != null) {
                        listener.onSuccess(response.body());
                    }
                } else {
                    Logger.error("UploadTask", "Upload failed, response invalid");
                    if (listener != null) {
                        listener.onFailure("Upload failed, response invalid");
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                // retry until maxAttempts is reached, then report the failure
                if(attempts < maxAttempts) {
                    upload();
                } else {
                    if (listener != null) {
                        listener.onFailure(t.getMessage());
                    }
                }
            }
        });
    }
}
