/*
 * Stand-in for Tencent X5 (not the real SDK), over android.webkit.
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
