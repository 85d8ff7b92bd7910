package cn.calsaza.uiplatform.webview;

import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Drains the bridge's messages and routes the links of a page: tel: to onCallPhone, sms: to
 * onSendMsg, a link marked {@code currentPageOpen=1} to onCurrentPageOpen, a link to another page
 * to onNewPage; load errors go to onPageError. shouldOverrideUrlLoading answers true for what it
 * handled.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView mWebView;

    public BridgeWebViewClient(BridgeWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This runs after every load; the script returns early if the bridge already exists.
        view.evaluateJavascript(BridgeWebView.BRIDGE_SCRIPT, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeWebView.SCHEME)) {
            // The part after the prefix is the message JSON, URL-encoded by the page.
            mWebView.handleMessage(Uri.decode(url.substring(BridgeWebView.SCHEME.length())));
            // True keeps the view from loading the bridge URL.
            return true;
        }
        Uri uri = Uri.parse(url);
        // valueOf turns a missing scheme into "null", which matches none of the checks below.
        String scheme = String.valueOf(uri.getScheme());
        if (scheme.equals("tel") || scheme.equals("sms")) {
            // Any query after the number is dropped, so sms:123?body=hi gives 123.
            String phone = uri.getSchemeSpecificPart().split("\\?")[0];
            if (scheme.equals("tel")) {
                onCallPhone("", phone);
            } else {
                onSendMsg("", phone);
            }
            return true;
        }
        if (!scheme.equals("http") && !scheme.equals("https")) {
            // Other schemes are left to the view itself.
            return false;
        }
        if ("1".equals(uri.getQueryParameter("currentPageOpen"))) {
            onCurrentPageOpen(url);
            return true;
        }
        String current = view.getUrl();
        // A link to the current page that differs only in its fragment stays with the view, so
        // anchors still scroll.
        if (current != null && url.split("#")[0].equals(current.split("#")[0])) {
            return false;
        }
        onNewPage(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onPageError(description);
    }

    /**
     * A link to another page; here it opens in the same view.
     */
    public void onNewPage(String url) {
        mWebView.loadUrl(url);
    }

    public void onCurrentPageOpen(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * It is called with an empty name and does nothing unless overridden.
     */
    public void onCallPhone(String name, String phone) {
    }

    public void onSendMsg(String name, String phone) {
    }

    public void onPageError(String message) {
    }
}
