package cn.calsaza.uikit.ui.dynamic;

import android.app.Activity;
import android.content.Intent;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.SimplePageActivity;

/**
 * The short video recorder, as far as its callers show it: for a dating post or for the dating
 * identity video.
 */
public class ShortVideoRecordActivity extends SimplePageActivity {

    private static final String EXTRA_MODE = "ShortVideoRecordActivity.mode";

    public static void openDating(Activity activity, boolean withAlbum, boolean withFilter) {
        activity.startActivity(new Intent(activity, ShortVideoRecordActivity.class)
                .putExtra(EXTRA_MODE, "dating album=" + withAlbum + " filter=" + withFilter));
    }

    public static void openAuthVideo(Activity activity) {
        activity.startActivity(new Intent(activity, ShortVideoRecordActivity.class).putExtra(EXTRA_MODE, "auth"));
    }

    @Override
    protected int pageTitle() {
        return R.string.record_video;
    }

    @Override
    protected String pageContent() {
        return getIntent().getStringExtra(EXTRA_MODE);
    }
}
