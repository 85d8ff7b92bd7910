package cn.calsaza.business.model;

/**
 * The two users of a private chat a page opens.
 */
public class PrivateChatInfoModel {

    /**
     * Gson fills these from the page's JSON. An id that is missing stays null.
     */
    private String sendId;
    private String targetId;

    public String getSendId() {
        return sendId;
    }

    public String getTargetId() {
        return targetId;
    }
}
