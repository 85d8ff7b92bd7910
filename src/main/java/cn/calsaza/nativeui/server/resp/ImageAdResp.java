/*
 * Settable fields for an image advert. The three mark numbers have setters but no getters, so
 * other code can read them only by reflection, as Gson does when it writes the object out.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * An image advert or banner: the picture, its link and where its "ad" mark shows.
 */
public class ImageAdResp {

    private String imgUrl;
    private String link;
    /**
     * SingleBannerResp has the same five fields, with getters instead of setters.
     */
    private int markState;
    private int advMarkState;
    private int advMarkPosition;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMarkState(int markState) {
        this.markState = markState;
    }

    public void setAdvMarkState(int advMarkState) {
        this.advMarkState = advMarkState;
    }

    public void setAdvMarkPosition(int advMarkPosition) {
        this.advMarkPosition = advMarkPosition;
    }
}
