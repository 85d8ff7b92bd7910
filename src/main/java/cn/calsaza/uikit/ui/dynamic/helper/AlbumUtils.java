/*
 * Saves a bitmap as a new JPEG entry in the external image store and returns its file path. It
 * also deletes an image file by path and asks the media scanner to refresh that path.
 */
package cn.calsaza.uikit.ui.dynamic.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.OutputStream;

/*
 * desc : 照片处理工具类
 */
public class AlbumUtils {

    /**
     * Inserts a new JPEG into the external image store and returns its file path from the DATA
     * column, or null when insert, stream, write or query yields nothing.
     */
    public static String getSavedPhotoPath(Context context, Bitmap bitmap) {
        // The same millisecond value names the file and fills DATE_TAKEN, so the new photo sorts
        // as taken at save time.
        long timeMillis = System.currentTimeMillis();
        //声明文件对象
        String fileName = timeMillis + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timeMillis);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        //声明输出流
        try (OutputStream stream = context.getContentResolver().openOutputStream(uri)) {
            if (stream == null) {
                return null;
            }
            // Quality 100 is the highest JPEG setting, and try-with-resources closes the stream
            // before the path is queried.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(uri.toString()))));

        String[] projection = {MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        // Only the first row is read, since the query targets the single inserted URI.
        cursor.moveToFirst();
        String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return imagePath;
    }

    public static boolean deleteAlbum(Context context, String path) {

        // A null or empty path counts as nothing to delete and reports success, and so does a path
        // whose file does not exist.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        boolean result = true;
        File imageFile = new File(path);
        if (imageFile.exists()) {
            result = imageFile.delete();
            // The scan request comes after the delete so the media store can drop its entry for
            // that file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        }
        return result;
    }
}
