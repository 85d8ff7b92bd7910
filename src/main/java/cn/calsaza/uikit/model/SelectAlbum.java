/*
 * Wraps an Album with selection state for the preview, parcelled as the album, a 0/1 selected flag
 * and the order.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album item in the preview: whether it is selected, and its select order (from 1; 0 when
 * not selected).
 */
public class SelectAlbum implements Parcelable {

    private final Album album;
    private boolean albumSelected;
    private int selectOrder;

    /**
     * A new item starts unselected with order 0.
     */
    public SelectAlbum(Album album) {
        this.album = album;
    }

    private SelectAlbum(Parcel in) {
        album = in.readParcelable(Album.class.getClassLoader());
        // The flag was written as an int, so any value other than 1 reads back as false.
        albumSelected = in.readInt() == 1;
        selectOrder = in.readInt();
    }

    public Album getAlbum() {
        return album;
    }

    public boolean isAlbumSelected() {
        return albumSelected;
    }

    public int getSelectOrder() {
        return selectOrder;
    }

    /**
     * Selects it with this order, or unselects it with 0.
     */
    public void setSelectOrder(int order) {
        // The flag is derived from the order, so the two always agree. setSelectOrder(3) selects
        // the item with order 3, and 0 or any negative value unselects it; a negative order is
        // still stored as given.
        albumSelected = order > 0;
        selectOrder = order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(album, flags);
        dest.writeInt(albumSelected ? 1 : 0);
        dest.writeInt(selectOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectAlbum> CREATOR = new Creator<SelectAlbum>() {
        @Override
        public SelectAlbum createFromParcel(Parcel in) {
            return new SelectAlbum(in);
        }

        @Override
        public SelectAlbum[] newArray(int size) {
            return new SelectAlbum[size];
        }
    };
}
