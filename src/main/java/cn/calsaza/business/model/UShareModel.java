/*
 * Share data that is set once in the constructor and only read afterwards; Gson fills the same
 * fields by name when the share handlers parse a page's JSON.
 */
package cn.calsaza.business.model;

/**
 * What a page asks to share.
 */
public class UShareModel {

    private String title;
    private String description;
    private String url;
    private String logo;

    public UShareModel(String title, String description, String url, String logo) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
