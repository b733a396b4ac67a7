package com.tormevex.a.a;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 滑动动画
 * 
 */
class SlideAnimation extends d {

	/**
	 * Milliseconds; shared by enter and exit so both slides take one second.
	 */
	private static final long DEFAULT_ANIMATION_DURATION = 1000L;

	@Override
	public Animation createEnterAnimation(int with) {
		// Starts to the left, offset by the negated value of e.b(with), and ends at rest.
		TranslateAnimation animation = new TranslateAnimation(
				-1.0F * com.tormevex.a.e.e.b(with), 0, 0, 0);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}

	@Override
	public Animation createExitAnimation(int with) {
		// Mirror of the enter slide: moves right by e.b(with) from rest.
		TranslateAnimation animation = new TranslateAnimation(0,
				com.tormevex.a.e.e.b(with), 0, 0);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
        return animation;
	}

}
