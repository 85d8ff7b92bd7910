/*
 * Builds a share dialog from a title, a description and a link that newInstance stores in the
 * arguments. Copy puts the link on the clipboard and shows a toast, share more sends the
 * description and link through the system chooser, and cancel only closes. Each of the three
 * choices closes the dialog.
 */
package cn.calsaza.uikit.ui.share;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.calsaza.business.model.UShareModel;
import cn.calsaza.uikit.R;

/**
 * Shares a page: its link copied, or sent through the apps of the device.
 */
public class ShareDialogFragment extends DialogFragment {

    private static final String EXTRA_TITLE = "ShareDialogFragment.title";
    private static final String EXTRA_TEXT = "ShareDialogFragment.text";
    private static final String EXTRA_URL = "ShareDialogFragment.url";

    public static ShareDialogFragment newInstance(UShareModel share, String url) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, share.getTitle());
        bundle.putString(EXTRA_TEXT, share.getDescription());
        // The link is passed separately from the share model, which supplies only the title and
        // description.
        bundle.putString(EXTRA_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String title = args.getString(EXTRA_TITLE);
        String url = args.getString(EXTRA_URL);
        Dialog dialog = new Dialog(requireActivity(), R.style.SendFriendDialog);
        View view = View.inflate(requireActivity(), R.layout.dialog_fragment_share, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        view.findViewById(R.id.tv_copy_link).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip's label is the title and its text is the link alone.
            clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
            // Uses the application context for the toast, since the dialog is dismissed straight
            // after.
            Toast.makeText(requireActivity().getApplicationContext(), R.string.link_copied, Toast.LENGTH_SHORT).show();
            dismiss();
        });
        view.findViewById(R.id.tv_share_more).setOnClickListener(v -> {
            // The text is the description, a space and the link: description "Read this" and link
            // u give "Read this u". The title serves as the subject and as the chooser's heading.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, args.getString(EXTRA_TEXT) + " " + url);
            startActivity(Intent.createChooser(send, title));
            dismiss();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        dialog.setContentView(view);
        return dialog;
    }
}
