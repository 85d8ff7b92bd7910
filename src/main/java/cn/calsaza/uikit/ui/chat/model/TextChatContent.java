/*
 * Holds text and an avatar. Unlike the other contents, its content type is passed in rather than
 * fixed, so the same class can report different types. ParseChatMsgHelper passes TEXT.
 */
package cn.calsaza.uikit.ui.chat.model;

public class TextChatContent implements ChatContent {

    private final ContentType contentType;
    private final String content;
    private final String avatar;

    public TextChatContent(ContentType contentType, String content, String avatar) {
        this.contentType = contentType;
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
        return contentType;
    }
}
