/*
 * Renders a chat history list in a RecyclerView using three row layouts: centered, left and right.
 * Each message's view type picks the layout, and onBindViewHolder hides every content part of the
 * row, shows the one that matches the message's content type, fills it in, and routes clicks to
 * one optional OnClickMsgListener. A time label appears only when a message follows the one before
 * it by more than five minutes. Voice rows keep a playing flag on their AudioChatContent: a click
 * sets it and rebinds the row to start the GIF, and refreshVoiceComplete clears it. The adapter
 * owns the message list and changes it only through addChat, refresh and addHistoryMsgList, each
 * of which notifies the RecyclerView.
 */
package cn.calsaza.uikit.ui.chat.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.FrescoUtils;
import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.chat.model.ApplyChatContent;
import cn.calsaza.uikit.ui.chat.model.AudioChatContent;
import cn.calsaza.uikit.ui.chat.model.ChatContent;
import cn.calsaza.uikit.ui.chat.model.HNChatMsg;
import cn.calsaza.uikit.ui.chat.model.HintChatContent;
import cn.calsaza.uikit.ui.chat.model.ImageChatContent;
import cn.calsaza.uikit.ui.chat.model.LinkChatContent;
import cn.calsaza.uikit.ui.chat.model.LocationChatContent;
import cn.calsaza.uikit.ui.chat.model.RecFriendChatContent;
import cn.calsaza.uikit.ui.chat.model.TextChatContent;
import cn.calsaza.uikit.ui.chat.model.VideoChatContent;
import cn.calsaza.uikit.ui.widget.FaceTextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * <p>Description:  聊天记录适配器</p>
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String             TAG          = ChatAdapter.class.getSimpleName();
    /**
     * 消息列表大于对应的时间段内才显示对应的时间标签
     */
    private static final long         LOOP_MSG_TIME      = 300 * 1000;
    /**
     * Holds the application context of whatever was passed in. It is used for inflation, string
     * lookups, dp conversion and image loading, so the adapter keeps no reference to the caller's
     * own context.
     */
    private final        Context      mContext;
    /**
     * The one backing list for every position-based lookup. It is final and never replaced, so it
     * is changed only in place by addChat, refresh and addHistoryMsgList. Those methods copy
     * elements into it and do not keep the caller's list.
     */
    private final        List<HNChatMsg> mChatList;
    /**
     * Prefix placed before the text of every apply message. It starts as the apply_msg string
     * resource and can be replaced through refreshText.
     */
    private              String       mApplyMsgModel;
    /**
     * Format string from the user_id resource, passed to String.format with a recommended friend's
     * id when a friend card is bound.
     */
    private              String       mIDModel;
    private OnClickMsgListener mClickMsgListener;

    /**
     * Reads both string resources once, here. Later binds reuse them instead of looking them up
     * for every row.
     */
    public ChatAdapter(Context context) {
        mContext        = context.getApplicationContext();
        mChatList       = new ArrayList<>();
        mApplyMsgModel  = mContext.getString(R.string.apply_msg);
        mIDModel        = mContext.getString(R.string.user_id);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only the center, left and right types are handled. Any other type returns null despite
        // the NonNull annotation, and RecyclerView rejects it.
        switch (viewType) {
            // 居中消息
            case HNChatMsg.TYPE_CENTER:
                viewHolder = new CenterViewHolder(LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.recycler_item_chat_center, viewGroup, false));
                break;
            // 右侧消息
            case HNChatMsg.TYPE_RIGHT:
                viewHolder = new RightViewHolder(LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.recycler_item_chat_right, viewGroup, false));
                break;
            // 左侧消息
            case HNChatMsg.TYPE_LEFT:
                viewHolder = new LeftViewHolder(LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.recycler_item_chat_left, viewGroup, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type and position both come from the position argument; getAdapterPosition can be
        // NO_POSITION (-1) while updates are pending and would make the list lookup throw.
        int type = getItemViewType(position);
        // A null message or null content binds nothing. The row keeps whatever its views showed
        // before.
        HNChatMsg msg   = mChatList.get(position);
        if (null == msg) {
            return;
        }

        ChatContent content = msg.getChatContent();
        if (null == content) {
            return;
        }

        ChatContent.ContentType contentType  = content.getContentType();
        // Builds a new month-day hour:minute:second formatter on every bind. A current time of 0
        // leaves date null, and such a row also gets a zero or negative gap, so its label stays
        // hidden.
        SimpleDateFormat        simpleDate   = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
        String                  date         = null;
        if (0 != msg.getCurrentTime()) {
            date = simpleDate.format(new Date(msg.getCurrentTime()));
        }

        // The first row compares against 0. Any real epoch-millisecond timestamp is far above
        // 300000, so the first row always shows its time label. Every other row is measured
        // against the message just before it in the list.
        HNChatMsg preChatMsg = null;
        if (0 != position) {
            preChatMsg       = mChatList.get(position - 1);
        }
        long preChatMsgTime  = 0;
        if (null != preChatMsg) {
            preChatMsgTime   = preChatMsg.getCurrentTime();
        }

        long curChatMsgTime  = msg.getCurrentTime();

        // Each branch casts the holder to the class that onCreateViewHolder made for the same view
        // type. The pairing depends on getItemViewType returning the same value in both calls.
        switch (type) {
            case HNChatMsg.TYPE_CENTER:
                CenterViewHolder centerVH = (CenterViewHolder)holder;
                if (curChatMsgTime - preChatMsgTime > LOOP_MSG_TIME) {
                    centerVH.mChatTimeTV.setVisibility(View.VISIBLE);
                    centerVH.mChatTimeTV.setText(date);
                } else {
                    centerVH.mChatTimeTV.setVisibility(View.GONE);
                }

                // 聊天记录会话内容
                centerVH.hideAll();
                // Centered rows carry either a link card or a hint. Any content type other than
                // LINK falls to the else branch and is cast to HintChatContent, so centered
                // messages must hold one of those two content classes.
                if (ChatContent.ContentType.LINK.equals(contentType)) {
                    centerVH.mLinkLayout.setVisibility(View.VISIBLE);
                    LinkChatContent linkContent = (LinkChatContent) content;
                    // Rounds all four corners of the link image with a 4 dp radius. The hierarchy
                    // is rebuilt and set on every bind.
                    int    padding = DensityUtil.dip2px(mContext, 4);
                    RoundingParams params = new RoundingParams();
                    params.setCornersRadii(padding, padding, padding, padding);
                    GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                            .newInstance(mContext.getResources()).setRoundingParams(params)
                            .build();
                    centerVH.mLinkImageIV.setHierarchy(hierarchy);
                    // Uri.parse throws on null, so a missing image becomes an empty string. The
                    // view is still given a URI, which also replaces any image left from a
                    // recycled row.
                    Uri uri = Uri.parse(null != linkContent.getImage() ? linkContent.getImage() : "");
                    centerVH.mLinkImageIV.setImageURI(uri);
                    centerVH.mLinkTitleTV.setText(linkContent.getTitle());
                    // The price text is rendered as HTML, with an empty string in place of null.
                    centerVH.mLinkPriceTV.setText(Html.fromHtml(null != linkContent.getPrice() ? linkContent.getPrice() :""));
                    // The listener is checked for null at click time, not at bind time. A listener
                    // set after rows are bound still receives clicks.
                    centerVH.mLinkLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener) {
                            mClickMsgListener.onClickLink(linkContent.getLink());
                        }
                    });
                } else {
                    centerVH.mHintTV.setVisibility(View.VISIBLE);
                    HintChatContent hintContent = (HintChatContent) msg.getChatContent();
                    centerVH.mHintTV.setText(hintContent.getContent());
                }
                break;
            case HNChatMsg.TYPE_LEFT:
                LeftViewHolder leftVH = (LeftViewHolder)holder;
                if (curChatMsgTime - preChatMsgTime > LOOP_MSG_TIME) {
                    leftVH.mChatTimeTV.setVisibility(View.VISIBLE);
                    leftVH.mChatTimeTV.setText(date);
                } else {
                    leftVH.mChatTimeTV.setVisibility(View.GONE);
                }

                // 加载对方头像
                GlideUtils.loadCircle(mContext, 40, 40, content.getAvatar(), leftVH.mAvatarIV);
                leftVH.mAvatarIV.setOnClickListener(v -> {
                    if (null != mClickMsgListener) {
                        mClickMsgListener.onClickTargetUser();
                    }
                });

                // 消息展示
                leftVH.hideAll();
                // Only a voice row listens on the whole row; a recycled row drops that listener.
                leftVH.view.setOnClickListener(null);
                // Only one content part becomes visible per bind. A content type that matches no
                // branch leaves the left bubble empty, with only the time label and avatar
                // showing. Text goes through FaceTextView.setMixedText rather than setText.
                if (ChatContent.ContentType.TEXT.equals(contentType)) {
                    leftVH.mTextTV.setVisibility(View.VISIBLE);
                    TextChatContent textContent = (TextChatContent)content;
                    leftVH.mTextTV.setMixedText(textContent.getContent());
                } else if (ChatContent.ContentType.IMAGE.equals(contentType)) {
                    leftVH.mImageIV.setVisibility(View.VISIBLE);
                    ImageChatContent imageContent = (ImageChatContent)content;
                    // The image is loaded through GlideUtils.loadFixRound with a placeholder
                    // drawable. A click passes the same image string to onViewImageFile.
                    GlideUtils.loadFixRound(mContext, 4, 144, 144,
                            imageContent.getImage(), 20, R.drawable.shape_holder_home_rect,
                            leftVH.mImageIV);
                    leftVH.mImageIV.setOnClickListener(v -> {
                        if (null != mClickMsgListener) {
                            mClickMsgListener.onViewImageFile(imageContent.getImage());
                        }
                    });
                } else if (ChatContent.ContentType.VOICE.equals(contentType)) {
                    // Voice layout, sizing, click handling and GIF state are delegated, and the
                    // row position is passed along for the click callback.
                    handleLeftVoiceMsg(leftVH, position, content);
                } else if (ChatContent.ContentType.VIDEO.equals(contentType)) {
                    leftVH.mVideoLayout.setVisibility(View.VISIBLE);
                    VideoChatContent  videoContent = (VideoChatContent)content;
                    // The cover goes through FrescoUtils. The click passes the value of the video
                    // content's getAudio to onViewVideo.
                    FrescoUtils.loadImage(videoContent.getCover(), leftVH.mVideoCoverIV);
                    leftVH.mVideoLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener) {
                            mClickMsgListener.onViewVideo(videoContent.getAudio());
                        }
                    });
                } else if (ChatContent.ContentType.APPLY.equals(contentType)) {
                    leftVH.mApplyTV.setVisibility(View.VISIBLE);
                    ApplyChatContent applyContent = (ApplyChatContent)content;
                    // Concatenates the current apply prefix with the message text. A later
                    // refreshText changes the prefix on every visible apply row after the full
                    // rebind.
                    leftVH.mApplyTV.setText(mApplyMsgModel + applyContent.getContent());
                } else if (ChatContent.ContentType.LOCATION.equals(contentType)) {
                    leftVH.mLocationLayout.setVisibility(View.VISIBLE);
                    LocationChatContent locationContent = (LocationChatContent)content;
                    leftVH.mLocationNameTV.setText(locationContent.getLocationName());
                    leftVH.mLocationAddressTV.setText(locationContent.getLocationAddress());
                    // Rounds only the two bottom corners of the map image, 4 dp each. Fresco's
                    // corner order is top-left, top-right, bottom-right, bottom-left, so the top
                    // corners stay square.
                    RoundingParams params = new RoundingParams();
                    int padding = DensityUtil.dip2px(mContext, 4);
                    params.setCornersRadii(0, 0, padding, padding);
                    GenericDraweeHierarchy hierarchy =  GenericDraweeHierarchyBuilder
                            .newInstance(mContext.getResources()).setRoundingParams(params)
                            .build();
                    leftVH.mMapIV.setHierarchy(hierarchy);
                    Uri uri = Uri.parse(locationContent.getMapImage() != null ? locationContent
                            .getMapImage() :"");
                    leftVH.mMapIV.setImageURI(uri);

                    leftVH.mLocationLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener) {
                            mClickMsgListener.onClickLocation(locationContent);
                        }
                    });
                } else if (ChatContent.ContentType.REC_FRIEND.equals(contentType)) {
                    leftVH.mFriendCardLayout.setVisibility(View.VISIBLE);
                    RecFriendChatContent recFriendContent = (RecFriendChatContent) content;
                    leftVH.mFriendNameTV.setText(recFriendContent.getFriendName());
                    // Fills the user_id format string with the friend's id. The string resource
                    // must hold a placeholder that fits the type of that id.
                    leftVH.mFriendIdTV.setText(String.format(mIDModel, recFriendContent.getFriendId()));
                    // 加载头像
                    GlideUtils.loadCircle(mContext, 56, 56, recFriendContent.getFriendAvatar(),
                            leftVH.mFriendAvatarIV);
                    leftVH.mFriendCardLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener) {
                            mClickMsgListener.onClickFriendCard(recFriendContent);
                        }
                    });
                }
                break;
            case HNChatMsg.TYPE_RIGHT:
                RightViewHolder rightVH = (RightViewHolder)holder;
                if (curChatMsgTime - preChatMsgTime > LOOP_MSG_TIME) {
                    rightVH.mChatTimeTV.setVisibility(View.VISIBLE);
                    rightVH.mChatTimeTV.setText(date);
                } else {
                    rightVH.mChatTimeTV.setVisibility(View.GONE);
                }

                // 加载自己的头像
                GlideUtils.loadCircle(mContext, 40, 40, content.getAvatar(), rightVH.mAvatarIV);
                // Mirrors the left branch. A click on your own avatar goes to onClickSendUser
                // instead of onClickTargetUser. The row itself gets no listener reset here,
                // because the right voice listener is attached to mVoiceLayout rather than to the
                // whole row.
                rightVH.mAvatarIV.setOnClickListener(v -> {
                    if (null != mClickMsgListener) {
                        mClickMsgListener.onClickSendUser();
                    }
                });

                // 消息展示
                rightVH.hideAll();
                if (ChatContent.ContentType.TEXT.equals(contentType)) {
                    rightVH.mTextTV.setVisibility(View.VISIBLE);
                    TextChatContent textContent = (TextChatContent)content;
                    rightVH.mTextTV.setMixedText(textContent.getContent());
                } else if (ChatContent.ContentType.IMAGE.equals(contentType)) {
                    rightVH.mImageIV.setVisibility(View.VISIBLE);
                    ImageChatContent imageContent = (ImageChatContent)content;
                    GlideUtils.loadFixRound(mContext, 4, 144, 144,
                            imageContent.getImage(), 20, R.drawable.shape_holder_home_rect,
                            rightVH.mImageIV);
                    rightVH.mImageIV.setOnClickListener(v -> {
                        if (null != mClickMsgListener) {
                            mClickMsgListener.onViewImageFile(imageContent.getImage());
                        }
                    });
                } else if (ChatContent.ContentType.VOICE.equals(contentType)) {
                    handleRightVoiceMsg(rightVH, position, content);
                } else if (ChatContent.ContentType.VIDEO.equals(contentType)) {
                    rightVH.mVideoLayout.setVisibility(View.VISIBLE);
                    VideoChatContent  videoContent = (VideoChatContent)content;
                    FrescoUtils.loadImage(videoContent.getCover(), rightVH.mVideoCoverIV);
                    rightVH.mVideoLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener) {
                            mClickMsgListener.onViewVideo(videoContent.getAudio());
                        }
                    });
                } else if (ChatContent.ContentType.APPLY.equals(contentType)) {
                    rightVH.mApplyTV.setVisibility(View.VISIBLE);
                    ApplyChatContent applyContent = (ApplyChatContent)content;
                    rightVH.mApplyTV.setText(mApplyMsgModel + applyContent.getContent());
                } else if (ChatContent.ContentType.LOCATION.equals(contentType)) {
                    rightVH.mLocationLayout.setVisibility(View.VISIBLE);
                    LocationChatContent locationContent = (LocationChatContent)content;
                    rightVH.mLocationNameTV.setText(locationContent.getLocationName());
                    rightVH.mLocationAddressTV.setText(locationContent.getLocationAddress());
                    RoundingParams params = new RoundingParams();
                    int padding = DensityUtil.dip2px(mContext, 4);
                    params.setCornersRadii(0, 0, padding, padding);
                    GenericDraweeHierarchy hierarchy =  GenericDraweeHierarchyBuilder
                            .newInstance(mContext.getResources()).setRoundingParams(params)
                            .build();
                    rightVH.mMapIV.setHierarchy(hierarchy);
                    Uri uri = Uri.parse(locationContent.getMapImage() != null ? locationContent
                            .getMapImage() :"");
                    rightVH.mMapIV.setImageURI(uri);

                    rightVH.mLocationLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener) {
                            mClickMsgListener.onClickLocation(locationContent);
                        }
                    });
                } else if (ChatContent.ContentType.REC_FRIEND.equals(contentType)) {
                    rightVH.mFriendCardLayout.setVisibility(View.VISIBLE);
                    RecFriendChatContent recFriendContent = (RecFriendChatContent) content;
                    rightVH.mFriendNameTV.setText(recFriendContent.getFriendName());
                    rightVH.mFriendIdTV.setText(
                            String.format(mIDModel, recFriendContent.getFriendId()));
                    // 加载头像
                    GlideUtils.loadCircle(mContext, 56, 56, recFriendContent.getFriendAvatar(),
                            rightVH.mFriendAvatarIV);
                    rightVH.mFriendCardLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener) {
                            mClickMsgListener.onClickFriendCard(recFriendContent);
                        }
                    });
                }
                break;
        }
    }

    /**
     * 处理左侧语音消息排版
     * @param holder  消息界面
     * @param pos     消息位置
     * @param content 消息内容
     */
    private void handleLeftVoiceMsg(LeftViewHolder holder, final int pos, ChatContent content) {
        // The content must be an AudioChatContent, or the cast throws. The duration feeds both the
        // bubble width and the duration label.
        AudioChatContent audioContent = (AudioChatContent)content;
        holder.mVoiceLayout.setVisibility(View.VISIBLE);

        int duration = audioContent.getAudioDuration();
        ViewGroup.LayoutParams param = holder.mVoiceContentTV.getLayoutParams();
        // The width grows linearly with duration: 60 dp plus 3 dp per unit. A duration of 10 gives
        // 90 dp, and 60 gives 240 dp, converted to pixels for this device.
        param.width = DensityUtil.dip2px(mContext, (duration * 3 + 60));
        holder.mVoiceContentTV.setLayoutParams(param);
        String voiceTitle = mContext.getResources().getString(R.string.voice_duration,
                String.valueOf(duration));
        holder.mVoiceDurationTV.setText(voiceTitle);

        // The listener goes on the whole row. A click while the flag is set does nothing.
        // Otherwise the listener is told first, then the flag is set and the row rebound, and that
        // rebind reaches the playing branch below and starts the GIF. The captured pos is the
        // position at bind time.
        holder.view.setOnClickListener(v -> {
            if (audioContent.isPlay()) {
                return;
            }

            if (null != mClickMsgListener) {
                mClickMsgListener.onClickAudio(pos, audioContent, audioContent.getAudio());
            }

            audioContent.setPlay(true);
            notifyItemChanged(pos);
        });

        // 根据播放状态控制语音动画
        if (audioContent.isPlay()) {
            // Both branches assume the GIF view holds a GifDrawable. When playing, the animation
            // restarts from frame 0. When not playing, it is stopped and then seeked to the index
            // equal to its frame count.
            GifDrawable gifFromResource = (GifDrawable) holder.mVoiceGifGV.getDrawable();
            gifFromResource.seekToFrame(0);
            gifFromResource.start();
        } else {
            GifDrawable gifFromResource = (GifDrawable) holder.mVoiceGifGV.getDrawable();
            int frameNumber = gifFromResource.getNumberOfFrames();
            gifFromResource.stop();
            gifFromResource.seekToFrame(frameNumber);
        }
    }

    /**
     * 处理右侧语音消息排版
     * @param holder  消息界面
     * @param pos     消息位置
     * @param content 消息内容
     */
    private void handleRightVoiceMsg(RightViewHolder holder, final int pos, ChatContent content) {
        // Same sizing, flag and animation rules as the left version. The click listener is
        // attached to mVoiceLayout instead of the whole row, so only the voice bubble starts
        // playback.
        AudioChatContent audioContent = (AudioChatContent)content;
        holder.mVoiceLayout.setVisibility(View.VISIBLE);
        int duration = audioContent.getAudioDuration();
        ViewGroup.LayoutParams params = holder.mVoiceContentTV.getLayoutParams();
        params.width = DensityUtil.dip2px(mContext, (duration * 3 + 60));
        holder.mVoiceContentTV.setLayoutParams(params);
        String voiceTitle = mContext.getResources().getString(R.string.voice_duration,
                String.valueOf(duration));
        holder.mVoiceDurationTV.setText(voiceTitle);

        holder.mVoiceLayout.setOnClickListener(v -> {
            if (audioContent.isPlay()) {
                return;
            }

            if (null != mClickMsgListener) {
                mClickMsgListener.onClickAudio(pos, audioContent, audioContent.getAudio());
            }

            audioContent.setPlay(true);
            notifyItemChanged(pos);
        });

        // 根据播放状态控制语音动画
        if (audioContent.isPlay()) {
            GifDrawable gifFromResource = (GifDrawable) holder.mVoiceGifGV.getDrawable();
            gifFromResource.seekToFrame(0);
            gifFromResource.start();
        } else {
            GifDrawable gifFromResource = (GifDrawable) holder.mVoiceGifGV.getDrawable();
            int frameNumber = gifFromResource.getNumberOfFrames();
            gifFromResource.stop();
            gifFromResource.seekToFrame(frameNumber);
        }
    }

    @Override
    public int getItemCount() {
        return mChatList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to view type 0. The message itself otherwise decides which of the
        // three layouts is inflated.
        HNChatMsg msg = mChatList.get(position);
        if (null == msg) {
            return 0;
        } else {
            return msg.getViewType();
        }
    }

    /**
     * 添加新的聊天记录
     * @param chatMsg 聊天记录
     */
    public void addChat(HNChatMsg chatMsg) {
        // Appends at the end and rebinds every row. That full rebind also recomputes time labels
        // and voice animations.
        mChatList.add(chatMsg);
        notifyDataSetChanged();
    }

    /**
     * 更新聊天列表信息
     * @param chatMsgList 新的聊天合集
     */
    public void refresh(List<HNChatMsg> chatMsgList) {
        // Replaces the contents with a copy of the given elements. A null argument makes addAll
        // throw before anything is notified, but after the old list has already been cleared.
        mChatList.clear();
        mChatList.addAll(chatMsgList);
        notifyDataSetChanged();
    }

    /**
     * 为当前集合添加历史数据列表
     * @param chatMsgList 历史聊天记录集合
     */
    public void addHistoryMsgList(List<HNChatMsg> chatMsgList) {
        // 当前已有的较新消息
        List<HNChatMsg> newMsgList = new ArrayList<>(mChatList);
        // Older messages go in front of the existing ones. With 3 current messages and 5 history
        // messages, history takes positions 0 to 4, and the former first message moves to 5. The
        // insert covers 0 to 4, and position 5 is rebound.
        clearChat();
        mChatList.addAll(chatMsgList);
        mChatList.addAll(newMsgList);
        // The range insert at the front is announced, and the formerly first message is rebound so
        // its time label is recomputed against the newly inserted message before it.
        notifyItemRangeInserted(0, chatMsgList.size());
        if (!newMsgList.isEmpty()) {
            notifyItemChanged(chatMsgList.size());
        }
    }

    /**
     * 更新好友申请话语
     * @param applyStr 好友申请文本
     */
    public void refreshText(String applyStr) {
        // Swaps the apply prefix and rebinds every row, since any visible apply message may show
        // the old prefix.
        mApplyMsgModel = applyStr;
        notifyDataSetChanged();
    }

    /**
     * 语音播放完成后，刷新当前的界面
     * @param pos   语音条位置
     * @param audio 音频数据
     */
    public void refreshVoiceComplete(int pos, AudioChatContent audio) {
        // Clears the playing flag and rebinds one row, which takes the non-playing branch and
        // stops the GIF. A null audio changes nothing.
        if (null == audio) {
            return;
        }
        audio.setPlay(false);
        notifyItemChanged(pos);
    }

    /**
     * 语音播放完成后，刷新当前的界面
     * @param pos 语音条位置
     */
    public void refreshVoiceComplete(int pos) {
        // pos must be a valid index, or get throws. It must point at a voice message, because any
        // other non-null content fails the cast. A null content falls through to the early return
        // of the other overload.
        HNChatMsg chatMsg = mChatList.get(pos);
        if (null == chatMsg) {
            return;
        }
        refreshVoiceComplete(pos, (AudioChatContent)chatMsg.getChatContent());
    }

    /**
     * 清空聊天信息
     */
    private void clearChat() {
        // Empties the list without notifying. The only caller, addHistoryMsgList, refills the list
        // and sends its own notifications.
        if (!mChatList.isEmpty()) {
            mChatList.clear();
        }
    }

    /**
     * 右侧消息界面
     */
    class RightViewHolder extends RecyclerView.ViewHolder {
        /**
         * Caches every view of the right layout once, by id, when the holder is created. The left
         * layout uses the same ids, so the two holders have identical fields.
         */
        private final View                   view;
        private final TextView               mChatTimeTV;
        private final ImageView              mAvatarIV;
        private final FaceTextView           mTextTV;
        private final ImageView              mImageIV;
        private final FrameLayout            mVoiceLayout;
        private final TextView               mVoiceContentTV;
        private final GifImageView           mVoiceGifGV;
        private final TextView               mVoiceDurationTV;
        private final TextView               mApplyTV;
        private final LinearLayout           mLocationLayout;
        private final TextView               mLocationNameTV;
        private final TextView               mLocationAddressTV;
        private final SimpleDraweeView       mMapIV;
        private final LinearLayout           mFriendCardLayout;
        private final TextView               mRecFriendTitleTV;
        private final ImageView              mFriendAvatarIV;
        private final TextView               mFriendNameTV;
        private final TextView               mFriendIdTV;
        private final RelativeLayout         mVideoLayout;
        private final SimpleDraweeView       mVideoCoverIV;

        RightViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mChatTimeTV = view.findViewById(R.id.tv_chattime);
            mAvatarIV = view.findViewById(R.id.iv_avatar);
            mTextTV = view.findViewById(R.id.tv_text);
            mImageIV = view.findViewById(R.id.iv_img);
            mVoiceLayout = view.findViewById(R.id.layout_voice);
            mVoiceContentTV = view.findViewById(R.id.tv_voice);
            mVoiceGifGV = view.findViewById(R.id.gif_voice);
            mVoiceDurationTV = view.findViewById(R.id.tv_voice_duration);
            mApplyTV = view.findViewById(R.id.tv_apply);
            mLocationLayout = view.findViewById(R.id.layout_location);
            mLocationNameTV = view.findViewById(R.id.tv_name);
            mLocationAddressTV = view.findViewById(R.id.tv_address);
            mMapIV = view.findViewById(R.id.iv_map);
            mFriendCardLayout = view.findViewById(R.id.layout_friend_card);
            mRecFriendTitleTV = view.findViewById(R.id.tv_rec_friend_title);
            mFriendAvatarIV = view.findViewById(R.id.iv_friend_avatar);
            mFriendNameTV = view.findViewById(R.id.tv_friend_name);
            mFriendIdTV = view.findViewById(R.id.tv_friend_id);
            mVideoLayout = view.findViewById(R.id.layout_video);
            mVideoCoverIV = view.findViewById(R.id.iv_video_cover);
        }

        /**
         * Hides every content part except the time label and avatar, which onBindViewHolder sets
         * on each bind. It must run before the matching part is shown, or a recycled row could
         * show two kinds of content.
         */
        void hideAll() {
            mTextTV.setVisibility(View.GONE);
            mImageIV.setVisibility(View.GONE);
            mVoiceLayout.setVisibility(View.GONE);
            mApplyTV.setVisibility(View.GONE);
            mLocationLayout.setVisibility(View.GONE);
            mFriendCardLayout.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 左侧消息界面
     */
    class LeftViewHolder extends RecyclerView.ViewHolder {
        /**
         * Same view lookups as the right holder, read from the left layout.
         */
        private final View                   view;
        private final TextView               mChatTimeTV;
        private final ImageView              mAvatarIV;
        private final FaceTextView           mTextTV;
        private final ImageView              mImageIV;
        private final FrameLayout            mVoiceLayout;
        private final TextView               mVoiceContentTV;
        private final GifImageView           mVoiceGifGV;
        private final TextView               mVoiceDurationTV;
        private final TextView               mApplyTV;
        private final LinearLayout           mLocationLayout;
        private final TextView               mLocationNameTV;
        private final TextView               mLocationAddressTV;
        private final SimpleDraweeView       mMapIV;
        private final LinearLayout           mFriendCardLayout;
        private final TextView               mRecFriendTitleTV;
        private final ImageView              mFriendAvatarIV;
        private final TextView               mFriendNameTV;
        private final TextView               mFriendIdTV;
        private final RelativeLayout         mVideoLayout;
        private final SimpleDraweeView       mVideoCoverIV;

        LeftViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mChatTimeTV = view.findViewById(R.id.tv_chattime);
            mAvatarIV = view.findViewById(R.id.iv_avatar);
            mTextTV = view.findViewById(R.id.tv_text);
            mImageIV = view.findViewById(R.id.iv_img);
            mVoiceLayout = view.findViewById(R.id.layout_voice);
            mVoiceContentTV = view.findViewById(R.id.tv_voice);
            mVoiceGifGV = view.findViewById(R.id.gif_voice);
            mVoiceDurationTV = view.findViewById(R.id.tv_voice_duration);
            mApplyTV = view.findViewById(R.id.tv_apply);
            mLocationLayout = view.findViewById(R.id.layout_location);
            mLocationNameTV = view.findViewById(R.id.tv_name);
            mLocationAddressTV = view.findViewById(R.id.tv_address);
            mMapIV = view.findViewById(R.id.iv_map);
            mFriendCardLayout = view.findViewById(R.id.layout_friend_card);
            mRecFriendTitleTV = view.findViewById(R.id.tv_rec_friend_title);
            mFriendAvatarIV = view.findViewById(R.id.iv_friend_avatar);
            mFriendNameTV = view.findViewById(R.id.tv_friend_name);
            mFriendIdTV = view.findViewById(R.id.tv_friend_id);
            mVideoLayout = view.findViewById(R.id.layout_video);
            mVideoCoverIV = view.findViewById(R.id.iv_video_cover);
        }

        /**
         * Same hiding rule as the right holder. The bind calls it before choosing a content part.
         */
        void hideAll() {
            mTextTV.setVisibility(View.GONE);
            mImageIV.setVisibility(View.GONE);
            mVoiceLayout.setVisibility(View.GONE);
            mApplyTV.setVisibility(View.GONE);
            mLocationLayout.setVisibility(View.GONE);
            mFriendCardLayout.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 居中消息界面
     */
    class CenterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the time label, the hint text and the link card of a centered row.
         */
        private       View                   view;
        private final TextView               mChatTimeTV;
        private final TextView               mHintTV;
        private final SimpleDraweeView       mLinkImageIV;
        private final TextView               mLinkTitleTV;
        private final TextView               mLinkPriceTV;
        private final LinearLayout           mLinkLayout;

        CenterViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mChatTimeTV = view.findViewById(R.id.tv_chattime);
            mHintTV = view.findViewById(R.id.tv_hint);
            mLinkImageIV = view.findViewById(R.id.iv_link_avatar);
            mLinkTitleTV = view.findViewById(R.id.tv_link_title);
            mLinkPriceTV = view.findViewById(R.id.tv_link_price);
            mLinkLayout = view.findViewById(R.id.layout_link);
        }

        /**
         * Hides the hint and the link card, so exactly one of them is shown again per bind.
         */
        void hideAll() {
            mHintTV.setVisibility(View.GONE);
            mLinkLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces any earlier listener. Passing null silences every click, because each handler
     * checks the field when it fires.
     */
    public void setOnClickMsgListener(OnClickMsgListener listener) {
        mClickMsgListener = listener;
    }

    /**
     * Callbacks for every clickable part of a row: voice bubble, image, video, each avatar,
     * location card, friend card and link card. onClickAudio receives the row position so the
     * caller can later pass it back to refreshVoiceComplete.
     */
    public interface OnClickMsgListener {
        void onClickAudio(int position, AudioChatContent audio, String path);

        void onViewImageFile(String url);

        void onViewVideo(String path);

        void onClickSendUser();

        void onClickTargetUser();

        void onClickLocation(LocationChatContent locationContent);

        void onClickFriendCard(RecFriendChatContent recFriendContent);

        void onClickLink(String url);
    }

}
