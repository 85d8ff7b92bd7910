package cn.calsaza.nativeui.server.resp;

/**
 * The upload answer: state "SUCCESS", the file's URL and, for a video, its cover.
 */
public class UploadResp {

    private String state;
    /**
     * The uploaded file's URL, under the name the server gives it.
     */
    private String turl;
    /**
     * For a video, the URL of its cover picture.
     */
    private String poster;

    public String getState() {
        return state;
    }

    public String getTurl() {
        return turl;
    }

    public String getPoster() {
        return poster;
    }
}
