package cn.calsaza.nativeui.common.event;

/**
 * A page asks every web page to load again (after a login, say).
 */
public class EventOnForcePageReload {
}
