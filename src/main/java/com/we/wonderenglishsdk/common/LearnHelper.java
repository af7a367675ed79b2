package com.we.wonderenglishsdk.common;

/**
 * Helper of the learning screens. WeBaseLearnActivity only declares a field of this type and
 * never calls a member, so it has none.
 */
public class LearnHelper {
}
