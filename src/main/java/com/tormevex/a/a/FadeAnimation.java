/*
 * Builds a fade pair over the one-second default: enter raises alpha from 0 to 1, and exit lowers
 * it from 1 to 0.
 */
package com.tormevex.a.a;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 渐隐渐现动画
 */
class FadeAnimation extends BaseAnimation {

	@Override
	public Animation createEnterAnimation(int width) {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}

	@Override
	public Animation createExitAnimation(int width) {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}
}
