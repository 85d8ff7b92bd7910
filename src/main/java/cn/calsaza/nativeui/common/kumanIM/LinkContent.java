package cn.calsaza.nativeui.common.kumanIM;

/**
 * A shared page: its image, title, price and link.
 */
public class LinkContent {

    /**
     * There are no setters: Gson fills these from received link JSON, with the field names as
     * keys.
     */
    private String linkImage;
    private String title;
    private String price;
    private String link;

    public String getLinkImage() {
        return linkImage;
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
}
