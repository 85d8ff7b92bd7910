/*
 * Keeps the settings of a live stream in final fields and carries them between screens as a
 * Parcelable. writeToParcel and the private Parcel constructor must keep the same field order, and
 * the platform rebuilds the object through CREATOR.
 */
package cn.calsaza.uikit.ui.live.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A live stream to start.
 */
public class LiveInfo implements Parcelable {

    private final String pushUrl;
    private final String pullUrl;
    private final String webUrl;
    private final String cover;
    private final String title;
    private final boolean portrait;
    private final String resolution;
    private final String liveId;
    private final long duration;
    private final long limitDuration;
    private final String streamName;

    public LiveInfo(String pushUrl, String pullUrl, String webUrl, String cover, String title, boolean portrait, String resolution, String liveId, long duration, long limitDuration, String streamName) {
        this.pushUrl = pushUrl;
        this.pullUrl = pullUrl;
        this.webUrl = webUrl;
        this.cover = cover;
        this.title = title;
        this.portrait = portrait;
        this.resolution = resolution;
        this.liveId = liveId;
        this.duration = duration;
        this.limitDuration = limitDuration;
        this.streamName = streamName;
    }

    private LiveInfo(Parcel in) {
        // Java evaluates arguments left to right, so these reads line up with the public
        // constructor's parameters and with the write order below; the boolean travels as an int.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() == 1, in.readString(), in.readString(), in.readLong(), in.readLong(), in.readString());
    }

    public String getTitle() {
        return title;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushUrl);
        dest.writeString(pullUrl);
        dest.writeString(webUrl);
        dest.writeString(cover);
        dest.writeString(title);
        // Written as an int, which the reading side turns back into true only when it is 1.
        dest.writeInt(portrait ? 1 : 0);
        dest.writeString(resolution);
        dest.writeString(liveId);
        dest.writeLong(duration);
        dest.writeLong(limitDuration);
        dest.writeString(streamName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable machinery looks this field up by name, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<LiveInfo> CREATOR = new Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel in) {
            return new LiveInfo(in);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };
}
