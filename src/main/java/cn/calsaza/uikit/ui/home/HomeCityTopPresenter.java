/*
 * A top news page with prices hidden; row taps go to the listener passed to
 * setOnClickCityTopListener.
 */
package cn.calsaza.uikit.ui.home;

import android.app.Activity;

import cn.calsaza.uikit.model.TopNewsInfo;

/**
 * A page of the home page's city news.
 */
public class HomeCityTopPresenter extends NewsTopPresenter {

    public HomeCityTopPresenter(Activity activity, TopNewsInfo first, TopNewsInfo second) {
        super(activity, first, second, false);
    }

    public void setOnClickCityTopListener(OnClickNewsListener listener) {
        setOnClickNewsListener(listener);
    }
}
