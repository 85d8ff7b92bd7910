/*
 * Robolectric tests for PageLoadFragment as hosted by LoadActivity, driving its web view's chrome
 * client and web view client by hand instead of loading real pages. open() must run first in each
 * test, because it fills the three fields every other helper and assertion uses. pageCalls
 * imitates the web page by sending a bridge-scheme URL to the client, and nextScreen reads which
 * activity the fragment started. Main-looper idling after each simulated call lets handlers posted
 * to the UI thread run before the assertions.
 */
package cn.calsaza.uikit.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import cn.calsaza.business.model.AppInfoModel;
import cn.calsaza.nativeui.common.event.EventOnSelectCity;
import cn.calsaza.nativeui.common.kumanIM.KMUserInfo;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.album.ChooseAlbumActivity;
import cn.calsaza.uikit.ui.album.SaveImageActivity;
import cn.calsaza.uikit.ui.album.SelectMultiImageActivity;
import cn.calsaza.uikit.ui.chat.KumanChatActivity;
import cn.calsaza.uikit.ui.city.CitySelectActivity;
import cn.calsaza.uiplatform.webview.BridgeWebView;
import cn.calsaza.uiplatform.webview.BridgeWebViewClient;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.smtt.sdk.WebChromeClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PageLoadFragmentTest {

    /**
     * The first test expects this exact string as the web view's last loaded URL, so
     * LoadActivity.open has to hand it to the fragment unchanged.
     */
    private static final String URL = "http://127.0.0.1:8088/index.html";

    private LoadActivity mActivity;
    private PageLoadFragment mFragment;
    private BridgeWebView mWebView;

    /**
     * Launches LoadActivity the way app code does, from a plain host activity, so the fragment
     * reads its URL from the real intent extras.
     */
    private void open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoadActivity.open(host, URL);
        // Replays the intent that LoadActivity.open started on the host, so the activity under
        // test gets that intent's extras.
        mActivity = Robolectric.buildActivity(LoadActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
        // Runs posted work such as the fragment transaction; without it findFragmentById could
        // find nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        mFragment = (PageLoadFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.layout_page);
        mWebView = mActivity.findViewById(R.id.webView);
    }

    private ShadowWebView web() {
        return shadowOf(mWebView);
    }

    /**
     * The message has no callbackId, so only one-way handlers can be tested here. The data is
     * spliced in as raw JSON, which means callers pass a quoted string: "\"off\"" reaches the
     * handler as off.
     */
    private void pageCalls(String name, String data) {
        ((BridgeWebViewClient) web().getWebViewClient()).shouldOverrideUrlLoading(mWebView,
                BridgeWebView.SCHEME + Uri.encode("{\"handlerName\":\"" + name + "\",\"data\":" + data + "}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextScreen() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void thePageLoadsShowsItsProgressAndItsError() {
        open();
        // Proves the fragment loaded the URL from the intent.
        assertEquals(URL, web().getLastLoadedUrl());

        WebChromeClient chrome = (WebChromeClient) web().getWebChromeClient();
        ProgressBar progress = mActivity.findViewById(R.id.progress_load);
        // At 50 the bar is shown with progress 50; at 100 it is hidden, AppInfoModel is marked
        // finished and the refresh layout stops refreshing.
        chrome.onProgressChanged(mWebView, 50);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(50, progress.getProgress());
        chrome.onProgressChanged(mWebView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(AppInfoModel.INSTANCE.isLoadFinish);
        assertFalse(((SmartRefreshLayout) mActivity.findViewById(R.id.refreshLayout)).isRefreshing());

        BridgeWebViewClient client = (BridgeWebViewClient) web().getWebViewClient();
        // -6 is WebViewClient.ERROR_CONNECT; the fragment swaps the web view for the network error
        // image.
        client.onReceivedError(mWebView, -6, "net::ERR_CONNECTION_REFUSED", URL);
        View error = mActivity.findViewById(R.id.iv_network_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, mWebView.getVisibility());
        SmartRefreshLayout refresh = mActivity.findViewById(R.id.refreshLayout);
        // A pull gesture from y=10 to y=400 (390 px) is expected to exceed the refresh threshold,
        // giving exactly one reload and showing the web view again.
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
        assertEquals(1, web().getReloadInvocations());
        assertEquals(View.VISIBLE, mWebView.getVisibility());
        // Tapping the error image after a second error also restores the web view, and
        // onPageFinished then hides the error image.
        client.onReceivedError(mWebView, -6, "net::ERR_CONNECTION_REFUSED", URL);
        assertEquals(View.GONE, mWebView.getVisibility());
        error.performClick();
        assertEquals(View.VISIBLE, mWebView.getVisibility());
        client.onPageFinished(mWebView, URL);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void theBridgeOpensScreensAndSwitchesPullToRefresh() throws Exception {
        open();
        // The data is a JSON string that itself holds JSON, so the handler gets the text
        // {"sendId":"2","targetId":"3"} and has to parse it again; targetId 3 becomes the chat's
        // reply user.
        pageCalls("invokePrivateChat", "\"{\\\"sendId\\\":\\\"2\\\",\\\"targetId\\\":\\\"3\\\"}\"");
        Intent chat = nextScreen();
        assertEquals(KumanChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3", ((KMUserInfo) chat.getParcelableExtra("cn.calsaza.uikit.ui.chat.replyUser")).getUserId());

        SmartRefreshLayout refresh = mActivity.findViewById(R.id.refreshLayout);
        // "off" and "on" switch pull-to-refresh off and back on.
        pageCalls("setDragRefresh", "\"off\"");
        assertFalse(refresh.isEnableRefresh());
        pageCalls("setDragRefresh", "\"on\"");
        assertTrue(refresh.isEnableRefresh());

        pageCalls("invokeCity", "\"\"");
        assertEquals(CitySelectActivity.class.getName(), nextScreen().getComponent().getClassName());

        // With the storage permission granted, saveImage opens SaveImageActivity at once; the
        // denied case below has to go through the permission request instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pageCalls("saveImage", "\"{\\\"imageData\\\":\\\"http://127.0.0.1:8088/static/b1.png\\\"}\"");
        assertEquals(SaveImageActivity.class.getName(), nextScreen().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pageCalls("saveImage", "\"{\\\"imageData\\\":\\\"http://127.0.0.1:8088/static/b1.png\\\"}\"");
        // The fragment's own request code, as the generated dispatcher names it.
        java.lang.reflect.Field code = PageLoadFragmentPermissionsDispatcher.class.getDeclaredField("REQUEST_REQUESTWRITESTORAGEPERMISSION");
        // The field is static, hence getInt(null), and setAccessible lets it be read whatever its
        // visibility.
        code.setAccessible(true);
        // The permissions come from the fragment's own last request so the result matches what it
        // asked for; a denial has to raise an alert dialog.
        mFragment.onRequestPermissionsResult(code.getInt(null), shadowOf(mActivity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aScannedLinkOpensAPageAndACityChoiceReloads() {
        open();
        // Request code 997 with a non-barcode http result makes the fragment open that link in a
        // new LoadActivity for a result.
        mFragment.onActivityResult(997, Activity.RESULT_OK, new Intent().putExtra("result", "http://127.0.0.1:8088/shop-9.html")
                .putExtra("isBarCode", false));
        ShadowActivity.IntentForResult page = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals("http://127.0.0.1:8088/shop-9.html", page.intent.getStringExtra(LoadActivity.EXTRA_URL));
        // Returning from that page has to send a pageBack call into the web page.
        shadowOf(mActivity).receiveResult(page.intent, Activity.RESULT_OK, new Intent());
        assertTrue(web().getLastEvaluatedJavascript().contains("\"handlerName\":\"pageBack\""));

        // The count is taken as a baseline because earlier loads may already have counted.
        int reloads = web().getReloadInvocations();
        // A city event with isFromPost false reloads the page once; with true it must not reload.
        EventBus.getDefault().post(new EventOnSelectCity(false, "Rivermouth"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reloads + 1, web().getReloadInvocations());
        EventBus.getDefault().post(new EventOnSelectCity(true, "Rivermouth"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reloads + 1, web().getReloadInvocations());
    }

    @Test
    public void aFileInputGetsThePickedFileOrNullWhenCancelled() {
        open();
        WebChromeClient chrome = (WebChromeClient) web().getWebChromeClient();
        WebChromeClient.FileChooserParams video = new WebChromeClient.FileChooserParams() {
            @Override
            public String[] getAcceptTypes() {
                return new String[]{"video/*"};
            }
        };
        // Collects every array delivered to the file callback, so a missing answer and a doubled
        // one both fail the size check.
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/video/media/7");

        // The first pick returns one Uri in EXTRA_MULTI_IMAGE and should arrive as that
        // one-element array; the cancelled second pick, with a null result intent, must still be
        // answered, with null.
        chrome.onShowFileChooser(mWebView, answers::add, video);
        ShadowActivity.IntentForResult album = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(ChooseAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        shadowOf(mActivity).receiveResult(album.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(SelectMultiImageActivity.EXTRA_MULTI_IMAGE, new ArrayList<>(Collections.singletonList(picked))));

        chrome.onShowFileChooser(mWebView, answers::add, video);
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertNull(answers.get(1));
    }
}
