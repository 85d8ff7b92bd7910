/*
 * Shows one web page in a bridge web view and lets that page call native features. newInstance
 * stores the URL in the arguments, onCreate reads it and registers for bus events, and
 * onCreateView builds the views and starts the load. Each onResume rebuilds the ActionsCreator and
 * registers the bridge handlers. Many handlers first save data in fields and then go through the
 * generated permission dispatcher, whose granted methods read those fields. Touch gestures decide
 * whether a link may open a new screen. Screen results arrive through onActivityResult, and bus
 * events trigger reloads.
 */
package cn.calsaza.uikit.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.Fragment;

import cn.calsaza.business.API;
import cn.calsaza.business.actions.base.ActionsCreator;
import cn.calsaza.business.model.AppInfoModel;
import cn.calsaza.function.helper.PermissionHelper;
import cn.calsaza.function.listener.StatusListener;
import cn.calsaza.function.util.CommonUtil;
import cn.calsaza.function.util.CookieUtils;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.common.event.EventOnForcePageReload;
import cn.calsaza.nativeui.common.event.EventOnPageRefresh;
import cn.calsaza.nativeui.common.event.EventOnSelectCity;
import cn.calsaza.nativeui.common.kumanIM.KMUserInfo;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.common.event.EventOnTouchSwipeEdge;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.album.ChooseAlbumActivity;
import cn.calsaza.uikit.ui.album.SaveImageActivity;
import cn.calsaza.uikit.ui.album.SelectMultiImageActivity;
import cn.calsaza.uikit.ui.chat.KumanChatActivity;
import cn.calsaza.uikit.ui.city.CitySelectActivity;
import cn.calsaza.uikit.ui.dynamic.ShortVideoRecordActivity;
import cn.calsaza.uikit.ui.friendcircle.ShortVideoActivity;
import cn.calsaza.uikit.ui.live.model.LiveInfo;
import cn.calsaza.uikit.ui.live.ui.KumanLiveActivity;
import cn.calsaza.uikit.ui.post.PostActivity;
import cn.calsaza.uikit.ui.post.RecordDialogFragment;
import cn.calsaza.uikit.ui.scan.CaptureActivity;
import cn.calsaza.uikit.ui.share.ShareDialogFragment;
import cn.calsaza.uikit.ui.update.UpdateChecker;
import cn.calsaza.uiplatform.webview.BridgeWebChromeClient;
import cn.calsaza.uiplatform.webview.BridgeWebView;
import cn.calsaza.uiplatform.webview.BridgeWebViewClient;
import cn.calsaza.uiplatform.webview.CallBackFunction;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permissions library generates PageLoadFragmentPermissionsDispatcher from the annotated
 * methods below. Those methods stay package-private so the generated class can call them.
 */
@RuntimePermissions
public class PageLoadFragment extends Fragment {
    private final String TAG = PageLoadFragment.class.getSimpleName();
    /**
     * Bundle key that newInstance writes and onCreate reads. Both sides must use this same
     * constant.
     */
    private static final String EXTRA_URL = "PageLoadFragment extra mLoadUrl";
    /**
     * Stays empty when the fragment has no arguments. initView and the error-image retry load
     * whatever value this holds.
     */
    private String mLoadUrl = "";

    private BridgeWebView bwvContent;
    /**
     * Null until the first onResume builds it in initWebView. The pull-to-refresh handler checks
     * for null before using it.
     */
    private ActionsCreator actionsCreator = null;
    /**
     * Shared singleton. initWebView reads loginInfo from it for the builder credentials, and
     * onProgressChanged sets isLoadFinish on it when a load reaches 100.
     */
    private AppInfoModel appInfo = AppInfoModel.INSTANCE;

    /**
     * Callback held from onShowFileChooser until the 995 result. It is cleared after delivery, so
     * each chooser is answered once.
     */
    private ValueCallback<Uri[]> mUploadMessage = null;
    /**
     * Bridge callback saved by the scan and save-image handlers just before their permission
     * requests.
     */
    private CallBackFunction mFunction = null;

