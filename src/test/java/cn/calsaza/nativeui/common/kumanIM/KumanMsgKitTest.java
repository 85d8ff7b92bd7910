/*
 * Tests KumanMsgKit and ChatClientFactory against StubServer, with user 1 as the kit's sender and
 * user 2 as the raw WebSocket peer provided by ChatSession. Kit events go to a Handler on a
 * background HandlerThread and are queued as {what, obj} pairs; event() waits for one code while
 * idling the main looper. Before each test the handler is registered and then the session opened.
 * After each test the handler is removed, the session closed and the thread quit.
 */
package cn.calsaza.nativeui.common.kumanIM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import cn.calsaza.Await;
import cn.calsaza.ChatSession;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.ChatClientFactory;
import cn.calsaza.nativeui.server.resp.ChatFriendInfoResp;
import cn.calsaza.nativeui.server.resp.HNTokenResp;
import cn.calsaza.nativeui.server.resp.PageKMHistoryPrivateMsgResp;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IM kit against the stand-in server, with a plain WebSocket as the peer.
 */
@RunWith(RobolectricTestRunner.class)
public class KumanMsgKitTest {

    /**
     * Each entry holds a message's what at index 0 and its obj at index 1.
     */
    private final BlockingQueue<Object[]> mEvents = new LinkedBlockingQueue<>();
    private HandlerThread mThread;
    private Handler mHandler;
    private ChatSession mChat;

    @Before
    public void connect() throws Exception {
        mThread = new HandlerThread("events");
        mThread.start();
        // The callback returns the result of add, which is true, so the Handler treats every
        // message as handled.
        mHandler = new Handler(mThread.getLooper(), msg -> mEvents.add(new Object[]{msg.what, msg.obj}));
        // The handler is added before the session connects, so no event sent during setup is
        // missed.
        KumanMsgKit.addEventHandler(mHandler);
        mChat = new ChatSession(1, 2);
    }

    @After
    public void disconnect() {
        KumanMsgKit.removeEventHandler(mHandler);
        mChat.close();
        mThread.quit();
    }

