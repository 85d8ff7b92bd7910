/*
 * Holds a shared link's picture, title, price text and address, plus an avatar, all as immutable
 * strings. ParseChatMsgHelper fills every field except the avatar with an empty string when the
 * link payload is missing. getContentType always answers LINK.
 */
package cn.calsaza.uikit.ui.chat.model;

/**
 * A shared page, shown in the middle.
 */
public class LinkChatContent implements ChatContent {

    private final String image;
    private final String title;
    private final String price;
    private final String link;
    private final String avatar;

    public LinkChatContent(String image, String title, String price, String link, String avatar) {
        this.image = image;
        this.title = title;
        this.price = price;
        this.link = link;
        this.avatar = avatar;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.LINK;
    }
}
