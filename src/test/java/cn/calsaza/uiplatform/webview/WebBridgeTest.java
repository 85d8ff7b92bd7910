/*
 * Robolectric tests for the JavaScript bridge of BridgeWebView and the code built on it:
 * ActionsCreator's handlers, BridgeWebViewClient's link routing, city selection and the update
 * check. pageCalls plays the web page by sending a bridge URL with a callbackId and reads the
 * reply from the last script the web view evaluated. Events go to EventBus, and this test object
 * subscribes to them only around the calls under test. StubServer is started once for the class on
 * its port; the city list and the update check depend on it.
 */
package cn.calsaza.uiplatform.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import cn.calsaza.Await;
import cn.calsaza.business.actions.base.ActionsCreator;
import cn.calsaza.business.model.PrivateChatInfoModel;
import cn.calsaza.function.listener.StatusListener;
import cn.calsaza.nativeui.common.event.EventOnForcePageReload;
import cn.calsaza.nativeui.common.event.EventOnSelectCity;
import cn.calsaza.nativeui.server.resp.SiteCityResp;
import cn.calsaza.stub.StubServer;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.city.CitySelectActivity;
import cn.calsaza.uikit.ui.update.UpdateChecker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * Fields are set up again for each test, since JUnit makes a new instance per test.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BridgeWebView mWebView = new BridgeWebView(mActivity, null);
    /**
     * Holds every event posted while this object is registered; tests read it by position, so the
     * registration window decides what lands at index 0.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    /**
     * Subscribing to Object receives every event type, because EventBus matches subscribers by the
     * event's class and its supertypes by default.
     */
    @Subscribe
    public void onEvent(Object event) {
        mEvents.add(event);
    }

    /**
     * The page calls the handler; the answer the page gets back, if any.
     */
    private JsonObject pageCalls(String name, String data) {
        // The callbackId is "js_" plus the handler name, so the reply can be checked against it.
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", name);
        message.addProperty("data", data);
        message.addProperty("callbackId", "js_" + name);
        // If the handler does not answer, the last evaluated script stays the same and the method
        // returns null.
        String before = shadowOf(mWebView).getLastEvaluatedJavascript();
        ((BridgeWebViewClient) shadowOf(mWebView).getWebViewClient())
                .shouldOverrideUrlLoading(mWebView, BridgeWebView.SCHEME + Uri.encode(message.toString()));
        String script = shadowOf(mWebView).getLastEvaluatedJavascript();
        if (script == null || script.equals(before)) {
            return null;
        }
        // The reply is the JSON object between the script's first '(' and last ')'.
        JsonObject response = JsonParser.parseString(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))).getAsJsonObject();
        assertEquals("js_" + name, response.get("responseId").getAsString());
        // responseData holds JSON as a string, so it is parsed a second time.
        return JsonParser.parseString(response.get("responseData").getAsString()).getAsJsonObject();
    }

    @Test
    public void messagesGoBothWaysThroughTheBridge() {
        // For data "hi" the handler answers {"said":"hi"}.
        mWebView.registerHandler("echo", (data, function) -> function.onCallBack("{\"said\":\"" + data + "\"}"));
        assertEquals("hi", pageCalls("echo", "hi").get("said").getAsString());

        List<String> answers = new ArrayList<>();
        // In the native-to-page direction, callHandler evaluates a script carrying a generated
        // callbackId. A reply whose responseId matches that id must reach the callback with its
        // responseData.
        mWebView.callHandler("pageBack", "", answers::add);
        String call = shadowOf(mWebView).getLastEvaluatedJavascript();
        assertTrue(call.contains("\"handlerName\":\"pageBack\""));
        String id = JsonParser.parseString(call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'))).getAsJsonObject().get("callbackId").getAsString();
        ((BridgeWebViewClient) shadowOf(mWebView).getWebViewClient()).shouldOverrideUrlLoading(mWebView,
                BridgeWebView.SCHEME + Uri.encode("{\"responseId\":\"" + id + "\",\"responseData\":\"done\"}"));
        assertEquals(List.of("done"), answers);
    }

    @Test
    public void theActionsParseActAndAnswer() {
        List<String> status = new ArrayList<>();
        ActionsCreator actions = new ActionsCreator(mActivity, mWebView, new StatusListener() {
            @Override
            public void start() {
                status.add("start");
            }

            @Override
            public void end() {
                status.add("end");
            }
        });
        List<PrivateChatInfoModel> chats = new ArrayList<>();
        // invokePrivateChat gives the page no answer but passes the parsed model to the consumer.
        actions.register_invokePrivateChat(chats::add);
        actions.register_getAppInfo();
        actions.register_setPushStatus();
        actions.register_getPushStatus();
        actions.register_qqLogin();
        actions.register_alipay();
        actions.register_pageReload();
        // Registering after the handlers are set up keeps the event list to what the calls below
        // post.
        EventBus.getDefault().register(this);

        assertNull(pageCalls("invokePrivateChat", "{\"sendId\":\"1\",\"targetId\":\"2\"}"));
        assertEquals("2", chats.get(0).getTargetId());
        // getAppInfo has to report the platform as android.
        assertEquals("android", pageCalls("getAppInfo", "").get("platform").getAsString());
        // The status set here must be the one getPushStatus reads back.
        assertEquals("off", pageCalls("setPushStatus", "{\"status\":\"off\"}").get("status").getAsString());
        assertEquals("off", pageCalls("getPushStatus", "").get("status").getAsString());
        // In this test environment qqLogin is expected to report fail and alipay unpaid.
        assertEquals("fail", pageCalls("qqLogin", "").get("state").getAsString());
        assertEquals("unpaid", pageCalls("alipay", "{\"orderId\":\"7\"}").get("state").getAsString());
        // pageReload answers nothing but has to post EventOnForcePageReload, which must be the
        // first event caught.
        pageCalls("pageReload", "");
        EventBus.getDefault().unregister(this);

        assertTrue(mEvents.get(0) instanceof EventOnForcePageReload);
        // The first two notices to the StatusListener are expected to be start and then end.
        assertEquals(List.of("start", "end"), status.subList(0, 2));
    }

    @Test
    public void theClientRoutesLinksAndErrors() {
        List<String> routed = new ArrayList<>();
        BridgeWebViewClient client = new BridgeWebViewClient(mWebView) {
            @Override
            public void onNewPage(String url) {
                routed.add("new " + url);
            }

            @Override
            public void onCurrentPageOpen(String url) {
                routed.add("current " + url);
            }

            @Override
            public void onCallPhone(String name, String phone) {
                routed.add("tel " + phone);
            }

            @Override
            public void onSendMsg(String name, String phone) {
                routed.add("sms " + phone);
            }

            @Override
            public void onPageError(String message) {
                routed.add("error " + message);
            }
        };
        mWebView.setWebViewClient(client);
        // The loaded page is the reference for deciding whether a link is a new page or the
        // current one.
        mWebView.loadUrl("http://127.0.0.1:8088/list.html");

        // tel and sms links go to their callbacks without the scheme, another path opens a new
        // page, and the same path with currentPageOpen=1 reloads in place. All of these return
        // true, while a link that differs from the current page only by a fragment returns false
        // and is left to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(mWebView, "tel:10086"));
        assertTrue(client.shouldOverrideUrlLoading(mWebView, "sms:10010"));
        assertTrue(client.shouldOverrideUrlLoading(mWebView, "http://127.0.0.1:8088/detail-1.html"));
        assertTrue(client.shouldOverrideUrlLoading(mWebView, "http://127.0.0.1:8088/list.html?page=2&currentPageOpen=1"));
        assertFalse(client.shouldOverrideUrlLoading(mWebView, "http://127.0.0.1:8088/list.html#top"));
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; its description has to reach onPageError.
        client.onReceivedError(mWebView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://127.0.0.1:8088/list.html");

        assertEquals(List.of("tel 10086", "sms 10010", "new http://127.0.0.1:8088/detail-1.html",
                "current http://127.0.0.1:8088/list.html?page=2&currentPageOpen=1", "error net::ERR_NAME_NOT_RESOLVED"), routed);
    }

    @Test
    public void aChosenCityIsPostedAndKept() throws Exception {
        // The screen is opened with true, and the event posted below is expected to have
        // isFromPost true.
        CitySelectActivity.open(mActivity, true);
        CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        ListView cities = activity.findViewById(R.id.list_city);
        // Waits for the city list to hold two entries, which depends on StubServer answering.
        Await.until(() -> cities.getAdapter().getCount() == 2);
        EventBus.getDefault().register(this);
        // Clicking the second city must post the choice, save it where getSiteCity reads it and
        // finish the screen.
        shadowOf(cities).performItemClick(1);
        EventBus.getDefault().unregister(this);

        EventOnSelectCity chosen = (EventOnSelectCity) mEvents.get(0);
        assertTrue(chosen.isFromPost());
        assertEquals("Rivermouth", ((SiteCityResp) chosen.getSiteCity()).getName());
        assertEquals("Rivermouth", CitySelectActivity.getSiteCity(mActivity).getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedAndTheSameOneIsNot() throws Exception {
        // With installed version code 2 no update dialog may appear.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(mActivity.getPackageName()).setLongVersionCode(2);
        new UpdateChecker(mActivity).checkForUpdates();
        // A fixed wait, because absence of a dialog cannot be polled for; the idle then runs
        // whatever the check posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(mActivity.getPackageName()).setLongVersionCode(1);
        new UpdateChecker(mActivity).checkForUpdates();
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.1.0 is out", shadowOf(dialog).getTitle().toString());
    }
}
