package cn.calsaza.uikit.ui.house;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.ModuleNewsFragment;

/**
 * The home page of the house module: its top news.
 */
public class HouseHomeFragment extends ModuleNewsFragment {

    public static HouseHomeFragment newInstance(boolean fromHome) {
        return new HouseHomeFragment();
    }

    @Override
    protected int layout() {
        return R.layout.fragment_house_home;
    }

    @Override
    protected String module() {
        // This is the module name given to ModuleNewsFragment. The house, forum and job pages
        // differ only in this and their layout.
        return "house";
    }
}
