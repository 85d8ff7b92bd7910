/*
 * Robolectric test for SelectMultiImageActivity's grid and multi-select result. insertImage writes
 * MediaStore rows through the content resolver into a MediaStoreProvider backed by a temporary
 * folder. The test inserts four images, opens the screen for a result and taps grid cells. It then
 * checks the Uri list returned under EXTRA_MULTI_IMAGE and that the adapter's refresh clears the
 * selection.
 */
package cn.calsaza.uikit.ui.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.Await;
import cn.calsaza.MediaStoreProvider;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.Album;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectMultiImageActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each row gets a fixed size of 100 bytes and the given date taken; the calls below use
     * increasing dates from 1000 to 4000.
     */
    static void insertImage(String path, String mime, long taken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        values.put(MediaStore.Images.Media.SIZE, 100L);
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void theGridShowsTheAlbumAndFinishReturnsTheChosen() throws Exception {
        MediaStoreProvider.install(folder.getRoot());
        String dir = folder.getRoot() + "/DCIM/";
        insertImage(dir + "a.jpg", "image/jpeg", 1000);
        insertImage(dir + "b.png", "image/png", 2000);
        insertImage(dir + "c.gif", "image/gif", 3000);
        insertImage(dir + "d.jpg", "image/jpeg", 4000);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectMultiImageActivity.open(host);
        SelectMultiImageActivity activity = Robolectric.buildActivity(SelectMultiImageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().visible().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler_image);
        // Only three of the four inserted images reach the grid, and they load asynchronously.
        Await.until(() -> recycler.getAdapter().getItemCount() == 3);
        // Measuring and laying out is what creates the view holders; without it
        // findViewHolderForAdapterPosition returns null.
        recycler.measure(1080, 1920);
        recycler.layout(0, 0, 1080, 1920);

        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The second tap on position 1 undoes the first, so only two images come back, as file
        // Uris in the order a.jpg then d.jpg.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.tv_finish).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Uri> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(SelectMultiImageActivity.EXTRA_MULTI_IMAGE);
        assertEquals(2, chosen.size());
        assertEquals(Uri.fromFile(new File(dir + "a.jpg")), chosen.get(0));
        assertEquals(Uri.fromFile(new File(dir + "d.jpg")), chosen.get(1));

        MultiImageAdapter adapter = (MultiImageAdapter) recycler.getAdapter();
        // Refreshing with a new album list empties the selection.
        adapter.refresh(Collections.singletonList(new Album()));
        assertEquals(0, adapter.getSelectImageUrlList().size());
    }
}
