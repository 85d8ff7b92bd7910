/*
 * Holds a voice message's url, its duration and the avatar for its side. Everything is fixed at
 * construction except the playing flag.
 */
package cn.calsaza.uikit.ui.chat.model;

/**
 * A voice message; its duration in seconds, and whether it is playing.
 */
public class AudioChatContent implements ChatContent {

    private final String audio;
    private final int audioDuration;
    private final String avatar;
    /**
     * The only mutable field, changed through setPlay. ParseChatMsgHelper builds every history
     * voice message with it false, so a rebuilt list starts with nothing playing.
     */
    private boolean isPlay;

    public AudioChatContent(String audio, int audioDuration, String avatar, boolean isPlay) {
        this.audio = audio;
        this.audioDuration = audioDuration;
        this.avatar = avatar;
        this.isPlay = isPlay;
    }

    public String getAudio() {
        return audio;
    }

    public int getAudioDuration() {
        return audioDuration;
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

    @Override
    public ContentType getContentType() {
        return ContentType.VOICE;
    }
}
