/*
 * Shows one centered white-on-mask label over the screen. The view stays hidden until a show
 * method sets the message and makes it visible, and hide makes it gone again. Each show replaces
 * the previous text.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calsaza.uikit.R;

/**
 * The hint over the screen while recording.
 */
public class RecordHintView extends FrameLayout {

    private final TextView mHintTV;

    public RecordHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHintTV = new TextView(context);
        mHintTV.setGravity(Gravity.CENTER);
        mHintTV.setTextColor(getResources().getColor(R.color.white, null));
        mHintTV.setBackgroundResource(R.color.color_mask);
        addView(mHintTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts gone, so nothing covers the screen before a recording begins.
        setVisibility(GONE);
    }

    /**
     * text is a string resource id.
     */
    private void show(int text) {
        mHintTV.setText(text);
        setVisibility(VISIBLE);
    }

    public void showSlideCancel() {
        show(R.string.record_slide_cancel);
    }

    public void showLoosenCancel() {
        show(R.string.record_loosen_cancel);
    }

    public void showRecordTooShort() {
        show(R.string.record_too_short);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
