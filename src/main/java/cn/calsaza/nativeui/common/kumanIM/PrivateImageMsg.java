/*
 * Private "image" message; its FileContent holds only the image url.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateImageMsg extends PrivateMsg<FileContent> {
}
