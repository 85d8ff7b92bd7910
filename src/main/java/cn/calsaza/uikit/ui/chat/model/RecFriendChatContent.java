/*
 * Immutable card content: the id, name and avatar of the friend on the card, plus the avatar of
 * the side the card is shown on. Keep the two apart: getAvatar gives the side's avatar and
 * getFriendAvatar gives the card's.
 */
package cn.calsaza.uikit.ui.chat.model;

/**
 * A friend card.
 */
public class RecFriendChatContent implements ChatContent {

    private final String avatar;
    private final String friendId;
    private final String friendName;
    private final String friendAvatar;

    public RecFriendChatContent(String avatar, String friendId, String friendName, String friendAvatar) {
        this.avatar = avatar;
        this.friendId = friendId;
        this.friendName = friendName;
        this.friendAvatar = friendAvatar;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.REC_FRIEND;
    }
}
