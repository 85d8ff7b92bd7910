package cn.calsaza.uikit.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;

/**
 * The scanner. The host has no camera to decode from, so the code read off is entered by hand;
 * it comes back under 997 as "result", with "isBarCode" for a plain number (a bar code) rather
 * than a QR code's text.
 */
public class CaptureActivity extends BaseActivity {

    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_IS_BAR_CODE = "isBarCode";

    public static void open(Fragment fragment) {
        // 997 is the request code the calling fragment's onActivityResult must check for.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CaptureActivity.class), 997);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Back finishes without setResult, so the caller gets RESULT_CANCELED.
        getView(R.id.iv_back).setOnClickListener(v -> finish());
        EditText codeET = getView(R.id.et_code);
        getView(R.id.tv_finish).setOnClickListener(v -> {
            // Input that is blank after trimming keeps the screen open and sends no result.
            String code = codeET.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                return;
            }
            setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESULT, code)
                    .putExtra(EXTRA_IS_BAR_CODE, TextUtils.isDigitsOnly(code)));
            finish();
        });
    }
}
