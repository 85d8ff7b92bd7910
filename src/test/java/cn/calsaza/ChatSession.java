/*
 * Builds a two-user chat for tests: it starts StubServer, fetches a token for each user id through
 * ChatClientFactory, sets KumanMsgKit up with the first user as sender and the second as target,
 * and opens a raw OkHttp WebSocket for the second user as the peer. Every text frame the peer
 * receives is parsed to a JSON object and queued in peerFrames, so tests read frames in arrival
 * order through peerFrame or peerMessage. The constructor blocks until the kit reports it is
 * connected and the peer has received its first "init" frame. close logs the kit out and then
 * closes the peer socket.
 */
package cn.calsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.kumanIM.KumanIMClient;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;
import cn.calsaza.nativeui.server.client.ChatClientFactory;
import cn.calsaza.nativeui.server.resp.HNTokenResp;
import cn.calsaza.stub.StubServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A chat between a local user, connected through KumanMsgKit, and a peer on a plain WebSocket,
 * both on the stand-in server.
 */
public class ChatSession {

    public final WebSocket peer;
    public final BlockingQueue<JsonObject> peerFrames = new LinkedBlockingQueue<>();

    /**
     * StubServer is started before each request so the token call has a server to reach. The
     * answer comes back through an Await, whose await runs the main looper until the callback
     * fires and fails after 30 seconds.
     */
    public static HNTokenResp token(int userId) throws Exception {
        StubServer.start(StubServer.PORT);
        Await<HNTokenResp, HNError> token = new Await<>();
        new ChatClientFactory().requestKumanToken(userId, token);
        return token.await().result;
    }

    /**
     * The socket URL is the server address carried in the token response, with the token appended
     * as the "token" query parameter.
     */
    public static WebSocket socket(HNTokenResp token, WebSocketListener listener) {
        return new OkHttpClient().newWebSocket(new Request.Builder().url(token.getServer() + "?token=" + token.getToken()).build(), listener);
    }

    /**
     * Connects the local user through KumanMsgKit, with the peer as its target, and the peer.
     */
    public ChatSession(int me, int other) throws Exception {
        HNTokenResp mine = token(me);
        HNTokenResp theirs = token(other);
        KumanMsgKit.setSendId(String.valueOf(me));
        KumanMsgKit.setSendToken(mine.getToken());
        KumanMsgKit.setTargetId(String.valueOf(other));
        KumanMsgKit.setTargetToken(theirs.getToken());
        // onConnected may arrive on another thread, so a latch lets the constructor block for at
        // most 10 seconds. A disconnect is ignored.
        CountDownLatch connected = new CountDownLatch(1);
        KumanMsgKit.connect(mine.getServer(), mine.getToken(), mine.getAccessKeyId(), new KumanIMClient.OnConnectListener() {
            @Override
            public void onConnected() {
                connected.countDown();
            }

            @Override
            public void onDisconnect() {
            }
        });
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        // The peer connects only after the kit is connected. Each incoming text must be a JSON
        // object, because it is parsed with getAsJsonObject.
        peer = socket(theirs, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                peerFrames.add(JsonParser.parseString(text).getAsJsonObject());
            }
        });
        // The "init" frame is taken off the queue here, so tests start with only the frames that
        // come after it.
        assertEquals("init", peerFrame().get("msgType").getAsString());
    }

    public JsonObject peerFrame() throws InterruptedException {
        // Waits up to 10 seconds; a null from the poll fails the assertion with the given text.
        JsonObject frame = peerFrames.poll(10, TimeUnit.SECONDS);
        assertNotNull("the peer got nothing", frame);
        return frame;
    }

    /**
     * The next message the peer gets, as the message JSON.
     */
    public JsonObject peerMessage() throws InterruptedException {
        // A frame holds the message as a JSON string in "content", so that string is parsed a
        // second time.
        return JsonParser.parseString(peerFrame().get("content").getAsString()).getAsJsonObject();
    }

    /**
     * The peer sends a message of the type; content is the message's content as JSON.
     */
    public void peerSends(String type, String sendId, String targetId, String content) {
        // The message is built by concatenation. The ids are quoted, the time is the current
        // millis as a string, and content is spliced in raw, so callers must pass valid JSON:
        // "\"hi\"" for text, or an object for the other kinds. The message is then wrapped in a
        // frame with msgType, the message as a string, and a fixed msgId of 1.
        String message = "{\"sendId\":\"" + sendId + "\",\"targetId\":\"" + targetId + "\",\"time\":\""
                + System.currentTimeMillis() + "\",\"content\":" + content + "}";
        JsonObject frame = new JsonObject();
        frame.addProperty("msgType", type);
        frame.addProperty("content", message);
        frame.addProperty("msgId", 1);
        peer.send(frame.toString());
    }

    public void close() {
        KumanMsgKit.logout();
        // 1000 is the WebSocket normal-closure code; the reason is left out.
        peer.close(1000, null);
    }
}
