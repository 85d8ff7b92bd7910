/*
 * A settable result that is OK exactly when no error is set, so a result with neither data nor
 * error still counts as OK.
 */
package cn.calsaza.nativeui.common.result;

public class HNModelResultImpl<T, E> implements HNModelResult<T, E> {

    private T mData;
    private E mError;

    @Override
    public boolean isOK() {
        return mError == null;
    }

    @Override
    public E error() {
        return mError;
    }

    @Override
    public T data() {
        return mData;
    }

    public void setError(E error) {
        mError = error;
    }

    public void setData(T data) {
        mData = data;
    }
}
