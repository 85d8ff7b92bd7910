/*
 * An immutable error value: a numeric code and a message, both set at construction and returned
 * unchanged.
 */
package cn.calsaza.nativeui.common.error;

public class BaseError implements HNError {

    private final int mCode;
    private final String mMsg;

    public BaseError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    @Override
    public int code() {
        return mCode;
    }

    @Override
    public String msg() {
        return mMsg;
    }
}
