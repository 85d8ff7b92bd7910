package cn.calsaza.nativeui.server.body;

import cn.calsaza.function.util.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * 监听文件上传进度
 */
public class UploadProgressRequestBody extends RequestBody {

    private final String TAG = UploadProgressRequestBody.class.getSimpleName();
    private OnProgressListener listener;//进度回调接口

    private long mTotalLength = 0;
    private long mAlreadyUpLength;
    private final long mStartLength;
    private String mFilePath;

    /**
     * alreadyUpLength is the byte offset to resume from; 0 starts at the beginning of the file.
     */
    public UploadProgressRequestBody(long alreadyUpLength, String filePath, OnProgressListener listener) {
        super();
        mAlreadyUpLength = alreadyUpLength;
        mStartLength = alreadyUpLength;
        mFilePath = filePath;
        this.listener = listener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Opened read-only: a missing file fails here instead of being created empty.
        RandomAccessFile randomAccessFile = new RandomAccessFile(mFilePath, "r");
        // Every write, a retried or repeated one too, sends from the offset the body was made with.
        mAlreadyUpLength = mStartLength;

        // The total is taken once from the file length and kept across retries, so progress is
        // always measured against the whole file, not the remainder.
        if (mTotalLength == 0) {
            mTotalLength = randomAccessFile.length();
        }
        // Skips bytes sent before, e.g. offset 4096 of a 10000-byte file leaves 5904 bytes to
        // send.
        if (mAlreadyUpLength!=0){
            randomAccessFile.seek(mAlreadyUpLength);
        }

        byte[] bytes = new byte[2048];
        int len;
        try {
            while((len = randomAccessFile.read(bytes)) != -1) {
                sink.write(bytes, 0, len); //每次写，都会将进度更新
                mAlreadyUpLength += len;

                // Progress reports the absolute offset, so a resumed upload starts partway, e.g.
                // 4096/10000; done is true only when the offset equals the total.
                if (listener!=null){
                    listener.onProgress(mAlreadyUpLength, mTotalLength, mAlreadyUpLength == mTotalLength);
                }
            }
        }catch (Exception e){
            //上传中断
            Logger.i(TAG + ", 上传中断");
            throw e;
        }finally {
            // Records where the upload stopped; the next writeTo starts again from mStartLength.
            mAlreadyUpLength = randomAccessFile.getFilePointer();//到此，断开的位置记录下来
            randomAccessFile.close();

            Logger.i(TAG + ", 上传流关闭");
        }
    }
}
