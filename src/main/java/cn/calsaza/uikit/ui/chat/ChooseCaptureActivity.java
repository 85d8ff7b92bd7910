/*
 * Lets the user choose a photo or a video, opens the camera for it through ChooseAlbumHelper under
 * request 998, and returns the captured file's path and type to its own caller with RESULT_OK.
 * capture keeps the type and the path reported by the helper's callback in fields, and
 * onActivityResult reads them once the camera returns.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.calsaza.function.util.ChooseAlbumHelper;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;

/**
 * Takes a photo or a video with the camera; the file comes back under 998 with its path and type
 * (1 a photo, 2 a video).
 */
public class ChooseCaptureActivity extends BaseActivity {

    public static final String EXTRA_FILE_PATH = "cn.calsaza.uikit.ui.chat.ChooseCaptureActivity.filePath";
    public static final String EXTRA_FILE_TYPE = "cn.calsaza.uikit.ui.chat.ChooseCaptureActivity.fileType";

    /**
     * Filled by the helper's callback; if the callback never ran, the result carries a null path.
     */
    private String mPath;
    private int mType;

    public static void open(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ChooseCaptureActivity.class), 998);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_capture);
        // 1 and 2 are the type codes that the result extra carries back.
        getView(R.id.tv_photo).setOnClickListener(v -> capture(1));
        getView(R.id.tv_video).setOnClickListener(v -> capture(2));
        getView(R.id.tv_cancel).setOnClickListener(v -> finish());
    }

    private void capture(int type) {
        mType = type;
        if (type == 1) {
            ChooseAlbumHelper.openPhotoCapture(this, 998, path -> mPath = path);
        } else {
            ChooseAlbumHelper.openVideoCapture(this, 998, path -> mPath = path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancelled capture, still closes this screen but sets no
        // result, so the caller gets the default RESULT_CANCELED.
        if (requestCode == 998 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_PATH, mPath).putExtra(EXTRA_FILE_TYPE, mType));
        }
        finish();
    }
}
