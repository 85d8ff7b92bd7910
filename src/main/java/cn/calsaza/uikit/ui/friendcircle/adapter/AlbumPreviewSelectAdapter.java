/*
 * Binds a list of selected albums to thumbnails in a RecyclerView and frames the one whose
 * position equals the focus index. The list is owned here and changes only through refresh, add
 * and remove, each of which sends the matching change notice. refreshAlbumFocus moves the frame,
 * and a tap reports the bound album to the listener set with setListener.
 */
package cn.calsaza.uikit.ui.friendcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.OnClickItemListener;
import cn.calsaza.uikit.model.SelectAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of selected albums; the one on the current page is framed.
 */
public class AlbumPreviewSelectAdapter extends RecyclerView.Adapter<AlbumPreviewSelectAdapter.ThumbHolder> {

    private final Context mContext;
    private final List<SelectAlbum> mAlbumList = new ArrayList<>();
    /**
     * -1 matches no position, so no frame shows until refreshAlbumFocus gives a real index.
     */
    private int mFocusIndex = -1;
    private OnClickItemListener<SelectAlbum> mListener;

    public AlbumPreviewSelectAdapter(Context context) {
        mContext = context;
    }

    public void setListener(OnClickItemListener<SelectAlbum> listener) {
        mListener = listener;
    }

    public void refresh(List<SelectAlbum> albums) {
        mAlbumList.clear();
        mAlbumList.addAll(albums);
        notifyDataSetChanged();
    }

    public void add(SelectAlbum album) {
        mAlbumList.add(album);
        notifyItemInserted(mAlbumList.size() - 1);
    }

    public void remove(SelectAlbum album) {
        // indexOf compares with equals and finds only the first match; an album not in the list
        // leaves it unchanged and sends no notice.
        int index = mAlbumList.indexOf(album);
        if (index >= 0) {
            mAlbumList.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Frames the thumbnail at this index; -1 frames none.
     */
    public void refreshAlbumFocus(int index) {
        mFocusIndex = index;
        // A full refresh rebinds every row, which clears the frame on the old index as well as
        // drawing it on the new one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_album_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        SelectAlbum album = mAlbumList.get(position);
        GlideUtils.load(mContext, album.getAlbum().getPath(), 4, R.drawable.shape_holder_home_rect, holder.coverIV);
        // Set on every bind, since a recycled holder keeps the visibility of the row it showed
        // before.
        holder.focusView.setVisibility(position == mFocusIndex ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is read when the tap happens, because add and remove shift rows
                // without rebinding them, and the position captured at bind time would then be
                // stale; the second argument is always 0.
                mListener.onClickItem(holder.getAdapterPosition(), 0, album);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAlbumList.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView coverIV;
        final View focusView;

        ThumbHolder(View itemView) {
            super(itemView);
            coverIV = itemView.findViewById(R.id.iv_cover);
            focusView = itemView.findViewById(R.id.view_focus);
        }
    }
}
