package cn.calsaza.uikit.ui.friendcircle;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.SimplePageActivity;

/**
 * The circle's short videos, as far as their callers show them: what the page asked for.
 */
public class ShortVideoActivity extends SimplePageActivity {

    private static final String EXTRA_DATA = "ShortVideoActivity.data";

    public static void open(Fragment fragment, String data) {
        // No result comes back; data is passed through untouched and is null if the extra is
        // missing.
        fragment.startActivity(new Intent(fragment.getActivity(), ShortVideoActivity.class).putExtra(EXTRA_DATA, data));
    }

    @Override
    protected int pageTitle() {
        return R.string.video;
    }

    @Override
    protected String pageContent() {
        return getIntent().getStringExtra(EXTRA_DATA);
    }
}
