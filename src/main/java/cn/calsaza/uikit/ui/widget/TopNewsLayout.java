/*
 * Shows headline items in a ViewFlipper that changes page every 2 s, two items per page, with a
 * no-data text when the list is empty. The top_news_type attribute, read once in the constructor,
 * picks one of five layouts and the presenter that builds each page; all five layouts are searched
 * for the same view ids. Every presenter forwards a clicked item's url to the single
 * OnClickCityTopListener. Price text for resold pages starts from a string resource and is
 * replaced by refreshText, which also updates pages already built.
 */
package cn.calsaza.uikit.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.TopNewsInfo;
import cn.calsaza.uikit.ui.home.HomeCityTopPresenter;
import cn.calsaza.uikit.ui.house.HouseNewsTopPresenter;
import cn.calsaza.uikit.ui.recruit.RecruitNewsTopPresenter;
import cn.calsaza.uikit.ui.resold.ResoldNewsTopPresenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 头条布局
 *
 */

public class TopNewsLayout extends HomeModuleLayout {

    private final String TAG = TopNewsLayout.class.getSimpleName();

    /**
     * Values of the top_news_type attribute; each picks a layout in initView and a presenter in
     * refreshTopNewsFlipper.
     */
    public static final int TYPE_HOME_SKIN1 = 0;
    public static final int TYPE_HOME_SKIN2 = 1;
    public static final int TYPE_HOUSE_HOME = 2;
    public static final int TYPE_RECRUIT_HOME = 3;
    public static final int TYPE_RESOLD_HOME = 4;

    private Context mContext;

    private OnClickCityTopListener mListener;

    private ViewFlipper mTopNewsFlipper;
    private TextView mNoDataTV;
    private int mType;

    /**
     * Text resold pages show for negotiable prices; kept so pages built later get the latest
     * configured text.
     */
    private String mPriceNegotiateModel;

    private List<ResoldNewsTopPresenter> resoldNewsTopPresenterList = new ArrayList<>();

    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public @interface PageType {}

    /**
     * Fixed module code this layout reports through HomeModuleLayout.
     */
    @Override
    public String moduleCode() {
        return "article";
    }

    public TopNewsLayout(Context context) {
        this(context, null);
    }

