package cn.calsaza.uikit.ui.house;

import android.app.Activity;

import cn.calsaza.uikit.model.TopNewsInfo;
import cn.calsaza.uikit.ui.home.NewsTopPresenter;

/**
 * A page of the house module's top news.
 */
public class HouseNewsTopPresenter extends NewsTopPresenter {

    public HouseNewsTopPresenter(Activity activity, TopNewsInfo first, TopNewsInfo second) {
        // false means house news lines show titles only, never prices.
        super(activity, first, second, false);
    }
}
