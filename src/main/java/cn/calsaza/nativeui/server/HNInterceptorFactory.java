/*
 * One shared instance hands out OkHttp interceptors. One sets the app's headers on each request,
 * one logs, and one wraps each response body so that reading it reports progress. Progress comes
 * only as a caller reads the body, on the thread doing the reading, so a body that is never read
 * reports nothing.
 */
package cn.calsaza.nativeui.server;

import android.webkit.CookieManager;

import androidx.annotation.Nullable;

import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.server.body.OnProgressListener;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * The interceptors of the app's HTTP clients.
 */
public class HNInterceptorFactory {

    private static final HNInterceptorFactory INSTANCE = new HNInterceptorFactory();

    public static HNInterceptorFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the app's headers: its user agent, the device language, and the pages' cookies of the
     * host (the login among them) if there are any.
     */
    public Interceptor getHNHeaderInterceptor() {
        return chain -> {
            // header replaces any value already set under the same name instead of adding a second
            // one.
            Request.Builder request = chain.request().newBuilder()
                    .header("User-Agent", "calsaza-android")
                    .header("Accept-Language", Locale.getDefault().toLanguageTag());
            // The cookies are looked up in the WebView cookie store for the request's full URL, so
            // the request carries what the pages stored for that host and path.
            String cookie = CookieManager.getInstance().getCookie(chain.request().url().toString());
            if (cookie != null) {
                request.header("Cookie", cookie);
            }
            return chain.proceed(request.build());
        };
    }

    public Interceptor getHttpLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(Logger::i);
        // BASIC logs only the request and response lines, without headers or bodies, through
        // Logger.i.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    /**
     * Wraps each response body so that reading it reports the progress to the listener.
     */
    public Interceptor getDownloadProgressInterceptor(@Nullable OnProgressListener listener) {
        return chain -> {
            Response response = chain.proceed(chain.request());
            // Without a listener or a body, the response passes through unwrapped.
            if (listener == null || response.body() == null) {
                return response;
            }
            return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
        };
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody mBody;
        private final BufferedSource mSource;

        ProgressResponseBody(ResponseBody body, OnProgressListener listener) {
            mBody = body;
            mSource = Okio.buffer(new ForwardingSource(body.source()) {
                long mRead;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // Example: a 1000-byte body read as 600, then 400, then end of stream reports
                    // (600,1000,false), (1000,1000,false), (1000,1000,true); the final -1 adds
                    // nothing to the count.
                    mRead += read == -1 ? 0 : read;
                    listener.onProgress(mRead, mBody.contentLength(), read == -1);
                    return read;
                }
            });
        }

        @Nullable
        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            return mSource;
        }
    }
}
