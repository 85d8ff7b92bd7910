package cn.calsaza.business;

import android.content.Context;

import cn.calsaza.uikit.R;

/**
 * The server address, read from the app's settings (res/values/settings.xml).
 */
public class API {

    /**
     * Built when the class loads. Both fields stay null until init runs.
     */
    private static final API INSTANCE = new API();

    private String mHttp;
    private String mIP;

    private API() {
    }

    public static API getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mHttp = context.getString(R.string.api_scheme);
        mIP = context.getString(R.string.api_host);
    }

    /**
     * The scheme, e.g. "http://".
     */
    public String getHttp() {
        return mHttp;
    }

    /**
     * The host with its port, ending in "/".
     */
    public String getIP() {
        return mIP;
    }

    /**
     * Scheme and host without the trailing "/", for paths that start with "/".
     */
    public String getBaseUrl() {
        return mHttp + mIP.substring(0, mIP.length() - 1);
    }
}
