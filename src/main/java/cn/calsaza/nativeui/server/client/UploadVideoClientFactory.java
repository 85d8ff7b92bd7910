/*
 * Uploads a video either as one multipart request or, for a file on disk, as fixed-size chunks
 * read with RandomAccessFile. Each chunk request carries its index and the total chunk count. All
 * chunks are enqueued at once, so their responses can arrive in any order. A SparseIntArray shared
 * by the chunk callbacks tracks completion: each response adds its index, and a failure stores -1
 * against it. Whichever response brings the count to the total reports the result.
 */
package cn.calsaza.nativeui.server.client;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.server.BaseServerClient;
import cn.calsaza.nativeui.server.resp.UploadResp;
import cn.calsaza.nativeui.server.service.UploadFileService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The type Upload video client factory.
 *
 */
public class UploadVideoClientFactory extends BaseServerClient {

    /**
     * The tag.
     */
    public final String TAG = UploadVideoClientFactory.class.getSimpleName();
    // Size of each uploaded chunk
    private final long CHUNK_SIZE = 2 * 1024 * 1024;
    private UploadFileService mService;

    /**
     * Instantiates a new Upload video client factory.
     */
    protected UploadVideoClientFactory() {
        mService = createRetrofit().create(UploadFileService.class);
    }

    /**
     * Upload small video.
     *
     * @param module     the module
     * @param fileName   the file name
     * @param streamData the stream data
     * @param callback   the callback
     */
    protected void uploadSmallVideo(String module, String fileName, @NonNull byte[] streamData,
                                    @NonNull HNCallback<UploadResp, HNError> callback) {
        // The caller supplies the file name, which the server receives under the Filedata field.
        MultipartBody.Part body = MultipartBody.Part.createFormData("Filedata", fileName,
                RequestBody.create(MediaType.parse("multipart/form-data"), streamData));
        Call<JsonObject> call = mService.uploadVideo(body, module);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    HNError error = new NoThrowError(response.code(), response.message());
                    callback.onFail(error);
                    return;
                }
                JsonObject body = response.body();
                if (body == null || body.isJsonNull()) {
                    HNError error = new NoThrowError(-1, "body is null");
                    callback.onFail(error);
                    return;
                }
                // The reply is judged like an image upload: it needs a 2xx status, a non-null body
                // and the state SUCCESS.
                UploadResp resp = new Gson().fromJson(body, UploadResp.class);
                String state = resp.getState();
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
     * Upload chunk video.
     *
     * @param module   the module
     * @param fileName the file name
     * @param filePath the file path
     * @param callback the callback
     */
    protected void uploadChunkVideo(String module, String fileName, String filePath,
                                    @NonNull HNCallback<UploadResp, HNError> callback) {
        File file = new File(filePath);
        long fileSize = file.length();
        // Rounds up so a partial last piece gets its own chunk. For 5,242,880 bytes, 5,242,880 /
        // 2,097,152 = 2.5, so chunk is 3 and the reads return 2,097,152, 2,097,152 and 1,048,576
        // bytes. An empty file gives 0 chunks, and its first read returns -1, so nothing is sent
        // and the callback is not called.
        double ceil = Math.ceil(fileSize / (double) CHUNK_SIZE);
        int chunk = (int) ceil;
        // One read buffer reused for every chunk; each read overwrites it.
        byte[] streamData = new byte[(int) CHUNK_SIZE];
        // Maps each chunk index to the index on success or -1 on failure; its size is the number
        // of chunks that have answered.
        final SparseIntArray flagSparse = new SparseIntArray();
        try {
            RandomAccessFile rf = new RandomAccessFile(file, "r");
            int offset = 0;
            int index = 0;
            while (true) {
                // Seeking to the running byte total keeps the reads contiguous.
                rf.seek(offset);
                int size = rf.read(streamData);
                if (size == -1) {
                    break;
                }
                // Copies exactly size bytes out of the shared buffer. A short last chunk then
                // carries none of the buffer's stale tail, and the request holds bytes that the
                // next read cannot overwrite.
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                byteStream.write(streamData, 0, size);
                byte[] videoRawData = byteStream.toByteArray();
                byteStream.close();
                MultipartBody.Part body = MultipartBody.Part.createFormData("Filedata", fileName,
                        RequestBody.create(MediaType.parse("multipart/form-data"), videoRawData));
                // Every chunk uses the same file name and module and is given its zero-based index
                // and the total count.
                Call<JsonObject> call = mService.uploadVideo(body, module, index, chunk);
                int finalIndex = index;
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // First recorded as answered; the branches below overwrite the value with
                        // -1 when this chunk fails.
                        flagSparse.put(finalIndex, finalIndex);
                        if (!response.isSuccessful()) {
                            // Only the last chunk to finish reports; a failed chunk marks itself
                            // with -1 so that the last one reports the upload as failed.
                            flagSparse.put(finalIndex, -1);
                            if (flagSparse.size() == chunk) {
                                HNError error = new NoThrowError(response.code(), response.message());
                                callback.onFail(error);
                            }
                            return;
                        }
                        JsonObject body = response.body();
                        if (body == null || body.isJsonNull()) {
                            flagSparse.put(finalIndex, -1);
                            if (flagSparse.size() == chunk) {
                                HNError error = new NoThrowError(-1, "body is null");
                                callback.onFail(error);
                            }
                            return;
                        }
                        UploadResp resp = new Gson().fromJson(body, UploadResp.class);
                        String state = resp.getState();
                        if (!"SUCCESS".equals(state)) {
                            flagSparse.put(finalIndex, -1);
                        }
                        // The last chunk to arrive reports; it succeeds only if no chunk failed.
                        if (flagSparse.size() == chunk) {
                            // indexOfValue searches values, so a negative result means no chunk
                            // stored -1.
                            if (flagSparse.indexOfValue(-1) < 0) {
                                // Passes on the response of the last chunk to finish, which need
                                // not be the chunk with the highest index.
                                callback.onSuccess(resp);
                            } else {
                                // If this last chunk itself succeeded, the failure lies in another
                                // chunk and a generic message is used; otherwise its own state is
                                // the message.
                                HNError error = new NoThrowError(-1, "SUCCESS".equals(state) ? "chunk upload failed" : state);
                                callback.onFail(error);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A transport error still counts as an answered chunk, so the completion
                        // count keeps advancing.
                        flagSparse.put(finalIndex, -1);
                        // If this error completes the count, it reports its own exception whether
                        // or not other chunks failed.
                        if (flagSparse.size() == chunk) {
                            // 错误
                            HNError error = new NoThrowError(t);
                            callback.onFail(error);
                        }
                    }
                });
                Logger.i(TAG + "，index=" + index + " readSize=" + size + " offset=" + offset + " totalLength=" + fileSize);
                // Advances by the bytes actually read, which is the full buffer size for every
                // chunk but the last.
                offset += size;
                index++;
            }
            rf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onFail(new NoThrowError(e));
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFail(new NoThrowError(e));
        }
    }

}
