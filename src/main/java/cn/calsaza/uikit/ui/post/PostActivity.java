package cn.calsaza.uikit.ui.post;

import android.app.Activity;
import android.content.Intent;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.SimplePageActivity;

/**
 * The forum post editor, as far as its callers show it.
 */
public class PostActivity extends SimplePageActivity {

    public static void open(Activity activity) {
        // No extras are sent, so the page shows only its title with empty content.
        activity.startActivity(new Intent(activity, PostActivity.class));
    }

    @Override
    protected int pageTitle() {
        return R.string.publish;
    }

    @Override
    protected String pageContent() {
        return "";
    }
}
