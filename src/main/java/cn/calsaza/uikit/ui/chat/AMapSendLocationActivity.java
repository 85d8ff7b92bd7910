/*
 * Lets the user pick a place on an AMap map and send it as a chat location message. Each onStart
 * runs a single high-accuracy location fix. The first good fix centres the map, stores the
 * coordinates and city, and fills a nearby list from a POI search with a 2000 m radius,
 * preselecting its first row. Typing in the search box shows an overlay list filled by keyword POI
 * searches around the same point. A tap in either list sets the one shared selection. Send builds
 * a static-map image URL for the selection and hands it, with the coordinates, name and address,
 * to KumanMsgKit, then closes the screen.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.ui.chat.adapter.SendLocationAdapter;
import cn.calsaza.uikit.ui.post.location.Location;
import cn.calsaza.uikit.ui.widget.divider.HorizontalDividerItemDecoration;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AMapSendLocationActivity extends BaseActivity {

    private final String TAG = AMapSendLocationActivity.class.getSimpleName();

    /**
     * Started without a result, because the message is sent from inside this screen.
     */
    public static void open(Activity activity) {
        if (activity != null && !activity.isDestroyed()) {
            Intent intent = new Intent(activity, AMapSendLocationActivity.class);
            activity.startActivity(intent);
        }
    }

    private TextureMapView mMapView;
    private RecyclerView mLocationRecycler;
    private SendLocationAdapter mLocationAdapter;

    private TextView mTitleTV;
    private TextView mCancelTV;
    private TextView mSendTV;
    private EditText mSearchET;

    private RecyclerView mLocationSearchRecycler;
    private SendLocationAdapter mLocationSearchAdapter;

    private FrameLayout mSearchLocationLayout;

    private ImageView mCurrentLocIV;

    private Context mContext;
    /**
     * Taken from mMapView once in initView; the location listener and the recentre button move its
     * camera.
     */
    private AMap mAMap;
    private AMapLocationClient mAMapLocationClient;

    private AMapLocationListener mAMapLocationListener;

    /**
     * Overlay results, replaced by every search reply.
     */
    private final List<Location> mLocationSearchList = new ArrayList<>();
    /**
     * Nearby results. Entries are only ever appended; once a nearby search has returned places,
     * the list is non-empty and later fixes skip the nearby search.
     */
    private final List<Location> mLocationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_location_amap);

        // Application context, used for the layout managers, adapters and resource lookups.
        mContext = getApplicationContext();
        initView(savedInstanceState);
        refreshText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart. onStop unregisters the listener and stops the client, so each
        // return to the screen locates again; the nearby search runs until it has found places.
        startAMapLocate();
    }

    /**
     * The map view must receive the Activity's resume, pause, save and destroy calls. Each forward
     * is guarded against a null view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    /**
     * Unregisters the listener before stopping, so the hidden screen gets no further fixes. The
     * client itself is kept for the next onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mAMapLocationClient != null) {
            mAMapLocationClient.unRegisterLocationListener(mAMapLocationListener);
            mAMapLocationClient.stopLocation();
        }
    }

    private void initView(Bundle savedInstanceState) {
        LinearLayout rootLayout = findViewById(R.id.layout_root);
        rootLayout.setPadding(0, super.getStatusBarHeight(), 0, 0);

        mCancelTV = findViewById(R.id.tv_cancel);
        mCancelTV.setOnClickListener(v -> {
            finish();
        });

        mTitleTV = findViewById(R.id.tv_title);
        mSendTV = findViewById(R.id.tv_send);
        mSendTV.setOnClickListener(view -> {
            // There is nothing to send until a place is selected, which happens when the nearby
            // search returns or when the user taps a row.
            if (mSelectLocation == null) {
                return;
            }
            // Reads the AMap web key from the manifest meta-data. If the package lookup throws,
            // the key stays empty and the URL is still built and sent.
            String key = "";
            try {
                ApplicationInfo appInfo = getPackageManager()
                        .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                key = appInfo.metaData.getString("com.amap.api.v2.apikey");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Longitude comes before latitude in both the centre and the marker. For longitude
            // 116.4 and latitude 39.9, the URL reads location=116.4,39.9 and
            // markers=mid,,A:116.4,39.9, at zoom 16 and size 750*300.
            String url = "http://restapi.amap.com/v3/staticmap?location=" + mSelectLocation.getLongitude()
                    + "," + mSelectLocation.getLatitude()
                    + "&zoom=16&size=750*300&markers=mid,,A:"
                    + mSelectLocation.getLongitude() + "," + mSelectLocation.getLatitude()
                    + "&key=" + key;

            // The coordinates go out as their Java decimal strings, alongside the image URL, place
            // name and address.
            KumanMsgKit.sendLocation(String.valueOf(mSelectLocation.getLongitude()), String.valueOf(mSelectLocation.getLatitude()),
                    url, mSelectLocation.getLocationName(), mSelectLocation.getAddress());
            finish();
        });

        mSearchET = findViewById(R.id.et_search);
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke starts a new search. Clearing the box only
                // hides the overlay; its old results stay.
                if (TextUtils.isEmpty(s.toString())) {
                    mSearchLocationLayout.setVisibility(View.GONE);
                } else {
                    mSearchLocationLayout.setVisibility(View.VISIBLE);
                    searchPoi(s.toString());
                }
            }
        });

        // 显示地图
        mMapView = findViewById(R.id.mapView);
        // 必须要写
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        // Turns on the location layer styled below. The camera moves only through
        // locCurrentLocation.
        mAMap.setMyLocationEnabled(true);

        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.img_loc_point));
        myLocationStyle.strokeColor(0x3B548AFF);
        myLocationStyle.radiusFillColor(0x3B548AFF);
        mAMap.setMyLocationStyle(myLocationStyle);

        mCurrentLocIV = findViewById(R.id.iv_current_loc);
        mCurrentLocIV.setOnClickListener(v -> {
            // Recentres on the last good fix. Before the first fix mLocLocation is null, and the
            // tap does nothing.
            locCurrentLocation(mLocLocation);
        });

        // ----------------- 地点列表 ----------------
        mLocationRecycler = findViewById(R.id.recycler_location);
        //竖向Item分割线
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                mContext, RecyclerView.VERTICAL, false);
        mLocationRecycler.setLayoutManager(linearLayoutManager);
        // A single 0.5 dp divider decoration is shared by both lists.
        Paint divider = new Paint();
        divider.setColor(ResourceUtils.getColor(mContext, R.color.color_eeeeee));
        divider.setStrokeWidth(DensityUtil.dip2px(mContext, 0.5f));
        HorizontalDividerItemDecoration horizontalDividerItemDecoration = new HorizontalDividerItemDecoration
                .Builder(mContext)
                .paint(divider)
                .build();
        mLocationRecycler.addItemDecoration(horizontalDividerItemDecoration);

        // 设置地点适配器
        mLocationAdapter = new SendLocationAdapter(mContext);
        mLocationRecycler.setAdapter(mLocationAdapter);
        // A tap only records the place. It neither moves the map nor sends anything.
        mLocationAdapter.setOnClickItemListener(location -> {
            mSelectLocation = location;
        });

        // ----------------- 搜索列表 ----------------
        mLocationSearchRecycler = findViewById(R.id.recycler_location_search);
        //竖向Item分割线
        final LinearLayoutManager searchLayoutManager = new LinearLayoutManager(
                mContext, RecyclerView.VERTICAL, false);
        mLocationSearchRecycler.setLayoutManager(searchLayoutManager);
        mLocationSearchRecycler.addItemDecoration(horizontalDividerItemDecoration);

        // 设置搜索地点适配器
        mLocationSearchAdapter = new SendLocationAdapter(mContext);
        mLocationSearchRecycler.setAdapter(mLocationSearchAdapter);
        // Writes the same selection field as the nearby list, so the last tap in either list wins.
        mLocationSearchAdapter.setOnClickItemListener(location -> {
            mSelectLocation = location;
        });

        // Looked up last, but the watcher only reads it once text is typed, which is after
        // initView returns.
        mSearchLocationLayout = findViewById(R.id.layout_search_location);
    }

    /**
     * Must run after initView because it writes the title, the buttons and the search hint.
     * Without a site config, the layout's own text stays.
     */
    public void refreshText() {
        String body = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        MultiLanguageTextResp textResp = new Gson().fromJson(body, MultiLanguageTextResp.class);
        TextSiteConfigResp textSiteConfig = textResp == null ? null : textResp.getSiteConfig();
        if (textSiteConfig == null) {
            return;
        }

        mTitleTV.setText(textSiteConfig.getTextSendLocation());
        mCancelTV.setText(textSiteConfig.getTextCancel());
        mSendTV.setText(textSiteConfig.getTextSend());
        mSearchET.setHint(textSiteConfig.getTextSearchLocation());
    }

    /**
     * Last successful fix, used as the recentre target for the current-location button.
     */
    private AMapLocation mLocLocation;

    private void locCurrentLocation(AMapLocation loc) {
        if (loc == null) {
            return;
        }
        LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        // Zoom 18.5 is used both when a fix arrives and when the recentre button is tapped.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.5f));
    }

    /**
     * Centre and city for both searches. Until the first successful fix, they hold 0, 0 and null.
     */
    private double mCurrentLatitude;
    private double mCurrentLongitude;
    private String mCity;

    private void startAMapLocate() {
        // One client serves every start; onStop only stops it.
        if (mAMapLocationClient == null) {
            mAMapLocationClient = new AMapLocationClient(getApplicationContext());
        }

        // Error code 0 means success. Only then are the coordinates and city stored, and only then
        // does the nearby search run, because it uses them. A list already found, with the place
        // picked in it, stays as it is.
        mAMapLocationListener = loc -> {
            if (loc != null) {
                if (loc.getErrorCode() == 0) {
                    locCurrentLocation(loc);

                    mCurrentLatitude = loc.getLatitude();
                    mCurrentLongitude = loc.getLongitude();
                    mCity = loc.getCity();
                    mLocLocation = loc;

                    Logger.i(TAG + ", amap latitude=" + mCurrentLatitude + "  longitude=" + mCurrentLongitude + "  city=" + mCity);

                    if (mLocationList.isEmpty()) {
                        searchNearBy();
                    }
                } else {
                    Logger.e(TAG + ", gaode location Error  ErrCode:" + loc.getErrorCode()
                            + ", errInfo:" + loc.getErrorInfo());
                }
            }
        };

        mAMapLocationClient.setLocationListener(mAMapLocationListener);

        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // One fix per startLocation call, so each onStart yields at most one new fix.
        option.setOnceLocation(true);
        option.setHttpTimeOut(20000);
        mAMapLocationClient.setLocationOption(option);
        mAMapLocationClient.startLocation();
    }


    private void searchNearBy() {
        // Shares the query and poiSearch fields with searchPoi; each call replaces both with a new
        // search.
        query = new PoiSearch.Query("", "", mCity);
        query.setPageSize(20);//设置每页返回多少条数据
        query.setPageNum(1);//设置查询页码
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // A failed search gives no result and leaves the list empty. The first row is
                // preselected.
                if (poiResult == null) {
                    return;
                }
                for (PoiItem item : poiResult.getPois()) {
                    Location location = new Location();
                    location.setLocationName(item.getTitle());
                    location.setAddress(item.getSnippet());
                    final LatLonPoint latLonPoint = item.getLatLonPoint();
                    // A place with no coordinates is stored at 0, 0.
                    location.setLatitude(latLonPoint == null ? 0 : latLonPoint.getLatitude());
                    location.setLongitude(latLonPoint == null ? 0 : latLonPoint.getLongitude());

                    mLocationList.add(location);
                }
                mLocationAdapter.refresh(mLocationList);
                if (!mLocationList.isEmpty()) {
                    mSelectLocation = mLocationList.get(0);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        // The search is centred on the stored fix with a 2000 m radius.
        poiSearch.setBound(new PoiSearch.SearchBound(
                new LatLonPoint(mCurrentLatitude, mCurrentLongitude),
                2000, true));//设置周边搜索的中心点以及半径
        poiSearch.searchPOIAsyn();
    }

    private PoiSearch.Query query;
    private PoiSearch poiSearch;

    private void searchPoi(String keywords) {
        // Keyword search in the same city and within the same radius as the nearby list. Its
        // results go to the overlay adapter through refreshSearch, not refresh.
        query = new PoiSearch.Query(keywords, "", mCity);
        query.setPageSize(20);//设置每页返回多少条数据
        query.setPageNum(1);//设置查询页码
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // Cleared on each reply so the list shows only the latest query. Replies can still
                // arrive out of order. A failed search gives no result and changes nothing.
                if (poiResult == null) {
                    return;
                }
                mLocationSearchList.clear();

                for (PoiItem item : poiResult.getPois()) {
                    Location location = new Location();
                    location.setLocationName(item.getTitle());
                    location.setAddress(item.getSnippet());
                    final LatLonPoint latLonPoint = item.getLatLonPoint();
                    location.setLatitude(latLonPoint == null ? 0 : latLonPoint.getLatitude());
                    location.setLongitude(latLonPoint == null ? 0 : latLonPoint.getLongitude());

                    mLocationSearchList.add(location);
                }

                mLocationSearchAdapter.refreshSearch(mLocationSearchList);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.setBound(new PoiSearch.SearchBound(
                new LatLonPoint(mCurrentLatitude, mCurrentLongitude),
                2000, true));//设置周边搜索的中心点以及半径
        poiSearch.searchPOIAsyn();
    }

    /**
     * The place to send: the first nearby row by default, then whichever row was tapped last.
     */
    private Location mSelectLocation;
}
