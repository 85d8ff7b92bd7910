/*
 * Private "apply" message whose content is a plain string.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateApplyMsg extends PrivateMsg<String> {
}
