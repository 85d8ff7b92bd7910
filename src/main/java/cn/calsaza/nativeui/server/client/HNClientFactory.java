/*
 * Member and site requests go through HNService, and each EnvelopeCallback reads the whole info
 * with Gson into the answer type.
 */
package cn.calsaza.nativeui.server.client;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.BaseServerClient;
import cn.calsaza.nativeui.server.EnvelopeCallback;
import cn.calsaza.nativeui.server.resp.AppVersionResp;
import cn.calsaza.nativeui.server.resp.HNUserInfoResp;
import cn.calsaza.nativeui.server.resp.SiteCityResp;
import cn.calsaza.nativeui.server.service.HNService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The member and site calls.
 */
public class HNClientFactory extends BaseServerClient {

    private final HNService mService = createRetrofit().create(HNService.class);

    public void getUserInfo(String userId, HNCallback<HNUserInfoResp, HNError> callback) {
        mService.getUserInfo(userId).enqueue(new EnvelopeCallback<>(info -> new Gson().fromJson(info, HNUserInfoResp.class), callback));
    }

    public void getSiteCityList(HNCallback<List<SiteCityResp>, HNError> callback) {
        // Here info itself is the JSON array of cities, not an object holding "list", so it is
        // parsed directly instead of through EnvelopeCallback.list.
        mService.getSiteCityList().enqueue(new EnvelopeCallback<>(info ->
                new Gson().fromJson(info, new TypeToken<List<SiteCityResp>>() {}.getType()), callback));
    }

    public void getAppVersion(HNCallback<AppVersionResp, HNError> callback) {
        mService.getAppVersion().enqueue(new EnvelopeCallback<>(info -> new Gson().fromJson(info, AppVersionResp.class), callback));
    }
}
