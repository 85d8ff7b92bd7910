package cn.calsaza.nativeui.server.resp;

/**
 * A city site: its id, name and the address of its pages.
 */
public class SiteCityResp {

    /**
     * Gson fills these by key; a missing id reads as 0.
     */
    private int id;
    private String name;
    private String domain;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }
}
