package cn.calsaza.function.util;

import java.io.File;

public class FileCheckUtils {

    /**
     * The largest video the chat sends.
     */
    private static final long MAX_VIDEO_SIZE = 100L * 1024 * 1024;

    /**
     * Whether the video exists, is not empty and is not too large to send.
     */
    public static boolean isNormalVideo(String path) {
        // A missing file has length 0, so a null path, a missing file and an empty file are all
        // refused.
        long size = path == null ? 0 : new File(path).length();
        return size > 0 && size <= MAX_VIDEO_SIZE;
    }
}
