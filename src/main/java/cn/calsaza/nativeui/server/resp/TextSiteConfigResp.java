/*
 * Holds the native screens' texts as Gson reads them from the siteConfig object. Each field takes
 * the JSON value stored under its own name. A key the page leaves out stays null, so callers must
 * fall back to something when a getter returns null. There are no setters, so the texts change
 * only when a new object is parsed.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * The app's texts in the chosen language (getTextFinishPicNum takes two numbers, like
 * R.string.finish_select_album).
 */
public class TextSiteConfigResp {

    /**
     * Field names must match the page's keys letter for letter, because Gson maps by field name
     * and nothing here renames them.
     */
    private String textChooseAlbumStyle;
    private String textAlbum;
    private String textCapture;
    private String textFile;
    private String textCameraPermission;
    private String textWriteStoragePermission;
    private String textFinish;
    private String textHasSaveImageToAlbum;
    private String textCancel;
    private String textSaveImage;
    private String textSendLocation;
    private String textSend;
    private String textSearchLocation;
    private String textNoData;
    private String textRecommendFriend;
    private String textSearch;
    private String textSearchFriend;
    private String textImage;
    /**
     * The field name textRecordPermisson is also the exact JSON key that is read, so it must stay
     * as spelled.
     */
    private String textRecordPermisson;
    private String textLocationPermission;
    private String textInUploadVideo;
    private String textVideoTooLarge;
    private String textAgree;
    private String textApplyAddFriend;
    private String textAddFriend;
    private String textApplyMsg;
    private String textLocation;
    private String textAddFriendSuccess;
    private String textAddFriendFailed;
    /**
     * Kept as the unformatted text; this class fills in no numbers.
     */
    private String textFinishPicNum;
    private String textPreview;
    private String textSelectVideo;
    private String textRecordAndCameraPermission;
    private String textSendMsgPermission;
    private String textPriceNegotiate;

    /**
     * Each getter returns the parsed text as it is; getters follow the order of the fields.
     */
    public String getTextChooseAlbumStyle() {
        return textChooseAlbumStyle;
    }

    public String getTextAlbum() {
        return textAlbum;
    }

    public String getTextCapture() {
        return textCapture;
    }

    public String getTextFile() {
        return textFile;
    }

    public String getTextCameraPermission() {
        return textCameraPermission;
    }

    public String getTextWriteStoragePermission() {
        return textWriteStoragePermission;
    }

    public String getTextFinish() {
        return textFinish;
    }

    public String getTextHasSaveImageToAlbum() {
        return textHasSaveImageToAlbum;
    }

    public String getTextCancel() {
        return textCancel;
    }

    public String getTextSaveImage() {
        return textSaveImage;
    }

    public String getTextSendLocation() {
        return textSendLocation;
    }

    public String getTextSend() {
        return textSend;
    }

    public String getTextSearchLocation() {
        return textSearchLocation;
    }

    public String getTextNoData() {
        return textNoData;
    }

    public String getTextRecommendFriend() {
        return textRecommendFriend;
    }

    public String getTextSearch() {
        return textSearch;
    }

    public String getTextSearchFriend() {
        return textSearchFriend;
    }

    public String getTextImage() {
        return textImage;
    }

    public String getTextRecordPermisson() {
        return textRecordPermisson;
    }

    public String getTextLocationPermission() {
        return textLocationPermission;
    }

    public String getTextInUploadVideo() {
        return textInUploadVideo;
    }

    public String getTextVideoTooLarge() {
        return textVideoTooLarge;
    }

    public String getTextAgree() {
        return textAgree;
    }

    public String getTextApplyAddFriend() {
        return textApplyAddFriend;
    }

    public String getTextAddFriend() {
        return textAddFriend;
    }

    public String getTextApplyMsg() {
        return textApplyMsg;
    }

    public String getTextLocation() {
        return textLocation;
    }

    public String getTextAddFriendSuccess() {
        return textAddFriendSuccess;
    }

    public String getTextAddFriendFailed() {
        return textAddFriendFailed;
    }

    public String getTextFinishPicNum() {
        return textFinishPicNum;
    }

    public String getTextPreview() {
        return textPreview;
    }

    public String getTextSelectVideo() {
        return textSelectVideo;
    }

    public String getTextRecordAndCameraPermission() {
        return textRecordAndCameraPermission;
    }

    public String getTextSendMsgPermission() {
        return textSendMsgPermission;
    }

    public String getTextPriceNegotiate() {
        return textPriceNegotiate;
    }
}
