package cn.calsaza.nativeui.server.resp;

/**
 * A top news line of a module: its title, page and price, if it has one.
 */
public class ModuleNewsResp {

    private String title;
    private String url;
    /**
     * Kept as text, so the price shows exactly as the server sent it.
     */
    private String price;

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
