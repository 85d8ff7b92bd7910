/*
 * Shows a looping, auto-advancing banner of Banner items in a ViewPager with 14 dp side margins
 * and 5 dp between pages. refreshBannerWithFresh copies the list, can replace the stored HomeAdv
 * rows, and builds N+2 pages whose first and last are copies of the last and first banners. The
 * page listener jumps silently off those copies so swiping seems endless. autoSlideShow starts a
 * runnable on a static handler that moves one page every 2 s while there is more than one banner
 * and no recent touch; touches pause it and a delayed check restarts it. Clicks on a real page
 * reach the OnClickBannerListener as a url.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.nativeui.realm.HomeAdv;
import cn.calsaza.nativeui.realm.RealmUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.Banner;
import cn.calsaza.uikit.ui.home.adapter.BannerPagerAdapter;
import cn.calsaza.uikit.ui.news.NewsBannerPresenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TopNewsAutoBannerLayout extends FrameLayout implements ViewPager.PageTransformer {
    public interface OnClickBannerListener {
        void onClickBanner(String url);
    }

    /** 轮播停留间 */
    private final long DELAY_DURATION = 2000L;
    /** 广告滚动时间 */
    private final int ADV_SCROLL_DURATION = 1000;


    private Context context;

    private ViewPager mBannerPager;
    private BannerPagerAdapter mBannerPagerAdapter;

    private OnClickBannerListener mListener;

    /**
     * Adapter index of the shown page; starts at 1, the first real banner, because index 0 holds
     * the copy of the last one.
     */
    private int mCurrentPosition = 1;

    /** 轮播数量 */
    private int mBannerCount;

    /** 广告轮播 */
    private boolean mIsSlideShow = false;

    /**
     * Set by any touch on the pager; while true the auto-slide task returns without posting itself
     * again, so sliding stays stopped until the touch check clears it.
     */
    private boolean mIsUserTouchAdv = false;
    /** 用户触摸距离空闲时间 */
    private long mBannerIdleTime;
    /** handler */
    private static Handler mBannerHandler = new Handler();

    /** 广告数据 */
    private List<Banner> mBannerList = new ArrayList<>();

    public TopNewsAutoBannerLayout(@NonNull Context context) {
        this(context, null);
    }

    public TopNewsAutoBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopNewsAutoBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        /* 初始化Banner */
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_top_news_auto_banner, this);
        mBannerPager = rootView.findViewById(R.id.pager_banner);

        //设置 adapter
        mBannerPagerAdapter = new BannerPagerAdapter();
        mBannerPager.setAdapter(mBannerPagerAdapter);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBannerPager.getLayoutParams();
        params.leftMargin = DensityUtil.dip2px(context, 14);
        params.rightMargin = DensityUtil.dip2px(context, 14);
        mBannerPager.setLayoutParams(params);
        mBannerPager.setPageMargin(DensityUtil.dip2px(context, 5));
        // Keeps up to three pages on each side of the current one attached.
        mBannerPager.setOffscreenPageLimit(3);
        mBannerPager.setPageTransformer(true, this);
        try {
            // Swaps the pager's private scroller for a BannerScroller whose page scroll takes
            // ADV_SCROLL_DURATION (1000 ms); if the field cannot be found or set, the exception is
            // printed and the pager keeps its default scroll speed.
            Field scrollerField = mBannerPager.getClass().getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            BannerScroller scroller = new BannerScroller(getContext());
            scroller.setScrollDuration(ADV_SCROLL_DURATION);
            scrollerField.set(mBannerPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        mBannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // With N banners the adapter holds N+2 pages. When a drag starts or a scroll
                // settles on index N+1 (copy of the first banner) the pager jumps without
                // animation to index 1, and on index 0 (copy of the last) to index N; with N = 3,
                // 4 becomes 1 and 0 becomes 3. Doing it on drag as well lets the user keep swiping
                // past either end.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (mCurrentPosition == mBannerCount + 1) {
                            mBannerPager.setCurrentItem(1, false);
                        } else if (mCurrentPosition == 0) {
                            mBannerPager.setCurrentItem(mBannerCount, false);
                        }
                        break;

                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (mCurrentPosition == mBannerCount + 1) {
                            mBannerPager.setCurrentItem(1, false);
                        } else if (mCurrentPosition == 0) {
                            mBannerPager.setCurrentItem(mBannerCount, false);
                        }
                        break;
                }
            }
        });

        mBannerPager.setOnClickListener(v -> {
            if (mListener != null) {

            }
        });

        // Every touch event pauses sliding, records the time and reschedules the resume check 2 s
        // later, so only the check of the last event can resume. Returning false leaves the event
        // to the pager for swiping.
        mBannerPager.setOnTouchListener((v, event) -> {
            if (mBannerHandler == null) return false;
            mIsUserTouchAdv = true;
            mBannerHandler.removeCallbacks(mAdvUserTouchCheckTask);
            mBannerIdleTime = System.currentTimeMillis();
            mBannerHandler.postDelayed(mAdvUserTouchCheckTask, DELAY_DURATION);
            return false;
        });
    }

    @Override
    public void transformPage(@NonNull View page, float position) {

    }

    /**
     * 获取轮播Handle
     * @return Handle
     */
    public Handler getBannerHandler() {
        return mBannerHandler;
    }


    /**
     * 开始自动轮播
     */
    public void autoSlideShow() {
        // Schedules the first step 2 s later; each call posts its own chain, and the task does
        // nothing while slide show is off, that is with fewer than two banners.
        mBannerHandler.postDelayed(mAdvAutoSlideShowTask, DELAY_DURATION);
    }

    /**
     * 用户未操作，自动轮播Runnable
     */
    private Runnable mAdvAutoSlideShowTask = new Runnable() {
        @Override
        public void run() {
            if (mBannerHandler == null) return;
            if(mIsUserTouchAdv) return;
            if(!mIsSlideShow) return;

            // Steps through 1..N+1 and wraps to 1; with N = 3: 1→2, 2→3, 3→4 (copy of first), 4→1.
            mCurrentPosition = mCurrentPosition % (mBannerCount + 1) + 1;
            // The wrap to 1 is made without animation and the task is reposted at once, so the
            // animated move to page 2 follows straight away instead of after another 2 s.
            if(mCurrentPosition == 1){
                mBannerPager.setCurrentItem(mCurrentPosition, false);
                mBannerHandler.post(this);
            }else {
                mBannerPager.setCurrentItem(mCurrentPosition, true);
                mBannerHandler.postDelayed(this, DELAY_DURATION);
            }
        }
    };

    /**
     * 用户停止触摸后恢复自动轮播的Runnable
     */
    private Runnable mAdvUserTouchCheckTask = new Runnable() {
        @Override
        public void run() {
            if (mBannerHandler == null) return;
            // Time past the 2 s delay since the last touch. Sliding resumes only if the check runs
            // within the first 1000 ms after that delay; a negative or later value leaves it
            // paused.
            long durationUntilNow = System.currentTimeMillis() - mBannerIdleTime - DELAY_DURATION;

            if (durationUntilNow >= ADV_SCROLL_DURATION || durationUntilNow < 0) return;

            // Clears the pause first, since the slide task returns at once while it is set.
            mIsUserTouchAdv = false;
            mBannerHandler.post(mAdvAutoSlideShowTask);
        }
    };

    /**
     * 刷新banner
     * @param advList 数据
     */
    public void refreshBannerWithFresh(List<Banner> advList) {
        refreshBannerWithFresh(advList, false);
    }

    /**
     * 刷新数据
     * @param advList  新的banner数据
     * @param isRefresh    是否重新请求刷新
     */
    public void refreshBannerWithFresh(List<Banner> advList, boolean isRefresh) {
        // An empty list hides the whole layout and keeps the old banners; a later list shows it
        // again. A null list throws here.
        if(advList.isEmpty()){
            this.setVisibility(GONE);
            return;
        }
        this.setVisibility(VISIBLE);
        mBannerList.clear();
        mBannerList.addAll(advList);
        if(isRefresh){
            // Replaces every stored HomeAdv row with one per banner (image url and link) in a
            // single transaction.
            RealmUtils.getInstance().executeTransaction(realm -> {
                // 清空旧列表
                realm.delete(HomeAdv.class);
                // 添加新列表
                for (Banner leadBanner : mBannerList) {
                    realm.copyToRealm(new HomeAdv(leadBanner.getBannerUrl(), leadBanner.getLink()));
                }
            });
        }
        this.refreshAdvPageData(mBannerList);
    }

    /**
     * 设置Banner监听
     * @param onClickBannerListener 监听接口
     */
    public void setOnClickBannerListener(OnClickBannerListener onClickBannerListener) {
        this.mListener = onClickBannerListener;
    }

    /**
     * 刷新广告，轮播请使用{@link TopNewsAutoBannerLayout} autoSlideShow()方法
     * @param advList 广告列表。请按规则配置规范数据，数据组装规则：<br/>
     *         1. 首位插入最后一条数据<br/>
     *         2. 尾位插入第一条数据<br/>
     *         如数据长度为5，则长度改为7，第1位为第5位数据，第7位为第1位数据。
     */
    private void refreshAdvPageData(List<Banner> advList) {
        //初始化页面
        List<View> pageViews = new ArrayList<>();
        List<NewsBannerPresenter> banners = new ArrayList<>();

        for (int i = 0; i < advList.size(); i++) {
            NewsBannerPresenter bannerPresenter = new NewsBannerPresenter(context, advList.get(i));
            // The listener is read at click time, so one set after the refresh still receives
            // clicks.
            bannerPresenter.setOnClickAdvListener(url -> {
                if (mListener != null) {
                    mListener.onClickBanner(url);
                }
            });
            banners.add(bannerPresenter);
        }

        // 记录轮播数量
        mBannerCount = banners.size();

        // A single banner still gets three pages (copy, banner, copy) but is never auto-slid.
        mIsSlideShow = mBannerCount > 1;

        // Leading copy of the last banner at index 0; with 5 banners the pages are 5,1,2,3,4,5,1.
        pageViews.add(new NewsBannerPresenter(context, advList.get(advList.size() - 1)).getView());

        for (NewsBannerPresenter advBannerPresenter : banners) {
            pageViews.add(advBannerPresenter.getView());
        }

        // Trailing copy of the first banner at index N+1.
        pageViews.add(new NewsBannerPresenter(context, advList.get(0)).getView());

        // A new adapter is set on each refresh, so the pager rebuilds all pages from the new list.
        mBannerPagerAdapter = new BannerPagerAdapter();
        mBannerPager.setAdapter(mBannerPagerAdapter);
        mBannerPagerAdapter.refresh(pageViews);
        // Reuses the index kept from before the refresh, which is 1 on the first load.
        mBannerPager.setCurrentItem(mCurrentPosition);
    }
}
