package cn.calsaza.uikit;

import android.app.Application;

import cn.calsaza.business.API;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;

/**
 * The app's start: reads the settings the network layer needs and sets up the IM kit.
 */
public class HNApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        API.getInstance().init(this);
        KumanMsgKit.init(this, "");
    }
}
