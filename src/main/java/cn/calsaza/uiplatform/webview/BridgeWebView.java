package cn.calsaza.uiplatform.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a JS bridge. The page calls native handlers with
 * {@code CalsazaBridge.callHandler(name, data, callback)} and registers its own with
 * {@code CalsazaBridge.registerHandler(name, fn)}. Each message is JSON ({@code handlerName},
 * {@code data}, {@code callbackId}, or {@code responseId} and {@code responseData} for an answer);
 * the page's messages arrive as {@link #SCHEME} URLs that {@link BridgeWebViewClient} drains, the
 * native ones go to {@code CalsazaBridge._handleMessageFromNative}.
 */
public class BridgeWebView extends WebView {

    /**
     * The page script builds its messages with this same prefix, and BridgeWebViewClient strips
     * it.
     */
    public static final String SCHEME = "calsaza://bridge/";

    /**
     * The page side of the bridge, put into every page when it has loaded.
     */
    static final String BRIDGE_SCRIPT = "(function(){if(window.CalsazaBridge)return;var h={},c={},n=0;"
            + "function send(m){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + SCHEME + "'+encodeURIComponent(JSON.stringify(m));document.documentElement.appendChild(f);"
            + "setTimeout(function(){f.remove();},0);}"
            + "window.CalsazaBridge={registerHandler:function(name,fn){h[name]=fn;},"
            + "callHandler:function(name,data,cb){var m={handlerName:name,data:data};"
            + "if(cb){m.callbackId='js_'+(++n);c[m.callbackId]=cb;}send(m);},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var cb=c[m.responseId];delete c[m.responseId];"
            + "if(cb)cb(m.responseData);return;}var fn=h[m.handlerName];"
            + "var r=m.callbackId?function(d){send({responseId:m.callbackId,responseData:d});}:function(){};"
            + "if(fn)fn(m.data,r);}};document.dispatchEvent(new Event('CalsazaBridgeReady'));})();";

    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    /**
     * Native calls wait here by callbackId until the page answers.
     */
    private final Map<String, CallBackFunction> mCallbacks = new HashMap<>();
    private long mNextCallbackId;

    @SuppressLint("SetJavaScriptEnabled")
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        mHandlers.put(name, handler);
    }

    /**
     * Calls the page's handler of that name; callback, when given, gets its answer.
     */
    public void callHandler(String name, String data, CallBackFunction callback) {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", name);
        message.addProperty("data", data);
        if (callback != null) {
            // The native_ prefix keeps these ids apart from the page's js_ ids.
            String id = "native_" + (++mNextCallbackId);
            mCallbacks.put(id, callback);
            message.addProperty("callbackId", id);
        }
        send(message);
    }

    private void send(JsonObject message) {
        // A JsonObject prints as JSON, which is also a JS object literal; before the page script
        // loads, the guard makes this do nothing.
        evaluateJavascript("window.CalsazaBridge&&CalsazaBridge._handleMessageFromNative(" + message + ");", null);
    }

    /**
     * A message from the page: a call of a native handler, or the answer to a native call.
     */
    void handleMessage(String json) {
        // Text that isn't a JSON object throws here.
        JsonObject message = JsonParser.parseString(json).getAsJsonObject();
        if (message.has("responseId")) {
            // remove lets each callback run only once; an unknown or repeated id is dropped.
            CallBackFunction callback = mCallbacks.remove(message.get("responseId").getAsString());
            if (callback != null) {
                callback.onCallBack(text(message.get("responseData")));
            }
            return;
        }
        BridgeHandler handler = mHandlers.get(text(message.get("handlerName")));
        // A call to an unregistered name is dropped without an answer.
        if (handler == null) {
            return;
        }
        JsonElement callbackId = message.get("callbackId");
        handler.handler(text(message.get("data")), data -> {
            // Without a callbackId the page waits for no answer, so the data is dropped.
            if (callbackId != null && !callbackId.isJsonNull()) {
                JsonObject response = new JsonObject();
                // The id goes back exactly as sent, whatever its JSON type.
                response.add("responseId", callbackId);
                response.addProperty("responseData", data);
                send(response);
            }
        });
    }

    /**
     * A string as itself, anything else as its JSON.
     */
    private static String text(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // For example, 5 becomes "5" and {"a":1} becomes its JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
