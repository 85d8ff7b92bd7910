/*
 * Wraps an Album with a publish type so it can travel as a Parcelable. The album is written as a
 * nested Parcelable after the type.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album item to publish: type 100 a photo, 101 a video.
 */
public class PublishAlbum implements Parcelable {

    private final int type;
    private final Album album;

    public PublishAlbum(int type, Album album) {
        this.type = type;
        this.album = album;
    }

    private PublishAlbum(Parcel in) {
        type = in.readInt();
        // Album's class loader is passed so the nested Album's CREATOR can be found. This read
        // must follow the type int, as it was written.
        album = in.readParcelable(Album.class.getClassLoader());
    }

    public int getType() {
        return type;
    }

    public Album getAlbum() {
        return album;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(album, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublishAlbum> CREATOR = new Creator<PublishAlbum>() {
        @Override
        public PublishAlbum createFromParcel(Parcel in) {
            return new PublishAlbum(in);
        }

        @Override
        public PublishAlbum[] newArray(int size) {
            return new PublishAlbum[size];
        }
    };
}
