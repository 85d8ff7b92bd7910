package cn.calsaza.nativeui.server.resp;

/**
 * A function menu entry of the resold home page.
 */
public class NavFuncResp {

    /**
     * Filled by Gson; only title has a getter.
     */
    private String title;
    private String icon;
    private String url;

    public String getTitle() {
        return title;
    }
}
