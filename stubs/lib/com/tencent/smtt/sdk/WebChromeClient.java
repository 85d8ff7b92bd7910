/*
 * Stand-in for Tencent X5 (not the real SDK), over android.webkit: the framework's calls reach the X5-typed methods.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/**
 * Unlike X5's WebChromeClient, which does not extend android.webkit's, this one does and makes the
 * framework methods final, so subclasses override only the X5-typed ones.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    public abstract static class FileChooserParams {
        public abstract String[] getAcceptTypes();
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    @Override
    public final void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
        IX5WebChromeClient.CustomViewCallback x5Callback = callback::onCustomViewHidden;
        onShowCustomView(view, x5Callback);
    }

    @Override
    public final void onProgressChanged(android.webkit.WebView view, int newProgress) {
        onProgressChanged((WebView) view, newProgress);
    }

    @Override
    public final boolean onShowFileChooser(android.webkit.WebView webView, android.webkit.ValueCallback<Uri[]> filePathCallback,
                                           android.webkit.WebChromeClient.FileChooserParams params) {
        return onShowFileChooser((WebView) webView, filePathCallback::onReceiveValue, new FileChooserParams() {
            @Override
            public String[] getAcceptTypes() {
                return params.getAcceptTypes();
            }
        });
    }
}
