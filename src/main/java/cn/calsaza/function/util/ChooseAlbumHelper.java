/*
 * Starts system activities that pick an image or video from the gallery or from documents, or
 * capture one with the camera, each for a result under the caller's request code. A pick returns
 * its item through the caller's onActivityResult. A capture writes to a file whose path is
 * reported through the listener before the camera starts, so the caller must keep that path until
 * the result comes back.
 */
package cn.calsaza.function.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the system's pickers and camera.
 */
public class ChooseAlbumHelper {

    /**
     * Told the path the camera will write to.
     */
    public interface OnCapturePathListener {
        void onCapturePath(String path);
    }

    public static void openAlbumImage(Activity activity, int requestCode) {
        // ACTION_PICK on the media store lists only the gallery's images; the next method lists
        // only its videos.
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .setType("image/*"), requestCode);
    }

    public static void openAlbumVideo(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                .setType("video/*"), requestCode);
    }

    public static void openFileImage(Activity activity, int requestCode) {
        openFile(activity, "image/*", requestCode);
    }

    public static void openFileVideo(Activity activity, int requestCode) {
        openFile(activity, "video/*", requestCode);
    }

    private static void openFile(Activity activity, String type, int requestCode) {
        // GET_CONTENT with the OPENABLE category reaches any document provider but offers only
        // items that can be opened as a stream.
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type)
                .addCategory(Intent.CATEGORY_OPENABLE), requestCode);
    }

    public static void openPhotoCapture(Activity activity, int requestCode, OnCapturePathListener listener) {
        openCapture(activity, MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", requestCode, listener);
    }

    public static void openVideoCapture(Activity activity, int requestCode, OnCapturePathListener listener) {
        openCapture(activity, MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", requestCode, listener);
    }

    /**
     * The camera writes to a new file of the app's, handed to it through the FileProvider.
     */
    private static void openCapture(Activity activity, String action, String suffix, int requestCode, OnCapturePathListener listener) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // The millisecond time keeps file names apart, as in capture_<millis>.jpg, inside the
        // app's own DCIM folder.
        File file = new File(dir, "capture_" + System.currentTimeMillis() + suffix);
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        // The path is reported before the camera starts, because the capture result is written to
        // EXTRA_OUTPUT rather than returned as a path.
        listener.onCapturePath(file.getPath());
        // The grant flags let the camera app write to, and read, the content URI it is given.
        activity.startActivityForResult(new Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION), requestCode);
    }
}
