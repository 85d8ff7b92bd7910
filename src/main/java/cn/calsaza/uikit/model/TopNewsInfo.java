package cn.calsaza.uikit.model;

/**
 * A top news line: its title, page and, for a resold item, its price (empty when negotiable).
 */
public class TopNewsInfo {

    private final String title;
    private final String url;
    /**
     * Kept as text, so a negotiable item can carry an empty price.
     */
    private final String price;

    public TopNewsInfo(String title, String url, String price) {
        this.title = title;
        this.url = url;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPrice() {
        return price;
    }
}
