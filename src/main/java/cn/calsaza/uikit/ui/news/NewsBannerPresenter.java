/*
 * Builds a centre-cropped image view for one banner and loads its picture with Glide. A tap hands
 * the banner's link to the listener, if one is set when the tap happens.
 */
package cn.calsaza.uikit.ui.news;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.Banner;

/**
 * One banner page: its picture; a tap gives its link.
 */
public class NewsBannerPresenter {

    public interface OnClickAdvListener {
        void onClickAdv(String url);
    }

    private final ImageView mView;
    private OnClickAdvListener mListener;

    public NewsBannerPresenter(Context context, Banner banner) {
        mView = new ImageView(context);
        mView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideUtils.load(context, banner.getBannerUrl(), 6, R.drawable.shape_holder_home_rect, mView);
        // The click handler captures this banner, so each view reports its own link.
        mView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickAdv(banner.getLink());
            }
        });
    }

    public void setOnClickAdvListener(OnClickAdvListener listener) {
        mListener = listener;
    }

    public View getView() {
        return mView;
    }
}
