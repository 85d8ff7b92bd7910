package cn.calsaza.nativeui.server.resp;

/**
 * A user's IM token and the address of the IM server to connect to with it.
 */
public class HNTokenResp {

    /**
     * Filled by Gson from the whole of info; the field names must match the server's keys.
     */
    private String token;
    private String server;
    private String accessKeyId;

    public String getToken() {
        return token;
    }

    public String getServer() {
        return server;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }
}
