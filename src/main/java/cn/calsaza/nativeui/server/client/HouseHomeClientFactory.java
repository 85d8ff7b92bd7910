/*
 * Module home-page requests go through HouseHomeService. Both calls read their rows from the
 * "list" member of the envelope's info object, typed by a TypeToken so that Gson builds the row
 * classes.
 */
package cn.calsaza.nativeui.server.client;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.BaseServerClient;
import cn.calsaza.nativeui.server.EnvelopeCallback;
import cn.calsaza.nativeui.server.resp.ModuleNewsResp;
import cn.calsaza.nativeui.server.resp.MoreModuleResp;
import cn.calsaza.nativeui.server.service.HouseHomeService;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The module home pages' calls.
 */
public class HouseHomeClientFactory extends BaseServerClient {

    private final HouseHomeService mService = createRetrofit().create(HouseHomeService.class);

    /**
     * The site's modules, for the more-modules menu.
     */
    public void getMoreModuleList(HNCallback<List<MoreModuleResp>, HNError> callback) {
        mService.getMoreModuleList().enqueue(new EnvelopeCallback<>(info -> EnvelopeCallback.list(info, new TypeToken<List<MoreModuleResp>>() {}.getType()), callback));
    }

    /**
     * The top news of a module ("house", "job", "tieba") in a city.
     */
    public void getModuleNewsList(String module, int cityId, HNCallback<List<ModuleNewsResp>, HNError> callback) {
        // The module text and the city id go to the service as given, with no checking here.
        mService.getModuleNewsList(module, cityId).enqueue(new EnvelopeCallback<>(info ->
                EnvelopeCallback.list(info, new TypeToken<List<ModuleNewsResp>>() {}.getType()), callback));
    }
}
