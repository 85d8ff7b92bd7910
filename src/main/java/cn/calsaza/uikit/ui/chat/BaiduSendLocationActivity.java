package cn.calsaza.uikit.ui.chat;

import android.app.Activity;
import android.content.Intent;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.SimplePageActivity;

/**
 * Sending a location with the Baidu map, as far as its caller shows it: the Baidu map SDK is not
 * part of this app.
 */
public class BaiduSendLocationActivity extends SimplePageActivity {

    /**
     * Started without a request code, so the caller never gets a result from this screen.
     */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, BaiduSendLocationActivity.class));
    }

    @Override
    protected int pageTitle() {
        return R.string.send_location;
    }

    @Override
    protected String pageContent() {
        return "";
    }
}
