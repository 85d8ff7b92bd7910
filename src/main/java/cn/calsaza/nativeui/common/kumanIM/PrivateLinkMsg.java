/*
 * Private "link" message carrying a LinkContent, parsed from incoming "link" frames.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateLinkMsg extends PrivateMsg<LinkContent> {
}
