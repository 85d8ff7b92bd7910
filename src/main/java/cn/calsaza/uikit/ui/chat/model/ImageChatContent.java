/*
 * Holds an image message's picture address and the avatar for its side, both fixed at
 * construction. ParseChatMsgHelper passes an empty address when the stored file is missing.
 */
package cn.calsaza.uikit.ui.chat.model;

public class ImageChatContent implements ChatContent {

    private final String image;
    private final String avatar;

    public ImageChatContent(String image, String avatar) {
        this.image = image;
        this.avatar = avatar;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.IMAGE;
    }
}
