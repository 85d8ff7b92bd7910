/*
 * Holds one album item's kind, size, folder, path, time taken and video length, and passes it
 * between components as a Parcelable. The private Parcel constructor must read the fields in the
 * order writeToParcel writes them: type, size, directory, path, take time, duration. Changing one
 * side alone misreads every later field.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture (type 2) or video (type 1) of the device's album; times in ms.
 */
public class Album implements Parcelable {

    private int type;
    private long size;
    private String directory;
    private String path;
    private long takeTime;
    private long videoDuration;

    /**
     * The no-arg constructor leaves type at 0, which is neither picture nor video, until setType
     * is called.
     */
    public Album() {
    }

    private Album(Parcel in) {
        type = in.readInt();
        size = in.readLong();
        directory = in.readString();
        path = in.readString();
        takeTime = in.readLong();
        videoDuration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(size);
        dest.writeString(directory);
        dest.writeString(path);
        dest.writeLong(takeTime);
        dest.writeLong(videoDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild Album objects from a Parcel.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(long takeTime) {
        this.takeTime = takeTime;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }
}
