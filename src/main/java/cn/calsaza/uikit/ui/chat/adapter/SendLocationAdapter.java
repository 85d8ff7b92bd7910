/*
 * Lists Location rows with name and address and marks one chosen row with a selected view. refresh
 * and refreshSearch both go through show and differ only in the starting selection. A tap moves
 * the mark and then tells the listener which place was tapped. mSelected is the only selection
 * state: an index into mLocations, where -1 means none.
 */
package cn.calsaza.uikit.ui.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.post.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Places to pick one of; the picked row is marked. A nearby list starts with its first place
 * picked, a search list with none.
 */
public class SendLocationAdapter extends RecyclerView.Adapter<SendLocationAdapter.LocationHolder> {

    public interface OnClickItemListener {
        void onClickItem(Location location);
    }

    private final Context mContext;
    private final List<Location> mLocations = new ArrayList<>();
    private int mSelected = -1;
    private OnClickItemListener mListener;

    public SendLocationAdapter(Context context) {
        mContext = context;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mListener = listener;
    }

    public void refresh(List<Location> locations) {
        // For example, three nearby places start with row 0 marked. An empty list gets -1, so the
        // selection never points past the end.
        show(locations, locations.isEmpty() ? -1 : 0);
    }

    public void refreshSearch(List<Location> locations) {
        show(locations, -1);
    }

    private void show(List<Location> locations, int selected) {
        mLocations.clear();
        mLocations.addAll(locations);
        mSelected = selected;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LocationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocationHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_send_location, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LocationHolder holder, int position) {
        Location location = mLocations.get(position);
        holder.nameTV.setText(location.getLocationName());
        holder.addressTV.setText(location.getAddress());
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is marked.
        holder.selectedView.setVisibility(position == mSelected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int previous = mSelected;
            // The position is read at tap time rather than taken from the bind, so it stays
            // correct if rows moved after binding.
            mSelected = holder.getAdapterPosition();
            // Both rows are redrawn. For example, with row 0 marked and row 2 tapped, row 0 hides
            // its mark and row 2 shows it.
            notifyItemChanged(previous);
            notifyItemChanged(mSelected);
            if (mListener != null) {
                mListener.onClickItem(location);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }

    static class LocationHolder extends RecyclerView.ViewHolder {
        final TextView nameTV;
        final TextView addressTV;
        final View selectedView;

        LocationHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.tv_name);
            addressTV = itemView.findViewById(R.id.tv_address);
            selectedView = itemView.findViewById(R.id.iv_selected);
        }
    }
}
