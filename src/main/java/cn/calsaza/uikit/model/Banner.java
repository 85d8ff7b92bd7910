/*
 * Immutable pair of a banner image's URL and its link.
 */
package cn.calsaza.uikit.model;

public class Banner {

    private final String bannerUrl;
    private final String link;

    public Banner(String bannerUrl, String link) {
        this.bannerUrl = bannerUrl;
        this.link = link;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getLink() {
        return link;
    }
}
