package com.tormevex.a.a;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tormevex.a.e.DensityUtils;

/**
 * 滑动动画
 * 
 */
class SlideAnimation extends BaseAnimation {

	/**
	 * Milliseconds; shared by enter and exit so both slides take one second.
	 */
	private static final long DEFAULT_ANIMATION_DURATION = 1000L;

	@Override
	public Animation createEnterAnimation(int width) {
		// Starts to the left, offset by the negated value of DensityUtils.dpToPx(width), and ends at
		// rest.
		TranslateAnimation animation = new TranslateAnimation(
				-1.0F * DensityUtils.dpToPx(width), 0, 0, 0);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}

	@Override
	public Animation createExitAnimation(int width) {
		// Mirror of the enter slide: moves right by DensityUtils.dpToPx(width) from rest.
		TranslateAnimation animation = new TranslateAnimation(0,
				DensityUtils.dpToPx(width), 0, 0);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
        return animation;
	}

}
