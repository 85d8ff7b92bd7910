/*
 * Calls ResoldHomeClientFactory methods against StubServer and checks that each answer is decoded
 * into its response type: lists, a paged result and a single object. The second test covers
 * failures. City 99 gives an HNError with code 101 and the server's message, and a banner request
 * with no info gives "info is null".
 */
package cn.calsaza.nativeui.server.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.calsaza.Await;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.resp.ImageAdResp;
import cn.calsaza.nativeui.server.resp.NavFuncResp;
import cn.calsaza.nativeui.server.resp.PageRecommendResoldInfoResp;
import cn.calsaza.nativeui.server.resp.ResoldStoreResp;
import cn.calsaza.stub.StubServer;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResoldHomeClientFactoryTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    @Test
    public void callsGiveTypedResultsOfEachEnvelopeShape() throws Exception {
        ResoldHomeClientFactory factory = new ResoldHomeClientFactory();

        Await<List<ImageAdResp>, HNError> banners = new Await<>();
        factory.getTopBannerList(1, banners);
        // Two banners are expected, and the first link must end with a detail page path.
        assertEquals(2, banners.await().result.size());
        assertTrue(banners.result.get(0).getLink().endsWith("/resold/detail-11.html"));

        Await<List<NavFuncResp>, HNError> nav = new Await<>();
        factory.getFuncNavList(nav);
        assertEquals("Phones", nav.await().result.get(0).getTitle());

        Await<List<ResoldStoreResp>, HNError> stores = new Await<>();
        // The two doubles are coordinates. Only the first store's title is checked.
        factory.getNewestSettleStoreList(1, 31.23, 121.47, stores);
        assertEquals("Second Life Furniture", stores.await().result.get(0).getTitle());

        Await<PageRecommendResoldInfoResp, HNError> infos = new Await<>();
        factory.getRecommendInfoList(1, 31.2304, 121.4737, 1, infos);
        assertEquals("Road bike, 54 cm", infos.await().result.getList().get(0).getTitle());
        // A paged result carries its list and page info together; here there is one page.
        assertEquals(1, infos.result.getPageInfo().getTotalPage());

        Await<ImageAdResp, HNError> single = new Await<>();
        factory.getSingleBanner(1, single);
        assertTrue(single.await().result.getImgUrl().endsWith("/static/single_1.png"));
    }

    @Test
    public void aStateOtherThan100OrANullInfoFails() throws Exception {
        ResoldHomeClientFactory factory = new ResoldHomeClientFactory();

        Await<List<ImageAdResp>, HNError> unknownCity = new Await<>();
        factory.getTwoCellAds(99, unknownCity);
        // The result stays null because Await keeps only the first answer and onSuccess never ran.
        assertNull(unknownCity.await().result);
        assertEquals(101, unknownCity.error.code());
        assertEquals("unknown city 99", unknownCity.error.msg());

        Await<ImageAdResp, HNError> noBanner = new Await<>();
        // Id 2 has no banner, so the call fails with an error even though a single object was
        // asked for.
        factory.getSingleBanner(2, noBanner);
        assertEquals("info is null", noBanner.await().error.msg());
    }
}
