/*
 * Draws a horizontal line below the items of a RecyclerView. getItemOffsets reserves the line's
 * height below each item that gets one, and onDraw paints it into that space. Both ask hasDivider,
 * which leaves out the last row unless showLastDivider is set. spanCount, shared with
 * VerticalDividerItemDecoration, gives how many items form a row. An attached vertical divider
 * widens each line by its size so that row lines meet across column gaps.
 */
package cn.calsaza.uikit.ui.widget.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A line under each row of a list or grid, as thick as the paint's stroke width.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final boolean mShowLastDivider;
    private final VerticalDividerItemDecoration mVerticalDivider;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint = builder.paint;
        mShowLastDivider = builder.showLastDivider;
        mVerticalDivider = builder.verticalDivider;
    }

    /**
     * Items per row: the grid's span count, 1 in a vertical list, all of them in a horizontal one.
     */
    static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount();
        }
        if (manager instanceof LinearLayoutManager && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            // A horizontal list is one row holding all items; Math.max keeps the result at 1 or
            // more for an empty adapter, so hasDivider never takes a modulo by zero.
            return Math.max(1, parent.getAdapter() == null ? 1 : parent.getAdapter().getItemCount());
        }
        return 1;
    }

    private boolean hasDivider(int position, RecyclerView parent) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int span = spanCount(parent);
        // Size of the last row: 7 items in 3 columns give 7 % 3 = 1, so positions below 6 get
        // lines, while 6 items give a full last row of 3.
        int lastRowSize = count % span == 0 ? span : count % span;
        return mShowLastDivider || position < count - lastRowSize;
    }

    private int size() {
        // The stroke width truncated to whole pixels, so a width under 1 gives no line.
        return (int) mPaint.getStrokeWidth();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the bottom is offset; views with NO_POSITION get no space.
        outRect.set(0, 0, 0, position != RecyclerView.NO_POSITION && hasDivider(position, parent) ? size() : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasDivider(position, parent)) {
                continue;
            }
            // Under a grid the line also spans the column gap, so the lines of a row join up.
            int right = child.getRight() + (mVerticalDivider == null ? 0 : mVerticalDivider.size());
            c.drawRect(child.getLeft(), child.getBottom(), right, child.getBottom() + size(), mPaint);
        }
    }

    public static class Builder {
        private Paint paint = new Paint();
        private boolean showLastDivider;
        private VerticalDividerItemDecoration verticalDivider;

        public Builder(Context context) {
            // The default paint draws a 1 pixel line; the context is not used.
            paint.setStrokeWidth(1);
        }

        public Builder paint(Paint paint) {
            this.paint = paint;
            return this;
        }

        public Builder showLastDivider(boolean show) {
            this.showLastDivider = show;
            return this;
        }

        public Builder verticalDivider(VerticalDividerItemDecoration divider) {
            this.verticalDivider = divider;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
