/*
 * Opens a simple page, titled with the live string, that shows the title and pull URL of the
 * LiveInfo passed in its intent.
 */
package cn.calsaza.uikit.ui.live.ui;

import android.app.Activity;
import android.content.Intent;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.SimplePageActivity;
import cn.calsaza.uikit.ui.live.model.LiveInfo;

/**
 * The live stream screen, as far as its callers show it: the stream it was given.
 */
public class KumanLiveActivity extends SimplePageActivity {

    private static final String EXTRA_LIVE_INFO = "KumanLiveActivity.liveInfo";

    public static void open(Activity activity, LiveInfo liveInfo) {
        activity.startActivity(new Intent(activity, KumanLiveActivity.class).putExtra(EXTRA_LIVE_INFO, liveInfo));
    }

    @Override
    protected int pageTitle() {
        return R.string.live;
    }

    @Override
    protected String pageContent() {
        LiveInfo live = getIntent().getParcelableExtra(EXTRA_LIVE_INFO);
        // Without the extra the content is empty; otherwise the title and the pull URL go on two
        // lines.
        return live == null ? "" : live.getTitle() + "\n" + live.getPullUrl();
    }
}