    /**
     * Events with other codes are taken off the queue and dropped, so a later call cannot see
     * them. The main looper is idled on each pass because the kit may post work there. Gives up
     * after 10 seconds.
     */
    private Object event(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] event = mEvents.poll(100, TimeUnit.MILLISECONDS);
            if (event != null && (int) event[0] == what) {
                return event[1];
            }
        }
        throw new AssertionError("no event " + what);
    }

    private JsonObject peerMessage() throws InterruptedException {
        // Every message the peer gets in these tests must come from user 1.
        JsonObject message = mChat.peerMessage();
        assertEquals("1", message.get("sendId").getAsString());
        return message;
    }

    private void peerSends(String type, String targetId, String content) {
        mChat.peerSends(type, "2", targetId, content);
    }

    @Test
    public void sentTextIsConfirmedAndReachesThePeer() throws Exception {
        KumanMsgKit.sendText("hello");
        // The target is changed just after the send, and the confirmed message must still name
        // "2". This shows the target is read when sendText is called.
        KumanMsgKit.setTargetId("3");

        PrivateTextMsg sent = (PrivateTextMsg) event(KumanMsgKit.MSG_SEND_TEXT);
        assertEquals("hello", sent.getContent());
        assertEquals("2", sent.getTargetId());
        assertEquals("hello", peerMessage().get("content").getAsString());
    }

    @Test
    public void eachKindFromThePeerArrivesWithAReadReceipt() throws Exception {
        peerSends("text", "1", "\"hi\"");
        assertEquals("hi", ((PrivateTextMsg) event(KumanMsgKit.MSG_REPLY_TEXT)).getContent());
        peerSends("image", "1", "{\"url\":\"http://127.0.0.1/a.png\"}");
        assertEquals("http://127.0.0.1/a.png", ((PrivateImageMsg) event(KumanMsgKit.MSG_REPLY_IMAGE)).getContent().getTurl());
        peerSends("audio", "1", "{\"audioUrl\":\"http://127.0.0.1/a.mp3\",\"audioTime\":4}");
        assertEquals(4, ((PrivateAudioMsg) event(KumanMsgKit.MSG_REPLY_VOICE)).getContent().getAudioTime());
        peerSends("video", "1", "{\"audioUrl\":\"http://127.0.0.1/v.mp4\",\"poster\":\"http://127.0.0.1/v.jpg\"}");
        assertEquals("http://127.0.0.1/v.jpg", ((PrivateVideoMsg) event(KumanMsgKit.MSG_REPLY_VIDEO)).getContent().getPoster());
        peerSends("apply", "1", "\"我是Mara\"");
        assertEquals("我是Mara", ((PrivateApplyMsg) event(KumanMsgKit.MSG_REPLY_APPLY)).getContent());
        peerSends("link", "1", "{\"title\":\"Oak table\",\"price\":\"80\",\"link\":\"http://127.0.0.1/2.html\"}");
        assertEquals("80", ((PrivateLinkMsg) event(KumanMsgKit.MSG_REPLY_LINK)).getContent().getPrice());
        peerSends("location", "1", "{\"longitude\":\"121.47\",\"latitude\":\"31.23\",\"locationName\":\"Bund\"}");
        assertEquals("31.23", ((PrivateLocationMsg) event(KumanMsgKit.MSG_REPLY_LOCATION)).getContent().getLatitude());
        peerSends("recFriend", "1", "{\"friendId\":\"4\",\"friendName\":\"Ana Souza\"}");
        assertEquals("4", ((PrivateRecFriendMsg) event(KumanMsgKit.MSG_REPLY_REC_FRIEND)).getContent().getFriendId());

        // Eight kinds were sent, each addressed to user 1. Of the peer's next 16 frames, exactly 8
        // must be "read" receipts; the other frames are not checked.
        int receipts = 0;
        for (int i = 0; i < 16; i++) {
            receipts += "read".equals(mChat.peerFrame().get("msgType").getAsString()) ? 1 : 0;
        }
        assertEquals(8, receipts);
    }

    @Test
    public void aMessageForAnotherUserIsNotDispatched() throws Exception {
        // With the sender id changed to 4, a message addressed to 1 must bring only an "ack" to
        // the peer: no event within 1 second and no further frame, such as a read receipt, within
        // 0.5 seconds.
        KumanMsgKit.setSendId("4");
        peerSends("text", "1", "\"not for 4\"");
        assertEquals("ack", mChat.peerFrame().get("msgType").getAsString());
        assertNull(mEvents.poll(1, TimeUnit.SECONDS));
        assertNull(mChat.peerFrames.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void anImageIsUploadedThenSent() throws Exception {
        // The fixed seed makes the 4000 random bytes repeatable; they do not have to be a real
        // JPEG.
        byte[] image = new byte[4000];
        new java.util.Random(10).nextBytes(image);
        File file = File.createTempFile("chat", ".jpg");
        Files.write(file.toPath(), image);

        KumanMsgKit.sendImage(file.getPath());

        // The uploaded URL is downloaded and compared byte for byte, and the same URL must appear
        // in the image message the peer receives.
        String url = ((PrivateImageMsg) event(KumanMsgKit.MSG_SEND_IMAGE)).getContent().getUrl();
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(image, response.body().bytes());
        }
        assertEquals(url, peerMessage().getAsJsonObject("content").get("url").getAsString());
    }

    @Test
    public void aFailedSendReportsMinusOne() throws Exception {
        // The obj of MSG_SEND_ERROR is the error text: the server's message for an unknown target,
        // then "path is not exist" for a file that is not there.
        KumanMsgKit.setTargetId("99");
        KumanMsgKit.sendText("to nobody");
        assertEquals("unknown user 99", event(KumanMsgKit.MSG_SEND_ERROR));

        KumanMsgKit.sendImage("/no/such/image.jpg");
        assertEquals("path is not exist", event(KumanMsgKit.MSG_SEND_ERROR));
    }

    @Test
    public void aChatRoomJoinsSendsAndKeepsItsHistory() throws Exception {
        // Adapts the StatusListener to an Await. Only the error code is stored, and the message
        // text is dropped.
        Await<Object, Integer> joined = new Await<>();
        KumanMsgKit.joinChatRoom("room-7", new KumanIMClient.StatusListener() {
            @Override
            public void onSuccess(Object o) {
                joined.onSuccess(o);
            }

            @Override
            public void onFail(int errCode, String msg) {
                joined.onFail(errCode);
            }
        });
        assertNull(joined.await().error);
        // MSG_INIT is awaited after the join and before sending, so the room message is sent only
        // once the kit reports it is ready.
        event(KumanMsgKit.MSG_INIT);

        KumanMsgKit.sendRoomMessage(new KumanMessage("text", "{\"sendId\":\"1\",\"content\":\"hi room\"}"));
        LiveTextMsg text = (LiveTextMsg) event(KumanMsgKit.MSG_ROOM_ARRIVED_TEXT);
        assertEquals("room-7", text.getChatRoomId());
        assertEquals("hi room", text.getContent());

        Await<List<KumanMessage>, HNError> history = new Await<>();
        // Asks for page 1 of the room history; its first entry must contain the text just sent.
        KumanMsgKit.requestRoomMsgList(1, history);
        assertTrue(history.await().result.get(0).getContent().contains("hi room"));
    }

    @Test
    public void historyPagesNewestFirstWithTheTotal() throws Exception {
        // Users 3 and 4 are separate from the session's users 1 and 2, so their history holds only
        // the messages sent below.
        HNTokenResp three = ChatSession.token(3);
        HNTokenResp four = ChatSession.token(4);
        WebSocket sender = ChatSession.socket(three, new WebSocketListener() {
        });
        for (int i = 0; i < 12; i++) {
            // Sends 12 messages with msgId 0 to 11 and content m0 to m11. The inner JSON is
            // escaped twice because it travels as a string inside the frame's JSON.
            sender.send("{\"msgType\":\"text\",\"msgId\":" + i + ",\"content\":\"{\\\"sendId\\\":\\\"3\\\",\\\"targetId\\\":\\\"4\\\",\\\"content\\\":\\\"m" + i + "\\\"}\"}");
        }
        sender.close(1000, null);
        // Waits 500 ms after closing so the server can receive the frames before the history is
        // read.
        Thread.sleep(500);
        ChatClientFactory factory = new ChatClientFactory();

        Await<PageKMHistoryPrivateMsgResp, HNError> first = new Await<>();
        factory.getPrivateChatMsgList("4", four.getToken(), three.getToken(), 1, first);
        // Twelve messages with 10 on page 1, newest first (m11 at index 0), and 2 pages in total.
        // Page 2 then holds the last 2, with m0 at index 1.
        assertEquals(10, first.await().result.getPageMsgList().size());
        assertTrue(first.result.getPageMsgList().get(0).getContent().contains("m11"));
        assertEquals(2, first.result.getPageInfo().getTotalPage());

        Await<PageKMHistoryPrivateMsgResp, HNError> second = new Await<>();
        factory.getPrivateChatMsgList("4", four.getToken(), three.getToken(), 2, second);
        assertTrue(second.await().result.getPageMsgList().get(1).getContent().contains("m0"));

        Await<PageKMHistoryPrivateMsgResp, HNError> wrongToken = new Await<>();
        // The token arguments are swapped relative to the first call, which must give the error
        // "bad token".
        factory.getPrivateChatMsgList("4", three.getToken(), four.getToken(), 1, wrongToken);
        assertEquals("bad token", wrongToken.await().error.msg());
    }

    @Test
    public void friendsAreSearchedAskedForAndAgreedTo() throws Exception {
        ChatClientFactory factory = new ChatClientFactory();
        Await<List<ChatFriendInfoResp>, HNError> none = new Await<>();
        factory.searchFriend("nobody-by-this-name", none);
        // A name that matches no one gives an error, "no data", rather than an empty list.
        assertEquals("no data", none.await().error.msg());

        Await<Boolean, HNError> asked = new Await<>();
        // This call must make the kit's user receive an apply message. Friendship is then still
        // false, and becomes true only after the call with the arguments reversed.
        factory.addFriend("2", "1", asked);
        assertTrue(asked.await().result);
        assertTrue(((PrivateApplyMsg) event(KumanMsgKit.MSG_REPLY_APPLY)).getContent().startsWith("我是Mara"));
        Await<Boolean, HNError> notYet = new Await<>();
        factory.verifyFriendship("1", "2", notYet);
        assertFalse(notYet.await().result);

        Await<Boolean, HNError> agreed = new Await<>();
        factory.addFriend("1", "2", agreed);
        assertTrue(agreed.await().result);
        Await<Boolean, HNError> friends = new Await<>();
        factory.verifyFriendship("2", "1", friends);
        assertTrue(friends.await().result);
    }
}
