/*
 * Keeps one OkHttp WebSocket to the IM server and turns each call into a JSON frame. init must run
 * before getInstance returns anything, and config must set server, token and key before connect
 * builds the URL. Each send gets a fresh msgId and a Pending entry tied to the socket it went out
 * on. The server's ack or error frame with that id removes the entry and settles it, and a socket
 * that closes or fails fails its own remaining entries. Incoming frames with a roomId go to the
 * static chat room listener and the rest go to the private listener by type, while media sends
 * upload first and send only once the upload succeeds.
 */
package cn.calsaza.nativeui.common.kumanIM;

import androidx.annotation.NonNull;

import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.helper.FileKit;
import cn.calsaza.nativeui.server.client.ChatClientFactory;
import cn.calsaza.nativeui.server.client.UploadFileClientFactory;
import cn.calsaza.nativeui.server.resp.UploadResp;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The IM client: one WebSocket to the server the token call names. Every frame is the JSON of a
 * {@link KumanMessage}; a send carries a msgId that the server's "ack" (or "error") frame
 * answers; incoming private and chat room frames go to the two receive listeners by type.
 */
public class KumanIMClient {

    private static final String TAG = "KumanIMClient";
    /**
     * Null until init runs, and replaced by each later init.
     */
    private static KumanIMClient sInstance;
    /**
     * Static, so these listeners are shared by whatever instance init creates; receive reads each
     * one once into a local before use.
     */
    private static OnReceiveLiveMsgListener sLiveMsgListener;
    private static OnReceivePrivateMsgListener sPrivateMsgListener;

    private final Gson mGson = new Gson();
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * incrementAndGet makes the first id 1 and keeps ids unique across threads, since callers send
     * while OkHttp's socket thread delivers callbacks.
     */
    private final AtomicLong mNextMsgId = new AtomicLong();
    /**
     * Sends still waiting for an ack or error, keyed by msgId; the map is concurrent because the
     * socket thread removes entries while callers add them.
     */
    private final Map<Long, Pending> mPending = new ConcurrentHashMap<>();
    private final String mAppKey;
    private String mServer;
    private String mToken;
    private String mAccessKeyId;
    private String mRoomId;
    /**
     * The current socket. Each Pending entry remembers its own socket, so after a reconnect
     * failPending touches only the sends of the socket that ended.
     */
    private WebSocket mWebSocket;

    private KumanIMClient(String appKey) {
        mAppKey = appKey;
    }

    public static void init(String appKey) {
        sInstance = new KumanIMClient(appKey);
    }

    public static KumanIMClient getInstance() {
        return sInstance;
    }

    public static void setOnReceiveChatRoomMsgListener(OnReceiveLiveMsgListener listener) {
        sLiveMsgListener = listener;
    }

    public static void setReceivePrivateMsgListener(OnReceivePrivateMsgListener listener) {
        sPrivateMsgListener = listener;
    }

    public void config(String server, String token, String accessKeyId) {
        mServer = server;
        mToken = token;
        mAccessKeyId = accessKeyId;
    }

