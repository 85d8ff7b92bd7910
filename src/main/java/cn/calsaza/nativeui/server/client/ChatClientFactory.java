/*
 * Each method sends one IM request through the ChatService that is built with createRetrofit when
 * the factory is constructed. It wraps the caller's callback in an EnvelopeCallback whose parser
 * shapes the info. Token and private-history answers take the whole info object, room history and
 * friends take its "list" member, and the friendship calls take a plain boolean. Results and
 * failures reach the caller only through that callback.
 */
package cn.calsaza.nativeui.server.client;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.kumanIM.KumanMessage;
import cn.calsaza.nativeui.server.BaseServerClient;
import cn.calsaza.nativeui.server.EnvelopeCallback;
import cn.calsaza.nativeui.server.resp.ChatFriendInfoResp;
import cn.calsaza.nativeui.server.resp.HNTokenResp;
import cn.calsaza.nativeui.server.resp.PageKMHistoryPrivateMsgResp;
import cn.calsaza.nativeui.server.service.ChatService;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The IM calls over HTTP: tokens, history, friends.
 */
public class ChatClientFactory extends BaseServerClient {

    private final ChatService mService = createRetrofit().create(ChatService.class);

    /**
     * The token (and the IM server's address) of a user.
     */
    public void requestKumanToken(int userId, HNCallback<HNTokenResp, HNError> callback) {
        mService.requestKumanToken(userId).enqueue(new EnvelopeCallback<>(info -> new Gson().fromJson(info, HNTokenResp.class), callback));
    }

    /**
     * One page of the two users' messages, newest first.
     */
    public void getPrivateChatMsgList(String sendId, String sendToken, String targetToken, int page,
                                      HNCallback<PageKMHistoryPrivateMsgResp, HNError> callback) {
        mService.getPrivateChatMsgList(sendId, sendToken, targetToken, page)
                .enqueue(new EnvelopeCallback<>(info -> new Gson().fromJson(info, PageKMHistoryPrivateMsgResp.class), callback));
    }

    /**
     * One page of a chat room's messages, newest first.
     */
    public void getRoomHistoryMsgList(String roomId, String userId, int page, HNCallback<List<KumanMessage>, HNError> callback) {
        // The anonymous TypeToken subclass keeps the element type KumanMessage at run time, so
        // Gson builds typed messages rather than generic maps.
        mService.getRoomHistoryMsgList(roomId, userId, page).enqueue(new EnvelopeCallback<>(info ->
                EnvelopeCallback.list(info, new TypeToken<List<KumanMessage>>() {}.getType()), callback));
    }

    public void getFriendsList(String userId, HNCallback<List<ChatFriendInfoResp>, HNError> callback) {
        mService.getFriendsList(userId).enqueue(new EnvelopeCallback<>(ChatClientFactory::friends, callback));
    }

    /**
     * Users whose name holds the keyword; none fails.
     */
    public void searchFriend(String keyword, HNCallback<List<ChatFriendInfoResp>, HNError> callback) {
        mService.searchFriend(keyword).enqueue(new EnvelopeCallback<>(ChatClientFactory::friends, callback));
    }

    public void verifyFriendship(String sendId, String targetId, HNCallback<Boolean, HNError> callback) {
        // info must be a JSON primitive; getAsBoolean gives true for a boolean true or for a
        // string equal to "true", ignoring case.
        mService.verifyFriendship(sendId, targetId).enqueue(new EnvelopeCallback<>(JsonElement::getAsBoolean, callback));
    }

    /**
     * Asks targetId to be sendId's friend, or agrees when targetId asked first.
     */
    public void addFriend(String sendId, String targetId, HNCallback<Boolean, HNError> callback) {
        mService.addFriend(sendId, targetId).enqueue(new EnvelopeCallback<>(JsonElement::getAsBoolean, callback));
    }

    /**
     * getFriendsList and searchFriend share this, so both read their friends from info's "list"
     * member in the same way.
     */
    private static List<ChatFriendInfoResp> friends(JsonElement info) {
        return EnvelopeCallback.list(info, new TypeToken<List<ChatFriendInfoResp>>() {}.getType());
    }
}
