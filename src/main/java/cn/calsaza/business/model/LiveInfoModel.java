package cn.calsaza.business.model;

/**
 * A live stream a page asks to start: where to push and pull it, its page, cover and title,
 * orientation, resolution, id, lengths in seconds and stream name.
 */
public class LiveInfoModel {

    /**
     * Gson fills the fields from the page's JSON by name. A missing key leaves null, false or 0.
     */
    private String pushUrl;
    private String pullUrl;
    private String webUrl;
    private String cover;
    private String title;
    private boolean portrait;
    private String resolution;
    private String liveId;
    /**
     * Both lengths are in seconds. A missing key leaves them at 0.
     */
    private long duration;
    private long limitDuration;
    private String streamName;

    public String getPushUrl() {
        return pushUrl;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public String getResolution() {
        return resolution;
    }

    public String getLiveId() {
        return liveId;
    }

    public long getDuration() {
        return duration;
    }

    public long getLimitDuration() {
        return limitDuration;
    }

    public String getStreamName() {
        return streamName;
    }
}
