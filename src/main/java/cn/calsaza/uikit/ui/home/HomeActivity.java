package cn.calsaza.uikit.ui.home;

import android.app.Activity;
import android.content.Intent;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;

/**
 * The app's first screen: the site's home page, from the settings when the app starts.
 */
public class HomeActivity extends LoadActivity {

    private static final String EXTRA_SKIN = "HomeActivity.skin";

    public static void open(Activity activity, String url, String skin) {
        // CLEAR_TOP closes the screens above an existing home screen rather than stacking a second
        // one.
        activity.startActivity(new Intent(activity, HomeActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_SKIN, skin)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected String pageUrl() {
        String url = super.pageUrl();
        // With no URL in the intent, the home_url string is used.
        return url != null ? url : getString(R.string.home_url);
    }
}
