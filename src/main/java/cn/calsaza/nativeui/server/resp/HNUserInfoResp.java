/*
 * A member's profile read from the info object; Gson fills userid, but it has no getter, so only
 * the names and the photo are read from here.
 */
package cn.calsaza.nativeui.server.resp;

public class HNUserInfoResp {

    private String userid;
    private String username;
    private String nickname;
    private String photo;

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }
}
