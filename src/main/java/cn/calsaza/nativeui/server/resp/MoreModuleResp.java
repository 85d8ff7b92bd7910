package cn.calsaza.nativeui.server.resp;

/**
 * A module of the site: its name, code, icon, page, and what sharing it says.
 */
public class MoreModuleResp {

    /**
     * Gson fills these by name, so each field name must match the server's key.
     */
    private String name;
    private String code;
    private String iconUrl;
    private String url;
    /**
     * title, description and logo are the texts used when sharing.
     */
    private String title;
    private String description;
    private String logo;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }
}
