/*
 * Immutable holder of the text and of the avatar chosen for its side. getContentType answers
 * APPLY, which is how the list tells this content from the others.
 */
package cn.calsaza.uikit.ui.chat.model;

/**
 * A friend request or its answer.
 */
public class ApplyChatContent implements ChatContent {

    private final String content;
    private final String avatar;

    public ApplyChatContent(String content, String avatar) {
        this.content = content;
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.APPLY;
    }
}
