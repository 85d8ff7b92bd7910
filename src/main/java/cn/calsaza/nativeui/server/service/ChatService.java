/*
 * Declares Retrofit GET calls to the site's ajax script for an IM token, private and room chat
 * history, and friend lookups. The fixed service and action in each path choose the server
 * handler, and every parameter becomes a query value. Retrofit builds the implementation, and a
 * returned Call does nothing until it is executed or enqueued.
 */
package cn.calsaza.nativeui.server.service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The IM and friend calls; each answers the {state, info} envelope.
 */
public interface ChatService {

    /**
     * The user id is an int here, while the other calls take ids as strings; Retrofit writes both
     * as the same query text.
     */
    @GET("include/ajax.php?service=siteConfig&action=getImToken")
    Call<JsonObject> requestKumanToken(@Query("userid") int userId);

    /**
     * Pages pass through as given, and the two tokens name the two sides of the private chat.
     */
    @GET("include/ajax.php?service=siteConfig&action=chatHistory")
    Call<JsonObject> getPrivateChatMsgList(@Query("userid") String sendId, @Query("fromToken") String sendToken,
                                           @Query("toToken") String targetToken, @Query("page") int page);

    @GET("include/ajax.php?service=siteConfig&action=roomHistory")
    Call<JsonObject> getRoomHistoryMsgList(@Query("roomId") String roomId, @Query("userid") String userId, @Query("page") int page);

    @GET("include/ajax.php?service=member&action=friendList")
    Call<JsonObject> getFriendsList(@Query("userid") String userId);

    @GET("include/ajax.php?service=member&action=searchMember")
    Call<JsonObject> searchFriend(@Query("keywords") String keyword);

    /**
     * from and to are the two users' ids; addFriend sends the same pair to the applyFriend action.
     */
    @GET("include/ajax.php?service=member&action=isFriend")
    Call<JsonObject> verifyFriendship(@Query("from") String sendId, @Query("to") String targetId);

    @GET("include/ajax.php?service=member&action=applyFriend")
    Call<JsonObject> addFriend(@Query("from") String sendId, @Query("to") String targetId);
}
