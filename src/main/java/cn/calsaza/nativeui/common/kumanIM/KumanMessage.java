package cn.calsaza.nativeui.common.kumanIM;

/**
 * One IM frame: its type ("text", "image", "audio", "video", "apply", "link", "location",
 * "recFriend", "init", and the protocol's "ack", "error", "join", "quit", "read") and its content,
 * the JSON of the typed message. msgId pairs a send with its ack; roomId marks chat room frames.
 */
public class KumanMessage {

    private String msgType;
    private String content;
    /**
     * Boxed so a frame without an id stays null. Gson leaves null fields out by default, so such
     * frames carry no id.
     */
    private Long msgId;
    /**
     * Null on private frames, and the client routes by it.
     */
    private String roomId;

    /**
     * Used by Gson to build received frames.
     */
    public KumanMessage() {
    }

    public KumanMessage(String msgType, String content) {
        this.msgType = msgType;
        this.content = content;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    /**
     * Package-private, so only the client assigns ids and rooms.
     */
    Long getMsgId() {
        return msgId;
    }

    void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    String getRoomId() {
        return roomId;
    }

    void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
