/*
 * Immutable chat friend record of id, name and avatar that can travel as a Parcelable.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatFriendInfo implements Parcelable {

    private final String userId;
    private final String name;
    private final String avatar;

    public ChatFriendInfo(String userId, String name, String avatar) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatFriendInfo> CREATOR = new Creator<ChatFriendInfo>() {
        @Override
        public ChatFriendInfo createFromParcel(Parcel in) {
            // Java evaluates the three read calls left to right, so they match the write order of
            // userId, name, avatar. Reordering the constructor parameters or the writes would swap
            // fields without any error.
            return new ChatFriendInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public ChatFriendInfo[] newArray(int size) {
            return new ChatFriendInfo[size];
        }
    };
}
