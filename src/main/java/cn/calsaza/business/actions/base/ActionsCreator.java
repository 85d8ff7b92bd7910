/*
 * Registers named page requests as handlers on the bridge web view, but only for each register_
 * method the screen calls, so any name left unregistered gets no handler here. Every handler runs
 * between the status listener's start and end. Answers go back to the page as small JSON objects
 * built with Gson. Some handlers post reload or refresh events on the default EventBus, or touch
 * the preferences, cookies and cache directory that the rest of the app shares. The do_ methods
 * call the other way, into handlers of the page.
 */
package cn.calsaza.business.actions.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import cn.calsaza.business.model.ImageDataModel;
import cn.calsaza.business.model.LiveInfoModel;
import cn.calsaza.business.model.PrivateChatInfoModel;
import cn.calsaza.business.model.UShareModel;
import cn.calsaza.function.listener.StatusListener;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.CookieUtils;
import cn.calsaza.function.util.LocationUtils;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.common.event.EventOnForcePageReload;
import cn.calsaza.nativeui.common.event.EventOnPageRefresh;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;
import cn.calsaza.uiplatform.webview.BridgeHandler;
import cn.calsaza.uiplatform.webview.BridgeWebView;
import cn.calsaza.uiplatform.webview.CallBackFunction;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Locale;

/**
 * The actions a web page may ask of the app, each a handler of the page's bridge under its name.
 * A handler with a callback hands the page's data, parsed into the callback's model, to the
 * screen; the others act here and answer the page. The sign-in, payment, share and analytics
 * services are not part of this app: a sign-in answers that it is not available and a payment
 * that it is unpaid.
 */
public class ActionsCreator {

    /**
     * Gets what a handler passes to the screen: a parsed model, the raw data string, or the page's
     * callback function, and possibly null.
     */
    public interface Callback<T> {
        void onCall(T t);
    }

    /**
     * The screen the handlers act on: they finish it, start other screens from it and take the
     * application context from it.
     */
    private final Activity mActivity;
    /**
     * The bridge that every handler is registered on and every do_ call goes through.
     */
    private final BridgeWebView mWebView;
    /**
     * Told of the start and end of each handler's run.
     */
    private final StatusListener mStatus;
    /**
     * Parses the page's JSON into the models that the callbacks receive.
     */
    private final Gson mGson = new Gson();
    /**
     * The sign-in services' keys, set through the chainable with methods below, each of which
     * returns this instance.
     */
    private String mQQAppId;
    private String mQQAppKey;
    private String mWechatAppId;
    private String mWechatSecret;
    private String mWeiboAkey;
    private String mWeiboSkey;

    /**
     * Registers nothing by itself; a handler exists only after its register_ method has been
     * called.
     */
    public ActionsCreator(Activity activity, BridgeWebView webView, StatusListener status) {
        mActivity = activity;
        mWebView = webView;
        mStatus = status;
    }

    public ActionsCreator withQQAppId(String qqAppId) {
        mQQAppId = qqAppId;
        return this;
    }

    public ActionsCreator withQQAppKey(String qqAppKey) {
        mQQAppKey = qqAppKey;
        return this;
    }

    public ActionsCreator withWechatAppId(String wechatAppId) {
        mWechatAppId = wechatAppId;
        return this;
    }

    public ActionsCreator withWechatSecret(String wechatSecret) {
        mWechatSecret = wechatSecret;
        return this;
    }

    public ActionsCreator withWeiboAkey(String weiboAkey) {
        mWeiboAkey = weiboAkey;
        return this;
    }

    public ActionsCreator withWeiboSkey(String weiboSkey) {
        mWeiboSkey = weiboSkey;
        return this;
    }

    private void register(String name, BridgeHandler handler) {
        // The listener hears start before the handler and end after it returns. A handler that
        // answers later, such as qr_scan, returns before its answer is sent.
        mWebView.registerHandler(name, (data, function) -> {
            mStatus.start();
            handler.handler(data, function);
            mStatus.end();
        });
    }

    private <T> void register(String name, Class<T> model, Callback<T> callback) {
        // Null or empty data gives the callback null instead of a parse, so callbacks must accept
        // null. This path never answers the page.
        register(name, (data, function) -> callback.onCall(data == null || data.isEmpty() ? null : mGson.fromJson(data, model)));
    }

    private void registerData(String name, Callback<String> callback) {
        // The callback gets the page's data as it came, which may be null or empty.
        register(name, (data, function) -> callback.onCall(data));
    }

    private static String answer(String key, Object value) {
        // Builds a one-member object: answer("badge", 3) gives {"badge":3} and answer("state",
        // "ok") gives {"state":"ok"}. The method is static, so it uses its own Gson.
        JsonObject answer = new JsonObject();
        answer.add(key, new Gson().toJsonTree(value));
        return answer.toString();
    }

    private Context app() {
        // The application context, used for preferences, the cache directory and utilities that
        // outlive this activity.
        return mActivity.getApplicationContext();
    }

    /**
     * The analytics service is not part of this app.
     */
    public void init_umeng() {
    }

