package cn.calsaza.uiplatform.webview;

import android.webkit.ConsoleMessage;

import cn.calsaza.function.util.Logger;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * The chrome client of the bridge's pages; their console goes to the app's log.
 */
public class BridgeWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Logger.i("page console: " + message.message());
        // True marks the message as handled, so the view does not log it too.
        return true;
    }
}
