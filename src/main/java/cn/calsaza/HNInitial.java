package cn.calsaza;

import android.content.Context;

import cn.calsaza.uikit.R;

/**
 * The keys and addresses of the outside services, read from the app's settings at start.
 */
public class HNInitial {

    /**
     * Built when the class loads. Both values stay null until init runs, so the getters return
     * null before that.
     */
    private static final HNInitial SINGLETON = new HNInitial();

    private String mGoogleServerKey;
    private String mGoogleApiUrl;

    public static HNInitial getSingleton() {
        return SINGLETON;
    }

    /**
     * Must run before the getters are used. Calling it again reads the strings anew.
     */
    public void init(Context context) {
        mGoogleServerKey = context.getString(R.string.google_server_key);
        mGoogleApiUrl = context.getString(R.string.google_api_url);
    }

    /**
     * The key of the Google Places web service.
     */
    public String getGoogleServerKey() {
        return mGoogleServerKey;
    }

    /**
     * The address of the Google Places web service, ending in "/".
     */
    public String getGoogleApiUrl() {
        return mGoogleApiUrl;
    }
}
