/*
 * Records voice while the view is held. ACTION_DOWN starts a MediaRecorder writing AAC into an
 * MPEG-4 file in a cache folder. ACTION_MOVE switches the hint between slide-to-cancel and
 * release-to-cancel by how far the finger is above the view, and ACTION_UP or ACTION_CANCEL calls
 * stop. A non-null mRecorder marks a recording in progress; stop and release return early without
 * one. Hints go through mHintListener, which must be set before a recording starts.
 */
package cn.calsaza.uikit.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.common.event.EventOnRecordFinish;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.post.record.RecordHintListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * Hold to record a voice message, release to send it, slide up to cancel. A recording under a
 * second is dropped; one that reaches the longest length ends by itself. A finished recording is
 * posted as EventOnRecordFinish.
 */
public class RecordView extends FrameLayout {

    private static final long MIN_DURATION = 1000;
    private static final long MAX_DURATION = 60 * 1000;
    /**
     * Limit used instead of MAX_DURATION while mRecordDating is set.
     */
    private static final long MAX_DATING_DURATION = 30 * 1000;

    private final TextView mButtonTV;
    /**
     * Upward drag in pixels (60 dp) past which a release cancels.
     */
    private final int mCancelDistance;
    private RecordHintListener mHintListener;
    private Activity mActivity;
    private boolean mRecordDating;
    private boolean mPagerSlide = true;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    /**
     * Set by ACTION_MOVE while the finger is past the cancel line, and read on release.
     */
    private boolean mCanceling;
    /**
     * Posted at start and removed in stop, so it fires only when a recording reaches its limit,
     * and then keeps it as a normal release would.
     */
    private final Runnable mMaxReached = () -> stop(false);

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButtonTV = new TextView(context);
        mButtonTV.setGravity(Gravity.CENTER);
        mButtonTV.setText(R.string.record_hold);
        mButtonTV.setBackgroundResource(R.color.white);
        addView(mButtonTV, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40)));
        mCancelDistance = DensityUtil.dip2px(context, 60);
    }

    public void setShowRecordHintListener(RecordHintListener listener) {
        mHintListener = listener;
    }

    /**
     * The screen the recordings belong to; they are kept in its cache folder.
     */
    public void initPage(Activity activity) {
        mActivity = activity;
    }

    /**
     * A dating self-introduction is shorter than a chat voice message.
     */
    public void setRecordDating(boolean recordDating) {
        mRecordDating = recordDating;
    }

    /**
     * Whether the page behind may take a sideways drag while recording.
     */
    public void setPagerSlide(boolean pagerSlide) {
        mPagerSlide = pagerSlide;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With pager slide off, the parent is told not to intercept, so a sideways drag
                // can't take the gesture from the recording.
                getParent().requestDisallowInterceptTouchEvent(!mPagerSlide);
                start();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    // getY is relative to this view and negative above it; if 60 dp is 120 px, a y
                    // of -130 means canceling and -100 does not.
                    mCanceling = event.getY() < -mCancelDistance;
                    if (mCanceling) {
                        mHintListener.onShowLoosenCancel();
                    } else {
                        mHintListener.onShowSlideCancel();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL always discards; ACTION_UP discards only when the finger ended
                // past the cancel line.
                stop(mCanceling || event.getAction() == MotionEvent.ACTION_CANCEL);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void start() {
        // Without initPage, the cache folder of the view's own context is used.
        Context context = mActivity != null ? mActivity : getContext();
        mFile = new File(context.getCacheDir(), "record_" + System.currentTimeMillis() + ".m4a");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getPath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.e("RecordView, can't record: " + e);
            // On failure the recorder is freed and mRecorder is null, so later moves and the
            // release are ignored.
            release();
            return;
        }
        mStartTime = SystemClock.elapsedRealtime();
        mCanceling = false;
        mButtonTV.setText(R.string.record_release);
        mHintListener.onShowSlideCancel();
        postDelayed(mMaxReached, mRecordDating ? MAX_DATING_DURATION : MAX_DURATION);
    }

    private void stop(boolean cancel) {
        if (mRecorder == null) {
            return;
        }
        removeCallbacks(mMaxReached);
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        release();
        mButtonTV.setText(R.string.record_hold);
        if (cancel) {
            mFile.delete();
            mHintListener.onHideHint();
        } else if (duration < MIN_DURATION) {
            mFile.delete();
            mHintListener.onShowRecordTooShort();
            postDelayed(mHintListener::onHideHint, MIN_DURATION);
        } else {
            mHintListener.onHideHint();
            // Seconds are truncated, so a 2.9 s recording is reported as 2.
            EventBus.getDefault().post(new EventOnRecordFinish(mFile.getPath(), (int) (duration / 1000)));
        }
    }

    /**
     * Stops a recording in progress and frees the recorder.
     */
    public void release() {
        if (mRecorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws when nothing was recorded, as on a very short press; the
            // recorder is still released below.
            mRecorder.stop();
        } catch (RuntimeException e) {
            Logger.e("RecordView, stopped too early: " + e);
        }
        mRecorder.release();
        mRecorder = null;
    }
}
