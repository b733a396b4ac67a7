package com.tormevex.a.a;

import android.view.animation.Animation;

/**
 * 动画：一个进入动画和与之对应的退出动画
 */
public abstract class BaseAnimation {

	/**
	 * Milliseconds, for the kinds that do not set their own.
	 */
	static final long DEFAULT_ANIMATION_DURATION = 1000L;

	/**
	 * width is the view's width in pixels; the fade, spin, slide and zoom kinds ignore it.
	 */
	public abstract Animation createEnterAnimation(int width);

	public abstract Animation createExitAnimation(int width);
}
