/*
 * A banner with the same five fields as ImageAdResp, but read-only here: Gson fills them and only
 * getters are offered.
 */
package cn.calsaza.nativeui.server.resp;

public class SingleBannerResp {

    private String imgUrl;
    private String link;
    private int markState;
    private int advMarkState;
    private int advMarkPosition;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public int getMarkState() {
        return markState;
    }

    public int getAdvMarkState() {
        return advMarkState;
    }

    public int getAdvMarkPosition() {
        return advMarkPosition;
    }
}
