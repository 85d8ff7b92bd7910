/*
 * Lets a RecyclerView's scrolling be switched off without changing its orientation: while
 * disabled, both scroll queries answer false, and while enabled, they defer to
 * LinearLayoutManager.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling by touch can be switched off.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

    private boolean mScrollEnabled = true;

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // RecyclerView asks this before it scrolls by a drag or fling, so false here stops touch
        // scrolling.
        return mScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return mScrollEnabled && super.canScrollVertically();
    }
}
