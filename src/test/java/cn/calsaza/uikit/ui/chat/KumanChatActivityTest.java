/*
 * Drives the private chat screen under Robolectric against a live chat server, with a second
 * OkHttp WebSocket acting as the other user. peer() logs that user in and queues every frame it
 * receives, frame() blocks on that queue, and peerSends() pushes messages from the other side.
 * open() launches the screen through its own static open helper so the real intent extras are
 * used. row() forces a full layout so any adapter position has a view holder. The tests cover
 * history paging, live and sent messages, a friend request, and the attachment panel's photo,
 * video and location buttons.
 */
package cn.calsaza.uikit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.Await;
import cn.calsaza.ChatSession;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.kumanIM.KMUserInfo;
import cn.calsaza.nativeui.server.client.ChatClientFactory;
import cn.calsaza.nativeui.server.resp.HNTokenResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.chat.model.HNChatMsg;
import cn.calsaza.uikit.ui.widget.FaceEditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The private chat screen against the stand-in server, with a plain WebSocket as the peer.
 */
@RunWith(RobolectricTestRunner.class)
public class KumanChatActivityTest {

    /**
     * Frames the peer socket receives, parsed as JSON. The OkHttp listener thread fills this queue
     * and frame() drains it on the test thread, so it has to be a thread-safe blocking queue.
     */
    private final BlockingQueue<JsonObject> mPeerFrames = new LinkedBlockingQueue<>();
    private WebSocket mPeer;
    private ActivityController<KumanChatActivity> mController;
    private KumanChatActivity mActivity;
    private RecyclerView mChat;

