/*
 * Shows a centered confirmation dialog that previews one friend's card (avatar, name, id) under a
 * title built from the current user's name. Tapping send passes that friend's id, name and avatar
 * to KumanMsgKit.sendFriendCard. newInstance packs the friend and the user name into the fragment
 * arguments, and onCreate unpacks them into fields. onCreateDialog then builds the window, fills
 * the views through initView and sizes it through setLocation. The friend may be null, in which
 * case every shown or sent field falls back to an empty string.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.ChatFriendInfo;

public class SendFriendDialogFragment extends DialogFragment {
    /**
     * Null when the fragment has no arguments or nothing was stored under EXTRA_CHAT_FRIEND; every
     * reader below checks for this.
     */
    private ChatFriendInfo mChatFriendInfo;
    private String mCurrentUserName;

    private static final String EXTRA_CHAT_FRIEND = "cn.calsaza.uikit.ui.chat.SendFriendDialogFragment.chatFriend";
    private static final String EXTRA_CURRENT_USER_NAME = "cn.calsaza.uikit.ui.chat.SendFriendDialogFragment.currentUserName";

    /**
     * Set to the host activity in onCreate and used later for pixel conversion and image loading,
     * so it is only usable once onCreate has run.
     */
    private Context mContext;

    /**
     * The inputs go into the arguments rather than straight into fields, so the framework can hand
     * them back when it recreates the fragment.
     */
    public static SendFriendDialogFragment newInstance(ChatFriendInfo chatFriend, String currentUserName) {
        SendFriendDialogFragment sendFriendDialogFragment = new SendFriendDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_CHAT_FRIEND, chatFriend);
        bundle.putString(EXTRA_CURRENT_USER_NAME, currentUserName);
        sendFriendDialogFragment.setArguments(bundle);
        return sendFriendDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle arguments = getArguments();
        mChatFriendInfo = arguments == null ? null : arguments.getParcelable(EXTRA_CHAT_FRIEND);
        // With no arguments, or no string stored under the key, the title is formatted with an
        // empty name.
        mCurrentUserName = arguments == null ? "" : arguments.getString(EXTRA_CURRENT_USER_NAME, "");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dia;
        dia = new Dialog(getActivity(), R.style.SendFriendDialog);
        // Must come before setContentView, because window features can't be requested once content
        // has been added.
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dia.getWindow();
        ViewGroup container = window != null ? (ViewGroup) window.getDecorView() : null;
        // The decor view is passed only so the layout root's size attributes resolve against a
        // parent; attachToRoot is false, so setContentView attaches the view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_send_card, container, false);
        initView(view);
        dia.setContentView(view);

        dia.setCancelable(true); //true 用户可以按取消键关闭对话框
        dia.setCanceledOnTouchOutside(true);
        setLocation(dia);
        return dia;
    }

    private void setLocation(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.CENTER;
        // Fixes the width at 250 dp converted to pixels for the activity's screen, while the
        // height follows the content.
        p.width = DensityUtil.dip2px(mContext, 250);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
    }

    private void initView(View rootView) {
        //标题
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        // The current user's name fills the placeholder in the string resource.
        String title = getString(R.string.send_card_to_someone, mCurrentUserName);
        tvTitle.setText(title);
        //头像
        ImageView ivAvatar = rootView.findViewById(R.id.iv_avatar);
        GlideUtils.loadCircle(mContext, 56, 56, mChatFriendInfo == null ? "" : mChatFriendInfo.getAvatar(), R.drawable.shape_holder_home_circle, ivAvatar);
        //名称
        TextView tvName = rootView.findViewById(R.id.tv_name);
        tvName.setText(mChatFriendInfo == null ? "" : mChatFriendInfo.getName());
        //用户 id
        TextView tvId = rootView.findViewById(R.id.tv_id);
        String id = getString(R.string.user_id, mChatFriendInfo == null ? "" : mChatFriendInfo.getUserId());
        tvId.setText(id);
        //取消
        TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
        //发送
        TextView tvSend = rootView.findViewById(R.id.tv_send);
        tvCancel.setOnClickListener(v -> dismiss());
        // Friend fields are read at tap time, and the dialog is dismissed right after the send
        // call returns.
        tvSend.setOnClickListener(v -> {
            String receiverId = mChatFriendInfo == null ? "" : mChatFriendInfo.getUserId();
            String receiverName = mChatFriendInfo == null ? "" : mChatFriendInfo.getName();
            String receiverAvatar = mChatFriendInfo == null ? "" : mChatFriendInfo.getAvatar();
            //发送名片消息
            KumanMsgKit.sendFriendCard(receiverId, receiverName, receiverAvatar);
            dismiss();
        });
    }
}