    public void connect(OnConnectListener listener) {
        // Closes any previous socket first; that socket's own callbacks still fail its pending
        // sends and notify the listener it was opened with.
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
        }
        // Requires config to have run: server, token and accessKeyId are concatenated into the
        // query exactly as stored, followed by the appKey from init.
        Request request = new Request.Builder()
                .url(mServer + "?token=" + mToken + "&accessKeyId=" + mAccessKeyId + "&appKey=" + mAppKey)
                .build();
        mWebSocket = mClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // OkHttp calls this on its socket thread, not the main thread.
                listener.onConnected();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Each text frame is parsed as one KumanMessage; ack, error, room and private
                // handling all start in receive.
                receive(webSocket, mGson.fromJson(text, KumanMessage.class));
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Fails only the sends that went out on this socket, so sends already on a newer
                // socket keep waiting for their ack.
                failPending(webSocket, "disconnected");
                listener.onDisconnect();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Logger.i(TAG + ", connection failed " + t);
                failPending(webSocket, String.valueOf(t.getMessage()));
                listener.onDisconnect();
            }
        });
    }

    public void disconnect(StatusListener listener) {
        if (mWebSocket == null) {
            listener.onFail(-1, "not connected");
            return;
        }
        // mWebSocket is cleared at once, so later sends fail immediately with "not connected";
        // sends still pending on the closed socket are failed by its close callback.
        mWebSocket.close(1000, "disconnect");
        mWebSocket = null;
        // Success is reported as soon as the close starts, before the server confirms it.
        listener.onSuccess(null);
    }

    /**
     * Disconnects and forgets the token, so a later connect needs a new config.
     */
    public void logout() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, "logout");
            mWebSocket = null;
        }
        mToken = null;
        // The room is forgotten without sending a quit, so a later quitChatRoom does nothing.
        mRoomId = null;
    }

    public void joinChatRoom(String sendToken, String sendId, String roomId, StatusListener listener) {
        // The room is stored before the join frame goes out and stays stored whatever the reply;
        // quitChatRoom uses it to address the quit.
        mRoomId = roomId;
        // sendId is the join frame's content.
        KumanMessage join = new KumanMessage("join", sendId);
        join.setRoomId(roomId);
        send(join, null, listener);
    }

    public void quitChatRoom() {
        // Needs both a stored room and an open socket. The quit frame has no msgId and no Pending
        // entry, so no ack is awaited and a failed send is not reported.
        if (mRoomId == null || mWebSocket == null) {
            return;
        }
        KumanMessage quit = new KumanMessage("quit", null);
        quit.setRoomId(mRoomId);
        mWebSocket.send(mGson.toJson(quit));
        mRoomId = null;
    }

    public void requestRoomHistoryMsg(int page, String sendId, String roomId, HNCallback<List<KumanMessage>, HNError> callback) {
        // History comes through ChatClientFactory, not the WebSocket; the callback is handed over
        // unchanged.
        new ChatClientFactory().getRoomHistoryMsgList(roomId, sendId, page, callback);
    }

    public void sendRoomMsg(String roomId, KumanMessage message, StatusListener listener) {
        // Copies only type and content into a new frame, so the caller's message object never gets
        // a msgId or roomId.
        KumanMessage frame = new KumanMessage(message.getMsgType(), message.getContent());
        frame.setRoomId(roomId);
        send(frame, null, listener);
    }

    public void sendPrivateTextMsg(String text, String sendId, String sendToken, String targetId, String targetToken, StatusListener listener) {
        // The text itself is the content; result is null, so onSuccess receives null on ack.
        sendPrivate("text", new PrivateTextMsg(), text, sendId, targetId, null, listener);
    }

    public void sendFriendCardMsg(String sendId, String friendId, String friendName, String friendAvatar, String sendToken,
                                  String targetId, String targetToken, StatusListener listener) {
        RecFriendContent content = new RecFriendContent();
        content.setFriendId(friendId);
        content.setFriendName(friendName);
        content.setFriendAvatar(friendAvatar);
        sendPrivate("recFriend", new PrivateRecFriendMsg(), content, sendId, targetId, null, listener);
    }

    public void sendLocationMsg(String sendId, String longitude, String latitude, String mapImage, String locationName,
                                String locationAddress, String sendToken, String targetId, String targetToken, StatusListener listener) {
        LocationContent content = new LocationContent();
        content.setLongitude(longitude);
        content.setLatitude(latitude);
        content.setMapImage(mapImage);
        content.setLocationName(locationName);
        content.setLocationAddress(locationAddress);
        sendPrivate("location", new PrivateLocationMsg(), content, sendId, targetId, null, listener);
    }

    /**
     * Uploads the image, then sends its url; onSuccess gets the url.
     */
    public void sendPrivateImageMsg(String path, String sendId, String sendToken, String targetId, String targetToken, StatusListener listener) {
        // When data is null, readFile has already called onFail, so nothing else happens.
        byte[] data = readFile(path, listener);
        if (data != null) {
            // The uploaded url is both the image content and the value onSuccess receives once the
            // server acks.
            new UploadFileClientFactory().uploadChatImage(data, uploaded(listener, resp ->
                    sendPrivate("image", new PrivateImageMsg(), new FileContent(resp.getTurl()), sendId, targetId, resp.getTurl(), listener)));
        }
    }

    /**
     * Uploads the recording, then sends its url and duration; onSuccess gets the url.
     */
    public void sendPrivateAudioMsg(String path, int duration, String sendId, String sendToken, String targetId, String targetToken, StatusListener listener) {
        byte[] data = readFile(path, listener);
        if (data != null) {
            new UploadFileClientFactory().uploadChatAudio(data, uploaded(listener, resp ->
                    sendPrivate("audio", new PrivateAudioMsg(), new FileContent(duration, resp.getTurl()), sendId, targetId, resp.getTurl(), listener)));
        }
    }

    /**
     * Uploads the video, then sends its url, duration and cover; onSuccess gets the UploadResp.
     */
    public void sendPrivateVideoMsg(String path, int duration, String sendId, String sendToken, String targetId, String targetToken, StatusListener listener) {
        // The video is uploaded from its path without readFile; onSuccess receives the whole
        // UploadResp, where image and audio sends pass just the url.
        new UploadFileClientFactory().uploadChatVideo(path, uploaded(listener, resp ->
                sendPrivate("video", new PrivateVideoMsg(), new FileContent(duration, resp.getTurl(), resp.getPoster()), sendId, targetId, resp, listener)));
    }

    private byte[] readFile(String path, StatusListener listener) {
        byte[] data = FileKit.fileToStream(path);
        // A null result is the only failure checked here, and it is reported with code -1.
        if (data == null) {
            listener.onFail(-1, "path is not exist");
        }
        return data;
    }

    private interface OnUploaded {
        void onUploaded(UploadResp resp);
    }

    /**
     * Adapts an upload callback. On success it runs the next step, which in every caller here is a
     * sendPrivate. On failure it passes the upload's own code and message to the StatusListener,
     * and the message is never sent.
     */
    private static HNCallback<UploadResp, HNError> uploaded(StatusListener listener, OnUploaded next) {
        return new HNCallback<UploadResp, HNError>() {
            @Override
            public void onSuccess(UploadResp resp) {
                next.onUploaded(resp);
            }

            @Override
            public void onFail(HNError error) {
                listener.onFail(error.code(), error.msg());
            }
        };
    }

    /**
     * Fills the fields shared by all private messages and stamps the time as epoch milliseconds in
     * text. It then wraps the JSON of the whole message as the content of a frame of the given
     * type; result is what onSuccess receives on ack.
     */
    private <C> void sendPrivate(String type, PrivateMsg<C> msg, C content, String sendId, String targetId, Object result, StatusListener listener) {
        msg.setSendId(sendId);
        msg.setTargetId(targetId);
        msg.setConversationType("member");
        msg.setTime(String.valueOf(System.currentTimeMillis()));
        msg.setContent(content);
        send(new KumanMessage(type, mGson.toJson(msg)), result, listener);
    }

    private void send(KumanMessage frame, Object result, StatusListener listener) {
        // The socket is read once, so the check, the Pending entry and the send all use the same
        // socket even if connect or disconnect swaps it in the meantime.
        WebSocket webSocket = mWebSocket;
        if (webSocket == null) {
            listener.onFail(-1, "not connected");
            return;
        }
        long msgId = mNextMsgId.incrementAndGet();
        // The id goes on the frame before serializing so the server's ack or error can carry it
        // back.
        frame.setMsgId(msgId);
        // The entry is registered before sending, so an ack that arrives before send returns still
        // finds it.
        mPending.put(msgId, new Pending(webSocket, listener, result));
        // OkHttp's send returns false when the socket is closing or its outgoing queue is full.
        // The remove check ensures the listener fails at most once, since failPending or a reply
        // frame may have taken the entry first.
        if (!webSocket.send(mGson.toJson(frame)) && mPending.remove(msgId) != null) {
            listener.onFail(-1, "not connected");
        }
    }

    private void failPending(WebSocket webSocket, String msg) {
        // ConcurrentHashMap allows removals while iterating; checking the remove result keeps a
        // second callback for the same entry from firing.
        for (Map.Entry<Long, Pending> entry : mPending.entrySet()) {
            if (entry.getValue().webSocket == webSocket && mPending.remove(entry.getKey()) != null) {
                entry.getValue().listener.onFail(-1, msg);
            }
        }
    }

    /**
     * Ack and error frames settle a pending send. Any other frame with a roomId is a chat room
     * frame. The rest are private messages, parsed by type from their content JSON.
     */
    private void receive(WebSocket webSocket, KumanMessage frame) {
        String type = frame.getMsgType();
        String content = frame.getContent();
        if ("ack".equals(type) || "error".equals(type)) {
            Pending pending = mPending.remove(frame.getMsgId());
            // Ids with no entry, such as one already failed by failPending, are ignored.
            if (pending == null) {
                return;
            }
            if ("ack".equals(type)) {
                pending.listener.onSuccess(pending.result);
            } else {
                // An error frame's content becomes the failure message, with code -1.
                pending.listener.onFail(-1, content);
            }
            return;
        }
        if (frame.getRoomId() != null) {
            receiveRoomMsg(frame);
            return;
        }
        OnReceivePrivateMsgListener listener = sPrivateMsgListener;
        // Without a private listener, private frames are dropped.
        if (listener == null) {
            return;
        }
        // Each case parses content into its matching Private*Msg class, "init" passes the raw
        // frame instead, and the listeners' boolean results are ignored.
        switch (type) {
            case "text":
                listener.onReceivedTextMsg(webSocket, mGson.fromJson(content, PrivateTextMsg.class));
                break;
            case "image":
                listener.onReceivedImageMsg(webSocket, mGson.fromJson(content, PrivateImageMsg.class));
                break;
            case "audio":
                listener.onReceivedAudioMsg(webSocket, mGson.fromJson(content, PrivateAudioMsg.class));
                break;
            case "video":
                listener.onReceivedVideoMsg(webSocket, mGson.fromJson(content, PrivateVideoMsg.class));
                break;
            case "apply":
                listener.onReceivedApplyMsg(webSocket, mGson.fromJson(content, PrivateApplyMsg.class));
                break;
            case "link":
                listener.onReceiveLinkMsg(webSocket, mGson.fromJson(content, PrivateLinkMsg.class));
                break;
            case "location":
                listener.onReceivedLocationMsg(webSocket, mGson.fromJson(content, PrivateLocationMsg.class));
                break;
            case "recFriend":
                listener.onReceivedRecFriendMsg(webSocket, mGson.fromJson(content, PrivateRecFriendMsg.class));
                break;
            case "init":
                listener.onReceivedInitMsg(frame);
                break;
            default:
                Logger.i(TAG + ", frame not handled: " + type);
        }
    }

    /**
     * Text and image are parsed and given the frame's roomId as chatRoomId, replacing any value
     * from the content. Audio, video and init pass the raw frame.
     */
    private void receiveRoomMsg(KumanMessage frame) {
        OnReceiveLiveMsgListener listener = sLiveMsgListener;
        if (listener == null) {
            return;
        }
        switch (frame.getMsgType()) {
            case "text":
                LiveTextMsg text = mGson.fromJson(frame.getContent(), LiveTextMsg.class);
                text.setChatRoomId(frame.getRoomId());
                listener.onReceivedTextMsg(text);
                break;
            case "image":
                LiveImageMsg image = mGson.fromJson(frame.getContent(), LiveImageMsg.class);
                image.setChatRoomId(frame.getRoomId());
                listener.onReceivedImageMsg(image);
                break;
            case "audio":
                listener.onReceivedAudioMsg(frame);
                break;
            case "video":
                listener.onReceivedVideoMsg(frame);
                break;
            case "init":
                listener.onReceivedInitMsg(frame);
                break;
            default:
                Logger.i(TAG + ", room frame not handled: " + frame.getMsgType());
        }
    }

    /**
     * A send awaiting its reply: the socket it went out on, the listener to tell, and the value
     * onSuccess receives.
     */
    private static class Pending {
        final WebSocket webSocket;
        final StatusListener listener;
        final Object result;

        Pending(WebSocket webSocket, StatusListener listener, Object result) {
            this.webSocket = webSocket;
            this.listener = listener;
            this.result = result;
        }
    }

    /**
     * Called at most once per send: onSuccess with the call's result on ack, or onFail with -1 for
     * local and server errors and with the upload's code for failed uploads.
     */
    public interface StatusListener {
        void onSuccess(Object o);

        void onFail(int errCode, String msg);
    }

    public interface OnConnectListener {
        void onConnected();

        void onDisconnect();
    }

    /**
     * Chat room callbacks; this client ignores their return values.
     */
    public interface OnReceiveLiveMsgListener {
        boolean onReceivedInitMsg(KumanMessage initMessage);

        boolean onReceivedTextMsg(LiveTextMsg liveTextMsg);

        boolean onReceivedImageMsg(LiveImageMsg liveImageMsg);

        boolean onReceivedAudioMsg(KumanMessage kumanMessage);

        boolean onReceivedVideoMsg(KumanMessage kumanMessage);
    }

    /**
     * Private message callbacks, each given the socket the frame arrived on; this client ignores
     * their return values.
     */
    public interface OnReceivePrivateMsgListener {
        boolean onReceivedTextMsg(@NonNull WebSocket webSocket, PrivateTextMsg privateTextMsg);

        boolean onReceivedImageMsg(@NonNull WebSocket webSocket, PrivateImageMsg privateImageMsg);

        boolean onReceivedAudioMsg(@NonNull WebSocket webSocket, PrivateAudioMsg privateAudioMsg);

        boolean onReceivedVideoMsg(@NonNull WebSocket webSocket, PrivateVideoMsg privateVideoMsg);

        boolean onReceivedApplyMsg(@NonNull WebSocket webSocket, PrivateApplyMsg privateApplyMsg);

        boolean onReceiveLinkMsg(@NonNull WebSocket webSocket, PrivateLinkMsg privateLinkMsg);

        boolean onReceivedLocationMsg(@NonNull WebSocket webSocket, PrivateLocationMsg privateLocationMsg);

        boolean onReceivedRecFriendMsg(@NonNull WebSocket webSocket, PrivateRecFriendMsg privateRecFriendMsg);

        boolean onReceivedInitMsg(KumanMessage initMessage);
    }
}
