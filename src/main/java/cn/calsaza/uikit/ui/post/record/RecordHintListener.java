package cn.calsaza.uikit.ui.post.record;

/**
 * Told which hint a recording in progress calls for.
 */
public interface RecordHintListener {

    void onShowSlideCancel();

    void onShowLoosenCancel();

    void onShowRecordTooShort();

    /**
     * Clears whichever hint is showing.
     */
    void onHideHint();
}
