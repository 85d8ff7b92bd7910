package cn.calsaza.nativeui.server.client;

import androidx.annotation.NonNull;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.helper.FileKit;
import cn.calsaza.nativeui.server.BaseServerClient;
import cn.calsaza.nativeui.server.resp.UploadResp;
import cn.calsaza.nativeui.server.service.UploadFileService;

import java.io.File;
import java.util.List;

/**
 * The type Upload file client factory.
 *
 */
public class UploadFileClientFactory extends BaseServerClient {

    /**
     * The tag.
     */
    public final String TAG = UploadFileClientFactory.class.getSimpleName();
    // Videos larger than this are uploaded in chunks
    private final long CHUNK_SIZE = 2 * 1024 * 1024;
    private UploadFileService mService;
    private UploadImageClientFactory imageUploader;
    private UploadVideoClientFactory videoUploader;
    private UploadAudioClientFactory audioClientFactory;

    /**
     * Instantiates a new Upload file client factory.
     */
    public UploadFileClientFactory() {
        // Each uploader builds its own Retrofit service; this one is held but the methods shown
        // route through the helpers.
        mService = createRetrofit().create(UploadFileService.class);
        imageUploader = new UploadImageClientFactory();
        videoUploader = new UploadVideoClientFactory();
        audioClientFactory = new UploadAudioClientFactory();
    }

    /**
     * Upload circle image.
     *
     * @param streamData the stream data
     * @param callback   the callback
     */
    public void uploadCircleImage(@NonNull byte[] streamData,
                                  @NonNull HNCallback<UploadResp, HNError> callback) {
        // The first argument is the module and the second the directory; the server decides where
        // the file is stored from these.
        imageUploader.uploadImage("circle", "atlas", streamData, callback);
    }

    /**
     * Upload chat image.
     *
     * @param streamData the stream data
     * @param callback   the callback
     */
    public void uploadChatImage(@NonNull byte[] streamData, @NonNull HNCallback<UploadResp, HNError> callback) {
        imageUploader.uploadImage("siteConfig", "im", streamData, callback);
    }

    /**
     * Upload post image.
     *
     * @param streamData the stream data
     * @param callback   the callback
     */
    public void uploadPostImage(@NonNull byte[] streamData,
                                @NonNull HNCallback<UploadResp, HNError> callback) {
        imageUploader.uploadImage("tieba", "atlas", streamData, callback);
    }

    /**
     * Upload dynamic image.
     *
     * @param streamData the stream data
     * @param callback   the callback
     */
    public void uploadDynamicImage(@NonNull byte[] streamData,
                                   @NonNull HNCallback<UploadResp, HNError> callback) {
        imageUploader.uploadImage("dating", "atlas", streamData, callback);
    }

    /**
     * Batch upload circle images.
     *
     * @param streamList the stream list
     * @param callback   the callback
     */
    public void batchUploadCircleImage(@NonNull List<byte[]> streamList,
                                       @NonNull HNCallback<List<UploadResp>, HNError> callback) {
        // Results come back in input order; one failed image fails the whole batch.
        imageUploader.batchUploadImage("circle", "atlas", streamList, callback);
    }

    /**
     * Upload circle video.
     *
     * @param filePath the file path
     * @param callback the callback
     */
    public void uploadVideo(@NonNull String filePath, @NonNull HNCallback<UploadResp, HNError> callback) {
        // A missing path gives length 0, so it takes the small branch and fails through the null
        // stream check below.
        long fileSize = new File(filePath).length();
        // The name is built from the current millisecond, so two uploads started in the same
        // millisecond share a name.
        String fileName = "video_" + System.currentTimeMillis() + ".mp4";
        // A file of exactly 2 MiB (2097152 bytes) still goes up in one request; only larger files
        // are chunked.
        if (fileSize > CHUNK_SIZE) {
            videoUploader.uploadChunkVideo("circle", fileName, filePath, callback);
        } else {
            byte[] stream = FileKit.fileToStream(filePath);
            if (stream == null) {
                // The failure is reported synchronously on the caller's thread, unlike network
                // results, which arrive from the enqueued call.
                callback.onFail(new NoThrowError(-1, "path is not exist"));
                return;
            }
            videoUploader.uploadSmallVideo("circle", fileName, stream, callback);
        }
    }

