package cn.calsaza.uikit.ui.chat.model;

/**
 * A note shown in the middle, for a message the list has no row for.
 */
public class HintChatContent implements ChatContent {

    private final String content;
    private final String avatar;

    /**
     * Never null from the history parser: missing content becomes blank there.
     */
    public HintChatContent(String content, String avatar) {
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
        return ContentType.HINT;
    }
}
