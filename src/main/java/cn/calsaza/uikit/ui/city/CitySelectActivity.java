/*
 * Loads the city sites from the server into a plain list. On a tap it stores the chosen city as
 * JSON in the default shared preferences, posts it on the EventBus with the fromPost flag, and
 * closes. getSiteCity reads the same preference back, so the choice survives restarts. The cities
 * list and the adapter's names are filled together in the success callback, so a row's position
 * indexes both.
 */
package cn.calsaza.uikit.ui.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.event.EventOnSelectCity;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.resp.SiteCityResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The city sites from the server; the chosen one is kept as the current site and posted as
 * EventOnSelectCity.
 */
public class CitySelectActivity extends BaseActivity {

    private static final String EXTRA_FROM_POST = "CitySelectActivity.fromPost";
    private static final String KEY_SITE_CITY = "cn.calsaza.uikit.ui.city.CitySelectActivity.siteCity";

    public static void open(Activity activity, boolean fromPost) {
        activity.startActivity(new Intent(activity, CitySelectActivity.class).putExtra(EXTRA_FROM_POST, fromPost));
    }

    /**
     * The city site chosen last, or null.
     */
    public static SiteCityResp getSiteCity(Activity activity) {
        String json = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString(KEY_SITE_CITY, null);
        // Gson returns null for a null string, which is why nothing stored yet gives null.
        return new Gson().fromJson(json, SiteCityResp.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        getView(R.id.iv_back).setOnClickListener(v -> finish());
        ListView cityList = getView(R.id.list_city);
        List<SiteCityResp> cities = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener((parent, view, position, id) -> {
            SiteCityResp city = cities.get(position);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putString(KEY_SITE_CITY, new Gson().toJson(city)).apply();
            // fromPost defaults to false when the screen was opened without the extra.
            EventBus.getDefault().post(new EventOnSelectCity(getIntent().getBooleanExtra(EXTRA_FROM_POST, false), city));
            finish();
        });
        new HNClientFactory().getSiteCityList(new HNCallback<List<SiteCityResp>, HNError>() {
            @Override
            public void onSuccess(List<SiteCityResp> result) {
                // The objects must be added in the same order as the names below, or a tap would
                // pick the wrong city.
                cities.addAll(result);
                for (SiteCityResp city : result) {
                    // ArrayAdapter.add notifies the list itself, so no separate refresh call is
                    // needed.
                    adapter.add(city.getName());
                }
            }

            @Override
            public void onFail(HNError error) {
            }
        });
    }
}
