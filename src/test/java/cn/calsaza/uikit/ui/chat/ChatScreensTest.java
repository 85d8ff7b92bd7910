/*
 * Robolectric tests for three chat screens. The first drives RecommendFriendActivity through
 * loading friends, an empty search, a matching search and the send dialog, and checks what the
 * peer of a ChatSession receives. The second shows ViewLargeImageDialogFragment and closes it with
 * a tap. The third feeds touch events to a RecordView and collects the hints it raises and the
 * EventOnRecordFinish events it posts, received by this test instance while it is subscribed to
 * the default EventBus.
 */
package cn.calsaza.uikit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.Await;
import cn.calsaza.ChatSession;
import cn.calsaza.nativeui.common.event.EventOnRecordFinish;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.post.record.RecordHintListener;
import cn.calsaza.uikit.ui.widget.RecordView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * Without a measure and layout pass a RecyclerView has no view holders to click.
     */
    private static void layout(View view) {
        view.measure(1080, 1920);
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aFriendCardIsChosenSearchedForAndSent() throws Exception {
        // The session is created before the screen opens and closed at the end; peerMessage is
        // read after the send to get what arrived.
        ChatSession chat = new ChatSession(3, 1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecommendFriendActivity.open(host, "3", "tomasz");
        RecommendFriendActivity activity = Robolectric.buildActivity(RecommendFriendActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        RecyclerView friends = activity.findViewById(R.id.recycler_friend);
        Await.until(() -> friends.getAdapter().getItemCount() == 2);

        EditText search = activity.findViewById(R.id.et_search);
        // A query with no match shows the no-data view; the second query matches one of the two
        // friends and shows the search list.
        search.setText("zzz");
        activity.findViewById(R.id.tv_search).performClick();
        Await.until(() -> activity.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        search.setText("souza");
        activity.findViewById(R.id.tv_search).performClick();
        RecyclerView found = activity.findViewById(R.id.recycler_search_friend);
        Await.until(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getItemCount() == 1);

        layout(found);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The dialog fragment is committed asynchronously, so the looper is drained before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment card = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SendFriendDialogFragment");
        Dialog dialog = card.getDialog();
        // The title names the receiver passed to open, and the ID line comes from the chosen
        // friend.
        assertEquals("Send this card to tomasz?", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("ID: 4", ((TextView) dialog.findViewById(R.id.tv_id)).getText().toString());
        dialog.findViewById(R.id.tv_send).performClick();

        JsonObject sent = chat.peerMessage();
        assertEquals("Ana Souza", sent.getAsJsonObject("content").get("friendName").getAsString());
        // The screen finishes on its own after the send, so the test waits for it.
        Await.until(activity::isFinishing);
        chat.close();
    }

    @Test
    public void theLargeImageFillsTheScreenAndATapClosesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewLargeImageDialogFragment fragment = ViewLargeImageDialogFragment.newInstance("http://127.0.0.1:8088/static/b1.png");
        fragment.show(activity.getSupportFragmentManager(), "large");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        SimpleDraweeView image = dialog.findViewById(R.id.iv_large_image);
        // A non-null controller shows an image load was set up for the URL.
        assertNotNull(image.getController());
        image.performClick();
        // Dismissing goes through the looper, so it must run before the dialog reports it is
        // hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Filled only while this instance is registered on the default EventBus, between register and
     * unregister in the recording test.
     */
    private final List<EventOnRecordFinish> mRecords = new ArrayList<>();

    @Subscribe
    public void onRecordFinish(EventOnRecordFinish event) {
        mRecords.add(event);
    }

    private static void touch(View view, int action, float y) {
        // Each event is stamped with the current uptime, with x fixed at 10 and the given y.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void aRecordingIsPostedWhenLongEnoughAndDroppedWhenCancelledOrShort() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordView record = new RecordView(activity, null);
        activity.setContentView(record);
        List<String> hints = new ArrayList<>();
        record.setShowRecordHintListener(new RecordHintListener() {
            @Override
            public void onShowSlideCancel() {
                hints.add("slide");
            }

            @Override
            public void onShowLoosenCancel() {
                hints.add("loosen");
            }

            @Override
            public void onShowRecordTooShort() {
                hints.add("short");
            }

            @Override
            public void onHideHint() {
                hints.add("hide");
            }
        });
        record.initPage(activity);
        // Registered after setup so only this test's recordings are collected, and unregistered
        // before the assertions so the bus keeps no reference to this instance.
        EventBus.getDefault().register(this);

        touch(record, MotionEvent.ACTION_DOWN, 10);
        // 3200 ms of fake time between down and up is reported as a recording time of 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        touch(record, MotionEvent.ACTION_UP, 10);
        assertEquals(1, mRecords.size());
        assertEquals(3, mRecords.get(0).getRecordTime());
        assertTrue(mRecords.get(0).getRecordPath().startsWith(activity.getCacheDir().getPath()));

        // A 300 ms press is too short and posts nothing, raising the "short" hint; a 2000 ms press
        // dragged to y = -1000 and released there is cancelled and posts nothing either.
        touch(record, MotionEvent.ACTION_DOWN, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(record, MotionEvent.ACTION_UP, 10);
        touch(record, MotionEvent.ACTION_DOWN, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        touch(record, MotionEvent.ACTION_MOVE, -1000);
        touch(record, MotionEvent.ACTION_UP, -1000);
        EventBus.getDefault().unregister(this);

        assertEquals(1, mRecords.size());
        assertTrue(hints.contains("short"));
        // The second-to-last hint must be "loosen", from the drag away before release.
        assertEquals("loosen", hints.get(hints.size() - 2));
    }
}
