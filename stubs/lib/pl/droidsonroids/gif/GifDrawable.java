/*
 * Stand-in for android-gif-drawable's GifDrawable (not the real library, whose native decoder
 * can't load in the host): counts the GIF's frames, shows its first frame, and keeps the play
 * state and frame position the app sets.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {

    private final Bitmap mFirstFrame;
    private final int mFrames;
    private int mCurrentFrame;
    private boolean mRunning;

    public GifDrawable(Resources res, int id) throws IOException {
        byte[] data;
        try (InputStream in = res.openRawResource(id)) {
            data = in.readAllBytes();
        }
        mFirstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        mFrames = countFrames(data);
    }

    /**
     * The image descriptors (0x2C) among the GIF's blocks.
     */
    private static int countFrames(byte[] gif) {
        int pos = 13;
        if ((gif[10] & 0x80) != 0) {
            pos += 3 * (1 << ((gif[10] & 7) + 1));
        }
        int frames = 0;
        while (pos < gif.length && gif[pos] != 0x3B) {
            if (gif[pos] == 0x21) {
                pos = skipSubBlocks(gif, pos + 2);
            } else if (gif[pos] == 0x2C) {
                frames++;
                int flags = gif[pos + 9];
                pos += 10;
                if ((flags & 0x80) != 0) {
                    pos += 3 * (1 << ((flags & 7) + 1));
                }
                pos = skipSubBlocks(gif, pos + 1);
            } else {
                break;
            }
        }
        return frames;
    }

    private static int skipSubBlocks(byte[] gif, int pos) {
        while (pos < gif.length && gif[pos] != 0) {
            pos += (gif[pos] & 0xFF) + 1;
        }
        return pos + 1;
    }

    public int getNumberOfFrames() {
        return mFrames;
    }

    public void seekToFrame(int frameIndex) {
        if (frameIndex < 0) {
            throw new IndexOutOfBoundsException("Frame index is not positive");
        }
        mCurrentFrame = Math.min(frameIndex, mFrames - 1);
    }

    public int getCurrentFrameIndex() {
        return mCurrentFrame;
    }

    @Override
    public void start() {
        // Only sets the flag that isRunning reads, and no frames play, unlike the library, which
        // starts the animation.
        mRunning = true;
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mFirstFrame != null) {
            // Always the first frame, whatever seekToFrame set, unlike the library, which draws
            // the current frame.
            canvas.drawBitmap(mFirstFrame, null, getBounds(), null);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mFirstFrame == null ? -1 : mFirstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mFirstFrame == null ? -1 : mFirstFrame.getHeight();
    }

    /**
     * Ignored in this stub, and so is the color filter below, while the library applies both when
     * drawing.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
