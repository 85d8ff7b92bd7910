package cn.calsaza.nativeui.realm;

import io.realm.Realm;

public class RealmUtils {

    /**
     * The app's realm; Realm.init runs at the app's start.
     */
    public static Realm getInstance() {
        // Each call opens a reference to the realm, which the caller must close.
        return Realm.getDefaultInstance();
    }
}
