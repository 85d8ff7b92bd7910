package cn.calsaza.uikit.ui.chat.model;

/**
 * 聊天内容格式
 */
public interface ChatContent {
    String getAvatar();
    ContentType getContentType();

    /**
     * 消息类型
     */
    enum ContentType {
        // 文本消息
        TEXT,
        // 图片消息
        IMAGE,
        // 语音消息
        VOICE,
        // 视频消息
        VIDEO,
        // 申请好友消息
        APPLY,
        // 位置消息
        LOCATION,
        // 推荐好友消息
        REC_FRIEND,
        // 链接消息
        LINK,
        // 提示消息
        HINT
    }
}
