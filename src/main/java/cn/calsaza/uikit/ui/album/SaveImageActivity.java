/*
 * Shows a two-button sheet that either saves one image to the photo album or cancels. The static
 * open methods write the image string into default shared preferences and then start the screen
 * for a result with request code CODE_CANCEL. onCreate reads that same preference key back, so
 * open must run before the screen is created. The save button chooses Base64 decoding or a
 * download depending on whether the string is a valid URL, and both buttons close the screen.
 * refreshText swaps in localized labels and toast text when a site text config is present.
 */
package cn.calsaza.uikit.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.calsaza.function.util.CommonUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.URLUtil;

public class SaveImageActivity extends BaseActivity {

    /**
     * Preference key, not an Intent extra: the image string travels through default shared
     * preferences, and each open call overwrites it.
     */
    private static final String EXTRA_IMAGE_DATA = "cn.calsaza.uikit.ui.album.SaveImageActivity.imageData";

    public static final int CODE_CANCEL = 110;

    /**
     * Does nothing on a destroyed Activity. The write uses apply, whose in-memory update is
     * visible at once, so onCreate reads the new value before it reaches disk.
     */
    public static void open(@NonNull Activity activity, String imageData) {
        if (activity.isDestroyed()) {
            return;
        }
        Intent intent = new Intent(activity, SaveImageActivity.class);
        saveImageData(activity, imageData);

        activity.startActivityForResult(intent, CODE_CANCEL);
    }

    private TextView mSaveImageTV;
    private TextView mCancelTV;

    private String mImageData = "";

    /**
     * Same as the Activity variant but starts through the Fragment, so the result reaches the
     * Fragment. A null Fragment, a detached one or a destroyed host is ignored.
     */
    public static void open(Fragment fragment, String imageData) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        if (fragment.getActivity().isDestroyed()) {
            return;
        }

        Intent intent = new Intent(fragment.getActivity(), SaveImageActivity.class);
        saveImageData(fragment.getActivity(), imageData);

        fragment.startActivityForResult(intent, CODE_CANCEL);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_album);

        // Default toast text from resources. It must be set before refreshText, which replaces it
        // only when localized text is present.
        mToastSaveToAlbumModel = getString(R.string.toast_save_to_album);

        // Empty string when nothing has been stored; the save button then takes the non-URL path.
        mImageData = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(EXTRA_IMAGE_DATA, "");

        initView();
        refreshText();
    }

    private static void saveImageData(Activity activity, String imageData) {
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                .putString(EXTRA_IMAGE_DATA, imageData)
                .apply();
    }

    private void initView() {
        mSaveImageTV = findViewById(R.id.tv_save_image);
        // Any string that isValidUrl rejects, the empty default included, goes to the Base64 path.
        // The screen then finishes without setResult, so the caller sees RESULT_CANCELED rather
        // than CODE_CANCEL.
        mSaveImageTV.setOnClickListener(v -> {
            if (!URLUtil.isValidUrl(mImageData)) {
                CommonUtil.saveBase64Bitmap(this, mImageData, mToastSaveToAlbumModel);
            } else {
                CommonUtil.saveOnlineBitmap(this, mImageData, mToastSaveToAlbumModel);
            }
            finish();
        });

        mCancelTV = findViewById(R.id.tv_cancel);
        mCancelTV.setOnClickListener(v -> {
            // Only the cancel button returns CODE_CANCEL as the result code, so the caller can
            // tell an explicit cancel from a save.
            setResult(CODE_CANCEL);
            finish();
        });
    }

    private String mToastSaveToAlbumModel;

    /**
     * Returns early when there is no site config, leaving the layout labels and the resource toast
     * unchanged. It writes to both TextViews, so initView must have run first.
     */
    public void refreshText() {
        String body = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        MultiLanguageTextResp textResp = new Gson().fromJson(body, MultiLanguageTextResp.class);
        TextSiteConfigResp textSiteConfig = textResp == null ? null : textResp.getSiteConfig();
        if (textSiteConfig == null) {
            return;
        }

        mToastSaveToAlbumModel = textSiteConfig.getTextHasSaveImageToAlbum();
        mCancelTV.setText(textSiteConfig.getTextCancel());
        mSaveImageTV.setText(textSiteConfig.getTextSaveImage());
    }
}
