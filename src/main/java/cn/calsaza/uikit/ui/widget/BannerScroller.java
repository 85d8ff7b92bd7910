/*
 * Replaces the duration of each startScroll call with mDuration, 250 ms by default, so the
 * duration a caller passes never applies.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all last the set duration.
 */
public class BannerScroller extends Scroller {

    private int mDuration = 250;

    public BannerScroller(Context context) {
        super(context);
    }

    public void setScrollDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // mDuration is read at each start, so a new value takes effect from the next scroll on.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
