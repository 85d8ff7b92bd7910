package cn.calsaza.uikit.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.calsaza.business.model.UShareModel;
import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.uikit.common.event.EventOnTouchSwipeEdge;
import cn.calsaza.uikit.ui.share.ShareDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The base of the app's screens: a swipe from the left edge closes the screen.
 */
public class BaseActivity extends FragmentActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has set the content, so the wrapper takes the real content view.
        getSwipeBackLayout();
    }

    /**
     * The layout that wraps the screen's content and follows the swipe.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        if (mSwipeBackLayout == null) {
            // Moves the decor's first child into the layout and puts the layout in its place, only
            // once per screen.
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            View content = decor.getChildAt(0);
            mSwipeBackLayout = new SwipeBackLayout(this);
            decor.removeView(content);
            mSwipeBackLayout.addView(content);
            decor.addView(mSwipeBackLayout);
        }
        return mSwipeBackLayout;
    }

    /**
     * When off, edge touches go on to the screen's own views.
     */
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    public int getStatusBarHeight() {
        // Returns 0 when the platform has no such dimension.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    /**
     * Opens the share dialog for a page.
     */
    public void openShare(String title, String description, String url, String logo) {
        ShareDialogFragment.newInstance(new UShareModel(title, description, url, logo), url)
                .show(getSupportFragmentManager(), "ShareDialogFragment");
    }

    /**
     * Whether the module has a native home page: house, job, info (second-hand) and tieba.
     */
    public boolean isOriginModuleCode(String code) {
        return "house".equals(code) || "job".equals(code) || "info".equals(code) || "tieba".equals(code);
    }

    /**
     * Whether the code is the app's home page.
     */
    public boolean isHomeNavCode(String code) {
        return "home".equals(code);
    }

    protected void initData() {
    }

    protected void registerStores() {
    }

    /**
     * Lets a screen without subscriptions of its own register with EventBus.
     */
    @Subscribe
    public void onTouchSwipeEdge(EventOnTouchSwipeEdge event) {
    }

    /**
     * Drags its content to the right from the left edge; released past a third of the width,
     * the screen closes.
     */
    public class SwipeBackLayout extends FrameLayout {

        private final int mEdgeSize;
        private boolean mEnableGesture = true;
        private float mDownX;
        private boolean mDragging;

        SwipeBackLayout(Context context) {
            super(context);
            // The touch edge is 20 dp from the left side, e.g. 60 px at density 3.
            mEdgeSize = DensityUtil.dip2px(context, 20);
        }

        public void setEnableGesture(boolean enable) {
            mEnableGesture = enable;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Only a down on the edge starts a drag. Intercepting it keeps the children from
            // getting the gesture.
            if (mEnableGesture && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < mEdgeSize) {
                EventBus.getDefault().post(new EventOnTouchSwipeEdge());
                mDownX = ev.getX();
                mDragging = true;
                return true;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Touches that did not start on the edge are handled by the frame as usual.
            if (!mDragging) {
                return super.onTouchEvent(ev);
            }
            View content = getChildAt(0);
            // The content is never dragged left of where it started.
            float dx = Math.max(0, ev.getX() - mDownX);
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                content.setTranslationX(dx);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mDragging = false;
                // The content springs back on any end. Only a lift past a third of the width
                // closes the screen, e.g. past 360 px on a 1080 px wide screen.
                content.setTranslationX(0);
                if (ev.getAction() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                    finish();
                }
            }
            // Consumes every event of the drag so the following moves keep coming here.
            return true;
        }
    }
}
