/*
 * Stand-in for RongCloud IMLib's RongIMClient (not the real SDK): the type only, since the app
 * names ResultCallback in a method that does nothing.
 */
package io.rong.imlib;

public class RongIMClient {

    /**
     * Only onSuccess is abstract in this stub; the SDK's ResultCallback also declares onError.
     */
    public abstract static class ResultCallback<T> {

        public abstract void onSuccess(T t);
    }
}
