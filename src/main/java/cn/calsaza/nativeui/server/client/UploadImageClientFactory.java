/*
 * Uploads image bytes as multipart form data through a Retrofit service built in the constructor,
 * and parses the JSON reply into an UploadResp. A single upload reports once: success needs a 2xx
 * status, a body, and the state SUCCESS. The batch path enqueues one request per image. It
 * collects replies in a SparseArray keyed by list position, so the batch callback can fire only
 * after every request has recorded an entry.
 */
package cn.calsaza.nativeui.server.client;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.server.BaseServerClient;
import cn.calsaza.nativeui.server.resp.UploadResp;
import cn.calsaza.nativeui.server.service.UploadFileService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The type Upload image client factory.
 *
 */
public class UploadImageClientFactory extends BaseServerClient {

    /**
     * The tag.
     */
    public final String TAG = UploadImageClientFactory.class.getSimpleName();
    private final long CHUNK_SIZE = 2 * 1024 * 1024;
    /**
     * Retrofit proxy created once per instance from the base client's builder; both upload paths
     * share it.
     */
    private UploadFileService mService;

    /**
     * Instantiates a new Upload image client factory.
     */
    protected UploadImageClientFactory() {
        mService = createRetrofit().create(UploadFileService.class);
    }

    /**
     * Upload image.
     *
     * @param module     the module
     * @param dir        the dir
     * @param streamData the stream data
     * @param callback   the callback
     */
    protected void uploadImage(String module, String dir, @NonNull byte[] streamData,
                               @NonNull HNCallback<UploadResp, HNError> callback) {
        // Names each upload by the current time in milliseconds, so two images sent within the
        // same millisecond carry the same name.
        String fileName = "image_" + System.currentTimeMillis() + ".jpg";
        MultipartBody.Part body = MultipartBody.Part.createFormData("Filedata", fileName,
                RequestBody.create(MediaType.parse("multipart/form-data"), streamData));
        Call<JsonObject> call = mService.uploadImage(body, module, dir);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-2xx status fails with the HTTP code and message before the body is read.
                if (!response.isSuccessful()) {
                    HNError error = new NoThrowError(response.code(), response.message());
                    callback.onFail(error);
                    return;
                }
                JsonObject body = response.body();
                // A missing or JSON-null body cannot be parsed into an UploadResp, so it fails
                // with code -1.
                if (body == null || body.isJsonNull()) {
                    HNError error = new NoThrowError(-1, "body is null");
                    callback.onFail(error);
                    return;
                }
                UploadResp resp = new Gson().fromJson(body, UploadResp.class);
                String state = resp.getState();
                // Only an exact, case-sensitive SUCCESS counts; any other state, including null,
                // becomes the error message with code -1.
                if ("SUCCESS".equals(state)) {
                    callback.onSuccess(resp);
                } else {
                    HNError error = new NoThrowError(-1, state);
                    callback.onFail(error);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // 错误
                HNError error = new NoThrowError(t);
                callback.onFail(error);
            }
        });
    }

    /**
     * Batch upload image.
     *
     * @param module          the module
     * @param dir             the dir
     * @param imageStreamList the image stream list
     * @param callback        the callback
     */
    protected void batchUploadImage(String module, String dir, @NonNull List<byte[]> imageStreamList,
                                    @NonNull HNCallback<List<UploadResp>, HNError> callback) {
        // Its size counts how many responses have arrived, so an entry must be added even when
        // nothing is parsed. An empty list enqueues nothing, so the callback is never called.
        final SparseArray<UploadResp> uploadRespSparseArray = new SparseArray<>();
        for (int i = 0; i < imageStreamList.size(); i++) {
            byte[] streamData = imageStreamList.get(i);
            String fileName = "image_" + System.currentTimeMillis() + ".jpg";
            MultipartBody.Part body = MultipartBody.Part.createFormData("Filedata", fileName,
                    RequestBody.create(MediaType.parse("multipart/form-data"), streamData));
            Call<JsonObject> call = mService.uploadImage(body, module, dir);
            // The loop counter keeps changing, so each callback captures this fixed copy of its
            // position.
            final int index = i;
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // 无论成功失败都插入，用来统计插入结果
                    uploadRespSparseArray.put(index, null);
                    // A successful status with a body replaces the null placeholder with the
                    // parsed response; states are checked only once all responses are in.
                    if (response.isSuccessful()) {
                        JsonObject body = response.body();
                        if (body != null) {
                            UploadResp resp = new Gson().fromJson(body, UploadResp.class);
                            uploadRespSparseArray.put(index, resp);
                        }
                    }
                    // True only for the response that completes the set, so the batch result is
                    // reported once from here. For three images, the third reply to arrive, in any
                    // order, brings the size to 3.
                    if (uploadRespSparseArray.size() == imageStreamList.size()) {
                        List<UploadResp> respList = new ArrayList<>();
                        // Reading keys 0 to n-1 in turn returns results in input order, whatever
                        // the arrival order; the first bad entry ends the scan.
                        for (int i = 0; i < uploadRespSparseArray.size(); i++) {
                            UploadResp resp = uploadRespSparseArray.get(i);
                            // A null entry means a failed HTTP status or empty body; it fails the
                            // batch like a bad state.
                            if (resp == null || !"SUCCESS".equals(resp.getState())) {
                                //有一张上传失败就做统一失败弹框提示
                                callback.onFail(new NoThrowError(-1, resp == null ? "upload failed" : resp.getState()));
                                return;
                            } else {
                                respList.add(resp);
                            }
                        }
                        // Reached only when every image succeeded.
                        callback.onSuccess(respList);
                    }
                }

                // A transport error reports failure at once and records no entry, so the size
                // check above does not count this image.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    callback.onFail(new NoThrowError(t));
                }
            });
        }
    }
}
