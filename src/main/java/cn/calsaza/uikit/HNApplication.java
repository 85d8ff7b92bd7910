package cn.calsaza.uikit;

import android.app.Application;

import cn.calsaza.business.API;

/**
 * The app's start: reads the settings the network layer needs.
 */
public class HNApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        API.getInstance().init(this);
    }
}
