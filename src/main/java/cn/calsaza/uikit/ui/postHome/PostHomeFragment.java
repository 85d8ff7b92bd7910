package cn.calsaza.uikit.ui.postHome;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.ModuleNewsFragment;

/**
 * The home page of the forum: its top news.
 */
public class PostHomeFragment extends ModuleNewsFragment {

    public static PostHomeFragment newInstance() {
        return new PostHomeFragment();
    }

    @Override
    protected int layout() {
        return R.layout.fragment_post_home;
    }

    @Override
    protected String module() {
        // The forum's module name is "tieba", not the name of its package.
        return "tieba";
    }
}
