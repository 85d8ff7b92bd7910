/*
 * Robolectric tests for SaveImageActivity, which takes an image as a data URI or a URL, writes it
 * into the media store and reports with a toast, or returns CODE_CANCEL on cancel.
 * MediaStoreProvider.install backs the media store with a temporary folder so the saved rows can
 * be read back. open launches the screen for a result from a bare host.
 */
package cn.calsaza.uikit.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import cn.calsaza.Await;
import cn.calsaza.MediaStoreProvider;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.UploadFileClientFactory;
import cn.calsaza.nativeui.server.resp.UploadResp;
import cn.calsaza.stub.StubServer;
import cn.calsaza.uikit.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveImageActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 bitmap encoded as PNG; the quality argument is ignored for lossless PNG.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private SaveImageActivity open(String data) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SaveImageActivity.open(host, data);
        return Robolectric.buildActivity(SaveImageActivity.class, shadowOf(host).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    @Test
    public void base64DataIsSavedToTheAlbum() throws Exception {
        MediaStoreProvider album = MediaStoreProvider.install(folder.getRoot());
        // NO_WRAP keeps line breaks out of the encoded data, where they would split the URI.
        SaveImageActivity activity = open("data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP));
        activity.findViewById(R.id.tv_save_image).performClick();

        // A data URI is saved within the click itself, so one row backed by a non-empty file
        // exists without any waiting.
        assertEquals(1, album.rows().size());
        assertTrue(new File(album.rows().get(0).getAsString("_data")).length() > 0);
        assertEquals(activity.getString(R.string.toast_save_to_album), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anImageUrlIsDownloadedThenSaved() throws Exception {
        MediaStoreProvider album = MediaStoreProvider.install(folder.getRoot());
        Await<UploadResp, HNError> upload = new Await<>();
        // The PNG is uploaded to the stub first so the screen gets a URL it can download from.
        new UploadFileClientFactory().uploadPostImage(png(), upload);
        SaveImageActivity activity = open(upload.await().result.getTurl());
        activity.findViewById(R.id.tv_save_image).performClick();

        // The download is asynchronous, so the toast is awaited as the sign the save finished.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, album.rows().size());
        // The row is typed image/jpeg even though the source was a PNG.
        assertEquals("image/jpeg", album.rows().get(0).getAsString("mime_type"));
    }

    @Test
    public void cancelGivesCodeCancel() {
        SaveImageActivity activity = open("data:image/png;base64,AAAA");
        activity.findViewById(R.id.tv_cancel).performClick();
        assertEquals(SaveImageActivity.CODE_CANCEL, shadowOf(activity).getResultCode());
    }
}
