/*
 * Runs a one-to-one chat screen between a sending user and a target user over the Kuman IM kit.
 * onCreate reads both users from the intent, starts their profile lookups, wires the input panels
 * (text and emoji, voice recording, album, capture, location and contact card) and applies
 * localized text. onPostCreate fetches the sender token, connects, fetches the target token, then
 * loads the first history page. Live sent and received messages arrive through ChatHandler. They
 * are added to the ChatAdapter only after mIsPullMsg is set by the first history load's outcome or
 * a token failure. Older pages load on pull-down. The add-friend and apply-friend bars follow the
 * friendship check and any apply messages.
 */
package cn.calsaza.uikit.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.business.API;
import cn.calsaza.business.model.AppConfigModel;
import cn.calsaza.function.helper.KeyboardHelper;
import cn.calsaza.function.helper.PermissionHelper;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.AppInfoUtils;
import cn.calsaza.function.util.ChooseAlbumHelper;
import cn.calsaza.function.util.FileCheckUtils;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.event.EventOnIsPageCanSlide;
import cn.calsaza.nativeui.common.event.EventOnRecordFinish;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.common.kumanIM.KMUserInfo;
import cn.calsaza.nativeui.common.kumanIM.KumanIMClient;
import cn.calsaza.nativeui.common.kumanIM.KumanMessage;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;
import cn.calsaza.nativeui.common.kumanIM.LinkContent;
import cn.calsaza.nativeui.common.kumanIM.LocationContent;
import cn.calsaza.nativeui.common.kumanIM.PrivateApplyMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateAudioMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateImageMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateLinkMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateLocationMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateRecFriendMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateTextMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateVideoMsg;
import cn.calsaza.nativeui.common.kumanIM.RecFriendContent;
import cn.calsaza.nativeui.helper.FileKit;
import cn.calsaza.nativeui.map.BaiduMapActivity;
import cn.calsaza.nativeui.map.GaoDeMapActivity;
import cn.calsaza.nativeui.map.GoogleMapActivity;
import cn.calsaza.nativeui.server.client.ChatClientFactory;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.resp.HNTokenResp;
import cn.calsaza.nativeui.server.resp.HNUserInfoResp;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.PageKMHistoryPrivateMsgResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.nativeui.server.task.RequestChatImageTask;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.chat.adapter.ChatAdapter;
import cn.calsaza.uikit.ui.chat.helper.ParseChatMsgHelper;
import cn.calsaza.uikit.ui.chat.model.ApplyChatContent;
import cn.calsaza.uikit.ui.chat.model.AudioChatContent;
import cn.calsaza.uikit.ui.chat.model.ChatContent;
import cn.calsaza.uikit.ui.chat.model.HNChatMsg;
import cn.calsaza.uikit.ui.chat.model.ImageChatContent;
import cn.calsaza.uikit.ui.chat.model.LinkChatContent;
import cn.calsaza.uikit.ui.chat.model.LocationChatContent;
import cn.calsaza.uikit.ui.chat.model.RecFriendChatContent;
import cn.calsaza.uikit.ui.chat.model.TextChatContent;
import cn.calsaza.uikit.ui.chat.model.VideoChatContent;
import cn.calsaza.uikit.ui.post.face.Face;
import cn.calsaza.uikit.ui.post.face.FaceView;
import cn.calsaza.uikit.ui.post.record.RecordHintListener;
import cn.calsaza.uikit.ui.widget.FaceEditText;
import cn.calsaza.uikit.ui.widget.RecordHintView;
import cn.calsaza.uikit.ui.widget.RecordView;
import cn.calsaza.uiplatform.headview.CustomHeadView;
import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSON;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class KumanChatActivity extends BaseActivity {

    private static final String TAG = KumanChatActivity.class.getSimpleName();
    /**
     * Intent extra key for the target user's KMUserInfo, written by open and read back in
     * initData.
     */
    private static final String EXTRA_TARGET_USER_INFO = "cn.calsaza.uikit.ui.chat.replyUser";
    /**
     * Intent extra key for the sending user's KMUserInfo. It is paired with
     * EXTRA_TARGET_USER_INFO, and both must be present for onPostCreate and requestChatInfo to
     * have users to work with.
     */
    private static final String EXTRA_SEND_USER_INFO = "cn.calsaza.uikit.ui.chat.sendUser";

    /**
     * The only StorageType value. mStorageType is set to it before the storage permission request,
     * so that requestStoragePermission knows to open the album.
     */
    private static final int TYPE_OPEN_ALBUM = 1;
    private XRefreshView mRefreshLayout;
    private RecyclerView mChatRecycler;
    private ChatAdapter mChatAdapter;
    private MediaPlayer mVoicePlayer;

    private FaceEditText mTypeET;
    Activity mActivity;
    private RecordView mRecordView;
    private FaceView mFaceView;
    private RecordHintView mRecordHintView;
    private boolean mIsRecord = false;
    private boolean mIsShowVoiceHint = false;
    private boolean mIsCancelVoice = false;
    private int mVoiceDuration = 0;
    /**
     * Gate for live messages in ChatHandler.handleMessage. While false, incoming handler messages
     * are returned from without being added, so they are not shown. It turns true when the first
     * history load succeeds or fails, or when either token request fails.
     */
    private boolean mIsPullMsg = false;

    /**
     * Fetches user profiles (avatar and names) in requestChatInfo.
     */
    private HNClientFactory clientFactory = new HNClientFactory();
    /**
     * Handles chat server calls: tokens, history pages, the friendship check and adding a friend.
     */
    private ChatClientFactory chatClientFactory = new ChatClientFactory();

    //发送者的token
    private String mSendToken;
    //被发送者的token
    private String mTargetToken;
    private TableLayout mFuncLayout;
    private TextView mPicTV;
    private TextView mCaptureTV;
    private TextView mLocationTV;

    /**
     * Holds the compressed image path from the last album pick. receivePhoto sets it just before
     * sending that image.
     */
    private String mImagePath;
    /**
     * These permission hint strings start from string resources in onCreate, and refreshText
     * replaces them with localized text when a site config is available. They are passed to
     * PermissionHelper when a permission is denied.
     */
    private String mRecordPermissionHintModel;
    private String mLocationPermissionHintModel;
    private String mStoragePermissionHintModel;

    //被发送人的头像
    private String mTargetAvatar;

    //发送人的头像
    private String mSendAvatar;

    /**
     * Source-only IntDef that limits storage request types to the listed constants. At present
     * that is just TYPE_OPEN_ALBUM.
     */
    @IntDef({TYPE_OPEN_ALBUM})
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Retention(RetentionPolicy.SOURCE)
    public @interface StorageType {

    }

    /**
     * Says what to do once storage permission is granted. It must be set before calling
     * requestStoragePermissionWithPermissionCheck, because the granted callback switches on it.
     */
    private int mStorageType;
    private FrameLayout mAddFriendLayout;
    private TextView mAddFriendTV;
    /**
     * Adapter position of the voice bubble that last started playing. onClickAudio uses it to
     * reset that bubble when a new clip interrupts it.
     */
    private int mLastVoicePosition = 0;
    /**
     * True between prepareAsync and the prepared or error callback. It lets a new tap stop a clip
     * that is still loading as well as one that is playing.
     */
    private boolean mIsVoicePreparing;
    String mAddFriendSuccessHintModel;
    String mAddFriendFailHintModel;
    private TextView mApplyAddFriendTV;
    private TextView mAgreeApplyTV;
    RelativeLayout mApplyFriendLayout;
    private TextView mTargetNameTV;
    private TextView mRecommendFriendTV;

    private KMUserInfo mSendUser;
    private KMUserInfo mTargetUser;

    private String mInUploadVideoModel;
    private String mVideoTooLargeHintModel;
    private CheckBox mVoiceKeyboardCheck;
    private CheckBox mFaceCheck;
    private CheckBox mAddCheck;
    /**
     * Result of verifyFriendShip. It is false until that callback runs. reorganizeHistoryMsgList
     * reads it to decide whether a recent incoming apply message should show the agree bar.
     */
    private boolean mIsFriend = false;
    /**
     * Last history page loaded successfully, starting at 1. Pull-down requests mCurrentPage + 1,
     * and the field is only advanced inside the success callback.
     */
    private int mCurrentPage = 1;
    /**
     * Receives KumanMsgKit events on the main looper. It is registered in onCreate and removed,
     * with its pending messages cleared, in onDestroy.
     */
    private ChatHandler mHandler;
    /**
     * Page count reported by the first history response. pullMoreHistoryPrivateMsgList compares
     * mCurrentPage against it to turn pull-down off after the last page.
     */
    private int mTotalPage;
    /**
     * Scratch list that holds only the most recent page after reorganizing. It is cleared and
     * refilled before each hand-off to the adapter, so earlier pages are not sent again.
     */
    private final List<HNChatMsg> mPageHistoryMsgList = new ArrayList<>();


    //权限申请
    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void requestRecordPermission() {
        // Runs only after audio and storage permissions are granted. Showing the record view is
        // the whole effect of checking the voice toggle.
        mRecordView.setVisibility(View.VISIBLE);
    }

    @OnPermissionDenied({Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRecordDenied() {
        // Unchecking the voice toggle fires its checked-change listener, which hides the record
        // view. The toggle therefore does not stay on without permission.
        mVoiceKeyboardCheck.setChecked(false);
        PermissionHelper.showPermissionDialog(this, mRecordPermissionHintModel);
    }

    @OnNeverAskAgain({Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRecordNeverAskAgain() {
        // Same reset as a plain denial. The dialog then explains the permission, since the system
        // will not ask again.
        mVoiceKeyboardCheck.setChecked(false);
        PermissionHelper.showPermissionDialog(this, mRecordPermissionHintModel);
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void requestStoragePermission() {
        // Dispatches on the pending storage action recorded before the request. Unknown values do
        // nothing.
        switch (mStorageType) {
            case TYPE_OPEN_ALBUM:
                // 111 is the request code that onActivityResult matches to hand the picked image
                // to receivePhoto.
                ChooseAlbumHelper.openAlbumImage(mActivity, 111);
                break;
            default:
                break;
        }
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showStoragePermissionDenied() {
        PermissionHelper.showPermissionDialog(this, mStoragePermissionHintModel);
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showStoragePermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this, mStoragePermissionHintModel);
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void requestLocationPermission() {
        AppConfigModel appConfigModel = AppInfoUtils.getAppConfigs(getApplicationContext());
        // An empty configured map type falls back to "baidu". The same rule is used in
        // onClickLocation.
        String currentMap = TextUtils.isEmpty(appConfigModel.getCurrentMapType()) ? "baidu" : appConfigModel.getCurrentMapType();

        // Picks the location-sending screen for the configured map provider. A value other than
        // "baidu", "amap" or "google" opens nothing.
        if ("baidu".equals(currentMap)) {
            BaiduSendLocationActivity.open(this);
        } else if ("amap".equals(currentMap)) {
            AMapSendLocationActivity.open(this);
        } else if ("google".equals(currentMap)) {
            GoogleSendLocationActivity.open(this);
        }
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocationPermissionDenied() {
        PermissionHelper.showPermissionDialog(this, mLocationPermissionHintModel);
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocationPermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this, mLocationPermissionHintModel);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to the dispatcher. The dispatcher then calls the matching
        // granted, denied or never-ask-again method above.
        KumanChatActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 打开聊天页面
     *
     * @param context    对象
     * @param sendUser   发送人的信息
     * @param replyUser  被发送人的信息
     */
    public static void open(Activity context, KMUserInfo sendUser, KMUserInfo replyUser) {
        // A null context cannot start an activity, so the call is ignored.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, KumanChatActivity.class);
        // Both users travel as Parcelable extras. Null users are put as given.
        intent.putExtra(EXTRA_SEND_USER_INFO, sendUser);
        intent.putExtra(EXTRA_TARGET_USER_INFO, replyUser);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the record-related @Subscribe methods. It is balanced by unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // Default strings from resources. refreshText may overwrite them with localized config
        // text once the views exist.
        mRecordPermissionHintModel = getString(R.string.permission_hint_record);
        mLocationPermissionHintModel = getString(R.string.permission_hint_location);
        mStoragePermissionHintModel = getString(R.string.permission_hint_write_storage);
        mAddFriendSuccessHintModel = getString(R.string.add_friend_success);
        mAddFriendFailHintModel = getString(R.string.add_friend_fail);
        mInUploadVideoModel = getString(R.string.toast_uploading_video);
        mVideoTooLargeHintModel = getString(R.string.video_too_large);
        // Kept so that lambdas and callbacks can reach the activity as a plain Activity.
        this.mActivity = this;
        setContentView(R.layout.activity_chat);

        // Each activity instance registers its own handler. ChatHandler holds the activity through
        // HNWeakHandler rather than as a strong field.
        mHandler = new ChatHandler(Looper.getMainLooper(), this);
        // KumanMsgKit posts send and receive events to this handler, and ChatHandler turns them
        // into chat rows.
        KumanMsgKit.addEventHandler(mHandler);

        // Order matters. initData reads the users that initView's listeners and requestChatInfo
        // use. initView creates the views that refreshText sets text on.
        initData();
        initView();
        refreshText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder, drops queued handler messages and unhooks from KumanMsgKit before
        // disconnecting. Late IM events then find no handler for this closed screen.
        EventBus.getDefault().unregister(this);
        mRecordView.release();
        mHandler.removeCallbacksAndMessages(null);
        KumanMsgKit.removeEventHandler(mHandler);
        if (mVoicePlayer != null) {
            mVoicePlayer.release();
        }
        // The disconnect outcome is passed to AccountUtils.updatePushStatus: true on success,
        // false on failure.
        KumanMsgKit.disconnect(new KumanIMClient.StatusListener() {
            @Override
            public void onSuccess(Object object) {
                AccountUtils.updatePushStatus(getApplicationContext(), true);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                AccountUtils.updatePushStatus(getApplicationContext(), false);
            }
        });
    }

    /**
     * 初始化KIT
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Both calls run after onCreate, so mSendUser and mTargetUser are already read from the
        // intent. The token chain must finish before history can load. requestTokenAndConnect
        // parses both ids with Integer.parseInt, so they must be numeric strings.
        requestTokenAndConnect(mSendUser.getUserId(), mTargetUser.getUserId());
        verifyFriendShip(mSendUser.getUserId(), mTargetUser.getUserId());
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Reads the users that open wrote under the two extra keys.
        mSendUser = intent.getParcelableExtra(EXTRA_SEND_USER_INFO);
        mTargetUser = intent.getParcelableExtra(EXTRA_TARGET_USER_INFO);
        // Starts the async profile lookups before initView has run. For that reason the target
        // name callback checks mTargetNameTV for null before using it.
        requestChatInfo();
    }

    private void initView() {
        LinearLayout rootLayout = findViewById(R.id.layout_root);
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootLayout.setPadding(0, super.getStatusBarHeight(), 0, 0);

        ImageView backIV = findViewById(R.id.iv_back);
        backIV.setOnClickListener(view -> finish());

        mTargetNameTV = findViewById(R.id.tv_username);
        ImageView userHomePageIV = findViewById(R.id.iv_user);
        // Opens the target's info page. The path is built from the configured user index and the
        // target user id.
        userHomePageIV.setOnClickListener(view -> {
            AppConfigModel appConfigModel = AppInfoUtils.getAppConfigs(getApplicationContext());
            String url = appConfigModel.getUserIndex() + "/im/acc_info-" + mTargetUser.getUserId() + ".html";
            openDetailPage(url);
        });

        mTypeET = findViewById(R.id.et_type);
        // Tapping the text box closes the add, voice and emoji panels by unchecking their toggles,
        // then brings up the keyboard.
        mTypeET.setOnClickListener(view -> {
            scrollToChatBottom();
            mAddCheck.setChecked(false);
            mVoiceKeyboardCheck.setChecked(false);
            mFaceCheck.setChecked(false);
            showFocusKeyboard();
        });
        // IME_ACTION_SEND gives the keyboard a send key. The two flags stop the full-screen
        // extract editor, so the chat list stays visible while typing.
        mTypeET.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND);
        mTypeET.setOnEditorActionListener((view, actionId, event) -> {
            // Matches the IME option set above.
            if (EditorInfo.IME_ACTION_SEND == actionId) {
                //保持输入键盘，发送消息并清空输入框
                String text = mTypeET.getText().toString();

                // Empty text sends nothing and is only logged. Returning false lets the action
                // continue as normal.
                if (TextUtils.isEmpty(text)) {
                    Logger.i(TAG + ", 发送内容为空");
                    return false;
                }

                // The keyboard is re-shown before sending, so it stays open for the next message.
                // Clearing the box afterward readies it for new input.
                showFocusKeyboard();

                KumanMsgKit.sendText(text);

                mTypeET.setText("");
            }
            return false;
        });

        //语音小键盘切换
        mVoiceKeyboardCheck = findViewById(R.id.check_voice_keyboard);
        // The click listener keeps the panels exclusive and handles the keyboard. The
        // checked-change listener below controls the record view. Calling setChecked from code
        // fires only the checked-change listener.
        mVoiceKeyboardCheck.setOnClickListener(v -> {
            if (mAddCheck.isChecked()) {
                mAddCheck.setChecked(false);
            }

            if (mFaceCheck.isChecked()) {
                mFaceCheck.setChecked(false);
            }

            if (mVoiceKeyboardCheck.isChecked()) {
                hideFocusKeyboard();
            } else {
                showFocusKeyboard();
            }
        });
        // Checking the toggle asks for record and storage permission, and the record view appears
        // only once they are granted. Unchecking hides it at once.
        mVoiceKeyboardCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                KumanChatActivityPermissionsDispatcher.requestRecordPermissionWithPermissionCheck(KumanChatActivity.this);
            } else {
                //关闭语音输入
                mRecordView.setVisibility(View.GONE);
            }
        });

        //表情开关
        mFaceCheck = findViewById(R.id.iv_face);
        // Unchecks the other toggles, which hides their panels through their own checked-change
        // listeners. The keyboard is hidden while the emoji grid is open and shown again when it
        // closes.
        mFaceCheck.setOnClickListener(v -> {
            if (mAddCheck.isChecked()) {
                mAddCheck.setChecked(false);
            }

            if (mVoiceKeyboardCheck.isChecked()) {
                mVoiceKeyboardCheck.setChecked(false);
            }

            if (mFaceCheck.isChecked()) {
                hideFocusKeyboard();
            } else {
                showFocusKeyboard();
            }
        });

        mFaceCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mFaceView.setVisibility(View.VISIBLE);
            } else {
                mFaceView.setVisibility(View.GONE);
            }
        });

        //显示其他更多选项 图片、拍摄、位置、我的名片
        mAddCheck = findViewById(R.id.check_add);
        // The more-options panel always hides the keyboard and closes the emoji and voice panels.
        // Its own visibility follows the checked state below.
        mAddCheck.setOnClickListener(v -> {
            hideFocusKeyboard();

            if (mFaceCheck.isChecked()) {
                mFaceCheck.setChecked(false);
            }

            if (mVoiceKeyboardCheck.isChecked()) {
                mVoiceKeyboardCheck.setChecked(false);
            }
        });
        mAddCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mFuncLayout.setVisibility(View.VISIBLE);
            } else {
                mFuncLayout.setVisibility(View.GONE);
            }
        });

        //语音相关
        mRecordHintView = findViewById(R.id.view_record_hint);
        // The record hint starts hidden. RecordView's hint callbacks show and hide it while
        // recording.
        mRecordHintView.hide();

        //表情输入选择器
        mFaceView = findViewById(R.id.faceView);
        mFaceView.setFaceViewListener(new FaceView.FaceViewListener() {
            @Override
            public void onSelectFace(Face face) {
                // Selecting a face before the edit box exists, or with no face, is ignored.
                if (mTypeET == null || face == null) {
                    return;
                }

                //输入框插入表情
                mTypeET.insertFace(face);
            }

            @Override
            public void onClickSend() {
                //发送消息并清空输入框
                String text = mTypeET.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    Logger.i(TAG + ", 发送内容为空");
                    return;
                }

                KumanMsgKit.sendText(text);

                mTypeET.setText("");
            }

            @Override
            public void onClickDelete() {
                // Sends a single DEL key-down to the edit box, so deleting behaves like the
                // keyboard's backspace.
                mTypeET.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });

        //语音监听
        mRecordView = findViewById(R.id.view_record);
        // Forwards RecordView's recording states (slide to cancel, release to cancel, too short,
        // none) to the matching RecordHintView display.
        mRecordView.setShowRecordHintListener(new RecordHintListener() {
            @Override
            public void onShowSlideCancel() {
                mRecordHintView.showSlideCancel();
            }

            @Override
            public void onShowLoosenCancel() {
                mRecordHintView.showLoosenCancel();
            }

            @Override
            public void onShowRecordTooShort() {
                mRecordHintView.showRecordTooShort();
            }

            @Override
            public void onHideHint() {
                mRecordHintView.hide();
            }
        });

        // RecordView gets the activity before use. The finished recording comes back through the
        // EventOnRecordFinish subscribers.
        mRecordView.initPage(KumanChatActivity.this);
        mRecordView.setRecordDating(false);

        mChatRecycler = findViewById(R.id.recycler_chat);
        mChatRecycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mChatAdapter = new ChatAdapter(getApplicationContext());
        mChatRecycler.setAdapter(mChatAdapter);
        // Touching the message list closes every input panel and the keyboard. Returning false
        // lets the list still scroll on the same touch.
        mChatRecycler.setOnTouchListener((view, event) -> {
            mAddCheck.setChecked(false);
            mVoiceKeyboardCheck.setChecked(false);
            mFaceCheck.setChecked(false);
            hideFocusKeyboard();
            return false;
        });
        mChatAdapter.setOnClickMsgListener(new ChatAdapter.OnClickMsgListener() {
            @Override
            public void onViewImageFile(String url) {
                ViewLargeImageDialogFragment.newInstance(url).show(getSupportFragmentManager(), "");
            }

            @Override
            public void onClickAudio(int position, AudioChatContent audioChatContent, String audioUrl) {
                // A single MediaPlayer is created lazily on the first voice tap and reused for
                // every clip until onDestroy releases it.
                if (mVoicePlayer == null) {
                    mVoicePlayer = new MediaPlayer();
                }

                // Only one voice message plays at a time. Starting another stops the current one,
                // playing or still loading, and resets its bubble through mLastVoicePosition.
                if (mVoicePlayer.isPlaying() || mIsVoicePreparing) {
                    mIsVoicePreparing = false;
                    mVoicePlayer.reset();
                    mChatAdapter.refreshVoiceComplete(mLastVoicePosition);
                }

                try {
                    // Recorded before preparing, so a later tap can reset this bubble even if this
                    // clip is still loading. A null or empty URL is passed as "" rather than null.
                    mLastVoicePosition = position;
                    // setDataSource is only valid on a freshly created or reset player. Every stop
                    // and failure path calls reset, so the shared player can be reused.
                    mVoicePlayer.setDataSource(TextUtils.isEmpty(audioUrl) ? "" : audioUrl);
                    // Prepared off the main thread; playback starts once it is ready.
                    mVoicePlayer.setOnPreparedListener(mediaPlayer -> {
                        mIsVoicePreparing = false;
                        mediaPlayer.start();
                    });
                    mIsVoicePreparing = true;
                    mVoicePlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    mVoicePlayer.reset();
                }

                // Set on every tap, so it captures this tap's position and content. When the clip
                // ends, the player is stopped and reset for reuse, and the bubble is told playback
                // is complete.
                mVoicePlayer.setOnCompletionListener(mediaPlayer -> {
                    mVoicePlayer.stop();
                    mVoicePlayer.reset();
                    mChatAdapter.refreshVoiceComplete(position, audioChatContent);
                });
                // A clip that fails to load or play resets the player and its bubble.
                mVoicePlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                    mIsVoicePreparing = false;
                    mVoicePlayer.reset();
                    mChatAdapter.refreshVoiceComplete(position, audioChatContent);
                    return true;
                });
            }

            @Override
            public void onViewVideo(String videoUrl) {
                // Opens the video straight into JzvdStd's full-screen player with an empty title.
                JzvdStd.startFullscreenDirectly(mActivity, JzvdStd.class, videoUrl, "");
            }

            @Override
            public void onClickFriendCard(RecFriendChatContent recFriendChatContent) {
                // Builds the add-friend page for the card's friend id under the configured user
                // index.
                String friendIdLink = "/im/add_friend-" + recFriendChatContent.getFriendId() + ".html";
                AppConfigModel appConfigModel = AppInfoUtils.getAppConfigs(getApplicationContext());
                String url = appConfigModel.getUserIndex() + friendIdLink;
                openDetailPage(url);
            }

            @Override
            public void onClickLocation(LocationChatContent locationContent) {
                AppConfigModel appConfigModel = AppInfoUtils.getAppConfigs(getApplicationContext());
                // Same provider choice as requestLocationPermission. A null location content opens
                // the map with empty coordinates and labels instead of failing.
                String currentMap = TextUtils.isEmpty(appConfigModel.getCurrentMapType()) ? "baidu" : appConfigModel.getCurrentMapType();

                if ("baidu".equals(currentMap)) {
                    BaiduMapActivity.open(KumanChatActivity.this,
                            locationContent == null ? "" : locationContent.getLatitude(),
                            locationContent == null ? "" : locationContent.getLongitude(),
                            locationContent == null ? "" : locationContent.getLocationName(),
                            locationContent == null ? "" : locationContent.getLocationAddress());
                } else if ("google".equals(currentMap)) {
                    GoogleMapActivity.open(mActivity,
                            locationContent == null ? "" : locationContent.getLatitude(),
                            locationContent == null ? "" : locationContent.getLongitude(),
                            locationContent == null ? "" : locationContent.getLocationName(),
                            locationContent == null ? "" : locationContent.getLocationAddress());
                } else if ("amap".equals(currentMap)) {
                    GaoDeMapActivity.open(mActivity,
                            locationContent == null ? "" : locationContent.getLatitude(),
                            locationContent == null ? "" : locationContent.getLongitude(),
                            locationContent == null ? "" : locationContent.getLocationName(),
                            locationContent == null ? "" : locationContent.getLocationAddress());
                }
            }

            @Override
            public void onClickLink(String url) {
                openDetailPage(url);
            }

            @Override
            public void onClickSendUser() {
                // Unlike the target's page, the sender's page is built from API's base URL, not
                // the configured user index.
                String url = API.getInstance().getBaseUrl() + "/user-" + mSendUser.getUserId() + ".html";
                openDetailPage(url);

            }

            @Override
            public void onClickTargetUser() {
                String link = "/im/acc_info-" + mTargetUser.getUserId() + ".html";
                AppConfigModel appConfigModel = AppInfoUtils.getAppConfigs(getApplicationContext());
                String url = appConfigModel.getUserIndex() + link;
                openDetailPage(url);
            }
        });

        mRefreshLayout = findViewById(R.id.refreshLayout);
        // Only pull-down loads older history. The load-more direction returns at once, and
        // enableRefresh keeps it disabled.
        mRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                Logger.i(TAG + ", 加载更多消息 currentPage=" + mCurrentPage);

                if (!isPullDown) {
                    return;
                }

                // Without both user ids there is no conversation to page through, so the pull is
                // ignored.
                String sendId = mSendUser.getUserId();
                String targetId = mTargetUser.getUserId();
                if (TextUtils.isEmpty(sendId) || TextUtils.isEmpty(targetId)) {
                    return;
                }

                // 页码在请求成功后才更新
                pullMoreHistoryPrivateMsgList(mCurrentPage + 1, sendId, mSendToken, mTargetToken);
            }
        });

        mFuncLayout = findViewById(R.id.layout_func);
        mPicTV = findViewById(R.id.tv_pic);
        mPicTV.setOnClickListener(v -> {
            // Records the intended action before the permission check, because
            // requestStoragePermission switches on mStorageType.
            mStorageType = TYPE_OPEN_ALBUM;
            KumanChatActivityPermissionsDispatcher.requestStoragePermissionWithPermissionCheck(KumanChatActivity.this);
        });

        mCaptureTV = findViewById(R.id.tv_capture);
        mCaptureTV.setOnClickListener(v -> ChooseCaptureActivity.open(KumanChatActivity.this));

        //位置
        mLocationTV = findViewById(R.id.tv_location);
        mLocationTV.setOnClickListener(v -> KumanChatActivityPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(KumanChatActivity.this));

        //名片
        mRecommendFriendTV = findViewById(R.id.tv_recommend_friend);
        // Passes the sender's id and name. The name may already have been replaced by
        // requestChatInfo with the nickname or username.
        mRecommendFriendTV.setOnClickListener(v -> RecommendFriendActivity.open(KumanChatActivity.this, mSendUser.getUserId(), mSendUser.getName()));

        //添加好友
        mAddFriendLayout = findViewById(R.id.layout_add_friend);
        mAddFriendLayout.setOnClickListener(v -> {
            // Opens the add-friend page for the target user under API's base URL.
            String url = API.getInstance().getBaseUrl() + "/u/im/f_test-" + mTargetUser.getUserId() + ".html";
            openDetailPage(url);
        });
        mAddFriendTV = findViewById(R.id.tv_add_friend);

        //申请好友
        mApplyFriendLayout = findViewById(R.id.layout_apply_friend);
        mApplyAddFriendTV = findViewById(R.id.tv_apply_add_friend);
        mAgreeApplyTV = findViewById(R.id.tv_agree);
        // On success only the apply bar is hidden and a success toast is shown. On failure the bar
        // stays so the user can retry.
        mAgreeApplyTV.setOnClickListener(v -> chatClientFactory.addFriend(mSendUser.getUserId(), mTargetUser.getUserId(), new HNCallback<Boolean, HNError>() {
            @Override
            public void onFail(HNError e) {
                Toast.makeText(mActivity.getApplicationContext(), mAddFriendFailHintModel, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Boolean data) {
                mApplyFriendLayout.setVisibility(View.GONE);
                Toast.makeText(mActivity.getApplicationContext(), mAddFriendSuccessHintModel, Toast.LENGTH_SHORT).show();
            }
        }));

        //关闭
        ImageView closeApplyFriendIV = findViewById(R.id.iv_close_apply);
        // Closing the apply bar only hides it. No request is sent.
        closeApplyFriendIV.setOnClickListener(v -> mApplyFriendLayout.setVisibility(View.GONE));
    }

    /**
     * Focusability is restored before requesting focus, because hideFocusKeyboard turns it off.
     * Without this the edit box could not take focus again.
     */
    private void showFocusKeyboard() {
        mTypeET.setFocusable(true);
        mTypeET.setFocusableInTouchMode(true);
        mTypeET.requestFocus();
        KeyboardHelper.showSoftKeyboard(mTypeET);
    }

    /**
     * Turning focusability off after clearing focus stops the edit box from taking focus back
     * while a panel is open.
     */
    private void hideFocusKeyboard() {
        mTypeET.clearFocus();
        mTypeET.setFocusable(false);
        mTypeET.setFocusableInTouchMode(false);
        KeyboardHelper.closeSoftKeyboard(mTypeET);
    }

    private void openDetailPage(String url) {
        // Empty URLs are ignored, so a missing config value never opens a blank page.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        LoadActivity.open(KumanChatActivity.this, url);
    }

    /**
     * 切换语言刷新UI文案
     */
    public void refreshText() {
        // Parses the stored multi-language JSON. With no site config present, the labels keep
        // their layout text and the hints keep their resource strings from onCreate.
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(MultiLanguageUtils.getMultiLanguageJson(getApplicationContext()), MultiLanguageTextResp.class);
        TextSiteConfigResp textSiteConfigModel = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if (textSiteConfigModel == null) {
            return;
        }

        mPicTV.setText(textSiteConfigModel.getTextImage());
        mRecordPermissionHintModel = textSiteConfigModel.getTextRecordPermisson();
        mLocationPermissionHintModel = textSiteConfigModel.getTextLocationPermission();
        mStoragePermissionHintModel = textSiteConfigModel.getTextWriteStoragePermission();
        mInUploadVideoModel = textSiteConfigModel.getTextInUploadVideo();
        mVideoTooLargeHintModel = textSiteConfigModel.getTextVideoTooLarge();
        mAgreeApplyTV.setText(textSiteConfigModel.getTextAgree());
        mApplyAddFriendTV.setText(textSiteConfigModel.getTextApplyAddFriend());
        mAddFriendTV.setText(textSiteConfigModel.getTextAddFriend());
        mChatAdapter.refreshText(textSiteConfigModel.getTextApplyMsg());
        mLocationTV.setText(textSiteConfigModel.getTextLocation());
        mCaptureTV.setText(textSiteConfigModel.getTextCapture());
        mRecommendFriendTV.setText(textSiteConfigModel.getTextRecommendFriend());
        mAddFriendSuccessHintModel = textSiteConfigModel.getTextAddFriendSuccess();
        mAddFriendFailHintModel = textSiteConfigModel.getTextAddFriendFailed();
    }

    /**
     * 开启刷新
     */
    private void enableRefresh() {
        // Enables pull-down only, with a fresh custom header each time. Load-more stays disabled.
        mRefreshLayout.setCustomHeaderView(new CustomHeadView(this));
        mRefreshLayout.setPullRefreshEnable(true);
        mRefreshLayout.setPullLoadEnable(false);
        mRefreshLayout.setMoveFootWhenDisablePullLoadMore(false);
        mRefreshLayout.setEnabled(true);
    }

    /**
     * 禁止刷新
     */
    private void disEnableRefresh() {
        // Also stops any running refresh animation, so a pull that finds nothing does not leave
        // the spinner showing.
        mRefreshLayout.setPullRefreshEnable(false);
        mRefreshLayout.setPullLoadEnable(false);
        mRefreshLayout.setMoveFootWhenDisablePullLoadMore(false);
        mRefreshLayout.stopRefresh();
        mRefreshLayout.setEnabled(false);
    }

    /**
     * 列表滚动到当前列表底部
     */
    private void scrollToChatBottom() {
        // Scrolls to index getItemCount(), which is one past the last row, after each new message
        // or loaded page.
        mChatRecycler.smoothScrollToPosition(mChatAdapter.getItemCount());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks return here, so no handler below sees a null or empty result.
        if (RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            // 111 matches the album request code, and 998 results carry ChooseCaptureActivity's
            // path and type extras.
            case 111: { // 调用相册结束后返回
                receivePhoto(data);
                break;
            }
            case 998: { // 调用拍摄视频
                receiveVideo(data);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 拍摄视频或照片
     *
     * @param data 返回数据
     */
    private void receiveVideo(Intent data) {
        // A result without extras carries no file, so nothing is sent.
        if (data.getExtras() == null) {
            return;
        }

        String filePath = data.getStringExtra(ChooseCaptureActivity.EXTRA_FILE_PATH);
        int fileType = data.getIntExtra(ChooseCaptureActivity.EXTRA_FILE_TYPE, 0);

        // Type 1 is sent as an image and type 2 as a video. The default 0, used when the extra is
        // absent, matches no case and sends nothing.
        switch (fileType) {
            case 1: // 照片
                KumanMsgKit.sendImage(filePath);
                break;
            case 2: // 视频
                // Videos that fail FileCheckUtils.isNormalVideo are not sent and get the too-large
                // toast. Others get the uploading toast before sendVideo.
                if (!FileCheckUtils.isNormalVideo(filePath)) {
                    Toast.makeText(getApplicationContext(), mVideoTooLargeHintModel, Toast.LENGTH_SHORT).show();
                    break;
                }

                Toast.makeText(getApplicationContext(), mInUploadVideoModel, Toast.LENGTH_SHORT).show();
                KumanMsgKit.sendVideo(filePath, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 选择一张相册内的照片
     *
     * @param data 返回数据
     */
    private void receivePhoto(Intent data) {
        if (data == null) {
            return;
        }

        Uri uri = data.getData();
        // RequestChatImageTask turns the album URI into a compressed file on the thread pool. Only
        // a successful result is sent, and a failure is just logged.
        new RequestChatImageTask(getApplicationContext(), uri, new HNCallback<String, HNError>() {
            @Override
            public void onSuccess(String compressPath) {
                mImagePath = compressPath;
                KumanMsgKit.sendImage(mImagePath);
            }

            @Override
            public void onFail(HNError error) {
                Logger.i(TAG + "RequestChatImageTask failed, errCode:" + error.code() + "  errMsg:" + error.msg());
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 历史Msg 整理倒序的顺序
     *
     * @param historyMsgList 历史Msg列表
     * @return HNChatMsg列表
     */
    private List<HNChatMsg> reorganizeHistoryMsgList(List<KumanMessage> historyMsgList) {
        List<HNChatMsg> pageList = new ArrayList<>();
        if (historyMsgList == null || historyMsgList.isEmpty()) {
            return pageList;
        }

        for (KumanMessage historyMsg : historyMsgList) {
            // Each stored message is converted with the current sender id and both avatars. The
            // avatars are whatever requestChatInfo has stored so far.
            HNChatMsg message = ParseChatMsgHelper.getChatMsg(historyMsg.getMsgType(), historyMsg.getContent(), mSendUser.getUserId(), mSendAvatar, mTargetAvatar);
            pageList.add(message);

            // Incoming apply messages from the other user can bring up the agree bar when they are
            // recent and the two are not yet friends.
            if ("apply".equals(historyMsg.getMsgType())) {
                PrivateApplyMsg privateApplyMsg = JSON.parseObject(historyMsg.getContent(), PrivateApplyMsg.class);
                if (privateApplyMsg != null && !privateApplyMsg.getSendId().equals(mSendUser.getUserId())) {
                    // The stored time is multiplied by 1000 before comparing with
                    // System.currentTimeMillis. For example, "1000" becomes "1000000". The field
                    // must hold a numeric string, or Long.parseLong throws.
                    privateApplyMsg.setTime(String.valueOf(Long.parseLong(privateApplyMsg.getTime()) * 1000));
                    long sendTime = System.currentTimeMillis() - Long.parseLong(privateApplyMsg.getTime());
                    // 300L * 1000 is 300000 ms. For example, a message 120 s old gives sendTime
                    // 120000, which is below 300000, so the agree bar shows when mIsFriend is
                    // still false.
                    if (!mIsFriend && sendTime < 300L * 1000) {
                        mAddFriendLayout.setVisibility(View.GONE);
                        mApplyFriendLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Reverses the page relative to the server's order. For example, a page [c, b, a] reaches
        // the adapter as [a, b, c].
        Collections.reverse(pageList);
        Logger.i(TAG + ", reorganizeHistoryMsgList size=" + pageList.size());
        return pageList;
    }

    /**
     * 检测好友关系
     *
     * @param sendId   发送人Id
     * @param targetId 被发送人Id
     */
    private void verifyFriendShip(String sendId, String targetId) {
        // The callback decides the add-friend bar. The null check covers a callback that runs
        // before initView has created the bar.
        chatClientFactory.verifyFriendship(sendId, targetId, new HNCallback<Boolean, HNError>() {
            @Override
            public void onFail(HNError e) {
                // A failed check is treated as not friends, so the add-friend bar is offered.
                mIsFriend = false;
                if (mAddFriendLayout == null) {
                    return;
                }
                mAddFriendLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Boolean isFriend) {
                // True hides both the add and apply bars. False shows the add bar and leaves the
                // apply bar as it is.
                mIsFriend = isFriend;
                if (mAddFriendLayout == null) {
                    return;
                }
                if (isFriend) {
                    //如果是好友关系直接隐藏申请好友条，未添加为好友时isFriend为false
                    mApplyFriendLayout.setVisibility(View.GONE);
                    mAddFriendLayout.setVisibility(View.GONE);
                } else {
                    mAddFriendLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 获取Token并建立连接
     *
     * @param sendId   发送人Id
     * @param targetId 被发送人Id
     */
    private void requestTokenAndConnect(String sendId, String targetId) {
        //第一步调用接口获取初始化token
        chatClientFactory.requestKumanToken(Integer.parseInt(sendId), new HNCallback<HNTokenResp, HNError>() {
            // Step one: the sender's token. Its failure ends the chain and lets live messages
            // through with no history.
            @Override
            public void onSuccess(HNTokenResp data) {
                // Both tokens are kept on the activity as well as in KumanMsgKit, because every
                // history page request sends them again.
                mSendToken = data.getToken();
                KumanMsgKit.setSendId(sendId);
                KumanMsgKit.setSendToken(data.getToken());
                // connect is started without waiting for onConnected. The target token request
                // follows right away.
                KumanMsgKit.connect(data.getServer(), data.getToken(), data.getAccessKeyId(), new KumanIMClient.OnConnectListener() {
                    @Override
                    public void onConnected() {
                        Logger.i(TAG + ", Kuman connect onSuccess");
                    }

                    @Override
                    public void onDisconnect() {
                    }
                });

                // Step two: the target token, requested only after the sender's token succeeds.
                // Its id is parsed with Integer.parseInt too.
                chatClientFactory.requestKumanToken(Integer.parseInt(targetId), new HNCallback<HNTokenResp, HNError>() {
                    @Override
                    public void onSuccess(HNTokenResp data) {
                        mTargetToken = data.getToken();
                        KumanMsgKit.setTargetId(targetId);
                        KumanMsgKit.setTargetToken(data.getToken());
                        // History is requested only once both tokens are stored, starting from
                        // mCurrentPage, which is 1 at this point.
                        requestInitPrivateMsg(mCurrentPage, sendId, mSendToken, mTargetToken);
                    }

                    @Override
                    public void onFail(HNError error) {
                        Logger.i(TAG + ", request target token failed errMsg=" + error.msg());
                        // Without the history, live messages are let through as after a failed
                        // history load.
                        mIsPullMsg = true;
                    }
                });
            }

            @Override
            public void onFail(HNError e) {
                Logger.i(TAG + ", request send token failed errMsg=" + e.msg());
                // With no sender token there is no history to wait for, so the live message gate
                // is opened.
                mIsPullMsg = true;
            }
        });
    }

    /**
     * 初始化获取历史消息
     *
     * @param currentPage 当前页码
     * @param sendId      发送人Id
     * @param sendToken   发送人Token
     * @param targetToken 被发送人Token
     */
    private void requestInitPrivateMsg(int currentPage, String sendId, String sendToken, String targetToken) {
        chatClientFactory.getPrivateChatMsgList(sendId, sendToken, targetToken, currentPage, new HNCallback<PageKMHistoryPrivateMsgResp, HNError>() {
            @Override
            public void onSuccess(PageKMHistoryPrivateMsgResp data) {
                // The gate opens before the emptiness check. A conversation with no history
                // therefore still shows live messages.
                mIsPullMsg = true;
                List<KumanMessage> pageMsgList = data.getPageMsgList();
                // An empty first page means nothing older exists, so pull-down is turned off.
                if (pageMsgList == null || pageMsgList.isEmpty()) {
                    disEnableRefresh();

                    return;
                }

                // For example, a total of 3 pages enables pull-down, while a total of 1 disables
                // it because page 1 is everything.
                mTotalPage = data.getPageInfo().getTotalPage();
                if (mTotalPage > 1) {
                    enableRefresh();
                } else {
                    disEnableRefresh();
                }

                // Only this page is handed to the adapter, which receives whole pages through
                // addHistoryMsgList.
                mPageHistoryMsgList.clear();
                mPageHistoryMsgList.addAll(reorganizeHistoryMsgList(pageMsgList));
                mChatAdapter.addHistoryMsgList(mPageHistoryMsgList);

                scrollToChatBottom();
            }

            @Override
            public void onFail(HNError e) {
                Logger.i(TAG + ", requestInitPrivateMsg faile errMsg=" + e.msg());
                // Ends any pull animation. The live message gate opens even though history failed.
                mRefreshLayout.stopRefresh();
                mIsPullMsg = true;
            }
        });
    }

    /**
     * 继续加载消息
     *
     * @param currentPage 当前页码
     * @param sendId      发送人Id
     * @param sendToken   发送人Token
     * @param targetToken 被发送人Token
     */
    private void pullMoreHistoryPrivateMsgList(int currentPage, String sendId, String sendToken, String targetToken) {
        chatClientFactory.getPrivateChatMsgList(sendId, sendToken, targetToken, currentPage, new HNCallback<PageKMHistoryPrivateMsgResp, HNError>() {
            @Override
            public void onSuccess(PageKMHistoryPrivateMsgResp data) {
                // Advanced even when the page is empty, so the next pull would ask for the page
                // after it.
                mCurrentPage = currentPage;
                List<KumanMessage> pageMsgList = data.getPageMsgList();
                if (pageMsgList == null || pageMsgList.isEmpty()) {
                    disEnableRefresh();

                    return;
                }

                // Pull-down stays available until the page count check below.
                enableRefresh();
                mPageHistoryMsgList.clear();
                mPageHistoryMsgList.addAll(reorganizeHistoryMsgList(pageMsgList));
                mChatAdapter.addHistoryMsgList(mPageHistoryMsgList);
                mRefreshLayout.stopRefresh();

                // For example, with mTotalPage 3, loading page 2 keeps pull-down on, and loading
                // page 3 makes 3 >= 3 true, which turns it off.
                if (mCurrentPage >= mTotalPage) {
                    disEnableRefresh();
                }
            }

            @Override
            public void onFail(HNError e) {
                Logger.i(TAG + ", pullMoreHistoryPrivateMsgList faile errMsg=" + e.msg());
                // mCurrentPage is unchanged on failure, so the next pull retries the same page.
                mRefreshLayout.stopRefresh();
            }
        });
    }

    /**
     * 获取发送人当前的聊天头像和接收人的聊天头像
     */
    private void requestChatInfo() {

        String sendId = mSendUser.getUserId();
        String targetId = mTargetUser.getUserId();
        // Both ids are needed for the two profile lookups. Either one empty skips both.
        if (TextUtils.isEmpty(sendId) || TextUtils.isEmpty(targetId)) {
            return;
        }

        clientFactory.getUserInfo(sendId, new HNCallback<HNUserInfoResp, HNError>() {
            @Override
            public void onSuccess(HNUserInfoResp data) {
                if (data == null) {
                    return;
                }

                mSendAvatar = data.getPhoto();
                // The display name prefers the nickname and falls back to the username when the
                // nickname is empty.
                String sendName = TextUtils.isEmpty(data.getNickname()) ? data.getUsername() : data.getNickname();
                mSendUser.setName(sendName);
                mSendUser.setAvatar(data.getPhoto());
            }

            @Override
            public void onFail(HNError error) {
            }
        });

        clientFactory.getUserInfo(targetId, new HNCallback<HNUserInfoResp, HNError>() {
            @Override
            public void onSuccess(HNUserInfoResp data) {
                if (data == null) {
                    return;
                }

                Logger.i(TAG + "requestChatInfo, targetUser=" + JSON.toJSONString(data));

                mTargetAvatar = data.getPhoto();
                String targetName = TextUtils.isEmpty(data.getNickname()) ? data.getUsername() : data.getNickname();
                // Guarded because this lookup starts in initData, before initView finds the title
                // view.
                if (mTargetNameTV != null) {
                    mTargetNameTV.setText(targetName);
                }

                mTargetUser.setName(targetName);
                mTargetUser.setAvatar(data.getPhoto());
            }

            @Override
            public void onFail(HNError error) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoSlide(EventOnIsPageCanSlide eventOnIsPageCanSlide) {

        // Passes EventBus's page-can-slide flag to RecordView on the main thread.
        mRecordView.setPagerSlide(eventOnIsPageCanSlide.isPageCanSlide());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordStop(EventOnRecordFinish event) {
        // onRecordStop and onRecordFinish both subscribe to EventOnRecordFinish, so each finished
        // recording runs both. This one hides the record view.
        mRecordView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordFinish(EventOnRecordFinish event) {
        // Unchecking the voice toggle also hides the record view through its checked-change
        // listener.
        mVoiceKeyboardCheck.setChecked(false);
        String recordPath = event.getRecordPath();
        // The voice message is sent only when FileKit can open the recorded file as a stream,
        // together with the duration from the event.
        if (FileKit.fileToStream(recordPath) != null) {
            KumanMsgKit.sendVoice(recordPath, event.getRecordTime());
        }
    }

    /**
     * Turns KumanMsgKit events into chat rows. MSG_SEND_* cases add right-side rows with the
     * sender avatar. MSG_REPLY_* cases add left-side rows with the target avatar, plus a center
     * row for links.
     */
    private static class ChatHandler extends HNWeakHandler<KumanChatActivity> {

        ChatHandler(Looper looper, KumanChatActivity targetObject) {
            super(looper, targetObject);
        }

        @Override
        protected void handleMessage(KumanChatActivity activity, Message msg) {
            // Events that arrive before the first history outcome are returned from and never
            // shown. This keeps live rows from mixing with a history page that is still loading.
            if (!activity.mIsPullMsg) {
                return;
            }

            Logger.i(TAG + ", handleMessage receive msg  =" + msg.what);
            // msg.obj is cast to the Private*Msg class matching msg.what. Content fields fall back
            // to "" or 0 when the payload content is null.
            switch (msg.what) {
                case KumanMsgKit.MSG_SEND_ERROR: { // 消息发送失败
                    // Send failures are reported only by a toast with fixed text. Nothing is added
                    // to the list.
                    Toast.makeText(activity.getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                case KumanMsgKit.MSG_SEND_TEXT: { // 发送人的文本消息
                    PrivateTextMsg textMsg = (PrivateTextMsg) msg.obj;
                    TextChatContent textChatContent = new TextChatContent(ChatContent.ContentType.TEXT, textMsg.getContent(), activity.mSendAvatar);
                    // Sent messages show on the right with the sender avatar, received ones on the
                    // left with the target avatar.
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_RIGHT, textChatContent);

                    // 推送消息
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_SEND_IMAGE: { // 发送人的照片内容
                    PrivateImageMsg privateImageMsg = (PrivateImageMsg) msg.obj;
                    // Own images use getUrl, while received ones use getTurl.
                    String imagePath = privateImageMsg.getContent() == null ? "" : privateImageMsg.getContent().getUrl();

                    ImageChatContent chatContent = new ImageChatContent(imagePath, activity.mSendAvatar);
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_RIGHT, chatContent);

                    // 推送消息
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_SEND_VOICE: { // 发送人的语音内容
                    PrivateAudioMsg privateAudioMsg = (PrivateAudioMsg) msg.obj;
                    String voiceUrl = privateAudioMsg.getContent() == null ? "" : privateAudioMsg.getContent().getAudioUrl();
                    // The duration falls back to 0 when the audio content is missing, and the URL
                    // falls back to "".
                    int duration = privateAudioMsg.getContent() == null ? 0 : privateAudioMsg.getContent().getAudioTime();

                    AudioChatContent chatContent = new AudioChatContent(voiceUrl, duration, activity.mSendAvatar, false);
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_RIGHT, chatContent);

                    // 推送信息
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_SEND_VIDEO: { // 发送人的视频内容
                    PrivateVideoMsg privateVideoMsg = (PrivateVideoMsg) msg.obj;
                    // The video URL and duration are read through getAudioUrl and getAudioTime on
                    // the video content. The poster gives the preview image.
                    String videoUrl = privateVideoMsg.getContent() == null ? "" : privateVideoMsg.getContent().getAudioUrl();
                    String poster = privateVideoMsg.getContent() == null ? "" : privateVideoMsg.getContent().getPoster();
                    int duration = privateVideoMsg.getContent() == null ? 0 : privateVideoMsg.getContent().getAudioTime();

                    VideoChatContent chatContent = new VideoChatContent(videoUrl, poster, duration, activity.mSendAvatar, false);
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_RIGHT, chatContent);
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_SEND_APPLY: { // 发送人的申请消息
                    PrivateApplyMsg privateApplyMsg = (PrivateApplyMsg) msg.obj;
                    ApplyChatContent chatContent = new ApplyChatContent(privateApplyMsg.getContent(), activity.mSendAvatar);
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_RIGHT, chatContent);
                    activity.mChatAdapter.addChat(chatMsg);
                    // Apply content that begins with the fixed prefix literal shows the agree bar.
                    // Content containing the fixed success phrase hides both bars. Any other
                    // content leaves the bars unchanged.
                    if (privateApplyMsg.getContent().startsWith("我是")) {
                        activity.mApplyFriendLayout.setVisibility(View.VISIBLE);
                        activity.mAddFriendLayout.setVisibility(View.GONE);
                    } else if (privateApplyMsg.getContent().contains("你们已成功添加为好友")) {
                        activity.mAddFriendLayout.setVisibility(View.GONE);
                        activity.mApplyFriendLayout.setVisibility(View.GONE);
                    }

                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_SEND_LOCATION: { // 发送人的位置信息
                    PrivateLocationMsg locationMsg = (PrivateLocationMsg) msg.obj;

                    LocationContent content = locationMsg.getContent();
                    // Missing location content builds a row with empty coordinates, name, address
                    // and map image, so the row still renders.
                    LocationChatContent locationChatContent = new LocationChatContent(activity.mSendAvatar,
                            content == null ? "" : content.getLatitude(), content == null ? "" : content.getLongitude(),
                            content == null ? "" : content.getLocationName(), content == null ? "" : content.getLocationAddress(),
                            content == null ? "" : content.getMapImage());
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_RIGHT, locationChatContent);
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_SEND_REC_FRIEND: { // 发送人的好友名片信息
                    PrivateRecFriendMsg recFriendMsg = (PrivateRecFriendMsg) msg.obj;
                    RecFriendContent content = recFriendMsg.getContent();

                    RecFriendChatContent recFriendChatContent = new RecFriendChatContent(activity.mSendAvatar,
                            content == null ? "" : content.getFriendId(),
                            content == null ? "" : content.getFriendName(),
                            content == null ? "" : content.getFriendAvatar());
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_RIGHT, recFriendChatContent);
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_REPLY_TEXT: { // 接收对方发来的文本消息
                    PrivateTextMsg textMsg = (PrivateTextMsg) msg.obj;
                    TextChatContent textChatContent = new TextChatContent(ChatContent.ContentType.TEXT, textMsg.getContent(), activity.mTargetAvatar);
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_LEFT, textChatContent);

                    // 推送消息
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_REPLY_IMAGE: { // 接收对方的照片内容
                    PrivateImageMsg privateImageMsg = (PrivateImageMsg) msg.obj;
                    // Received images use the content's getTurl value, unlike own sends, which use
                    // getUrl.
                    String imagePath = privateImageMsg.getContent() == null ? "" : privateImageMsg.getContent().getTurl();

                    ImageChatContent chatContent = new ImageChatContent(imagePath, activity.mTargetAvatar);
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_LEFT, chatContent);

                    // 推送消息
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_REPLY_VOICE: { // 接收对方的语音内容
                    PrivateAudioMsg privateAudioMsg = (PrivateAudioMsg) msg.obj;
                    String voiceUrl = privateAudioMsg.getContent() == null ? "" : privateAudioMsg.getContent().getAudioUrl();
                    int duration = privateAudioMsg.getContent() == null ? 0 : privateAudioMsg.getContent().getAudioTime();

                    AudioChatContent chatContent = new AudioChatContent(voiceUrl, duration, activity.mTargetAvatar, false);
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_LEFT, chatContent);

                    // 推送信息
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_REPLY_VIDEO: { // 接收对方发来的视频内容
                    PrivateVideoMsg privateVideoMsg = (PrivateVideoMsg) msg.obj;
                    String videoUrl = privateVideoMsg.getContent() == null ? "" : privateVideoMsg.getContent().getAudioUrl();
                    String poster = privateVideoMsg.getContent() == null ? "" : privateVideoMsg.getContent().getPoster();
                    int duration = privateVideoMsg.getContent() == null ? 0 : privateVideoMsg.getContent().getAudioTime();

                    VideoChatContent chatContent = new VideoChatContent(videoUrl, poster, duration, activity.mTargetAvatar, false);
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_LEFT, chatContent);
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_REPLY_APPLY: { //接收到对方的申请消息
                    PrivateApplyMsg privateApplyMsg = (PrivateApplyMsg) msg.obj;
                    ApplyChatContent chatContent = new ApplyChatContent(privateApplyMsg.getContent(), activity.mTargetAvatar);
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_LEFT, chatContent);
                    activity.mChatAdapter.addChat(chatMsg);
                    // This uses the same content test as a sent apply, so a request from either
                    // side shows the agree bar.
                    if (privateApplyMsg.getContent().startsWith("我是")) {
                        activity.mApplyFriendLayout.setVisibility(View.VISIBLE);
                        activity.mAddFriendLayout.setVisibility(View.GONE);
                    } else if (privateApplyMsg.getContent().contains("你们已成功添加为好友")) {
                        activity.mAddFriendLayout.setVisibility(View.GONE);
                        activity.mApplyFriendLayout.setVisibility(View.GONE);
                    }

                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_REPLY_LOCATION: { //收到对方的位置信息
                    PrivateLocationMsg targetLocationMsg = (PrivateLocationMsg) msg.obj;

                    LocationContent content = targetLocationMsg.getContent();
                    LocationChatContent locationChatContent = new LocationChatContent(activity.mTargetAvatar,
                            content == null ? "" : content.getLatitude(), content == null ? "" : content.getLongitude(),
                            content == null ? "" : content.getLocationName(), content == null ? "" : content.getLocationAddress(),
                            content == null ? "" : content.getMapImage());
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_LEFT, locationChatContent);
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_REPLY_REC_FRIEND: { // 接收到目标发送的好友名片信息
                    PrivateRecFriendMsg targetRecFriendMsg = (PrivateRecFriendMsg) msg.obj;
                    RecFriendContent content = targetRecFriendMsg.getContent();

                    RecFriendChatContent recFriendChatContent = new RecFriendChatContent(activity.mTargetAvatar,
                            content == null ? "" : content.getFriendId(),
                            content == null ? "" : content.getFriendName(),
                            content == null ? "" : content.getFriendAvatar());
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_LEFT, recFriendChatContent);
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                case KumanMsgKit.MSG_REPLY_LINK: { // 接收到对方的链接消息
                    PrivateLinkMsg targetLinkMsg = (PrivateLinkMsg) msg.obj;

                    LinkContent content = targetLinkMsg.getContent();
                    // Each missing link field falls back to "", and the target avatar is attached
                    // for the center row.
                    LinkChatContent linkChatContent = new LinkChatContent(
                            content == null ? "" : content.getLinkImage(),
                            content == null ? "" : content.getTitle(),
                            content == null ? "" : content.getPrice(),
                            content == null ? "" : content.getLink(),
                            activity.mTargetAvatar);
                    // Link messages show in the center. Only links from the other side are handled
                    // here.
                    HNChatMsg chatMsg = new HNChatMsg(HNChatMsg.TYPE_CENTER, linkChatContent);
                    activity.mChatAdapter.addChat(chatMsg);
                    activity.scrollToChatBottom();
                    break;
                }
                // Any other event code adds nothing.
                default:
                    break;
            }
        }
    }

}
