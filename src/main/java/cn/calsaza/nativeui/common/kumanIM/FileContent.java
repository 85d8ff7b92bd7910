package cn.calsaza.nativeui.common.kumanIM;

/**
 * The file of an image, audio or video message: an image has its url; audio and video have
 * audioUrl and audioTime (seconds), a video also its poster.
 */
public class FileContent {

    private String url;
    private String audioUrl;
    /**
     * In seconds, and 0 for images.
     */
    private int audioTime;
    private String poster;

    public FileContent(String url) {
        this.url = url;
    }

    /**
     * Audio and video keep their url in audioUrl, so getUrl returns null for them.
     */
    public FileContent(int duration, String url) {
        this.audioTime = duration;
        this.audioUrl = url;
    }

    /**
     * A video adds its cover image to the audio fields.
     */
    public FileContent(int duration, String url, String poster) {
        this(duration, url);
        this.poster = poster;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The image's url, as a received image is read.
     */
    public String getTurl() {
        return url;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public String getPoster() {
        return poster;
    }
}
