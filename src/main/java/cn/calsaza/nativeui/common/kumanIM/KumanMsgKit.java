/*
 * A static facade over KumanIMClient that keeps the current identity (own id and token, peer id
 * and token, chat room id) in static fields and turns sends and incoming messages into Android
 * Handler events. Each private send method passes the stored identity to the client. On
 * confirmation it builds a local copy of the message and dispatches it with an MSG_SEND_* code,
 * and any failure dispatches MSG_SEND_ERROR. init installs the two receive listeners. Incoming
 * room messages are matched against currentRoomId and incoming private messages against sendId, so
 * both must be set before messages arrive.
 */
package cn.calsaza.nativeui.common.kumanIM;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.resp.UploadResp;

import com.google.gson.Gson;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;

import okio.ByteString;

public class KumanMsgKit {
    /**
     * Prefix for every Logger line written by this class.
     */
    private final static String TAG = "KumanMsgKit";

    public static final int MSG_ROOM_SENT = 1;

    /**
     * 发送消息出错
     */
    public static final int MSG_SEND_ERROR = -1;

    /**
     * 发送成功的私聊消息 11-18
     */
    public static final int MSG_SEND_TEXT = 11;
    /**
     * Each success callback below dispatches one of these codes with the Private*Msg it built as
     * message.obj. The codes used are 11, 12, 13, 14, 16 and 17.
     */
    public static final int MSG_SEND_IMAGE = 12;
    public static final int MSG_SEND_VOICE = 13;
    public static final int MSG_SEND_VIDEO = 14;
    public static final int MSG_SEND_APPLY = 15;
    public static final int MSG_SEND_LOCATION = 16;
    public static final int MSG_SEND_REC_FRIEND = 17;
    public static final int MSG_SEND_LINK = 18;

    /**
     * Codes for incoming private messages that pass the sendId filter, dispatched with the
     * received message object as payload. Each is its MSG_SEND_* counterpart plus 10, for example
     * text 11 and 21.
     */
    public static final int MSG_REPLY_TEXT = 21;
    public static final int MSG_REPLY_IMAGE = 22;
    public static final int MSG_REPLY_VOICE = 23;
    public static final int MSG_REPLY_VIDEO = 24;
    public static final int MSG_REPLY_APPLY = 25;
    public static final int MSG_REPLY_LOCATION = 26;
    public static final int MSG_REPLY_REC_FRIEND = 27;
    public static final int MSG_REPLY_LINK = 28;


    //用户进入直播间
    public static final int MSG_INIT = 100;
    //聊天室文字消息
    public static final int MSG_ROOM_ARRIVED_TEXT = 30;
    //聊天室图片消息
    public static final int MSG_ROOM_ARRIVED_IMAGE = 31;

    //聊天室id
    private static String currentRoomId;
    private static KMUserInfo replyUser;
    private static KMUserInfo sendUser;
    /**
     * Our own user id. It is the sender on every outgoing private message, and an incoming private
     * message is accepted only when its getTargetId() equals it.
     */
    private static String sendId;
    private static String sendToken;
    /**
     * Peer of the open conversation. The send methods read it when they are called, so changing it
     * later affects only later sends.
     */
    private static String targetId;
    private static String targetToken;


    public static String getSendId() {
        return sendId;
    }

    public static void setSendId(String sendId) {
        KumanMsgKit.sendId = sendId;
    }

    public static void setCurrentRoomId(String roomId) {
        currentRoomId = roomId;
    }

    public static String getCurrentRoomId() {
        return currentRoomId;
    }

    public static void setSendToken(String sendToken) {
        KumanMsgKit.sendToken = sendToken;
    }

    public static String getSendToken() {
        return sendToken;
    }

    public static void setTargetId(String targetId) {
        KumanMsgKit.targetId = targetId;
    }

    public static String getTargetId() {
        return targetId;
    }

    public static void setTargetToken(String targetToken) {
        KumanMsgKit.targetToken = targetToken;
    }

