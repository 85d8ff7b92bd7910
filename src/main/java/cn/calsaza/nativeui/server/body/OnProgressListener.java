package cn.calsaza.nativeui.server.body;

/**
 * Called on the thread that reads the body, once for each read.
 */
public interface OnProgressListener {

    /**
     * @param current bytes done so far
     * @param total   all bytes, -1 when unknown
     * @param done    whether the transfer is complete
     */
    void onProgress(long current, long total, boolean done);
}
