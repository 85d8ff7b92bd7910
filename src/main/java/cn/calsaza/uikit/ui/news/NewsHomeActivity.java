package cn.calsaza.uikit.ui.news;

import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.ModuleHomeActivity;

/**
 * The news module's home page: its web page.
 */
public class NewsHomeActivity extends LoadActivity {

    @Override
    protected String pageUrl() {
        // The URL comes only from the intent; without that extra it is null.
        return getIntent().getStringExtra(ModuleHomeActivity.EXTRA_MODULE_URL);
    }
}
