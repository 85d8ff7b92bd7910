/*
 * Private "text" message whose content is the text string itself.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateTextMsg extends PrivateMsg<String> {
}
