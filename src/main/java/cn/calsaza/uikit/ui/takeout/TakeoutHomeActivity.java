package cn.calsaza.uikit.ui.takeout;

import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.ModuleHomeActivity;

/**
 * The takeout module's home page: its web page.
 */
public class TakeoutHomeActivity extends LoadActivity {

    @Override
    protected String pageUrl() {
        // The URL comes only from the intent's module extra, and is null without it.
        return getIntent().getStringExtra(ModuleHomeActivity.EXTRA_MODULE_URL);
    }
}
