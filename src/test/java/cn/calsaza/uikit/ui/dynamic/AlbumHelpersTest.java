/*
 * Tests three album helpers against a MediaStore backed by a temporary folder. requestAlbum merges
 * video and picture rows into one list, newest first. getSavedPhotoPath writes a bitmap to a file
 * that deleteAlbum can remove. FilterAdapter keeps one selected filter and reports taps to its
 * listener. insert() adds MediaStore rows with raw column names so the helper reads them as the
 * device would.
 */
package cn.calsaza.uikit.ui.dynamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.Await;
import cn.calsaza.MediaStoreProvider;
import cn.calsaza.nativeui.common.error.BaseError;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.Album;
import cn.calsaza.uikit.model.VideoFilter;
import cn.calsaza.uikit.ui.dynamic.dialog.FilterAdapter;
import cn.calsaza.uikit.ui.dynamic.helper.AlbumHelper;
import cn.calsaza.uikit.ui.dynamic.helper.AlbumUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumHelpersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Inserts one MediaStore row with a path under the temp folder's DCIM directory. A duration of
     * 3000 ms is written for pictures too.
     */
    private void insert(boolean video, String name, long taken) {
        ContentValues values = new ContentValues();
        values.put("_data", folder.getRoot() + "/DCIM/" + name);
        values.put("mime_type", video ? "video/mp4" : "image/jpeg");
        values.put("_size", 10L);
        values.put("datetaken", taken);
        values.put("duration", 3000L);
        mContext.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void videosAndPicturesAreMergedNewestFirst() throws Exception {
        MediaStoreProvider.install(folder.getRoot());
        // Rows go in with taken times 5000, 9000, 7000 and 1000, alternating videos and pictures.
        // Merged newest first, they become p1, v2, v1, p2.
        insert(true, "v1.mp4", 5000);
        insert(false, "p1.jpg", 9000);
        insert(true, "v2.mp4", 7000);
        insert(false, "p2.jpg", 1000);

        Await<List<Album>, BaseError> albums = new Await<>();
        AlbumHelper.requestAlbum(mContext, albums);
        // requestAlbum reports through a callback, so the test waits until it has set either the
        // result or the error.
        Await.until(() -> albums.result != null || albums.error != null);

        long[] taken = albums.result.stream().mapToLong(Album::getTakeTime).toArray();
        assertArrayEquals(new long[]{9000, 7000, 5000, 1000}, taken);
        // Index 1 is v2, a video with type 1 and a 3000 ms duration. Index 0 is p1, a picture with
        // type 2.
        assertEquals(1, albums.result.get(1).getType());
        assertEquals(3000, albums.result.get(1).getVideoDuration());
        assertEquals(2, albums.result.get(0).getType());
    }

    @Test
    public void aSavedPhotoHasAPathAndCanBeDeleted() {
        MediaStoreProvider.install(folder.getRoot());
        String path = AlbumUtils.getSavedPhotoPath(mContext, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        assertTrue(new File(path).length() > 0);
        assertTrue(AlbumUtils.deleteAlbum(mContext, path));
        assertFalse(new File(path).exists());
        // An empty path also returns true.
        assertTrue(AlbumUtils.deleteAlbum(mContext, ""));
    }

    @Test
    public void theFilterPickerKeepsOneSelectionAndTellsItsListener() {
        FilterAdapter adapter = new FilterAdapter(mContext);
        RecyclerView recycler = new RecyclerView(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        recycler.setAdapter(adapter);
        new FrameLayout(mContext).addView(recycler);
        List<VideoFilter> filters = new ArrayList<>(Arrays.asList(new VideoFilter(R.drawable.shape_holder_home_rect, "none", true),
                new VideoFilter(R.drawable.shape_holder_home_rect, "warm", false),
                new VideoFilter(R.drawable.shape_holder_home_rect, "cold", false)));
        List<Integer> told = new ArrayList<>();
        adapter.setListener((position, type, filter) -> told.add(position));
        adapter.refresh(filters);
        recycler.measure(1080, 300);
        recycler.layout(0, 0, 1080, 300);

        // The same row is tapped twice. Selection moves from "none" to "cold", and the listener is
        // told both times, so position 2 is recorded twice.
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertFalse(filters.get(0).isFilterSelect());
        assertTrue(filters.get(2).isFilterSelect());
        assertEquals(Arrays.asList(2, 2), told);

        List<VideoFilter> fewer = Arrays.asList(new VideoFilter(R.drawable.shape_holder_home_rect, "none", true),
                new VideoFilter(R.drawable.shape_holder_home_rect, "warm", false));
        // After a refresh with a shorter list, selectFilter(1) moves the single selection within
        // that new list.
        adapter.refresh(fewer);
        adapter.selectFilter(1);
        assertFalse(fewer.get(0).isFilterSelect());
        assertTrue(fewer.get(1).isFilterSelect());
    }
}
