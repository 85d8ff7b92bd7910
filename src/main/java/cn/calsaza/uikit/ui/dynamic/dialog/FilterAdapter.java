/*
 * Renders VideoFilter items as rows with a round preview, a name and a mark that shows when the
 * item's select flag is set. A row click goes through selectFilter, which moves the flag from the
 * row at lastFilterIndex to the clicked row and redraws both, then reports the click to the
 * listener. refresh replaces the data and resets the tracked index to 0.
 */
package cn.calsaza.uikit.ui.dynamic.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.VideoFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private final Context mContext;

    /**
     * Holds references to the caller's VideoFilter objects, and selectFilter changes their select
     * flags in place.
     */
    private final List<VideoFilter> mFilterList = new ArrayList<>();

    /**
     * Starts at 0, so item 0 is taken as the selected one until another is chosen; refresh sets it
     * back to 0.
     */
    private int lastFilterIndex = 0;

    private OnClickItemListener<VideoFilter> listener;

    public FilterAdapter(Context context) {
        mContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_filter, parent, false);
        return new FilterAdapter.FilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        // A null entry leaves the row's views as they were.
        VideoFilter videoFilter = mFilterList.get(position);
        if (null == videoFilter) {
            return;
        }

        GlideUtils.loadCircle(mContext, 56, 56, ResourceUtils.getDrawable(mContext, videoFilter.getFilterDrawableRes()), holder.mFilterIV);
        holder.mFilterNameTV.setText(videoFilter.getFilterName());

        if (videoFilter.isFilterSelect()) {
            holder.mFilterSelectIV.setVisibility(View.VISIBLE);
        } else {
            holder.mFilterSelectIV.setVisibility(View.GONE);
        }

        // The lambda captures the bound position and item, and the listener fires on every click,
        // even on the row already selected, where selectFilter does nothing.
        holder.mView.setOnClickListener(v -> {
            selectFilter(position);

            if (null != listener) {
                listener.onClickItem(position, 0, videoFilter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilterList.size();
    }

    public void refresh(List<VideoFilter> filters) {
        mFilterList.clear();
        // Copies the element references, so later changes to the passed list itself do not reach
        // the adapter.
        mFilterList.addAll(filters);
        // The index goes back to 0 without touching any item's select flag, so the next
        // selectFilter clears item 0's flag whatever it was.
        lastFilterIndex = 0;
        notifyDataSetChanged();
    }

    public void selectFilter(int position) {
        // Example: with lastFilterIndex 0, selecting 2 clears item 0, sets item 2 and stores 2,
        // and selecting 2 again returns here. Both indices must be valid positions in the list.
        if (position == lastFilterIndex) {
            return;
        }

        //先取消上次选择中滤镜效果的选中状态
        mFilterList.get(lastFilterIndex).setFilterSelect(false);
        notifyItemChanged(lastFilterIndex);

        //设置本次选中的滤镜效果
        mFilterList.get(position).setFilterSelect(true);
        notifyItemChanged(position);

        lastFilterIndex = position;
    }

    public void setListener(OnClickItemListener<VideoFilter> listener) {
        this.listener = listener;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final ImageView mFilterIV;
        private final TextView mFilterNameTV;
        private final ImageView mFilterSelectIV;

        FilterViewHolder(View v) {
            super(v);
            mView = v;
            mFilterIV = mView.findViewById(R.id.iv_filter);
            mFilterNameTV = mView.findViewById(R.id.tv_filter);
            mFilterSelectIV = mView.findViewById(R.id.iv_filter_select);
        }
    }
}
