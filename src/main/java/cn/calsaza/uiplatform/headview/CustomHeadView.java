/*
 * Shows a text-only refresh header. The refresh view's callbacks swap one centered label between
 * the pull hint and the loading text, and finishing goes back to the pull hint.
 */
package cn.calsaza.uiplatform.headview;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calsaza.uikit.R;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * The pull header of a list: what pulling it does, and that it is loading.
 */
public class CustomHeadView extends FrameLayout implements IHeaderCallBack {

    private final TextView mStateTV;

    public CustomHeadView(Context context) {
        super(context);
        mStateTV = new TextView(context);
        mStateTV.setGravity(Gravity.CENTER);
        // The padding is 24 raw pixels, not dp, so its size varies with screen density.
        mStateTV.setPadding(0, 24, 0, 24);
        addView(mStateTV, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Called once so the label has its text before the first callback arrives.
        onStateNormal();
    }

    @Override
    public void onStateNormal() {
        mStateTV.setText(R.string.pull_to_load_earlier);
    }

    @Override
    public void onStateRefreshing() {
        mStateTV.setText(R.string.loading);
    }

    @Override
    public void onStateFinish() {
        onStateNormal();
    }
}
