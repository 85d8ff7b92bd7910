/*
 * Private "audio" message; its FileContent holds audioUrl and audioTime.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateAudioMsg extends PrivateMsg<FileContent> {
}
