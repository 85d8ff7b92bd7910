package cn.calsaza.nativeui.server.resp;

/**
 * A store; distance in metres from the position the call gave, when it gave one.
 */
public class ResoldStoreResp {

    private int id;
    private String title;
    private String logo;
    private String url;
    /**
     * Stays 0 when the answer leaves it out.
     */
    private double distance;

    public String getTitle() {
        return title;
    }
}
