/*
 * Robolectric tests for the home banner carousel and the top-news flipper, with each widget built
 * directly on a plain activity. The banner test checks how refreshBannerWithFresh fills the pager
 * adapter, saves the banners as Realm HomeAdv rows and advances pages on a 2-second timer. The
 * flipper tests build TopNewsLayout with a top_news_type attribute and check how items are paired
 * into pages, how missing prices show the negotiable text, and how server texts replace the
 * defaults.
 */
package cn.calsaza.uikit.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import cn.calsaza.nativeui.realm.HomeAdv;
import cn.calsaza.nativeui.realm.RealmUtils;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.Banner;
import cn.calsaza.uikit.model.TopNewsInfo;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    private static List<Banner> banners() {
        return Arrays.asList(new Banner("http://127.0.0.1:8088/static/b1.png", "http://127.0.0.1:8088/1.html"),
                new Banner("http://127.0.0.1:8088/static/b2.png", "http://127.0.0.1:8088/2.html"),
                new Banner("http://127.0.0.1:8088/static/b3.png", "http://127.0.0.1:8088/3.html"));
    }

    @Test
    public void theBannerCarouselWrapsSlidesAndKeepsItsRows() {
        TopNewsAutoBannerLayout layout = new TopNewsAutoBannerLayout(mActivity);
        mActivity.setContentView(layout);
        List<String> clicked = new ArrayList<>();
        layout.setOnClickBannerListener(clicked::add);
        layout.refreshBannerWithFresh(banners(), true);

        ViewPager pager = layout.findViewById(R.id.pager_banner);
        // Three banners give five pages with the first shown at index 1, so page index minus one
        // gives the banner.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Saving with the fresh flag is expected to store one row per banner, in banner order.
        List<HomeAdv> rows = RealmUtils.getInstance().where(HomeAdv.class).findAll();
        assertEquals(3, rows.size());
        assertEquals("http://127.0.0.1:8088/2.html", rows.get(1).getLink());

        ((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
        // Page 2 holds the second banner, so a click on it reports 2.html.
        assertEquals(Collections.singletonList("http://127.0.0.1:8088/2.html"), clicked);

        // Each 2-second tick moves one page: from 1 to 2, 3 and the wrap page 4, after which the
        // carousel goes back to the real first slide, so the fourth tick reads 2 rather than 5.
        layout.autoSlideShow();
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            pages.add(pager.getCurrentItem());
        }
        assertEquals(Arrays.asList(2, 3, 4, 2), pages);

        // An empty list hides the whole layout, and a non-empty one shows it again.
        layout.refreshBannerWithFresh(new ArrayList<>());
        assertEquals(View.GONE, layout.getVisibility());
        layout.refreshBannerWithFresh(banners());
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    private TopNewsLayout topNews(String type) {
        // The attribute picks the layout's skin; the tests use "home_skin2" and "resold".
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.top_news_type, type).build();
        return new TopNewsLayout(mActivity, attrs);
    }

    /**
     * Item i links to n<i>.html with price i*10, except item 1, whose price is empty; news(2)
     * gives prices "0" and "".
     */
    private static List<TopNewsInfo> news(int count) {
        List<TopNewsInfo> news = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            news.add(new TopNewsInfo("item " + i, "http://127.0.0.1:8088/n" + i + ".html", i == 1 ? "" : String.valueOf(i * 10)));
        }
        return news;
    }

    @Test
    public void theHomeFlipperPagesTwoItemsAndShowsNoData() {
        TopNewsLayout layout = topNews("home_skin2");
        List<String> clicked = new ArrayList<>();
        layout.setOnClickCityTopListener(clicked::add);
        // Five items fill pages two at a time, giving three pages with the last page's second slot
        // hidden; page 1's second slot is item 3, hence n3.html.
        layout.refreshTopNewsFlipper(mActivity, news(5));

        ViewFlipper flipper = layout.findViewById(R.id.flipper_news_top);
        assertEquals(3, flipper.getChildCount());
        assertEquals(View.GONE, flipper.getChildAt(2).findViewById(R.id.layout_news_2).getVisibility());
        flipper.getChildAt(1).findViewById(R.id.layout_news_2).performClick();
        assertEquals(Collections.singletonList("http://127.0.0.1:8088/n3.html"), clicked);

        // An empty list removes every page and shows the no-data text.
        layout.refreshTopNewsFlipper(mActivity, new ArrayList<>());
        assertEquals(0, flipper.getChildCount());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void resoldItemsShowPricesAndTheNegotiableText() {
        TopNewsLayout layout = topNews("resold");
        layout.refreshTopNewsFlipper(mActivity, news(2));
        // The first match is page 0's second slot, item 1, whose empty price should show the
        // negotiable string.
        TextView negotiable = layout.findViewById(R.id.flipper_news_top).findViewById(R.id.layout_news_2).findViewById(R.id.tv_news_price);
        assertEquals(mActivity.getString(R.string.price_negotiable), negotiable.getText().toString());

        // New texts from the server must also update views already on screen, both the price text
        // and the no-data text.
        layout.refreshText(new Gson().fromJson("{\"textNoData\":\"无数据\",\"textPriceNegotiate\":\"面议\"}", TextSiteConfigResp.class));
        assertEquals("面议", negotiable.getText().toString());
        assertEquals("无数据", ((TextView) layout.findViewById(R.id.tv_no_data)).getText().toString());
    }
}
