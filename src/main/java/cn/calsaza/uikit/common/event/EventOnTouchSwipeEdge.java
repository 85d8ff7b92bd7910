package cn.calsaza.uikit.common.event;

/**
 * Posted when a touch starts on the swipe-back edge of a screen.
 */
public class EventOnTouchSwipeEdge {
}
