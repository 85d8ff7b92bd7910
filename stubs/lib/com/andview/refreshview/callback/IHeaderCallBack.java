/*
 * Stand-in for XRefreshView (not the real library, which is not served): what a custom header
 * is told.
 */
package com.andview.refreshview.callback;

public interface IHeaderCallBack {

    void onStateNormal();

    void onStateRefreshing();

    void onStateFinish();
}
