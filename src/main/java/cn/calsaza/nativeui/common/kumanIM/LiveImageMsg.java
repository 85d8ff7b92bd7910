package cn.calsaza.nativeui.common.kumanIM;

/**
 * A chat room image message; content is the image's url.
 */
public class LiveImageMsg {

    private String chatRoomId;
    private String sendId;
    private String content;

    public String getChatRoomId() {
        return chatRoomId;
    }

    /**
     * Set from the frame's roomId after parsing, replacing any value in the JSON.
     */
    void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }
}