    private FrameLayout mWebviewLayout;
    /**
     * Set true only by onDown. Scroll, fling, long press, onPause, onPageFinished, the edge-swipe
     * event and a completed onNewPage all clear it. As a result, only a plain tap that was not
     * turned into a drag can open a new page.
     */
    private boolean mCanLoadNewPage = false;//是否可以载入新页面,滑动过程中不可载入
    private boolean mIsInterceptTouch = true;//拦截bwvContent的touch事件。页面加载进度超过20后打开手势监听。
    private boolean mIsShowProgress = true;//是否显示进度条
    private GestureDetector mGestureDetector;

    private View customView = null;
    private IX5WebChromeClient.CustomViewCallback viewCallback;

    private SmartRefreshLayout mRefreshLayout;
    private ProgressBar mLoadPB;
    private ImageView mNetworkErrorIV;
    /**
     * 本页面是否限制打开新页面，遇到newpage时列表界面不会打开新页面
     */
    private boolean mIsLimitLoadInCurrentPage = false;
    /**
     * True while the error image replaces the web view. It stops onPageError from repeating its
     * work and stops onPageFinished from hiding the error image.
     */
    private boolean mIsShowErrorPage = false;

    /**
     * Hint texts for the permission dialogs. onCreate fills them from string resources, and
     * refreshText replaces them when a site config is available.
     */
    private String mSendMsgPermissionHintModel;
    private String mLivePermissionHintModel;
    private String mCameraPermissionHintModel;
    private String mWriteStoragePermissionHintModel;
    private String mRecordPermissionHintModel;

    /**
     * Built by the createLive handler before the permission check, then read by
     * requestLivePermission once access is granted.
     */
    private LiveInfo mLiveData;

