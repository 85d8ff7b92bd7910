package cn.calsaza.nativeui.common.callback;

/**
 * The result of an asynchronous call: a payload of type T or an error of type E.
 */
public interface HNCallback<T, E> {

    /**
     * Called with the payload when the call succeeds; onFail gets the error instead.
     */
    void onSuccess(T t);

    void onFail(E e);
}
