package cn.calsaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.calsaza.nativeui.common.callback.HNCallback;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Records the first answer of an asynchronous call and waits for it.
 */
public class Await<T, E> implements HNCallback<T, E> {

    /**
     * A count of one means only the first onSuccess or onFail is kept. Later answers only count
     * down again, which does nothing at zero.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);
    public volatile T result;
    public volatile E error;

    @Override
    public void onSuccess(T t) {
        if (mLatch.getCount() > 0) {
            result = t;
        }
        mLatch.countDown();
    }

    @Override
    public void onFail(E e) {
        if (mLatch.getCount() > 0) {
            error = e;
        }
        mLatch.countDown();
    }

    /**
     * Waits for the answer, running the main looper meanwhile for answers handed over there.
     */
    public Await<T, E> await() throws InterruptedException {
        until(() -> mLatch.getCount() == 0);
        return this;
    }

    /**
     * Runs the main looper until the condition holds, for work that ends on the main thread.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 seconds by failing the assertion, never by returning.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idled before each check, so answers posted to the main looper get to run. Without
            // this, an answer handed over there would never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // A short pause lets work on other threads move on between checks.
            Thread.sleep(20);
        }
    }
}