    /**
     * Chooses which recorder requestCameraPermission opens. Both flows share one permission set,
     * so the code must be stored before the request.
     */
    public static final int PERMISSION_CAMERA_DATING = 1;
    public static final int PERMISSION_CAMERA_AUTH_VIDEO = 2;
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @IntDef({PERMISSION_CAMERA_DATING, PERMISSION_CAMERA_AUTH_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionCameraCode {
    }

    /**
     * Holds 0 until a bridge handler sets it, and 0 falls into the switch's default branch, which
     * opens nothing.
     */
    private @PermissionCameraCode int mPermissionCameraCode;

    /**
     * 当前页面是否是被激活状态
     */
    private boolean mIsPageActivated = true;
    /**
     * 当前页面是否被用户操作页面回退
     */
    private boolean mIsCalledPageBack = false;

    /**
     * Image data string taken from the save-image handler and passed to SaveImageActivity after
     * write access is granted.
     */
    private String mImageData;
    /**
     * Phone number stored by onSendMsg. The granted method reads it later, after the permission
     * dialog.
     */
    private String mPhone = "";

    /**
     * Runs only after SEND_SMS is granted. It sends to the number onSendMsg saved, and returns
     * early if the fragment has lost its activity.
     */
    @NeedsPermission(Manifest.permission.SEND_SMS)
    void requestSendMsgPermission() {
        if (getActivity() == null) {
            return;
        }
        CommonUtil.sendMsg(getActivity(), mPhone);
    }

    /**
     * Denied and never-ask-again both show the same dialog with the send-message hint text.
     */
    @OnPermissionDenied(Manifest.permission.SEND_SMS)
    void showSendMsgPermissionDenied() {
        if (getActivity() == null) {
            return;
        }
        PermissionHelper.showPermissionDialog(getActivity(), mSendMsgPermissionHintModel);
    }

    @OnNeverAskAgain(Manifest.permission.SEND_SMS)
    void showSendMsgPermissionNeverAskAgain() {
        if (getActivity() == null) {
            return;
        }
        PermissionHelper.showPermissionDialog(getActivity(), mSendMsgPermissionHintModel);
    }

    /**
     * Granted path for going live. It opens the live screen with the LiveInfo that createLive
     * stored.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void requestLivePermission() {
        if (getActivity() == null) {
            return;
        }
        KumanLiveActivity.open(getActivity(), mLiveData);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void showLivePermissionDenied() {
        if (getActivity() == null) {
            return;
        }
        PermissionHelper.showPermissionDialog(getActivity(), mLivePermissionHintModel);
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void showLivePermissionNeverAskAgain() {
        if (getActivity() == null) {
            return;
        }
        PermissionHelper.showPermissionDialog(getActivity(), mLivePermissionHintModel);
    }

    /**
     * Granted path for camera, audio and storage access. It branches on mPermissionCameraCode to
     * open either the dating recorder or the auth-video recorder.
     */
    @NeedsPermission({
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void requestCameraPermission() {
        switch (mPermissionCameraCode) {
            case PERMISSION_CAMERA_DATING:
                ShortVideoRecordActivity.openDating(getActivity(), true, true);
                break;
            case PERMISSION_CAMERA_AUTH_VIDEO:
                ShortVideoRecordActivity.openAuthVideo(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Both failure paths for this permission set show the record-and-camera hint text.
     */
    @OnPermissionDenied({
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraPermissionDenied() {
        PermissionHelper.showPermissionDialog(getActivity(), mLivePermissionHintModel);
    }

    @OnNeverAskAgain({
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraPermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(getActivity(), mLivePermissionHintModel);
    }

    /**
     * Granted path for recording. It shows the record dialog through the fragment manager and
     * returns if the fragment is not attached.
     */
    @NeedsPermission({
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void requestRecordPermission() {
        if (getFragmentManager() == null) {
            return;
        }
        RecordDialogFragment dynamicRecord = RecordDialogFragment.newInstance(true);
        dynamicRecord.show(getFragmentManager(), "dynamicRecord");
    }

    /**
     * Denied and never-ask-again both show the record hint text.
     */
    @OnPermissionDenied({
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRecordPermissionDenied() {
        PermissionHelper.showPermissionDialog(getActivity(), mRecordPermissionHintModel);
    }

    @OnNeverAskAgain({
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRecordPermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(getActivity(), mRecordPermissionHintModel);
    }

    /**
     * Opens the scanner. The scan result is then handled in the 997 branch of onActivityResult.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void requestScanPermission() {
        CaptureActivity.open(this);
    }

    /**
     * Denied and never-ask-again both show the camera hint text.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showScanPermissionDenied() {
        PermissionHelper.showPermissionDialog(getActivity(), mCameraPermissionHintModel);
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showScanPermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(getActivity(), mCameraPermissionHintModel);
    }

    /**
     * Opens the save screen with the image data that the save-image handler stored.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void requestWriteStoragePermission() {
        SaveImageActivity.open(this, mImageData);
    }

    /**
     * Denied and never-ask-again both show the write-storage hint text.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showWriteStoragePermissionDenied() {
        PermissionHelper.showPermissionDialog(getActivity(), mWriteStoragePermissionHintModel);
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showWriteStoragePermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(getActivity(), mWriteStoragePermissionHintModel);
    }

    /**
     * Passes the system dialog's results to the generated dispatcher, which calls the matching
     * granted, denied or never-ask method above. Without this forwarding, none of those methods
     * would run after the dialog closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PageLoadFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Factory method. It puts the URL in the arguments so that onCreate can read it, including
     * after the fragment is re-created.
     */
    public static Fragment newInstance(String url) {
        PageLoadFragment fragment = new PageLoadFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 监听手指在屏幕上的滑动
     */
    class HomeGestureDetectorListener implements GestureDetector.OnGestureListener {

        /**
         * Every handler here returns false, so the detector never consumes the touch and the web
         * view still receives it. onDown only marks that a new page may be opened.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            mCanLoadNewPage = true;
            return false;
        }

        /**
         * A drag means this gesture is not a link tap, so a page request raised during it is
         * ignored.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mCanLoadNewPage = false;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mCanLoadNewPage = false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mCanLoadNewPage = false;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * A tap leaves the flag from onDown set, so the link it triggers can reach onNewPage.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * Registers with the bus here and unregisters in onDestroy, so the subscriber methods below
     * run for the whole life of the fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        mSendMsgPermissionHintModel = getString(R.string.permission_hint_send_msg);
        mLivePermissionHintModel = getString(R.string.permission_hint_record_and_camera);
        mCameraPermissionHintModel = getString(R.string.permission_hint_camera);
        mWriteStoragePermissionHintModel = getString(R.string.permission_hint_write_storage);
        mRecordPermissionHintModel = getString(R.string.permission_hint_record);

        // With no arguments, mLoadUrl stays empty.
        Bundle bundle = getArguments();
        if (bundle != null)
            mLoadUrl = bundle.getString(EXTRA_URL, "");
    }

    /**
     * Marks the page active for onPageRefresh. It then rebuilds the ActionsCreator and its bridge
     * handlers on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mIsPageActivated = true;
        initWebView();
    }

    /**
     * Clears the tap flag so that a link firing while the fragment is in the background cannot
     * open a page. It also marks the page inactive, so onPageRefresh skips reloading.
     */
    @Override
    public void onPause() {
        super.onPause();
        mCanLoadNewPage = false;
        mIsPageActivated = false;
    }

    /**
     * Unregisters from the bus before the early return, so this happens even when no web view
     * exists. The web view is then stopped, cleared and destroyed, and the field is nulled so
     * later null checks skip it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (bwvContent == null) {
            return;
        }

        bwvContent.stopLoading();
        bwvContent.clearCache(true);
        bwvContent.clearHistory();
        bwvContent.removeAllViews();
        bwvContent.destroy();
        bwvContent = null;
    }

    /**
     * initView starts the page load, and refreshText then replaces the hint texts when a site
     * config is present.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_load, container, false);
        initView(view);
        refreshText();
        return view;
    }

    /**
     * Parses the multi-language JSON with Gson. If the JSON gives no object or no site config, the
     * resource strings from onCreate are kept. Otherwise all five hint texts are replaced
     * together.
     */
    public void refreshText() {
        if (getActivity() == null) {
            return;
        }

        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(getActivity());
        Gson gson = new Gson();
        MultiLanguageTextResp multiLanguageTextResp = gson.fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfig = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if (siteConfig == null) {
            return;
        }

        mCameraPermissionHintModel = siteConfig.getTextCameraPermission();
        mLivePermissionHintModel = siteConfig.getTextRecordAndCameraPermission();
        mSendMsgPermissionHintModel = siteConfig.getTextSendMsgPermission();
        mWriteStoragePermissionHintModel = siteConfig.getTextWriteStoragePermission();
        mRecordPermissionHintModel = siteConfig.getTextRecordPermisson();
    }

    /**
     * Finds the views and attaches the retry, refresh, touch, web view and chrome listeners. It
     * then syncs cookies and loads mLoadUrl.
     */
    private void initView(View view) {
        mWebviewLayout = view.findViewById(R.id.layout_webview);
        mNetworkErrorIV = view.findViewById(R.id.iv_network_error);
        // Tapping the error image retries the load. It resets the error, progress and limit flags,
        // shows the web view again, and loads the original URL rather than the last one visited.
        mNetworkErrorIV.setOnClickListener(v -> {
            mIsShowErrorPage = false;
            mIsShowProgress = true;
            mIsLimitLoadInCurrentPage = false;

            bwvContent.setVisibility(View.VISIBLE);
            bwvContent.loadUrl(mLoadUrl);
        });
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        // Pulling down hides the navigation bar and reloads the current page. Pulling up only
        // shows the navigation bar.
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                actionsCreator.do_showNavigationBar();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Does nothing if initWebView has not run yet.
                if (actionsCreator == null) {
                    return;
                }

                actionsCreator.do_hideNavigationBar();
                // Turning progress back on lets onProgressChanged reach 100 and call
                // finishRefresh, which ends the refresh animation.
                mIsShowProgress = true;
                mCanLoadNewPage = false;
                if (bwvContent != null) {
                    bwvContent.setVisibility(View.VISIBLE);
                    bwvContent.reload();
                }
                mIsShowErrorPage = false;
            }
        });
        mLoadPB = view.findViewById(R.id.progress_load);
        bwvContent = view.findViewById(R.id.webView);

        // Until loading passes 20, the listener returns true and swallows every touch. After that,
        // it returns the detector's result.
        mGestureDetector = new GestureDetector(getActivity(), new HomeGestureDetectorListener());
        bwvContent.setOnTouchListener((v, e) -> {
            if (mIsInterceptTouch) {
                return true;
            }
            return mGestureDetector.onTouchEvent(e);
        });

        bwvContent.setWebViewClient(new BridgeWebViewClient(bwvContent) {

            // A finished page clears the tap flag. The error image stays visible only while an
            // error is being shown.
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                mCanLoadNewPage = false;
                if (!mIsShowErrorPage) {
                    mNetworkErrorIV.setVisibility(View.GONE);
                }

            }

            // Handles the navigation itself only when the superclass reports it handled the URL
            // and the limit flag is set. For example, if the superclass returns true but the flag
            // is false, this returns false and the web view loads the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /**
                 * 如果是newpage,因为是保持在首页，所以应该取消加载。如果是列表页在本页加载或电话，此处也应该拦截
                 */
                if (super.shouldOverrideUrlLoading(view, url) && mIsLimitLoadInCurrentPage) {
                    return true;
                }
                return false;
            }

            /**
             * 如果是新页面则打开新页面
             *
             * @param url
             */
            @Override
            public void onNewPage(String url) {
                // An empty URL is ignored.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // Opens the new screen only after a plain tap. The limit flag is set so the same
                // navigation is not also loaded in place, and the tap flag is cleared so it cannot
                // open twice.
                if (mCanLoadNewPage) {
                    mIsLimitLoadInCurrentPage = true;
                    LoadActivity.openFromFragment(PageLoadFragment.this, url);
                    mCanLoadNewPage = false;
                }
            }

            /**
             * 在本页打开
             *
             * @param url
             */
            @Override
            public void onCurrentPageOpen(String url) {
                // Clears the limit flag so the superclass's in-page handling is not blocked, then
                // loads the URL in this web view.
                mIsLimitLoadInCurrentPage = false;
                if (bwvContent != null) {
                    bwvContent.loadUrl(url);
                }
            }

            /**
             * 打电话
             *
             * @param name
             * @param phone
             */
            @Override
            public void onCallPhone(String name, String phone) {
                // An empty number is ignored. Otherwise the limit flag is set and the dialer
                // opens.
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                mIsLimitLoadInCurrentPage = true;
                CommonUtil.goToDial(getActivity(), phone);
            }

            /**
             * 发短信
             *
             * @param name
             * @param phone
             */
            @Override
            public void onSendMsg(String name, String phone) {
                // The number is stored before the permission check, because the granted method
                // reads it after the dialog closes.
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                mIsLimitLoadInCurrentPage = true;
                mPhone = phone;
                PageLoadFragmentPermissionsDispatcher.requestSendMsgPermissionWithPermissionCheck(PageLoadFragment.this);
            }

            /**
             * 加载错误页面
             *
             * @param message
             */
            @Override
            public void onPageError(String message) {
                // Runs once per error. It hides the web view and shows the retry image until the
                // image is tapped or the page is refreshed.
                if (mIsShowErrorPage) {
                    return;
                }
                mIsShowErrorPage = true;
                if (bwvContent != null) {
                    bwvContent.setVisibility(View.GONE);
                }

                if (mNetworkErrorIV != null) {
                    mNetworkErrorIV.setVisibility(View.VISIBLE);
                }
            }
        });
        bwvContent.setWebChromeClient(new BridgeWebChromeClient() {
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback viewCallback) {
                super.onShowCustomView(view, viewCallback);
                // Only one full-screen view at a time. A second request is dismissed at once
                // through its own callback.
                if (customView != null) {
                    viewCallback.onCustomViewHidden();
                    return;
                }
                mWebviewLayout.addView(view);
                customView = view;
                PageLoadFragment.this.viewCallback = viewCallback;

            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (customView == null) {
                    return;
                }

                // Removes the view and tells the stored callback that it is hidden, then clears
                // the field so a new view can be shown.
                mWebviewLayout.removeView(customView);
                PageLoadFragment.this.viewCallback.onCustomViewHidden();
                customView = null;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                String type = new Gson().toJson(fileChooserParams.getAcceptTypes());
                mUploadMessage = filePathCallback;
                // 2 选择视频，1 选择图片
                if (type.contains("video")) {
                    ChooseAlbumActivity.open(PageLoadFragment.this, ChooseAlbumActivity.TYPE_VIDEO);
                } else {
                    ChooseAlbumActivity.open(PageLoadFragment.this, ChooseAlbumActivity.TYPE_IMAGE);
                }
                // Returning true takes ownership of the callback. The 995 branch of
                // onActivityResult must then answer it.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is shown only while the flag is on. Reaching 100 turns the flag off, so
                // later progress is ignored until a refresh, retry or city change turns it on
                // again.
                if (!mIsShowProgress) {
                    return;
                }
                mLoadPB.setVisibility(View.VISIBLE);
                mLoadPB.setProgress(newProgress);

                // For example, a progress of 21 unblocks touches. After that, nothing in this code
                // blocks them again.
                if (newProgress > 20) {
                    mIsInterceptTouch = false;
                }
                // At 100 the superclass method is not called. The load is marked finished, the
                // refresh animation ends and the bar is hidden.
                if (newProgress == 100) {
                    appInfo.isLoadFinish = true;
                    mIsShowProgress = false;
                    mRefreshLayout.finishRefresh();
                    mLoadPB.setVisibility(View.GONE);
                } else {
                    super.onProgressChanged(view, newProgress);
                }
            }
        });

        // Cookies are synced before the first load, so the request carries them.
        if (getActivity() != null) {
            CookieUtils.syncCookie(getActivity().getApplicationContext());
        }
        bwvContent.loadUrl(mLoadUrl);
    }

    /**
     * Called by the setDragRefresh handler. Pull-to-refresh and over-scroll are switched together.
     */
    private void enableRefresh() {
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableOverScrollDrag(true);
        mRefreshLayout.setEnableOverScrollBounce(true);
    }

    private void disableRefresh() {
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableOverScrollDrag(false);
        mRefreshLayout.setEnableOverScrollBounce(false);
    }

    /**
     * Returns if the fragment is detached. Otherwise it builds the ActionsCreator with this web
     * view and registers every bridge handler. It runs on each resume.
     */
    private void initWebView() {
        if (getActivity() == null) {
            return;
        }

        StatusListener status = new StatusListener() {
            @Override
            public void start() {

            }

            @Override
            public void end() {

            }
        };

        // Each credential is parsed with fastjson from the JSON strings in loginInfo. When
        // loginInfo is null, every credential is an empty string.
        actionsCreator = new ActionsCreator(getActivity(), bwvContent, status)
                .withQQAppId(appInfo.loginInfo != null ? JSON.parseObject(appInfo.loginInfo.getQQ()).getString("appid") : "")
                .withQQAppKey(appInfo.loginInfo != null ? JSON.parseObject(appInfo.loginInfo.getQQ()).getString("appkey") : "")
                .withWechatAppId(appInfo.loginInfo != null ? JSON.parseObject(appInfo.loginInfo.getWechat()).getString("appid") : "")
                .withWechatSecret(appInfo.loginInfo != null ? JSON.parseObject(appInfo.loginInfo.getWechat()).getString("appsecret") : "")
                .withWeiboAkey(appInfo.loginInfo != null ? JSON.parseObject(appInfo.loginInfo.getSina()).getString("akey") : "")
                .withWeiboSkey(appInfo.loginInfo != null ? JSON.parseObject(appInfo.loginInfo.getSina()).getString("skey") : "");
        actionsCreator.init_umeng();
        actionsCreator.register_getAppInfo();
        actionsCreator.register_updateBadgeValue();
        actionsCreator.register_getPushStatus();
        actionsCreator.register_setPushStatus();
        actionsCreator.register_getCacheSize();
        actionsCreator.register_clearCache();
        actionsCreator.register_appLogout();
        actionsCreator.register_appLoginFinish();

        // Both share handlers show the share dialog in the child fragment manager, using the URL
        // from the share model.
        actionsCreator.register_umengShare(uShareModel -> ShareDialogFragment.newInstance(uShareModel, uShareModel.getUrl()).show(getChildFragmentManager(), ""));
        actionsCreator.register_shareImage(uShareModel -> ShareDialogFragment.newInstance(uShareModel, uShareModel.getUrl()).show(getChildFragmentManager(), ""));

        actionsCreator.register_qqLogin();
        actionsCreator.register_wechatLogin();
        actionsCreator.register_facebookLogin();
        actionsCreator.register_weiboLogin();
        actionsCreator.register_aliLogin();
        actionsCreator.register_alipay();
        actionsCreator.register_wechatPay();
        // The callback is saved before the permission check, because the dialog finishes after
        // this handler returns.
        actionsCreator.register_qr_scan(function -> {
            mFunction = function;
            PageLoadFragmentPermissionsDispatcher.requestScanPermissionWithPermissionCheck(this);
        });
        // Only the exact string "on" turns refresh on. Any other value turns it off.
        actionsCreator.register_setDragRefresh(dragRefresh -> {
            if (dragRefresh.equals("on")) {
                enableRefresh();
            } else {
                disableRefresh();
            }
        });
        actionsCreator.register_getGeocoder();
        actionsCreator.register_pageReload();
        // Copies the model into a LiveInfo before the check, because requestLivePermission reads
        // mLiveData.
        actionsCreator.register_createLive(liveInfoModel -> {
            mLiveData = new LiveInfo(liveInfoModel.getPushUrl(), liveInfoModel.getPullUrl(),
                    liveInfoModel.getWebUrl(), liveInfoModel.getCover(), liveInfoModel.getTitle(),
                    liveInfoModel.isPortrait(), liveInfoModel.getResolution(), liveInfoModel.getLiveId(),
                    liveInfoModel.getDuration(), liveInfoModel.getLimitDuration(), liveInfoModel.getStreamName());

            PageLoadFragmentPermissionsDispatcher.requestLivePermissionWithPermissionCheck(this);
        });

        actionsCreator.register_invokePrivateChat(privateChatInfoModel -> {
            // A null model is ignored. Both users are built from their IDs, with empty strings for
            // the other two fields.
            if (privateChatInfoModel == null) {
                return;
            }

            KMUserInfo sendUserInfo = new KMUserInfo(privateChatInfoModel.getSendId(), "", "");
            KMUserInfo targetUserInfo = new KMUserInfo(privateChatInfoModel.getTargetId(), "", "");
            KumanChatActivity.open(getActivity(), sendUserInfo, targetUserInfo);
        });
        actionsCreator.register_postTieBa(data -> PostActivity.open(getActivity()));
        // Each call creates a new UpdateChecker and starts a check.
        actionsCreator.register_checkAppUpdate(data -> {
            UpdateChecker updateChecker = new UpdateChecker(getActivity());
            updateChecker.checkForUpdates();
        });
        actionsCreator.register_skipAppMap();
        actionsCreator.register_back();
        actionsCreator.register_invokeRecord(data -> PageLoadFragmentPermissionsDispatcher.requestRecordPermissionWithPermissionCheck(this));
        // The code must be set before the check, because requestCameraPermission chooses the
        // recorder from it.
        actionsCreator.register_invokeVideo(data -> {
            mPermissionCameraCode = PERMISSION_CAMERA_AUTH_VIDEO;
            PageLoadFragmentPermissionsDispatcher.requestCameraPermissionWithPermissionCheck(this);
        });
        actionsCreator.register_invokePostDateDynamic(data -> {
            mPermissionCameraCode = PERMISSION_CAMERA_DATING;
            PageLoadFragmentPermissionsDispatcher.requestCameraPermissionWithPermissionCheck(this);
        });
        actionsCreator.register_invokeCity(data -> CitySelectActivity.open(getActivity(), false));
        actionsCreator.register_invokeHomepage();
        actionsCreator.register_pageClose();
        actionsCreator.register_pageRefresh();
        actionsCreator.register_changeLanguage();
        // A null model is ignored. Otherwise the image data and the callback are stored before the
        // write-storage check.
        actionsCreator.register_saveImage(imageDataModel -> {
            if (imageDataModel == null) {
                return;
            }

            mImageData = imageDataModel.getImageData();
            mFunction = imageDataModel.getFunction();
            PageLoadFragmentPermissionsDispatcher.requestWriteStoragePermissionWithPermissionCheck(this);
        });
        actionsCreator.register_invokeCircleVideo(data -> ShortVideoActivity.open(this, data));
    }

    /**
     * Each branch returns early on missing data, so a cancelled screen leaves the page as it is.
     * The 995 branch is the exception: it still answers the chooser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 90: 从打开的页面返回，997: 扫码结果，995: 网页选择的文件
        if (90 == requestCode) {
            if (data == null) {
                return;
            }
            Logger.i(TAG + ",onBack  title=" + bwvContent.getTitle());

            /**
             * do_pageBack方法调用后会刷新页面，优化为当本页面返回被调用时刷新页面。
             */
            if (actionsCreator != null) {
                // The page-back notice goes to the page first. Setting mIsCalledPageBack then lets
                // later EventOnPageRefresh events reload this page.
                actionsCreator.do_pageBack();
                mIsCalledPageBack = true;
            }
        } else if (997 == requestCode) {
            if (data == null) {
                return;
            }

            if (data.getExtras() == null) {
                return;
            }

            String result = data.getStringExtra(CaptureActivity.EXTRA_RESULT);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // A barcode is turned into a lookup URL by appending the raw code to the base URL. Any
            // other result opens only if it contains "http" and is otherwise dropped.
            boolean isBarCode = data.getBooleanExtra(CaptureActivity.EXTRA_IS_BAR_CODE, false);
            if (isBarCode) {
                openDetailPage(API.getInstance().getBaseUrl() + "/include/ajax.php?service=shop&action=barcodeSearch&type=redirect&code=" + result);
            } else {
                if (result.contains("http")) {
                    openDetailPage(result);
                }
            }
        } else if (995 == requestCode && mUploadMessage != null) {
            // If the result is not OK, or no URIs come back, null is delivered. The field is then
            // cleared so the chooser is answered only once.
            List<Uri> uris = resultCode == Activity.RESULT_OK && data != null
                    ? data.getParcelableArrayListExtra(SelectMultiImageActivity.EXTRA_MULTI_IMAGE) : null;
            mUploadMessage.onReceiveValue(uris == null || uris.isEmpty() ? null : uris.toArray(new Uri[0]));
            mUploadMessage = null;
        }
    }

    /**
     * 跳转其他页面，以LoadActivity的形式打开
     *
     * @param url
     */
    private void openDetailPage(String url) {
        // An empty URL opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        LoadActivity.openFromFragment(this, url);
    }

    /**
     * An edge swipe cancels any pending tap, so a link fired by that swipe does not open a new
     * page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTouchSwipeEdge(EventOnTouchSwipeEdge eventOnTouchSwipeEdge) {
        mCanLoadNewPage = false;
    }

    /**
     * Cookies are synced again before the reload, and the reload runs whether or not the page is
     * active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageReload(EventOnForcePageReload event) {
        if (getActivity() == null) {
            return;
        }
        CookieUtils.syncCookie(getActivity().getApplicationContext());

        if (bwvContent != null) {
            bwvContent.reload();
        }
    }

    /**
     * Reloads only when the page is active and a back event has arrived. This code never clears
     * mIsCalledPageBack, so once it is set, every later refresh event while active reloads the
     * page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageRefresh(EventOnPageRefresh event) {
        if (mIsPageActivated && mIsCalledPageBack) {
            if (bwvContent != null) {
                bwvContent.reload();
            }
        }
    }

    /**
     * 切换城市的回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectCity(EventOnSelectCity event) {
        // City changes that come from posting are ignored. Otherwise, if a city is present, the
        // progress bar is turned back on and the page reloads.
        if (event.isFromPost()) {
            return;
        }

        if (event.getSiteCity() != null) {
            if (bwvContent != null) {
                mIsShowProgress = true;
                bwvContent.reload();
            }
        }
    }
}
