/*
 * Stand-in for RongCloud IMLib's MessageContent (not the real SDK): the type only, since the app
 * names it in a method that does nothing.
 */
package io.rong.imlib.model;

/**
 * No encode method and no Parcelable here, unlike the SDK's MessageContent, which declares both.
 */
public abstract class MessageContent {
}
