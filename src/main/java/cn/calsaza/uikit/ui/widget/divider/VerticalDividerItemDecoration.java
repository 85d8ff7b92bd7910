/*
 * Reserves space right of items in getItemOffsets and paints it in onDraw. hasDivider drops the
 * line after the last item of each row and after the last item overall, unless showLastDivider is
 * set. Edges apply only when all items fit one row, with spanCount equal to the item count, as in
 * a horizontal list: the first item then gets edge space on its left, and the last gets edge space
 * instead of a divider on its right. HorizontalDividerItemDecoration reads size to stretch its
 * lines.
 */
package cn.calsaza.uikit.ui.widget.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A line right of each column of a grid or horizontal list, as thick as the paint's stroke
 * width; with an edge paint, the first and last items also get an edge of that paint's width
 * on their outer side.
 */
public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final Paint mEdgePaint;
    private final boolean mShowLastDivider;

    private VerticalDividerItemDecoration(Builder builder) {
        mPaint = builder.paint;
        mEdgePaint = builder.edgePaint;
        mShowLastDivider = builder.showLastDivider;
    }

    int size() {
        return (int) mPaint.getStrokeWidth();
    }

    private int edgeSize() {
        return mEdgePaint == null ? 0 : (int) mEdgePaint.getStrokeWidth();
    }

    private boolean hasDivider(int position, RecyclerView parent) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Row ends by position: with 3 columns, positions 2, 5 and 8 end rows, while in a
        // horizontal list only the last item does.
        boolean lastColumn = (position + 1) % HorizontalDividerItemDecoration.spanCount(parent) == 0 || position == count - 1;
        return mShowLastDivider || !lastColumn;
    }

    private boolean isEdge(int position, RecyclerView parent, boolean first) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // A horizontal list of 4 gives spanCount 4, equal to the count, so positions 0 and 3 are
        // edges, while a 3-column grid of 4 items has no edges.
        return edgeSize() > 0 && HorizontalDividerItemDecoration.spanCount(parent) == count && position == (first ? 0 : count - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.setEmpty();
            return;
        }
        // On the last item the edge replaces the divider on the right; it is not added to it.
        int right = isEdge(position, parent, false) ? edgeSize() : hasDivider(position, parent) ? size() : 0;
        outRect.set(isEdge(position, parent, true) ? edgeSize() : 0, 0, right, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (isEdge(position, parent, true)) {
                // Drawn left of the item, into the left offset reserved by getItemOffsets.
                c.drawRect(child.getLeft() - edgeSize(), child.getTop(), child.getLeft(), child.getBottom(), mEdgePaint);
            }
            if (isEdge(position, parent, false)) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + edgeSize(), child.getBottom(), mEdgePaint);
            } else if (hasDivider(position, parent)) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size(), child.getBottom(), mPaint);
            }
        }
    }

    public static class Builder {
        private Paint paint = new Paint();
        private Paint edgePaint;
        private boolean showLastDivider;

        public Builder(Context context) {
            // The default is a 1 pixel line, and edgePaint stays null, so edges are off until one
            // is set.
            paint.setStrokeWidth(1);
        }

        public Builder paint(Paint paint) {
            this.paint = paint;
            return this;
        }

        public Builder edgePaint(Paint edgePaint) {
            this.edgePaint = edgePaint;
            return this;
        }

        public Builder showLastDivider(boolean show) {
            this.showLastDivider = show;
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
