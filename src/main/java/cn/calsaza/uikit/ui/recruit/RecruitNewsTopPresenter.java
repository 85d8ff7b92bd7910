package cn.calsaza.uikit.ui.recruit;

import android.app.Activity;

import cn.calsaza.uikit.model.TopNewsInfo;
import cn.calsaza.uikit.ui.home.NewsTopPresenter;

/**
 * A page of the recruit module's top news.
 */
public class RecruitNewsTopPresenter extends NewsTopPresenter {

    public RecruitNewsTopPresenter(Activity activity, TopNewsInfo first, TopNewsInfo second) {
        // false means recruit lines show titles only and keep prices hidden.
        super(activity, first, second, false);
    }
}
