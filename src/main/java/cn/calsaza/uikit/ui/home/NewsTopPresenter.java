/*
 * Inflates one page with two rows and fills each row from the matching item, hiding a row whose
 * item is null. Subclasses choose in the constructor whether prices show, and can later call
 * showNegotiable to put a text into the price of items that have none. Taps read the listener when
 * they happen, so it can be set after construction.
 */
package cn.calsaza.uikit.ui.home;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.TopNewsInfo;

/**
 * One page of a top news flipper: one or two lines, each opening its item when tapped; with
 * prices shown, an item without one shows the negotiable text.
 */
public class NewsTopPresenter {

    public interface OnClickNewsListener {
        void onClickNews(TopNewsInfo topNewsInfo);
    }

    private final View mView;
    private final TopNewsInfo[] mItems;
    private final TextView[] mPriceTVs;
    private OnClickNewsListener mListener;

    protected NewsTopPresenter(Activity activity, TopNewsInfo first, TopNewsInfo second, boolean showPrice) {
        mView = LayoutInflater.from(activity).inflate(R.layout.layout_news_top_page, null);
        mItems = new TopNewsInfo[]{first, second};
        int[] rows = {R.id.layout_news_1, R.id.layout_news_2};
        // A slot stays null for a missing item; showNegotiable checks the item before it touches
        // the slot.
        mPriceTVs = new TextView[2];
        for (int i = 0; i < 2; i++) {
            View row = mView.findViewById(rows[i]);
            TopNewsInfo item = mItems[i];
            if (item == null) {
                row.setVisibility(View.GONE);
                continue;
            }
            ((TextView) row.findViewById(R.id.tv_news_title)).setText(item.getTitle());
            mPriceTVs[i] = row.findViewById(R.id.tv_news_price);
            mPriceTVs[i].setVisibility(showPrice ? View.VISIBLE : View.GONE);
            mPriceTVs[i].setText(item.getPrice());
            row.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClickNews(item);
                }
            });
        }
    }

    public void setOnClickNewsListener(OnClickNewsListener listener) {
        mListener = listener;
    }

    /**
     * Shows the text for items without a price.
     */
    protected void showNegotiable(String priceNegotiate) {
        for (int i = 0; i < 2; i++) {
            // TextUtils.isEmpty treats null and "" alike. For example, with a first item priced ""
            // and no second item, only row one gets the text.
            if (mItems[i] != null && TextUtils.isEmpty(mItems[i].getPrice())) {
                mPriceTVs[i].setText(priceNegotiate);
            }
        }
    }

    public View getView() {
        return mView;
    }
}
