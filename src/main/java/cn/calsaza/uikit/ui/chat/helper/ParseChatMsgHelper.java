/*
 * Builds an HNChatMsg from a stored message. The JSON content is parsed once as a generic
 * PrivateMsg to get the sender and time, then again as the typed message class chosen by msgType
 * to get its payload. The sender decides the side and the avatar, and the type decides which
 * ChatContent class is built. Links and unknown types override the side to the centre. For most
 * types a missing payload becomes empty strings and zero.
 */
package cn.calsaza.uikit.ui.chat.helper;

import cn.calsaza.nativeui.common.kumanIM.FileContent;
import cn.calsaza.nativeui.common.kumanIM.LinkContent;
import cn.calsaza.nativeui.common.kumanIM.LocationContent;
import cn.calsaza.nativeui.common.kumanIM.PrivateApplyMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateAudioMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateImageMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateLinkMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateLocationMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateRecFriendMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateTextMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateVideoMsg;
import cn.calsaza.nativeui.common.kumanIM.RecFriendContent;
import cn.calsaza.uikit.ui.chat.model.ApplyChatContent;
import cn.calsaza.uikit.ui.chat.model.AudioChatContent;
import cn.calsaza.uikit.ui.chat.model.ChatContent;
import cn.calsaza.uikit.ui.chat.model.HNChatMsg;
import cn.calsaza.uikit.ui.chat.model.HintChatContent;
import cn.calsaza.uikit.ui.chat.model.ImageChatContent;
import cn.calsaza.uikit.ui.chat.model.LinkChatContent;
import cn.calsaza.uikit.ui.chat.model.LocationChatContent;
import cn.calsaza.uikit.ui.chat.model.RecFriendChatContent;
import cn.calsaza.uikit.ui.chat.model.TextChatContent;
import cn.calsaza.uikit.ui.chat.model.VideoChatContent;

import com.google.gson.Gson;

/**
 * Turns a message of the history into the row the live message would give: the local user's on
 * the right, the peer's on the left, links and anything else in the middle.
 */
public class ParseChatMsgHelper {

    public static HNChatMsg getChatMsg(String msgType, String content, String sendUserId, String sendAvatar, String targetAvatar) {
        Gson gson = new Gson();
        PrivateMsg<?> msg = gson.fromJson(content, PrivateMsg.class);
        // A message counts as the local side only if it parsed, sendUserId is non-null, and
        // sendUserId equals the message's send id. Every other case falls to the left with
        // targetAvatar.
        boolean mine = msg != null && sendUserId != null && sendUserId.equals(msg.getSendId());
        int side = mine ? HNChatMsg.TYPE_RIGHT : HNChatMsg.TYPE_LEFT;
        String avatar = mine ? sendAvatar : targetAvatar;
        ChatContent chatContent;
        // String.valueOf turns a null msgType into "null". That matches no case and goes to
        // default, where a switch on a null String would throw.
        switch (String.valueOf(msgType)) {
            case "text":
                // Text keeps whatever getContent returns, null included; it gets no empty-string
                // default like the file-based cases below.
                chatContent = new TextChatContent(ChatContent.ContentType.TEXT, gson.fromJson(content, PrivateTextMsg.class).getContent(), avatar);
                break;
            case "image": {
                FileContent file = gson.fromJson(content, PrivateImageMsg.class).getContent();
                chatContent = new ImageChatContent(file == null ? "" : file.getTurl(), avatar);
                break;
            }
            case "audio": {
                FileContent file = gson.fromJson(content, PrivateAudioMsg.class).getContent();
                // A missing file gives an empty url and 0 seconds, and the voice message always
                // starts as not playing.
                chatContent = new AudioChatContent(file == null ? "" : file.getAudioUrl(), file == null ? 0 : file.getAudioTime(), avatar, false);
                break;
            }
            case "video": {
                FileContent file = gson.fromJson(content, PrivateVideoMsg.class).getContent();
                // As for audio, the url and the length come from the file's audio fields; the
                // poster comes from getPoster.
                chatContent = file == null ? new VideoChatContent("", "", 0, avatar, false)
                        : new VideoChatContent(file.getAudioUrl(), file.getPoster(), file.getAudioTime(), avatar, false);
                break;
            }
            case "apply":
                chatContent = new ApplyChatContent(gson.fromJson(content, PrivateApplyMsg.class).getContent(), avatar);
                break;
            case "location": {
                LocationContent location = gson.fromJson(content, PrivateLocationMsg.class).getContent();
                chatContent = location == null ? new LocationChatContent(avatar, "", "", "", "", "")
                        : new LocationChatContent(avatar, location.getLatitude(), location.getLongitude(),
                        location.getLocationName(), location.getLocationAddress(), location.getMapImage());
                break;
            }
            case "recFriend": {
                RecFriendContent card = gson.fromJson(content, PrivateRecFriendMsg.class).getContent();
                chatContent = card == null ? new RecFriendChatContent(avatar, "", "", "")
                        : new RecFriendChatContent(avatar, card.getFriendId(), card.getFriendName(), card.getFriendAvatar());
                break;
            }
            case "link": {
                LinkContent link = gson.fromJson(content, PrivateLinkMsg.class).getContent();
                // Links are centred whoever sent them, so the side computed above is overwritten.
                side = HNChatMsg.TYPE_CENTER;
                chatContent = link == null ? new LinkChatContent("", "", "", "", avatar)
                        : new LinkChatContent(link.getLinkImage(), link.getTitle(), link.getPrice(), link.getLink(), avatar);
                break;
            }
            default:
                side = HNChatMsg.TYPE_CENTER;
                // Unknown types show the text form of whatever Gson built for the generic content,
                // or an empty string when the message or its content is missing.
                chatContent = new HintChatContent(msg == null || msg.getContent() == null ? "" : String.valueOf(msg.getContent()), avatar);
        }
        // The side and content are settled by now, and time(msg) tolerates a null msg.
        return new HNChatMsg(side, time(msg), chatContent);
    }

    /**
     * The message's time in ms; a time in seconds (as friend requests carry) is turned into ms.
     */
    private static long time(PrivateMsg<?> msg) {
        try {
            long time = Long.parseLong(msg.getTime());
            // Values below 100000000000 are taken as seconds. For example, 1500000000 becomes
            // 1500000000000 ms, while a 13-digit value is already in ms and is kept as is.
            return time < 100000000000L ? time * 1000 : time;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
