/*
 * Stand-in for Tencent X5 (not the real SDK), over android.webkit.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
