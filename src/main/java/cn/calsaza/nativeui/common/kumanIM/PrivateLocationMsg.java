/*
 * Private "location" message carrying a LocationContent, both sent and received.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateLocationMsg extends PrivateMsg<LocationContent> {
}
