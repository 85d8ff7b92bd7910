package cn.calsaza.uikit.base;

import android.os.Bundle;
import android.widget.TextView;

import cn.calsaza.uikit.R;

/**
 * A screen of the app that shows its title and what it was given.
 */
public abstract class SimplePageActivity extends BaseActivity {

    /**
     * A string resource id for the title.
     */
    protected abstract int pageTitle();

    /**
     * What the screen was given, as text.
     */
    protected abstract String pageContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain iv_back, tv_title and tv_content.
        setContentView(R.layout.activity_simple_page);
        getView(R.id.iv_back).setOnClickListener(v -> finish());
        ((TextView) getView(R.id.tv_title)).setText(pageTitle());
        ((TextView) getView(R.id.tv_content)).setText(pageContent());
    }
}
