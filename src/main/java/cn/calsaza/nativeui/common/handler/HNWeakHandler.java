package cn.calsaza.nativeui.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly and hands it each message while it is alive.
 */
public abstract class HNWeakHandler<T> extends Handler {

    /**
     * Held weakly so that queued messages don't keep the owner alive.
     */
    private final WeakReference<T> mOwner;

    protected HNWeakHandler(Looper looper, T owner) {
        super(looper);
        mOwner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        T owner = mOwner.get();
        // A message that arrives after the owner was collected is dropped silently.
        if (owner != null) {
            handleMessage(owner, msg);
        }
    }

    protected abstract void handleMessage(T owner, Message msg);
}
