package cn.calsaza.nativeui.common.event;

/**
 * A city site was chosen; fromPost when the choice was made for a post.
 */
public class EventOnSelectCity {

    private final boolean fromPost;
    /**
     * Untyped, so subscribers must cast it to whatever the sender posted.
     */
    private final Object siteCity;

    public EventOnSelectCity(boolean fromPost, Object siteCity) {
        this.fromPost = fromPost;
        this.siteCity = siteCity;
    }

    public boolean isFromPost() {
        return fromPost;
    }

    public Object getSiteCity() {
        return siteCity;
    }
}
