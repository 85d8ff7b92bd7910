/*
 * Stand-in for SmartRefreshLayout 1.x (not the real library, which is not served): a container of one view that refreshes when pulled
 * down past a threshold while its content is at the top, and loads more when pulled up while it
 * is at the bottom; over-scroll drag lets the content follow the finger.
 */
package com.scwang.smartrefresh.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final float mThreshold;
    private OnRefreshLoadMoreListener mListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableOverScrollDrag = true;
    private boolean mEnableOverScrollBounce = true;
    private boolean mRefreshing;
    private float mDownY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The flag is cleared at once with nothing to animate, unlike SmartRefreshLayout, which
        // animates its header closed.
        mRefreshing = false;
        return this;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    private View content() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            return (dy > 0 && !content().canScrollVertically(-1)) || (dy < 0 && !content().canScrollVertically(1));
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (mEnableOverScrollDrag && (mEnableRefresh || dy < 0)) {
                content().setTranslationY(dy / 2);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mEnableOverScrollBounce) {
                content().animate().translationY(0).start();
            } else {
                content().setTranslationY(0);
            }
            if (ev.getAction() == MotionEvent.ACTION_UP && mListener != null) {
                if (dy > mThreshold && mEnableRefresh && !mRefreshing) {
                    mRefreshing = true;
                    mListener.onRefresh(this);
                } else if (dy < -mThreshold) {
                    // No loading state is kept, so each pull-up past the threshold calls
                    // onLoadMore again. SmartRefreshLayout instead waits for finishLoadMore.
                    mListener.onLoadMore(this);
                }
            }
        }
        return true;
    }
}
