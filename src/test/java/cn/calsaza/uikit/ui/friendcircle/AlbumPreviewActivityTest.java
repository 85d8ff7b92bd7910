/*
 * Tests AlbumPreviewActivity's selection rules. open() builds a PreviewAlbumInfo and launches the
 * screen through its static open helper, with a maximum count and a page type. showPage() scrolls
 * the pager and idles the main looper so the controls update for the shown item. The tests cover
 * ordered selection up to the maximum, a drag that springs back, a finish on the publish page that
 * opens the publish screen, and videos, whose select control is hidden and whose finish button
 * depends on length.
 */
package cn.calsaza.uikit.ui.friendcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.Album;
import cn.calsaza.uikit.model.PreviewAlbumInfo;
import cn.calsaza.uikit.model.PublishAlbum;
import cn.calsaza.uikit.model.SelectAlbum;
import cn.calsaza.uikit.ui.dynamic.PublishAlbumActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewActivityTest {

    private Activity mHost;

    /**
     * Wraps one Album in a SelectAlbum. In these tests type 2 is a picture and type 1 is a video,
     * and the duration is in milliseconds.
     */
    private static SelectAlbum album(int type, String path, long duration) {
        Album album = new Album();
        album.setType(type);
        album.setPath(path);
        album.setVideoDuration(duration);
        return new SelectAlbum(album);
    }

    private AlbumPreviewActivity open(List<SelectAlbum> albums, int max, int pageType) {
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumPreviewActivity.open(mHost, new PreviewAlbumInfo(albums, 0, 0, max, 0), pageType);
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        AlbumPreviewActivity activity = Robolectric.buildActivity(AlbumPreviewActivity.class, intent).setup().visible().get();
        // Idling runs work the screen posted during setup before the test reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void showPage(AlbumPreviewActivity activity, int position) {
        RecyclerView pager = activity.findViewById(R.id.recycler_preview_album);
        pager.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapSelect(AlbumPreviewActivity activity) {
        activity.findViewById(R.id.layout_select).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<SelectAlbum> pictures(int count) {
        List<SelectAlbum> albums = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            albums.add(album(2, "/sdcard/DCIM/p" + i + ".jpg", 0));
        }
        return albums;
    }

    @Test
    public void picturesAreSelectedInOrderUpToTheMaximum() {
        // Three pictures with a maximum of two selections, on page type 3.
        AlbumPreviewActivity activity = open(pictures(3), 2, 3);

        tapSelect(activity);
        // The first tap marks the shown picture with order number 1 and shows the strip of
        // selected items.
        assertEquals("1", text(activity, R.id.tv_order_num));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_preview_select).getVisibility());
        showPage(activity, 1);
        tapSelect(activity);
        assertEquals("2", text(activity, R.id.tv_order_num));
        assertEquals("Finish (2/9)", text(activity, R.id.tv_finish));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_select)).getAdapter().getItemCount());

        showPage(activity, 2);
        // A third selection would exceed the maximum of two, so picture 2 stays unselected and
        // shows no order number.
        tapSelect(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_order_num).getVisibility());

        showPage(activity, 0);
        // Deselecting picture 0 leaves one selection, and picture 1 is renumbered from 2 to 1 in
        // the result below.
        tapSelect(activity);
        assertEquals("Finish (1/9)", text(activity, R.id.tv_finish));
        activity.findViewById(R.id.tv_finish).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PreviewAlbumInfo info = shadowOf(activity).getResultIntent().getParcelableExtra(AlbumPreviewActivity.EXTRA_PREVIEW_ALBUM_INFO);
        assertFalse(info.getSelectAlbumList().get(0).isAlbumSelected());
        assertEquals(1, info.getSelectAlbumList().get(1).getSelectOrder());
        assertEquals(1, info.getSelectAlbumCount());
        assertEquals(2, info.getCurrentAlbumType());
    }

    @Test
    public void aDragThatSpringsBackLeavesTheShownPageCurrent() {
        AlbumPreviewActivity activity = open(pictures(2), 9, 3);
        RecyclerView pager = activity.findViewById(R.id.recycler_preview_album);
        long now = SystemClock.uptimeMillis();
        // An 80-pixel drag over three seconds is slow and short, so the pager settles back on page
        // 0 once the looper idles for two seconds. The select tap then marks item 0, not item 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, 160, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, 120, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 3000, MotionEvent.ACTION_UP, 120, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        tapSelect(activity);
        activity.findViewById(R.id.tv_finish).performClick();
        PreviewAlbumInfo info = shadowOf(activity).getResultIntent().getParcelableExtra(AlbumPreviewActivity.EXTRA_PREVIEW_ALBUM_INFO);
        assertTrue(info.getSelectAlbumList().get(0).isAlbumSelected());
        assertFalse(info.getSelectAlbumList().get(1).isAlbumSelected());
    }

    @Test
    public void publishPageFinishOpensPublishWithTheChosen() {
        // On page type 2, Finish starts PublishAlbumActivity with the chosen items instead of
        // returning a result, and then finishes.
        AlbumPreviewActivity activity = open(pictures(2), 9, 2);
        tapSelect(activity);
        showPage(activity, 1);
        tapSelect(activity);
        activity.findViewById(R.id.tv_finish).performClick();

        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishAlbumActivity.class.getName(), publish.getComponent().getClassName());
        List<PublishAlbum> albums = publish.getParcelableArrayListExtra(PublishAlbumActivity.EXTRA_PUBLISH_ALBUM);
        assertEquals(2, albums.size());
        // The first published entry has type 100, and the second keeps its picture's path.
        assertEquals(100, albums.get(0).getType());
        assertEquals("/sdcard/DCIM/p1.jpg", albums.get(1).getAlbum().getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoHidesTheSelectControlAndALongOneCantBeChosen() {
        List<SelectAlbum> albums = new ArrayList<>();
        // Two videos, 90 s and 30 s. Finish is disabled while the 90 s one is shown and enabled on
        // the 30 s one.
        albums.add(album(1, "/sdcard/DCIM/v0.mp4", 90 * 1000));
        albums.add(album(1, "/sdcard/DCIM/v1.mp4", 30 * 1000));
        AlbumPreviewActivity activity = open(albums, 9, 3);

        assertEquals(View.GONE, activity.findViewById(R.id.layout_select).getVisibility());
        assertEquals(activity.getString(R.string.select_video), text(activity, R.id.tv_finish));
        assertFalse(activity.findViewById(R.id.tv_finish).isEnabled());

        showPage(activity, 1);
        assertTrue(activity.findViewById(R.id.tv_finish).isEnabled());
        activity.findViewById(R.id.tv_finish).performClick();
        PreviewAlbumInfo info = shadowOf(activity).getResultIntent().getParcelableExtra(AlbumPreviewActivity.EXTRA_PREVIEW_ALBUM_INFO);
        // Finishing on the 30 s video returns type 1 and marks that video as selected.
        assertEquals(1, info.getCurrentAlbumType());
        assertTrue(info.getSelectAlbumList().get(1).isAlbumSelected());
    }
}
