package cn.calsaza.uikit;

import android.app.Application;

import cn.calsaza.HNInitial;
import cn.calsaza.business.API;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.realm.Realm;

/**
 * The app's start: reads the settings the network layer needs, sets up the IM kit, opens the
 * realm and starts Fresco.
 */
public class HNApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        API.getInstance().init(this);
        HNInitial.getSingleton().init(this);
        KumanMsgKit.init(this, "");
        // Realm must be initialised before any realm is opened, and Fresco before any drawee view
        // is shown.
        Realm.init(this);
        Fresco.initialize(this);
    }
}
