package cn.calsaza.uikit.ui.resold;

import android.app.Activity;

import cn.calsaza.uikit.model.TopNewsInfo;
import cn.calsaza.uikit.ui.home.NewsTopPresenter;

/**
 * A page of the resold module's top items, with their prices.
 */
public class ResoldNewsTopPresenter extends NewsTopPresenter {

    public ResoldNewsTopPresenter(Activity activity, TopNewsInfo first, TopNewsInfo second) {
        // true means resold lines show prices.
        super(activity, first, second, true);
    }

    public void refreshText(String priceNegotiate) {
        // The given text is filled in only where an item has no price.
        showNegotiable(priceNegotiate);
    }
}
