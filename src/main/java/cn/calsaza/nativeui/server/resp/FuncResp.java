/*
 * Holds the same seven texts as MoreModuleResp, but with setters, so an entry can also be built or
 * changed in code; Gson fills it from JSON keys with the same names.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * A module entry of the more-modules menu.
 */
public class FuncResp {

    /**
     * Each field stays null until it is set or filled from a matching JSON key.
     */
    private String name;
    private String code;
    private String iconUrl;
    private String url;
    private String title;
    private String description;
    private String logo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
