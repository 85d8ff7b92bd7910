/*
 * Robolectric tests for ModuleHomeActivity: which screen or fragment each module code leads to,
 * and how the "more" menu, a failed load and a city change behave. route calls
 * ModuleHomeActivity.open from a bare host and returns the intent it started. open builds the
 * activity from that intent, makes it visible and drains the main looper, and page reads the
 * fragment held in frameLayout_home. A stub server is started once for the class so the screens
 * have something to load from.
 */
package cn.calsaza.uikit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import cn.calsaza.Await;
import cn.calsaza.business.API;
import cn.calsaza.stub.StubServer;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.city.CitySelectActivity;
import cn.calsaza.uikit.ui.home.HomeActivity;
import cn.calsaza.uikit.ui.home.PageLoadFragment;
import cn.calsaza.uikit.ui.house.HouseHomeFragment;
import cn.calsaza.uikit.ui.news.NewsHomeActivity;
import cn.calsaza.uikit.ui.postHome.PostHomeFragment;
import cn.calsaza.uikit.ui.recruit.RecruitHomeFragment;
import cn.calsaza.uikit.ui.resold.ResoldHomeFragment;
import cn.calsaza.uikit.ui.takeout.TakeoutHomeActivity;
import cn.calsaza.uikit.ui.widget.MoreModuleLayout;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ModuleHomeActivityTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own bare host whose
     * started intents are read back through its shadow.
     */
    private final Activity mHost = Robolectric.buildActivity(Activity.class).setup().get();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    private Intent route(String code) {
        ModuleHomeActivity.open(mHost, code, code, "http://127.0.0.1:8088/" + code + "/");
        return shadowOf(mHost).getNextStartedActivity();
    }

    private ActivityController<ModuleHomeActivity> open(String code) {
        ActivityController<ModuleHomeActivity> controller = Robolectric.buildActivity(ModuleHomeActivity.class, route(code)).setup().visible();
        // Draining the main looper lets the fragment transaction and other posted work finish
        // before a test inspects the page.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Fragment page(Activity activity) {
        return ((ModuleHomeActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frameLayout_home);
    }

    @Test
    public void eachCodeGetsItsScreenOrPage() {
        // For these two codes open starts a different activity outright instead of a
        // ModuleHomeActivity.
        assertEquals(NewsHomeActivity.class.getName(), route("article").getComponent().getClassName());
        assertEquals(TakeoutHomeActivity.class.getName(), route("waimai").getComponent().getClassName());
        ActivityController<ModuleHomeActivity> house = open("house");
        assertTrue(page(house.get()) instanceof HouseHomeFragment);
        // After recreation there must be exactly one fragment, so restoring state must not add a
        // second page beside the restored one.
        house.recreate();
        assertEquals(1, house.get().getSupportFragmentManager().getFragments().size());
        assertTrue(page(open("job").get()) instanceof RecruitHomeFragment);
        assertTrue(page(open("info").get()) instanceof ResoldHomeFragment);
        assertTrue(page(open("tieba").get()) instanceof PostHomeFragment);
        assertTrue(page(open("shop").get()) instanceof PageLoadFragment);
    }

    @Test
    public void theMoreMenuFillsAndItsModulesOpen() throws Exception {
        ModuleHomeActivity activity = open("house").get();
        CheckBox more = activity.findViewById(R.id.check_more);
        MoreModuleLayout menu = activity.findViewById(R.id.layout_more_module);
        // The menu fills in asynchronously, so the test waits for all eight entries before reading
        // visibility or tapping.
        Await.until(() -> menu.getChildCount() == 8);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.setChecked(true);
        // Child 3 starts an intent for module code "info", while child 1 starts nothing and only
        // closes the menu by unchecking the box.
        menu.getChildAt(3).performClick();
        assertEquals("info", shadowOf(activity).getNextStartedActivity().getStringExtra(ModuleHomeActivity.EXTRA_MODULE_CODE));
        menu.getChildAt(1).performClick();
        assertFalse(more.isChecked());
        assertNull(shadowOf(activity).getNextStartedActivity());
        menu.getChildAt(0).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Child 5 opens LoadActivity with the article URL, and child 7 shows the share dialog,
        // which is found only after the looper runs its commit.
        menu.getChildAt(5).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8088/article/", page.getStringExtra(LoadActivity.EXTRA_URL));
        menu.getChildAt(7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment"));
    }

    @Test
    public void withoutTheServerTheMoreButtonHides() throws Exception {
        // The API singleton's private host is saved before being overwritten, and the finally
        // block puts it back so later tests in the same process still reach the stub.
        Field host = API.class.getDeclaredField("mIP");
        host.setAccessible(true);
        String served = (String) host.get(API.getInstance());
        // A different host from the saved one, so the screen's requests fail.
        host.set(API.getInstance(), "127.0.0.1:9/");
        try {
            ModuleHomeActivity activity = open("job").get();
            CheckBox more = activity.findViewById(R.id.check_more);
            // On failure the more box ends up INVISIBLE and disabled, which keeps its space in the
            // layout but stops taps.
            Await.until(() -> more.getVisibility() == View.INVISIBLE && !more.isEnabled());
        } finally {
            host.set(API.getInstance(), served);
        }
    }

    @Test
    public void aLaterResumeReloadsForANewCity() throws Exception {
        ActivityController<ModuleHomeActivity> controller = open("house");
        ViewFlipper news = controller.get().findViewById(R.id.flipper_news_top);
        // Two children in the top news flipper mark the first city's load as finished.
        Await.until(() -> news.getChildCount() == 2);

        CitySelectActivity.open(controller.get(), false);
        CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ListView list = cities.findViewById(R.id.list_city);
        Await.until(() -> list.getAdapter().getCount() == 2);
        // The pick happens between pause and resume, as it would with the city screen in front, so
        // it is the resume that must notice the new city and reload.
        controller.pause();
        shadowOf(list).performItemClick(1);
        controller.resume();

        // The flipper dropping from two children to one shows the page reloaded for the city at
        // list position 1.
        Await.until(() -> news.getChildCount() == 1);
    }
}
