package cn.calsaza.uikit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.ui.home.PageLoadFragment;

/**
 * A web page of the app on its own screen. Opened from a page, it hands a result back when it
 * closes, so the page that opened it learns of it.
 */
public class LoadActivity extends BaseActivity {

    public static final String EXTRA_URL = "LoadActivity.url";

    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(activity, LoadActivity.class).putExtra(EXTRA_URL, url));
    }

    public static void openFromFragment(Fragment fragment, String url) {
        // The result goes to the fragment's own onActivityResult, not its activity's, under
        // request code 90.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), LoadActivity.class).putExtra(EXTRA_URL, url), 90);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        // Only on a fresh start; after recreation the fragment manager restores the page itself,
        // and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_page, PageLoadFragment.newInstance(pageUrl()))
                    .commit();
        }
    }

    /**
     * The address of the page shown.
     */
    protected String pageUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    public void finish() {
        // Every close reports RESULT_OK with an empty intent, however the page was left.
        setResult(RESULT_OK, new Intent());
        super.finish();
    }
}
