/*
 * Builds a one-turn rotation about the view's centre, since both pivots are 0.5 of the view's own
 * size.
 */
package com.tormevex.a.a;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * 旋转动画，以中心为轴转一圈
 */
class SpinAnimation extends BaseAnimation {

	@Override
	public Animation createEnterAnimation(int width) {
		// Enter runs from -360 to 0 degrees, so the view ends upright after a full turn. Exit goes
		// on from 0 to 360, turning the same way.
		RotateAnimation animation = new RotateAnimation(-360, 0,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}

	@Override
	public Animation createExitAnimation(int width) {
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}
}
