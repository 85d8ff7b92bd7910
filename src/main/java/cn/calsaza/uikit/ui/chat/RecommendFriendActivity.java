/*
 * Loads the friends of the user id from the intent into the main list at creation, and runs a
 * server search only when the search button is tapped with non-empty text. Search matches, or a
 * no-data label, appear in an overlay. A tap in either list opens SendFriendDialogFragment with
 * that friend and the name from the intent. A RecommendFriendHandler on the main looper is
 * registered with KumanMsgKit in onCreate and removed in onDestroy.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;
import cn.calsaza.nativeui.server.client.ChatClientFactory;
import cn.calsaza.nativeui.server.resp.ChatFriendInfoResp;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.model.ChatFriendInfo;
import cn.calsaza.uikit.ui.chat.adapter.FriendAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a friend and recommend them, as a card, to the chat partner given in the
 * intent extras. The activity closes itself when the IM layer confirms a sent card.
 */
public class RecommendFriendActivity extends BaseActivity {
    private static final String TAG = "RecommendFriendActivity";

    private Context mContext;
    /**
     * Each instance registers its own handler and removes it in onDestroy.
     */
    private RecommendFriendHandler mHandler;

    /**
     * Extra keys are prefixed with the class name; open writes both and onCreate reads both back.
     */
    public static final String EXTRA_CURRENT_ID = RecommendFriendActivity.class.getName() + ".currentId";
    public static final String EXTRA_CURRENT_NAME = RecommendFriendActivity.class.getName() + ".currentName";

    private TextView mTitleTV;
    private EditText mSearchFriendET;
    private TextView mSearchTV;
    private RecyclerView mFriendRecycler;
    private FriendAdapter mFriendAdapter;
    private FrameLayout mSearchFriendLayout;
    private RecyclerView mSearchFriendRecycler;
    private FriendAdapter mSearchFriendAdapter;
    private TextView mNoDataTV;

    private String mCurrentUserId;

    private String mCurrentUserName;

    private ChatClientFactory chatClientFactory = new ChatClientFactory();

    /**
     * Receives KumanMsgKit events on the main looper; HNWeakHandler passes the owning activity
     * into handleMessage.
     */
    private static class RecommendFriendHandler extends HNWeakHandler<RecommendFriendActivity> {
        public RecommendFriendHandler(Looper mainLooper, RecommendFriendActivity owner) {
            super(mainLooper, owner);
        }

        @Override
        protected void handleMessage(RecommendFriendActivity owner, Message msg) {
            // A confirmed friend card from KumanMsgKit closes this screen. Other codes are ignored.
            if (msg.what == KumanMsgKit.MSG_SEND_REC_FRIEND) {
                owner.finish();
            }
        }
    }

    /**
     * Does nothing for a null or destroyed caller; userId selects whose friend list is loaded and
     * userName is passed on to the send dialog.
     */
    public static void open(Activity activity, String userId, String userName) {
        if (activity == null) return;
        if (activity.isDestroyed()) return;
        Intent intent = new Intent(activity, RecommendFriendActivity.class);
        intent.putExtra(EXTRA_CURRENT_ID, userId);
        intent.putExtra(EXTRA_CURRENT_NAME, userName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_friend_card);
        mContext = getApplicationContext();
        // Created and registered before the views, so KumanMsgKit events can reach this screen
        // from here on.
        mHandler = new RecommendFriendHandler(Looper.getMainLooper(), this);
        KumanMsgKit.addEventHandler(mHandler);
        Intent intent = getIntent();
        // Without an intent both fields become empty strings; with an intent but a missing extra,
        // getStringExtra returns null.
        mCurrentUserId = intent == null ? "" : intent.getStringExtra(EXTRA_CURRENT_ID);
        mCurrentUserName = intent == null ? "" : intent.getStringExtra(EXTRA_CURRENT_NAME);
        // initView must run before initData and refreshText, since the friend-list callback and
        // the label texts use the views and adapters it sets up.
        initView();
        initData();
        refreshText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped before unregistering, so no queued confirmation can reach a
        // finished owner.
        mHandler.removeCallbacksAndMessages(null);
        KumanMsgKit.removeEventHandler(mHandler);
    }

