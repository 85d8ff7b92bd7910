package cn.calsaza.nativeui.helper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileKit {

    /**
     * The bytes of the file, or null when it does not exist or cannot be read.
     */
    public static byte[] fileToStream(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
