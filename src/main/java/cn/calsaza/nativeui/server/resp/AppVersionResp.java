package cn.calsaza.nativeui.server.resp;

/**
 * The app's latest version and where to download it.
 */
public class AppVersionResp {

    /**
     * version is the text to show; versionCode is the number.
     */
    private String version;
    private long versionCode;
    private String url;

    public String getVersion() {
        return version;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }
}
