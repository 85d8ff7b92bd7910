/*
 * Fields shared by every private message; Gson serializes the whole object, typed content
 * included, into a frame's content string. Before sending, the client sets sendId, targetId,
 * conversationType "member", the time in epoch milliseconds as text, and the content.
 */
package cn.calsaza.nativeui.common.kumanIM;

/**
 * What every private message carries; C is the type of its content.
 */
public class PrivateMsg<C> {

    private String sendId;
    private String targetId;
    private String conversationType;
    private String time;
    /**
     * Gson resolves C from each subclass's extends clause, so incoming content is parsed through a
     * concrete subclass such as PrivateTextMsg.
     */
    private C content;

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public C getContent() {
        return content;
    }

    public void setContent(C content) {
        this.content = content;
    }
}
