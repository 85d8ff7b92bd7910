/*
 * Reads a picked image off the main thread, shrinks it and writes it as a JPEG into the app cache,
 * then reports the path on the main thread. doInBackground returns null when reading, decoding or
 * writing fails. onPostExecute turns null into onFail and any path into onSuccess.
 */
package cn.calsaza.nativeui.server.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a picked image into a file for the chat: scaled to at most 1280 pixels a side and saved
 * as a JPEG in the cache; the callback gets the file's path.
 */
public class RequestChatImageTask extends AsyncTask<Void, Void, String> {

    private static final int MAX_SIDE = 1280;

    private final Context mContext;
    private final Uri mUri;
    private final HNCallback<String, HNError> mCallback;

    public RequestChatImageTask(Context context, Uri uri, HNCallback<String, HNError> callback) {
        // Only the application context is kept, so the task holds no activity while it runs.
        mContext = context.getApplicationContext();
        mUri = uri;
        mCallback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Bitmap bitmap;
        try (InputStream in = mContext.getContentResolver().openInputStream(mUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        // The scale never exceeds 1, so small images keep their size. For example, a 2560x1920
        // image gives 1280/2560 = 0.5 and becomes 1280x960.
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        // The current time in ms is used in the name, so images saved in different milliseconds
        // get different files. Quality 80 is passed to compress below.
        File file = new File(mContext.getCacheDir(), "chat_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    @Override
    protected void onPostExecute(String path) {
        if (path == null) {
            mCallback.onFail(new NoThrowError(-1, "can't read the image " + mUri));
        } else {
            mCallback.onSuccess(path);
        }
    }
}
