/*
 * Shows a horizontally paged preview of the album items carried in a PreviewAlbumInfo, lets the
 * user select or unselect the item on screen, and keeps a strip of selected items below in step
 * with it. onCreate reads the intent, builds views and adapters in initView, then applies the
 * start page and the localized text, so initView must run before refreshInitStatus and
 * refreshText. mCurrentPosition, set by the page listener, tells the select toggle and the finish
 * button which item is on screen. Counts and the current album type live on mPreviewAlbumInfo,
 * which is returned as the result on back and, for page type 3, on finish; page type 2 opens
 * PublishAlbumActivity instead.
 */
package cn.calsaza.uikit.ui.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.model.PreviewAlbumInfo;
import cn.calsaza.uikit.model.PublishAlbum;
import cn.calsaza.uikit.model.SelectAlbum;
import cn.calsaza.uikit.ui.dynamic.PublishAlbumActivity;
import cn.calsaza.uikit.ui.friendcircle.adapter.AlbumPreviewAdapter;
import cn.calsaza.uikit.ui.friendcircle.adapter.AlbumPreviewSelectAdapter;
import cn.calsaza.uikit.ui.widget.ScrollLinearLayoutManager;
import cn.calsaza.uikit.ui.widget.divider.VerticalDividerItemDecoration;
import cn.jzvd.Jzvd;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AlbumPreviewActivity extends BaseActivity {

    private final String TAG = AlbumPreviewActivity.class.getSimpleName();

    public static final String EXTRA_PREVIEW_ALBUM_INFO = "AlbumPreviewActivity.previewAlbumInfo";
    /**
     * Set to true in the result only when the finish button closes the screen for page type 3.
     */
    public static final String EXTRA_IS_CIRCLE = "AlbumPreviewActivity.isPost";
    public static final String EXTRA_PAGE_TYPE = "AlbumPreviewActivity.pageType";

    private Activity mActivity;
    private TextView mTitleTV;
    private CheckBox mAlbumSelectCB;
    private TextView mOrderNumTV;
    private FrameLayout mAlbumSelectLayout;
    private TextView mFinishTV;
    private RecyclerView mAlbumRecycler;
    private AlbumPreviewAdapter mAlbumAdapter;
    private ScrollLinearLayoutManager mAlbumRecyclerManager;

    private RecyclerView mSelectAlbumRecycler;
    private FrameLayout mPreviewSelectLayout;
    private AlbumPreviewSelectAdapter mSelectAdapter;

    private PreviewAlbumInfo mPreviewAlbumInfo;
    private List<SelectAlbum> mPreviewSelectAlbumList = new ArrayList<>();
    private int mCurrentPosition;
    /**
     * Same default as the getIntExtra fallback in initData, so a missing extra behaves like page
     * type 2.
     */
    private int mPageType = 2;
    /**
     * Format template that takes two ints, the select index and 9; resource text until refreshText
     * replaces it.
     */
    private String mFinishNumModel;
    private String mFinishModel;
    private String mSelectVideoModel;

    /**
     * Only page type 3 starts for a result, with request code 990, so only that caller receives
     * the PreviewAlbumInfo set in onBackPressed or the finish button; other types start without a
     * result.
     */
    public static void open(Activity activity, PreviewAlbumInfo previewAlbumInfo, int pageType) {
        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEW_ALBUM_INFO, previewAlbumInfo);
        intent.putExtra(EXTRA_PAGE_TYPE, pageType);

        if (pageType == 3) {
            activity.startActivityForResult(intent, 990);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        mActivity = this;
        mFinishNumModel = getString(R.string.finish_select_album);
        mFinishModel = getString(R.string.finish);
        mSelectVideoModel = getString(R.string.select_video);
        setSwipeBackEnable(false);
        // The intent must be read first, because initView reads mPreviewAlbumInfo and the adapters
        // it builds are used by the two refresh calls.
        initData(getIntent());
        initView();
        refreshInitStatus();
        refreshText();
    }

    /**
     * A null intent or a missing extra leaves mPreviewAlbumInfo null. Selected items are copied
     * into the strip list in list order, e.g. [A selected, B, C selected] gives [A, C].
     */
    private void initData(Intent intent) {
        if (intent == null) return;
        mPreviewAlbumInfo = intent.getParcelableExtra(EXTRA_PREVIEW_ALBUM_INFO);
        mPageType = intent.getIntExtra(EXTRA_PAGE_TYPE, 2);

        if (mPreviewAlbumInfo == null) return;

        for (SelectAlbum album : mPreviewAlbumInfo.getSelectAlbumList()) {
            if (album.isAlbumSelected()) {
                mPreviewSelectAlbumList.add(album);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity; the back icon also
        // routes here.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PREVIEW_ALBUM_INFO, mPreviewAlbumInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void initView() {
        FrameLayout rootLayout = getView(R.id.layout_root);
        // Top padding keeps the content below the status bar.
        rootLayout.setPadding(0, super.getStatusBarHeight(), 0, 0);

        ImageView backIV = getView(R.id.iv_back);
        backIV.setOnClickListener(v -> onBackPressed());

        mTitleTV = getView(R.id.tv_title);

        mAlbumSelectCB = getView(R.id.check_select);
        mOrderNumTV = getView(R.id.tv_order_num);
        mAlbumSelectLayout = getView(R.id.layout_select);
        // Items of type 1 show no select toggle; the page listener later updates this per page.
        if (1 == mPreviewAlbumInfo.getCurrentAlbumType()) {
            mAlbumSelectLayout.setVisibility(View.GONE);
        } else {
            mAlbumSelectLayout.setVisibility(View.VISIBLE);
        }
        mAlbumSelectLayout.setOnClickListener(view -> {
            SelectAlbum previewSelectAlbum = mAlbumAdapter.getSelectAlbum(mCurrentPosition);
            // Unselecting decrements both counters, removes the item from both lists and refreshes
            // the finish text. If the strip empties, it is hidden, the plain finish text replaces
            // the count, and the type becomes 2 if the index is still at least 1, otherwise 0; if
            // not empty, the type becomes the removed item's own type.
            if (previewSelectAlbum.isAlbumSelected()) {
                mPreviewAlbumInfo.setSelectAlbumCount(mPreviewAlbumInfo.getSelectAlbumCount() - 1);
                mPreviewAlbumInfo.setSelectAlbumIndex(mPreviewAlbumInfo.getSelectAlbumIndex() - 1);

                mFinishTV.setText(String.format(mFinishNumModel, mPreviewAlbumInfo.getSelectAlbumIndex(), 9));

                mPreviewSelectAlbumList.remove(previewSelectAlbum);
                if (mPreviewSelectAlbumList.isEmpty()) {
                    mSelectAdapter.refresh(mPreviewSelectAlbumList);
                    mPreviewSelectLayout.setVisibility(View.GONE);

                    mFinishTV.setText(mFinishModel);
                    if (mPreviewAlbumInfo.getSelectAlbumIndex() >= 1) {
                        mPreviewAlbumInfo.setCurrentAlbumType(2);
                    } else {
                        mPreviewAlbumInfo.setCurrentAlbumType(0);
                    }
                    mAlbumAdapter.refreshCurrentAlbumType(mPreviewAlbumInfo.getCurrentAlbumType());
                } else {
                    mSelectAdapter.remove(previewSelectAlbum);
                    mPreviewSelectLayout.setVisibility(View.VISIBLE);
                    mPreviewAlbumInfo.setCurrentAlbumType(previewSelectAlbum.getAlbum().getType());
                    mAlbumAdapter.refreshCurrentAlbumType(mPreviewAlbumInfo.getCurrentAlbumType());
                }
            } else {
                // Selecting stops here once the index reaches the maximum, e.g. index 9 with max 9
                // changes nothing.
                if (mPreviewAlbumInfo.getSelectAlbumIndex() >= mPreviewAlbumInfo.getMaxAlbumCount()) {
                    return;
                }

                if (mPreviewSelectLayout.getVisibility() != View.VISIBLE) {
                    mPreviewSelectLayout.setVisibility(View.VISIBLE);
                }

                mPreviewAlbumInfo.setSelectAlbumCount(mPreviewAlbumInfo.getSelectAlbumCount() + 1);
                mPreviewAlbumInfo.setSelectAlbumIndex(mPreviewAlbumInfo.getSelectAlbumIndex() + 1);

                mFinishTV.setText(String.format(mFinishNumModel, mPreviewAlbumInfo.getSelectAlbumIndex(), 9));

                mPreviewSelectAlbumList.add(previewSelectAlbum);
                mSelectAdapter.add(previewSelectAlbum);
                // A newly selected item is appended, so scrolling to the last index reveals it.
                mSelectAlbumRecycler.scrollToPosition(mPreviewSelectAlbumList.size() - 1);

                mPreviewAlbumInfo.setCurrentAlbumType(previewSelectAlbum.getAlbum().getType());
                mAlbumAdapter.refreshCurrentAlbumType(mPreviewAlbumInfo.getCurrentAlbumType());
            }

            // The header checkbox and order badge are read from the item after the adapter
            // refresh; an order of 0 gives focus -1, clearing strip focus.
            mAlbumAdapter.refreshAlbumSelectStatus(mCurrentPosition);
            refreshSelectOrder(previewSelectAlbum);
            mSelectAdapter.refreshAlbumFocus(previewSelectAlbum.getSelectOrder() - 1);
        });

        mFinishTV = getView(R.id.tv_finish);
        mFinishTV.setOnClickListener(v -> {
            if (mPageType == 3) {
                // This text is set only by the page listener, for a type 1 item while the type is
                // 0; finishing then counts that item as selected and sets the type to 1 before
                // returning the result.
                if (mFinishTV.getText().toString().equals(mSelectVideoModel)) {
                    mPreviewAlbumInfo.setSelectAlbumCount(mPreviewAlbumInfo.getSelectAlbumCount() + 1);
                    mPreviewAlbumInfo.setSelectAlbumIndex(mPreviewAlbumInfo.getSelectAlbumIndex() + 1);

                    mPreviewAlbumInfo.setCurrentAlbumType(1);
                    mAlbumAdapter.refreshCurrentAlbumType(mPreviewAlbumInfo.getCurrentAlbumType());
                    mAlbumAdapter.refreshAlbumSelectStatus(mCurrentPosition);
                }
                Intent intent = new Intent();
                intent.putExtra(EXTRA_PREVIEW_ALBUM_INFO, mPreviewAlbumInfo);
                intent.putExtra(EXTRA_IS_CIRCLE, true);
                setResult(RESULT_OK, intent);
                finish();
            } else if (mPageType == 2) {
                // Type 1 sends only the item on screen, tagged 101; type 2 sends every selected
                // item in selection order, tagged 100. Any other type, such as 0, leaves the
                // screen open.
                switch (mPreviewAlbumInfo.getCurrentAlbumType()) {
                    case 1: {
                        List<PublishAlbum> addAlbumList = new ArrayList<>();
                        SelectAlbum previewSelectAlbum = mAlbumAdapter.getSelectAlbum(mCurrentPosition);
                        addAlbumList.add(new PublishAlbum(101, previewSelectAlbum.getAlbum()));

                        PublishAlbumActivity.openWithVideo(mActivity, addAlbumList);
                        finish();
                    }
                    break;
                    case 2: {
                        List<PublishAlbum> addAlbumList = new ArrayList<>();
                        for (SelectAlbum previewSelectAlbum : mPreviewSelectAlbumList) {
                            addAlbumList.add(new PublishAlbum(100, previewSelectAlbum.getAlbum()));
                        }

                        PublishAlbumActivity.openWithPhoto(mActivity, addAlbumList);
                        finish();
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        mAlbumRecycler = getView(R.id.recycler_preview_album);
        // This manager is kept so refreshInitStatus can turn scrolling off.
        mAlbumRecyclerManager = new ScrollLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mAlbumRecycler.setLayoutManager(mAlbumRecyclerManager);
        // The listener is also called directly by the scroll listener below, so its logic must
        // hold for a child that is already attached.
        RecyclerView.OnChildAttachStateChangeListener pageListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // The current position is taken from whichever child attached last, and again from
                // the page snapped into view once the list stops (a drag may spring back).
                mCurrentPosition = mAlbumRecycler.getChildAdapterPosition(view);
                SelectAlbum previewSelectAlbum = mAlbumAdapter.getSelectAlbum(mCurrentPosition);

                if (previewSelectAlbum.getAlbum().getType() == 1) {
                    mAlbumSelectLayout.setVisibility(View.GONE);
                } else {
                    mAlbumSelectLayout.setVisibility(View.VISIBLE);
                }
                //当前是视频且尚未选择任何内容时，显示选择视频，超过一分钟不可选择
                if (previewSelectAlbum.getAlbum().getType() == 1 && mPreviewAlbumInfo.getCurrentAlbumType() == 0) {
                    mFinishTV.setText(mSelectVideoModel);
                    // The limit is 1 * 60 * 1000 = 60000; a duration of exactly 60000 stays
                    // enabled, 60001 is dimmed and disabled.
                    if (previewSelectAlbum.getAlbum().getVideoDuration() > 1 * 60 * 1000) {
                        mFinishTV.setAlpha(0.5f);
                        mFinishTV.setEnabled(false);
                    } else {
                        mFinishTV.setAlpha(1f);
                        mFinishTV.setEnabled(true);
                    }
                } else {
                    // Any other case resets the button, keeping the selected count. This undoes a
                    // disable left over from a long video on an earlier page.
                    mFinishTV.setText(mPreviewSelectAlbumList.isEmpty() ? mFinishModel : String.format(mFinishNumModel, mPreviewAlbumInfo.getSelectAlbumIndex(), 9));
                    mFinishTV.setAlpha(1f);
                    mFinishTV.setEnabled(true);
                }

                // An order above 0 means the item is in the strip at index order - 1, e.g. order 3
                // scrolls to and focuses index 2; otherwise focus is cleared with -1.
                refreshSelectOrder(previewSelectAlbum);
                int order = previewSelectAlbum.getSelectOrder();
                if (order > 0) {
                    mSelectAlbumRecycler.scrollToPosition(order - 1);
                    mSelectAdapter.refreshAlbumFocus(order - 1);
                } else {
                    mSelectAdapter.refreshAlbumFocus(-1);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Playback is stopped when a page leaves the window, except while the player is
                // full screen.
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos();
                }
            }
        };
        mAlbumRecycler.addOnChildAttachStateChangeListener(pageListener);

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mAlbumRecycler);
        // The snap view is looked up on every state change but used only when the list becomes
        // idle; it is null when nothing is laid out.
        mAlbumRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                View page = snapHelper.findSnapView(mAlbumRecyclerManager);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && page != null) {
                    pageListener.onChildViewAttachedToWindow(page);
                }
            }
        });
        // The adapter starts from the current select index carried in by the caller.
        mAlbumAdapter = new AlbumPreviewAdapter(this, mPreviewAlbumInfo.getSelectAlbumIndex());
        mAlbumRecycler.setAdapter(mAlbumAdapter);

        mSelectAlbumRecycler = getView(R.id.recycler_select);
        mSelectAlbumRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // A transparent paint with a 15dp stroke serves as both inner and edge divider, so it only
        // spaces the strip items.
        Paint paint = new Paint();
        paint.setStrokeWidth(DensityUtil.dip2px(mActivity, 15));
        paint.setColor(ResourceUtils.getColor(mActivity, R.color.transparent));
        VerticalDividerItemDecoration decoration = new VerticalDividerItemDecoration.Builder(mActivity).paint(paint)
                .edgePaint(paint)
                .showLastDivider(true).build();
        mSelectAlbumRecycler.addItemDecoration(decoration);
        mSelectAdapter = new AlbumPreviewSelectAdapter(mActivity);
        mSelectAlbumRecycler.setAdapter(mSelectAdapter);
        // A tap in the strip pages the main list to the tapped item by finding its index in the
        // adapter's full list.
        mSelectAdapter.setListener((position, previewSelectAlbum, snapShot) -> mAlbumRecycler.scrollToPosition(mAlbumAdapter.getAlbumList().indexOf(snapShot)));

        // Assigned last; the click handlers that use it can only run after initView returns.
        mPreviewSelectLayout = getView(R.id.layout_preview_select);
    }

    /**
     * Returns early when no info was passed. Fills the pager, jumps to the start page and sets the
     * header and strip focus for that item before any page listener call.
     */
    private void refreshInitStatus() {
        if (mPreviewAlbumInfo == null) return;

        mAlbumAdapter.refresh(mPreviewAlbumInfo.getSelectAlbumList());
        mAlbumRecycler.scrollToPosition(mPreviewAlbumInfo.getPreviewStartPos());
        // getPreviewStartPos must be a valid index into the select list, or get throws.
        SelectAlbum previewSelectAlbum = mPreviewAlbumInfo.getSelectAlbumList().get(mPreviewAlbumInfo.getPreviewStartPos());
        refreshSelectOrder(previewSelectAlbum);
        mSelectAdapter.refreshAlbumFocus(previewSelectAlbum.getSelectOrder() - 1);
        mAlbumAdapter.refreshCurrentAlbumType(mPreviewAlbumInfo.getCurrentAlbumType());

        // With type 1 the pager cannot scroll, so only the start item can be viewed.
        if (1 == mPreviewAlbumInfo.getCurrentAlbumType()) {
            mAlbumRecyclerManager.setScrollEnabled(false);
        } else {
            mAlbumRecyclerManager.setScrollEnabled(true);
        }

        if (mPreviewSelectAlbumList.isEmpty()) {
            mPreviewSelectLayout.setVisibility(View.GONE);
        } else {
            // Type 1 hides the strip even when selections exist; otherwise the strip is filled,
            // scrolled to its end and the count shown.
            if (mPreviewAlbumInfo.getCurrentAlbumType() == 1) {
                mPreviewSelectLayout.setVisibility(View.GONE);
            } else {
                mPreviewSelectLayout.setVisibility(View.VISIBLE);
                mSelectAdapter.refresh(mPreviewSelectAlbumList);
                // The last index is the end of the strip.
                mSelectAlbumRecycler.scrollToPosition(mSelectAdapter.getItemCount() - 1);
                mFinishTV.setText(String.format(mFinishNumModel, mPreviewAlbumInfo.getSelectAlbumIndex(), 9));
            }
        }
    }

    /**
     * A selected item shows its order number and a checked box; an unselected one hides the number
     * and clears the box.
     */
    private void refreshSelectOrder(SelectAlbum previewSelectAlbum) {
        if (previewSelectAlbum.isAlbumSelected()) {
            mOrderNumTV.setText(String.valueOf(previewSelectAlbum.getSelectOrder()));
            mOrderNumTV.setVisibility(View.VISIBLE);
            mAlbumSelectCB.setChecked(true);
        } else {
            mOrderNumTV.setText("");
            mOrderNumTV.setVisibility(View.GONE);
            mAlbumSelectCB.setChecked(false);
        }
    }

    /**
     * If the stored JSON parses to nothing or has no site config, the resource strings loaded in
     * onCreate stay in use.
     */
    public void refreshText() {
        String siteJson = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        MultiLanguageTextResp textResp = new Gson().fromJson(siteJson, MultiLanguageTextResp.class);
        if (textResp == null) return;

        TextSiteConfigResp textGlobal = textResp.getSiteConfig();
        if (textGlobal == null) return;
        mFinishModel = textGlobal.getTextFinish();
        mFinishNumModel = textGlobal.getTextFinishPicNum();
        // The templates are replaced before any later text update, so counts shown after this use
        // the site config text.
        mTitleTV.setText(textGlobal.getTextPreview());
        mSelectVideoModel = textGlobal.getTextSelectVideo();
        // The pager adapter receives the same config so its pages use matching text.
        mAlbumAdapter.refreshText(textGlobal);
    }

}