    @Override
    protected void initData() {
        // 初始化朋友列表
        chatClientFactory.getFriendsList(
                mCurrentUserId,
                new HNCallback<List<ChatFriendInfoResp>, HNError>() {
                    @Override
                    public void onSuccess(List<ChatFriendInfoResp> resultList) {
                        // Each response item is mapped to a ChatFriendInfo by user id, name and
                        // avatar, and the whole list replaces the adapter's content.
                        List<ChatFriendInfo> list = new ArrayList<>();
                        for (ChatFriendInfoResp infoResp : resultList) {
                            list.add(new ChatFriendInfo(infoResp.getUserId(), infoResp.getName(), infoResp.getAvatar()));
                        }
                        mFriendAdapter.refresh(list);
                    }

                    // On failure the friend list keeps whatever it showed, with no message.
                    @Override
                    public void onFail(HNError error) {
                    }
                }
        );
    }

    private void initView() {
        FrameLayout layoutRoot = findViewById(R.id.layout_root);
        layoutRoot.setPadding(0, super.getStatusBarHeight(), 0, 0);
        ImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(v -> finish());
        mTitleTV = findViewById(R.id.tv_title);
        mSearchFriendET = findViewById(R.id.et_search);
        mSearchFriendET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the text hides the results overlay; typing never searches, only the
                // search button does.
                if (TextUtils.isEmpty(editable.toString())) {
                    mSearchFriendLayout.setVisibility(View.GONE);
                }
            }
        });
        mSearchTV = findViewById(R.id.tv_search);
        mSearchTV.setOnClickListener(v -> {
            String search = mSearchFriendET.getText().toString();
            // An empty query is ignored, leaving the overlay as it is.
            if (TextUtils.isEmpty(search)) {
                return;
            }
            showSearchResult(search);
        });
        mFriendRecycler = findViewById(R.id.recycler_friend);
        LinearLayoutManager friendsLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mFriendRecycler.setLayoutManager(friendsLayoutManager);
        mFriendAdapter = new FriendAdapter(mContext);
        mFriendRecycler.setAdapter(mFriendAdapter);
        // Both lists open the same dialog under the same fragment tag, with the tapped friend and
        // the chat partner's name from the intent.
        mFriendAdapter.setOnClickItemListener(
                friend -> SendFriendDialogFragment.newInstance(friend, mCurrentUserName)
                        .show(getSupportFragmentManager(), "SendFriendDialogFragment")
        );
        mSearchFriendLayout = findViewById(R.id.layout_search_friend);
        mSearchFriendRecycler = findViewById(R.id.recycler_search_friend);
        LinearLayoutManager searchFriendsLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mSearchFriendRecycler.setLayoutManager(searchFriendsLayoutManager);
        mSearchFriendAdapter = new FriendAdapter(mContext);
        mSearchFriendRecycler.setAdapter(mSearchFriendAdapter);
        mSearchFriendAdapter.setOnClickItemListener(
                friend -> SendFriendDialogFragment.newInstance(friend, mCurrentUserName)
                        .show(getSupportFragmentManager(), "SendFriendDialogFragment")
        );
        mNoDataTV = findViewById(R.id.tv_no_data);
    }

    public void refreshText() {
        // The multi-language JSON is parsed with Gson; without a site config, the texts from the
        // layout stay.
        String multiConfig = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        Gson gson = new Gson();
        MultiLanguageTextResp multiLanguageTextResp = gson.fromJson(multiConfig, MultiLanguageTextResp.class);
        TextSiteConfigResp configResp = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if (configResp == null) return;
        mNoDataTV.setText(configResp.getTextNoData());
        mTitleTV.setText(configResp.getTextRecommendFriend());
        mSearchTV.setText(configResp.getTextSearch());
        mSearchFriendET.setHint(configResp.getTextSearchFriend());
    }

    private void showSearchResult(String search) {
        chatClientFactory.searchFriend(
                search,
                new HNCallback<List<ChatFriendInfoResp>, HNError>() {
                    @Override
                    public void onSuccess(List<ChatFriendInfoResp> resultList) {
                        // Success shows the overlay with its list and hides the no-data label,
                        // even when the result list is empty.
                        mSearchFriendLayout.setVisibility(View.VISIBLE);
                        mNoDataTV.setVisibility(View.GONE);
                        mSearchFriendRecycler.setVisibility(View.VISIBLE);
                        List<ChatFriendInfo> list = new ArrayList<>();
                        for (ChatFriendInfoResp infoResp : resultList) {
                            list.add(new ChatFriendInfo(infoResp.getUserId(), infoResp.getName(), infoResp.getAvatar()));
                        }
                        mSearchFriendAdapter.refresh(list);
                    }

                    @Override
                    public void onFail(HNError error) {
                        // Failure shows the overlay with only the no-data label and hides the
                        // result list.
                        mSearchFriendLayout.setVisibility(View.VISIBLE);
                        mNoDataTV.setVisibility(View.VISIBLE);
                        mSearchFriendRecycler.setVisibility(View.GONE);
                    }
                }
        );
    }
}
