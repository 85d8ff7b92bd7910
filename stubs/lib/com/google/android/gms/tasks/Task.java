/*
 * Stand-in for Google Play services (not the real library): a result ready now or a failure, handed to the
 * listener on the main thread.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult mResult;
    private final Exception mError;

    public Task(TResult result, Exception error) {
        mResult = result;
        mError = error;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return mError == null;
    }

    public TResult getResult() {
        // A failed real Task throws RuntimeExecutionException here, not IllegalStateException.
        if (mError != null) {
            throw new IllegalStateException(mError);
        }
        return mResult;
    }
}
