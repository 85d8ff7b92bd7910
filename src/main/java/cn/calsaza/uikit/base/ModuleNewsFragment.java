/*
 * Fills a module home page's top news by requesting the module's news list for the given city.
 * Each entry's title, url and price is mapped to a TopNewsInfo. On failure an empty list is passed
 * to showTopNews instead.
 */
package cn.calsaza.uikit.base;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.HouseHomeClientFactory;
import cn.calsaza.nativeui.server.resp.ModuleNewsResp;
import cn.calsaza.uikit.model.TopNewsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A module home page whose top news come from the module's news list.
 */
public abstract class ModuleNewsFragment extends ModuleHomeFragment {

    /**
     * The module's code on the server.
     */
    protected abstract String module();

    @Override
    protected void load(int cityId) {
        // A new client factory is made for each load. The callback may arrive after the fragment
        // has left its activity, which showTopNews guards with isAdded.
        new HouseHomeClientFactory().getModuleNewsList(module(), cityId, new HNCallback<List<ModuleNewsResp>, HNError>() {
            @Override
            public void onSuccess(List<ModuleNewsResp> result) {
                List<TopNewsInfo> news = new ArrayList<>();
                for (ModuleNewsResp item : result) {
                    news.add(new TopNewsInfo(item.getTitle(), item.getUrl(), item.getPrice()));
                }
                showTopNews(news);
            }

            @Override
            public void onFail(HNError error) {
                showTopNews(Collections.emptyList());
            }
        });
    }
}
