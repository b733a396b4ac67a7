/*
 * Builds a zoom pair about the view's centre, with pivots at 0.5 of its width and height.
 */
package com.tormevex.a.a;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 缩放动画，以中心为轴
 */
class ZoomAnimation extends BaseAnimation {

	@Override
	public Animation createEnterAnimation(int width) {
		// Both axes scale from 0 to 1, so the view grows out of a point at its centre. Exit
		// shrinks it back to that point.
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}

	@Override
	public Animation createExitAnimation(int width) {
		ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}
}
