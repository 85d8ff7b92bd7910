/*
 * Shows one image full screen in a title-less dialog, which closes on a tap on the image, the back
 * key or a touch outside. newInstance stores the image path in the arguments, and onCreate reads
 * it back, using an empty string when it is absent. onCreateDialog inflates the layout, hands the
 * path to FrescoUtils for loading and stretches the window to fill the screen.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.calsaza.function.util.FrescoUtils;
import cn.calsaza.uikit.R;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 查看大图
 */
public class ViewLargeImageDialogFragment extends DialogFragment {
    /**
     * Empty when the fragment was created without arguments or without a path under
     * EXTRA_IMAGE_PATH.
     */
    private String mImageUrl;

    private static final String EXTRA_IMAGE_PATH = "cn.calsaza.uikit.ui.chat.ViewLargeImageDialogFragment.imagePath";

    public static ViewLargeImageDialogFragment newInstance(String path) {
        ViewLargeImageDialogFragment viewLargeImageDialogFragment = new ViewLargeImageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_IMAGE_PATH, path);
        viewLargeImageDialogFragment.setArguments(bundle);
        return viewLargeImageDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mImageUrl = arguments == null ? "" : arguments.getString(EXTRA_IMAGE_PATH, "");
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getActivity() == null || getActivity().isDestroyed()) {
            return null;
        }
        Dialog dia;
        dia = new Dialog(getActivity(), R.style.ViewLargeImageDialog);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dia.getWindow();
        ViewGroup container = window != null ? (ViewGroup) window.getDecorView() : null;
        // The decor view only serves as the parent for resolving layout attributes; the view is
        // attached later by setContentView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_view_large_image, container, false);
        SimpleDraweeView ivLarge = view.findViewById(R.id.iv_large_image);
        FrescoUtils.loadImage(mImageUrl, ivLarge);
        // Tapping the image itself also closes the dialog, besides the back key and outside
        // touches set below.
        ivLarge.setOnClickListener(v -> dismiss());
        setLocation(dia);
        dia.setContentView(view);

        dia.setCancelable(true); //true 用户可以按取消键关闭对话框
        dia.setCanceledOnTouchOutside(true);
        return dia;
    }

    private void setLocation(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.CENTER;
        // Both dimensions match the parent, so the window fills the screen instead of wrapping the
        // image.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
    }
}
