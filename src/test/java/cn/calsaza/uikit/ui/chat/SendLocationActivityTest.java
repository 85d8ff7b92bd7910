/*
 * Tests the two send-location screens, one on the AMap SDK and one on Google, against a chat
 * session between users 1 and 2. The session is opened before each test and closed after it.
 * placeDevice grants the permission and feeds a GPS fix through the shadow LocationManager.
 * start() launches a screen through its own static open helper, and list() lays a list out so its
 * rows have view holders. The tests check that nearby places and searches are listed, that the
 * picked place is sent with its coordinates and a static-map URL, and that nothing is sent without
 * a fix.
 */
package cn.calsaza.uikit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.Await;
import cn.calsaza.ChatSession;
import cn.calsaza.uikit.R;

import com.amap.api.maps.TextureMapView;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SendLocationActivityTest {

    /**
     * The session the screens send through. peerMessage() and peerFrames expose what the other
     * user receives.
     */
    private ChatSession mChat;

    @Before
    public void connect() throws Exception {
        mChat = new ChatSession(1, 2);
    }

    @After
    public void close() {
        mChat.close();
    }

    /**
     * Grants fine location and simulates a GPS fix at 31.2304, 121.4737. It has to run before
     * start() so the screen finds the fix when it first locates.
     */
    private static void placeDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Creates a host activity, calls the chosen screen's open helper, and builds that screen from
     * the intent it started. Any class other than AMapSendLocationActivity goes through
     * GoogleSendLocationActivity.open.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (screen == AMapSendLocationActivity.class) {
            AMapSendLocationActivity.open(host);
        } else {
            GoogleSendLocationActivity.open(host);
        }
        return Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().visible();
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A 1080×1920 layout gives the visible rows view holders for name() to read.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void aMapListsNearbyPlacesSearchesAndSendsThePicked() throws Exception {
        placeDevice();
        ActivityController<AMapSendLocationActivity> screen = start(AMapSendLocationActivity.class);
        AMapSendLocationActivity activity = screen.get();
        RecyclerView nearby = activity.findViewById(R.id.recycler_location);
        Await.until(() -> nearby.getAdapter().getItemCount() > 0);

        // The map camera is centered on the simulated fix, matched to within 1e-9 degrees.
        assertEquals(31.2304, ((TextureMapView) activity.findViewById(R.id.mapView)).getMap().getCameraPosition().target.latitude, 1e-9);
        list(activity, R.id.recycler_location);
        assertEquals(4, nearby.getAdapter().getItemCount());
        assertEquals("People's Square", name(nearby, 0));
        assertEquals("Bund Riverside Walk", name(nearby, 3));
        // The first nearby place starts out selected.
        assertEquals(View.VISIBLE, nearby.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_selected).getVisibility());
        // This picks the fourth nearby place, and that pick is what the send below must deliver.
        nearby.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Leaving and coming back locates again; the list and the pick stay.
        screen.pause().stop().start().resume();
        // Nothing visible changes while the screen locates again, so the test waits one wall-clock
        // second before checking that the list is unchanged.
        long located = System.currentTimeMillis() + 1000;
        Await.until(() -> System.currentTimeMillis() > located);
        assertEquals(4, nearby.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.et_search)).setText("tea");
        RecyclerView search = activity.findViewById(R.id.recycler_location_search);
        Await.until(() -> search.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search_location).getVisibility());
        assertEquals("Lantern Tea House", name(list(activity, R.id.recycler_location_search), 0));

        activity.findViewById(R.id.tv_send).performClick();
        JsonObject location = mChat.peerMessage().getAsJsonObject("content");
        assertEquals("121.49", location.get("longitude").getAsString());
        assertEquals("31.24", location.get("latitude").getAsString());
        assertEquals("1 Zhongshan East Rd", location.get("locationAddress").getAsString());
        // The AMap static-map URL puts longitude before latitude (location=121.49,31.24). The
        // Google test below expects markers=latitude,longitude.
        assertTrue(location.get("mapImage").getAsString().contains("location=121.49,31.24"));
        assertTrue(location.get("mapImage").getAsString().endsWith("key=stand-in-amap-key"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAFixNothingIsPickedAndSendDoesNothing() throws Exception {
        // placeDevice is not called, so the screen has no fix and no place to pick.
        AMapSendLocationActivity activity = start(AMapSendLocationActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_send).performClick();

        assertFalse(activity.isFinishing());
        // Sending without a pick leaves the screen open, and the peer receives nothing within 500
        // ms.
        assertNull(mChat.peerFrames.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void googleListsNearbyButTheFirstSearchesAndSends() throws Exception {
        placeDevice();
        GoogleSendLocationActivity activity = start(GoogleSendLocationActivity.class).get();
        RecyclerView nearby = activity.findViewById(R.id.recycler_location);
        Await.until(() -> nearby.getAdapter().getItemCount() > 0);
        list(activity, R.id.recycler_location);
        assertEquals(3, nearby.getAdapter().getItemCount());
        assertEquals("Old Bridge Phones", name(nearby, 0));

        ((EditText) activity.findViewById(R.id.et_search)).setText("library");
        RecyclerView search = activity.findViewById(R.id.recycler_location_search);
        Await.until(() -> search.getAdapter().getItemCount() == 1);
        // Tapping the only search result makes it the pick, and the send below delivers that
        // place.
        list(activity, R.id.recycler_location_search).findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.tv_send).performClick();

        JsonObject location = mChat.peerMessage().getAsJsonObject("content");
        assertEquals("City Library", location.get("locationName").getAsString());
        assertEquals("1555 Huaihai Rd", location.get("locationAddress").getAsString());
        assertEquals("31.208", location.get("latitude").getAsString());
        assertEquals("121.44", location.get("longitude").getAsString());
        assertTrue(location.get("mapImage").getAsString().contains("markers=31.208,121.44&"));
        assertTrue(location.get("mapImage").getAsString().endsWith("key=stand-in-google-geo-key"));
        assertTrue(activity.isFinishing());
    }
}
