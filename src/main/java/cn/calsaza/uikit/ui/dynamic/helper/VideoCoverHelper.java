/*
 * Produces a still frame from a video file, either as a Bitmap read with MediaMetadataRetriever or
 * loaded by Glide straight into an ImageView.
 */
package cn.calsaza.uikit.ui.dynamic.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.util.Hashtable;

public class VideoCoverHelper {

    public static Bitmap getVideoFirstThumbnail(Context context, String filePath) {
        MediaMetadataRetriever media = null;
        Bitmap bitmap = null;
        try {
            media = new MediaMetadataRetriever();
            Hashtable<String, String> hashtable = new Hashtable<>();
            media.setDataSource(filePath, hashtable);
            // Time 0 with OPTION_CLOSEST_SYNC takes the sync frame nearest the start. Any failure
            // leaves bitmap null, and the retriever is released either way.
            bitmap = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {

        } finally {
            if (media != null) {
                try { media.release(); } catch (IOException ignored) { }
            }
        }
        return bitmap;
    }

    public static Bitmap createVideoThumbnail(final String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(filePath);
            // A negative time lets the retriever return whatever frame it treats as
            // representative, not a frame at a fixed position.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            // Unreadable source: fall through and return null.
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (bitmap == null) {
            return null;
        }
        return bitmap;
    }

    public static void setVideoFirstFrame(Context context, ImageView imageView, String filePath) {
        // frameOf(0) asks Glide to decode the frame at time 0, and Glide loads and decodes it
        // asynchronously before setting it on imageView.
        RequestOptions options = RequestOptions.frameOf(0);
        Glide.with(context)
                .load(filePath)
                .apply(options)
                .into(imageView);
    }
}
