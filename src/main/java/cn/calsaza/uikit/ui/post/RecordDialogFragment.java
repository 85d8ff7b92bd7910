/*
 * Shows a recording dialog. Its RecordView is set up with the host activity and the dating flag
 * from the arguments, and its hint callbacks drive a separate hint view. The fragment listens on
 * the default EventBus from dialog creation to onDestroy and closes itself on EventOnRecordFinish;
 * onDestroy also releases the recording view.
 */
package cn.calsaza.uikit.ui.post;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.calsaza.nativeui.common.event.EventOnRecordFinish;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.post.record.RecordHintListener;
import cn.calsaza.uikit.ui.widget.RecordHintView;
import cn.calsaza.uikit.ui.widget.RecordView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Records a voice clip (for a dating profile when asked); the recording is posted as
 * EventOnRecordFinish and the dialog closes.
 */
public class RecordDialogFragment extends DialogFragment {

    private static final String EXTRA_DATING = "RecordDialogFragment.dating";

    private RecordView mRecordView;

    /**
     * The flag is stored in the arguments so it survives recreation of the fragment;
     * requireArguments below throws for a fragment built without this method.
     */
    public static RecordDialogFragment newInstance(boolean dating) {
        RecordDialogFragment fragment = new RecordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_DATING, dating);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.SendFriendDialog);
        View view = View.inflate(requireActivity(), R.layout.dialog_fragment_record, null);
        RecordHintView hintView = view.findViewById(R.id.view_record_hint);
        mRecordView = view.findViewById(R.id.view_record);
        mRecordView.initPage(requireActivity());
        mRecordView.setRecordDating(requireArguments().getBoolean(EXTRA_DATING));
        // Each hint callback goes straight to the matching method of the hint view.
        mRecordView.setShowRecordHintListener(new RecordHintListener() {
            @Override
            public void onShowSlideCancel() {
                hintView.showSlideCancel();
            }

            @Override
            public void onShowLoosenCancel() {
                hintView.showLoosenCancel();
            }

            @Override
            public void onShowRecordTooShort() {
                hintView.showRecordTooShort();
            }

            @Override
            public void onHideHint() {
                hintView.hide();
            }
        });
        dialog.setContentView(view);
        // Registration happens here and is undone in onDestroy, so events reach the fragment only
        // while its dialog exists.
        EventBus.getDefault().register(this);
        return dialog;
    }

    @Subscribe
    public void onRecordFinish(EventOnRecordFinish event) {
        // Allows state loss so the dialog can close even after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Null when no dialog was ever created, in which case there is nothing to release.
        if (mRecordView != null) {
            mRecordView.release();
        }
    }
}
