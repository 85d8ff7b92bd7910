/*
 * Lets the user pick a place on a Google map and send it into the chat as a location message. On
 * start, and again once the map is ready, the Places SDK finds the most likely current place. Its
 * coordinates move the camera, are stored in mCurrentLatitude and mCurrentLongitude, and feed a
 * nearby-places request that fills the main list. Typing runs a text search around the same stored
 * coordinates and shows its results in an overlay list. A tap in either list stores
 * mSelectLocation, which the send button turns into a static map URL and a location message before
 * closing the screen.
 */
package cn.calsaza.uikit.ui.chat;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.HNInitial;
import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.LocationUtils;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;
import cn.calsaza.nativeui.server.client.GoogleMapClientFactory;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.ui.chat.adapter.SendLocationAdapter;
import cn.calsaza.uikit.ui.post.location.Location;
import cn.calsaza.uikit.ui.widget.divider.HorizontalDividerItemDecoration;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSendLocationActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Key of the nested bundle that holds only the MapView's saved state inside the activity's own
     * state bundle.
     */
    private static final String BUNDLE_GOOGLE_MAPVIEW = "bundle google mapview";

    private Context mContext;
    private GoogleMap mGoogleMap;

    private ImageView mCurrentLocIV;
    private TextView mCancelTV;
    private TextView mSendTV;
    private MapView mMapView;
    private EditText mSearchET;
    private FrameLayout mSearchLocationLayout;
    private RecyclerView mLocationRecycler;
    private RecyclerView mLocationSearchRecycler;
    private TextView mTitleTV;

    private Location mSelectLocation;   // 当前选中的Location

    private SendLocationAdapter mLocationAdapter;
    private SendLocationAdapter mLocationSearchAdapter;

    private double mCurrentLatitude;    // 当前位置纬度
    private double mCurrentLongitude;   // 当前位置经度

    private final String TAG = GoogleSendLocationActivity.class.getSimpleName();

    /**
     * Factory used by searchPoi; searchLocation creates its own instance on each call instead of
     * using this one.
     */
    private GoogleMapClientFactory googleMapClientFactory = new GoogleMapClientFactory();

    /**
     * Rows of the latest text search; cleared and refilled on each successful response, so the
     * overlay only ever shows the newest result set.
     */
    private final List<Location> mLocationSearchList = new ArrayList<>();

    /**
     * Rows of the latest nearby-places response, without its first result; cleared and refilled on
     * each successful response.
     */
    private final List<Location> mLocationList = new ArrayList<>();

    /**
     * Does nothing for a null or already destroyed caller, so a late call from a closing screen
     * starts no activity.
     */
    public static void open(Activity activity) {
        if (activity == null) return;
        if (activity.isDestroyed()) return;
        activity.startActivity(new Intent(activity, GoogleSendLocationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.activity_send_location_google);
        mContext = getApplicationContext();
        // refreshText runs after initView because it writes into the title, buttons and search
        // field that initView looks up.
        initView(savedInstanceState);
        refreshText();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses a nested bundle if one is already there, otherwise creates and attaches an empty
        // one, so the MapView writes into a bundle that holds only its own state, as the note in
        // initView requires.
        Bundle mapViewBundle = outState.getBundle(BUNDLE_GOOGLE_MAPVIEW);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(BUNDLE_GOOGLE_MAPVIEW, mapViewBundle);
        }
        if (mMapView != null) {
            mMapView.onSaveInstanceState(mapViewBundle);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView must receive the activity's lifecycle callbacks to create, resume, pause and
        // release its map, so each callback here is forwarded to it.
        if (mMapView != null)
            mMapView.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mMapView != null)
            mMapView.onStart();
        // Starts a current-place lookup on every start; onMapReady starts another one, since this
        // lookup can finish before the map exists and then skips its camera move.
        getCurrentLocation();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }

    private void initView(Bundle savedInstanceState) {
        LinearLayout layoutRoot = findViewById(R.id.layout_root);
        // Top padding equal to the status bar height keeps the content below the status bar.
        layoutRoot.setPadding(0, super.getStatusBarHeight(), 0, 0);

        mCancelTV = findViewById(R.id.tv_cancel);
        mCancelTV.setOnClickListener(v -> finish());

        mTitleTV = findViewById(R.id.tv_title);

        mSendTV = findViewById(R.id.tv_send);
        mSendTV.setOnClickListener(v -> {
            // Sending needs a row chosen in either list; without one the tap is ignored and the
            // screen stays open.
            if (mSelectLocation == null) return;
            String key = "";
            try {
                // The key is read from the manifest meta-data entry that the Maps SDK also uses;
                // if the package lookup fails, key keeps its initial value and the URL is still
                // built.
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                key = info.metaData.getString("com.google.android.geo.API_KEY");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Static Maps request with one marker at the selected point, zoom 16 and 300x100
            // pixels; a selection at 22.5, 114.0 gives markers=22.5,114.0 in the query.
            String url = "https://maps.googleapis.com/maps/api/staticmap?zoom=16&size=300x100" +
                    "&maptype=roadmap&markers=" + mSelectLocation.getLatitude() + "," +
                    mSelectLocation.getLongitude() + "&key=" + key;
            // Longitude is passed before latitude, both as decimal strings from String.valueOf,
            // followed by the URL and the chosen row's name and address.
            KumanMsgKit.sendLocation(
                    String.valueOf(mSelectLocation.getLongitude()),
                    String.valueOf(mSelectLocation.getLatitude()),
                    url,
                    mSelectLocation.getLocationName(),
                    mSelectLocation.getAddress()
            );
            finish();
        });

        mSearchET = findViewById(R.id.et_search);
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text hides the search overlay without a request; any other text shows it
                // and starts a new search on every edit, so typing three letters fires three
                // searches.
                if (TextUtils.isEmpty(editable.toString())){
                    mSearchLocationLayout.setVisibility(View.GONE);
                } else {
                    mSearchLocationLayout.setVisibility(View.VISIBLE);
                    searchPoi(editable.toString());
                }
            }
        });
        mMapView = findViewById(R.id.mapView);
        // *** IMPORTANT ***
        // MapView requires that the Bundle you pass contain _ONLY_ MapView SDK
        // objects or sub-Bundles.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(BUNDLE_GOOGLE_MAPVIEW);
        }

        // onCreate must get the saved nested bundle, or null on a first launch, before
        // getMapAsync; onMapReady is then called back once the map can be used.
        mMapView.onCreate(mapViewBundle);
        mMapView.getMapAsync(this);

        mCurrentLocIV = findViewById(R.id.iv_current_loc);
        // The locate button only recentres the camera on the LocationUtils coordinates and leaves
        // both lists unchanged.
        mCurrentLocIV.setOnClickListener(v -> locCurrentLocation());

        mLocationRecycler = findViewById(R.id.recycler_location);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mLocationRecycler.setLayoutManager(linearLayoutManager);
        Paint paint = new Paint();
        paint.setColor(ResourceUtils.getColor(mContext, R.color.color_eeeeee));
        // Divider stroke of 0.5 dp, converted to pixels for the current screen density.
        paint.setStrokeWidth(DensityUtil.dip2px(mContext, 0.5f));
        HorizontalDividerItemDecoration decor = new HorizontalDividerItemDecoration.Builder(mContext)
                .paint(paint)
                .build();
        // The same divider decoration instance is added to both lists.
        mLocationRecycler.addItemDecoration(decor);
        mLocationAdapter = new SendLocationAdapter(mContext);
        mLocationRecycler.setAdapter(mLocationAdapter);
        // A tap only records the row as the selection; the last tap in either list wins, and
        // nothing is sent until the send button.
        mLocationAdapter.setOnClickItemListener(location -> this.mSelectLocation = location);

        mLocationSearchRecycler = findViewById(R.id.recycler_location_search);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mLocationSearchRecycler.setLayoutManager(searchLayoutManager);

        mLocationSearchRecycler.addItemDecoration(decor);

        mLocationSearchAdapter = new SendLocationAdapter(mContext);
        mLocationSearchRecycler.setAdapter(mLocationSearchAdapter);
        mLocationSearchAdapter.setOnClickItemListener(location -> this.mSelectLocation = location);

        mSearchLocationLayout = findViewById(R.id.layout_search_location);
    }

    public void refreshText() {
        // The multi-language JSON is parsed with Gson; when it yields no site config, the texts
        // from the layout stay as they are.
        String multiConfig = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        Gson gson = new Gson();
        MultiLanguageTextResp multiLanguageTextResp = gson.fromJson(multiConfig, MultiLanguageTextResp.class);
        TextSiteConfigResp configResp = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if (configResp == null) return;
        mTitleTV.setText(configResp.getTextSendLocation());
        mCancelTV.setText(configResp.getTextCancel());
        mSendTV.setText(configResp.getTextSend());
        mSearchET.setHint(configResp.getTextSearchLocation());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept for the camera moves below; until this callback mGoogleMap is null and those moves
        // are skipped.
        mGoogleMap = googleMap;
        // Shows the device's location layer and the map's own recentre button.
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        // 获取当前位置
        getCurrentLocation();
    }

    /**
     * 定位当前位置，只定位
     */
    private void locCurrentLocation() {
        // Before the map is ready this returns at once, leaving the stored coordinates unchanged.
        if (mGoogleMap == null) return;
        // Replaces the stored coordinates with the strings LocationUtils returns, parsed as
        // doubles, then moves the camera there at zoom 14.
        mCurrentLatitude = Double.parseDouble(LocationUtils.getCurrentLatitude(mContext));
        mCurrentLongitude = Double.parseDouble(LocationUtils.getCurrentLongitude(mContext));
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLatitude, mCurrentLongitude), 14));
    }

    /**
     * 获取当前位置，并获取当前位置的地址
     */
    @SuppressLint("MissingPermission")
    private void getCurrentLocation() {
        // Use fields to define the data types to return.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.LAT_LNG);

        // Create a FindCurrentPlaceRequest.
        FindCurrentPlaceRequest request =
                FindCurrentPlaceRequest.newInstance(placeFields);

        // Call findCurrentPlace and handle the response.
        Places.createClient(mContext).findCurrentPlace(request).addOnCompleteListener(task -> {
            // Only a successful task is handled; a failure or an empty likelihood list leaves the
            // camera and lists as they are. The request asks only for LAT_LNG, so coordinates are
            // the one field read.
            if (task.isSuccessful()) {
                Logger.i(TAG + ", find current place task success");
                FindCurrentPlaceResponse response = task.getResult();
                if (response == null) return;
                if (!response.getPlaceLikelihoods().isEmpty()) {
                    // The first likelihood in the response is taken as the current place.
                    PlaceLikelihood placeLikelihood = response.getPlaceLikelihoods().get(0);
                    Place place = placeLikelihood.getPlace();
                    LatLng latLng = place.getLatLng();
                    if (latLng == null) return;
                    // the map may not be ready yet when called from onStart
                    if (mGoogleMap != null) {
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    }
                    // Hands the coordinates on to be stored and used for the nearby-places
                    // request.
                    getGoogleAddressAndSave(latLng.latitude, latLng.longitude);
                }
            }
        });
    }

    /**
     * 获取Google格式地址
     */
    private void getGoogleAddressAndSave(double latitude, double longitude) {
        // Stores the place's coordinates; locCurrentLocation, when the map is ready, then replaces
        // them with the LocationUtils values, so searchLocation reads whichever pair was stored
        // last.
        mCurrentLatitude = latitude;
        mCurrentLongitude = longitude;
        locCurrentLocation();
        searchLocation();
    }

    private void searchLocation() {
        GoogleMapClientFactory googleMapClientFactory = new GoogleMapClientFactory();
        // Queries around the stored coordinates with "2000" and the server key from HNInitial; the
        // callback rebuilds the main list.
        googleMapClientFactory.getGoogleLocationList(
                mCurrentLatitude,
                mCurrentLongitude,
                "2000",
                HNInitial.getSingleton().getGoogleServerKey(),
                new HNCallback<JsonObject, HNError>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        String status = result.get("status").getAsString();
                        // Any status other than "OK" returns before clearing, so the list keeps
                        // its previous rows.
                        if (!"OK".equals(status)) return;
                        JsonArray array = result.getAsJsonArray("results");
                        mLocationList.clear();
                        // Starts at index 1, so the first result is never listed: a response with
                        // 5 results gives 4 rows.
                        for (int i = 1; i < array.size(); i++) {
                            JsonObject object = array.get(i).getAsJsonObject();
                            // Nearby results take their address from vicinity, unlike text search
                            // results.
                            String address = object.get("vicinity").getAsString();
                            String locationName = object.get("name").getAsString();
                            // Each entry takes the name, the address and the position
                            // (geometry.location) that the sent Location carries.
                            JsonObject position = object.getAsJsonObject("geometry").getAsJsonObject("location");
                            Location location = new Location();
                            location.setLocationName(locationName);
                            location.setAddress(address);
                            location.setLatitude(position.get("lat").getAsDouble());
                            location.setLongitude(position.get("lng").getAsDouble());
                            mLocationList.add(location);
                        }
                        // The adapter gets the whole rebuilt list once, after the loop.
                        mLocationAdapter.refresh(mLocationList);
                    }

                    // A failed request changes nothing; the list keeps its previous rows.
                    @Override
                    public void onFail(HNError error) {

                    }
                }
        );
    }

    private void searchPoi(String search) {
        // Text search around the stored coordinates with "10000" and the server key; each edit
        // starts its own request, and the response that arrives last fills the overlay.
        googleMapClientFactory.getGoogleSearchLocationList(search,
                mCurrentLatitude,
                mCurrentLongitude,
                "10000",
                HNInitial.getSingleton().getGoogleServerKey(),
                new HNCallback<JsonObject, HNError>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        String status = result.get("status").getAsString();
                        // A status other than "OK" keeps the previous search rows.
                        if (!"OK".equals(status)) return;
                        JsonArray array = result.getAsJsonArray("results");
                        mLocationSearchList.clear();
                        // Every result is listed, from index 0, unlike the nearby list.
                        for (JsonElement element : array) {
                            JsonObject object = element.getAsJsonObject();
                            // Text search results take their address from formatted_address.
                            String address = object.get("formatted_address").getAsString();
                            String locationName = object.get("name").getAsString();
                            JsonObject position = object.getAsJsonObject("geometry").getAsJsonObject("location");
                            Location location = new Location();
                            location.setLocationName(locationName);
                            location.setAddress(address);
                            location.setLatitude(position.get("lat").getAsDouble());
                            location.setLongitude(position.get("lng").getAsDouble());
                            mLocationSearchList.add(location);
                        }
                        // Search rows go through refreshSearch, not the refresh used for the
                        // nearby list.
                        mLocationSearchAdapter.refreshSearch(mLocationSearchList);
                    }

                    // A failed search leaves the overlay showing the previous search rows.
                    @Override
                    public void onFail(HNError error) {

                    }
                }
        );
    }

}
