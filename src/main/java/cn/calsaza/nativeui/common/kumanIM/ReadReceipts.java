package cn.calsaza.nativeui.common.kumanIM;

/**
 * Tells the server that the messages from targetToken's user to sendToken's user were read.
 */
public class ReadReceipts {

    private String type;
    private String sendToken;
    private String targetToken;
    private String time;

    /**
     * With no setters or getters, every field is fixed here at construction.
     */
    public ReadReceipts(String type, String sendToken, String targetToken, String time) {
        this.type = type;
        this.sendToken = sendToken;
        this.targetToken = targetToken;
        this.time = time;
    }
}
