/*
 * Stand-in for XRefreshView (not the real library, which is not served): a vertical container of
 * a header and one content view; pulled down past a threshold while the content is at its top,
 * it shows the header refreshing and tells its listener, until stopRefresh.
 */
package com.andview.refreshview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IHeaderCallBack;

public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }
    }

    private final float mThreshold;
    private XRefreshViewListener mListener;
    private View mHeader;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mMoveFootWhenDisable;
    private boolean mRefreshing;
    private float mDownY;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = 60 * getResources().getDisplayMetrics().density;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        mListener = listener;
    }

    public void setCustomHeaderView(View header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    /**
     * The flag is only stored. This stub has no footer and never loads more, unlike XRefreshView,
     * which shows a footer and loads more on pull-up when enabled.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    public void setMoveFootWhenDisablePullLoadMore(boolean move) {
        mMoveFootWhenDisable = move;
    }

    public void stopRefresh() {
        mRefreshing = false;
        if (mHeader != null) {
            ((IHeaderCallBack) mHeader).onStateFinish();
            mHeader.setVisibility(GONE);
        }
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            return false;
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && isEnabled() && mPullRefreshEnable && !mRefreshing
                && ev.getY() - mDownY > 0 && !content().canScrollVertically(-1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The header only appears once the finger lifts past the threshold. It does not follow the
        // drag, and onStateNormal is never called, unlike XRefreshView, which moves the header
        // while pulling.
        if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - mDownY > mThreshold
                && isEnabled() && mPullRefreshEnable && !mRefreshing) {
            mRefreshing = true;
            if (mHeader != null) {
                mHeader.setVisibility(VISIBLE);
                ((IHeaderCallBack) mHeader).onStateRefreshing();
            }
            if (mListener != null) {
                mListener.onRefresh(true);
            }
        }
        return true;
    }
}
