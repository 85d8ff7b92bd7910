/*
 * Saves images to the album from base64 text or a URL, and opens the messaging or dialer app for a
 * phone number. Both save paths end in saveBitmap, which shows the toast only when the bitmap
 * decoded and the album returned a path. Downloads run on OkHttp's threads and post the bitmap to
 * the main thread before saving.
 */
package cn.calsaza.function.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import cn.calsaza.uikit.ui.dynamic.helper.AlbumUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonUtil {

    /**
     * Decodes the base64 image (a "data:image/...;base64," prefix is allowed) into the album.
     */
    public static void saveBase64Bitmap(Activity activity, String base64, String toast) {
        // Keeps what follows the first comma, so "data:image/png;base64,abcd" becomes "abcd". With
        // no comma, indexOf gives -1 and the whole string is kept.
        String data = base64.substring(base64.indexOf(',') + 1);
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            saveBitmap(activity.getApplicationContext(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length), toast);
        } catch (IllegalArgumentException e) {
            // Only bad base64 throws here; bytes that are not an image give a null bitmap, which
            // saveBitmap skips.
            Logger.e("saveBase64Bitmap: not base64");
        }
    }

    /**
     * Downloads the image, then saves it into the album.
     */
    public static void saveOnlineBitmap(Activity activity, String url, String toast) {
        Context context = activity.getApplicationContext();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("saveOnlineBitmap: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is decoded whatever the HTTP status; bytes that are not an image give
                // null and nothing is saved.
                byte[] bytes = response.body().bytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // The toast must be shown on the main thread, so the save is posted there.
                new Handler(Looper.getMainLooper()).post(() -> saveBitmap(context, bitmap, toast));
            }
        });
    }

    /**
     * Opens the messaging app to write to the phone number.
     */
    public static void sendMsg(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }

    /**
     * Opens the dialer with the phone number.
     */
    public static void goToDial(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    private static void saveBitmap(Context context, Bitmap bitmap, String toast) {
        // No toast is shown when decoding failed or when the album returned no path.
        if (bitmap != null && AlbumUtils.getSavedPhotoPath(context, bitmap) != null) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
