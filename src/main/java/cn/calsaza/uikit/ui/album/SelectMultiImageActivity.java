/*
 * Lets the user pick several images from the device album in a three-column grid and returns them
 * to the caller. open starts the screen for a result with request code 994. onCreate builds the
 * views, then loads the albums through AlbumHelper into MultiImageAdapter, then applies localized
 * title and button text. The finish button returns the adapter's selected Uris as a parcelable
 * list under EXTRA_MULTI_IMAGE with RESULT_OK. The back key and the back icon return
 * RESULT_CANCELED with no data.
 */
package cn.calsaza.uikit.ui.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.BaseError;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.model.Album;
import cn.calsaza.uikit.ui.dynamic.helper.AlbumHelper;
import cn.calsaza.uikit.ui.widget.divider.HorizontalDividerItemDecoration;
import cn.calsaza.uikit.ui.widget.divider.VerticalDividerItemDecoration;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SelectMultiImageActivity extends BaseActivity {

    private final String TAG = SelectMultiImageActivity.class.getSimpleName();

    /**
     * Result key. Its value is an ArrayList of Uri, read with getParcelableArrayListExtra.
     */
    public static final String EXTRA_MULTI_IMAGE = "SelectMultiImageActivity.multiImage";

    /**
     * A null or destroyed Activity is ignored. Callers match the result against request code 994.
     */
    public static void open(Activity activity) {
        if (activity != null && !activity.isDestroyed()) {
            activity.startActivityForResult(new Intent(activity, SelectMultiImageActivity.class), 994);
        }
    }

    private Context mContext;

    private TextView mTitleTV;
    private TextView mFinishTV;

    private RecyclerView mMultiImageRecycler;

    private MultiImageAdapter mMultiImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored as the Activity itself, not the application context. The layout manager, the
        // divider builders and the adapter all take it.
        mContext = this;

        setContentView(R.layout.activity_select_multi_image);

        // Order matters: initData and refreshText use the adapter and the TextViews that initView
        // creates.
        initView();
        initData();
        refreshText();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    private void initView() {
        LinearLayout rootLayout = findViewById(R.id.layout_root);
        // Pushes the content down by the status bar height so it starts below the bar.
        rootLayout.setPadding(0, super.getStatusBarHeight(), 0, 0);

        mTitleTV = findViewById(R.id.tv_title);

        ImageView backIv = findViewById(R.id.iv_back);
        // Routes through onBackPressed, so the icon and the back key both return RESULT_CANCELED.
        backIv.setOnClickListener(view -> onBackPressed());

        mMultiImageRecycler = findViewById(R.id.recycler_image);

        //竖向Item分割线
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mMultiImageRecycler.setLayoutManager(layoutManager);
        // A single transparent paint with a 2 dp stroke drives both divider directions. The cells
        // get even spacing with no visible lines.
        Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 2));
        dividerPaint.setColor(ResourceUtils.getColor(mContext, R.color.transparent));
        VerticalDividerItemDecoration verticalDividerItemDecoration = new VerticalDividerItemDecoration.Builder(mContext)
                .showLastDivider(true)
                .paint(dividerPaint)
                .build();

        HorizontalDividerItemDecoration horizontalDividerItemDecoration =
                new HorizontalDividerItemDecoration.Builder(mContext)
                        .paint(dividerPaint)
                        .showLastDivider(true)
                        .verticalDivider(verticalDividerItemDecoration)
                        .build();
        mMultiImageRecycler.addItemDecoration(horizontalDividerItemDecoration);
        mMultiImageRecycler.addItemDecoration(verticalDividerItemDecoration);

        // 相册适配器
        mMultiImageAdapter = new MultiImageAdapter(mContext);
        mMultiImageRecycler.setAdapter(mMultiImageAdapter);

        mFinishTV = getView(R.id.tv_finish);
        mFinishTV.setOnClickListener(view -> {
            // The result is RESULT_OK however many images the adapter reports as selected, zero
            // included.
            final List<Uri> selectImageUrlList = mMultiImageAdapter.getSelectImageUrlList();
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_MULTI_IMAGE, (ArrayList<Uri>) selectImageUrlList);

            setResult(Activity.RESULT_OK, data);
            finish();
        });
    }

    @Override
    protected void initData() {
        // The albums arrive through the callback. A failure is ignored, and the grid stays empty.
        AlbumHelper.requestAlbumPicture(mContext, new HNCallback<List<Album>, BaseError>() {
            @Override
            public void onSuccess(List<Album> albums) {
                mMultiImageAdapter.refresh(albums);
            }

            @Override
            public void onFail(BaseError baseError) {
            }
        });
    }

    /**
     * Without a site config, the title and finish button keep the layout's own strings.
     */
    private void refreshText() {
        String body = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        MultiLanguageTextResp textResp = new Gson().fromJson(body, MultiLanguageTextResp.class);
        TextSiteConfigResp textSiteConfig = textResp == null ? null : textResp.getSiteConfig();
        if (textSiteConfig == null) {
            return;
        }
        mTitleTV.setText(textSiteConfig.getTextAlbum());
        mFinishTV.setText(textSiteConfig.getTextFinish());
    }
}
