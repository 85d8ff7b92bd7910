/*
 * Private "video" message; its FileContent holds url, duration and poster.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateVideoMsg extends PrivateMsg<FileContent> {
}
