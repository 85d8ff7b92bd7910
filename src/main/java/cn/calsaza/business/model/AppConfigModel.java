package cn.calsaza.business.model;

/**
 * The app's configuration: the map service it uses ("baidu", "amap" or "google") and the address
 * of the user pages.
 */
public class AppConfigModel {

    /**
     * Both values are set once, in the constructor, and never change.
     */
    private final String currentMapType;
    private final String userIndex;

    public AppConfigModel(String currentMapType, String userIndex) {
        this.currentMapType = currentMapType;
        this.userIndex = userIndex;
    }

    public String getCurrentMapType() {
        return currentMapType;
    }

    public String getUserIndex() {
        return userIndex;
    }
}
