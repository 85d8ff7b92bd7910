package cn.calsaza.nativeui.common.result;

/**
 * The result of a piece of work: data when it is OK, the error otherwise.
 */
public interface HNModelResult<T, E> {

    /**
     * True when there is no error; data then holds the result.
     */
    boolean isOK();

    E error();

    T data();
}
