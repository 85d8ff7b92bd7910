/*
 * Private "recFriend" message carrying a friend card as RecFriendContent.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateRecFriendMsg extends PrivateMsg<RecFriendContent> {
}