    public TopNewsLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopNewsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // 默认为文字价格
        mPriceNegotiateModel = mContext.getString(R.string.price_negotiable);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopNewsLayout);
        // A missing attribute falls back to TYPE_HOME_SKIN1; the type is fixed for the view's life
        // because the layout is inflated only here.
        mType = ta.getInt(R.styleable.TopNewsLayout_top_news_type, TYPE_HOME_SKIN1);
        ta.recycle();

        // Must follow reading mType, which chooses the layout.
        initView();
    }

    private void initView(){
        View realContentView = null;
        switch (mType){
            case TYPE_HOME_SKIN1:{
                realContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_home_a_city_top, this);
                break;
            }
            case TYPE_HOME_SKIN2:{
                realContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_home_b_city_top, this);
                break;
            }
            case TYPE_HOUSE_HOME:{
                realContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_house_news_top, this);
                break;
            }
            case TYPE_RECRUIT_HOME:{
                realContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_recruit_news_top, this);
                break;
            }
            case TYPE_RESOLD_HOME:{
                realContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_resold_news_top, this);
                break;
            }

        }

        // A type outside 0..4 inflates nothing and leaves the flipper and no-data view unset,
        // which stopRoll and startRoll allow for.
        if (realContentView == null) return;

        mTopNewsFlipper = realContentView.findViewById(R.id.flipper_news_top);
        // Flipping starts only from refreshTopNewsFlipper or startRoll, not when the view is
        // attached.
        mTopNewsFlipper.setAutoStart(false);
        mTopNewsFlipper.setFlipInterval(2000);
        // 无数据视图
        mNoDataTV = realContentView.findViewById(R.id.tv_no_data);
    }

    public void stopRoll(){
        if (mTopNewsFlipper != null) {
            mTopNewsFlipper.stopFlipping();
        }
    }

    public void startRoll(){
        if (mTopNewsFlipper != null) {
            mTopNewsFlipper.startFlipping();
        }
    }

    /**
     * 刷新文字配置
     * @param textSiteConfigResp 返回结果
     */
    public void refreshText(TextSiteConfigResp textSiteConfigResp) {
        // Assumes initView found the no-data view. The price text is stored before the existing
        // resold pages are updated, so later refreshes use it too.
        mNoDataTV.setText(textSiteConfigResp.getTextNoData());
        // 刷新价格配置
        mPriceNegotiateModel = textSiteConfigResp.getTextPriceNegotiate();
        if (!resoldNewsTopPresenterList.isEmpty()) {
            for (ResoldNewsTopPresenter resoldNewsTopPresenter : resoldNewsTopPresenterList) {
                resoldNewsTopPresenter.refreshText(mPriceNegotiateModel);
            }
        }
    }

    /**
     * 刷新头条列表
     */
    public void refreshTopNewsFlipper(Activity activity, List<TopNewsInfo> topNewsInfos) {

        // Null or empty: hides the flipper, shows the no-data text and drops the old pages so
        // nothing keeps flipping.
        if (topNewsInfos == null || topNewsInfos.isEmpty()) {
            mTopNewsFlipper.setVisibility(GONE);
            mNoDataTV.setVisibility(VISIBLE);
            mTopNewsFlipper.stopFlipping();
            mTopNewsFlipper.removeAllViews();
            mTopNewsFlipper.removeAllViewsInLayout();
            return;
        }

        mTopNewsFlipper.setVisibility(VISIBLE);
        mNoDataTV.setVisibility(GONE);

        // Old pages are stopped and removed, and the resold presenter list cleared, before new
        // pages are added, so pages never pile up across refreshes.
        mTopNewsFlipper.stopFlipping();
        mTopNewsFlipper.removeAllViews();
        mTopNewsFlipper.removeAllViewsInLayout();
        resoldNewsTopPresenterList.clear();

        // Pairs items two per page; an odd count leaves the last page with a null second item, so
        // 5 items give pages (1,2), (3,4), (5,null).
        for (int i = 0; i < topNewsInfos.size(); i+=2) {
            TopNewsInfo topNewsInfo1 = topNewsInfos.get(i);
            TopNewsInfo topNewsInfo2 = (i + 1 < topNewsInfos.size()) ? topNewsInfos.get(i + 1) : null;
            switch (mType){
                case TYPE_HOME_SKIN1:
                case TYPE_HOME_SKIN2:
                // default shares the home branch, so any type not listed below uses the home
                // presenter.
                default:{
                    HomeCityTopPresenter cityTopPresenter = new HomeCityTopPresenter(activity, topNewsInfo1, topNewsInfo2);
                    cityTopPresenter.setOnClickCityTopListener(topNewsInfo -> {
                        if (mListener != null) {
                            mListener.onClickCityTop(topNewsInfo.getUrl());
                        }
                    });
                    mTopNewsFlipper.addView(cityTopPresenter.getView());
                    break;
                }
                case TYPE_HOUSE_HOME:{
                    HouseNewsTopPresenter houseNewsTopPresenter = new HouseNewsTopPresenter(activity, topNewsInfo1, topNewsInfo2);
                    houseNewsTopPresenter.setOnClickNewsListener(topNewsInfo -> {
                        if (mListener != null) {
                            mListener.onClickCityTop(topNewsInfo.getUrl());
                        }
                    });
                    mTopNewsFlipper.addView(houseNewsTopPresenter.getView());
                    break;
                }
                case TYPE_RECRUIT_HOME:{
                    RecruitNewsTopPresenter recruitNewsTopPresenter = new RecruitNewsTopPresenter(activity, topNewsInfo1, topNewsInfo2);
                    recruitNewsTopPresenter.setOnClickNewsListener(topNewsInfo -> {
                        if (mListener != null) {
                            mListener.onClickCityTop(topNewsInfo.getUrl());
                        }
                    });
                    mTopNewsFlipper.addView(recruitNewsTopPresenter.getView());
                    break;
                }
                case TYPE_RESOLD_HOME:{
                    ResoldNewsTopPresenter resoldNewsTopPresenter = new ResoldNewsTopPresenter(activity, topNewsInfo1, topNewsInfo2);
                    resoldNewsTopPresenter.setOnClickNewsListener(topNewsInfo -> {
                        if (mListener != null) {
                            mListener.onClickCityTop(topNewsInfo.getUrl());
                        }
                    });
                    // 刷新文字配置
                    resoldNewsTopPresenter.refreshText(mPriceNegotiateModel);
                    // The list holds the presenters of the pages shown now; a refresh clears it.
                    resoldNewsTopPresenterList.add(resoldNewsTopPresenter);
                    mTopNewsFlipper.addView(resoldNewsTopPresenter.getView());
                    break;
                }
            }
        }
        // Restarts flipping at the 2 s interval set in initView, even when there is only one page.
        mTopNewsFlipper.startFlipping();
    }

    public void setOnClickCityTopListener(OnClickCityTopListener listener){
        this.mListener = listener;
    }

    /**
     * Receives the url of a clicked headline from any page type.
     */
    public interface OnClickCityTopListener{
        void onClickCityTop(String url);
    }
}
