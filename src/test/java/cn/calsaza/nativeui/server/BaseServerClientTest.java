/*
 * Checks that the Retrofit from BaseServerClient.createDownloadRetrofit reports download progress.
 * A 200 KiB random image is uploaded through UploadFileClientFactory and then fetched by its URL
 * with a one-method Retrofit interface. Download takes the full URL on each call through @Url, and
 * DownloadClient subclasses BaseServerClient to build that service with a progress listener.
 */
package cn.calsaza.nativeui.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.calsaza.Await;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.body.OnProgressListener;
import cn.calsaza.nativeui.server.client.UploadFileClientFactory;
import cn.calsaza.nativeui.server.resp.UploadResp;
import cn.calsaza.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

@RunWith(RobolectricTestRunner.class)
public class BaseServerClientTest {

    interface Download {
        @GET
        Call<ResponseBody> get(@Url String url);
    }

    static class DownloadClient extends BaseServerClient {
        Download service(OnProgressListener listener) {
            return createDownloadRetrofit(listener).create(Download.class);
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    @Test
    public void theDownloadClientReportsItsProgress() throws Exception {
        byte[] image = new byte[200 * 1024];
        new Random(9).nextBytes(image);
        Await<UploadResp, HNError> upload = new Await<>();
        new UploadFileClientFactory().uploadPostImage(image, upload);
        String url = upload.await().result.getTurl();

        List<long[]> progress = new ArrayList<>();
        // Each report is stored as {current, total, done ? 1 : 0}. execute runs the call
        // synchronously, and the body is read right after it.
        ResponseBody body = new DownloadClient().service((current, total, done) ->
                progress.add(new long[]{current, total, done ? 1 : 0})).get(url).execute().body();

        // The full body is read before the reports are checked. There must be more than one
        // report, the first must not be done, and the last must be {204800, 204800, 1}.
        assertArrayEquals(image, body.bytes());
        assertTrue(progress.size() > 1);
        assertArrayEquals(new long[]{image.length, image.length, 1}, progress.get(progress.size() - 1));
        assertEquals(0, progress.get(0)[2]);
    }
}
