/*
 * Content of a video chat message: a cover image, a media path, a duration and the sender's
 * avatar, plus a mutable isPlay flag. getContentType always reports VIDEO, so callers that branch
 * on ChatContent types treat it as a video.
 */
package cn.calsaza.uikit.ui.chat.model;

public class VideoChatContent implements ChatContent {

    /**
     * 显示缩略图，封面
     */
    private String cover;
    /**
     * 音频路径
     */
    private String audio;
    /**
     * 音频时长
     */
    private int audioDuration;

    private String avatar;

    /**
     * Starts with the value given to the constructor and changes only through setPlay.
     */
    private boolean isPlay;

    /**
     * Takes the audio path first and the cover second, the reverse of the field order, so callers
     * must pass the arguments in that order.
     */
    public VideoChatContent(String audio, String cover, int audioDuration, String avatar, boolean isPlay) {
        this.audio = audio;
        this.cover = cover;
        this.audioDuration = audioDuration;
        this.avatar = avatar;
        this.isPlay = isPlay;
    }
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    @Override
    public ContentType getContentType() {
        return ContentType.VIDEO;
    }
}
