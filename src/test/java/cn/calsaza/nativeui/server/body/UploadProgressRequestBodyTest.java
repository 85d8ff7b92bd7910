/*
 * Tests UploadProgressRequestBody, which writes a file from a byte offset into an okio sink and
 * reports current, total and finished to a listener. The first test checks the bytes written, the
 * progress reports, and that a second write gives the same bytes. The second test checks that a
 * failing sink and a missing file both raise exceptions.
 */
package cn.calsaza.nativeui.server.body;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadProgressRequestBodyTest {

    @Test
    public void resumesFromTheOffsetAndReportsTheAbsoluteProgress() throws Exception {
        byte[] data = new byte[10000];
        new Random(8).nextBytes(data);
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), data);
        List<long[]> reports = new ArrayList<>();
        List<Boolean> done = new ArrayList<>();
        // An offset of 4096 on a 10000-byte file means 5904 bytes are written.
        UploadProgressRequestBody body = new UploadProgressRequestBody(4096, file.getPath(), (current, total, finished) -> {
            reports.add(new long[]{current, total});
            done.add(finished);
        });

        Buffer sink = new Buffer();
        body.writeTo(sink);

        assertArrayEquals(Arrays.copyOfRange(data, 4096, 10000), sink.readByteArray());
        // Reports count from the file start, not from the offset. The expected steps are 6144
        // (4096 + 2048), 8192 and 10000, which gives three reports with only the last one
        // finished.
        assertArrayEquals(new long[]{4096 + 2048, 10000}, reports.get(0));
        assertFalse(done.get(0));
        assertArrayEquals(new long[]{10000, 10000}, reports.get(reports.size() - 1));
        assertTrue(done.get(done.size() - 1));
        assertEquals(3, reports.size());

        // Writing the same body a second time must give the same 5904 bytes again.
        Buffer again = new Buffer();
        body.writeTo(again);
        assertArrayEquals(Arrays.copyOfRange(data, 4096, 10000), again.readByteArray());
    }

    @Test
    public void aBrokenConnectionOrAMissingFileFailsTheWrite() throws Exception {
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), new byte[10000]);
        // This sink throws on every write, and the listener may be null.
        BufferedSink broken = Okio.buffer(new ForwardingSink(Okio.blackhole()) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }
        });
        assertThrows(IOException.class, () -> new UploadProgressRequestBody(0, file.getPath(), null).writeTo(broken));

        // After the failed write, the missing file must still not exist, so writeTo must not
        // create it.
        File missing = new File(file.getParent(), "missing-" + file.getName());
        assertThrows(FileNotFoundException.class, () -> new UploadProgressRequestBody(0, missing.getPath(), null).writeTo(new Buffer()));
        assertFalse(missing.exists());
    }
}
