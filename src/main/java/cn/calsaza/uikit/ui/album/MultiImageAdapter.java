/*
 * RecyclerView adapter that shows album images, each with a checkbox. refresh() replaces the list
 * and marks every position unselected. Tapping the item or its box flips that position's flag and
 * rebinds the row. getSelectImageUrlList() turns the flagged entries into file Uris in list order.
 */
package cn.calsaza.uikit.ui.album;

import android.content.Context;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多图选择适配器
 */

public class MultiImageAdapter extends RecyclerView.Adapter<MultiImageAdapter.MultiImageViewHolder> {

    private List<Album> mImageList = new ArrayList<>();
    /**
     * Selection flags keyed by adapter position, so each key is an index into mImageList.
     */
    private SparseBooleanArray mImageMap = new SparseBooleanArray();
    private Context mContext;
    private OnClickItemListener<Album> mListener;

    MultiImageAdapter(Context context) {
        // Keeps the application context, so the adapter does not hold an activity.
        mContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public MultiImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.recycler_item_select_multi_image, parent, false);
        return new MultiImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiImageViewHolder holder, final int position) {
        final Album album = mImageList.get(position);
        if (album == null) {
            return;
        }
        // 加载图片
        GlideUtils.load(mContext, album.getPath(), 22, R.drawable.shape_holder_home_rect, holder.coverIV);
        // A position with no entry reads as false, which shows as unchecked.
        if (mImageMap.get(position)) {
            holder.selectCB.setChecked(true);
        } else {
            holder.selectCB.setChecked(false);
        }
        holder.selectCB.setOnClickListener(v -> {
            // The position is captured at bind time. Tapping flips its flag, and notifyItemChanged
            // rebinds the row, which redraws the checkbox.
            mImageMap.put(position, !mImageMap.get(position));
            notifyItemChanged(position);
        });
        holder.view.setOnClickListener(v -> {
            mImageMap.put(position, !mImageMap.get(position));
            notifyItemChanged(position);
        });
    }

    public List<Uri> getSelectImageUrlList() {
        List<Uri> chooseImageList = new ArrayList<>();
        // Uses the map's size as the item count; refresh puts one key per item. For example, with
        // three images and only index 1 flipped, this returns one Uri.
        for (int i = 0; i < mImageMap.size(); i++) {
            // 该位置的记录为选中
            if (mImageMap.get(i)) {
                Album chosenAlbum = mImageList.get(i);
                // Builds a file-scheme Uri from the album entry's path.
                Uri uri = Uri.fromFile(new File(chosenAlbum.getPath()));
                chooseImageList.add(uri);
            }
        }
        return chooseImageList;
    }


    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    /**
     * Drops the selection of earlier lists; all indices up to the new size are set to unselected.
     */
    public void refresh(List<Album> albumList) {
        // The list is copied into the adapter's own list, so later changes to the caller's list
        // are not seen.
        mImageList.clear();
        mImageList.addAll(albumList);
        notifyDataSetChanged();

        // 默认都未选中
        mImageMap.clear();
        // Every index from 0 to size minus 1 gets an explicit false, which keeps the map's size
        // equal to the list length.
        for (int i = 0; i < albumList.size(); i++) {
            mImageMap.put(i, false);
        }
    }

    public void setOnSelectListener(OnClickItemListener<Album> listener) {
        mListener = listener;
    }

    // 相册的ViewHolder
    class MultiImageViewHolder extends RecyclerView.ViewHolder {

        private final View view;
        private final ImageView coverIV;
        private final CheckBox selectCB;

        MultiImageViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            coverIV = this.view.findViewById(R.id.iv_cover);
            selectCB = this.view.findViewById(R.id.cb_image_select);
        }
    }


}