    /**
     * Fetches a token for userId and opens the peer socket. The first frame must be "init". It is
     * consumed here so later frame() calls see only frames that arrive after login.
     */
    private void peer(int userId) throws Exception {
        HNTokenResp token = ChatSession.token(userId);
        mPeer = ChatSession.socket(token, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                mPeerFrames.add(JsonParser.parseString(text).getAsJsonObject());
            }
        });
        assertEquals("init", frame().get("msgType").getAsString());
    }

    private JsonObject frame() throws InterruptedException {
        // Waits up to ten seconds. poll returns null on timeout, and that fails the test with a
        // message instead of a later NullPointerException.
        JsonObject frame = mPeerFrames.poll(10, TimeUnit.SECONDS);
        assertTrue("the peer got nothing", frame != null);
        return frame;
    }

    /**
     * The outer frame's content is a JSON string that holds the inner object, and JsonPrimitive
     * escapes its quotes. The content argument is raw JSON, so text must arrive already quoted.
     * For example, peerSends("text", "3", "2", "\"hi\"") sends
     * {"msgType":"text","msgId":1,"content":"{\"sendId\":\"3\",\"targetId\":\"2\",\"time\":\"…\",\"content\":\"hi\"}"}.
     * msgId is always 1.
     */
    private void peerSends(String type, String sendId, String targetId, String content) {
        mPeer.send("{\"msgType\":\"" + type + "\",\"msgId\":1,\"content\":" + new com.google.gson.JsonPrimitive(
                "{\"sendId\":\"" + sendId + "\",\"targetId\":\"" + targetId + "\",\"time\":\"" + System.currentTimeMillis()
                        + "\",\"content\":" + content + "}") + "}");
    }

    private void open(String me, String other) throws Exception {
        // A plain host activity lets KumanChatActivity.open call startActivity. The captured
        // intent then builds the chat screen, so the test uses exactly the extras that open
        // writes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KumanChatActivity.open(host, new KMUserInfo(me, "", ""), new KMUserInfo(other, "", ""));
        mController = Robolectric.buildActivity(KumanChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible();
        mActivity = mController.get();
        mChat = mActivity.findViewById(R.id.recycler_chat);
    }

    @After
    public void close() {
        // The activity is torn down before the peer closes. 1000 is the normal WebSocket closure
        // code.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        if (mPeer != null) {
            mPeer.close(1000, null);
        }
    }

    /**
     * Counts adapter items, which includes rows that have not been laid out.
     */
    private int rows() {
        return mChat.getAdapter().getItemCount();
    }

    private View row(int position) {
        // A height of 100000 makes the RecyclerView lay out every row, so
        // findViewHolderForAdapterPosition is non-null for any position. With a screen-sized
        // height, off-screen rows would have no holder.
        mChat.measure(1080, 100000);
        mChat.layout(0, 0, 1080, 100000);
        return mChat.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the window x coordinate of a child view in the given row. The tests use it to tell
     * whether a message sits on the left or the right.
     */
    private int x(int position, int id) {
        int[] at = new int[2];
        row(position).findViewById(id).getLocationInWindow(at);
        return at[0];
    }

    private String text(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void historyPagesLiveMessagesAndSending() throws Exception {
        peer(3);
        // Twelve history messages go from user 3 to user 2. Each waits for its "ack" before the
        // next is sent, so the server has stored all of them before the screen opens.
        for (int i = 0; i < 12; i++) {
            peerSends("text", "3", "2", "\"h" + i + "\"");
            assertEquals("ack", frame().get("msgType").getAsString());
        }
        open("2", "3");
        // The first page holds the ten newest of the twelve, h2 to h11. The condition also waits
        // for the title to show the peer's name from the server.
        Await.until(() -> rows() == 10 && "tomasz".contentEquals(((TextView) mActivity.findViewById(R.id.tv_username)).getText()));
        assertEquals("h2", text(0));
        assertEquals("h11", text(9));
        assertEquals(HNChatMsg.TYPE_LEFT, mChat.getAdapter().getItemViewType(0));

        View refresh = mActivity.findViewById(R.id.refreshLayout);
        long now = SystemClock.uptimeMillis();
        // A 390-pixel downward drag on the refresh layout triggers pull-down. That loads the older
        // page, and its two rows, h0 and h1, join at the top for a total of 12.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
        Await.until(() -> rows() == 12);
        assertEquals("h0", text(0));

        Thread.sleep(500);
        FaceEditText type = mActivity.findViewById(R.id.et_type);
        // A send action with empty text must not send anything. The next frame read has to be
        // "hello", so a blank message would fail this check.
        type.setText("");
        type.onEditorAction(EditorInfo.IME_ACTION_SEND);
        type.setText("hello");
        type.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The outgoing frame's content is itself a JSON string, so it is parsed a second time to
        // reach the text.
        JsonObject sent = JsonParser.parseString(frame().get("content").getAsString()).getAsJsonObject();
        assertEquals("hello", sent.get("content").getAsString());
        Await.until(() -> rows() == 13);
        assertEquals(HNChatMsg.TYPE_RIGHT, mChat.getAdapter().getItemViewType(12));
        assertEquals("hello", text(12));

        // Four more kinds arrive from the peer, one row each, taking the count from 13 to 17 in
        // the order text, image, location, friend card.
        peerSends("text", "3", "2", "\"hi back\"");
        peerSends("image", "3", "2", "{\"url\":\"http://127.0.0.1:8088/static/p.png\"}");
        peerSends("location", "3", "2", "{\"latitude\":\"31.23\",\"longitude\":\"121.47\",\"locationName\":\"Bund\"}");
        peerSends("recFriend", "3", "2", "{\"friendId\":\"4\",\"friendName\":\"Ana Souza\"}");
        Await.until(() -> rows() == 17);
        assertEquals("hi back", text(13));
        // On an own row the avatar lies to the right of the text. On a peer's row it lies to the
        // left.
        assertTrue("own message on the right", x(12, R.id.iv_avatar) > x(12, R.id.tv_text));
        assertTrue("peer's message on the left", x(13, R.id.iv_avatar) < x(13, R.id.tv_text));
        assertEquals(View.VISIBLE, row(14).findViewById(R.id.iv_img).getVisibility());
        assertEquals("Bund", ((TextView) row(15).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Ana Souza", ((TextView) row(16).findViewById(R.id.tv_friend_name)).getText().toString());
        assertEquals(HNChatMsg.TYPE_LEFT, mChat.getAdapter().getItemViewType(16));

        // The recommend-friend button starts RecommendFriendActivity and passes the current chat
        // peer's display name from the server.
        mActivity.findViewById(R.id.tv_recommend_friend).performClick();
        Intent card = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("Mara", card.getStringExtra(RecommendFriendActivity.EXTRA_CURRENT_NAME));
    }

    @Test
    public void aFriendRequestIsShownAndAgreedTo() throws Exception {
        peer(2);
        // User 4 opens a chat with user 2 that has no history, so the add-friend bar shows and
        // pull-down ends up disabled.
        open("4", "2");
        // Live messages count once the history has loaded; an empty one turns pull-down off.
        Await.until(() -> mActivity.findViewById(R.id.layout_add_friend).getVisibility() == View.VISIBLE
                && !mActivity.findViewById(R.id.refreshLayout).isEnabled());

        Await<Boolean, HNError> asked = new Await<>();
        // User 2 asks user 4 for friendship through the client API. The request reaches the open
        // screen live and brings up the apply panel.
        new ChatClientFactory().addFriend("2", "4", asked);
        assertTrue(asked.await().result);
        Await.until(() -> mActivity.findViewById(R.id.layout_apply_friend).getVisibility() == View.VISIBLE);

        // Agreeing hides the panel and shows the success toast. verifyFriendship then confirms the
        // server stored the friendship.
        mActivity.findViewById(R.id.tv_agree).performClick();
        Await.until(() -> mActivity.findViewById(R.id.layout_apply_friend).getVisibility() == View.GONE);
        assertEquals(mActivity.getString(R.string.add_friend_success), ShadowToast.getTextOfLatestToast());
        Await<Boolean, HNError> friends = new Await<>();
        new ChatClientFactory().verifyFriendship("2", "4", friends);
        assertTrue(friends.await().result);
    }

    @Test
    public void thePanelSendsAPhotoChecksAVideoAndOpensTheLocationScreen() throws Exception {
        peer(2);
        open("1", "2");
        // This chat may have nothing to wait for, so the test waits one wall-clock second for the
        // history load to settle.
        long loaded = System.currentTimeMillis() + 1000;
        Await.until(() -> System.currentTimeMillis() > loaded);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // A 20×20 PNG in a temp file stands in for the picked gallery image.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mActivity.findViewById(R.id.tv_pic).performClick();
        ShadowActivity.IntentForResult album = shadowOf(mActivity).getNextStartedActivityForResult();
        // The photo button starts the picker with request code 111. The result is fed back on that
        // same request.
        assertEquals(111, album.requestCode);
        shadowOf(mActivity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Await.until(() -> rows() > 0 && mChat.getAdapter().getItemViewType(rows() - 1) == HNChatMsg.TYPE_RIGHT
                && row(rows() - 1).findViewById(R.id.iv_img).getVisibility() == View.VISIBLE);
        JsonObject image;
        // Other frames may reach the peer before the image message, so this loop discards them
        // until an "image" frame arrives.
        do {
            image = frame();
        } while (!"image".equals(image.get("msgType").getAsString()));

        File video = File.createTempFile("video", ".mp4");
        try (RandomAccessFile large = new RandomAccessFile(video, "rw")) {
            // setLength reserves 101 × 1024 × 1024 = 105,906,176 bytes without writing them, which
            // makes a file just over 100 MiB that is cheap to create.
            large.setLength(101L * 1024 * 1024);
        }
        mActivity.findViewById(R.id.tv_capture).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(mActivity).getNextStartedActivityForResult();
        shadowOf(mActivity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent()
                .putExtra(ChooseCaptureActivity.EXTRA_FILE_PATH, video.getPath()).putExtra(ChooseCaptureActivity.EXTRA_FILE_TYPE, 2));
        assertEquals(mActivity.getString(R.string.video_too_large), ShadowToast.getTextOfLatestToast());
        // No frame within 500 ms confirms that the oversized video was never sent.
        assertNull(mPeerFrames.poll(500, TimeUnit.MILLISECONDS));
        video.delete();

        mActivity.findViewById(R.id.tv_location).performClick();
        // The location button's start runs from the main looper, so it is idled before the started
        // intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AMapSendLocationActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
