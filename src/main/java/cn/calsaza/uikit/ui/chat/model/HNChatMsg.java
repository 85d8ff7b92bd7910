/*
 * Holds one chat row: a view type for its placement, a timestamp in milliseconds and the content,
 * which reports its own avatar and content type.
 */
package cn.calsaza.uikit.ui.chat.model;

import androidx.annotation.NonNull;

/**
 * 聊天消息实体类
 */
public class HNChatMsg {

    public static final int TYPE_CENTER = 30;
    public static final int TYPE_LEFT = 31;
    public static final int TYPE_RIGHT = 32;

    /**
     * Meant to hold TYPE_CENTER, TYPE_LEFT or TYPE_RIGHT; the no-argument constructor leaves it at
     * 0, which matches none of them.
     */
    private int viewType;
    private long currentTime;
    private ChatContent chatContent;

    public HNChatMsg() {

    }

    public HNChatMsg(@NonNull int viewType, ChatContent chatContent) {
        // Stamps the message with the current wall-clock time in milliseconds.
        this(viewType, System.currentTimeMillis(), chatContent);
    }

    public HNChatMsg(@NonNull int viewType, long currentTime, ChatContent chatContent) {
        this.viewType = viewType;
        this.currentTime = currentTime;
        this.chatContent = chatContent;
    }

    public void setChatContent(ChatContent chatContent) {
        this.chatContent = chatContent;
    }

    public ChatContent getChatContent() {
        return this.chatContent;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return this.viewType;
    }
}
