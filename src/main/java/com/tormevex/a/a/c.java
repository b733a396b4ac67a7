package com.tormevex.a.a;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * 旋转动画，以中心为轴转一圈
 */
class c extends d {

	@Override
	public Animation createEnterAnimation(int with) {
		RotateAnimation animation = new RotateAnimation(-360, 0,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}

	@Override
	public Animation createExitAnimation(int with) {
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}
}
