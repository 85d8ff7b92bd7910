/*
 * Robolectric tests for ChatAdapter: how each message kind binds on the left, right or centre,
 * which taps reach which listener callback, and when time labels show. Each test instance builds
 * its own activity, adapter and RecyclerView. listen attaches them and installs a listener that
 * logs each callback as a short string in mClicks, so a single list comparison checks both which
 * callbacks fired and their order. row lays the list out in a very tall area before returning one
 * row's view.
 */
package cn.calsaza.uikit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.chat.adapter.ChatAdapter;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ChatAdapter mAdapter = new ChatAdapter(mActivity);
    private final RecyclerView mRecycler = new RecyclerView(mActivity);
    private final List<String> mClicks = new ArrayList<>();

    private View row(int position) {
        // A height of 100000 pixels lets every row in these tests be laid out at once, so no
        // holder lookup comes back empty.
        mRecycler.measure(1080, 100000);
        mRecycler.layout(0, 0, 1080, 100000);
        return mRecycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void listen() {
        mRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecycler.setAdapter(mAdapter);
        mActivity.setContentView(mRecycler);
        mAdapter.setOnClickMsgListener(new ChatAdapter.OnClickMsgListener() {
            @Override
            public void onClickAudio(int position, AudioChatContent audio, String path) {
                mClicks.add("audio " + position + " " + path);
            }

            @Override
            public void onViewImageFile(String url) {
                mClicks.add("image " + url);
            }

            @Override
            public void onViewVideo(String path) {
                mClicks.add("video " + path);
            }

            @Override
            public void onClickSendUser() {
                mClicks.add("me");
            }

            @Override
            public void onClickTargetUser() {
                mClicks.add("peer");
            }

            @Override
            public void onClickLocation(LocationChatContent locationContent) {
                mClicks.add("location " + locationContent.getLocationName());
            }

            @Override
            public void onClickFriendCard(RecFriendChatContent recFriendContent) {
                mClicks.add("card " + recFriendContent.getFriendId());
            }

            @Override
            public void onClickLink(String url) {
                mClicks.add("link " + url);
            }
        });
    }

    @Test
    public void eachKindOfMessageIsBoundOnItsSide() {
        listen();
        long t = 1_700_000_000_000L;
        List<HNChatMsg> messages = new ArrayList<>(Arrays.asList(
                new HNChatMsg(HNChatMsg.TYPE_LEFT, t, new TextChatContent(ChatContent.ContentType.TEXT, "hi [smile]", "a.png")),
                new HNChatMsg(HNChatMsg.TYPE_RIGHT, t, new ImageChatContent("http://127.0.0.1:8088/i.png", "b.png")),
                new HNChatMsg(HNChatMsg.TYPE_LEFT, t, new AudioChatContent("http://127.0.0.1:8088/a.m4a", 10, "a.png", false)),
                new HNChatMsg(HNChatMsg.TYPE_RIGHT, t, new VideoChatContent("http://127.0.0.1:8088/v.mp4", "http://127.0.0.1:8088/v.jpg", 0, "b.png", false)),
                new HNChatMsg(HNChatMsg.TYPE_LEFT, t, new ApplyChatContent("我是Mara", "a.png")),
                new HNChatMsg(HNChatMsg.TYPE_RIGHT, t, new LocationChatContent("b.png", "31.2", "121.4", "Bund", "Zhongshan Rd", "")),
                new HNChatMsg(HNChatMsg.TYPE_LEFT, t, new RecFriendChatContent("a.png", "4", "Ana Souza", "c.png")),
                new HNChatMsg(HNChatMsg.TYPE_CENTER, t, new LinkChatContent("", "Oak table", "<b>80</b>", "http://127.0.0.1:8088/2.html", "a.png")),
                new HNChatMsg(HNChatMsg.TYPE_CENTER, t, new HintChatContent("You are friends now", null)),
                new HNChatMsg(HNChatMsg.TYPE_LEFT, t, new VideoChatContent("http://127.0.0.1:8088/w.mp4", "http://127.0.0.1:8088/w.jpg", 0, "a.png", false))));
        // refresh replaces the adapter's list with these ten messages.
        mAdapter.refresh(messages);

        // The "[smile]" token in the text becomes exactly one ImageSpan.
        Spanned text = (Spanned) ((TextView) row(0).findViewById(R.id.tv_text)).getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        // The left row's avatar reports the peer and the right row's reports the sender, giving
        // "peer" then "me" in the log.
        row(0).findViewById(R.id.iv_avatar).performClick();
        row(1).findViewById(R.id.iv_avatar).performClick();
        row(1).findViewById(R.id.iv_img).performClick();

        View voice = row(2);
        // The voice bubble grows with duration: 10 seconds gives dip2px(10 * 3 + 60), a width of
        // 90 dp, and the label reads 10".
        assertEquals(DensityUtil.dip2px(mActivity, 10 * 3 + 60), voice.findViewById(R.id.tv_voice).getLayoutParams().width);
        assertEquals("10\"", text(voice, R.id.tv_voice_duration));
        // Tapping the voice row logs its position and URL and starts the gif;
        // refreshVoiceComplete(2) stops it, and the row is looked up afresh after each change.
        voice.performClick();
        GifDrawable gif = (GifDrawable) ((android.widget.ImageView) row(2).findViewById(R.id.gif_voice)).getDrawable();
        assertTrue(gif.isRunning());
        mAdapter.refreshVoiceComplete(2);
        assertEquals(false, ((GifDrawable) ((android.widget.ImageView) row(2).findViewById(R.id.gif_voice)).getDrawable()).isRunning());

        row(3).findViewById(R.id.layout_video).performClick();
        assertEquals("Friend request: 我是Mara", text(row(4), R.id.tv_apply));
        row(5).findViewById(R.id.layout_location).performClick();
        assertEquals("ID: 4", text(row(6), R.id.tv_friend_id));
        row(6).findViewById(R.id.layout_friend_card).performClick();
        // The price "<b>80</b>" is shown as "80", so its markup is rendered rather than printed.
        assertEquals("80", text(row(7), R.id.tv_link_price));
        row(7).findViewById(R.id.layout_link).performClick();
        assertEquals("You are friends now", text(row(8), R.id.tv_hint));
        // The hint row still contains layout_link but keeps it hidden.
        assertEquals(View.GONE, row(8).findViewById(R.id.layout_link).getVisibility());
        // A video tap is reported from either side, the left here and the right above.
        row(9).findViewById(R.id.layout_video).performClick();

        // The row that played a voice message shows text now; a tap on it plays nothing.
        messages.set(2, new HNChatMsg(HNChatMsg.TYPE_LEFT, t, new TextChatContent(ChatContent.ContentType.TEXT, "later", "a.png")));
        mAdapter.refresh(messages);
        row(2).performClick();

        // Nine entries, in the order of the taps above.
        assertEquals(Arrays.asList("peer", "me", "image http://127.0.0.1:8088/i.png", "audio 2 http://127.0.0.1:8088/a.m4a",
                "video http://127.0.0.1:8088/v.mp4", "location Bund", "card 4", "link http://127.0.0.1:8088/2.html",
                "video http://127.0.0.1:8088/w.mp4"), mClicks);
    }

    @Test
    public void timeLabelsShowAfterFiveMinutesAndHistoryGoesFirst() {
        listen();
        long t = 1_700_000_000_000L;
        // addChat places the newest message at t + 60 s, and addHistoryMsgList puts the two
        // history messages before it in the given order, giving old, mid, new.
        mAdapter.addChat(new HNChatMsg(HNChatMsg.TYPE_RIGHT, t + 60_000, new TextChatContent(ChatContent.ContentType.TEXT, "new", "b.png")));
        mAdapter.addHistoryMsgList(Arrays.asList(
                new HNChatMsg(HNChatMsg.TYPE_LEFT, t - 400_000, new TextChatContent(ChatContent.ContentType.TEXT, "old", "a.png")),
                new HNChatMsg(HNChatMsg.TYPE_LEFT, t, new TextChatContent(ChatContent.ContentType.TEXT, "mid", "a.png"))));

        assertEquals("old", text(row(0), R.id.tv_text));
        assertEquals("new", text(row(2), R.id.tv_text));
        // Labels follow the gaps: the first row has one, mid comes 400 s after old, over five
        // minutes, so it shows one, and new is only 60 s after mid, so it does not.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_chattime).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.tv_chattime).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.tv_chattime).getVisibility());
    }
}
