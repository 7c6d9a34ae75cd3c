/*
 * Names the animation kinds that callers can choose between.
 */
package com.brarelia.newsappcommon.views;

public enum AnimationType {

  NO_ANIMATION, SLIDE_IN, SLIDE_OUT, SLIDE_IN_OUT, BLEND_IN
}
