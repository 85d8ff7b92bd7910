package cn.calsaza.nativeui.common.error;

/**
 * An error handed to a callback instead of being thrown.
 */
public class NoThrowError extends BaseError {

    public NoThrowError() {
        // -1 with a null message is a failure with no detail.
        this(-1, null);
    }

    public NoThrowError(int code, String msg) {
        super(code, msg);
    }

    public NoThrowError(Throwable t) {
        // t must be non-null, and only its message is kept.
        this(-1, t.getMessage());
    }
}
