/*
 * A chat room text message read from a frame's content JSON; the client then fills chatRoomId from
 * the frame's roomId through the package-private setter.
 */
package cn.calsaza.nativeui.common.kumanIM;

/**
 * A chat room text message.
 */
public class LiveTextMsg {

    private String chatRoomId;
    private String sendId;
    private String content;

    public String getChatRoomId() {
        return chatRoomId;
    }

    void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getContent() {
        return content;
    }
}
