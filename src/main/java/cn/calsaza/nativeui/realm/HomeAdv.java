package cn.calsaza.nativeui.realm;

import io.realm.RealmObject;

/**
 * A home banner kept for the next start: its picture and link.
 */
public class HomeAdv extends RealmObject {

    private String bannerUrl;
    private String link;

    /**
     * Realm needs this empty constructor to build the objects it reads back.
     */
    public HomeAdv() {
    }

    public HomeAdv(String bannerUrl, String link) {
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