    public void register_getAppInfo() {
        // Answers with version, versionCode, platform, system release, model, language tag and
        // push status in one JSON object.
        register("getAppInfo", (data, function) -> {
            JsonObject info = new JsonObject();
            try {
                PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                info.addProperty("version", packageInfo.versionName);
                info.addProperty("versionCode", packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found, the version is empty and versionCode is left
                // out.
                info.addProperty("version", "");
            }
            info.addProperty("platform", "android");
            info.addProperty("system", Build.VERSION.RELEASE);
            info.addProperty("model", Build.MODEL);
            info.addProperty("language", Locale.getDefault().toLanguageTag());
            // Push is on unless the user turned it off, because isPushOpen defaults to true.
            info.addProperty("pushStatus", AccountUtils.isPushOpen(app()) ? "on" : "off");
            function.onCallBack(info.toString());
        });
    }

    /**
     * Keeps the unread count the page gives ({@code {"badge": n}}).
     */
    public void register_updateBadgeValue() {
        register("updateBadgeValue", (data, function) -> {
            // Throws unless the data is an object with a numeric badge. The count is stored under
            // badgeValue and echoed, so {"badge": 5} is answered with {"badge":5}.
            int badge = JsonParser.parseString(data).getAsJsonObject().get("badge").getAsInt();
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("badgeValue", badge).apply();
            function.onCallBack(answer("badge", badge));
        });
    }

    public void register_getPushStatus() {
        // Answers {"status":"on"} or {"status":"off"}.
        register("getPushStatus", (data, function) -> function.onCallBack(answer("status", AccountUtils.isPushOpen(app()) ? "on" : "off")));
    }

    /**
     * Turns push on or off ({@code {"status": "on"}}).
     */
    public void register_setPushStatus() {
        register("setPushStatus", (data, function) -> {
            // Any status other than exactly "on", such as "off" or "ON", turns push off. The
            // answer echoes the state that was stored.
            boolean open = "on".equals(JsonParser.parseString(data).getAsJsonObject().get("status").getAsString());
            AccountUtils.updatePushStatus(app(), open);
            function.onCallBack(answer("status", open ? "on" : "off"));
        });
    }

    private static long size(File file) {
        // listFiles returns null for a plain file, or for a directory it cannot read, so that
        // path's own length is used. Otherwise the sizes below are summed depth first.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    private static void delete(File dir) {
        // Deletes depth first: each child's contents go before the child itself, because a
        // directory must be empty to be deleted. The top directory stays, and failed deletes are
        // ignored.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }

    private String cacheSize() {
        // Divides bytes by 1024 twice to get megabytes with two decimals: 3,670,016 bytes gives
        // "3.50MB". Locale.ROOT keeps the point as the decimal mark.
        return String.format(Locale.ROOT, "%.2fMB", size(app().getCacheDir()) / 1024f / 1024f);
    }

    public void register_getCacheSize() {
        register("getCacheSize", (data, function) -> function.onCallBack(answer("size", cacheSize())));
    }

    public void register_clearCache() {
        register("clearCache", (data, function) -> {
            // Clears the web view's cache, disk files included, then empties the app cache
            // directory. The answer is the size measured afterwards.
            mWebView.clearCache(true);
            delete(app().getCacheDir());
            function.onCallBack(answer("size", cacheSize()));
        });
    }

    public void register_appLogout() {
        register("appLogout", (data, function) -> {
            // Removing every cookie ends the web login. The chat service is then signed out and a
            // forced reload is posted.
            CookieManager.getInstance().removeAllCookies(null);
            KumanMsgKit.logout();
            EventBus.getDefault().post(new EventOnForcePageReload());
            function.onCallBack(answer("state", "ok"));
        });
    }

    public void register_appLoginFinish() {
        register("appLoginFinish", (data, function) -> {
            // Writes out the cookies the login page set before posting a forced reload, so the
            // reload carries them.
            CookieUtils.syncCookie(app());
            EventBus.getDefault().post(new EventOnForcePageReload());
            function.onCallBack(answer("state", "ok"));
        });
    }

    public void register_umengShare(Callback<UShareModel> callback) {
        // The share request is only handed to the screen; nothing is shared here.
        register("umengShare", UShareModel.class, callback);
    }

    public void register_shareImage(Callback<UShareModel> callback) {
        register("shareImage", UShareModel.class, callback);
    }

    private void registerUnavailable(String name, String state) {
        // Answers {"state": state, "info": "not available in this app"}, so a page waiting on the
        // result can go on.
        register(name, (data, function) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("state", state);
            answer.addProperty("info", "not available in this app");
            function.onCallBack(answer.toString());
        });
    }

    public void register_qqLogin() {
        registerUnavailable("qqLogin", "fail");
    }

    public void register_wechatLogin() {
        registerUnavailable("wechatLogin", "fail");
    }

    public void register_facebookLogin() {
        registerUnavailable("facebookLogin", "fail");
    }

    public void register_weiboLogin() {
        registerUnavailable("weiboLogin", "fail");
    }

    public void register_aliLogin() {
        registerUnavailable("aliLogin", "fail");
    }

    public void register_alipay() {
        registerUnavailable("alipay", "unpaid");
    }

    public void register_wechatPay() {
        registerUnavailable("wechatPay", "unpaid");
    }

    /**
     * The screen scans and answers the page through the callback it gets.
     */
    public void register_qr_scan(Callback<CallBackFunction> callback) {
        // Hands the page's callback to the screen; the scan result is sent through it later, not
        // here.
        register("qr_scan", (data, function) -> callback.onCall(function));
    }

    /**
     * "on" or "off".
     */
    public void register_setDragRefresh(Callback<String> callback) {
        registerData("setDragRefresh", callback);
    }

    public void register_getGeocoder() {
        register("getGeocoder", (data, function) -> {
            JsonObject position = new JsonObject();
            // Answers the current position from LocationUtils as {"lat":…, "lng":…}.
            position.addProperty("lat", LocationUtils.getCurrentLatitude(app()));
            position.addProperty("lng", LocationUtils.getCurrentLongitude(app()));
            function.onCallBack(position.toString());
        });
    }

    public void register_pageReload() {
        // Posts a forced reload and gives the page no answer.
        register("pageReload", (data, function) -> EventBus.getDefault().post(new EventOnForcePageReload()));
    }

    public void register_createLive(Callback<LiveInfoModel> callback) {
        register("createLive", LiveInfoModel.class, callback);
    }

    public void register_invokePrivateChat(Callback<PrivateChatInfoModel> callback) {
        register("invokePrivateChat", PrivateChatInfoModel.class, callback);
    }

    public void register_postTieBa(Callback<String> callback) {
        registerData("postTieBa", callback);
    }

    public void register_checkAppUpdate(Callback<String> callback) {
        registerData("checkAppUpdate", callback);
    }

    /**
     * Shows a place ({@code {"lat", "lng", "name"}}) in the device's map app.
     */
    public void register_skipAppMap() {
        register("skipAppMap", (data, function) -> {
            // Throws if lat, lng or name is missing. For lat 39.9, lng 116.4 and name "A B", the
            // URI is geo:39.9,116.4?q=39.9,116.4(A%20B), which shows a labelled pin there.
            JsonObject place = JsonParser.parseString(data).getAsJsonObject();
            String position = place.get("lat").getAsString() + "," + place.get("lng").getAsString();
            Uri uri = Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(place.get("name").getAsString()) + ")");
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
    }

    public void register_back() {
        register("back", (data, function) -> {
            // Goes back through the web history first; the screen closes only when there is no
            // history left.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                mActivity.finish();
            }
        });
    }

    public void register_invokeRecord(Callback<String> callback) {
        registerData("invokeRecord", callback);
    }

    public void register_invokeVideo(Callback<String> callback) {
        registerData("invokeVideo", callback);
    }

    public void register_invokePostDateDynamic(Callback<String> callback) {
        registerData("invokePostDateDynamic", callback);
    }

    public void register_invokeCity(Callback<String> callback) {
        registerData("invokeCity", callback);
    }

    /**
     * Back to the app's first screen.
     */
    public void register_invokeHomepage() {
        register("invokeHomepage", (data, function) -> {
            // Uses this package's launcher intent; nothing happens if there is none. CLEAR_TOP
            // with NEW_TASK brings the first screen forward and closes those above it in its task.
            Intent home = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
            if (home != null) {
                mActivity.startActivity(home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    public void register_pageClose() {
        register("pageClose", (data, function) -> mActivity.finish());
    }

    public void register_pageRefresh() {
        // Posts a refresh event, not pageReload's forced reload, and gives no answer.
        register("pageRefresh", (data, function) -> EventBus.getDefault().post(new EventOnPageRefresh()));
    }

    /**
     * Keeps the texts of the language the page chose, for the app's own screens.
     */
    public void register_changeLanguage() {
        register("changeLanguage", (data, function) -> {
            // Stores the raw data as it came, without checking it.
            MultiLanguageUtils.saveMultiLanguageJson(app(), data);
            function.onCallBack(answer("state", "ok"));
        });
    }

    public void register_saveImage(Callback<ImageDataModel> callback) {
        register("saveImage", (data, function) -> {
            // Empty data is parsed here too and Gson turns it into null, so the callback then gets
            // null. Otherwise the model carries the page's callback, so the screen can answer
            // after saving.
            ImageDataModel model = mGson.fromJson(data, ImageDataModel.class);
            if (model != null) {
                model.setFunction(function);
            }
            callback.onCall(model);
        });
    }

    public void register_invokeCircleVideo(Callback<String> callback) {
        registerData("invokeCircleVideo", callback);
    }

    /**
     * Tells the page that a page it opened was closed.
     */
    public void do_pageBack() {
        mWebView.callHandler("pageBack", "", null);
    }

    /**
     * Runs the page's showNavigationBar handler; the next method runs its hideNavigationBar
     * counterpart.
     */
    public void do_showNavigationBar() {
        mWebView.callHandler("showNavigationBar", "", null);
    }

    public void do_hideNavigationBar() {
        mWebView.callHandler("hideNavigationBar", "", null);
    }
}
