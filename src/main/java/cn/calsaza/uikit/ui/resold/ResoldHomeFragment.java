/*
 * For a city, sends two requests through the resold client. The banner request's adverts become
 * Banners shown as a slideshow, and a tapped banner opens its link in LoadActivity. The listing
 * request, which carries the device's position, yields top news items with prices. The two
 * requests run independently: a failed banner request changes nothing, while a failed listing
 * request shows an empty list.
 */
package cn.calsaza.uikit.ui.resold;

import android.view.View;

import androidx.annotation.NonNull;

import cn.calsaza.function.util.LocationUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.ResoldHomeClientFactory;
import cn.calsaza.nativeui.server.resp.ImageAdResp;
import cn.calsaza.nativeui.server.resp.PageRecommendResoldInfoResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.ModuleHomeFragment;
import cn.calsaza.uikit.model.Banner;
import cn.calsaza.uikit.model.TopNewsInfo;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.widget.TopNewsAutoBannerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The second-hand home page: the city's banners and the listings nearest the device.
 */
public class ResoldHomeFragment extends ModuleHomeFragment {

    private TopNewsAutoBannerLayout mBannerLayout;
    private final ResoldHomeClientFactory mClient = new ResoldHomeClientFactory();

    public static ResoldHomeFragment newInstance() {
        return new ResoldHomeFragment();
    }

    @Override
    protected int layout() {
        return R.layout.fragment_resold_home;
    }

    @Override
    public void onViewCreated(@NonNull View view, android.os.Bundle savedInstanceState) {
        mBannerLayout = view.findViewById(R.id.layout_banner);
        // The banner layout is set up before the superclass call, so it is ready if load runs from
        // there.
        mBannerLayout.setOnClickBannerListener(url -> LoadActivity.open(requireActivity(), url));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void load(int cityId) {
        mClient.getTopBannerList(cityId, new HNCallback<List<ImageAdResp>, HNError>() {
            @Override
            public void onSuccess(List<ImageAdResp> adverts) {
                List<Banner> banners = new ArrayList<>();
                for (ImageAdResp advert : adverts) {
                    banners.add(new Banner(advert.getImgUrl(), advert.getLink()));
                }
                mBannerLayout.refreshBannerWithFresh(banners, true);
                mBannerLayout.autoSlideShow();
            }

            @Override
            public void onFail(HNError error) {
            }
        });
        // The location helper returns the coordinates as strings; parseDouble throws
        // NumberFormatException for one that is not a number, and the listing request is then
        // never sent.
        double lat = Double.parseDouble(LocationUtils.getCurrentLatitude(requireActivity()));
        double lng = Double.parseDouble(LocationUtils.getCurrentLongitude(requireActivity()));
        mClient.getRecommendInfoList(cityId, lat, lng, 1, new HNCallback<PageRecommendResoldInfoResp, HNError>() {
            @Override
            public void onSuccess(PageRecommendResoldInfoResp page) {
                List<TopNewsInfo> news = new ArrayList<>();
                for (PageRecommendResoldInfoResp.Info info : page.getList()) {
                    // Each listing's title, URL and price go into a TopNewsInfo.
                    news.add(new TopNewsInfo(info.getTitle(), info.getUrl(), info.getPrice()));
                }
                showTopNews(news);
            }

            @Override
            public void onFail(HNError error) {
                // On failure, showTopNews gets an empty list, just as it would for a successful
                // reply with no listings.
                showTopNews(Collections.emptyList());
            }
        });
    }
}
