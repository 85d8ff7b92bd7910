/*
 * A friend row that Gson fills from the JSON keys userId, name and avatar; it has no setters, so
 * it does not change once parsed.
 */
package cn.calsaza.nativeui.server.resp;

public class ChatFriendInfoResp {

    private String userId;
    private String name;
    private String avatar;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