    /**
     * Upload chat video.
     *
     * @param filePath the file path
     * @param callback the callback
     */
    public void uploadChatVideo(@NonNull String filePath, @NonNull HNCallback<UploadResp, HNError> callback) {
        long fileSize = new File(filePath).length();
        String fileName = "video_" + System.currentTimeMillis() + ".mp4";
        if (fileSize > CHUNK_SIZE) {
            videoUploader.uploadChunkVideo("siteConfig", fileName, filePath, callback);
        } else {
            byte[] stream = FileKit.fileToStream(filePath);
            if (stream == null) {
                callback.onFail(new NoThrowError(-1, "path is not exist"));
                return;
            }
            videoUploader.uploadSmallVideo("siteConfig", fileName, stream, callback);
        }
    }

    /**
     * Upload post video.
     *
     * @param filePath the file path
     * @param callback the callback
     */
    public void uploadPostVideo(@NonNull String filePath, @NonNull HNCallback<UploadResp, HNError> callback) {
        long fileSize = new File(filePath).length();
        String fileName = "video_" + System.currentTimeMillis() + ".mp4";
        if (fileSize > CHUNK_SIZE) {
            videoUploader.uploadChunkVideo("tieba", fileName, filePath, callback);
        } else {
            byte[] stream = FileKit.fileToStream(filePath);
            if (stream == null) {
                callback.onFail(new NoThrowError(-1, "path is not exist"));
                return;
            }
            videoUploader.uploadSmallVideo("tieba", fileName, stream, callback);
        }
    }

    /**
     * Upload dynamic video.
     *
     * @param filePath the file path
     * @param callback the callback
     */
    public void uploadDynamicVideo(@NonNull String filePath, @NonNull HNCallback<UploadResp, HNError> callback) {
        long fileSize = new File(filePath).length();
        String fileName = "video_" + System.currentTimeMillis() + ".mp4";
        if (fileSize > CHUNK_SIZE) {
            videoUploader.uploadChunkVideo("dating", fileName, filePath, callback);
        } else {
            byte[] stream = FileKit.fileToStream(filePath);
            if (stream == null) {
                callback.onFail(new NoThrowError(-1, "path is not exist"));
                return;
            }
            videoUploader.uploadSmallVideo("dating", fileName, stream, callback);
        }
    }

    /**
     * Upload dating auth video.
     *
     * @param videoId  the video id
     * @param filePath the file path
     * @param callback the callback
     */
    public void uploadDatingAuthVideo(int videoId, @NonNull String filePath, @NonNull HNCallback<UploadResp, HNError> callback) {
        long fileSize = new File(filePath).length();
        // The name depends only on videoId, so uploading for the same id again reuses the same
        // file name.
        String fileName = "datingAuthVideo_" + videoId + ".mp4";
        if (fileSize > CHUNK_SIZE) {
            // Same routing as the other video methods: over 2 MiB uses chunked upload under the
            // "dating" module.
            videoUploader.uploadChunkVideo("dating", fileName, filePath, callback);
        } else {
            byte[] stream = FileKit.fileToStream(filePath);
            if (stream == null) {
                callback.onFail(new NoThrowError(-1, "path is not exist"));
                return;
            }
            videoUploader.uploadSmallVideo("dating", fileName, stream, callback);
        }
    }

    /**
     * Upload chat audio.
     *
     * @param streamData the stream data
     * @param callback   the callback
     */
    public void uploadChatAudio(@NonNull byte[] streamData, @NonNull HNCallback<UploadResp, HNError> callback) {
        // Audio is always sent in a single request whatever its size; there is no chunked path for
        // audio.
        String fileName = "audio_" + System.currentTimeMillis() + ".mp3";
        audioClientFactory.uploadAudio("siteConfig", fileName, streamData, callback);
    }

    /**
     * 帖子音频上传
     *
     * @param streamData
     * @param callback
     */
    public void uploadPostAudio(@NonNull byte[] streamData, @NonNull HNCallback<UploadResp, HNError> callback) {
        String fileName = "audio_" + System.currentTimeMillis() + ".mp3";
        audioClientFactory.uploadAudio("tieba", fileName, streamData, callback);
    }

    /**
     * Upload dating record.
     *
     * @param recordId  the record id
     * @param streamData the stream data
     * @param callback   the callback
     */
    public void uploadDatingRecord(int recordId, @NonNull byte[] streamData, @NonNull HNCallback<UploadResp, HNError> callback) {
        // The audio is named with a .mp3 suffix but keeps the "datingAuthVideo_" prefix and goes
        // to the "tieba" module.
        String fileName = "datingAuthVideo_" + recordId + ".mp3";
        audioClientFactory.uploadAudio("tieba", fileName, streamData, callback);
    }
}
