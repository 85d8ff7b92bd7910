/*
 * Robolectric tests for ChooseAlbumActivity, which a host starts for a result and which hands back
 * the chosen media as a Uri list under SelectMultiImageActivity.EXTRA_MULTI_IMAGE. start opens it
 * from a bare host, checks the request code the host used and builds the activity from that
 * intent. It keeps the controller so a test can recreate the activity, while open returns just the
 * activity. chosen fails unless the result is RESULT_OK and then reads the list. The tests cover a
 * file pick, a video capture that survives recreation, the video album picker and the storage
 * permission path.
 */
package cn.calsaza.uikit.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import cn.calsaza.uikit.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseAlbumActivityTest {

    private ActivityController<ChooseAlbumActivity> start(int type) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseAlbumActivity.open(host, type);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Fixes the request code the host sees when the result comes back.
        assertEquals(995, started.requestCode);
        return Robolectric.buildActivity(ChooseAlbumActivity.class, started.intent).setup();
    }

    private ChooseAlbumActivity open(int type) {
        return start(type).get();
    }

    private static List<Uri> chosen(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableArrayListExtra(SelectMultiImageActivity.EXTRA_MULTI_IMAGE);
    }

    @Test
    public void aFileImageComesBackAsTheUriList() {
        ChooseAlbumActivity activity = open(ChooseAlbumActivity.TYPE_IMAGE);
        activity.findViewById(R.id.layout_choose_file).performClick();

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picker's result is fed back by hand; the picked content Uri must come back unchanged
        // as the first element, and the screen finishes.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(picked, chosen(activity).get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCapturedVideoBecomesAFileProviderUri() {
        // Camera permission is granted before the screen starts so the tap can go on to the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ChooseAlbumActivity> controller = start(ChooseAlbumActivity.TYPE_VIDEO);
        controller.get().findViewById(R.id.layout_choose_photo_capture).performClick();

        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The system recreates the screen while the camera is in front.
        ChooseAlbumActivity activity = controller.recreate().get();
        // The result reaches a fresh instance with no data Intent, so the output Uri sent in
        // EXTRA_OUTPUT must have been kept across recreation to be returned here under the
        // FileProvider authority.
        activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        Uri uri = chosen(activity).get(0);
        assertEquals("cn.calsaza.uikit.fileprovider", uri.getAuthority());
        assertEquals(output, uri);
    }

    @Test
    public void theVideoAlbumIsThePicker() {
        ChooseAlbumActivity activity = open(ChooseAlbumActivity.TYPE_VIDEO);
        activity.findViewById(R.id.layout_choose_album).performClick();

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(999, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
    }

    @Test
    public void theImageAlbumNeedsStorageAndADenialShowsTheDialog() {
        ChooseAlbumActivity activity = open(ChooseAlbumActivity.TYPE_IMAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.layout_choose_album).performClick();
        assertEquals(SelectMultiImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Once the permission is revoked the click requests it instead; the denial is simulated by
        // replaying the recorded request code and permissions with PERMISSION_DENIED, which must
        // show the storage hint dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.layout_choose_album).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_hint_write_storage), shadowOf(dialog).getMessage().toString());
    }
}
