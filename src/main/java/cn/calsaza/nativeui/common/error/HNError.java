/*
 * An error described by a numeric code and a message.
 */
package cn.calsaza.nativeui.common.error;

public interface HNError {

    int code();

    String msg();
}
