/*
 * A chat user whose id is final and whose name and avatar can change after creation. writeToParcel
 * writes id, name and avatar in that order, and CREATOR reads them back through the constructor in
 * the same order. Adding a field therefore means changing both places in step.
 */
package cn.calsaza.nativeui.common.kumanIM;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat user: id (a number as text), name and avatar.
 */
public class KMUserInfo implements Parcelable {

    private final String userId;
    private String name;
    private String avatar;

    public KMUserInfo(String userId, String name, String avatar) {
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

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatar);
    }

    public static final Creator<KMUserInfo> CREATOR = new Creator<KMUserInfo>() {
        @Override
        public KMUserInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three readString calls line up with
            // the write order id, name, avatar.
            return new KMUserInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public KMUserInfo[] newArray(int size) {
            return new KMUserInfo[size];
        }
    };
}
