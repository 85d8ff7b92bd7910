/*
 * The friend card carried as content of a private "recFriend" message: the recommended user's id,
 * name and avatar. Gson maps the fields by name, so renaming one changes the JSON. Values are
 * stored as given, with no checks.
 */
package cn.calsaza.nativeui.common.kumanIM;

/**
 * A friend card: the recommended user's id, name and avatar.
 */
public class RecFriendContent {

    private String friendId;
    private String friendName;
    private String friendAvatar;

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }
}
