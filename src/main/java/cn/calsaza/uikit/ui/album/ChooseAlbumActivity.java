/*
 * Lets the user take an image or video from the album, the camera or a file picker, and returns it
 * to the caller as an activity result. open() starts this screen for result with request code 995
 * and a file type, which defaults to image. Each option starts a helper under its own request
 * code: 999 for album video, 996 for file, 998 for camera. Album images go through
 * SelectMultiImageActivity. onActivityResult puts the chosen item into a list of Uri under
 * SelectMultiImageActivity.EXTRA_MULTI_IMAGE and finishes. Camera and storage access go through
 * the PermissionsDispatcher-generated class, and a refusal shows a hint dialog with text from
 * resources or site config.
 */
package cn.calsaza.uikit.ui.album;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import cn.calsaza.function.helper.PermissionHelper;
import cn.calsaza.function.util.ChooseAlbumHelper;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;

import com.google.gson.Gson;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * 选择相册/相机
 */
@RuntimePermissions
public class ChooseAlbumActivity extends BaseActivity {

    private final String TAG = ChooseAlbumActivity.class.getSimpleName();

    /**
     * The key is prefixed with the class name so it cannot collide with other extras in the same
     * intent.
     */
    private static final String EXTRA_FILE_TYPE = "cn.calsaza.uikit.ui.album.ChooseAlbumActivity.fileType";

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    	/* 类型图片或视频 */
    @IntDef({TYPE_IMAGE, TYPE_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public @interface FileType {
    }

    private TextView chooseAlbumStyleTextTV;
    private TextView albumTextTV;
    private TextView captureTextTV;
    private TextView fileTextTV;

    /**
     * The caller gets the outcome in its onActivityResult under request code 995.
     */
    public static void open(Activity activity, @FileType int fileType){
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        Intent intent = new Intent(activity, ChooseAlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FILE_TYPE, fileType);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 995);
    }

    /**
     * Started through the fragment, so the result reaches the fragment's own onActivityResult
     * under 995.
     */
    public static void open(Fragment fragment, @FileType int fileType){
        if (fragment == null || null == fragment.getActivity() || fragment.getActivity().isDestroyed()) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), ChooseAlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FILE_TYPE, fileType);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, 995);
    }
    /**
     * {@link FileType}
     */
    private int mFileType;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The generated dispatcher uses these results to call the @NeedsPermission method, or the
        // denied or never-ask-again handler.
        ChooseAlbumActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Filled by the capture helper's callback before the camera opens, and read when result 998
     * returns. It stays empty if no capture has started.
     */
    private String mCapturePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_album);
        // A screen recreated while the camera was in front gets back the path it handed over.
        if (savedInstanceState != null) {
            mCapturePath = savedInstanceState.getString("capturePath", "");
        }

        // Default hint texts. refreshText replaces them when a site config is present.
        mCameraPermissionHintModel = getString(R.string.permission_hint_camera);
        mStoragePermissionHintModel = getString(R.string.permission_hint_write_storage);

        Intent intent = getIntent();
        if (intent == null) {
            mFileType = TYPE_IMAGE;
        } else {
            Bundle extras = getIntent().getExtras();
            // A missing intent, bundle or key falls back to image.
            mFileType = extras == null ? TYPE_IMAGE : extras.getInt(EXTRA_FILE_TYPE, TYPE_IMAGE);
        }

        // initView must come first, because refreshText writes into the TextViews that initView
        // looks up.
        initView();
        refreshText();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capturePath", mCapturePath);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void requestCameraPermission() {
        // Runs only once the camera permission is granted. Both branches share request code 998,
        // so onActivityResult handles photo and video the same way.
        switch (mFileType) {
            case TYPE_IMAGE: {
                ChooseAlbumHelper.openPhotoCapture(ChooseAlbumActivity.this, 998, mCapturePath -> ChooseAlbumActivity.this.mCapturePath = mCapturePath);
            }
                break;
            case TYPE_VIDEO: {
                ChooseAlbumHelper.openVideoCapture(ChooseAlbumActivity.this, 998, mCapturePath -> ChooseAlbumActivity.this.mCapturePath = mCapturePath);
            }
                break;
            default: {
            }
                break;
        }
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void requestStoragePermission() {
        // Album images go to the multi-select screen, and only after storage access is granted.
        SelectMultiImageActivity.open(ChooseAlbumActivity.this);
    }

    /*
    Storage Permission
     */
    private String mStoragePermissionHintModel;

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showStoragePermissionDenied() {
        // Denial and never-ask-again show the same dialog with the current storage hint.
        PermissionHelper.showPermissionDialog(this, mStoragePermissionHintModel);
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showStoragePermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this, mStoragePermissionHintModel);
    }

    /*
Camera Permission
 */
    private String mCameraPermissionHintModel;

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showCameraPermissionDenied() {
        // Same pattern as storage: both refusal paths show the camera hint dialog.
        PermissionHelper.showPermissionDialog(this, mCameraPermissionHintModel);
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showCameraPermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this, mCameraPermissionHintModel);
    }

    private void initView() {
        chooseAlbumStyleTextTV = findViewById(R.id.tv_text_choose_album_style);
        albumTextTV = findViewById(R.id.tv_text_album);
        captureTextTV = findViewById(R.id.tv_text_capture);
        fileTextTV = findViewById(R.id.tv_text_file);

        FrameLayout albumLayout = findViewById(R.id.layout_choose_album);
        albumLayout.setOnClickListener(v -> {
            Logger.i(TAG + ", chooseAlbum fileType=" + mFileType);
            // Image selection has to get storage permission first, while album video opens the
            // picker directly under 999.
            switch (mFileType) {
                case TYPE_IMAGE: {
                    // 权限
                    ChooseAlbumActivityPermissionsDispatcher.requestStoragePermissionWithPermissionCheck(ChooseAlbumActivity.this);
                }
                break;
                case TYPE_VIDEO: {
                    ChooseAlbumHelper.openAlbumVideo(ChooseAlbumActivity.this, 999);
                }
                break;
                default: {
                }
                break;
            }
        });
        FrameLayout capturePhotoLayout = findViewById(R.id.layout_choose_photo_capture);
        capturePhotoLayout.setOnClickListener(v -> {
            // 权限
            ChooseAlbumActivityPermissionsDispatcher.requestCameraPermissionWithPermissionCheck(ChooseAlbumActivity.this);
        });
        FrameLayout fileLayout = findViewById(R.id.layout_choose_file);
        fileLayout.setOnClickListener(v -> {
            // Both file types return under 996 and are handled like an album video pick.
            switch (mFileType) {
                case TYPE_IMAGE: {
                    ChooseAlbumHelper.openFileImage(ChooseAlbumActivity.this, 996);
                }
                break;
                case TYPE_VIDEO: {
                    ChooseAlbumHelper.openFileVideo(ChooseAlbumActivity.this, 996);
                }
                break;
                default: {
                }
                break;
            }
        });
        LinearLayout rootLayout = findViewById(R.id.layout_root);
        rootLayout.setOnClickListener(v -> {
            // Tapping outside the options cancels.
            setResult(Activity.RESULT_CANCELED, null);
            finish();
        });

    }

    /**
     * 刷新文本语言
     */
    public void refreshText() {
        // Reads the stored multi-language JSON. When it yields no site config, the layout texts
        // and the resource hints stay as they are.
        String language = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(language, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfigResp = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if (siteConfigResp == null) {
            return;
        }
        chooseAlbumStyleTextTV.setText(siteConfigResp.getTextChooseAlbumStyle());
        albumTextTV.setText(siteConfigResp.getTextAlbum());
        captureTextTV.setText(siteConfigResp.getTextCapture());
        fileTextTV.setText(siteConfigResp.getTextFile());

        // The permission dialogs shown later use these site texts instead of the resource
        // defaults.
        mCameraPermissionHintModel = siteConfigResp.getTextCameraPermission();
        mStoragePermissionHintModel = siteConfigResp.getTextWriteStoragePermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 994: {
                // Passes the result code and data through to this screen's caller unchanged.
                setResult(resultCode, data);
                finish();
            }
            break;
            case 999:
            case 996: {
                // A cancel or any other non-OK result goes back to the caller unchanged.
                if (Activity.RESULT_OK != resultCode) {
                    setResult(resultCode, data);
                    finish();
                    return;
                }
                List<Uri> chooseImageList = new ArrayList<>();
                // The single picked Uri is wrapped in a one-item list under the same extra as
                // multi-select, so callers read one key for every source. The picker's own intent
                // is reused as the result.
                chooseImageList.add(data.getData());
                data.putParcelableArrayListExtra(SelectMultiImageActivity.EXTRA_MULTI_IMAGE, (ArrayList<? extends Parcelable>) chooseImageList);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            break;
            case 998: {
                if (Activity.RESULT_OK != resultCode) {
                    setResult(resultCode, data);
                    finish();
                    return;
                }
                // With no recorded path, this returns without setting a result or finishing, so
                // the screen stays open.
                if (TextUtils.isEmpty(mCapturePath)) {
                    return;
                }
                // 将拍摄的照片转为Uri
                Uri uri;
                // From Android 7.0 on, the result is a content Uri from the FileProvider with
                // authority "<package>.fileprovider". Older versions get a plain file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //7.0以上兼容处理
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(mCapturePath));
                } else {
                    uri = Uri.fromFile(new File(mCapturePath));
                }

                // A fresh intent is built because the camera result carries no Uri of its own.
                Intent dataIntent = new Intent();
                List<Uri> tempChooseImageList = new ArrayList<>();
                tempChooseImageList.add(uri);
                dataIntent.putParcelableArrayListExtra(SelectMultiImageActivity.EXTRA_MULTI_IMAGE, (ArrayList<Uri>) tempChooseImageList);
                setResult(Activity.RESULT_OK, dataIntent);
                finish();
            }
            break;
            default: {
            }
            break;
        }
    }
}
