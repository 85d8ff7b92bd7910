/*
 * Turns a Retrofit answer whose body is a JSON envelope into one call on the given HNCallback.
 * Each failure becomes a NoThrowError passed to onFail: an HTTP error, a missing body, a non-100
 * "state", a null "info" and a network failure. Only an OK envelope with info present reaches the
 * parser, and the parser's result goes to onSuccess.
 */
package cn.calsaza.nativeui.server;

import androidx.annotation.NonNull;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the server's envelope as ResoldHomeClientFactory does: state 100 hands "info" to the
 * parser, any other state fails with "info" as the message; every failure goes to onFail.
 */
public class EnvelopeCallback<T> implements Callback<JsonObject> {

    /**
     * Maps the envelope's "info" to the value given to onSuccess; it is never called with a JSON
     * null info.
     */
    public interface Parser<T> {
        T parse(JsonElement info);
    }

    private final Parser<T> mParser;
    private final HNCallback<T, HNError> mCallback;

    public EnvelopeCallback(Parser<T> parser, HNCallback<T, HNError> callback) {
        mParser = parser;
        mCallback = callback;
    }

    /**
     * The rows of an info that holds them under "list".
     */
    public static <T> List<T> list(JsonElement info, Type type) {
        // info must be a JSON object; its "list" member is read into the given type, such as a
        // TypeToken list of rows.
        return new Gson().fromJson(info.getAsJsonObject().get("list"), type);
    }

    @Override
    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
        if (!response.isSuccessful()) {
            // An HTTP status outside 200 to 299 fails with that status and its reason phrase
            // before the body is read.
            mCallback.onFail(new NoThrowError(response.code(), response.message()));
            return;
        }
        JsonObject bodyObj = response.body();
        if (bodyObj == null) {
            mCallback.onFail(new NoThrowError(-1, "body is null"));
            return;
        }
        int code = bodyObj.get("state").getAsInt();
        JsonElement info = bodyObj.get("info");
        // Example: {"state":101,"info":"no data"} fails with code 101 and message "no data"; with
        // state 100, a null info fails with code -1.
        if (code != 100) {
            mCallback.onFail(new NoThrowError(code, info.getAsString()));
        } else if (info.isJsonNull()) {
            mCallback.onFail(new NoThrowError(-1, "info is null"));
        } else {
            mCallback.onSuccess(mParser.parse(info));
        }
    }

    @Override
    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
        mCallback.onFail(new NoThrowError(t));
    }
}
