package cn.calsaza.nativeui.common.event;

/**
 * A voice recording ended: its file and its length in seconds.
 */
public class EventOnRecordFinish {

    private final String recordPath;
    private final int recordTime;

    /**
     * Both values are final, so every subscriber sees the same path and length.
     */
    public EventOnRecordFinish(String recordPath, int recordTime) {
        this.recordPath = recordPath;
        this.recordTime = recordTime;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public int getRecordTime() {
        return recordTime;
    }
}
