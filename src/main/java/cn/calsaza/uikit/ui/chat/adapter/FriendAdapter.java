/*
 * Shows ChatFriendInfo rows in a RecyclerView, each with a name and a circular avatar loaded
 * through GlideUtils, and reports taps to a single listener. refresh replaces the whole list and
 * redraws every row. The adapter copies the entries into its own list, so later changes to the
 * caller's list show only after refresh is called again.
 */
package cn.calsaza.uikit.ui.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.ChatFriendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of friends, each with its avatar and name.
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {

    public interface OnClickItemListener {
        void onClickItem(ChatFriendInfo friend);
    }

    private final Context mContext;
    private final List<ChatFriendInfo> mFriends = new ArrayList<>();
    /**
     * Optional. Taps do nothing while it is null, and because it is read at tap time it can be set
     * before or after refresh.
     */
    private OnClickItemListener mListener;

    public FriendAdapter(Context context) {
        mContext = context;
    }

    public void refresh(List<ChatFriendInfo> friends) {
        // Clearing first means an empty list leaves no rows.
        mFriends.clear();
        mFriends.addAll(friends);
        notifyDataSetChanged();
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public FriendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FriendHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FriendHolder holder, int position) {
        ChatFriendInfo friend = mFriends.get(position);
        holder.nameTV.setText(friend.getName());
        // 40 by 40 is the size passed to the loader, and the circle shape is the placeholder.
        GlideUtils.loadCircle(mContext, 40, 40, friend.getAvatar(), R.drawable.shape_holder_home_circle, holder.avatarIV);
        // The lambda captures the friend bound to this row. A recycled holder gets a new lambda
        // when it is rebound, so a tap reports the friend currently shown.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickItem(friend);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        final ImageView avatarIV;
        final TextView nameTV;

        FriendHolder(View itemView) {
            super(itemView);
            avatarIV = itemView.findViewById(R.id.iv_avatar);
            nameTV = itemView.findViewById(R.id.tv_name);
        }
    }
}