    public static String getTargetToken() {
        return targetToken;
    }

    /**
     * Shared by every registered screen. A Handler stays referenced here until removeEventHandler
     * is called with it.
     */
    private static ArrayList<Handler> eventHandlerList = new ArrayList<>();

    /**
     * The contains check uses equals, so registering the same handler twice still delivers each
     * event to it once.
     */
    public static void addEventHandler(Handler handler) {
        if (!eventHandlerList.contains(handler)) {
            eventHandlerList.add(handler);
        }
    }

    /**
     * Removing a handler that was never added leaves the list unchanged.
     */
    public static void removeEventHandler(Handler handler) {
        eventHandlerList.remove(handler);
    }

    // 把事件分发给所有已注册的 Handler
    private static void handleEvent(int event, Object obj) {
        // A fresh Message is obtained per handler because an Android Message cannot be queued
        // twice while in use. Every handler still receives the same obj reference.
        for (Handler handler : eventHandlerList) {
            Message message = Message.obtain();
            message.what = event;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    /**
     * Installs the room and private receive listeners on KumanIMClient. This has to happen before
     * connect for incoming messages to reach handleEvent.
     */
    public static void init(Context context, String s) {
        KumanIMClient.init("");
        KumanIMClient.setOnReceiveChatRoomMsgListener(receiveChatRoomMsgListener);
        KumanIMClient.setReceivePrivateMsgListener(receivePrivateMsgListener);
    }

    /**
     * The singleton is configured with server, token and access key first, and only then asked to
     * connect, so connect uses these values.
     */
    public static void connect(String server, String token, String accessKeyId, KumanIMClient.OnConnectListener onConnectListener) {
        KumanIMClient.getInstance().config(server, token, accessKeyId);
        KumanIMClient.getInstance().connect(onConnectListener);
    }

    public static void registerMessageType(Class<? extends MessageContent> messageType) {

    }

    public static void deleteAllPrivateMsg(@NonNull RongIMClient.ResultCallback resultCallback) {

    }

    public static void logout() {
        KumanIMClient.getInstance().logout();
    }

    public static void disconnect(KumanIMClient.StatusListener listener) {
        KumanIMClient.getInstance().disconnect(listener);
    }

    /**
     * currentRoomId is recorded before the join request, so room messages that arrive during or
     * right after joining already pass the room filter. sendToken and sendId must be set
     * beforehand because they are sent with the join.
     */
    public static void joinChatRoom(String roomId, KumanIMClient.StatusListener statusListener) {
        currentRoomId = roomId;
        KumanIMClient.getInstance().joinChatRoom(sendToken, sendId, roomId, statusListener);
    }

    public static void quitChatRoom() {
        KumanIMClient.getInstance().quitChatRoom();
    }

    //获取直播间聊天消息记录
    public static void requestRoomMsgList(int page, HNCallback<List<KumanMessage>, HNError> callback) {
        // History is requested by page number for the stored sendId and currentRoomId, and results
        // go straight to the callback rather than through handleEvent.
        KumanIMClient.getInstance().requestRoomHistoryMsg(page, sendId, currentRoomId, callback);
    }

    /**
     * 直播间发送消息
     */
    public static void sendRoomMessage(KumanMessage message) {
        // A successful room send dispatches nothing. A failure dispatches MSG_SEND_ERROR with the
        // integer error code boxed as payload.
        KumanIMClient.getInstance().sendRoomMsg(currentRoomId, message, new KumanIMClient.StatusListener() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFail(int errCode, String msg) {
                handleEvent(MSG_SEND_ERROR, errCode);
            }
        });
    }

    public static void sendText(String text) {
        // The peer of this send, kept for its confirmation even if another conversation opens.
        String sentTargetId = targetId;
        // The stored ids and tokens are passed as they are now. In the success callback sendId is
        // read again when the callback runs, while the target is the captured sentTargetId.
        KumanIMClient.getInstance().sendPrivateTextMsg(text, sendId, sendToken, targetId, targetToken, new KumanIMClient.StatusListener() {
            @Override
            public void onSuccess(Object o) {
                Logger.i(TAG + ", onSuccess");
                PrivateTextMsg privateTextMsg = new PrivateTextMsg();
                privateTextMsg.setContent(text);
                privateTextMsg.setConversationType("member");
                privateTextMsg.setSendId(sendId);
                privateTextMsg.setTargetId(sentTargetId);
                // The timestamp is the client clock in milliseconds at confirmation time, stored
                // as a decimal string, not the moment the send started.
                privateTextMsg.setTime(String.valueOf(System.currentTimeMillis()));
                handleEvent(MSG_SEND_TEXT, privateTextMsg);
            }

            @Override
            public void onFail(int errCode, String msg) {
                Logger.i(TAG + "，文字消息发送失败 errCode=" + errCode + "  errMsg=" + msg);
                // Failures are reported as MSG_SEND_ERROR with the error text as payload. Room send
                // failures differ: sendRoomMessage passes the error code instead.
                handleEvent(MSG_SEND_ERROR, msg);
            }
        });
    }

    public static void sendFriendCard(String friendId, String friendName, String friendAvatar) {
        String sentTargetId = targetId;
        // Same flow as sendText. The echoed card content is rebuilt from this method's own
        // arguments, and the client's success object o is not read.
        KumanIMClient.getInstance().sendFriendCardMsg(sendId, friendId, friendName, friendAvatar, sendToken, targetId, targetToken, new KumanIMClient.StatusListener() {
            @Override
            public void onSuccess(Object o) {
                Logger.i(TAG + ", onSuccess");
                PrivateRecFriendMsg privateRecFriendMsg = new PrivateRecFriendMsg();
                privateRecFriendMsg.setConversationType("member");
                privateRecFriendMsg.setSendId(sendId);
                privateRecFriendMsg.setTargetId(sentTargetId);
                privateRecFriendMsg.setTime(String.valueOf(System.currentTimeMillis()));
                RecFriendContent recFriendContent = new RecFriendContent();
                recFriendContent.setFriendId(friendId);
                recFriendContent.setFriendName(friendName);
                recFriendContent.setFriendAvatar(friendAvatar);
                privateRecFriendMsg.setContent(recFriendContent);
                handleEvent(MSG_SEND_REC_FRIEND, privateRecFriendMsg);
            }

            @Override
            public void onFail(int errCode, String msg) {
                Logger.i(TAG + "，文字消息发送失败 errCode=" + errCode + "  errMsg=" + msg);
                handleEvent(MSG_SEND_ERROR, msg);
            }
        });
    }

    public static void sendLocation(String longitude, String latitude, String mapImage, String locationName, String locationAddress) {
        String sentTargetId = targetId;
        // Longitude comes before latitude both here and in the client call. The echoed
        // LocationContent is filled from the arguments, with mapImage passed through unchanged.
        KumanIMClient.getInstance().sendLocationMsg(sendId, longitude, latitude, mapImage, locationName, locationAddress, sendToken, targetId, targetToken, new KumanIMClient.StatusListener() {
            @Override
            public void onSuccess(Object o) {
                Logger.i(TAG + ", onSuccess");
                PrivateLocationMsg privateLocationMsg = new PrivateLocationMsg();
                privateLocationMsg.setConversationType("member");
                privateLocationMsg.setSendId(sendId);
                privateLocationMsg.setTargetId(sentTargetId);
                privateLocationMsg.setTime(String.valueOf(System.currentTimeMillis()));
                LocationContent content = new LocationContent();
                content.setLatitude(latitude);
                content.setLongitude(longitude);
                content.setLocationName(locationName);
                content.setLocationAddress(locationAddress);
                content.setMapImage(mapImage);
                privateLocationMsg.setContent(content);
                handleEvent(MSG_SEND_LOCATION, privateLocationMsg);
            }

            @Override
            public void onFail(int errCode, String msg) {
                Logger.i(TAG + "，文字消息发送失败 errCode=" + errCode + "  errMsg=" + msg);
                handleEvent(MSG_SEND_ERROR, msg);
            }
        });
    }

    public static void sendImage(String path) {
        String sentTargetId = targetId;
        // The success object is taken as the uploaded image URL string. A null result is reported
        // as MSG_SEND_ERROR with a fixed text, so handlers get the same code for an upload failure
        // and a send failure.
        KumanIMClient.getInstance().sendPrivateImageMsg(path, sendId, sendToken, targetId, targetToken, new KumanIMClient.StatusListener() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    handleEvent(MSG_SEND_ERROR, "upload image failed");
                    return;
                }
                Logger.i(TAG + "onSuccess");
                String url = (String) o;
                PrivateImageMsg privateImageMsg = new PrivateImageMsg();
                // The one-argument FileContent carries only the URL. Voice and video use the
                // constructors that add a duration.
                FileContent content = new FileContent(url);
                privateImageMsg.setContent(content);
                privateImageMsg.setConversationType("member");
                privateImageMsg.setSendId(sendId);
                privateImageMsg.setTargetId(sentTargetId);
                privateImageMsg.setTime(String.valueOf(System.currentTimeMillis()));
                handleEvent(MSG_SEND_IMAGE, privateImageMsg);
            }

            @Override
            public void onFail(int errCode, String msg) {
                Logger.i(TAG + ", img onError  errCode=" + errCode + "  errMsg=" + msg);
                handleEvent(MSG_SEND_ERROR, msg);
            }
        });
    }

    public static void sendVoice(String path, int duration) {
        String sentTargetId = targetId;
        // duration is passed unchanged to both the client and the echoed FileContent, and no unit
        // is imposed here. A null success object becomes MSG_SEND_ERROR, as in sendImage.
        KumanIMClient.getInstance().sendPrivateAudioMsg(path, duration, sendId, sendToken, targetId, targetToken, new KumanIMClient.StatusListener() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    handleEvent(MSG_SEND_ERROR, "upload audio failed");
                    return;
                }
                Logger.i(TAG + "onSuccess");
                String url = (String) o;
                PrivateAudioMsg privateAudioMsg = new PrivateAudioMsg();
                FileContent content = new FileContent(duration, url);
                privateAudioMsg.setContent(content);
                privateAudioMsg.setConversationType("member");
                privateAudioMsg.setSendId(sendId);
                privateAudioMsg.setTargetId(sentTargetId);
                privateAudioMsg.setTime(String.valueOf(System.currentTimeMillis()));
                handleEvent(MSG_SEND_VOICE, privateAudioMsg);
            }

            @Override
            public void onFail(int errCode, String msg) {
                Logger.i(TAG + ", img onError  errCode=" + errCode + "  errMsg=" + msg);
                handleEvent(MSG_SEND_ERROR, msg);
            }
        });
    }

    public static void sendVideo(String path, int duration) {
        String sentTargetId = targetId;
        // For video the success object is an UploadResp rather than a plain URL string. A null
        // result is reported as an upload failure.
        KumanIMClient.getInstance().sendPrivateVideoMsg(path, duration, sendId, sendToken, targetId, targetToken, new KumanIMClient.StatusListener() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    handleEvent(MSG_SEND_ERROR, "upload video failed");
                    return;
                }
                Logger.i(TAG + "onSuccess");
                UploadResp response = (UploadResp) o;
                // getTurl() supplies the URL stored in the echo, and getPoster() is passed as the
                // third FileContent argument next to duration.
                String url = response.getTurl();
                PrivateVideoMsg privateVideoMsg = new PrivateVideoMsg();
                FileContent content = new FileContent(duration, url, response.getPoster());
                privateVideoMsg.setContent(content);
                privateVideoMsg.setConversationType("member");
                privateVideoMsg.setSendId(sendId);
                privateVideoMsg.setTargetId(sentTargetId);
                privateVideoMsg.setTime(String.valueOf(System.currentTimeMillis()));
                handleEvent(MSG_SEND_VIDEO, privateVideoMsg);
            }

            @Override
            public void onFail(int errCode, String msg) {
                Logger.i(TAG + ", img onError  errCode=" + errCode + "  errMsg=" + msg);
                handleEvent(MSG_SEND_ERROR, msg);
            }
        });
    }


    /**
     * Every room callback returns false. The init message becomes MSG_INIT with a null payload.
     * Text and image messages are dispatched only for the current room, and audio and video room
     * messages are dropped without any event.
     */
    private static KumanIMClient.OnReceiveLiveMsgListener receiveChatRoomMsgListener = new KumanIMClient.OnReceiveLiveMsgListener() {
        @Override
        public boolean onReceivedInitMsg(KumanMessage initMessage) {
            handleEvent(MSG_INIT, null);
            return false;
        }

        @Override
        public boolean onReceivedTextMsg(LiveTextMsg liveTextMsg) {
            String roomId = liveTextMsg.getChatRoomId();
            // The comparison is made on currentRoomId, so it must be non-null before room messages
            // arrive, while a message without a room id simply fails the match. For example,
            // current room "r1" and a message for "r2" produce no event.
            if (!currentRoomId.equals(roomId)) {
                return false;
            }
            handleEvent(MSG_ROOM_ARRIVED_TEXT, liveTextMsg);
            return false;
        }

        @Override
        public boolean onReceivedImageMsg(LiveImageMsg liveImageMsg) {
            String roomId = liveImageMsg.getChatRoomId();
            if (!currentRoomId.equals(roomId)) {
                return false;
            }
            handleEvent(MSG_ROOM_ARRIVED_IMAGE, liveImageMsg);
            return false;
        }

        @Override
        public boolean onReceivedAudioMsg(KumanMessage kumanMessage) {
            return false;
        }

        @Override
        public boolean onReceivedVideoMsg(KumanMessage kumanMessage) {
            return false;
        }
    };
    /**
     * Each private message type is handled the same way. The message is accepted only if its
     * target is our sendId, then a read receipt goes back on the socket it arrived on, and then
     * the MSG_REPLY_* event is dispatched. The init message is ignored here.
     */
    private static KumanIMClient.OnReceivePrivateMsgListener receivePrivateMsgListener = new KumanIMClient.OnReceivePrivateMsgListener() {
        @Override
        public boolean onReceivedTextMsg(WebSocket webSocket, PrivateTextMsg privateTextMsg) {
            // The message's target id is compared with our own id. With sendId "u1", a message
            // targeted at "u1" is accepted and one targeted at "u2" is dropped without a receipt.
            // sendId must be non-null here.
            String msgSendId = privateTextMsg.getTargetId();
            if (!sendId.equals(msgSendId)) {
                return false;
            }
            // The receipt uses the stored sendToken and targetToken of the open conversation, not
            // tokens taken from the incoming message. It is sent before any handler sees the
            // message.
            sendReadReceipt(webSocket, sendToken, targetToken);
            handleEvent(MSG_REPLY_TEXT, privateTextMsg);
            return false;
        }

        @Override
        public boolean onReceivedImageMsg(WebSocket webSocket, PrivateImageMsg privateImageMsg) {
            // Same acceptance rule as text messages: only messages targeted at our own sendId
            // produce a receipt and MSG_REPLY_IMAGE.
            String msgSendId = privateImageMsg.getTargetId();
            if (!sendId.equals(msgSendId)) {
                return false;
            }
            sendReadReceipt(webSocket, sendToken, targetToken);
            handleEvent(MSG_REPLY_IMAGE, privateImageMsg);
            return false;
        }

        @Override
        public boolean onReceivedAudioMsg(WebSocket webSocket, PrivateAudioMsg privateAudioMsg) {
            // Audio is accepted only when targeted at our sendId, and is then dispatched as
            // MSG_REPLY_VOICE.
            String msgSendId = privateAudioMsg.getTargetId();
            if (!sendId.equals(msgSendId)) {
                return false;
            }
            sendReadReceipt(webSocket, sendToken, targetToken);
            handleEvent(MSG_REPLY_VOICE, privateAudioMsg);
            return false;
        }

        @Override
        public boolean onReceivedVideoMsg(WebSocket webSocket, PrivateVideoMsg privateVideoMsg) {
            String msgSendId = privateVideoMsg.getTargetId();
            if (!sendId.equals(msgSendId)) {
                return false;
            }
            sendReadReceipt(webSocket, sendToken, targetToken);
            handleEvent(MSG_REPLY_VIDEO, privateVideoMsg);
            return false;
        }

        @Override
        public boolean onReceivedApplyMsg(WebSocket webSocket, PrivateApplyMsg privateApplyMsg) {
            // Apply messages follow the same filter, receipt and dispatch order, using
            // MSG_REPLY_APPLY.
            String msgSendId = privateApplyMsg.getTargetId();
            if (!sendId.equals(msgSendId)) {
                return false;
            }
            sendReadReceipt(webSocket, sendToken, targetToken);
            handleEvent(MSG_REPLY_APPLY, privateApplyMsg);
            return false;
        }

        @Override
        public boolean onReceiveLinkMsg(WebSocket webSocket, PrivateLinkMsg privateLinkMsg) {
            // Link messages are dispatched as MSG_REPLY_LINK after the same filter and receipt.
            String msgSendId = privateLinkMsg.getTargetId();
            if (!sendId.equals(msgSendId)) {
                return false;
            }
            sendReadReceipt(webSocket, sendToken, targetToken);
            handleEvent(MSG_REPLY_LINK, privateLinkMsg);
            return false;
        }

        @Override
        public boolean onReceivedLocationMsg(WebSocket webSocket, PrivateLocationMsg privateLocationMsg) {
            // Location messages are dispatched as MSG_REPLY_LOCATION after the same filter and
            // receipt.
            String msgSendId = privateLocationMsg.getTargetId();
            if (!sendId.equals(msgSendId)) {
                return false;
            }
            sendReadReceipt(webSocket, sendToken, targetToken);
            handleEvent(MSG_REPLY_LOCATION, privateLocationMsg);
            return false;
        }

        @Override
        public boolean onReceivedRecFriendMsg(WebSocket webSocket, PrivateRecFriendMsg privateRecFriendMsg) {
            // Friend cards are dispatched as MSG_REPLY_REC_FRIEND after the same filter and
            // receipt.
            String msgSendId = privateRecFriendMsg.getTargetId();
            if (!sendId.equals(msgSendId)) {
                return false;
            }
            sendReadReceipt(webSocket, sendToken, targetToken);
            handleEvent(MSG_REPLY_REC_FRIEND, privateRecFriendMsg);
            return false;
        }

        @Override
        public boolean onReceivedInitMsg(KumanMessage initMessage) {
            return false;
        }
    };

    /**
     * The receipt has type "read", both tokens and the current time in milliseconds as a string.
     * When the socket is null nothing is sent or logged.
     */
    private static void sendReadReceipt(WebSocket webSocket, String sendToken, String targetToken) {
        ReadReceipts readReceipts = new ReadReceipts("read", sendToken, targetToken, String.valueOf(System.currentTimeMillis()));
        if (webSocket != null) {
            // Gson serializes the receipt as JSON with the class given explicitly.
            String jsonValue = new Gson().toJson(readReceipts, ReadReceipts.class);
            // The JSON is sent as a binary frame, not a text frame. getBytes() uses the platform
            // default charset, which is UTF-8 on Android.
            webSocket.send(ByteString.of(jsonValue.getBytes()));
            Logger.i(TAG + ", receipt=" + jsonValue);
        }
    }
}
