package cn.calsaza.nativeui.common.event;

/**
 * A page asks the web pages that opened it to refresh.
 */
public class EventOnPageRefresh {
}
