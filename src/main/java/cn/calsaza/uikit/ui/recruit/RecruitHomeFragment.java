package cn.calsaza.uikit.ui.recruit;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.ModuleNewsFragment;

/**
 * The home page of the job module: its top news.
 */
public class RecruitHomeFragment extends ModuleNewsFragment {

    public static RecruitHomeFragment newInstance() {
        return new RecruitHomeFragment();
    }

    @Override
    protected int layout() {
        return R.layout.fragment_recruit_home;
    }

    @Override
    protected String module() {
        // The module name is "job", not "recruit" as in the class and package names.
        return "job";
    }
}
