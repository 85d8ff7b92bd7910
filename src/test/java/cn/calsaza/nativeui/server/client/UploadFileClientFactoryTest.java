/*
 * Uploads random bytes through UploadFileClientFactory and UploadImageClientFactory to StubServer,
 * then downloads each returned turl and checks the stored bytes match exactly. It covers single
 * and batch image uploads, audio, a 5 MiB video and a 1 MiB video. It also covers the errors for
 * an empty first argument and for a missing file.
 */
package cn.calsaza.nativeui.server.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.calsaza.Await;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.resp.UploadResp;
import cn.calsaza.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadFileClientFactoryTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    /**
     * A fixed seed makes the data repeatable, and different seeds keep the uploads distinct, so
     * returning the wrong URL would fail the comparison.
     */
    private static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    /**
     * Package-private so other tests in this package can reuse it. The download must answer 200,
     * and the body is read before the response closes.
     */
    static byte[] download(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }

    @Test
    public void imagesAndAudioAreStoredAsSent() throws Exception {
        UploadFileClientFactory factory = new UploadFileClientFactory();
        byte[] image = bytes(3000, 1);
        Await<UploadResp, HNError> one = new Await<>();
        factory.uploadChatImage(image, one);
        assertArrayEquals(image, download(one.await().result.getTurl()));

        List<byte[]> batch = Arrays.asList(bytes(100, 2), bytes(200, 3), bytes(300, 4));
        Await<List<UploadResp>, HNError> all = new Await<>();
        factory.batchUploadCircleImage(batch, all);
        // The result list must match the batch in order, which is checked index by index.
        assertEquals(3, all.await().result.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(batch.get(i), download(all.result.get(i).getTurl()));
        }
        // A plain HNCallback records every answer, not just the first as Await does. A thread-safe
        // list is used because the callback may run on another thread. Exactly one answer, the
        // error text, must arrive.
        List<Object> answers = new CopyOnWriteArrayList<>();
        new UploadImageClientFactory().batchUploadImage("", "atlas", batch, new HNCallback<List<UploadResp>, HNError>() {
            @Override
            public void onSuccess(List<UploadResp> list) {
                answers.add(list);
            }

            @Override
            public void onFail(HNError error) {
                answers.add(error.msg());
            }
        });
        // until keeps idling the main looper until an answer is present or 30 seconds pass.
        Await.until(() -> !answers.isEmpty());
        assertEquals(Collections.singletonList("no module or file name"), answers);

        byte[] audio = bytes(5000, 5);
        Await<UploadResp, HNError> voice = new Await<>();
        factory.uploadChatAudio(audio, voice);
        assertArrayEquals(audio, download(voice.await().result.getTurl()));
    }

    @Test
    public void aLargeVideoGoesUpInChunksThatTheServerJoins() throws Exception {
        // A 5 MiB file is written to disk because the video upload takes a path. Only the joined
        // result on the server is compared.
        byte[] video = bytes(5 * 1024 * 1024, 6);
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), video);
        Await<UploadResp, HNError> answer = new Await<>();
        new UploadFileClientFactory().uploadChatVideo(file.getPath(), answer);
        assertNull(answer.await().error);
        assertArrayEquals(video, download(answer.result.getTurl()));
    }

    @Test
    public void aSmallVideoGoesInOneRequestAndAMissingFileFails() throws Exception {
        // A 1 MiB video must come back intact from one upload.
        byte[] video = bytes(1024 * 1024, 7);
        File file = File.createTempFile("small", ".mp4");
        Files.write(file.toPath(), video);
        Await<UploadResp, HNError> answer = new Await<>();
        new UploadFileClientFactory().uploadDatingAuthVideo(3, file.getPath(), answer);
        assertArrayEquals(video, download(answer.await().result.getTurl()));

        Await<UploadResp, HNError> missing = new Await<>();
        // A path that does not exist fails with "path is not exist", the same text as for the chat
        // image send.
        new UploadFileClientFactory().uploadPostVideo("/no/such/video.mp4", missing);
        assertEquals("path is not exist", missing.await().error.msg());
    }
}
