/*
 * Uploads audio bytes as one multipart part named "Filedata", with the module as a further
 * argument, and reports the outcome through the callback. The answer has no state-100 envelope:
 * success means that the body, read into UploadResp, has a state exactly equal to "SUCCESS". Any
 * other state, null included, fails with that state as the message. Only subclasses or this
 * package can create the factory and call the upload.
 */
package cn.calsaza.nativeui.server.client;

import androidx.annotation.NonNull;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.server.BaseServerClient;
import cn.calsaza.nativeui.server.resp.UploadResp;
import cn.calsaza.nativeui.server.service.UploadFileService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The type Upload audio client factory: audio always goes up in one request.
 */
public class UploadAudioClientFactory extends BaseServerClient {

    private UploadFileService mService;

    protected UploadAudioClientFactory() {
        // The service is made once for each factory, when it is constructed.
        mService = createRetrofit().create(UploadFileService.class);
    }

    protected void uploadAudio(String module, String fileName, @NonNull byte[] streamData,
                               @NonNull HNCallback<UploadResp, HNError> callback) {
        MultipartBody.Part body = MultipartBody.Part.createFormData("Filedata", fileName,
                RequestBody.create(MediaType.parse("multipart/form-data"), streamData));
        mService.uploadAudio(body, module).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }
                JsonObject body = response.body();
                if (body == null || body.isJsonNull()) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }
                UploadResp resp = new Gson().fromJson(body, UploadResp.class);
                if ("SUCCESS".equals(resp.getState())) {
                    callback.onSuccess(resp);
                } else {
                    // Code -1 marks an upload that the server refused even though the HTTP status
                    // was a success.
                    callback.onFail(new NoThrowError(-1, resp.getState()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }
}
