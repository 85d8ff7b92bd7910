/*
 * Stand-in for android-gif-drawable's GifImageView (not the real library): an ImageView whose
 * android:src GIF becomes a GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only src here; the library also converts background GIFs.
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (src != 0) {
            try {
                setImageDrawable(new GifDrawable(getResources(), src));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
