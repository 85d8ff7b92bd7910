/*
 * Backs a RecyclerView of full pages over SelectAlbum items, showing a picture through GlideUtils
 * or a video in a JzvdStd player. It also keeps the selection bookkeeping: mSelectIndex counts
 * selections, and a newly picked album takes that count plus one as its order.
 * refreshAlbumSelectStatus keeps the orders without gaps. mCurrentAlbumType is set from outside
 * and decides which pages are dimmed.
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
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.SelectAlbum;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import java.util.ArrayList;
import java.util.List;

/**
 * One full page per album: a picture, or a video in the player. Pages of the other kind than
 * the one chosen so far are dimmed, as they can't join the selection.
 */
public class AlbumPreviewAdapter extends RecyclerView.Adapter<AlbumPreviewAdapter.PageHolder> {

    private final Context mContext;
    private final List<SelectAlbum> mAlbumList = new ArrayList<>();
    /**
     * Seeded by the caller with the number already selected; the next pick gets this value plus
     * one.
     */
    private int mSelectIndex;
    /**
     * 0 means no kind has been chosen yet, so nothing is dimmed; otherwise it is the album type
     * kept at full opacity.
     */
    private int mCurrentAlbumType;
    private String mVideoTitle;

    public AlbumPreviewAdapter(Context context, int selectIndex) {
        mContext = context;
        mSelectIndex = selectIndex;
        mVideoTitle = context.getString(R.string.preview);
    }

    public SelectAlbum getSelectAlbum(int position) {
        return mAlbumList.get(position);
    }

    /**
     * Returns the live list, not a copy, so order changes made here show through it.
     */
    public List<SelectAlbum> getAlbumList() {
        return mAlbumList;
    }

    public void refresh(List<SelectAlbum> albums) {
        mAlbumList.clear();
        mAlbumList.addAll(albums);
        notifyDataSetChanged();
    }

    public void refreshCurrentAlbumType(int type) {
        mCurrentAlbumType = type;
        notifyDataSetChanged();
    }

    /**
     * Selects the album with the next order, or unselects it and moves the later ones up.
     */
    public void refreshAlbumSelectStatus(int position) {
        SelectAlbum album = mAlbumList.get(position);
        if (album.isAlbumSelected()) {
            // For example, with orders 1, 2 and 3, unselecting the album with 2 turns 3 into 2 and
            // sets this album to 0. The count drops from 3 to 2, so the next pick gets 3 again.
            int order = album.getSelectOrder();
            for (SelectAlbum other : mAlbumList) {
                if (other.getSelectOrder() > order) {
                    other.setSelectOrder(other.getSelectOrder() - 1);
                }
            }
            album.setSelectOrder(0);
            mSelectIndex--;
        } else {
            album.setSelectOrder(++mSelectIndex);
        }
        notifyItemChanged(position);
    }

    public void refreshText(TextSiteConfigResp text) {
        // Every page is rebound so that video pages pick up the new title.
        mVideoTitle = text.getTextPreview();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_album_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        SelectAlbum album = mAlbumList.get(position);
        // Type 1 is treated as video; any other type is shown as a picture.
        boolean video = album.getAlbum().getType() == 1;
        holder.imageIV.setVisibility(video ? View.GONE : View.VISIBLE);
        holder.videoView.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video) {
            // mVideoTitle starts as the preview string and may be replaced by the site text
            // through refreshText.
            holder.videoView.setUp(album.getAlbum().getPath(), mVideoTitle, Jzvd.SCREEN_NORMAL);
        } else {
            GlideUtils.load(mContext, album.getAlbum().getPath(), 0, R.drawable.shape_holder_home_rect, holder.imageIV);
        }
        // For example, with type 1 chosen, a type 2 picture is drawn at half opacity and a video
        // at full. With 0 chosen, every page is at full opacity.
        boolean otherKind = mCurrentAlbumType != 0 && album.getAlbum().getType() != mCurrentAlbumType;
        holder.itemView.setAlpha(otherKind ? 0.5f : 1f);
    }

    @Override
    public int getItemCount() {
        return mAlbumList.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageIV;
        final JzvdStd videoView;

        PageHolder(View itemView) {
            super(itemView);
            imageIV = itemView.findViewById(R.id.iv_album);
            videoView = itemView.findViewById(R.id.video_album);
        }
    }
}
